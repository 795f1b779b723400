/*
 * Shows a social wall of feed posts (Twitter, Facebook, Instagram and custom sources) in a
 * RecyclerView, with one row_walls_feed row per entry of the caller's list. bindFeed fills each
 * recycled holder from its FeedsModel: the source badge, author name, handle and time, avatar,
 * link rows, photo or video media, title and message. Because holders are reused, it resets
 * visibility and listeners before each branch. Taps leave the list through intents to a web view,
 * a video player or a detail screen, or they open a full-screen zoomable photo dialog. The feed
 * and selectedHolder fields are shared by every row and handler, so handlers look up the feed
 * again by position.
 */
package in.weldalix.cconnect.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.CustomVideoPlayerScreen;
import in.weldalix.cconnect.activity.VideoWebViewActivity;
import in.weldalix.cconnect.activity.WallFeedDetailActivity;
import in.weldalix.cconnect.customviews.CustomVideoView;
import in.weldalix.cconnect.customviews.ExpandableTextView;
import in.weldalix.cconnect.interfaces.ActionMarker;
import in.weldalix.cconnect.model_beans.EntitiesModel;
import in.weldalix.cconnect.model_beans.FeedMediaModel;
import in.weldalix.cconnect.model_beans.FeedUrlModel;
import in.weldalix.cconnect.model_beans.FeedsModel;
import in.weldalix.cconnect.model_beans.UserFeedModel;
import in.weldalix.cconnect.utils.AppUtils;

import java.util.ArrayList;

public class WallFeedAdapter extends RecyclerView.Adapter {

    private boolean pending;
    private int limit = 20;
    private Context context;
    private ArrayList<FeedsModel> feeds;
    /**
     * Scratch reference to the most recently bound or clicked feed. Any later bind overwrites it,
     * so each click handler reassigns it from feeds.get(position) before reading it.
     */
    private FeedsModel feed;
    private ActionMarker actionMarker;
    /**
     * Holder treated as the one playing inline video. clearSelectedVideo, the play handler and the
     * message handler release its player so two inline videos don't run at once.
     */
    private WallFeedViewHolder selectedHolder;

    /**
     * The list is kept by reference, not copied, so changes the caller makes to it show up here
     * once the adapter is notified.
     */
    public WallFeedAdapter(Context context, ArrayList<FeedsModel> arrayListFeeds, RecyclerView recyclerView, LinearLayoutManager linearLayoutManager) {
        this.context = context;
        this.feeds = arrayListFeeds;


    }

    /**
     * Before opening, releases the selected inline video so it doesn't keep playing behind the
     * full-screen dialog. Both the close frame and the close icon dismiss the dialog. An empty
     * URL, or an exception from Glide, shows profile_pic instead of the photo.
     */
    private void showEnlargedPhoto(final String imageUrl, final String feedId, final String title, String feedType) {
        // create a Dialog component
        clearSelectedVideo();
        final Dialog dialog = new Dialog(this.context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        View parentLayout = LayoutInflater.from(context).inflate(R.layout.enlarge_photo_layout, null);
        FrameLayout closeLayout = (FrameLayout) parentLayout.findViewById(R.id.close_layout);
        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // PhotoView gives the enlarged image pinch-zoom and pan.
        com.github.chrisbanes.photoview.PhotoView imageViewPhoto = (com.github.chrisbanes.photoview.PhotoView) parentLayout.findViewById(R.id.img_feed_photo);
        ImageView imgClose = (ImageView) parentLayout.findViewById(R.id.img_close_dialog);
        imgClose.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(imageUrl)) {
            try {
                Glide.with(context).load(imageUrl).placeholder(R.drawable.img_placeholder).into(imageViewPhoto);
            } catch (Exception e) {
                e.printStackTrace();
                imageViewPhoto.setImageResource(R.drawable.profile_pic);
            }
        } else {
            imageViewPhoto.setImageResource(R.drawable.profile_pic);
        }


        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(parentLayout);

        // show it
        dialog.show();
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder always builds a WallFeedViewHolder and
        // ignores viewType.
        bindFeed((WallFeedViewHolder) holder, position);
    }

    /**
     * Fills a recycled row. Every optional view is either shown with new data or hidden, so
     * nothing from the row's previous feed survives. The type string picks the badge, the time
     * format, link handling, video handling and whether the title is shown.
     */
    public void bindFeed(final WallFeedViewHolder holder, final int position) {
        String picture = "";
        String title = "";
        feed = feeds.get(position);
        final String type = feed.getType();

        // The header and main layouts are forced visible on every bind, whatever state the
        // recycled holder was left in.
        holder.headerLayout.setVisibility(View.VISIBLE);
        holder.mainLayout.setVisibility(View.VISIBLE);

        // Matching is case-insensitive. Any type other than twitter or facebook clears the badge,
        // so a recycled row doesn't keep the old one.
        if ("twitter".equalsIgnoreCase(type)) {
            holder.feedTypeIcon.setImageResource(R.drawable.twitter_badge);
        } else if ("facebook".equalsIgnoreCase(type)) {
            holder.feedTypeIcon.setImageResource(R.drawable.faceook_badge);
        } else {
            holder.feedTypeIcon.setImageDrawable(null);
        }

        UserFeedModel socialUser = feed.getUser();
        if (socialUser != null) {
            picture = feed.getUser().getPicture();
            if (!TextUtils.isEmpty(socialUser.getName())) {
                holder.nameText.setVisibility(View.VISIBLE);
                holder.nameText.setText(socialUser.getName());
            } else {
                holder.nameText.setVisibility(View.INVISIBLE);
            }

            // A handle such as "abc" becomes "@abc " here. Only the Twitter branch uses it.
            String nickName = socialUser.getUser_name();
            String nickNameTime = "";
            if (!TextUtils.isEmpty(nickName))
                nickName = "@" + nickName + " ";
            if ("twitter".equalsIgnoreCase(type)) {
                // Twitter rows show the handle and the formatted created_time on two lines, for
                // example "@abc \n" followed by the time.
                nickNameTime = nickName + "\n" + AppUtils.formatUnixSeconds(feed.getCreated_time());
                holder.nickTimeText.setText(nickNameTime);
            } else {
                // For other sources, whether the time is shown depends on created_at being
                // non-empty, but the text shown is the formatted created_time. If created_at is
                // empty, the old text stays but the view is hidden below.
                nickNameTime = feed.getCreated_at();
                if (!TextUtils.isEmpty(nickNameTime))
                    holder.nickTimeText.setText(AppUtils.formatUnixSeconds(feed.getCreated_time()));
            }
            if (!TextUtils.isEmpty(nickNameTime))
                holder.nickTimeText.setVisibility(View.VISIBLE);
            else
                holder.nickTimeText.setVisibility(View.GONE);
        } else {
            holder.nameText.setVisibility(View.INVISIBLE);
            holder.nickTimeText.setVisibility(View.GONE);
        }

        // With no avatar URL the row falls back to profile_pic, so a recycled row can't show the
        // previous author's picture.
        if (!TextUtils.isEmpty(picture)) {
            holder.thumbnail.setVisibility(View.VISIBLE);
            try {
                // Loads a 200×200 image and first shows a preview at 10% of that size. A Glide
                // exception leaves whatever image the view already had.
                Glide.with(context).load(picture).placeholder(R.drawable.ic_img_placeholder).override(200, 200).thumbnail(0.1f).into(holder.thumbnail);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            holder.thumbnail.setImageResource(R.drawable.profile_pic);
        }

        // Resets the play button and link area before the entities check, since the branches below
        // only switch them on when this feed has media or URLs.
        holder.playButton.setVisibility(View.GONE);
        holder.urlsLayout.setVisibility(View.GONE);
        ArrayList<String> hashTags = new ArrayList<>();
        EntitiesModel entities = feed.getEntities();
        if (entities != null) {

            //Set Url Layout for description
            final ArrayList<FeedUrlModel> urls = feed.getEntities().getUrls();
            if (urls != null && urls.size() > 0) {
                holder.urlsLayout.setVisibility(View.VISIBLE);
                // Clears link rows added by an earlier bind of this recycled holder; without this,
                // links from earlier feeds would pile up.
                holder.urlsLayout.removeAllViews();
                for (final FeedUrlModel url : urls) {
                    // Only a "custom" feed (case-sensitive) whose URL type is not "web"
                    // (case-insensitive) takes the video-row branch. For example, custom with
                    // "video" opens the player, while custom with "web", or any twitter link, gets
                    // a plain underlined link.
                    if (!("custom".equals(type) && !"web".equalsIgnoreCase(url.getUrlType()))) {
                        try {
                            TextView textUrl = new TextView(context);
                            textUrl.setTextColor(ContextCompat.getColor(context, R.color.link_color));
                            SpannableString content = new SpannableString(url.getUrl());
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            textUrl.setText(content);
                            textUrl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The feed is looked up again by the captured position,
                                    // because the shared field may by now hold another row's feed.
                                    feed = feeds.get(position);
                                    Intent urlIntent = new Intent(context, VideoWebViewActivity.class);
                                    urlIntent.putExtra("feed_url", url.getUrl());
                                    urlIntent.putExtra("url_type", url.getUrlType());
                                    urlIntent.putExtra("url_title", feed.getTitle());
                                    // NEW_TASK is set because the stored context may not be an
                                    // Activity.
                                    urlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(urlIntent);
                                }
                            });

                            holder.urlsLayout.addView(textUrl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else { // custom url type
                        View rowFeedView = LayoutInflater.from(context).inflate(R.layout.row_feed_url, null);
                        TextView textUrl = (TextView) rowFeedView.findViewById(R.id.txt_url);
                        textUrl.setTextColor(ContextCompat.getColor(context, R.color.link_color));
                        // A null URL would make SpannableString throw, so the row shows empty text
                        // and still opens the player on tap.
                        if (url.getUrl() == null) {
                            textUrl.setText("");
                        } else {
                            SpannableString content = new SpannableString(url.getUrl());
                            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                            textUrl.setText(content);
                        }
                        rowFeedView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent videoIntent = new Intent(context, CustomVideoPlayerScreen.class);
                                videoIntent.putExtra("VIDEO_URL", url.getUrl());
                                context.startActivity(videoIntent);
                            }
                        });
                        holder.urlsLayout.addView(rowFeedView);
                    }
                }
            }

            // Media views start hidden. The loop shows whichever views fit each media item, and a
            // later item overrides an earlier one.
            holder.playButton.setVisibility(View.GONE);
            holder.playButton.setOnClickListener(null);
            holder.imageVideoLayout.setVisibility(View.GONE);
            hashTags = entities.getHashtags();
            ArrayList<FeedMediaModel> mediaList = entities.getMedia();
            if (mediaList != null && mediaList.size() > 0) {
                for (final FeedMediaModel media : mediaList) {
                    String mediaType = media.getType();
                    holder.imageVideoLayout.setVisibility(View.VISIBLE);

                    if ("photo".equalsIgnoreCase(mediaType)) {
                        // The thumbnail always comes from the first media entry, not from the item
                        // being looped over.
                        final String thumbUrl = entities.getMedia().get(0).getMedia_thumb_url();
                        holder.playButton.setVisibility(View.GONE);
                        holder.playButton.setOnClickListener(null);
                        holder.playButton.setImageDrawable(null);
                        holder.imageVideoLayout.setVisibility(View.GONE);
                        holder.feedImageLayout.setVisibility(View.VISIBLE);
                        holder.feedImage.setVisibility(View.VISIBLE);
                        if (!TextUtils.isEmpty(thumbUrl))
                            try {
                                Glide.with(context).load(thumbUrl).placeholder(R.drawable.video_placeholder).into(holder.feedImage);
                                // The enlarge handler reuses the thumbnail URL as the full-size
                                // image.
                                holder.feedImage.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        feed = feeds.get(position);
                                        showEnlargedPhoto(thumbUrl, feed.get_id(), feed.getTitle(), media.getType());
                                    }
                                });

                            } catch (Exception ex) {
                                // If Glide throws, the image falls back to the placeholder and
                                // taps are switched off, so a broken image can't open the dialog.
                                holder.feedImage.setOnClickListener(null);
                                holder.feedImage.setImageResource(R.drawable.video_placeholder);
                                ex.printStackTrace();
                            }
                        else {
                            holder.feedImage.setOnClickListener(null);
                            holder.feedImage.setImageResource(R.drawable.video_placeholder);
                        }
                        holder.playButton.setVisibility(View.GONE);
                        holder.playButton.setOnClickListener(null);
                        holder.playButton.setImageDrawable(null);
                    } else if ("video".equalsIgnoreCase(mediaType)) {
                        holder.feedImage.setVisibility(View.GONE);
                        holder.feedImageLayout.setVisibility(View.GONE);
                        holder.feedVideoImage.setVisibility(View.GONE);
                        holder.feedVideoImage.setVisibility(View.VISIBLE);
                        holder.playButton.setVisibility(View.VISIBLE);
                        holder.playButton.setImageResource(R.drawable.play);
                        // Non-Facebook videos play inline through CustomVideoView fed with the
                        // media model. Facebook videos only get a thumbnail here and are played
                        // through the web view.
                        if (!"facebook".equals(type)) {

                            holder.videoView.setVideoData(media);
                            holder.videoView.setVisibility(View.VISIBLE);
                        } else {
                            holder.feedImage.setVisibility(View.VISIBLE);
                            String mediaThumb = media.getMedia_thumb_url();
                            if (!TextUtils.isEmpty(mediaThumb)) {
                                try {
                                    Glide.with(context).load(mediaThumb).centerCrop().placeholder(R.drawable.ic_img_placeholder).thumbnail(0.1f).into(holder.feedVideoImage);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            holder.feedVideoImage.setOnClickListener(null);
                        }

                        holder.playButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The branch is chosen at tap time from the captured type.
                                // Facebook videos go to the web view with url_type "facebook" and
                                // the feed id.
                                if ("facebook".equals(type)) {
                                    feed = feeds.get(position);
                                    Intent intentVideo = new Intent(context, VideoWebViewActivity.class);
                                    intentVideo.putExtra("feed_url", media.getMedia_url());
                                    intentVideo.putExtra("url_type", "facebook");
                                    intentVideo.putExtra("url_title", feed.getTitle());
                                    intentVideo.putExtra("VideoId", feed.getId());
                                    intentVideo.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intentVideo);
                                } else {
                                    // Stops the inline video of another holder and restores its
                                    // play button, so only one inline player stays active.
                                    if (selectedHolder != null) {
                                        if (selectedHolder.videoView != holder.videoView) {
                                            selectedHolder.videoView.releasePlayer();
                                            selectedHolder.playButton.setVisibility(View.VISIBLE);
                                        }
                                    }
                                    // Only when live_feed is 0 does the tap start the full-screen
                                    // player. For other values the tap only releases the other
                                    // holder's video.
                                    if (feeds.get(position).getLive_feed() == 0) {
                                        Intent videoIntent = new Intent(context, CustomVideoPlayerScreen.class);
                                        videoIntent.putExtra("VIDEO_URL", media.getMedia_url());
                                        context.startActivity(videoIntent);
                                    }
                                }
                            }
                        });
                    } else {
                        // Media types other than photo and video show nothing and drop leftover
                        // listeners from this holder's last bind.
                        holder.playButton.setVisibility(View.GONE);
                        holder.playButton.setOnClickListener(null);
                        holder.playButton.setImageDrawable(null);
                        holder.imageVideoLayout.setVisibility(View.GONE);
                        holder.feedImageLayout.setVisibility(View.GONE);
                        holder.feedImage.setOnClickListener(null);
                    }
                }
            } else {
                holder.playButton.setVisibility(View.GONE);
                holder.playButton.setOnClickListener(null);
                holder.playButton.setImageDrawable(null);
                holder.imageVideoLayout.setVisibility(View.GONE);
                holder.feedImageLayout.setVisibility(View.GONE);
            }
        } else {
            holder.playButton.setVisibility(View.GONE);
            holder.playButton.setOnClickListener(null);
            holder.playButton.setImageDrawable(null);
            holder.imageVideoLayout.setVisibility(View.GONE);
            holder.feedImageLayout.setVisibility(View.GONE);
        }

        title = feed.getTitle();
        if (!TextUtils.isEmpty(title)) {
            // Instagram rows never show a title, even when one is present.
            if ("instagram".equalsIgnoreCase(type)) {
                holder.titleText.setVisibility(View.GONE);
            } else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(title);
            }
        } else {
            holder.titleText.setVisibility(View.GONE);
        }

        String message = feed.getMessage();

        if (!TextUtils.isEmpty(message)) {
            holder.messageText.setVisibility(View.VISIBLE);
            // Only Twitter messages get hashtag colouring, and only when tags exist. The markup goes
            // to ExpandableTextView as text: it parses it, and would drop the spans of a Spanned.
            if ("twitter".equalsIgnoreCase(type) && hashTags != null && hashTags.size() > 0) {
                holder.messageText.setText(AppUtils.highlightHashtags(message, hashTags));
            } else {
                holder.messageText.setText(message);
            }
            // Messages longer than 125 characters open the detail screen when tapped; a
            // 126-character message gets the handler, a 125-character one does not. Shorter ones
            // have the listener cleared so a recycled row doesn't keep it.
            if (message.length() > 125) {
                holder.messageText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        feed = feeds.get(position);

                        // Any exception while releasing the selected video is caught and printed,
                        // so the detail screen still opens.
                        try {
                            if (selectedHolder.videoView != null)
                                selectedHolder.videoView.releasePlayer();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Intent intentDetail = new Intent(context, WallFeedDetailActivity.class);
                        // The whole feed model and its position go in the intent, so FeedsModel
                        // must be storable as an intent extra.
                        intentDetail.putExtra("feed_model", feed);
                        intentDetail.putExtra("feed_position", position);
                        intentDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intentDetail);
                    }
                });
            } else {
                holder.messageText.setOnClickListener(null);
            }
        } else {
            holder.messageText.setVisibility(View.GONE);
        }


    }

    public void setListener(ActionMarker mListener) {
        actionMarker = mListener;
    }

    public WallFeedViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_walls_feed, parent, false);
        return new WallFeedViewHolder(view);
    }

    /**
     * Releases the selected holder's player and shows its play button again so the video can be
     * restarted. With no selected holder it does nothing.
     */
    public void clearSelectedVideo() {
        if (selectedHolder != null) {
            selectedHolder.videoView.releasePlayer();
            selectedHolder.playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets the pending flag.
     */
    public void clearPending() {
        this.pending = false;
    }

    /**
     * Holds the row's views, looked up once per inflated row. bindFeed then only changes their
     * content, visibility and listeners.
     */
    class WallFeedViewHolder extends RecyclerView.ViewHolder {
        private final ImageView thumbnail;
        private final ImageView feedTypeIcon;
        private final TextView nameText;
        private final TextView nickTimeText;
        /**
         * ExpandableTextView takes the highlighted hashtag markup as plain text and parses it
         * itself.
         */
        private final ExpandableTextView messageText;
        private final FrameLayout imageVideoLayout;
        private final FrameLayout feedImageLayout;
        private final ImageView feedImage;
        private final ImageView feedVideoImage;
        private final ImageView adsImage;
        private final ImageView playButton;
        private final LinearLayout headerLayout;
        private final TextView titleText;
        private final CustomVideoView videoView;
        private final LinearLayout urlsLayout;
        private final FrameLayout bannerLayout;
        RelativeLayout parentLayout;
        RelativeLayout mainLayout;

        WallFeedViewHolder(View itemView) {
            super(itemView);
            thumbnail = (ImageView) itemView.findViewById(R.id.img_thumb_nail);
            feedTypeIcon = (ImageView) itemView.findViewById(R.id.img_feed_type);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            nickTimeText = (TextView) itemView.findViewById(R.id.txt_nick_name_time);
            messageText = (ExpandableTextView) itemView.findViewById(R.id.txt_feed);
            imageVideoLayout = (FrameLayout) itemView.findViewById(R.id.image_video_layout);
            feedImageLayout = (FrameLayout) itemView.findViewById(R.id.feed_image_layout);
            feedImage = (ImageView) itemView.findViewById(R.id.img_feed);
            feedVideoImage = (ImageView) itemView.findViewById(R.id.img_feed_video);
            adsImage = (ImageView) itemView.findViewById(R.id.img_feed_ads);
            playButton = (ImageView) itemView.findViewById(R.id.img_play_video);
            parentLayout = (RelativeLayout) itemView.findViewById(R.id.feed_parent_relative);
            mainLayout = (RelativeLayout) itemView.findViewById(R.id.feeds_main_parent_layout);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.thumbnail_header_layout);
            titleText = (TextView) itemView.findViewById(R.id.txt_feed_title);
            videoView = (CustomVideoView) itemView.findViewById(R.id.feed_video_view);
            urlsLayout = (LinearLayout) itemView.findViewById(R.id.urls_layout);
            bannerLayout = (FrameLayout) itemView.findViewById(R.id.heyzapbanner);
        }
    }
}
