package stubs.phone;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.backend.BackendServer;

/**
 * Stand-in for the phone's launcher: starts the backend stand-in, launches the app the way the
 * launcher does (Robolectric is the phone), lets the push service answer, follows the screens the
 * app opens and prints the screen it reaches with its texts.
 * Run: mvn -q test -Dtest=PhoneHost
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneHost {

    @Test
    public void start() throws Exception {
        BackendServer backend = Phone.startBackend();
        try {
            Activity screen = Phone.launchApp();
            System.out.println("started: " + Phone.screen(screen));
            Phone.advance(1000);
            Activity next;
            while ((next = Phone.follow(screen)) != null) {
                screen = next;
                Phone.advance(1000);
            }
            System.out.println("reached: " + Phone.screen(screen));
        } finally {
            backend.stop();
        }
    }
}
