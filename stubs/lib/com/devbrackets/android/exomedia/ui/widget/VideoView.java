// Stand-in for ExoMedia 4's VideoView: an empty FrameLayout (no decoder) that keeps the uri and
// the play state. setVideoURI posts onPrepared to the main looper; since nothing is
// decoded, playback never ends by itself: signalCompletion() plays the end of the video (stops and
// calls the OnCompletionListener). The duration is unknown (0)
// and seekTo has nothing to move.
package com.devbrackets.android.exomedia.ui.widget;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;

public class VideoView extends FrameLayout {

    private final VideoControls videoControls = new VideoControls();
    private OnPreparedListener preparedListener;
    private OnCompletionListener completionListener;
    private Uri videoUri;
    private boolean playing;

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoURI(Uri uri) {
        videoUri = uri;
        playing = false;
        if (uri != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (preparedListener != null) {
                        preparedListener.onPrepared();
                    }
                }
            });
        }
    }

    public Uri getVideoUri() {
        return videoUri;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        completionListener = listener;
    }

    public VideoControls getVideoControls() {
        return videoControls;
    }

    public void showControls() {
    }

    public void start() {
        playing = true;
    }

    public void pause() {
        playing = false;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void seekTo(long milliSeconds) {
    }

    public long getDuration() {
        return 0;
    }

    public void stopPlayback() {
        playing = false;
    }

    public void reset() {
        playing = false;
        videoUri = null;
    }

    public void release() {
        playing = false;
    }

    /** Stand-in only: the video has reached its end. */
    public void signalCompletion() {
        playing = false;
        if (completionListener != null) {
            completionListener.onCompletion();
        }
    }
}
