/*
 * Checks the two ways VideoWebViewActivity shows a link, chosen by the url_type extra. "video"
 * plays feed_url in the exomedia VideoView with the web view hidden. "youtube" loads an HTML page
 * that embeds the url in a full-size iframe. Each test then takes the activity through pause,
 * stop, restart, start and resume with Robolectric's controller. It checks that playback starts
 * again, or that the embed is loaded again.
 */
package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import apphost.Host;
import in.weldalix.cconnect.R;

@RunWith(RobolectricTestRunner.class)
public class VideoWebViewActivityTest {

    @Test
    public void aVideoLinkPlaysInTheVideoViewAndAgainAtItsEndAndOnReturn() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoWebViewActivity.class)
                .putExtra("feed_url", "http://127.0.0.1/files/launch_clip.mp4").putExtra("url_type", "video").putExtra("url_title", "Clip");
        ActivityController<VideoWebViewActivity> controller = Robolectric.buildActivity(VideoWebViewActivity.class, link).setup();
        Activity screen = controller.get();
        VideoView video = screen.findViewById(R.id.video_view);
        // For a video link the web view is hidden and the video view is shown.
        assertFalse(screen.findViewById(R.id.videoWebView).isShown());
        assertTrue(video.isShown());
        Host.idleUntil(video::isPlaying, 2000);
        assertEquals("http://127.0.0.1/files/launch_clip.mp4", video.getVideoUri().toString());
        // Completion is signalled by hand. Playback must start again, so the clip repeats when it
        // ends.
        video.signalCompletion();
        Host.idleUntil(video::isPlaying, 2000);
        assertTrue(video.isPlaying());

        // Stopping must halt playback, and coming back through restart must start it again.
        controller.pause().stop();
        assertFalse(video.isPlaying());
        controller.restart().start().resume();
        assertTrue(Host.idleUntil(video::isPlaying, 2000));
    }

    @Test
    public void aYoutubeLinkShowsItsEmbedAndAgainOnReturn() {
        String url = "http://127.0.0.1/files/embed_youtube.html";
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoWebViewActivity.class).putExtra("feed_url", url).putExtra("url_type", "youtube");
        ActivityController<VideoWebViewActivity> controller = Robolectric.buildActivity(VideoWebViewActivity.class, link).setup();
        ShadowWebView web = shadowOf((WebView) controller.get().findViewById(R.id.videoWebView));
        ShadowWebView.LoadDataWithBaseURL embed = web.getLastLoadDataWithBaseURL();
        // The url must sit inside an iframe sized at 100% in the data given to
        // loadDataWithBaseURL. It must not be loaded as a page of its own.
        assertTrue(embed.data, embed.data.contains("width:100%; height:100% }") && embed.data.contains("<iframe width=100% height=100% src=\"" + url + "\""));
        assertNotEquals(url, web.getLastLoadedUrl());

        controller.pause().stop().restart().start().resume();
        // A new load record carrying the same data proves the embed was loaded again on return,
        // rather than left over from the first load.
        assertNotSame(embed, web.getLastLoadDataWithBaseURL());
        assertEquals(embed.data, web.getLastLoadDataWithBaseURL().data);
        assertNotEquals(url, web.getLastLoadedUrl());
    }
}
