/*
 * Shows one wall feed post in full, read from a FeedsModel parcelable passed as the "feed_model"
 * extra: poster picture, name, handle and time, message text with hashtag highlighting for twitter
 * posts, link rows, and a photo or video preview. onCreate fills every view once. Its click
 * handlers open showEnlargedPhoto's zoom dialog or VideoWebViewActivity. onBackPressed hands the
 * list position, type, counts and like flag back to the caller under result code 555. Page-visit
 * tracking starts in onCreate and stops in onDestroy under the same screen name.
 */
package in.weldalix.cconnect.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.devbrackets.android.exomedia.ui.widget.VideoView;
import com.github.chrisbanes.photoview.PhotoView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.EntitiesModel;
import in.weldalix.cconnect.model_beans.FeedMediaModel;
import in.weldalix.cconnect.model_beans.FeedUrlModel;
import in.weldalix.cconnect.model_beans.FeedsModel;
import in.weldalix.cconnect.model_beans.UserFeedModel;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

public class WallFeedDetailActivity extends AppCompatActivity {
    private ImageView thumbNailImage;
    private ImageView feedTypeIcon;
    private TextView nameView;
    private TextView nickNameTimeView;
    private TextView feedTextView;
    private ImageView feedImageView;
    private ImageView feedThumbImage;
    private ImageView playVideoButton;
    private TextView feedTitleView;
    private FrameLayout feedImageLayout;
    private FrameLayout imageVideoLayout;
    private LinearLayout urlsLayout;
    private LinearLayout mainLayout;
    /**
     * Both are read from the launch extras alongside the model and position.
     */
    int parentId = 0, childId = 0;
    private FeedsModel feedModel = null;
    private TextView likeCountText;
    private TextView commentCountText;
    private int storeId;
    private VideoView videoView;
    /**
     * Sent back to the caller as "IS_LIKED" in onBackPressed; it starts at 0.
     */
    private int isLiked = 0;
    /**
     * Stays -1 only when the intent has no extras at all. A bundle without "feed_position" gives
     * 0, because getInt defaults to 0.
     */
    private int feedPosition = -1;
    /**
     * Set once in onCreate from the model; the link loop and the video click handlers read it
     * later.
     */
    private String feedType;

    /**
     * Builds a full-screen dialog with a zoomable PhotoView for one image URL. Both close_layout
     * and the close icon dismiss it, so either tap target closes the dialog.
     */
    private void showEnlargedPhoto(final String photoUrl, final String feedId, String feedTitle,
                                   final String mediaType) {
        final Dialog dialog = new Dialog(WallFeedDetailActivity.this, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final View view = LayoutInflater.from(WallFeedDetailActivity.this).inflate(R.layout.enlarge_photo_layout, null);
        FrameLayout closeLayout = (FrameLayout) view.findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        PhotoView photoView = (PhotoView) view.findViewById(R.id.img_feed_photo);
        final ImageView closeImg = (ImageView) view.findViewById(R.id.img_close_dialog);
        closeImg.setVisibility(View.VISIBLE);
        // A null or empty URL, or any exception thrown while starting the Glide load, shows
        // profile_pic instead of the photo.
        if (!TextUtils.isEmpty(photoUrl)) {
            try {
                Glide.with(getApplicationContext()).load(photoUrl)
                        .placeholder(R.drawable.img_placeholder).into(photoView);
            } catch (Exception e) {
                e.printStackTrace();
                photoView.setImageResource(R.drawable.profile_pic);
            }
        } else {
            photoView.setImageResource(R.drawable.profile_pic);
        }
        closeImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Packs the result before calling super, because the result must be set before the activity
     * finishes for the caller to receive it. If any step throws, setResult is skipped and back
     * still proceeds. The header close button calls finish() directly, so leaving that way sets no
     * 555 result.
     */
    @Override
    public void onBackPressed() {
        try {
            Intent intent = new Intent();
            intent.putExtra("position", feedPosition);
            String commentCount = commentCountText.getText().toString();
            String likeCount = likeCountText.getText().toString();
            intent.putExtra("FEEDTYPE", feedModel.getType());
            intent.putExtra("COMMENT_COUNT", commentCount);
            intent.putExtra("LIKE_COUNT", likeCount);
            intent.putExtra("IS_LIKED", isLiked);
            setResult(555, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wall_feed_detail);
        AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_cii_feed_detail));

        // Tracking has already started when the model check below runs, so an early finish still
        // gets its matching stop in onDestroy.
        Bundle bundle = getIntent().getExtras();
        storeId = AppUtils.getConfigStoreId(getApplicationContext());

        if (bundle != null) {
            feedModel = (FeedsModel) bundle.getParcelable("feed_model");
            feedPosition = bundle.getInt("feed_position");
            parentId = bundle.getInt("parentId");
            childId = bundle.getInt("childId");
        }
        // With no model there is nothing to show. Returning before any view is bound lets the rest
        // of onCreate treat feedModel as non-null.
        if (feedModel == null) {
            finish();
            return;
        }
        ((TextView) findViewById(R.id.txt_header_title)).setText("Detail");
        imageVideoLayout = (FrameLayout) findViewById(R.id.image_video_layout);
        ImageButton closeButton = (ImageButton) findViewById(R.id.img_btn_close);
        thumbNailImage = (ImageView) findViewById(R.id.img_thumb_nail);
        feedImageLayout = (FrameLayout) findViewById(R.id.feed_image_layout);
        mainLayout = (LinearLayout) findViewById(R.id.walls_feed_main_layout);
        feedTypeIcon = (ImageView) findViewById(R.id.img_feed_type);
        nameView = (TextView) findViewById(R.id.txt_name);
        nickNameTimeView = (TextView) findViewById(R.id.txt_nick_name_time);
        feedTextView = (TextView) findViewById(R.id.txt_feed);
        feedImageView = (ImageView) findViewById(R.id.img_feed);
        feedThumbImage = (ImageView) findViewById(R.id.img_feed_thumb);
        playVideoButton = (ImageView) findViewById(R.id.img_play_video);
        feedTitleView = (TextView) findViewById(R.id.txt_feed_title);
        urlsLayout = (LinearLayout) findViewById(R.id.urls_layout);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        videoView = (VideoView) findViewById(R.id.feed_video_view);

        if (feedModel != null) {
            if (feedModel.getUser() != null) {
                String imgUrl = feedModel.getUser().getPicture();
                Glide.with(getApplicationContext()).load(imgUrl).into(thumbNailImage);
            }
            UserFeedModel user = feedModel.getUser();
            String name = user != null ? user.getName() : null;
            // A null name leaves nameView as the layout declares it. An empty name uses INVISIBLE,
            // so the row keeps its space.
            if (name != null) {
                if (!TextUtils.isEmpty(name)) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(name);
                } else {
                    nameView.setVisibility(View.INVISIBLE);
                }
            }
            // Badge matching ignores case; any other type keeps the layout's default icon.
            feedType = feedModel.getType();
            if ("twitter".equalsIgnoreCase(feedType)) {
                feedTypeIcon.setImageResource(R.drawable.twitter_badge);
            } else if ("facebook".equalsIgnoreCase(feedType)) {
                feedTypeIcon.setImageResource(R.drawable.faceook_badge);
            }

            // A handle of "abc" becomes "@abc " (with a trailing space); a missing handle becomes
            // "" so it adds nothing to the time line.
            String userName = user != null ? user.getUser_name() : null;
            if (!TextUtils.isEmpty(userName)) {
                userName = "@" + userName + " ";
            } else {
                userName = "";
            }

            String dateTime = "";
            // Twitter shows the handle and the formatted created_time on two lines, for example
            // "@abc \n<time>". Because of the newline this text is never empty, so the view stays
            // visible. Other types use created_at only to decide whether to show anything, while
            // the text shown is still formatted from created_time.
            if ("twitter".equalsIgnoreCase(feedType)) {
                dateTime = userName + "\n" + AppUtils.formatUnixSeconds(feedModel
                        .getCreated_time());
                nickNameTimeView.setText(dateTime);
            } else {
                dateTime = feedModel.getCreated_at();
                if (!TextUtils.isEmpty(dateTime))
                    nickNameTimeView.setText(AppUtils.formatUnixSeconds(feedModel
                            .getCreated_time()));
            }

            if (!TextUtils.isEmpty(dateTime)) {
                nickNameTimeView.setVisibility(View.VISIBLE);
            } else {
                nickNameTimeView.setVisibility(View.GONE);
            }

            String message = feedModel.getMessage();
            ArrayList<String> tags = new ArrayList<>();
            EntitiesModel entitiesModel = feedModel.getEntities();
            // Hashtags are wrapped by AppUtils.highlightHashtags and parsed as HTML only for
            // twitter posts with at least one tag. All other posts get the plain message. An empty
            // message leaves the view's visibility as the layout sets it and removes its click
            // listener.
            if (!TextUtils.isEmpty(message)) {
                feedTextView.setVisibility(View.VISIBLE);
                tags = entitiesModel != null ? entitiesModel.getHashtags() : null;
                if ("twitter".equalsIgnoreCase(feedType) && tags != null && tags.size() > 0) {
                    String highlightedMessage = AppUtils.highlightHashtags(message, tags);
                    Spanned spanned = Html.fromHtml(highlightedMessage);
                    feedTextView.setText(spanned);
                } else {
                    feedTextView.setText(message);
                }
            } else {
                feedTextView.setOnClickListener(null);
            }
        } else {
            // This would be reached only when feedModel is null, and onCreate returns above then.
            feedTextView.setVisibility(View.GONE);
        }
        ArrayList<String> tags = new ArrayList<>();
        EntitiesModel entitiesModel = feedModel.getEntities();
        // Links and media both come from entities; when entities is null, the link and media views
        // keep their layout defaults.
        if (entitiesModel != null) {
            ArrayList<FeedUrlModel> urls = feedModel.getEntities().getUrls();
            if (urls != null && urls.size() > 0) {
                urlsLayout.setVisibility(View.VISIBLE);
                // Clearing first keeps rows from piling up if this block runs again on the same
                // layout.
                urlsLayout.removeAllViews();
                for (final FeedUrlModel url : urls) {
                    TextView urlTxt = null;
                    // "custom" is compared case-sensitively, unlike the other type checks. Custom
                    // posts with a non-web link get an inflated row that is clickable as a whole.
                    // Every other link becomes a bare TextView that is clickable on its text.
                    if ("custom".equals(feedType) && !"web".equalsIgnoreCase(url.getUrlType())) {
                        View urlView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.row_feed_url, null);
                        urlTxt = (TextView) urlView.findViewById(R.id.txt_url);
                        urlTxt.setTextColor(getResources().getColor(R.color.link_color));
                        if (url.getUrl() == null) {
                            urlTxt.setText("");
                        } else {
                            SpannableString content = new SpannableString(url.getUrl());
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            urlTxt.setText(content);
                        }
                        urlView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getApplicationContext(), VideoWebViewActivity.class);
                                intent.putExtra("feed_url", url.getUrl());
                                intent.putExtra("url_type", url.getUrlType());
                                intent.putExtra("url_title", feedModel.getTitle());
                                // The activity is started from the application context rather than
                                // an Activity, which Android only allows with
                                // FLAG_ACTIVITY_NEW_TASK.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                getApplicationContext().startActivity(intent);
                            }
                        });
                        urlsLayout.addView(urlView);
                    } else {
                        // Any exception while building this row is printed and only that link is
                        // skipped; the loop goes on with the next URL.
                        try {
                            urlTxt = new TextView(getApplicationContext());
                            urlTxt.setTextColor(getResources().getColor(R.color.link_color));
                            SpannableString content = new SpannableString(url.getUrl());
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            urlTxt.setText(content);
                            urlTxt.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent intent = new Intent(getApplicationContext(), VideoWebViewActivity.class);
                                    intent.putExtra("feed_url", url.getUrl());
                                    intent.putExtra("url_type", url.getUrlType());
                                    intent.putExtra("url_title", feedModel.getTitle());
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    getApplicationContext().startActivity(intent);
                                }
                            });
                            urlsLayout.addView(urlTxt);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Media views are reset to hidden before the loop, so a feed with no recognised media
            // shows no preview area.
            playVideoButton.setVisibility(View.GONE);
            playVideoButton.setOnClickListener(null);
            imageVideoLayout.setVisibility(View.GONE);
            tags = entitiesModel.getHashtags();
            ArrayList<FeedMediaModel> media = entitiesModel.getMedia();
            if (media != null && media.size() > 0) {
                // Every item writes to the same views, so the last item decides the final state.
                // For example, media [photo, clip] ends in the video state with the play button
                // showing.
                for (final FeedMediaModel mediaItem : media) {
                    String type = mediaItem.getType();
                    imageVideoLayout.setVisibility(View.VISIBLE);
                    if ("photo".equalsIgnoreCase(type)) {
                        final String thumbImageUrl = entitiesModel.getMedia().get(0).getMedia_thumb_url();
                        playVideoButton.setVisibility(View.GONE);
                        playVideoButton.setOnClickListener(null);
                        playVideoButton.setImageDrawable(null);

                        imageVideoLayout.setVisibility(View.VISIBLE);
                        feedImageLayout.setVisibility(View.GONE);
                        feedImageView.setVisibility(View.VISIBLE);
                        // Tapping the preview enlarges the same thumbnail URL that was loaded, not
                        // a separate full-size URL.
                        if (!TextUtils.isEmpty(thumbImageUrl)) {
                            try {
                                Glide.with(getApplicationContext()).load(thumbImageUrl)
                                        .placeholder(R.drawable.video_placeholder).into(feedImageView);

                                feedImageView.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        showEnlargedPhoto(thumbImageUrl, feedModel.get_id(),
                                                feedModel.getTitle(), mediaItem.getType());
                                    }
                                });
                            } catch (Exception e) {
                                feedImageView.setOnClickListener(null);
                                feedImageView.setImageResource(R.drawable.video_placeholder);
                                e.printStackTrace();
                            }

                        } else {
                            feedImageView.setOnClickListener(null);
                            feedImageView.setImageResource(R.drawable.video_placeholder);
                        }

                        playVideoButton.setVisibility(View.GONE);
                        playVideoButton.setOnClickListener(null);
                        playVideoButton.setImageDrawable(null);
                    } else if ("video".equalsIgnoreCase(type)) {
                        feedImageView.setVisibility(View.GONE);
                        playVideoButton.setVisibility(View.VISIBLE);
                        String thumbImageUrl = "";
                        playVideoButton.setImageResource(R.drawable.play);
                        // "facebook" is matched case-sensitively here, while the badge check
                        // ignores case. A type such as "Facebook" therefore takes the generic
                        // video branch. Facebook videos show videoView and open the media URL in
                        // VideoWebViewActivity with url_type "facebook".
                        if ("facebook".equals(feedType)) {
                            videoView.setVisibility(View.VISIBLE);
                            playVideoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if ("facebook".equals(feedType)) {
                                        Intent intent = new Intent(WallFeedDetailActivity.this, VideoWebViewActivity.class);
                                        intent.putExtra("feed_url", mediaItem.getMedia_url());
                                        intent.putExtra("url_type", "facebook");
                                        intent.putExtra("url_title", feedModel.getTitle());
                                        intent.putExtra("VideoId", feedModel.getId());
                                        startActivity(intent);
                                    } else if (feedModel.getLive_feed() == 0) {
                                        Intent intent = new Intent(WallFeedDetailActivity.this, CustomVideoPlayerScreen.class);
                                        intent.putExtra("VIDEO_URL", mediaItem.getMedia_url());
                                        intent.putExtra("url_type", "video");
                                        intent.putExtra("url_title", feedModel.getTitle());
                                        intent.putExtra("VideoId", feedModel.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                        } else {
                            // For non-facebook videos a tap does nothing unless live_feed is 0. In
                            // that case the media URL opens in VideoWebViewActivity as "video".
                            playVideoButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    if (feedModel.getLive_feed() == 0) {
                                        Intent intent = new Intent(WallFeedDetailActivity.this, VideoWebViewActivity.class);
                                        intent.putExtra("feed_url", mediaItem.getMedia_url());
                                        intent.putExtra("url_type", "video");
                                        intent.putExtra("url_title", feedModel.getTitle());
                                        intent.putExtra("VideoId", feedModel.getId());
                                        startActivity(intent);
                                    }
                                }
                            });
                            feedImageView.setVisibility(View.VISIBLE);
                            thumbImageUrl = mediaItem.getMedia_thumb_url();
                            if (!TextUtils.isEmpty(thumbImageUrl)) {
                                try {
                                    // The image is center-cropped, and a tenth-size thumbnail is
                                    // shown first while the full image loads.
                                    Glide.with(getApplicationContext()).load(thumbImageUrl).centerCrop()
                                            .placeholder(R.drawable.ic_img_placeholder).thumbnail(0.1f)
                                            .into(feedImageView);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // Any type other than photo or video hides the whole media area and
                        // removes the preview's click action.
                        playVideoButton.setVisibility(View.GONE);
                        playVideoButton.setOnClickListener(null);
                        playVideoButton.setImageDrawable(null);
                        imageVideoLayout.setVisibility(View.GONE);
                        feedImageLayout.setVisibility(View.GONE);
                        feedImageView.setOnClickListener(null);
                    }
                }
            } else {
                playVideoButton.setVisibility(View.GONE);
                playVideoButton.setOnClickListener(null);
                playVideoButton.setImageDrawable(null);
                imageVideoLayout.setVisibility(View.GONE);
                feedImageLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Stops the page-visit tracking started in onCreate under the same screen name.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_cii_feed_detail));
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            videoView.pause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
