package com.garsaza.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaza.android.utils.LogInHelper;
import com.garsaza.android.worker.ImageDownloadRequestWorker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.phone.Phone;

/** Each test: a fresh app process on the phone, and a fresh backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTestBase {

    protected BackendServer backend;

    private final ProxySelector phoneProxies = ProxySelector.getDefault();

    @Before
    public void startPhone() throws Exception {
        backend = Phone.startBackend();
    }

    @After
    public void stopBackend() {
        backend.stop();
        restoreProxies();
    }

    /** The phone reaches every backend script again. */
    protected void restoreProxies() {
        ProxySelector.setDefault(phoneProxies);
    }

    /** From now on the phone can't connect to the backend's script; returns the count of the app's tries. */
    protected static AtomicInteger refuse(String script) {
        return refuse(script, new CountDownLatch(0));
    }

    /** As refuse(script), but each try first waits until the gate opens. */
    protected static AtomicInteger refuse(String script, CountDownLatch gate) {
        AtomicInteger tries = new AtomicInteger();
        ProxySelector before = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            public List<Proxy> select(URI uri) {
                if (!uri.getPath().endsWith("/" + script)) {
                    return before.select(uri);
                }
                tries.incrementAndGet();
                try {
                    gate.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            public void connectFailed(URI uri, SocketAddress at, IOException e) {
            }
        });
        return tries;
    }

    /** A GET to the backend the way the app reaches it; returns the reply body. */
    protected static String http(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Puts a picture, width by 8 pixels, into one of the backend's folders through its upload script. */
    protected static void upload(String script, String fileName, int width) throws Exception {
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        HttpURLConnection c = (HttpURLConnection) new URL("http://www.app-host.example/" + script).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XX");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("--XX\r\nContent-Disposition: form-data; name=\"userfile\"; filename=\"" + fileName
                    + "\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(jpeg.toByteArray());
            out.write("\r\n--XX--\r\n".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
    }

    /** Waits until the app's picture downloads have ended, then lets the screens take their outcomes. */
    protected static void picturesSettle() {
        Object queue = ReflectionHelpers.getField(ImageDownloadRequestWorker.getSingleton(), "imageRequestQueue");
        List<?> threads = ReflectionHelpers.getField(queue, "downloadThreadList");
        Phone.waitUntil(() -> {
            synchronized (threads) {
                return threads.isEmpty();
            }
        });
        Phone.idle();
    }

    /** A member who joined and whose phone last reported the given place. */
    protected static void member(String id, String pw, double lat, double lng) throws Exception {
        String api = "http://www.app-server.example/Serendip/";
        assertTrue(http(api + "serendipmember.php?userid=" + id + "&userpassword=" + pw + "&userNation=Korea")
                .contains("Succeeded"));
        http(api + "locationupdate.php?userid=" + id + "&latitude=" + lat + "&longitude=" + lng + "&deviceToken=");
    }

    /** Logs in through the app, which saves the login as it does after a login screen. */
    protected static void logIn(String id, String pw) {
        final boolean[] done = new boolean[1];
        LogInHelper.getSingleInstance().setLoginListener(new LogInHelper.ILoginListener() {
            public void loginSuccess() {
                done[0] = true;
            }

            public void loginFail(String errorMessage) {
                throw new AssertionError(errorMessage);
            }
        });
        LogInHelper.getSingleInstance().login(id, pw);
        Phone.waitUntil(() -> done[0]);
    }

    protected static void assertToast(int stringId) {
        assertEquals(string(stringId), ShadowToast.getTextOfLatestToast());
    }

    protected static String string(int id) {
        return SerendipityApplication.getContext().getString(id);
    }

    protected static void click(Activity activity, int viewId) {
        View view = activity.findViewById(viewId);
        assertTrue("click on a shown view", view.isShown());
        view.performClick();
        Phone.idle();
    }

    protected static void type(Activity activity, int viewId, String text) {
        ((EditText) activity.findViewById(viewId)).setText(text);
    }

    /** Taps the shown view with the given text, or the clickable view around it (where a touch lands). */
    protected static void tap(Activity activity, int textId) {
        View view = tappable(activity.getWindow().getDecorView(), string(textId));
        assertTrue("a shown view with that text", view != null);
        view.performClick();
        Phone.idle();
    }

    private static View tappable(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            for (View v = view; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
                if (v.isClickable()) {
                    return v;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = tappable(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands a finished screen's result to the screen that started it, as the system does. */
    protected static void returnTo(Activity finished, Activity caller) {
        assertTrue("the screen finished", finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        Phone.idle();
    }
}
