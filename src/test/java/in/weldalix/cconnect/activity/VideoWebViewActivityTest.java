package in.weldalix.cconnect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.devbrackets.android.exomedia.ui.widget.VideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apphost.Host;
import in.weldalix.cconnect.R;

@RunWith(RobolectricTestRunner.class)
public class VideoWebViewActivityTest {

    @Test
    public void aVideoLinkPlaysInTheVideoViewAndAgainAtItsEnd() {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), VideoWebViewActivity.class)
                .putExtra("feed_url", "http://127.0.0.1/files/launch_clip.mp4").putExtra("url_type", "video").putExtra("url_title", "Clip");
        Activity screen = Robolectric.buildActivity(VideoWebViewActivity.class, link).setup().get();
        VideoView video = screen.findViewById(R.id.video_view);
        assertFalse(screen.findViewById(R.id.videoWebView).isShown());
        assertTrue(video.isShown());
        Host.idleUntil(video::isPlaying, 2000);
        assertEquals("http://127.0.0.1/files/launch_clip.mp4", video.getVideoUri().toString());
        video.signalCompletion();
        Host.idleUntil(video::isPlaying, 2000);
        assertTrue(video.isPlaying());
    }
}
