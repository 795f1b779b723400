/*
 * The host's part of a run under Robolectric: the server stand-in on 127.0.0.1, the main looper
 * moving on with the clock, the system starting the activity an Intent names, and what a person
 * sees (texts, screenshots). Used by AppStart and the tests.
 */
package apphost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

public final class Host {
    private static StubServer server;

    private Host() {
    }

    /** Starts the server stand-in once and points the app's settings at it. */
    public static StubServer server() throws java.io.IOException {
        if (server == null) {
            server = StubServer.start(Integer.getInteger("stub.port", 0));
            System.setProperty("cconnect.baseUrl", server.baseUrl());
            System.setProperty("cconnect.ip2LocationUrl", server.ip2LocationUrl());
        }
        return server;
    }

    /** Starts the app at its splash and returns the screen it opens (the login screen when signed out). */
    public static Activity startApp() {
        Robolectric.buildActivity(in.weldalix.cconnect.activity.SplashScreen.class).setup();
        return next(10000);
    }

    /** Starts the app and signs in on its login screen as a user would; returns the screen it opens. */
    public static Activity signIn(String username, String password) {
        Activity login = startApp();
        ((TextView) login.findViewById(in.weldalix.cconnect.R.id.login_username_edttxt)).setText(username);
        ((TextView) login.findViewById(in.weldalix.cconnect.R.id.login_passwword_edttxt)).setText(password);
        login.findViewById(in.weldalix.cconnect.R.id.login_sign_in_text).performClick();
        return next(10000);
    }

    /** The bodies the server stand-in received on a path, in order. */
    public static List<JsonObject> calls(String path) {
        List<JsonObject> bodies = new ArrayList<>();
        synchronized (server) {
            for (JsonObject entry : server.log) {
                if (path.equals(entry.get("path").getAsString())) {
                    bodies.add(entry.getAsJsonObject("body").deepCopy());
                }
            }
        }
        return bodies;
    }

    /** Lets the main looper run, with the clock, until the condition holds or the time is up. */
    public static boolean idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Waits for the app to start an activity and starts it as the system would; null when none. */
    @SuppressWarnings("unchecked")
    public static Activity next(long millis) {
        final Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, millis);
        if (started[0] == null || started[0].getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
            return Robolectric.buildActivity(type, started[0]).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The row at a list position, scrolled into view. */
    public static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null, 3000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Pulls a list down by touch, as a person would. No frame is drawn here, so the end of the
     * spinner's animation, which hands the refresh on to the app, is delivered as a frame would.
     */
    public static void pullToRefresh(SwipeRefreshLayout swipe) {
        long t = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 600; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        if (!swipe.isRefreshing()) {
            throw new AssertionError("the pull did not start a refresh");
        }
        ((Animation.AnimationListener) ReflectionHelpers.getField(swipe, "mRefreshListener")).onAnimationEnd(null);
    }

    /** The texts of the shown TextViews (buttons and edit boxes included), in layout order. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws the activity's window at 480x800 into a PNG. */
    public static void screenshot(Activity activity, File file) throws Exception {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
