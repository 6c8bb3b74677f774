/*
 * Drives the Interest list end to end against the test backend. Members and messages are seeded
 * with direct HTTP calls, the app's screens are launched and tapped, and results are checked on
 * screen and by querying the backend again. Deletes are tried from the list's edit mode, the route
 * screen and the detail screen, and each must remove the row from the list that opened it. A
 * refused or unreachable delete must keep the row and show an error toast. One test runs the same
 * route and detail deletes from Home's travelled list instead.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.component.MessageInfoPopUpLayout;
import com.garsaza.android.entry.SerendipMessage;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/** Job 11, the Interest list, and job 6 from the route and detail screens: a delete there leaves the list that opened them. */
public class InterestMessageTest extends PhoneTestBase {

    private static final String API = "http://www.app-server.example/Serendip/";
    /**
     * The seen-message query for bobby. Tests look for a message id in its reply, or for an empty
     * Coins element once nothing is left.
     */
    private static final String SEEN = API + "getseemmsg.php?userid=bobby";
    /**
     * Ids are the sender's id followed by fourteen digits, the same shape the make-message test's
     * pattern expects from the server.
     */
    private static final String MSG = "alice20240101120000", MSG2 = "alice20240102120000";

    /** alice's messages, sent from where she is, reach bobby, the member nearest to them. */
    private static void aliceSends(String... msgs) throws Exception {
        // bobby's point is 0.01 degree off alice's in each axis and carol's is 0.1 off, so bobby
        // is the nearer member to the point each message is sent from.
        member("alice", "pw1234", 37.50, 127.00);
        member("bobby", "pw1234", 37.51, 127.01);
        member("carol", "pw1234", 37.60, 127.10);
        for (String msg : msgs) {
            // The return time lies far in the future, unlike the past one in the travelled test.
            // Each id goes into the query unchanged.
            http(API + "addmessage.php?userid=alice&longitude=127.0&latitude=37.5&returntime=20991231120000"
                    + "&userlongitude=127.0&userlatitude=37.5&messageid=" + msg + "&messagetext=hello");
        }
    }

    /** bobby passes it on from his other phone, marked with interest. */
    private static void passWithInterest(String msg) throws Exception {
        // The request carries isinterest=1, which lets the Interest-list tests find the message
        // there without passing it on through the detail screen.
        http(API + "passmessage.php?userid=bobby&messageID=" + msg + "&pathnum=2&msgreturntime=20991231120000&isinterest=1");
    }

    /** The queries of the deleteinterestmsg requests the app sends from now on, as the phone routes them. */
    private List<String> deleteInterestQueries() {
        // A concurrent list, because select runs on whichever thread opens the connection while
        // the test thread reads the list.
        List<String> queries = new CopyOnWriteArrayList<>();
        // The current selector is kept and every URI is still routed by it; only the recording is
        // added.
        ProxySelector phoneProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                // Only the path is matched. The recorded query is whatever the app sent,
                // raw-encoded and in the app's parameter order.
                if (uri.getPath().endsWith("deleteinterestmsg.php")) {
                    queries.add(uri.getRawQuery());
                }
                return phoneProxies.select(uri);
            }

            // Failures are passed on unchanged, so the wrapped selector sees them as before.
            public void connectFailed(URI uri, SocketAddress at, IOException e) {
                phoneProxies.connectFailed(uri, at, e);
            }
        });
        // The list fills as requests go out. Callers install it before opening any screen, so no
        // delete is missed.
        return queries;
    }

    private static InterestMessageActivity interest(int count) {
        // Logs in as bobby before the launch so the list loads his messages. The wait on the row
        // count holds the caller until the expected rows are there.
        logIn("bobby", "pw1234");
        InterestMessageActivity interest = Phone.launch(InterestMessageActivity.class);
        Phone.waitUntil(() -> rows(interest).getCount() == count);
        return interest;
    }

    private static ListView rows(InterestMessageActivity interest) {
        return interest.findViewById(R.id.listview_favorite_message);
    }

    private static String id(ListView rows, int position) {
        // Rows are SerendipMessage items from the adapter, so the id comes from the data behind
        // the row, not from its text.
        return ((SerendipMessage) rows.getItemAtPosition(position)).getMessageId();
    }

    /** Taps a row; returns the route screen it opens. */
    private static MessageRouteActivity open(Activity list, ListView rows, int position) {
        // getChildAt takes an index among the views on screen, which equals the adapter position
        // only while the first visible position is 0.
        rows.performItemClick(rows.getChildAt(position), position, 0);
        return Phone.follow(list);
    }

    /** Taps the route popup's image; returns the detail screen. */
    private static MessagePostManActivity detail(MessageRouteActivity route) {
        ((MessageInfoPopUpLayout) route.findViewById(R.id.layout_message_detail_popup)).getMessageImageView().performClick();
        return Phone.follow(route);
    }

    private static void confirm() {
        // Presses the positive button of the most recent alert, which is the yes of each delete or
        // send prompt here.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private static void deleteInEditMode(InterestMessageActivity interest) {
        // The title's right button turns on edit mode, which makes each row's delete button shown.
        // The first row is then deleted and the prompt confirmed.
        click(interest, R.id.button_title_right);
        rows(interest).getChildAt(0).findViewById(R.id.button_delete).performClick();
        confirm();
    }

    @Test
    public void passedOnWithInterestIsListedAndDeletedInEditMode() throws Exception {
        aliceSends(MSG);
        // A position stamped with the current time is fed to the location manager before any
        // screen opens, so a current location is available when bobby passes the message on.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.52);
        here.setLongitude(127.02);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        logIn("bobby", "pw1234");
        NewMessageActivity newList = Phone.launch(NewMessageActivity.class);
        ListView arrived = newList.findViewById(R.id.listview_new_message);
        // The one message alice sent must arrive in bobby's new list before its route and detail
        // screens are opened.
        Phone.waitUntil(() -> arrived.getCount() == 1);
        MessagePostManActivity detail = detail(open(newList, arrived, 0));
        // An arrived message has no delete on its detail screen. The interest and travelled tests
        // below expect the opposite.
        assertFalse(detail.findViewById(R.id.button_message_delete).isShown());
        // Check, favourite, then send. The favourite mark is what later lists the message under
        // Interest, and the send must be confirmed before the detail screen closes.
        click(detail, R.id.imagebutton_check);
        click(detail, R.id.button_favorite);
        click(detail, R.id.button_send);
        confirm();
        Phone.waitUntil(detail::isFinishing);

        // The new list's favourite button opens the Interest list, which must now hold exactly the
        // message just passed on.
        click(newList, R.id.button_favorite);
        InterestMessageActivity interest = Phone.follow(newList);
        ListView rows = rows(interest);
        Phone.waitUntil(() -> rows.getCount() == 1);
        assertEquals(MSG, id(rows, 0));
        // Before edit mode, the row's delete button stays hidden.
        assertFalse(rows.getChildAt(0).findViewById(R.id.button_delete).isShown());
        deleteInEditMode(interest);
        Phone.waitUntil(() -> rows.getCount() == 0);
        // With the last row gone, the empty view replaces the list, and bobby's seen list on the
        // backend no longer names the message.
        assertTrue(interest.findViewById(R.id.layout_empty_view).isShown());
        assertFalse(http(SEEN).contains(MSG));
    }

    @Test
    public void interestDeletedFromRouteOrDetailLeavesTheList() throws Exception {
        aliceSends(MSG, MSG2);
        passWithInterest(MSG);
        passWithInterest(MSG2);
        // The recorder goes in before the list opens, so the delete requests of both screens are
        // captured.
        List<String> sent = deleteInterestQueries();
        InterestMessageActivity interest = interest(2);
        ListView rows = rows(interest);

        // The id is read from the row, so the test holds whatever order the list shows the two
        // messages in.
        String first = id(rows, 0);
        MessageRouteActivity route = open(interest, rows, 0);
        click(route, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(route::isFinishing);
        returnTo(route, interest);
        // Exactly one deleteinterestmsg request is recorded, naming the deleted message and then
        // bobby. The list shows one row on returning to it.
        assertEquals(List.of("coinseq=" + first + "&userid=bobby"), sent);
        assertEquals(1, rows.getCount());
        assertFalse(http(SEEN).contains(first));

        route = open(interest, rows, 0);
        MessagePostManActivity detail = detail(route);
        assertFalse(detail.findViewById(R.id.button_send).isShown()); // only an arrived message is passed on
        click(detail, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(detail::isFinishing);
        // Both the detail screen and the route screen under it are left, in that order, to get
        // back to the list.
        returnTo(detail, route);
        returnTo(route, interest);
        assertEquals(0, rows.getCount());
        // With both messages deleted, bobby's seen list replies with an empty Coins element.
        assertTrue(http(SEEN).contains("<Coins></Coins>"));
    }

    @Test
    public void travelledDeletedFromRouteOrDetailLeavesHome() throws Exception {
        member("alice", "pw1234", 37.5, 127.0);
        // Two messages whose return time has already passed; the test expects them on alice's Home
        // travelled list.
        for (String time : new String[] {"20240101000000", "20240102000000"}) {
            http(API + "addmessage.php?userid=alice&longitude=127.0&latitude=37.5&returntime=20000101000000"
                    + "&userlongitude=127.0&userlatitude=37.5&messageid=alice" + time + "&messagetext=hi");
        }
        logIn("alice", "pw1234");
        HomeActivity home = Phone.launch(HomeActivity.class);
        ListView rows = home.findViewById(R.id.traveled_headerlistview).findViewById(R.id.listview_headerlistview);
        // Four rows for the two messages. Position 2, tapped below, opens a route screen, and each
        // delete takes one row away: 4, then 3, then 2.
        Phone.waitUntil(() -> rows.getCount() == 4);
        tap(home, R.string.msg_traveled);

        MessageRouteActivity route = open(home, rows, 2);
        // On each screen the first delete attempt is refused, to show it keeps the screen open.
        // The second attempt, with routing restored, goes through.
        refuseDelete(route);
        click(route, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(route::isFinishing);
        returnTo(route, home);
        assertEquals(3, rows.getCount());

        route = open(home, rows, 2);
        MessagePostManActivity detail = detail(route);
        assertFalse(detail.findViewById(R.id.button_send).isShown()); // only an arrived message is passed on
        refuseDelete(detail);
        click(detail, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(detail::isFinishing);
        returnTo(detail, route);
        returnTo(route, home);
        assertEquals(2, rows.getCount());
        // After both deletes, alice's own message list on the backend is empty.
        assertTrue(http(API + "getmymessage.php?userid=alice").contains("<Coins></Coins>"));
    }

    /** A delete the phone can't send says so, and the screen stays with the message. */
    private void refuseDelete(Activity screen) {
        // Refuses enddeletemsg.php, the request the route and detail screens send for a travelled
        // message; the interest screens send deleteinterestmsg.php instead.
        refuse("enddeletemsg.php");
        // Clearing toasts first makes the wait below see only the toast raised by this delete.
        ShadowToast.reset();
        click(screen, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.msg_error_delete_message);
        assertFalse(screen.isFinishing());
        // Routing is restored before returning, so the caller's real delete reaches the backend.
        restoreProxies();
    }

    @Test
    public void emptyListShowsItsTextAndNoEditMode() throws Exception {
        member("bobby", "pw1234", 37.51, 127.01);
        // bobby exists but nothing was sent to him, so the list loads with no rows.
        InterestMessageActivity interest = interest(0);
        Phone.waitUntil(() -> interest.findViewById(R.id.layout_empty_view).isShown());
        assertEquals(string(R.string.msg_no_favorite_message),
                ((TextView) interest.findViewById(R.id.textView_nolist)).getText().toString());
        // With no rows, tapping the title's right button leaves its edit icon in place, so edit
        // mode is not entered.
        click(interest, R.id.button_title_right);
        ImageButton edit = interest.findViewById(R.id.button_title_right);
        assertEquals(R.drawable.edit, shadowOf(edit.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void refusedDeleteKeepsTheRowAndShowsWhy() throws Exception {
        aliceSends(MSG);
        passWithInterest(MSG);
        InterestMessageActivity interest = interest(1);
        // Stopping the backend makes every delete request fail. Both the edit-mode delete and the
        // route screen's delete show the interest-specific error, not the one used for travelled
        // messages.
        backend.stop();
        deleteInEditMode(interest);
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.msg_error_delete_interest_message);
        assertEquals(1, rows(interest).getCount());

        ShadowToast.reset();
        MessageRouteActivity route = open(interest, rows(interest), 0);
        click(route, R.id.button_message_delete);
        confirm();
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertToast(R.string.msg_error_delete_interest_message);
        // The route screen stays open on failure, just as the row stayed in the list above.
        assertFalse(route.isFinishing());
    }
}
