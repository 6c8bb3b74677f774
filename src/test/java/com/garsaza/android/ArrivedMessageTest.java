/*
 * Robolectric tests that carry a message from creation through the New list, the route map and the
 * detail screen where it is passed on. Helpers build each scenario by registering members and
 * calling backend URLs directly. Screens are then opened through the Phone stub, and the tests
 * wait on adapters or views because loading is asynchronous. openArrived chains login, the New
 * list, the route map and its popup into the detail screen. Pictures are told apart by the bitmap
 * width given to upload.
 */
package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garsaza.android.balloon.BalloonOverlayView;
import com.garsaza.android.component.ImageListView;
import com.garsaza.android.component.MessageInfoPopUpLayout;
import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.utils.BadgeManager;
import com.garsaza.android.utils.GPSInfo;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.phone.Phone;

/** Jobs 8-10: the New list, a message's route map, and its detail screen where it is passed on. */
public class ArrivedMessageTest extends PhoneTestBase {

    /**
     * Base for the backend calls the tests make directly to set up or check state.
     */
    private static final String API = "http://www.app-server.example/Serendip/";
    /**
     * Message id shared by every scenario built with aliceSends, checked in lists, badges and
     * backend replies.
     */
    private static final String MSG = "alice20240101120000";

    /**
     * Kept in fields because later steps return to these screens and reopen the detail from the
     * route.
     */
    private NewMessageActivity newList;
    private MessageRouteActivity route;

    /** alice's message reaches bobby, the member nearest its start; carol is farther away. */
    private void aliceSends() throws Exception {
        member("alice", "pw1234", 37.50, 127.00);
        member("bobby", "pw1234", 37.51, 127.01);
        member("carol", "pw1234", 37.60, 127.10);
        // Creates the message straight on the backend at the sender's own position, so the
        // scenario does not go through the sending screen.
        http("http://www.photo-service.example/Serendip/addmessage.php?userid=alice&longitude=127.0&latitude=37.5"
                + "&returntime=20991231120000&userlongitude=127.0&userlatitude=37.5&messageid=" + MSG + "&messagetext=hello");
    }

    /** Logs in, opens New, taps the first row, then the route popup's image: the detail screen. */
    private MessagePostManActivity openArrived(String id) {
        logIn(id, "pw1234");
        newList = Phone.launch(NewMessageActivity.class);
        ListView rows = newList.findViewById(R.id.listview_new_message);
        // Rows arrive asynchronously, so the click waits until the adapter holds at least one.
        Phone.waitUntil(() -> rows.getAdapter().getCount() > 0);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // follow returns the activity the New list started, the route map.
        route = Phone.follow(newList);
        return openDetail();
    }

    private MessagePostManActivity openDetail() {
        MessageInfoPopUpLayout popup = route.findViewById(R.id.layout_message_detail_popup);
        // Asserting the popup first makes a failure point at the animation rather than at the
        // image click.
        assertTrue("the plane animation ended in the popup", popup.isShown());
        popup.getMessageImageView().performClick();
        return Phone.follow(route);
    }

    private static Point pixel(MapView map, double lat, double lng) {
        // Uses the same GeoPoint factory as the app, so the pixel lands on a marker's screen
        // position.
        return map.getProjection().toPixels(GPSInfo.getSingleInstance().getGeoPoint(lat, lng), null);
    }

    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Sends a press and a release at one point 50 ms apart, then idles so the tap handling
        // runs before the caller inspects views.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Phone.idle();
    }

    /** Taps the map at a place; returns the balloon shown, if any. */
    private static BalloonOverlayView tapMap(MapView map, double lat, double lng) {
        Point p = pixel(map, lat, lng);
        tap(map, p.x, p.y);
        // The balloon is a map child that is hidden rather than removed, so only a visible one
        // counts.
        for (int i = 0; i < map.getChildCount(); i++) {
            if (map.getChildAt(i) instanceof BalloonOverlayView && map.getChildAt(i).getVisibility() == View.VISIBLE) {
                return (BalloonOverlayView) map.getChildAt(i);
            }
        }
        return null;
    }

    private static String title(BalloonOverlayView balloon) {
        return ((TextView) balloon.findViewById(R.id.balloon_item_title)).getText().toString();
    }

    /** The width of the picture an image view in the view shows. */
    private static int width(View view, int imageViewId) {
        // Widths identify pictures, since each upload in these tests is given its own width.
        return ((BitmapDrawable) ((ImageView) view.findViewById(imageViewId)).getDrawable()).getBitmap().getWidth();
    }

    /** alice's message goes to bobby, who passes it on with a comment to carol, who does the same to dave. */
    private void throughBobbyAndCarol() throws Exception {
        aliceSends();
        member("dave", "pw1234", 37.70, 127.20);
        // Each pass goes straight to the backend with the next path number, adding the second and
        // third members and their comments to the route.
        http(API + "passmessage.php?userid=bobby&userlatitude=37.51&userlongitude=127.01&messageID=" + MSG
                + "&coment=hi&pathnum=2&msgreturntime=20991231120000");
        http(API + "passmessage.php?userid=carol&userlatitude=37.60&userlongitude=127.10&messageID=" + MSG
                + "&coment=yo&pathnum=3&msgreturntime=20991231120000");
    }

    private static void pressSendAndConfirm(Activity detail) {
        click(detail, R.id.button_send);
        // The confirmation dialog must show the pass message before its positive button sends the
        // pass.
        assertEquals(string(R.string.pass_message_alert_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void newListShowsArrivedMessagesOrEmptyText() throws Exception {
        aliceSends();
        // A member the message has not reached sees the empty view and its text; the member it
        // reached sees one row titled 2.
        logIn("carol", "pw1234");
        Activity none = Phone.launch(NewMessageActivity.class);
        Phone.waitUntil(() -> none.findViewById(R.id.layout_empty_view).isShown());
        assertEquals(string(R.string.msg_no_new_message), ((TextView) none.findViewById(R.id.textView_nolist)).getText().toString());

        logIn("bobby", "pw1234");
        Activity mine = Phone.launch(NewMessageActivity.class);
        ListView rows = mine.findViewById(R.id.listview_new_message);
        Phone.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.textview_title)).getText().toString());
        assertFalse(mine.findViewById(R.id.layout_empty_view).isShown());
    }

    @Test
    public void routeShowsMarkersLineBalloonAndOpensDetail() throws Exception {
        aliceSends();
        // Gives the receiving member a profile picture 7 pixels wide so the balloon's picture can
        // be recognised.
        upload("serendipupface.php", "bobby.jpg", 7);

        MessagePostManActivity detail = openArrived("bobby");
        assertEquals("hello", ((TextView) route.findViewById(R.id.textview_message_route)).getText().toString());
        MapView map = route.findViewById(R.id.maps);
        assertEquals(3, map.getOverlays().size());
        assertEquals("alice", title(tapMap(map, 37.50, 127.00)));
        // A tap away from every marker hides the balloon, so no visible one is found.
        assertEquals(null, tapMap(map, 36.0, 126.0));
        BalloonOverlayView balloon = tapMap(map, 37.51, 127.01);
        assertEquals("bobby", title(balloon));
        // The profile picture loads asynchronously, so the test waits for its width to match.
        Phone.waitUntil(() -> width(balloon, R.id.imageview_profile) == 7);

        assertTrue(detail instanceof MessagePostManActivity);
        // The count line is formatted with the two members on the path so far.
        assertEquals(String.format(string(R.string.postman_count), 2),
                ((TextView) detail.findViewById(R.id.textview_postman_count)).getText().toString());
    }

    /** A balloon moved to a member whose picture hasn't come shows no one else's picture. */
    @Test
    public void balloonShowsOnlyItsOwnMembersPicture() throws Exception {
        throughBobbyAndCarol();
        upload("serendipupface.php", "bobby.jpg", 7);
        upload("serendipupface.php", "carol.jpg", 9);
        CountDownLatch gate = new CountDownLatch(1);
        // Holds back the third member's picture until gate is counted down, so the balloon can be
        // moved to that member before the picture comes.
        refuse("carol.jpg", gate);
        openArrived("dave");
        MapView map = route.findViewById(R.id.maps);
        BalloonOverlayView balloon = tapMap(map, 37.51, 127.01);
        Phone.waitUntil(() -> width(balloon, R.id.imageview_profile) == 7);

        assertEquals("carol", title(tapMap(map, 37.60, 127.10)));
        // While the third member's picture is still held back, clicking the balloon picture must
        // not open a popup showing the second member's picture.
        balloon.findViewById(R.id.imageview_profile).performClick();
        assertNull("no popup of bobby's picture", ShadowDialog.getLatestDialog().findViewById(R.id.textview_imagepopup));
        // Once the gate opens, picturesSettle is called so the held picture is delivered before
        // the next click.
        gate.countDown();
        picturesSettle();
        balloon.findViewById(R.id.imageview_profile).performClick();
        assertEquals("carol", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textview_imagepopup)).getText().toString());
    }

    /** Each comment row shows its member's picture: one that came later, and none left from a reused row. */
    @Test
    public void commentRowsShowTheirOwnMembersPicture() throws Exception {
        throughBobbyAndCarol();
        upload("serendipupface.php", "carol.jpg", 9);
        MessagePostManActivity detail = openArrived("dave");
        ListView people = detail.findViewById(R.id.listview_people);
        ListAdapter rows = people.getAdapter();
        // Asking for rows 1 and 2 starts their picture loads while row 1's member still has no
        // picture.
        rows.getView(1, null, people);
        rows.getView(2, null, people);
        picturesSettle();

        // bobby had no picture when his row asked for it; now he has
        upload("serendipupface.php", "bobby.jpg", 7);
        // A fresh view for row 1 starts a new load for the picture just uploaded.
        View row = rows.getView(1, null, people);
        // before it comes, his row is reused for carol's comment
        rows.getView(2, row, people);
        picturesSettle();
        assertEquals("carol", ((TextView) row.findViewById(R.id.textview_id)).getText().toString());
        // The reused row keeps the third member's 9-wide picture, while a fresh row 1 gets the
        // second member's 7-wide one.
        assertEquals(9, width(row, R.id.imageview_profile));
        assertEquals(7, width(rows.getView(1, null, people), R.id.imageview_profile));
    }

    /** A message picture that couldn't come while its row was scrolled away is asked for again when the row is back. */
    @Test
    public void newListAsksAgainForAPictureMissedWhileScrolledAway() throws Exception {
        member("alice", "pw1234", 37.50, 127.00);
        member("bobby", "pw1234", 37.51, 127.01);
        // Twelve messages, enough rows that selecting the last one scrolls the first off screen.
        for (int i = 10; i < 22; i++) {
            http("http://www.photo-service.example/Serendip/addmessage.php?userid=alice&longitude=127.0&latitude=37.5"
                    + "&returntime=20991231120000&userlongitude=127.0&userlatitude=37.5&messageid=alice202401011200" + i
                    + "&messagetext=hello");
        }
        logIn("bobby", "pw1234");
        newList = Phone.launch(NewMessageActivity.class);
        ListView rows = newList.findViewById(R.id.listview_new_message);
        Phone.waitUntil(() -> rows.getAdapter().getCount() == 12);
        String url = ((SerendipMessage) rows.getAdapter().getItem(0)).getImageDownloadUrl();
        String picture = url.substring(url.lastIndexOf('/') + 1);
        CountDownLatch gate = new CountDownLatch(1);
        AtomicInteger tries = refuse(picture, gate);
        // Thumbnail requests start only after the list's delay, so the clock is moved past it.
        Phone.advance(ImageListView.THUMBNAIL_REQ_DELAYED);
        Phone.waitUntil(() -> tries.get() == 1); // the first row asks for its picture

        // Scrolling to the last row moves the first away while its picture request is still held
        // back.
        rows.setSelection(11);
        Phone.idle();
        assertTrue(rows.getFirstVisiblePosition() > 0);
        // The held request now ends while its row is off screen.
        gate.countDown();
        picturesSettle();

        // Lets picture requests through again and uploads the picture 8 wide, so a new request for
        // the first row can succeed.
        restoreProxies();
        upload("serendipUpMsg.php", picture, 8);
        rows.setSelection(0);
        Phone.idle();
        Phone.advance(ImageListView.THUMBNAIL_REQ_DELAYED);
        picturesSettle();
        // Width 8 shows the picture was asked for again after the row came back.
        assertEquals(8, width(rows.getChildAt(0), R.id.imageview_message));
    }

    @Test
    public void passOnReachesNextMemberAndCreatorSeesIt() throws Exception {
        aliceSends();
        // This location becomes the second member's point on the route map checked below.
        Phone.locate(37.52, 127.02);
        MessagePostManActivity detail = openArrived("bobby");
        // The like list and comment input start hidden; the check button is pressed before liking
        // and writing the comment.
        assertFalse(detail.findViewById(R.id.layout_likelist).isShown());
        assertFalse(detail.findViewById(R.id.layout_feel_input).isShown());
        click(detail, R.id.imagebutton_check);
        click(detail, R.id.button_like);
        ((TextView) detail.findViewById(R.id.edittext_comment)).setText("nice one");
        pressSendAndConfirm(detail);
        Phone.waitUntil(detail::isFinishing);
        assertToast(R.string.msg_send_complete);

        returnTo(detail, route);
        returnTo(route, newList);
        // Back on the New list the passed message is gone, and no badge list holds its id.
        assertEquals(0, ((ListView) newList.findViewById(R.id.listview_new_message)).getAdapter().getCount());
        assertTrue(newList.findViewById(R.id.layout_empty_view).isShown());
        for (String type : new String[] {"new", "pass", "chat"}) {
            assertFalse(BadgeManager.getPreferenceValue(type).contains(MSG));
        }
        // The backend now lists the message for the next member, and the passer's own reply holds
        // an empty Coins element.
        assertTrue(http(API + "getarivemessage.php?userid=carol").contains(MSG));
        assertTrue(http(API + "getarivemessage.php?userid=bobby").contains("<Coins></Coins>"));

        // alice's Home: the message went through alice, bobby and carol, in that order on the map
        logIn("alice", "pw1234");
        HomeActivity home = Phone.launch(HomeActivity.class);
        ListView mine = home.findViewById(R.id.traveling_headerlistview).findViewById(R.id.listview_headerlistview);
        Phone.waitUntil(() -> mine.getAdapter().getCount() == 3);
        View row = mine.getChildAt(2);
        assertEquals("3", ((TextView) row.findViewById(R.id.textview_title)).getText().toString());
        mine.performItemClick(row, 2, 0);
        route = Phone.follow(home);
        MapView map = route.findViewById(R.id.maps);
        // Pixel points of the start, the pass location and the member now holding the message.
        Point a = pixel(map, 37.50, 127.00), b = pixel(map, 37.52, 127.02), c = pixel(map, 37.60, 127.10);
        assertEquals("centred on the holder", new Point(map.getWidth() / 2, map.getHeight() / 2), c);
        List<String> lines = new ArrayList<>(), numbers = new ArrayList<>();
        // A canvas that records lines and texts instead of painting them, so their positions and
        // order can be compared.
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
                lines.add("line " + (int) x0 + "," + (int) y0 + " " + (int) x1 + "," + (int) y1);
            }

            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                // the number sits on the marker: centred on its point, in its lower half
                numbers.add(text + (Math.abs(x + paint.measureText(text) / 2 - b.x) < 1 && y > b.y ? " on bobby" : ""));
            }
        });
        // Two segments in path order: start to pass point, then pass point to holder.
        assertEquals(List.of("line " + a.x + "," + a.y + " " + b.x + "," + b.y, "line " + b.x + "," + b.y + " " + c.x + "," + c.y), lines);
        // Only the pass point's marker carries a number, 1; distinct ignores the same number drawn
        // more than once.
        assertEquals(List.of("1 on bobby"), numbers.stream().distinct().toList());
        assertEquals("bobby", title(tapMap(map, 37.52, 127.02)));
        assertEquals("carol", title(tapMap(map, 37.60, 127.10)));

        // the detail screen: bobby's like and comment
        detail = openDetail();
        assertEquals(String.format(string(R.string.postman_count), 3),
                ((TextView) detail.findViewById(R.id.textview_postman_count)).getText().toString());
        ListView people = detail.findViewById(R.id.listview_people);
        // Two rows, with the passer's comment at index 1.
        assertEquals(2, people.getAdapter().getCount());
        View comment = people.getAdapter().getView(1, null, people);
        assertEquals("bobby", ((TextView) comment.findViewById(R.id.textview_id)).getText().toString());
        assertEquals("nice one", ((TextView) comment.findViewById(R.id.textview_comment)).getText().toString());
        ViewGroup likes = detail.findViewById(R.id.listview_horizontal);
        assertEquals(1, likes.getChildCount());
        View liker = likes.getChildAt(0);
        // Taps the liker's centre in the horizontal list's coordinates, which opens that member's
        // home.
        tap(likes, liker.getLeft() + liker.getWidth() / 2f, liker.getHeight() / 2f);
        Activity other = Phone.follow(detail);
        assertTrue(other instanceof OtherMemberHomeActivity);
        assertEquals("bobby", other.getIntent().getStringExtra(OtherMemberHomeActivity.EXTRA_OTHERMEMBER_ID));
    }

    /** Counters go up by one from the values the app was sent, and only for the buttons left selected. */
    @Test
    public void passSendsCountersAsAddedAndInterestFlag() throws Exception {
        aliceSends();
        // Sets the counts to 5, 2 and 3 directly, so the app's pass shows whether it adds one to
        // each.
        http(API + "passmessage.php?userid=bobby&userlatitude=37.52&userlongitude=127.02&messageID=" + MSG
                + "&coment=hi&pathnum=2&msglikenum=5&msghatenum=2&msginterestnum=3&msgreturntime=20991231120000&isinterest=0");
        MessagePostManActivity detail = openArrived("carol");
        click(detail, R.id.imagebutton_check);
        click(detail, R.id.button_like);
        click(detail, R.id.button_favorite);
        click(detail, R.id.button_hate);
        // Hate is pressed twice, turning it off again, so only like and interest go up.
        click(detail, R.id.button_hate);
        pressSendAndConfirm(detail);
        // the first fix since the app came back reaches both the location update and the send
        Phone.locate(37.60, 127.10);
        Phone.waitUntil(detail::isFinishing);

        String coin = http(API + "getmymessage.php?userid=alice");
        // Like 5 + 1 = 6, hate stays 2, interest 3 + 1 = 4.
        assertTrue(coin, coin.contains("<like>6</like><hate>2</hate><interest>4</interest>"));
        // The seen list gains the message for the member who passed it through the app, not for
        // the one whose pass was sent with isinterest=0.
        assertTrue(http("http://www.sample-service.example/Serendip/getseemmsg.php?userid=carol").contains(MSG));
        assertFalse(http("http://www.sample-service.example/Serendip/getseemmsg.php?userid=bobby").contains(MSG));
    }

    @Test
    public void refusedPassShowsBackendText() throws Exception {
        aliceSends();
        Phone.locate(37.52, 127.02);
        MessagePostManActivity detail = openArrived("bobby");
        // meanwhile the message was passed on from bobby's other phone
        http(API + "passmessage.php?userid=bobby&messageID=" + MSG + "&pathnum=2&msgreturntime=20991231120000");
        pressSendAndConfirm(detail);
        Phone.waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The backend's own refusal text is shown as the toast, and the detail screen stays open.
        assertEquals("This message is not with you", ShadowToast.getTextOfLatestToast());
        assertFalse(detail.isFinishing());
    }
}
