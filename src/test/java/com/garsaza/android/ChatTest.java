/*
 * Drives the chat room through the simulated phone, the backend stub and the push stub. Each test
 * registers members, logs in and launches ChattingRoomActivity with the extras a chat notification
 * carries, then reads the list back as short strings through rows. Messages from the other member
 * come in one of two ways: otherPhone swaps the on-device database for a second file and the test
 * logs in as that member, or bobSends calls the chat server's add endpoint directly. Sends and
 * fetches finish asynchronously, so checks wait with Phone.waitUntil. Steps share the inherited
 * backend server, the DataBaseHelper singleton and the database file pair that otherPhone swaps.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.chatting.ChattingRoomActivity;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.DataBaseHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.phone.Phone;
import stubs.push.PushService;

/** Job 13: the chat room, opened the way a chat push's notification opens it. */
public class ChatTest extends PhoneTestBase {

    /**
     * Base of the chat server endpoints that bobSends and the history check call without going
     * through the app.
     */
    private static final String CHAT = "http://www.chat-server.example/Serendip/";
    /**
     * Message id given to every room opened here and to every bobSends call, so both sides always
     * carry one value.
     */
    private static final String COIN = "alice20240101120000";

    @Test
    public void twoMembersChatBothWaysAndReopeningShowsTheHistory() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 37.6, 127.1);
        logIn("alice", "pw1234");
        // The title shows the name extra ("Bob"), not the member id, as the next line checks.
        ChattingRoomActivity room = open("bob", "Bob");
        assertEquals("Bob", ((TextView) room.findViewById(R.id.title)).getText().toString());
        type(room, "hi bob");
        room.findViewById(R.id.chatting_send_button).performClick();
        // Just after the click the row shows the local sending state. The leading "# " is the date
        // header on the first row.
        assertEquals(List.of("# me hi bob sending"), rows(room));
        // The send finishes asynchronously, so the state turns to sent only after the server
        // answers.
        Phone.waitUntil(() -> rows(room).equals(List.of("# me hi bob sent")));

        // Bob's phone starts from its own database, so "hi bob" can only reach it by a fetch from
        // the server.
        otherPhone();
        logIn("bob", "pw1234");
        ChattingRoomActivity bobs = open("alice", "alice");
        Phone.waitUntil(() -> rows(bobs).size() == 1);
        assertEquals(List.of("# you hi bob"), rows(bobs));
        send(bobs, "hi alice");
        send(bobs, "how are you?");
        // Only the first row is expected to carry a date header, and bob's own lines are marked
        // with their send state.
        Phone.waitUntil(() -> rows(bobs).equals(List.of("# you hi bob", "me hi alice sent", "me how are you? sent")));

        // Swapping back restores alice's database. It already holds "hi bob" as sent, and bob's
        // two lines must be fetched.
        otherPhone();
        logIn("alice", "pw1234");
        ChattingRoomActivity again = open("bob", "Bob");
        Phone.waitUntil(() -> rows(again).size() == 3);
        // The same history seen from alice's side: her line is "me" and bob's lines are "you".
        assertEquals(List.of("# me hi bob sent", "you hi alice", "you how are you?"), rows(again));
    }

    @Test
    public void chatPushOpensTheRoomAndRefreshesItWhileOpen() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 37.6, 127.1);
        Phone.launchApp();
        logIn("alice", "pw1234");
        // Stores this phone's push registration id with alice's location, so the chat pushes
        // addressed to alice are delivered here.
        http("http://www.app-server.example/Serendip/locationupdate.php?userid=alice&latitude=37.5&longitude=127.0"
                + "&deviceToken=" + PushService.registrationId());
        // Leaves no screen in front, so the pushes below are handled while no activity is showing.
        Phone.setTop(null);
        // two lines back to back: the phone hands their pushes to the app one after the other
        bobSends("hello");
        bobSends("hi");
        // Lets both queued pushes be processed before the notification is read.
        Phone.idle();

        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the first notification the manager holds. Its ticker is expected to end with the
        // later line, "hi".
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        assertTrue(notification.tickerText.toString().endsWith("hi"));
        // The incoming chat also leaves a non-empty "chat" badge value.
        assertFalse(BadgeManager.getPreferenceValue("chat").isEmpty());
        // Launches the exact intent the notification would fire, rather than building one with
        // open.
        ChattingRoomActivity room = Phone.launch(shadowOf(notification.contentIntent).getSavedIntent());
        Phone.waitUntil(() -> rows(room).size() == 2);
        // The title is the sender's id, not the sendMemberName value that bobSends passes.
        assertEquals("bob", ((TextView) room.findViewById(R.id.title)).getText().toString());
        assertEquals(List.of("# you hello", "you hi"), rows(room));

        // A push that arrives while the room is open must add the row in place.
        bobSends("still there?");
        Phone.waitUntil(() -> rows(room).size() == 3);
        assertEquals(List.of("# you hello", "you hi", "you still there?"), rows(room));
    }

    @Test
    public void blankTextIsNotSentAndAFailedSendOffersResendAndCancel() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        logIn("alice", "pw1234");
        ChattingRoomActivity room = open("bob", "Bob");
        // Text made only of whitespace keeps the send button disabled.
        type(room, "  \n ");
        assertFalse(room.findViewById(R.id.chatting_send_button).isEnabled());

        // The port is kept so that a new server can later listen at the same address.
        int port = backend.getPort();
        // With the backend down, both sends fail.
        backend.stop();
        send(room, "one");
        send(room, "two");
        Phone.waitUntil(() -> rows(room).equals(List.of("# me one failed", "me two failed")));
        // Cancel removes "one". The row left, "two", then carries the date header.
        click(room, R.id.button_chatting_cancel);
        assertEquals(List.of("# me two failed"), rows(room));

        // Restarting on the same port lets the resend reach the server again.
        backend = new BackendServer(port);
        click(room, R.id.button_chatting_resend);
        Phone.waitUntil(() -> rows(room).equals(List.of("# me two sent")));
        String fetched = http(CHAT + "messagesAnd.php?tableName=chatalicebob&sendMemberId=alice");
        // The server holds "two" but never "one", so a cancelled message is never sent.
        assertTrue(fetched.contains("<message>two</message>") && !fetched.contains("one"));
        // A freshly opened room reads the local database and shows the same single sent row, so
        // cancel also removed the row locally.
        assertEquals(List.of("# me two sent"), rows(open("bob", "Bob")));
    }

    @Test
    public void leavingTheRoomAsksAndClearsItsHistory() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        logIn("alice", "pw1234");
        ChattingRoomActivity room = open("bob", "Bob");
        send(room, "bye");
        Phone.waitUntil(() -> rows(room).equals(List.of("# me bye sent")));

        // The title's right button asks before leaving.
        click(room, R.id.button_title_right);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(string(R.string.msg_chatting_room_leave), shadowOf(ask).getMessage());
        // Answering no keeps the room open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Phone.idle();
        assertFalse(room.isFinishing());
        click(room, R.id.button_title_right);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Phone.idle();
        assertTrue(room.isFinishing());
        // Reopening shows no rows at all, so a confirmed leave removes the local history.
        assertEquals(List.of(), rows(open("bob", "Bob")));
    }

    /** The room as the chat notification opens it. */
    private static ChattingRoomActivity open(String friend, String name) {
        // The message id extra is always COIN, whatever friend is passed.
        return Phone.launch(new Intent(RuntimeEnvironment.getApplication(), ChattingRoomActivity.class)
                .putExtra(ChattingRoomActivity.EXTRA_FRIENDS_MEMBER_ID, friend)
                .putExtra(ChattingRoomActivity.EXTRA_FRIENDS_NAME, name)
                .putExtra(ChattingRoomActivity.EXTRA_MESSAGE_ID, COIN));
    }

    /**
     * Only sets the text and does not click, so tests can check the button state first.
     */
    private static void type(ChattingRoomActivity room, String text) {
        ((EditText) room.findViewById(R.id.chatting_edittext)).setText(text);
    }

    private static void send(ChattingRoomActivity room, String text) {
        type(room, text);
        click(room, R.id.chatting_send_button);
    }

    /** Bob's phone sending to alice, as his chat room does. */
    private static void bobSends(String text) throws Exception {
        // Only spaces and '?' are escaped, e.g. "still there?" becomes "still+there%3F". The
        // tableName names the pair's room.
        http(CHAT + "addAnd.php?tableName=chatalicebob&sendMemberId=bob&receiveMemberId=alice&message="
                + text.replace(" ", "+").replace("?", "%3F") + "&messageId=" + COIN + "&sendMemberName=alice");
    }

    /** Switches to the other member's phone: each phone keeps its own local chat database. */
    private static void otherPhone() {
        Context app = RuntimeEnvironment.getApplication();
        // The open helper is closed and its static "instance" is cleared by reflection, so the
        // next getSingleton opens whatever file is then at the database path.
        DataBaseHelper.getSingleton(app).close();
        ReflectionHelpers.setStaticField(DataBaseHelper.class, "instance", null);
        File db = app.getDatabasePath(DataBaseHelper.DB_NAME);
        File other = new File(db + ".other");
        File tmp = new File(db + ".tmp");
        // Three renames swap the database and ".other" through ".tmp". On the first call ".other"
        // does not exist yet: db goes to tmp, the rename of other fails, and tmp becomes other.
        // The second phone therefore starts with no database. On the next call the two files
        // simply trade places.
        db.renameTo(tmp);
        other.renameTo(db);
        tmp.renameTo(other);
    }

    /** The rows as shown: "# " before a date header, whose line, the text, and for mine the send state. */
    private static List<String> rows(ChattingRoomActivity room) {
        ListView list = room.findViewById(R.id.chatting_listview);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position gets a fresh row view because null is passed as convertView, so no
            // recycled row leaks its state.
            View row = list.getAdapter().getView(i, null, list);
            String text = row.findViewById(R.id.textview_chatting_date).getVisibility() == View.VISIBLE ? "# " : "";
            // A visible own-message layout marks the row as this member's. Otherwise only the
            // other member's text is read.
            if (row.findViewById(R.id.layout_my_message).getVisibility() == View.VISIBLE) {
                String time = ((TextView) row.findViewById(R.id.textview_my_time)).getText().toString();
                // The error layout wins over the time text. The time "Sending..." means the send
                // is still pending, and any other time means it was sent.
                text += "me " + ((TextView) row.findViewById(R.id.textview_my_message)).getText()
                        + (row.findViewById(R.id.layout_chat_send_error).getVisibility() == View.VISIBLE ? " failed"
                                : time.equals("Sending...") ? " sending" : " sent");
            } else {
                text += "you " + ((TextView) row.findViewById(R.id.textview_other_message)).getText();
            }
            rows.add(text);
        }
        return rows;
    }
}
