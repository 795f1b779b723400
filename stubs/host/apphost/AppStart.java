/*
 * The start: launches SplashScreen under Robolectric against the server stand-in, lets the app
 * move on, and for each screen it reaches prints the screen's name and visible texts and writes a
 * screenshot to target/screens/. Run: see README.
 */
package apphost;

import android.app.Activity;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import in.weldalix.cconnect.activity.SplashScreen;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void start() throws Exception {
        Activity screen = Robolectric.buildActivity(SplashScreen.class).setup().get();
        for (int n = 1; screen != null && n <= 5; n++) {
            Host.idleUntil(() -> false, 1000);
            System.out.println("== " + n + ": " + screen.getClass().getSimpleName());
            for (String text : Host.texts(screen)) {
                System.out.println("   " + text);
            }
            Host.screenshot(screen, new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png"));
            screen = Host.next(Long.getLong("wait.ms", 8000));
        }
    }
}
