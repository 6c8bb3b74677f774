/*
 * Runs the intro tour and the login screen on the emulated phone. The tour is paged by touch
 * events and by the dot row, and each page is identified by the resource its shown image was built
 * from. Login is driven by setting the two text fields and tapping the button by its label.
 * Results are read from toasts, the login helper singleton and the saved preferences.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/** Jobs 2 and 4: the intro tour, and logging in from Intro. */
public class IntroLoginTest extends PhoneTestBase {

    @Test
    public void introPagesBySwipeAndDots() {
        IntroActivity intro = Phone.launch(IntroActivity.class);
        assertEquals(R.drawable.introduction_1, shownPage(intro));
        // -200 moves to page 2. Then +200 twice from page 2 goes back to page 1 and wraps to page
        // 4, so paging is circular.
        swipe(intro, -200);
        assertEquals(R.drawable.introduction_2, shownPage(intro));
        swipe(intro, 200);
        swipe(intro, 200);
        assertEquals(R.drawable.introduction_4, shownPage(intro));
        // A 50-pixel movement leaves the page as it is, so a short drag doesn't count as a swipe.
        swipe(intro, 50);
        assertEquals(R.drawable.introduction_4, shownPage(intro));

        // The dots are the children of the page control's first child, so index 2 is the third
        // dot.
        ViewGroup dots = (ViewGroup) ((ViewGroup) intro.findViewById(R.id.pagecontrol_button)).getChildAt(0);
        assertEquals(4, dots.getChildCount());
        dots.getChildAt(2).performClick();
        Phone.idle();
        assertEquals(R.drawable.introduction_3, shownPage(intro));
    }

    @Test
    public void loginFromIntroSavesTheLoginAndOpensHome() throws Exception {
        member("bob01", "pw5678", 37.5, 127.0);
        IntroActivity intro = Phone.launch(IntroActivity.class);
        tap(intro, R.string.login);
        LoginActivity login = Phone.follow(intro);
        type(login, "bob01", "pw5678");
        tap(login, R.string.login);
        Phone.waitUntil(login::isFinishing);
        returnTo(login, intro);
        assertTrue(Phone.follow(intro) instanceof HomeActivity);
        assertEquals("bob01", LogInHelper.getSingleInstance().getLoginId());
        // The saved login is comma-separated: the id, then the password, then further fields.
        assertTrue(SharedPreferenceHelper.getInstance().getLoginInfo().startsWith("bob01,pw5678,"));
    }

    @Test
    public void loginRefusalsShowAsToasts() throws Exception {
        member("bob01", "pw5678", 37.5, 127.0);
        LoginActivity login = Phone.launch(LoginActivity.class);
        // A blank id counts as missing. Both local refusals are asserted at once with no wait, so
        // they toast before anything goes to the server.
        type(login, " ", "pw5678");
        tap(login, R.string.login);
        assertToast(R.string.msg_input_id);
        type(login, "bob01", "");
        tap(login, R.string.login);
        assertToast(R.string.msg_input_pw);

        type(login, "bob01", "wrong");
        tap(login, R.string.login);
        // The wrong-password text comes back from the server, so the test waits for it.
        Phone.waitUntil(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing() || LogInHelper.getSingleInstance().isLoggedIn());
    }

    private static void type(Activity login, String id, String pw) {
        ((EditText) login.findViewById(R.id.edittext_id)).setText(id);
        ((EditText) login.findViewById(R.id.edittext_pw)).setText(pw);
    }

    /** The intro image on the page the switcher shows. */
    private static int shownPage(Activity intro) {
        ViewSwitcher pages = intro.findViewById(R.id.page_switcher);
        ImageView image = pages.getCurrentView().findViewById(R.id.pageviewitem_imageview);
        // getCreatedFromResId gives the drawable resource the image was built from, so pages
        // compare by resource id.
        return shadowOf(image.getDrawable()).getCreatedFromResId();
    }

    /** A finger across the shown image: negative goes left (next page), positive right. */
    private static void swipe(Activity intro, float distance) {
        ViewSwitcher pages = intro.findViewById(R.id.page_switcher);
        ImageView image = pages.getCurrentView().findViewById(R.id.pageviewitem_imageview);
        // Down at x=300 and up at 300 plus the distance ten milliseconds later, on the same row.
        // For -200 the finger lifts at x=100.
        image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 300, 100, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 300 + distance, 100, 0));
        Phone.idle();
    }
}
