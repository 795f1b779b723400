/*
 * Exercises how wall rows are bound and what their clicks open. Each test signs in, opens the wall
 * through CiiFeedsFragmentTest.openWall and reads rows through Host.row. It checks a row's author,
 * source badge, time line and coloured hashtags. Clicks on photos, links and play buttons are
 * followed into the dialog or activity they start, which Host.next returns. The stub server's base
 * URL is saved once so that expected link and video URLs can be built from it. Positions 5 and 6
 * exist only after a scroll has loaded the second page and the adapter holds seven items.
 */
package in.weldalix.cconnect.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import apphost.Host;
import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.CustomVideoPlayerScreen;
import in.weldalix.cconnect.activity.VideoWebViewActivity;
import in.weldalix.cconnect.fragments.CiiFeedsFragmentTest;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WallFeedAdapterTest {
    /**
     * Set in start(); expected URLs are this value plus a file path such as "files/article.html".
     */
    private static String base;

    @BeforeClass
    public static void start() throws Exception {
        StubServer server = Host.server();
        base = server.baseUrl();
    }

    private static RecyclerView wall() {
        return CiiFeedsFragmentTest.openWall(Host.signIn("rahul", "Welcome@123"));
    }

    private static int resId(View image) {
        // Compares images by the drawable resource they were created from, not by pixels.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aRowShowsAuthorBadgeTimeAndColouredHashtags() {
        View row = Host.row(wall(), 0);
        assertEquals("Network Updates", ((TextView) row.findViewById(R.id.txt_name)).getText().toString());
        assertEquals(R.drawable.twitter_badge, resId(row.findViewById(R.id.img_feed_type)));
        // Formatting the same fixed instant with the same pattern in the JVM's default time zone
        // keeps the expectation independent of where the test runs.
        String time = new SimpleDateFormat("MMM dd yyyy,hh:mm a").format(new Date(1717500000000L));
        // The expected line is the handle, a space, a newline and then the time.
        assertEquals("@networkupdates \n" + time, ((TextView) row.findViewById(R.id.txt_nick_name_time)).getText().toString());
        Spanned message = (Spanned) ((TextView) row.findViewById(R.id.txt_feed)).getText();
        assertTrue(message.toString().startsWith("Members at the"));
        List<String> coloured = new ArrayList<>();
        // Every coloured span must use the same colour, and the text each span covers is trimmed
        // and collected.
        for (ForegroundColorSpan span : message.getSpans(0, message.length(), ForegroundColorSpan.class)) {
            assertEquals(0xFF40A4C4, span.getForegroundColor());
            coloured.add(message.subSequence(message.getSpanStart(span), message.getSpanEnd(span)).toString().trim());
        }
        // Comparing whole lists fails on a missed hashtag, an extra one or a different order.
        assertEquals(List.of("#ManufacturingSummit", "#exports"), coloured);
    }

    @Test
    public void customRowsShowNoBadgeAfterScrolling() {
        RecyclerView list = wall();
        // Scrolling past the end of the first page triggers the second, and the count of seven
        // confirms that page arrived before row 6 is read.
        list.smoothScrollBy(0, 5000);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
        // Row 6 is a custom post, so its badge view is expected to hold no drawable at all.
        assertNull(((ImageView) Host.row(list, 6).findViewById(R.id.img_feed_type)).getDrawable());
    }

    @Test
    public void aPhotoOpensTheEnlargeDialogUntilClosed() {
        View photo = Host.row(wall(), 0).findViewById(R.id.img_feed);
        assertTrue(photo.isShown());
        photo.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the photo in a zoomable PhotoView.
        assertTrue(dialog.findViewById(R.id.img_feed_photo) instanceof com.github.chrisbanes.photoview.PhotoView);
        dialog.findViewById(R.id.img_close_dialog).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void linkRowsOpenTheScreenForTheirType() {
        RecyclerView list = wall();
        ViewGroup links = Host.row(list, 3).findViewById(R.id.urls_layout);
        assertTrue(links.isShown());
        // Row 3's first link is an article, which the web screen loads directly by URL.
        links.getChildAt(0).performClick();
        Activity web = Host.next(3000);
        assertTrue(web.findViewById(R.id.videoWebView).isShown());
        assertEquals(base + "files/article.html", shadowOf((WebView) web.findViewById(R.id.videoWebView)).getLastLoadedUrl());

        links.getChildAt(1).performClick();
        Activity frame = Host.next(3000);
        // The second link is an embeddable page, so the screen loads generated HTML whose iframe
        // points at it, rather than loading the URL.
        String embed = shadowOf((WebView) frame.findViewById(R.id.videoWebView)).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the failure message so that a mismatch shows what was loaded.
        assertTrue(embed, embed.contains("<iframe") && embed.contains("src=\"" + base + "files/embed_youtube.html\""));

        ((ViewGroup) Host.row(list, 4).findViewById(R.id.urls_layout)).getChildAt(0).performClick();
        Activity player = Host.next(3000);
        assertEquals(CustomVideoPlayerScreen.class, player.getClass());
        VideoView video = player.findViewById(R.id.custom_video_player);
        // The URI is checked only once playback has started, up to two seconds later.
        Host.idleUntil(video::isPlaying, 2000);
        assertEquals(base + "files/launch_clip.mp4", video.getVideoUri().toString());
    }

    @Test
    public void videoPostsOpenTheWebFrameForFacebookAndThePlayerOtherwise() {
        RecyclerView list = wall();
        View play = Host.row(list, 2).findViewById(R.id.img_play_video);
        assertTrue(play.isShown());
        play.performClick();
        Activity frame = Host.next(3000);
        assertEquals(VideoWebViewActivity.class, frame.getClass());
        // A Facebook video from row 2 opens the web frame, which embeds the Facebook embed page.
        assertTrue(shadowOf((WebView) frame.findViewById(R.id.videoWebView)).getLastLoadDataWithBaseURL().data.contains(base + "files/embed_facebook.html"));

        list.smoothScrollBy(0, 5000);
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 7, 5000);
        play = Host.row(list, 5).findViewById(R.id.img_play_video);
        // Row 5 shows both the play button and an inline video view.
        assertTrue(play.isShown() && Host.row(list, 5).findViewById(R.id.feed_video_view).isShown());
        play.performClick();
        Activity player = Host.next(3000);
        assertEquals(CustomVideoPlayerScreen.class, player.getClass());
        VideoView video = player.findViewById(R.id.custom_video_player);
        Host.idleUntil(video::isPlaying, 2000);
        assertEquals(base + "files/launch_clip.mp4", video.getVideoUri().toString());
        // Signalling completion stops playback, and the wait that follows expects the player to
        // start the clip again within two seconds.
        video.signalCompletion();
        assertFalse(video.isPlaying());
        Host.idleUntil(video::isPlaying, 2000);
        assertTrue(video.isPlaying());
    }
}
