/*
 * Checks the launcher flow under Robolectric. LoadingActivity registers with PushService, stores
 * the registration id through SharedPreferenceHelper and moves on after one second of clock time.
 * The cases cover a first start that reaches Intro, and a refused registration answered by a retry
 * dialog. They also cover a missing network that ends with a toast and a killed process, and an
 * answer that arrives after the activity is destroyed. The last case sends a saved login to Home,
 * or to Login once the member has been deleted. PushService steers the registration outcome, and
 * Phone moves the clock and follows the started activities.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;

import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import stubs.phone.Phone;
import stubs.push.PushService;

/** Job 1: the launcher screen registers for push and opens the next screen after a second. */
public class StartTest extends PhoneTestBase {

    @Test
    public void firstStartRegistersAndOpensIntro() {
        Activity loading = Phone.launchApp();
        assertTrue(loading instanceof LoadingActivity);
        // The stored id must equal the one PushService hands out, so registration completed during
        // launch.
        assertEquals(PushService.registrationId(), SharedPreferenceHelper.getInstance().getPushNotiRegId());

        // peek does not consume the intent, and nothing has started yet because the one-second
        // delay has not passed.
        assertNull(shadowOf(loading).peekNextStartedActivity());
        Phone.advance(1000);
        assertTrue(Phone.follow(loading) instanceof IntroActivity);
    }

    @Test
    public void refusedRegistrationOffersRetry() {
        // With registration refused, the id stays empty and a retry dialog appears instead of a
        // timer.
        PushService.refuseRegistration("SERVICE_NOT_AVAILABLE");
        Activity loading = Phone.launchApp();
        assertEquals("", SharedPreferenceHelper.getInstance().getPushNotiRegId());
        assertEquals(string(R.string.retry_connect), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // Passing null lets the next attempt succeed, as the non-empty id below shows once the
        // retry button is pressed.
        PushService.refuseRegistration(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertFalse(SharedPreferenceHelper.getInstance().getPushNotiRegId().isEmpty());
        Phone.advance(1000);
        assertTrue(Phone.follow(loading) instanceof IntroActivity);
    }

    @Test
    public void noNetworkShowsToastAndEnds() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network stands for no connection at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        Activity loading = Phone.launchApp();
        Phone.advance(1000);
        assertToast(R.string.msg_check_network);
        // Besides the toast, the app ends its own process, which the shadow records by pid.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // Nothing is started, so follow yields null.
        assertNull(Phone.follow(loading));
    }

    @Test
    public void registrationAnsweredAfterTheScreenIsGoneIsKept() {
        // The activity is destroyed before idling delivers the registration answer. The id is
        // still saved, but no screen may open for a gone activity.
        ActivityController<LoadingActivity> loading = Robolectric.buildActivity(LoadingActivity.class).setup();
        loading.pause().stop().destroy();
        Phone.idle();
        assertEquals(PushService.registrationId(), SharedPreferenceHelper.getInstance().getPushNotiRegId());
        Phone.advance(1000);
        assertNull(shadowOf(loading.get()).peekNextStartedActivity());
    }

    @Test
    public void savedLoginOpensHomeOrLogin() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        // Puts a name with a comma, Kim%2C+Jr decoding to "Kim, Jr", on the server before the
        // saved login is read back.
        http("http://www.server.example/Serendip/serendipInfoUpdate.php?userid=alice&username=Kim%2C+Jr");
        logIn("alice", "pw1234");
        // Clears the in-memory member so the launch must rebuild it from the saved login.
        LogInHelper.getSingleInstance().setMemberInfo(null);
        Activity loading = Phone.launchApp();
        Phone.advance(1000);
        // The next screen depends on the login check answering, so the test waits for it instead
        // of assuming it starts at the one-second mark.
        Phone.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        assertTrue(Phone.follow(loading) instanceof HomeActivity);
        // the saved login keeps a comma in the name and the empty fields after it
        assertEquals("Kim, Jr", LogInHelper.getSingleInstance().getMemberInfo().getNickName());

        // Deleting the member on the server makes the saved credentials fail on the next launch.
        http("http://www.server.example/Serendip/deleteUser.php?userid=alice&userpassword=pw1234");
        LogInHelper.getSingleInstance().setMemberInfo(null);
        Activity again = Phone.launchApp();
        Phone.advance(1000);
        Phone.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(Phone.follow(again) instanceof LoginActivity);
        assertFalse(LogInHelper.getSingleInstance().isLoggedIn());
    }
}
