package com.garsaza.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.data.MemberInfo;
import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.utils.SharedPreferenceHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/** Jobs 17 and 18 (edit profile, delete account), and the scenario with notices (job 15). */
public class ProfileAccountTest extends PhoneTestBase {

    /** A member changes name, nation, city and both photos; reads the notices; deletes the account. */
    @Test
    public void memberEditsProfileReadsNoticesAndLeaves() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        logIn("alice", "pw1234");
        Activity loading = Phone.launchApp();
        Phone.advance(1000);
        Phone.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        Activity home = Phone.follow(loading);
        Activity setting = openSetting(home);
        tap(setting, R.string.edit_profile);
        Activity edit = Phone.follow(setting);
        assertTrue(Phone.screen(edit).contains("alice"));

        type(edit, R.id.edittext_name, "Alicia");
        type(edit, R.id.edittext_city, "Busan");
        click(edit, R.id.textview_nation);
        Activity nation = Phone.follow(edit);
        ExpandableListView nations = (ExpandableListView) nation.findViewById(R.id.expandablelistview);
        nations.expandGroup(3);
        nations.performItemClick(null, nations.getFlatListPosition(ExpandableListView.getPackedPositionForChild(3, 0)), 0);
        answer(edit, shadowOf(nation).getResultCode(), shadowOf(nation).getResultIntent());
        String chosen = nation.getResources().getStringArray(R.array.asia_list)[0];
        assertEquals(chosen, ((TextView) edit.findViewById(R.id.textview_nation)).getText().toString());

        // the profile photo from the album, the background from the camera
        click(edit, R.id.layout_profile_image);
        tap(edit, R.string.select_from_album);
        answer(edit, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888)));
        click(edit, R.id.layout_background_image);
        tap(edit, R.string.take_picture);
        Intent camera = shadowOf(edit).peekNextStartedActivityForResult().intent;
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        shot.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(960, 442, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        answer(edit, Activity.RESULT_OK, null);

        ShadowToast.reset();
        click(edit, R.id.button_title_right);
        Phone.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertToast(R.string.msg_success_profile_save);
        assertArrayEquals(Files.readAllBytes(new File(SerendipityApplication.DIR_IMAGES, "alicebackimage.jpg").toPath()),
                bytes("http://images.example/serendipBackImage/alicebackimage.jpg"));
        assertArrayEquals(Files.readAllBytes(new File(SerendipityApplication.DIR_IMAGES, "alice.jpg").toPath()),
                bytes("http://images.example/serendipface/alice.jpg"));
        String login = http("http://www.app-server.example/Serendip/serendipidcheck.php?userid=alice&userpassword=pw1234");
        assertTrue(login, login.contains("<username>Alicia</username>") && login.contains("<userdosi>Busan</userdosi>")
                && login.contains("<UINara>" + chosen + "</UINara>"));
        MemberInfo saved = new MemberInfo();
        saved.setMemberInfo(SharedPreferenceHelper.getInstance().getLoginInfo());
        assertEquals("Alicia", saved.getNickName());
        assertEquals("Busan", saved.getUserCity());

        edit.onBackPressed();
        click(setting, R.id.button_home);
        home = Phone.follow(setting);
        assertEquals("Alicia", ((TextView) home.findViewById(R.id.textview_user_nickname)).getText().toString());

        // notices from the backend's file, one opened in detail
        setting = openSetting(home);
        tap(setting, R.string.notice);
        Activity notice = Phone.follow(setting);
        ListView list = (ListView) notice.findViewById(R.id.listview_notice);
        Phone.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 0);
        Activity detail = Phone.follow(notice);
        assertEquals("NoticeDetailActivity\n  Notices\n  2014-07-10\n  Return time\n"
                + "  A message comes home when its return time passes, wherever it is.", Phone.screen(detail));

        // the account goes, and the app starts again at its launcher
        tap(setting, R.string.delete_account);
        Activity delete = Phone.follow(setting);
        type(delete, R.id.edittext_pw, "pw1234");
        tap(delete, R.string.goodbye);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> shadowOf(delete).peekNextStartedActivity() != null);
        assertTrue(delete.isFinishing() && home.isFinishing() && setting.isFinishing());
        assertEquals("", SharedPreferenceHelper.getInstance().getLoginInfo());
        Activity again = Phone.follow(delete);
        assertTrue(again instanceof LoadingActivity);
        Phone.advance(1000);
        Activity intro = Phone.follow(again);
        assertTrue(intro instanceof IntroActivity);
        tap(intro, R.string.login);
        Activity loginScreen = Phone.follow(intro);
        type(loginScreen, R.id.edittext_id, "alice");
        type(loginScreen, R.id.edittext_pw, "pw1234");
        ShadowToast.reset();
        tap(loginScreen, R.string.login);
        Phone.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No such member", ShadowToast.getTextOfLatestToast());
        assertTrue(!LogInHelper.getSingleInstance().isLoggedIn());
    }

    @Test
    public void editProfileRefusesBlankFieldsAndFutureBirthday() throws Exception {
        assertTrue(http("http://www.app-server.example/Serendip/serendipmember.php?userid=bobby&userpassword=pw12")
                .contains("Succeeded"));
        logIn("bobby", "pw12");
        Activity edit = Phone.launch(EditProfileActivity.class);
        type(edit, R.id.edittext_name, " ");
        click(edit, R.id.button_title_right);
        assertToast(R.string.msg_input_nickname);
        assertFalse("no progress left over the screen", ShadowDialog.getLatestDialog().isShowing());
        type(edit, R.id.edittext_name, "Bob");
        click(edit, R.id.button_title_right);
        assertToast(R.string.msg_input_nation);
        assertTrue(http("http://www.app-server.example/Serendip/serendipidcheck.php?userid=bobby&userpassword=pw12")
                .contains("<username>bobby</username>"));

        click(edit, R.id.textview_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(Calendar.getInstance().get(Calendar.YEAR) + 1, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertToast(R.string.select_before_today);
        assertEquals("", ((TextView) edit.findViewById(R.id.textview_birthday)).getText().toString());
        picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        assertTrue(picker.isShowing());
        picker.updateDate(1990, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertEquals("1990-03-05", ((TextView) edit.findViewById(R.id.textview_birthday)).getText().toString());
    }

    @Test
    public void deleteAccountWithWrongPasswordShowsBackendText() throws Exception {
        member("alice", "pw%261%2B2", 37.5, 127.0); // the password pw&1+2
        logIn("alice", "pw&1+2");
        Activity delete = Phone.launch(DeleteAccountActivity.class);
        tap(delete, R.string.goodbye);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertToast(R.string.msg_input_pw);

        type(delete, R.id.edittext_pw, "nope");
        tap(delete, R.string.goodbye);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals("Wrong password"));
        assertTrue(LogInHelper.getSingleInstance().isLoggedIn() && !delete.isFinishing());
        assertTrue(http("http://www.app-server.example/Serendip/serendipidcheck.php?userid=alice&userpassword=pw%261%2B2")
                .contains("Succeeded"));

        // Done on the keyboard asks first too; the password reaches the backend as typed
        type(delete, R.id.edittext_pw, "pw&1+2");
        ((EditText) delete.findViewById(R.id.edittext_pw)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        Phone.idle();
        assertTrue(LogInHelper.getSingleInstance().isLoggedIn());
        assertEquals(string(R.string.msg_delete_account_confirm), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.waitUntil(delete::isFinishing);
        assertFalse(LogInHelper.getSingleInstance().isLoggedIn());
    }

    private static Activity openSetting(Activity from) {
        click(from, R.id.button_setting);
        return Phone.follow(from);
    }

    /** The screen the activity started for a result (gallery, camera, nation list) answers it. */
    private static void answer(Activity activity, int resultCode, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, resultCode, data);
        Phone.idle();
    }

    private static byte[] bytes(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
