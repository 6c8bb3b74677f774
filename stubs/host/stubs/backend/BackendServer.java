/*
 * Stand-in for the app's backend: the Serendip PHP server (/Serendip/*.php), its three image upload
 * scripts and image folders, and the pending-push ledger behind getPush.php. It keeps everything in
 * memory and answers by path whatever the Host, so the app reaches it unchanged through
 * http.proxyHost/http.proxyPort pointing at its loopback port. Replies are the XML that the app's
 * parsers (model/xmlparser) read, always HTTP 200.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *            -Dexec.mainClass=stubs.backend.BackendServer -Dexec.args=8080
 * Notices come from stubs/notices.txt (system property stubs.notices overrides), one
 * "date|title|content" a line.
 */
package stubs.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {

    /** Called each time a push is recorded, so a host can deliver it to the phone as GCM would. */
    public interface PushListener {
        void onPush(String deviceToken, String receiverId, String type, String msgId, String sendMemberId,
                String sendMemberName, String message, String returnTime);
    }

    private static final DateTimeFormatter SHOWN = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern IMAGE_PATH = Pattern.compile("/(serendipface|serendipBackImage|serendipMsg)/([^/]+)");
    private static final DateTimeFormatter SENT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private static class Member {
        String id, password, name, nation = "", city = "", web = "", birthday = "", sex = "";
        Double lat, lng;
        String token;
    }

    private static class Hop {
        String userid, start, coment = "0", wlat = "", wlng = "", islike = "0";
        int number;
        boolean passed;
    }

    private static class Coin {
        String seq, creator, text, lat, lng, start;
        LocalDateTime returnTime;
        int live, like, hate, interest, comments;
        final List<Hop> path = new ArrayList<>();
    }

    private static class Chat {
        int id;
        String table, from, text, added;
        boolean fetched;
    }

    private final HttpServer server;
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, Coin> coins = new LinkedHashMap<>();
    private final Map<String, Set<String>> interests = new HashMap<>();
    private final Map<String, List<String[]>> pushes = new HashMap<>();
    private final List<Chat> chats = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final List<String[]> notices = new ArrayList<>();
    private volatile PushListener pushListener;

    /** Starts serving on the loopback port (0 = a free port). */
    public BackendServer(int port) throws IOException {
        Path file = Paths.get(System.getProperty("stubs.notices", "stubs/notices.txt"));
        if (Files.exists(file)) {
            for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", 3);
                if (f.length == 3 && !line.startsWith("#")) notices.add(f);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public void setPushListener(PushListener listener) {
        pushListener = listener;
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer listening on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- dispatch

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Matcher img = IMAGE_PATH.matcher(path);
            if (img.matches()) {
                byte[] data = images.get(img.group(1) + "/" + img.group(2));
                send(ex, data == null ? 404 : 200, "image/jpeg", data == null ? new byte[0] : data);
                return;
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String name = path.substring(path.lastIndexOf('/') + 1);
            if (name.equals("serendipupface.php")) { upload(ex, body, "serendipface"); return; }
            if (name.equals("serendipupbackimage.php")) { upload(ex, body, "serendipBackImage"); return; }
            if (name.equals("serendipUpMsg.php")) { upload(ex, body, "serendipMsg"); return; }
            String form = ex.getRequestURI().getRawQuery();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                form = (form == null ? "" : form + "&") + new String(body, StandardCharsets.UTF_8);
            }
            String xml = api(name, params(form));
            if (xml == null) {
                send(ex, 404, "text/plain", new byte[0]);
            } else {
                send(ex, 200, "text/xml; charset=utf-8",
                        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** Form decoding; a second '?' acts as a separator; userId is read as userid; "null"/"" are dropped. */
    private static Map<String, String> params(String raw) {
        Map<String, String> p = new HashMap<>();
        if (raw == null) return p;
        for (String pair : raw.split("[&?]")) {
            int eq = pair.indexOf('=');
            if (eq <= 0) continue;
            String key = pair.substring(0, eq), value = pair.substring(eq + 1);
            try {
                value = URLDecoder.decode(value, StandardCharsets.UTF_8);
            } catch (IllegalArgumentException e) {
                // a stray '%' in an unencoded value: keep it as sent
            }
            if (key.equals("userId")) key = "userid";
            if (!value.isEmpty() && !value.equals("null")) p.put(key, value);
        }
        return p;
    }

    private String api(String name, Map<String, String> p) {
        String uid = p.get("userid");
        switch (name) {
        case "serendipmember.php": return join(p);
        case "serendipidcheck.php": return login(uid, p.get("userpassword"));
        case "serendipInfoUpdate.php": return updateProfile(p);
        case "deleteUser.php": return deleteUser(uid, p.get("userpassword"));
        case "locationupdate.php": return updateLocation(p);
        case "addmessage.php": return addMessage(p);
        case "passmessage.php": return passMessage(p);
        case "getmymessage.php":
        case "getFriendMsg.php": return coinList(uid, c -> c.creator.equals(uid));
        case "getarivemessage.php": return coinList(uid, c -> c.live == 0 && holder(c) != null && holder(c).userid.equals(uid));
        case "getseemmsg.php": return coinList(uid, c -> interests.getOrDefault(uid, Set.of()).contains(c.seq));
        case "enddeletemsg.php":
            return result(coins.remove(p.getOrDefault("coinseq", "")) != null ? "Succeeded" : "No such message");
        case "deleteinterestmsg.php":
            interests.getOrDefault(uid, new LinkedHashSet<>()).remove(p.get("coinseq"));
            return "<response><xmlresult>Succeeded</xmlresult></response>";
        case "getPush.php": return pushList(uid);
        case "deletePush.php":
            pushes.remove(uid);
            return result("Succeeded");
        case "addAnd.php": return addChat(p);
        case "messagesAnd.php": return chatList(p.get("tableName"), p.get("sendMemberId"));
        case "getinfopage.php": return noticeList();
        case "Chat.php":
        case "dropchat.php": return result("Succeeded");
        default: return null;
        }
    }

    // ---------------------------------------------------------------- members

    private String join(Map<String, String> p) {
        String id = p.get("userid");
        if (id == null || p.get("userpassword") == null) return result("Enter an id and a password");
        if (members.containsKey(id)) return result("This id is already taken");
        Member m = new Member();
        m.id = id;
        m.password = p.get("userpassword");
        m.name = id;
        m.nation = p.getOrDefault("userNation", p.getOrDefault("usernara", ""));
        members.put(id, m);
        return result("Succeeded");
    }

    private String login(String id, String password) {
        Member m = members.get(id);
        String r = m == null ? "No such member" : !m.password.equals(password) ? "Wrong password" : "Succeeded";
        if (!r.equals("Succeeded")) m = new Member();
        return "<xmldata>" + el("Result", r) + el("username", m.name) + el("UINara", m.nation)
                + el("userdosi", m.city) + el("userwebsite", m.web) + el("userbirthday", m.birthday)
                + el("usersex", m.sex) + "</xmldata>";
    }

    private String updateProfile(Map<String, String> p) {
        Member m = members.get(p.get("userid"));
        if (m == null) return result("No such member");
        m.name = p.getOrDefault("username", m.name);
        m.city = p.getOrDefault("userdosi", m.city);
        m.sex = p.getOrDefault("usersex", m.sex);
        m.birthday = p.getOrDefault("userbirthday", m.birthday);
        m.nation = p.getOrDefault("userNation", m.nation);
        return result("Succeeded");
    }

    private String deleteUser(String id, String password) {
        Member m = members.get(id);
        if (m == null) return result("No such member");
        if (!m.password.equals(password)) return result("Wrong password");
        members.remove(id);
        pushes.remove(id);
        interests.remove(id);
        return result("Succeeded");
    }

    private String updateLocation(Map<String, String> p) {
        Member m = members.get(p.get("userid"));
        if (m == null) return result("No such member");
        Double lat = number(p.get("latitude")), lng = number(p.get("longitude"));
        if (lat != null && lng != null) {
            m.lat = lat;
            m.lng = lng;
        }
        m.token = p.get("deviceToken");
        return result("Succeeded");
    }

    // ---------------------------------------------------------------- messages

    private String addMessage(Map<String, String> p) {
        String uid = p.get("userid"), seq = p.get("messageid");
        LocalDateTime returnTime = time(p.get("returntime"));
        if (!members.containsKey(uid) || seq == null || returnTime == null) {
            return "<response>" + el("messagesend", "0") + "</response>";
        }
        Coin c = new Coin();
        c.seq = seq;
        c.creator = uid;
        c.text = p.getOrDefault("messagetext", "");
        c.lat = p.getOrDefault("latitude", "");
        c.lng = p.getOrDefault("longitude", "");
        c.start = LocalDateTime.now().format(SHOWN);
        c.returnTime = returnTime;
        Hop first = addHop(c, uid);
        first.coment = "This is my message";
        first.wlat = decimal(p.get("userlatitude"));
        first.wlng = decimal(p.get("userlongitude"));
        first.passed = true;
        coins.put(seq, c);
        // nobody to hand it to: it keeps travelling with its creator only
        handOn(c, number(c.lat), number(c.lng), uid, false);
        return "<response>" + el("messagesend", "1") + "</response>";
    }

    private String passMessage(Map<String, String> p) {
        String uid = p.get("userid");
        Coin c = coins.get(p.getOrDefault("messageID", ""));
        if (c == null) return "<response>" + el("xmlresult", "No such message") + "</response>";
        expire(c);
        Hop hop = null;
        for (Hop h : c.path) {
            if (String.valueOf(h.number).equals(p.get("pathnum"))) hop = h;
        }
        if (hop == null || !hop.userid.equals(uid) || hop.passed) {
            return "<response>" + el("xmlresult", "This message is not with you") + "</response>";
        }
        int like = count(p.get("msglikenum"), c.like);
        hop.coment = p.getOrDefault("coment", "0");
        hop.wlat = decimal(p.get("userlatitude"));
        hop.wlng = decimal(p.get("userlongitude"));
        hop.islike = like > c.like ? "7" : "0";
        hop.passed = true;
        if (!hop.coment.equals("0")) c.comments++;
        c.like = like;
        c.hate = count(p.get("msghatenum"), c.hate);
        c.interest = count(p.get("msginterestnum"), c.interest);
        if ("1".equals(p.get("isinterest"))) interests.computeIfAbsent(uid, k -> new LinkedHashSet<>()).add(c.seq);
        Member passer = members.get(uid);
        push(c.creator, "pass", c.seq, uid, passer == null ? uid : passer.name, c.text, c.returnTime.format(SHOWN));
        if (c.live == 0) {
            Double lat = number(p.get("userlatitude")), lng = number(p.get("userlongitude"));
            if ((lat == null || lng == null) && passer != null) {
                lat = passer.lat;
                lng = passer.lng;
            }
            handOn(c, lat, lng, uid, true);
        }
        return "<response>" + el("xmlresult", "successed") + "</response>";
    }

    /** Hands the coin to the member nearest the point who is not on its path; ends the trip if none (or if asked to). */
    private void handOn(Coin c, Double lat, Double lng, String from, boolean endIfNobody) {
        Member next = null;
        double best = Double.MAX_VALUE;
        for (Member m : members.values()) {
            boolean onPath = c.path.stream().anyMatch(h -> h.userid.equals(m.id));
            if (onPath || m.lat == null || lat == null || lng == null) continue;
            double d = distance(lat, lng, m.lat, m.lng);
            if (d < best) {
                best = d;
                next = m;
            }
        }
        if (expired(c) || next == null) {
            if (expired(c) || endIfNobody) c.live = 1;
            return;
        }
        // the new holder shows on the route where their phone last reported
        Hop hop = addHop(c, next.id);
        hop.wlat = String.valueOf(next.lat);
        hop.wlng = String.valueOf(next.lng);
        Member sender = members.get(from);
        push(next.id, "new", c.seq, from, sender == null ? from : sender.name, c.text, c.returnTime.format(SHOWN));
    }

    private static Hop addHop(Coin c, String userid) {
        Hop h = new Hop();
        h.userid = userid;
        h.number = c.path.size() + 1;
        h.start = LocalDateTime.now().format(SHOWN);
        c.path.add(h);
        return h;
    }

    /** The member holding the coin now: the last hop, if it has not passed it yet. */
    private static Hop holder(Coin c) {
        Hop last = c.path.get(c.path.size() - 1);
        return last.passed ? null : last;
    }

    private static boolean expired(Coin c) {
        return !LocalDateTime.now().isBefore(c.returnTime);
    }

    /** A coin whose return time has passed ends its trip; a holder without a comment gets "time over". */
    private static void expire(Coin c) {
        if (c.live == 0 && expired(c)) {
            c.live = 1;
            Hop h = holder(c);
            if (h != null && (h.coment.isEmpty() || h.coment.equals("0"))) h.coment = "time over";
        }
    }

    private String coinList(String viewer, java.util.function.Predicate<Coin> filter) {
        StringBuilder sb = new StringBuilder("<Coins>");
        List<Coin> all = new ArrayList<>(coins.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Coin c = all.get(i);
            expire(c);
            if (filter.test(c)) sb.append(coinXml(c, viewer));
        }
        return sb.append("</Coins>").toString();
    }

    private String coinXml(Coin c, String viewer) {
        int mine = 0;
        for (Hop h : c.path) {
            if (h.userid.equals(viewer)) mine = h.number;
        }
        StringBuilder sb = new StringBuilder("<Coin coinseq=\"" + esc(c.seq) + "\">");
        sb.append(el("longitude", c.lng)).append(el("latitude", c.lat)).append(el("coinstarttime", c.start))
                .append(el("returntime", c.returnTime.format(SHOWN))).append(el("coinlive", "" + c.live))
                .append(el("like", "" + c.like)).append(el("hate", "" + c.hate)).append(el("interest", "" + c.interest))
                .append(el("messagetext", c.text)).append(el("comentnumber", "" + c.comments))
                .append(el("arivepathnum", "" + mine)).append("<users>");
        for (int i = c.path.size() - 1; i >= 0; i--) {
            Hop h = c.path.get(i);
            Member m = members.getOrDefault(h.userid, new Member());
            String detail = String.join("/", part(m.name), part(m.city), part(m.web), part(m.sex), part(m.birthday));
            sb.append("<user>").append(el("userid", h.userid)).append(el("usernara", m.nation))
                    .append(el("starttime", h.start)).append(el("coment", h.coment)).append(el("writelatitude", h.wlat))
                    .append(el("writelongitude", h.wlng)).append(el("number", "" + h.number))
                    .append(el("islike", h.islike)).append(el("detail", detail)).append("</user>");
        }
        return sb.append("</users></Coin>").toString();
    }

    // ---------------------------------------------------------------- pushes, chat, notices, images

    private void push(String receiver, String type, String msgId, String from, String fromName, String text, String returnTime) {
        pushes.computeIfAbsent(receiver, k -> new ArrayList<>()).add(new String[] {type, msgId, from});
        PushListener l = pushListener;
        Member m = members.get(receiver);
        if (l != null) l.onPush(m == null ? null : m.token, receiver, type, msgId, from, fromName, text, returnTime);
    }

    private String pushList(String uid) {
        StringBuilder sb = new StringBuilder("<pushs>");
        for (String[] p : pushes.getOrDefault(uid, List.of())) {
            sb.append("<push>").append(el("pushType", p[0])).append(el("msgId", p[1])).append(el("etc", p[2])).append("</push>");
        }
        return sb.append("</pushs>").toString();
    }

    private String addChat(Map<String, String> p) {
        Chat chat = new Chat();
        chat.id = chats.size() + 1;
        chat.table = p.get("tableName");
        chat.from = p.get("sendMemberId");
        chat.text = p.getOrDefault("message", "");
        chat.added = LocalDateTime.now().format(SHOWN);
        if (chat.table == null || chat.from == null || p.get("receiveMemberId") == null) return result("Missing chat fields");
        chats.add(chat);
        // the app sends the partner's name as sendMemberName: the sender's own nickname is used when known
        Member sender = members.get(chat.from);
        push(p.get("receiveMemberId"), "chat", p.getOrDefault("messageId", ""), chat.from,
                sender != null ? sender.name : p.getOrDefault("sendMemberName", chat.from), chat.text, "");
        return result("Succeeded");
    }

    private String chatList(String table, String from) {
        StringBuilder sb = new StringBuilder("<chat>");
        for (Chat c : chats) {
            if (c.fetched || !c.table.equals(table) || !c.from.equals(from)) continue;
            c.fetched = true;
            sb.append("<messageInfo added=\"").append(c.added).append("\" id=\"").append(c.id).append("\">")
                    .append(el("userid", c.from)).append(el("message", c.text)).append("</messageInfo>");
        }
        return sb.append("</chat>").toString();
    }

    private String noticeList() {
        StringBuilder sb = new StringBuilder("<infos>");
        for (String[] n : notices) {
            sb.append("<info>").append(el("infodate", n[0])).append(el("infotitle", n[1]))
                    .append(el("infocontent", n[2])).append("</info>");
        }
        return sb.append("</infos>").toString();
    }

    /** One multipart part, field userfile; the file keeps the part's file name. */
    private void upload(HttpExchange ex, byte[] body, String folder) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher name = Pattern.compile("filename=\"([^\"]*)\"").matcher(text);
        int start = text.indexOf("\r\n\r\n");
        int end = type == null || !type.contains("boundary=") ? -1
                : text.lastIndexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9).trim());
        if (!name.find() || start < 0 || end < start) {
            send(ex, 400, "text/plain", new byte[0]);
            return;
        }
        String file = name.group(1).substring(name.group(1).replace('\\', '/').lastIndexOf('/') + 1);
        images.put(folder + "/" + file, java.util.Arrays.copyOfRange(body, start + 4, end));
        send(ex, 200, "text/xml; charset=utf-8",
                ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + result("Succeeded")).getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- small helpers

    private static String result(String text) {
        return "<response>" + el("Result", text) + "</response>";
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** detail is split on '/' by the app. */
    private static String part(String s) {
        return s == null ? "" : s.replace('/', ' ');
    }

    private static Double number(String s) {
        try {
            return s == null ? null : Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int count(String s, int fallback) {
        Double d = number(s);
        return d == null ? fallback : d.intValue();
    }

    private static String decimal(String s) {
        return number(s) == null ? "" : s;
    }

    private static LocalDateTime time(String s) {
        try {
            return LocalDateTime.parse(s, SENT);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Great-circle distance in km. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }
}
