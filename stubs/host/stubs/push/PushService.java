package stubs.push;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;

import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for Google's push service (C2DM/GCM) and for the phone's part in it, for Robolectric runs.
 * It answers the app's REGISTER and UNREGISTER service intents with a REGISTRATION broadcast,
 * delivers pushes as RECEIVE broadcasts to the app's receiver, and runs the IntentServices that the
 * app starts, as the phone would. Everything happens on the main thread, in {@link #run()}.
 */
public final class PushService {

    private static final String ACTION_REGISTER = "com.google.android.c2dm.intent.REGISTER";
    private static final String ACTION_UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";
    private static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    private static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    private static final ConcurrentLinkedQueue<Map<String, String>> pending = new ConcurrentLinkedQueue<>();
    private static String refusal;
    private static String registrationId;
    private static int registrations;

    private PushService() {
    }

    /** Refuses the next registrations with the given GCM error code; null answers them again. */
    public static void refuseRegistration(String errorCode) {
        refusal = errorCode;
    }

    /** The id given to this phone by the last answered registration, or null. */
    public static String registrationId() {
        return registrationId;
    }

    /** Forgets this phone's registration and every queued push. */
    public static void reset() {
        pending.clear();
        refusal = null;
        registrationId = null;
    }

    /**
     * Queues a push for the phone holding the given registration id (any thread). Pushes for
     * another device are not this phone's and are dropped, as GCM would.
     */
    public static void send(String deviceToken, Map<String, String> extras) {
        if (registrationId != null && registrationId.equals(deviceToken)) {
            pending.add(extras);
        }
    }

    /** Queues a push for this phone (any thread). */
    public static void send(Map<String, String> extras) {
        pending.add(extras);
    }

    /**
     * Does the service's and the phone's work until nothing is left: answers registrations,
     * delivers queued pushes and runs started services. Returns how many things it did.
     */
    public static int run() {
        Application app = RuntimeEnvironment.getApplication();
        int done = 0;
        boolean progress = true;
        while (progress) {
            progress = false;
            shadowOf(Looper.getMainLooper()).idle();
            Intent started;
            while ((started = shadowOf(app).getNextStartedService()) != null) {
                handleStartedService(app, started);
                progress = true;
                done++;
            }
            Map<String, String> extras;
            while ((extras = pending.poll()) != null) {
                Intent receive = appIntent(app, ACTION_RECEIVE);
                for (Map.Entry<String, String> e : extras.entrySet()) {
                    receive.putExtra(e.getKey(), e.getValue());
                }
                app.sendOrderedBroadcast(receive, null);
                shadowOf(Looper.getMainLooper()).idle(); // one push at a time, as a phone hands them on
                progress = true;
                done++;
            }
        }
        return done;
    }

    @SuppressWarnings("unchecked")
    private static void handleStartedService(Application app, Intent started) {
        String action = started.getAction();
        if (started.getComponent() == null && ACTION_REGISTER.equals(action)) {
            Intent reply = appIntent(app, ACTION_REGISTRATION);
            if (refusal != null) {
                reply.putExtra("error", refusal);
            } else {
                registrationId = "phone-" + (++registrations) + "-" + Long.toHexString(System.nanoTime());
                reply.putExtra("registration_id", registrationId);
            }
            app.sendOrderedBroadcast(reply, null);
        } else if (started.getComponent() == null && ACTION_UNREGISTER.equals(action)) {
            registrationId = null;
            Intent reply = appIntent(app, ACTION_REGISTRATION);
            reply.putExtra("unregistered", app.getPackageName());
            app.sendOrderedBroadcast(reply, null);
        } else if (started.getComponent() != null) {
            try {
                Class<?> service = Class.forName(started.getComponent().getClassName());
                if (IntentService.class.isAssignableFrom(service)) {
                    Robolectric.buildIntentService((Class<? extends IntentService>) service, started)
                            .create().handleIntent().destroy();
                }
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static Intent appIntent(Application app, String action) {
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.setPackage(app.getPackageName());
        return intent;
    }
}
