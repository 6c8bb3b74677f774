package stubs.phone;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Stand-in for the phone's rule on implicit service intents: Android refuses them only for apps
 * that target API 21 or later, and logs a warning for older ones. Robolectric refuses them always,
 * so this shadow (named in robolectric.properties) restores the phone's rule.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class LegacyServiceIntents extends ShadowContextImpl {

    @Override
    protected void validateServiceIntent(Intent service) {
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
            super.validateServiceIntent(service);
        }
    }
}
