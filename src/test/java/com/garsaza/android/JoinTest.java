/*
 * Walks the join screen from the app's first launch: loading screen, intro, join form, nation
 * picker, photo source, rules page, and back through intro to Home. Photos come from stubbed album
 * and camera replies. The upload is checked by fetching the image named after the new id. A second
 * test taps join with one field wrong at a time to pin the order of the local checks, then shows
 * that a server refusal keeps the screen open.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Gallery;
import stubs.phone.Phone;

/** Job 3: join from Intro (checks, nation list, photo from the album or the camera, rules page). */
public class JoinTest extends PhoneTestBase {

    @Test
    public void joinWithAlbumPhotoAndNationEndsOnHome() throws Exception {
        // After launch the clock is moved on a second so the loading screen starts its next
        // screen.
        Activity loading = Phone.launchApp();
        Phone.advance(1000);
        IntroActivity intro = Phone.follow(loading);
        tap(intro, R.string.join);
        JoinActivity join = Phone.follow(intro);
        type(join, R.id.edittext_id, "carol1");
        type(join, R.id.edittext_pw, "pw1234");

        click(join, R.id.textview_nation);
        NationSelectActivity nations = Phone.follow(join);
        ExpandableListView list = nations.findViewById(R.id.expandablelistview);
        // Group 3 is expanded and child 2 chosen. Its flat position becomes a view index by
        // subtracting the first visible position, because getChildAt counts only views on screen.
        list.expandGroup(3);
        Phone.idle();
        int row = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 2));
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, 2);
        returnTo(nations, join);
        assertEquals(string(R.string.china), ((TextView) join.findViewById(R.id.textview_nation)).getText().toString());

        click(join, R.id.imageview_profile);
        tap(join, R.string.select_from_album);
        IntentForResult pick = shadowOf(join).peekNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Album picks use request code 1114 and camera shots use 1113, as checked below. The
        // stubbed reply answers the request just started.
        assertEquals(1114, pick.requestCode);
        Gallery.answer(join, Color.GREEN);
        assertTrue(((ImageView) join.findViewById(R.id.imageview_profile)).getDrawable() instanceof BitmapDrawable);

        click(join, R.id.button_userule);
        // The rules button opens the full rules page. Its agree label is then tapped back on the
        // join screen.
        assertTrue(Phone.follow(join) instanceof AllRulesActivity);
        tap(join, R.string.agree_all_userules);
        tap(join, R.string.join);
        Phone.waitUntil(join::isFinishing);
        // The uploaded photo is named after the new id. A non-empty body shows the upload happened
        // by the time the screen closed.
        assertTrue(http("http://www.upload-server.example/serendipface/carol1.jpg").length() > 0);
        returnTo(join, intro);
        assertTrue(Phone.follow(intro) instanceof HomeActivity);
        assertEquals("carol1", LogInHelper.getSingleInstance().getLoginId());
        assertEquals(string(R.string.china), LogInHelper.getSingleInstance().getMemberInfo().getUserNation());

        // a restart finds the saved login and opens Home
        LogInHelper.getSingleInstance().setMemberInfo(null);
        // With member info cleared just above, only the saved login is left, so reaching Home
        // again shows the restart logs in from it.
        Activity again = Phone.launchApp();
        Phone.advance(1000);
        // The restart starts its next screen only after an asynchronous step, so the test waits
        // for it before following.
        Phone.waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        assertTrue(Phone.follow(again) instanceof HomeActivity);
        assertTrue(SharedPreferenceHelper.getInstance().getLoginInfo().startsWith("carol1,"));
    }

    @Test
    public void checksRunInOrderAndTheServersRefusalShows() throws Exception {
        member("taken1", "pw1234", 37.5, 127.0);
        JoinActivity join = Phone.launch(JoinActivity.class);
        type(join, R.id.edittext_id, "dave1");
        type(join, R.id.edittext_pw, "pw1234");
        ((TextView) join.findViewById(R.id.textview_nation)).setText(R.string.china);
        // With id, password and nation valid but no photo, the photo check fires first. Each later
        // call corrects the field that was refused, which exposes the next check: rules, id
        // length, blank id, missing password, password length, nation.
        joinShows(join, string(R.string.msg_regist_profile));

        click(join, R.id.imageview_profile);
        tap(join, R.string.take_picture);
        IntentForResult shot = shadowOf(join).peekNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        assertEquals(1113, shot.requestCode);
        Gallery.answer(join, Color.RED);
        assertTrue(((ImageView) join.findViewById(R.id.imageview_profile)).getDrawable() instanceof BitmapDrawable);
        joinShows(join, string(R.string.msg_info_check_userules_confirm));

        tap(join, R.string.agree_all_userules);
        type(join, R.id.edittext_id, "abc");
        // "abc" is three characters and is refused for length, while the five characters of
        // "dave1" pass.
        joinShows(join, string(R.string.msg_input_id_length_error));
        type(join, R.id.edittext_id, " ");
        joinShows(join, string(R.string.msg_input_id));
        type(join, R.id.edittext_id, "dave1");
        type(join, R.id.edittext_pw, "");
        joinShows(join, string(R.string.msg_input_pw));
        // Eleven characters is too long; the six of "pw1234" pass.
        type(join, R.id.edittext_pw, "pw12345678x");
        joinShows(join, string(R.string.msg_input_pw_length_error));
        type(join, R.id.edittext_pw, "pw1234");
        ((TextView) join.findViewById(R.id.textview_nation)).setText("");
        joinShows(join, string(R.string.msg_input_nation));
        // None of the refused attempts uploaded a photo under either id.
        assertTrue("nothing was sent", notUploaded("abc") && notUploaded("dave1"));

        ((TextView) join.findViewById(R.id.textview_nation)).setText(R.string.china);
        type(join, R.id.edittext_id, "taken1");
        tap(join, R.string.join);
        // The taken id passes every local check, so this refusal text comes from the server.
        Phone.waitUntil(() -> "This id is already taken".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!join.isFinishing() && !LogInHelper.getSingleInstance().isLoggedIn());
    }

    private static void joinShows(JoinActivity join, String toast) {
        ShadowToast.reset();
        tap(join, R.string.join);
        // The toast is read straight after the tap, so each local check must toast synchronously.
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private static boolean notUploaded(String id) throws Exception {
        // A fetch of a missing image throws FileNotFoundException, which counts as no upload. Any
        // other failure propagates.
        try {
            http("http://www.upload-server.example/serendipface/" + id + ".jpg");
            return false;
        } catch (FileNotFoundException e) {
            return true;
        }
    }
}
