/*
 * Makes a message from the bottom menu's plus button: album or camera, the story text, a return
 * date, a start point chosen on the map, and the send with its animation and sound. Setup seats
 * alice, bob and carol at nearby points, puts the phone at alice's point and logs alice in.
 * Results are checked on the dialogs and toasts and by querying the backend. The date and map
 * steps are driven through the latest dialog, so each step must open its dialog before the next
 * call reads it.
 */
package com.garsaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.phone.Gallery;
import stubs.phone.Phone;

/** Job 7: bottom menu + (album or camera) → write a message, set its return date and start point, send it. */
public class MakeMessageTest extends PhoneTestBase {

    @Before
    public void phone() throws Exception {
        // the phone stands near carol
        Phone.locate(37.5, 127.0);
        // carol sits 0.001 degree from the phone and bob 0.01, so carol is nearer the phone while
        // bob is at the point the map is dragged to.
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 37.51, 127.01);
        member("carol", "pw1234", 37.501, 127.001);
        logIn("alice", "pw1234");
    }

    @Test
    public void albumPhotoGoesToTheMemberNearestTheMapCentre() throws Exception {
        HomeActivity home = Phone.launch(HomeActivity.class);
        click(home, R.id.button_make);
        click(home, R.id.imageview_album);
        assertEquals(Intent.ACTION_PICK, shadowOf(home).peekNextStartedActivityForResult().intent.getAction());
        Gallery.answer(home, Color.BLUE);
        MakeMessageActivity make = Phone.follow(home);

        ((EditText) make.findViewById(R.id.edittext_story_input)).setText("hello from the sea");
        click(make, R.id.button_title_right);
        // Seven days ahead passes the date check and shows the map; the alert that follows is
        // accepted.
        Calendar back = pickDate(7);
        assertTrue(make.findViewById(R.id.layout_map).isShown());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // my location centres the map; the user declines it and drags the map towards bob
        ViewGroup bar = (ViewGroup) ((ViewGroup) make.findViewById(R.id.layout_map)).getChildAt(2);
        // The map bar's first button centres the map on my location. Its prompt is declined so the
        // drag decides the point.
        bar.getChildAt(0).performClick();
        Phone.idle();
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        View map = make.findViewById(R.id.maps_make);
        // 0.01 × 256 × 2^14 / 360 = 116.5, rounded to 117 pixels. The finger ends at (83, 217),
        // which shifts the map centre 0.01 degree east and north, onto bob.
        int step = (int) Math.round(0.01 * 256 * Math.pow(2, 14) / 360); // 0.01 degree at zoom 14
        drag(map, 200, 100, 150, 150, 200 - step, 100 + step);
        // The second bar button picks the centre. Its prompt must show the return date as
        // yyyy-MM-dd and bob's point to four decimals.
        bar.getChildAt(1).performClick();
        Phone.idle();
        String confirm = shadowOf(latestAlert()).getMessage().toString();
        assertTrue(confirm, confirm.contains(String.format("%tF", back)) && confirm.contains("37.5100") && confirm.contains("127.0100"));
        MediaPlayer[] sound = new MediaPlayer[1];
        // The create listener keeps the player the app makes, so its state can be read after
        // sending.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> sound[0] = player);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        View plane = make.findViewById(R.id.imageview_plane);
        Phone.waitUntil(() -> plane.getVisibility() == View.GONE); // flown and hidden at the animation's end
        assertEquals(R.raw.make, shadowOf(sound[0]).getSourceResId());
        // A position of 1500 and the END state show the sound played through and was released.
        assertEquals(1500, shadowOf(sound[0]).getCurrentPositionRaw()); // played through during the flight
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(sound[0]).getState()); // and released
        AlertDialog done = latestAlert();
        assertEquals(string(R.string.msg_fail_to_success_message), shadowOf(done).getMessage().toString());
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(make.isFinishing());

        String arrived = http("http://www.app-server.example/Serendip/getarivemessage.php?userid=bob");
        Matcher seq = Pattern.compile("coinseq=\"(alice\\d{14})\"").matcher(arrived);
        assertTrue(arrived, seq.find() && arrived.contains("hello from the sea"));
        // carol, nearer the phone, got nothing, so the recipient follows the point chosen on the
        // map, not the phone.
        assertFalse(http("http://www.app-server.example/Serendip/getarivemessage.php?userid=carol").contains("coinseq"));
        // The image is stored under the message id read from bob's reply.
        assertFalse(http("http://www.image-server.example/serendipMsg/" + seq.group(1) + ".jpg").isEmpty());
    }

    @Test
    public void pastDateAndTodayAreRefused() {
        MakeMessageActivity make = cameraShot();
        click(make, R.id.button_title_right);
        // Days -1 and 0 each toast and keep the map hidden. The picker stays the latest dialog, so
        // the loop can pick again; 1 then passes.
        for (int days = -1; days <= 0; days++) {
            ShadowToast.reset();
            pickDate(days);
            assertToast(R.string.select_over_today);
            assertFalse(make.findViewById(R.id.layout_map).isShown());
        }
        pickDate(1);
        assertTrue(make.findViewById(R.id.layout_map).isShown());
    }

    @Test
    public void failedUploadSendsNoMessage() throws Exception {
        MakeMessageActivity make = cameraShot();
        tomorrowFromMyLocation(make);
        // the photo server refuses the connection; everything else still reaches the backend
        refuse("serendipUpMsg.php");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // Routing is restored before the checks so their queries are not refused. The toast
        // carries the connection error's text.
        restoreProxies();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        // No coinseq in alice's own list means no message was created.
        assertFalse(http("http://www.app-server.example/Serendip/getmymessage.php?userid=alice").contains("coinseq"));
        assertFalse(make.isFinishing());
    }

    @Test
    public void withoutStorageTheCameraIsRefusedAndTheAlbumPhotoIsSentWhole() throws Exception {
        // Unmounted storage makes the camera choice toast and start nothing, while the album path
        // still works.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        SettingActivity setting = Phone.launch(SettingActivity.class);
        click(setting, R.id.button_make);
        click(setting, R.id.imageview_camera);
        assertToast(R.string.msg_check_storage);
        assertNull(shadowOf(setting).peekNextStartedActivityForResult());

        click(setting, R.id.button_make);
        click(setting, R.id.imageview_album);
        Gallery.answer(setting, Color.BLUE);
        MakeMessageActivity make = Phone.follow(setting);
        tomorrowFromMyLocation(make);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf tolerates an alert with no message while the wait polls.
        Phone.waitUntil(() -> string(R.string.msg_fail_to_success_message).equals(String.valueOf(shadowOf(latestAlert()).getMessage())));

        // with no file to send, the photo itself goes up as a full-quality JPEG
        Matcher seq = Pattern.compile("coinseq=\"(alice\\d{14})\"")
                .matcher(http("http://www.app-server.example/Serendip/getmymessage.php?userid=alice"));
        assertTrue(seq.find());
        // The bitmap the screen holds is compressed at quality 100 and compared byte for byte with
        // what the image server stores.
        ByteArrayOutputStream whole = new ByteArrayOutputStream();
        ((Bitmap) ReflectionHelpers.getField(make, "selectedBitmap")).compress(Bitmap.CompressFormat.JPEG, 100, whole);
        try (InputStream sent = new URL("http://www.image-server.example/serendipMsg/" + seq.group(1) + ".jpg").openStream()) {
            assertArrayEquals(whole.toByteArray(), sent.readAllBytes());
        }
    }

    /** Return date tomorrow, start at my location; leaves the last confirmation open. */
    private static void tomorrowFromMyLocation(MakeMessageActivity make) {
        click(make, R.id.button_title_right);
        // Tomorrow, the nearest date the check accepts.
        pickDate(1);
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ViewGroup bar = (ViewGroup) ((ViewGroup) make.findViewById(R.id.layout_map)).getChildAt(2);
        // My location as the start point. Its prompt is the one left open for the caller.
        bar.getChildAt(0).performClick();
        Phone.idle();
    }

    /** Settings' bottom menu + camera. */
    private static MakeMessageActivity cameraShot() {
        SettingActivity setting = Phone.launch(SettingActivity.class);
        click(setting, R.id.button_make);
        click(setting, R.id.imageview_camera);
        // The stubbed reply answers the camera request the menu just started.
        Gallery.answer(setting, Color.RED);
        return Phone.follow(setting);
    }

    /** The clock button's date picker set to today plus the given days. */
    private static Calendar pickDate(int days) {
        Calendar day = Calendar.getInstance();
        // Calendar.add rolls over month and year. Calendar.MONTH is zero-based, as updateDate
        // expects.
        day.add(Calendar.DATE, days);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        // Confirming and then idling lets the screen run its date check and show its toast or the
        // map before returning.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        return day;
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A finger down at the first x, y pair, moved through the others and lifted at the last. */
    private static void drag(View view, int... xy) {
        long t = SystemClock.uptimeMillis();
        // i steps over x, y pairs, so times rise 100 ms per point. With six values: down at t,
        // moves at t+100 and t+200, up at t+300.
        for (int i = 0; i < xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, action, xy[i], xy[i + 1], 0));
        }
        // The last point gets both a move and the up, at the same spot.
        int last = xy.length - 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + xy.length * 50, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}
