/*
 * Exercises BackendServer over real HTTP. Every request goes through a Proxy aimed at the server's
 * local port, so an absolute URL with any host reaches the same server. XML replies are read with
 * the app's own LoginXmlParser and MessageListXmlParser. A fresh server is started on port 0
 * before each test, its actual port is read back with getPort, and it is stopped afterwards. The
 * cases cover handing a message from member to member, ending a trip at its return time, password
 * checks, fetching chat only once, and a multipart upload served back byte for byte.
 */
package stubs.backend;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garsaza.android.entry.SerendipMessage;
import com.garsaza.android.model.xmlparser.LoginXmlParser;
import com.garsaza.android.model.xmlparser.MessageListXmlParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The backend stand-in's rules, reached as the app reaches it: proxy-form requests, the app's parsers. */
public class BackendServerTest {

    /**
     * Hosts differ from call to call in these tests; only the path matters, since open routes
     * every URL through the proxy.
     */
    private static final String API = "http://www.app-server.example/Serendip/";
    private BackendServer server;

    @Before
    public void start() throws IOException {
        server = new BackendServer(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void handOverGoesToNearestMemberOffThePath() throws IOException {
        // All four members sit at longitude 127.0; only latitude separates them: bob is 0.01
        // degree from alice, carol 0.1 and dave 1.0.
        member("alice", 37.50);
        member("bob", 37.51);
        member("carol", 37.60);
        member("dave", 38.50);
        get("http://www.photo-service.example/Serendip/addmessage.php?userid=alice&longitude=127.0&latitude=37.5"
                + "&returntime=" + returnTime(86400) + "&userlongitude=127.0&userlatitude=37.5"
                + "&messageid=alice20140711163328&messagetext=hello+world");
        // The message goes to bob, the nearest member, as its second stop; carol gets nothing
        // until bob passes it on.
        SerendipMessage atBob = coins(API + "getarivemessage.php?userid=bob").get(0);
        assertEquals("2", atBob.getArrivePathNum());
        assertEquals(0, coins(API + "getarivemessage.php?userid=carol").size());

        // Bob passes the message with one like; it then reaches carol as stop 3, with alice first
        // in its user list.
        String reply = get("http://www.postbox.example/Serendip/passmessage.php?userid=bob&userlatitude=37.51"
                + "&userlongitude=127.0&messageID=alice20140711163328&coment=nice&pathnum=2&msglikenum=1"
                + "&msghatenum=0&msginterestnum=0&msgreturntime=" + returnTime(86400) + "&isinterest=0");
        assertTrue(reply.contains("<xmlresult>successed</xmlresult>"));
        SerendipMessage atCarol = coins(API + "getarivemessage.php?userid=carol").get(0);
        assertEquals("3", atCarol.getArrivePathNum());
        assertEquals("alice", atCarol.getUserList().get(0).getUserId());
        assertEquals("7", atCarol.getUserList().get(1).getIsLike());
        // The hand-over also queues a push of type new for carol.
        assertTrue(get("http://www.server.example/Serendip/getPush.php?userId=carol").contains("<pushType>new</pushType>"));
    }

    @Test
    public void tripEndsAtItsReturnTime() throws Exception {
        member("alice", 37.50);
        member("bob", 37.51);
        get(API + "addmessage.php?userid=alice&longitude=127.0&latitude=37.5&returntime=" + returnTime(2)
                + "&userlongitude=127.0&userlatitude=37.5&messageid=alice20140711163328&messagetext=hi");
        // A coin reads "0" while travelling; after its return time it reads "1", its last comment
        // is "time over", and bob never receives it.
        assertEquals("0", coins(API + "getmymessage.php?userid=alice").get(0).getCoinLive());
        Thread.sleep(3000);
        SerendipMessage mine = coins(API + "getmymessage.php?userid=alice").get(0);
        assertEquals("1", mine.getCoinLive());
        assertEquals("time over", mine.getLastUser(false).getComent());
        assertEquals(0, coins(API + "getarivemessage.php?userid=bob").size());
    }

    @Test
    public void wrongPasswordIsRefused() throws IOException {
        get(API + "serendipmember.php?userid=alice&userpassword=secret&userNation=Korea");
        assertEquals("Wrong password", login("alice", "guess").getResult());
        assertEquals("No such member", login("nobody", "secret").getResult());
        // A wrong password must also block deletion, and the login that follows proves alice still
        // exists.
        assertTrue(get("http://www.server.example/Serendip/deleteUser.php?userid=alice&userpassword=guess")
                .contains("<Result>Wrong password</Result>"));
        assertEquals("alice", login("alice", "secret").getNickName());
    }

    @Test
    public void chatReturnsOnlyUnfetchedMessages() throws IOException {
        // All three messages go into one table, two sent by alice and one by bob.
        chat("alice", "bob", "first");
        chat("alice", "bob", "second");
        chat("bob", "alice", "mine");
        String fetch = "http://www.chat-server.example/Serendip/messagesAnd.php?tableName=chatalicebob&sendMemberId=alice";
        String reply = get(fetch);
        // Counts the opening tags by splitting: two tags give three pieces, so one is subtracted.
        assertEquals(2, reply.split("<messageInfo ").length - 1);
        assertTrue(reply.indexOf("first") < reply.indexOf("second"));
        // A second identical fetch returns an empty chat element, because those messages were
        // already handed out.
        assertTrue(get(fetch).endsWith("<chat></chat>"));
        chat("alice", "bob", "third");
        assertTrue(get(fetch).contains("<message>third</message>"));
    }

    @Test
    public void uploadIsServedUnderItsPartsFileName() throws IOException {
        // The image holds CR LF and two dashes, so it comes back intact only if the part is cut at
        // the full boundary line, not at those bytes.
        byte[] image = {(byte) 0xFF, (byte) 0xD8, '\r', '\n', '-', '-', 0, 1, (byte) 0xFF, (byte) 0xD9};
        HttpURLConnection c = open("http://www.upload-server.example/serendipupface.php");
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // The body below opens each part with "--" plus this boundary and closes with the boundary
        // followed by "--".
        c.setRequestProperty("Content-Type", "multipart/form-data;boundary=**********");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--**********\r\nContent-Disposition: form-data; name=\"userfile\";filename=\"alice.jpg\"\r\n\r\n")
                    .getBytes(UTF_8));
            out.write(image);
            out.write("\r\n--**********--\r\n".getBytes(UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        // The file is served under the filename given in the part header, on the image path
        // serendipface.
        try (InputStream in = open("http://www.image-server.example/serendipface/alice.jpg").getInputStream()) {
            assertArrayEquals(image, in.readAllBytes());
        }
        // getResponseCode is read directly because getInputStream throws an IOException for a 404.
        assertEquals(404, open("http://www.image-server.example/serendipface/bob.jpg").getResponseCode());
    }

    /**
     * Registers with the fixed password pw, then sets the location at longitude 127.0 with the
     * given latitude.
     */
    private void member(String id, double latitude) throws IOException {
        get(API + "serendipmember.php?userid=" + id + "&userpassword=pw&userNation=Korea");
        get("http://www.serendipity-server.example/Serendip/locationupdate.php?userid=" + id
                + "&latitude=" + latitude + "&longitude=127.0&deviceToken=null");
    }

    private void chat(String from, String to, String text) throws IOException {
        get("http://www.chat-server.example/Serendip/addAnd.php?tableName=chatalicebob&sendMemberId=" + from
                + "&receiveMemberId=" + to + "&message=" + text + "&messageId=alice20140711163328&sendMemberName=" + to);
    }

    /**
     * The parse must succeed, and the member parsed from the reply is returned, including its
     * result text.
     */
    private com.garsaza.android.data.MemberInfo login(String id, String password) throws IOException {
        LoginXmlParser parser = new LoginXmlParser();
        assertTrue(parser.parse(new ByteArrayInputStream(
                get(API + "serendipidcheck.php?userid=" + id + "&userpassword=" + password).getBytes(UTF_8))));
        return parser.memberInfo;
    }

    private ArrayList<SerendipMessage> coins(String url) throws IOException {
        MessageListXmlParser parser = new MessageListXmlParser();
        assertTrue(parser.parse(new ByteArrayInputStream(get(url).getBytes(UTF_8))));
        return parser.messageList;
    }

    /**
     * Local time in the yyyyMMddHHmmss form; with 86400 it is the same clock time a day later.
     */
    private static String returnTime(int secondsFromNow) {
        return LocalDateTime.now().plusSeconds(secondsFromNow).format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
    }

    private HttpURLConnection open(String url) throws IOException {
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", server.getPort()));
        return (HttpURLConnection) new URL(url).openConnection(proxy);
    }

    /**
     * Reads the whole body as UTF-8; an error status throws here instead of returning text.
     */
    private String get(String url) throws IOException {
        try (InputStream in = open(url).getInputStream()) {
            return new String(in.readAllBytes(), UTF_8);
        }
    }
}
