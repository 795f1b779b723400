/*
 * Shows a feed video's thumbnail inside a layout inflated from row_video_feed_custom_view, and
 * handles player callbacks from an ExoMedia VideoView. setVideoData stores the media item and
 * loads its thumbnail with Glide. onCompletion either loads the stored media's URL into the player
 * or rewinds and shows the thumbnail again, and releasePlayer pauses or stops the player and shows
 * the thumbnail. These methods share the media item, the video view and the thumbnail, so
 * setVideoData must run before onCompletion or loadVideo read media.
 */
package in.weldalix.cconnect.customviews;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.listener.OnCompletionListener;
import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.FeedMediaModel;

public class CustomVideoView extends LinearLayout implements View.OnClickListener, OnCompletionListener, OnPreparedListener {

    private FeedMediaModel media;
    private VideoView videoView;
    private ImageView thumbImage;
    private LinearLayout videoContainer;
    /**
     * The context cast to Activity, which Glide uses as the owner of its image requests; a context
     * that is not an Activity makes either constructor throw ClassCastException.
     */
    private Activity activity;

    public CustomVideoView(Context context) {
        super(context);

        activity = (Activity) context;

        initViews();
    }

    public CustomVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        activity = (Activity) context;

        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a root and attachToRoot set to true, inflate adds the layout's children to this
        // view and returns this view, so the lookups below search this layout.
        View v = inflater.inflate(R.layout.row_video_feed_custom_view, this, true);

        videoContainer = (LinearLayout) v.findViewById(R.id.videoContainer);

        thumbImage = (ImageView) v.findViewById(R.id.image_video_thumb);

    }

    /**
     * Sets the media URL on the video view.
     */
    private void loadVideo() {
        videoView.setVideoURI(Uri.parse(media.getMedia_url()));
        videoView.showControls();
        videoView.start();
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }

    /**
     * Stops the video view, detaches its prepared listener and shows the thumbnail again.
     */
    public void releasePlayer() {

        if (videoView != null) {

            // Only the playing branch removes the video view from its container; a paused or idle
            // player is rewound and reset but stays attached. A known duration leads to pause,
            // while a zero or unknown duration leads to stopPlayback.
            if (videoView.isPlaying()) {
                if (videoView.getDuration() > 0L) {
                    videoView.pause();
                } else {
                    videoView.stopPlayback();
                }

                videoView.seekTo(0L);

                videoView.reset();
                videoView.setOnPreparedListener(null);
                videoContainer.removeView(videoView);
            } else {
                videoView.seekTo(0L);
                videoView.reset();
                videoView.setOnPreparedListener(null);
            }

            thumbImage.setVisibility(VISIBLE);
        }
    }

    /**
     * Player callback: loads the current media if another URI is set, otherwise rewinds and
     * shows the thumbnail.
     */
    @Override
    public void onCompletion() {
        // The comparison ignores case on the URI's string form, so a URL that differs only in
        // letter case counts as the same media and rewinds instead of reloading; media must
        // already be set.
        if (!videoView.getVideoUri().toString().equalsIgnoreCase(media.getMedia_url())) {
            thumbImage.setVisibility(GONE);
            loadVideo();
        } else {
            videoView.seekTo(0L);
            thumbImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.card_view:
                break;
        }
    }

    /**
     * Shows the thumbnail for the given media item.
     *
     * @param media The FeedMediaModel to set the video information to
     */
    public void setVideoData(FeedMediaModel media) {
        this.media = media;

        // The thumbnail is made visible even when media is null; in that case the placeholder is
        // shown.
        thumbImage.setVisibility(VISIBLE);

        if (media != null) {
            String thumbsUrl = media.getMedia_thumb_url();

            if (!TextUtils.isEmpty(thumbsUrl)) {
                try {
                    // thumbnail(0.1f) first shows a copy at a tenth of the full size while the
                    // full image loads, with the placeholder until then; any exception is printed
                    // and the image stays as it was.
                    Glide.with(activity).load(thumbsUrl).thumbnail(0.1f).placeholder(R.drawable.video_placeholder).into(thumbImage);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                thumbImage.setImageResource(R.drawable.video_placeholder);
            }
        } else {
            thumbImage.setImageResource(R.drawable.video_placeholder);
        }
    }
}
