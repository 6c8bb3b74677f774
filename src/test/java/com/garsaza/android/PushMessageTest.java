/*
 * Exercises how the app takes in backend pushes, keeps badges and reports its place when it
 * returns to the front. Messages and chats are posted through backend scripts with http; the
 * backend then pushes to the phone, and the tests check popups, the notification posted under id
 * PUSH, badge labels and lists. toBackground and comeBack move a screen out of and back to the
 * front by setting the top component and calling pause or resume, and every step ends in settle.
 * settle waits until no ServerRequestThread is alive and then idles the main looper, so later
 * assertions see finished requests and their handled results.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.chatting.ChattingRoomActivity;
import com.garsaza.android.downloader.ServerRequestThread;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.LogInHelper;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import stubs.phone.Phone;
import stubs.push.PushService;

/** Jobs 19, 20 and 21: pushes, badges, and the location update on coming back to the app. */
public class PushMessageTest extends PhoneTestBase {

    /**
     * Base of most scripts; the others are reached on the hosts written where they are called.
     */
    private static final String API = "http://www.app-server.example/Serendip/";
    /**
     * Id the app posts its push notification under, used to look it up.
     */
    private static final int PUSH = 1111;

    @Test
    public void comingBackReportsPlaceAndRegistrationId() throws Exception {
        // Alice registers far away; only homeAt's report on coming back moves her to 37.5, 127.0.
        member("alice", "pw1234", 10.0, 10.0);
        member("carol", "pw1234", 37.6, 127.1);
        member("bob", "pw1234", 38.0, 128.0);
        HomeActivity home = homeAt("alice", 37.5, 127.0);

        // A message dropped at alice's reported place is listed for her but not for carol at 37.6,
        // 127.1, which proves the report reached the backend.
        String seq = newMessage("bob", 37.5, 127.0);
        assertTrue(http(API + "getarivemessage.php?userid=alice").contains(seq));
        assertFalse(http(API + "getarivemessage.php?userid=carol").contains(seq));
        // the push for it reaches this phone: the backend holds its registration id
        Phone.idle();
        // "N" on the message menu marks a new message.
        assertEquals("N", badge(home, R.id.textview_menu_message_badge));
    }

    @Test
    public void newPushShowsPopupAndNotificationOpeningNew() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 38.0, 128.0);
        HomeActivity home = homeAt("alice", 37.5, 127.0);

        newMessage("bob", 37.5, 127.0);
        Phone.idle();
        // The popup text starts with the sender's id.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("A new message from bob has arrived."));
        assertEquals("N", badge(home, R.id.textview_menu_message_badge));

        // The notification opens the new-message screen listing the one message.
        Activity next = openNotification();
        assertTrue(next instanceof NewMessageActivity);
        settle();
        assertEquals(1, ((ListView) next.findViewById(R.id.listview_new_message)).getAdapter().getCount());
    }

    @Test
    public void passedMessageShowsHomeBadgeOnComingBack() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 37.51, 127.0);
        member("carol", "pw1234", 37.6, 127.0);
        HomeActivity home = homeAt("alice", 37.5, 127.0);
        // Alice's own message is passed by bob while her screen is paused, so the push comes in
        // the background.
        String seq = newMessage("alice", 37.5, 127.0);

        toBackground(home);
        http("http://www.postbox.example/Serendip/passmessage.php?userid=bob&messageID=" + seq
                + "&pathnum=2&coment=nice&msglikenum=0&msghatenum=0&msginterestnum=0&isinterest=0");
        Phone.idle();
        comeBack(home);
        // Coming back shows "P" on the home menu and the alarm_fostman icon on row 2 of the
        // traveling list; getCreatedFromResId names the drawable's resource.
        assertEquals("P", badge(home, R.id.textview_menu_home_badge));
        ListView list = home.findViewById(R.id.traveling_headerlistview).findViewById(R.id.listview_headerlistview);
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(R.drawable.alarm_fostman,
                shadowOf(((ImageView) row.findViewById(R.id.imageview_sub)).getDrawable()).getCreatedFromResId());

        // opening the message clears its badge
        list.performItemClick(row, 2, 0);
        // Home is paused and the route screen finished by hand, as when a member leaves it, before
        // Home resumes.
        Activity route = Phone.follow(home);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        route.finish();
        comeBack(home);
        assertNull(badge(home, R.id.textview_menu_home_badge));
    }

    @Test
    public void comingBackFillsBadgesOfPushesThePhoneMissed() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 38.0, 128.0);
        logIn("alice", "pw1234");
        // Launched straight to Home, without homeAt; the message is sent while Home is paused, and
        // coming back still fills the badge.
        HomeActivity home = Phone.launch(HomeActivity.class);
        toBackground(home);
        newMessage("bob", 37.5, 127.0);
        comeBack(home);
        assertEquals("N", badge(home, R.id.textview_menu_message_badge));
    }

    @Test
    public void goingToBackgroundClearsBadgesAndServerPushes() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 38.0, 128.0);
        HomeActivity home = homeAt("alice", 37.5, 127.0);
        newMessage("bob", 37.5, 127.0);
        Phone.idle();
        // Before leaving, the stored "new" badge value is set and the backend holds a push for
        // alice.
        assertFalse(BadgeManager.getPreferenceValue("new").isEmpty());
        assertTrue(http("http://www.server.example/Serendip/getPush.php?userId=alice").contains("<push>"));

        toBackground(home);
        // Going to the background empties the stored value and the backend's pending pushes.
        assertEquals("", BadgeManager.getPreferenceValue("new"));
        assertFalse(http("http://www.server.example/Serendip/getPush.php?userId=alice").contains("<push>"));
    }

    @Test
    public void pushForAnotherMemberIsDropped() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        logIn("alice", "pw1234");
        HomeActivity home = Phone.launch(HomeActivity.class);
        settle();
        // The push names carol as receiver while alice is logged in: no notification, popup, badge
        // or stored value follows.
        PushService.send(Map.of("msgType", "new", "msgId", "bob20140711163328", "sendMemberId", "bob",
                "receiveMemberId", "carol", "msg", "new : hi"));
        Phone.idle();
        assertNull(shadowOf(notifications()).getNotification(PUSH));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertNull(badge(home, R.id.textview_menu_message_badge));
        assertEquals("", BadgeManager.getPreferenceValue("new"));

        // a type with no screen to open is not notified
        PushService.send(Map.of("msgType", "notice", "msgId", "bob20140711163328", "sendMemberId", "bob",
                "receiveMemberId", "alice", "msg", "notice : hi"));
        Phone.idle();
        // Even for the logged-in member, this type posts no notification.
        assertNull(shadowOf(notifications()).getNotification(PUSH));
    }

    @Test
    public void closedScreensTakeNoMorePushes() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 38.0, 128.0);
        member("carol", "pw1234", 38.0, 128.0);
        member("dave", "pw1234", 38.0, 128.0);
        HomeActivity home = homeAt("alice", 37.5, 127.0);
        click(home, R.id.button_setting);
        Activity setting = Phone.follow(home);
        // Destroying the setting screen without finishing it tests that a destroyed screen shows
        // no popup; the count of shown dialogs must not change.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(setting);
        int shown = ShadowDialog.getShownDialogs().size();
        newMessage("bob", 37.5, 127.0);
        Phone.idle();
        assertFalse(BadgeManager.getPreferenceValue("new").isEmpty()); // the push was taken in
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // the message's route map, closed too
        click(home, R.id.button_message);
        Activity arrived = Phone.follow(home);
        settle();
        ListView list = arrived.findViewById(R.id.listview_new_message);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity route = Phone.follow(arrived);
        // The route map is destroyed the same way and must show nothing for carol's message.
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(route);
        shown = ShadowDialog.getShownDialogs().size();
        newMessage("carol", 37.5, 127.0);
        Phone.idle();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());

        // Home, in front again, takes the next push
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(home);
        comeBack(home);
        newMessage("dave", 37.5, 127.0);
        Phone.idle();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
                .startsWith("A new message from dave has arrived."));
        assertEquals("N", badge(home, R.id.textview_menu_message_badge));
    }

    @Test
    public void eachRequestGetsItsTriesWhileTheServerIsOut() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        logIn("alice", "pw1234");
        HomeActivity home = Phone.launch(HomeActivity.class);
        settle();
        toBackground(home);
        // refuse sends both scripts to an unreachable proxy at port 1 and counts each try.
        AtomicInteger pushes = refuse("getPush.php"), messages = refuse("getmymessage.php");
        // The flag makes coming back request the message list as well.
        SerendipityConstants.isMessageRefresh = true; // as a push in the background leaves it
        comeBack(home);
        // the list, queued behind the failed getPush, gets as many tries
        assertTrue(pushes.get() >= 3);
        // Equal counts show the list was retried as often as getPush, and at least three times.
        assertEquals(pushes.get(), messages.get());
    }

    @Test
    public void chatPushForOpenRoomRefreshesItWithoutNotification() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        member("bob", "pw1234", 38.0, 128.0);
        member("carol", "pw1234", 38.0, 128.0);
        homeAt("alice", 37.5, 127.0);
        // The room is opened with bob as the friend.
        Activity room = Phone.launch(new Intent(RuntimeEnvironment.getApplication(), ChattingRoomActivity.class)
                .putExtra(ChattingRoomActivity.EXTRA_FRIENDS_MEMBER_ID, "bob"));
        settle();

        chat("bob", "hello alice");
        Phone.waitUntil(() -> Phone.screen(room).contains("hello alice"));
        // A chat for the open room only refreshes it.
        assertNull(shadowOf(notifications()).getNotification(PUSH));

        // a chat from someone else, while this room is open, is notified
        chat("carol", "hi from carol");
        Phone.waitUntil(() -> shadowOf(notifications()).getNotification(PUSH) != null);
        assertTrue(openNotification() instanceof ChattingRoomActivity);
    }

    /**
     * The member's phone: started with the saved login (registering for push) on Home; then it goes
     * to the background and comes back with location on, at the given place.
     */
    private static HomeActivity homeAt(String id, double lat, double lng) {
        logIn(id, "pw1234");
        // Drops the member info held in memory, so the app's start has only the saved login.
        LogInHelper.getSingleInstance().setMemberInfo(null);
        // GPS must be on for the return to the front to report a place.
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity loading = Phone.launchApp();
        Phone.advance(1000);
        Phone.waitUntil(() -> shadowOf(loading).peekNextStartedActivity() != null);
        HomeActivity home = Phone.follow(loading);
        // The trip to the background and back runs the resume path; locate then supplies the fix
        // it reports.
        toBackground(home);
        comeBack(home);
        Phone.locate(lat, lng);
        settle();
        return home;
    }

    private static void toBackground(Activity screen) {
        // No app component on top, as when the app is in the background.
        Phone.setTop(null);
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
        settle();
    }

    private static void comeBack(Activity screen) {
        Phone.setTop(screen.getComponentName());
        ShadowInstrumentation.getInstrumentation().callActivityOnResume(screen);
        settle();
    }

    /** Taps the push notification and opens the screen it starts. */
    private static Activity openNotification() throws Exception {
        Notification notification = shadowOf(notifications()).getNotification(PUSH);
        // Sending the content intent records a start on the application, which launch then opens.
        notification.contentIntent.send();
        return Phone.launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static String newMessage(String from, double lat, double lng) throws Exception {
        DateTimeFormatter sent = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
        // The id is the sender followed by 14 digits of the send time; the return time is one day
        // later.
        String seq = from + LocalDateTime.now().format(sent);
        http("http://www.photo-service.example/Serendip/addmessage.php?userid=" + from + "&messageid=" + seq
                + "&messagetext=hello&returntime=" + LocalDateTime.now().plusDays(1).format(sent)
                + "&latitude=" + lat + "&longitude=" + lng + "&userlatitude=" + lat + "&userlongitude=" + lng);
        return seq;
    }

    /** Another member's phone sends the logged-in member a chat message. */
    private static void chat(String from, String text) throws Exception {
        // Both ids in alphabetical order give one table per pair: bob gives "chatbobalice", carol
        // gives "chatalicecarol".
        String table = "chat" + (from.compareTo("alice") < 0 ? from + "alice" : "alice" + from);
        // Spaces become + so the text survives the query string.
        http("http://www.chat-server.example/Serendip/addAnd.php?tableName=" + table + "&sendMemberId=" + from
                + "&receiveMemberId=alice&message=" + text.replace(' ', '+') + "&messageId=alice20140711163328");
    }

    private static String badge(Activity screen, int id) {
        TextView badge = screen.findViewById(id);
        // A hidden badge counts as null, a shown one as its text.
        return badge.getVisibility() == View.VISIBLE ? badge.getText().toString() : null;
    }

    /** Lets the app's request thread finish every queued request, and the phone handle the results. */
    private static void settle() {
        // Scans every live thread of the process, so requests started by any screen are waited
        // for.
        Phone.waitUntil(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ServerRequestThread));
        Phone.idle();
    }

    private static LocationManager locations() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
