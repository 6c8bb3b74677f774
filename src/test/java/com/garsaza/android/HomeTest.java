/*
 * Exercises Home, another member's home, image download and zoom, deleting a travelled message,
 * the bottom menu and the double-back exit against the backend stub. Helpers post messages through
 * the add-message endpoint, log in, launch the screen, and then read only views that are actually
 * shown, because the lists hold copies of the tab bar. rows reads message ids from the list
 * positions after the profile and tab rows. Loads and downloads are asynchronous, so tests wait
 * with Phone.waitUntil before checking.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.entry.User;
import com.garsaza.android.request.ImageDownloadRequest;
import com.garsaza.android.request.ServerRequest;
import com.garsaza.android.utils.ImageHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.phone.Phone;

/** Jobs 5, 6, 12, 22 and 24: Home, deleting a travelled message, another member's home, images, leaving. */
public class HomeTest extends PhoneTestBase {

    /**
     * Base of the app server endpoints that the helpers and checks call directly.
     */
    private static final String API = "http://www.app-server.example/Serendip/";

    /** A message by the member; a past return time makes it travelled at once. */
    private static String message(String id, String time, boolean travelled) throws Exception {
        // The message id is the member id followed by the time string, and it is returned so tests
        // can compare it with rows. Every message uses the same fixed coordinates.
        http(API + "addmessage.php?userid=" + id + "&longitude=127.0&latitude=37.5&returntime="
                + (travelled ? "20000101000000" : "20991231000000")
                + "&userlongitude=127.0&userlatitude=37.5&messageid=" + id + time + "&messagetext=hi");
        return id + time;
    }

    /** The view with this id that is shown on the screen (lists hold copies of the tab bar). */
    private static View shown(Activity activity, int id) {
        // The search starts at the decor view, so dialogs and other windows are not searched.
        View found = find(activity.getWindow().getDecorView(), id);
        // A missing or hidden view fails the test here instead of returning null.
        assertNotNull("a shown view " + id, found);
        return found;
    }

    private static View find(View view, int id) {
        // A view that isn't shown hides its whole subtree, so that branch is skipped. The first
        // match in depth-first order wins.
        if (!view.isShown()) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the shown view with this id. */
    private static void press(Activity activity, int id) {
        shown(activity, id).performClick();
        // Idling runs the work the click posted before the test goes on.
        Phone.idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) shown(activity, id)).getText().toString();
    }

    /** The messages the shown list holds, after its profile and tab rows. */
    private static String rows(Activity activity) {
        // Looks up the shown list, so a hidden copy with the same id is never read.
        ListView list = (ListView) shown(activity, R.id.listview_headerlistview);
        StringBuilder ids = new StringBuilder();
        // Starting at 2 skips the profile and tab rows. For example, two messages give "idA idB".
        // A list with only header rows gives "".
        for (int i = 2; i < list.getCount(); i++) {
            ids.append(((SerendipMessage) list.getItemAtPosition(i)).getMessageId()).append(' ');
        }
        return ids.toString().trim();
    }

    /** Shows the 8x8 picture the backend holds, not the placeholder. */
    private static boolean downloaded(View view) {
        // Only the uploaded picture is 8 pixels wide, which separates it from the placeholder. A
        // drawable that isn't a BitmapDrawable throws ClassCastException.
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap().getWidth() == 8;
    }

    private static HomeActivity home(String id, String pw) {
        // The wait needs both a nickname and at least one row in the default tab. Every test that
        // calls this first posts a message that is still travelling.
        logIn(id, pw);
        HomeActivity home = Phone.launch(HomeActivity.class);
        Phone.waitUntil(() -> !text(home, R.id.textview_user_nickname).isEmpty() && !rows(home).isEmpty());
        return home;
    }

    @Test
    public void homeListsMyMessagesInTwoTabs() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        String travelling = message("alice", "20240101000000", false);
        String travelled = message("alice", "20240102000000", true);
        // The last argument, 8, matches the width that downloaded checks for.
        upload("serendipupface.php", "alice.jpg", 8);
        upload("serendipupbackimage.php", "alicebackimage.jpg", 8);
        // Sets the username that Home shows as the nickname.
        http(API + "serendipInfoUpdate.php?userid=alice&username=Alice");
        HomeActivity home = home("alice", "pw1234");

        assertEquals("Alice", text(home, R.id.textview_user_nickname));
        assertEquals("1", text(home, R.id.textview_travling_count));
        assertEquals("1", text(home, R.id.textview_travled_count));
        assertEquals(travelling, rows(home));
        // The edit button stays hidden on the travelling tab and appears only on the travelled
        // tab.
        assertFalse(home.findViewById(R.id.layout_title_right).isShown());

        press(home, R.id.layout_traveled);
        assertEquals(travelled, rows(home));
        assertTrue(home.findViewById(R.id.layout_title_right).isShown());
        press(home, R.id.layout_traveling);
        assertEquals(travelling, rows(home));

        // profile and background come from the backend's image folders
        Phone.waitUntil(() -> downloaded(shown(home, R.id.imageview_my_profile))
                && downloaded(shown(home, R.id.imageview_background)));
    }

    @Test
    public void myProfileImageOpensFullScreenAndZooms() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        message("alice", "20240101000000", false);
        upload("serendipupface.php", "alice.jpg", 8);
        HomeActivity home = home("alice", "pw1234");
        Phone.waitUntil(() -> downloaded(shown(home, R.id.imageview_my_profile)));
        // The downloaded profile is also written to the image cache, and that cached path is what
        // the zoom screen receives.
        String saved = ImageHelper.getSingleInstance().getSavedImageFilePath(User.getImageDownloadUrl("alice"));
        assertTrue(new File(saved).exists());

        press(home, R.id.imageview_my_profile);
        // follow returns the activity that the click started.
        Activity zoom = Phone.follow(home);
        assertTrue(zoom instanceof ImageZoomInOutActivity);
        assertEquals(saved, zoom.getIntent().getStringExtra("EXTRA_FILEPATH"));
        ImageView image = (ImageView) zoom.findViewById(R.id.imageview_zoominout);
        assertTrue(downloaded(image));

        // fitted to the screen, then two fingers spread apart enlarge it
        float fitted = scale(image);
        // The fitted scale is the view width divided by the 8-pixel image width, e.g. a 480-wide
        // view gives 60.
        assertEquals(image.getWidth() / 8f, fitted, 0.01f);
        // A pinch: the fingers start 282.8 apart, move to 384.2 and then to 540.8, about 1.9 times
        // the start, which is enough to pass the 1.3 check.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 100));
        // Pointer index 1 is shifted into the action bits, so this is the second finger going
        // down.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 60, 100, 260, 300));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 70, 280, 370));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 10, 310, 460));
        assertTrue(scale(image) > fitted * 1.3f);
    }

    private static float scale(ImageView image) {
        float[] values = new float[9];
        image.getImageMatrix().getValues(values);
        // Reads the horizontal scale from the image matrix.
        return values[Matrix.MSCALE_X];
    }

    /** A touch with a finger at each x, y pair. */
    private static MotionEvent touch(int action, float... xy) {
        // One pointer per x, y pair. A trailing odd value is ignored.
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now. Meta state, buttons, device, edge flags, source
        // and flags are 0, and the x and y precision are 1.
        return MotionEvent.obtain(now, now, action, n, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void deleteTravelledMessageInEditMode() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        message("alice", "20240101000000", false);
        String travelled = message("alice", "20240102000000", true);
        // A cached picture named after the message id, to check that deleting removes it too.
        File cached = new File(SerendipityApplication.DIR_IMAGES, travelled + ".jpg");
        cached.getParentFile().mkdirs();
        // createNewFile returns false when the file already exists, so either outcome is accepted.
        assertTrue(cached.createNewFile() || cached.exists());
        HomeActivity home = home("alice", "pw1234");

        press(home, R.id.layout_traveled);
        // Delete buttons don't exist until edit mode is on.
        assertNull(find(home.getWindow().getDecorView(), R.id.button_delete));
        press(home, R.id.button_title_right);

        // a delete the phone can't send keeps the row and its picture
        refuse("enddeletemsg.php");
        press(home, R.id.button_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refused request fails asynchronously, so the test waits for the error toast.
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.msg_error_delete_message);
        assertEquals(travelled, rows(home));
        assertTrue(cached.exists());
        // Undoes refuse so that the next delete reaches the backend.
        restoreProxies();

        press(home, R.id.button_delete);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A successful delete removes both the row and the cached picture.
        Phone.waitUntil(() -> rows(home).isEmpty() && !cached.exists());

        assertFalse(http(API + "getmymessage.php?userid=alice").contains(travelled));
        // The travelling count is left unchanged.
        assertEquals("1", text(home, R.id.textview_travling_count));
    }

    @Test
    public void missingPictureIsToldAsFailed() {
        // The array lets the lambda store the callback's request, since captured locals must be
        // effectively final.
        ImageDownloadRequest[] told = new ImageDownloadRequest[1];
        // Nothing was uploaded for "nobody", so the download must end in FAILURE.
        ImageHelper.getSingleInstance().requestImageDownload(User.getImageDownloadUrl("nobody"), 0, request -> told[0] = request);
        Phone.waitUntil(() -> told[0] != null);
        assertEquals(ServerRequest.STATE.FAILURE, told[0].getRequestState());
    }

    @Test
    public void editModeNeedsTravelledRows() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        message("alice", "20240101000000", false);
        HomeActivity home = home("alice", "pw1234");
        press(home, R.id.layout_traveled);
        press(home, R.id.button_title_right);
        // Reads the private adapter by reflection. With no travelled rows, pressing edit leaves
        // edit mode off.
        MessageListAdapter traveled = ReflectionHelpers.getField(home, "traveledListAdapter");
        assertFalse(traveled.getEditMode());
    }

    @Test
    public void otherMembersHomeShowsTheirMessages() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 37.6, 127.1);
        message("alice", "20240101000000", true);
        String bobs = message("bob", "20240102000000", true);
        logIn("alice", "pw1234");
        Intent intent = new Intent(SerendipityApplication.getContext(), OtherMemberHomeActivity.class);
        intent.putExtra("EXTRA_ISOTHERMEMBER_HOME", true);
        intent.putExtra("EXTRA_OTHERMEMBER_ID", "bob");
        // A slash-separated detail whose first field is shown as the nickname, as checked below.
        intent.putExtra("EXTRA_OTHERMEMBER_DETAIL", "Bobby/Seoul/ /남자/1990-01-01");
        OtherMemberHomeActivity other = Phone.launch(intent);
        Phone.waitUntil(() -> text(other, R.id.textview_travled_count).equals("1"));

        // The title shows the member id, while the nickname comes from the detail extra.
        assertEquals("bob", text(other, R.id.title));
        assertEquals("Bobby", text(other, R.id.textview_user_nickname));
        // The bottom menu is hidden on another member's home.
        assertFalse(other.findViewById(R.id.layout_bottom_menu).isShown());
        press(other, R.id.layout_traveled);
        assertEquals(bobs, rows(other));
        assertFalse(other.findViewById(R.id.layout_title_right).isShown());
        // Back simply finishes this screen, with no exit toast.
        other.onBackPressed();
        assertTrue(other.isFinishing());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void bottomMenuOpensTabsAndMakePanel() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        // Launched without logging in.
        HomeActivity home = Phone.launch(HomeActivity.class);
        // not logged in: Home sends to Login; the menu asks for a login before Interest and New
        assertTrue(Phone.follow(home) instanceof LoginActivity);
        // Interest asks for a login in a dialog and starts nothing.
        press(home, R.id.button_favorite);
        assertEquals(string(R.string.msg_login_require), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertNull(shadowOf(home).getNextStartedActivity());
        // Setting opens without a login.
        press(home, R.id.button_setting);
        Activity setting = Phone.follow(home);
        assertTrue(setting instanceof SettingActivity);

        // After logging in, the same menu on Setting opens each tab.
        logIn("alice", "pw1234");
        press(setting, R.id.button_favorite);
        assertTrue(Phone.follow(setting) instanceof InterestMessageActivity);
        press(setting, R.id.button_message);
        assertTrue(Phone.follow(setting) instanceof NewMessageActivity);
        press(setting, R.id.button_home);
        assertTrue(Phone.follow(setting) instanceof HomeActivity);

        press(setting, R.id.button_make);
        assertTrue(setting.findViewById(R.id.imageview_camera).isShown());
        // Picking from the album starts ACTION_PICK for a result and closes the panel.
        press(setting, R.id.imageview_album);
        assertEquals(Intent.ACTION_PICK, shadowOf(setting).getNextStartedActivityForResult().intent.getAction());
        assertFalse(setting.findViewById(R.id.layout_make_message).isShown());
        press(setting, R.id.button_make);
        // After a second press and 3000 ms of clock, the panel is expected to be hidden.
        Phone.advance(3000);
        assertFalse(setting.findViewById(R.id.layout_make_message).isShown());
    }

    @Test
    public void secondBackWithinTwoSecondsClosesEveryScreen() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        message("alice", "20240101000000", false);
        HomeActivity home = home("alice", "pw1234");
        // back first closes the make-message panel
        press(home, R.id.button_make);
        home.onBackPressed();
        assertFalse(home.findViewById(R.id.layout_make_message).isShown());
        assertNull(ShadowToast.getLatestToast());
        press(home, R.id.button_setting);
        Activity setting = Phone.follow(home);

        // The first back on a screen shows the exit toast.
        setting.onBackPressed();
        assertToast(R.string.exit_message);
        // Moving the clock 2000 ms makes the next back count as a first press again. The reset
        // clears the old toast so assertToast sees a new one.
        Phone.advance(2000);
        ShadowToast.reset();
        setting.onBackPressed();
        assertToast(R.string.exit_message);
        assertFalse(setting.isFinishing() || home.isFinishing());
        // A back inside the window finishes every screen and kills the process.
        setting.onBackPressed();
        assertTrue(setting.isFinishing() && home.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }
}
