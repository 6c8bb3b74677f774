/*
 * Drives the settings screen under Robolectric through the helpers of PhoneTestBase and Phone. The
 * first test logs a member in, opens Settings from Home, and checks the version label, the
 * feedback mail chooser and each rules page. It then checks that the page reached from Join shows
 * all three rule texts together. The second test starts Settings with nobody logged in and expects
 * profile editing and account deletion to ask for a login that leads to LoginActivity.
 */
package com.garsaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import stubs.phone.Phone;

/** Jobs 14 and 16: the settings page, its e-mail and rules pages, and the login it asks for. */
public class SettingsTest extends PhoneTestBase {

    @Test
    public void settingsShowVersionAndOpenMailAndRules() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        // The login comes before Home is launched, so Settings is reached as a logged-in member.
        logIn("alice", "pw1234");
        Activity home = Phone.launch(HomeActivity.class);
        click(home, R.id.button_setting);
        Activity setting = Phone.follow(home);
        assertEquals("Version 1.0", ((TextView) setting.findViewById(R.id.textview_appversion)).getText().toString());

        tap(setting, R.string.email);
        // The mail intent is not started directly; it sits inside the chooser's EXTRA_INTENT and
        // is unwrapped below.
        Intent chooser = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[] {"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        // Each row holds the label to tap, the body text the page must show and the drawable its
        // title image must be built from.
        int[][] rules = {{R.string.user_userule, R.string.use_rule_text, R.drawable.use_rule_title},
                {R.string.privateinfo_userule, R.string.private_rule_text, R.drawable.private_rule_title},
                {R.string.lbs_userule, R.string.location_rule_text, R.drawable.location_rule_title}};
        for (int[] rule : rules) {
            tap(setting, rule[0]);
            // Each rules page is followed from the same Settings activity, so every pass of the
            // loop taps the next label on it.
            Activity page = Phone.follow(setting);
            assertEquals(string(rule[1]), ((TextView) page.findViewById(R.id.textview_use_rules)).getText().toString());
            ImageView title = (ImageView) page.findViewById(R.id.imageview_center_title);
            assertEquals(rule[2], shadowOf(title.getDrawable()).getCreatedFromResId());
        }

        // from Join, all three rules on one page
        Activity intro = Phone.launch(IntroActivity.class);
        tap(intro, R.string.join);
        Activity join = Phone.follow(intro);
        click(join, R.id.button_userule);
        String all = Phone.screen(Phone.follow(join));
        for (int[] rule : rules) {
            // Each rule text is trimmed and its line breaks become spaces before the search, so it
            // matches the page's screen text as one line.
            assertTrue(all.contains(string(rule[1]).trim().replace('\n', ' ')));
        }
    }

    @Test
    public void profileAndDeleteAskForLogin() {
        // Launched without logIn, so no member is logged in here.
        Activity setting = Phone.launch(SettingActivity.class);
        for (int button : new int[] {R.string.edit_profile, R.string.delete_account}) {
            tap(setting, button);
            assertEquals(string(R.string.msg_login_require),
                    shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling runs the work that the dialog click posted, so the next activity exists
            // before it is followed.
            Phone.idle();
            assertTrue(Phone.follow(setting) instanceof LoginActivity);
        }
    }
}
