package stubs.phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garsaza.android.R;
import com.garsaza.android.SerendipityApplication;
import com.garsaza.android.SerendipityConstants;
import com.garsaza.android.gcm.PushNotiManager;
import com.garsaza.android.utils.LogInHelper;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.backend.BackendServer;
import stubs.push.PushService;

/**
 * Stand-in for the phone around the app, on Robolectric: it points the app's HTTP at the backend
 * stand-in, launches activities from the intents the app starts, runs the main loop and the push
 * service, keeps the system's "top task" on the app, and prints what a screen shows.
 */
public final class Phone {

    private static final long TIMEOUT_MS = 15000;

    private Phone() {
    }

    /**
     * Starts the backend stand-in on a free loopback port, routes the app's HTTP to it and hands
     * its pushes to the push service. Also resets what a fresh start of the app would not have.
     */
    public static BackendServer startBackend() throws IOException {
        BackendServer backend = new BackendServer(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.getPort()));
        System.setProperty("http.keepAlive", "false");
        backend.setPushListener((token, receiver, type, msgId, from, fromName, text, returnTime) -> {
            Map<String, String> extras = new HashMap<>();
            extras.put("msgType", type);
            extras.put("msgId", msgId);
            extras.put("sendMemberId", from);
            extras.put("receiveMemberId", receiver);
            extras.put("sendMemberName", fromName);
            extras.put("msg", type + " : " + text);
            extras.put("returnTime", returnTime);
            PushService.send(token, extras);
        });
        freshProcess();
        return backend;
    }

    /**
     * A new process of the app starts with its static state at its initial values, on a phone with
     * its storage mounted and free and no pictures kept from an earlier backend.
     */
    private static void freshProcess() {
        File[] pictures = new File(SerendipityApplication.DIR_IMAGES).listFiles();
        for (File picture : pictures == null ? new File[0] : pictures) {
            picture.delete();
        }
        ReflectionHelpers.setStaticField(com.garsaza.android.utils.ImagePathCache.class, "imageHashMap", null);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
        Gallery.install();
        // the app's bundled sound, raw/make, as the phone's media player finds it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.make),
                new ShadowMediaPlayer.MediaInfo(1500, 0));
        PushService.reset();
        LogInHelper.getSingleInstance().setMemberInfo(null);
        PushNotiManager.setPushNotiReceiveListener(null);
        SerendipityConstants.isMessageRefresh = false;
        SerendipityApplication.isAppBackground = true;
        ReflectionHelpers.setStaticField(com.garsaza.android.utils.ActivityStack.class, "activityStack", null);
        ReflectionHelpers.setStaticField(com.garsaza.android.utils.GPSInfo.class, "instance", null);
        ReflectionHelpers.setStaticField(com.garsaza.android.utils.DataBaseHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(com.garsaza.android.chatting.ChattingHelper.class, "instance", null);
    }

    /** Runs the main loop and the push service until neither has anything left to do. */
    public static void idle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (PushService.run() > 0);
    }

    /** Lets the given time pass on the main loop's clock. */
    public static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        idle();
    }

    /** Runs the main loop, the push service and the app's request threads until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the activity the intent names, as the system would, and brings it to the top. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T activity = Robolectric.buildActivity(type, intent).setup().get();
            setTop(activity.getComponentName());
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Starts the app the way the launcher does: the activity the manifest names as launcher. */
    public static Activity launchApp() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Opens the next screen that the activity started, or returns null when it started none. */
    public static <T extends Activity> T follow(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : Phone.<T>launch(next);
    }

    /** The phone's location provider reports a fix at this place. */
    public static void locate(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(fix);
    }

    /** Sets the task the system reports on top: an app's screen, or another app when null. */
    public static void setTop(ComponentName top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = top != null ? top : new ComponentName("com.android.launcher", "Launcher");
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(new ArrayList<>(Collections.singletonList(task)));
    }

    /** The screen's name and the texts it shows, a line each. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName());
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        for (String text : texts) {
            out.append("\n  ").append(text);
        }
        return out.toString();
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                texts.add(text.toString().trim().replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
