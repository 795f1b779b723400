package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import apphost.Host;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @BeforeClass
    public static void server() throws Exception {
        Host.server();
    }

    @Test
    public void configFromServerOpensLogin() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity next = Host.next(8000);
        assertEquals(LogInActivity.class, next.getClass());
        assertTrue(splash.isFinishing());
    }
}
