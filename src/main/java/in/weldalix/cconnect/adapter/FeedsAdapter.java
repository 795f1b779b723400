/*
 * Lays out feed posts in alternating row layouts and binds each post's text, thumbnail, date,
 * attachment type and engagement counts. Taps on a row or its sector start FeedDetailsActivity or
 * SectorSpecificSearchPostActivity through HomeFragment's startActivityForResult, with request
 * codes 100 and 200. Like taps post an indexed engagement whose result goes to likeListener along
 * with the row position. Share taps raise the shown share count, open a share sheet and send a
 * share engagement to engagementListener. The feeds list is shared with the caller and changed
 * here: bindSector writes each feed's sector title and id, and sharing writes the new share count.
 */
package in.weldalix.cconnect.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.FeedDetailsActivity;
import in.weldalix.cconnect.activity.SectorSpecificSearchPostActivity;
import in.weldalix.cconnect.fragments.HomeFragment;
import in.weldalix.cconnect.interfaces.EngagementCallback;
import in.weldalix.cconnect.interfaces.EngagementPositionCallback;
import in.weldalix.cconnect.listeners.FeedActionListener;
import in.weldalix.cconnect.model_beans.FeedDataBean;
import in.weldalix.cconnect.model_beans.ProfileBean;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.RemoteService;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Binds feed rows in two layouts. displayType selects the sector
 * handling: 2 uses a feed's first sector, 3 hides sectors, and any other value matches against the
 * user's sectors.
 */
public class FeedsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<FeedDataBean.Feed> feeds;
    private FeedActionListener feedListener;
    private ArrayList<ProfileBean.Data.Sector> sectors;
    /**
     * Receives the activity results for the details and sector screens.
     */
    private HomeFragment navigator;
    private EngagementPositionCallback likeListener;
    private EngagementCallback engagementListener;

    /**
     * View type values returned by getItemViewType and checked in onCreateViewHolder.
     */
    private int typeOne = 1;
    private int typeTwo = 2;
    private int displayType = 0;

    public FeedsAdapter(Context context, ArrayList<FeedDataBean.Feed> feeds, ArrayList<ProfileBean.Data.Sector> sectors, FeedActionListener feedListener, HomeFragment navigator,EngagementCallback engagementListener,int displayType,EngagementPositionCallback likeListener) {
        this.context = context;
        this.feeds = feeds;
        this.sectors = sectors;
        this.feedListener = feedListener;
        this.navigator = navigator;

        this.engagementListener = engagementListener;
        this.likeListener = likeListener;
        this.displayType = displayType;
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Positions 0, 3, 6 and so on get typeOne, and all others get typeTwo. For example,
        // positions 1, 2, 4 and 5 are typeTwo.
        return position == 0 ? typeOne : ((position % 3 == 0) ? typeOne : typeTwo);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Both layouts are wrapped in the same holder class, so the same view ids are looked up in
        // each.
        FeedViewHolder holder;

        if (viewType == typeOne){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_type_one_layout, parent,false);
            holder = new FeedViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_feed_type_two_layout, parent,false);
            holder = new FeedViewHolder(view);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder only creates FeedViewHolder.
        bindFeed((FeedViewHolder) holder,position);

    }

    private void bindFeed(final FeedViewHolder holder, final int position) {

        try {

            // The like and share listeners capture this feed and the bind-time position. The row
            // click instead reads the feed at the holder's current adapter position.
            final FeedDataBean.Feed feed = feeds.get(position);

        if (feed != null){

            // The title wins over the description. If both are null, setText is not called and the
            // text from the recycled row remains.
            if (feed.getTitle() != null){
                holder.descriptionText.setText(feed.getTitle());
            } else if (feed.getFeedDescription() != null){
                holder.descriptionText.setText(feed.getFeedDescription());
            }

            // Media, date, attachment and engagement are bound only when entities is non-null.
            // A null media or media type shows no play icon, and a null media the placeholder.
            if (feed.getEntities() != null){

            if (feed.getEntities().getMedia() != null && AppConstants.mediaVideo.equals(feed.getEntities().getMedia().getType())){
                holder.playIcon.setVisibility(View.VISIBLE);
            } else {
                holder.playIcon.setVisibility(View.GONE);
            }

            Glide.with(context).load(feed.getEntities().getMedia() == null ? null : feed.getEntities().getMedia().getMediaThumbUrl()).placeholder(R.drawable.ic_feed_placeholder).dontAnimate().fitCenter().into(holder.imageView);


                // Skipped in sector display, where the holder constructor already hides the sector
                // text.
                if (displayType != AppConstants.displayTypeSector){
                    bindSector(holder,position);
                }

                try{
                    // Only first-layout rows in sector display are adjusted. Margins are in
                    // pixels: the date moves up 30 when the post has an attachment, and otherwise
                    // gets a top margin of 80.
                    if (displayType == AppConstants.displayTypeSector && typeOne == getItemViewType(position)){

                        // These new wrap-content params replace the date view's existing params.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (feed.getIsContentAttachment() == 1){
                            layoutParams.setMargins(0,-30,0,0);
                        } else {
                            layoutParams.setMargins(0,80,0,0);
                        }

                        holder.dateText.setLayoutParams(layoutParams);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            // The prefix is fixed English text joined to the timestamp formatted by AppUtils.
            holder.dateText.setText("Posted on " + AppUtils.formatTimestamp(feed.getPublishTime()));

            if (feed.getIsContentAttachment() == 1){
                holder.attachmentContainer.setVisibility(View.VISIBLE);

                // When the flag is 1 but the URL is null, the container is shown with whatever
                // text the recycled row had.
                if (feed.getContentAttachment() != null){

                    String attachmentUrl = feed.getContentAttachment();
                    // Takes the text after the last dot. For example, report.pdf gives pdf, shown
                    // as PDF. A URL without a dot is shown whole, because lastIndexOf returns -1
                    // and substring starts at 0.
                    String path = attachmentUrl.substring(attachmentUrl.lastIndexOf(".") + 1);
                    holder.attachmentText.setText(path.toUpperCase());
                }
            } else {
                holder.attachmentContainer.setVisibility(View.GONE);
            }

                if (feed.getEngagement() != null){
                    holder.likeCountText.setText(feed.getEngagement().getLikeCount());
                    holder.shareCountText.setText(feed.getEngagement().getShareCount());
                    holder.commentCountText.setText(feed.getEngagement().getCommentCount());

                    // Only the value 1 shows the active like icon. Any other value shows the
                    // inactive one.
                    if (feed.getEngagement().getIsLiked() == 1){
                        holder.likeIcon.setImageResource(R.drawable.ic_like_active);
                    } else {
                        holder.likeIcon.setImageResource(R.drawable.ic_like_inactive);
                    }
                }
            }

            holder.containerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The feed is looked up through holder.getAdapterPosition(), while POSITION carries the
                    // position captured at bind time. The result returns to navigator with request
                    // code 100.
                    FeedDataBean.Feed feed = feeds.get(holder.getAdapterPosition());

                    Intent intent = new Intent(context,FeedDetailsActivity.class);



                    intent.putExtra("FEED_DATA",feed);
                    // The position lets the result handler in navigator find which row the details
                    // screen was opened from.
                    intent.putExtra("POSITION",position);
                    intent.putExtra("DISPLAY_TYPE",displayType);

                    navigator.startActivityForResult(intent,100);

                }
            });

            holder.sectorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    Intent intent = new Intent(context,SectorSpecificSearchPostActivity.class);
                    // Reads the sector title and id that bindSector stored on the feed. If no
                    // sector was matched, these hold whatever the feed already had.
                    intent.putExtra("SECTOR_NAME",feeds.get(position).getSectorTitle());
                    intent.putExtra("SECTOR_ID",feeds.get(position).getSectorId());

                    navigator.startActivityForResult(intent,200);



                }
            });

            holder.likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {



                    try {

                        // The like icon and count are not changed here. The result and the row
                        // position go to likeListener, which handles any update.
                        if (AppUtils.hasUsableNetwork(context)){

                            String userCode = AppPreferences.getUserCode(context);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userCode",userCode);
                            jsonObject.put("postId",feed.getId());
                            jsonObject.put("engagementType",AppConstants.likeAction);

                            // The position is passed through so the callback can tell which row
                            // the like belongs to.
                            RemoteService.sendIndexedEngagement(context,jsonObject,AppConstants.likeAction,likeListener,position);

                        } else {

                            AppUtils.showToast(context,context.getResources().getString(R.string.no_internet_connection));

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }


                }
            });

            holder.shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {

                        // The share count is incremented in the view and in the feed only when
                        // there is network. Empty count text skips this step, and engagement must
                        // be non-null.
                        if (AppUtils.hasUsableNetwork(context) && !TextUtils.isEmpty(holder.shareCountText.getText().toString())){
                            // The count shown is the value returned by AppUtils.increment for the
                            // current text.
                            String shareCount = AppUtils.increment(holder.shareCountText.getText().toString());
                            holder.shareCountText.setText(shareCount);

                            // Written back to the feed so that a rebind of this row shows the
                            // raised count.
                            feeds.get(position).getEngagement().setShareCount(shareCount);
                        }

                        // The network is checked again, so the share sheet and request run even
                        // when the count step was skipped because its text was empty.
                        if (AppUtils.hasUsableNetwork(context)){

                            // The shared text is the app's spacer followed by the post's web view
                            // URL.
                            AppUtils.shareText(context, AppUtils.getStringSpacer()+feed.getWebviewUrl());

                            String userCode = AppPreferences.getUserCode(context);

                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("userCode",userCode);
                            jsonObject.put("postId",feed.getId());
                            jsonObject.put("engagementType",AppConstants.shareAction);

                            // The share result goes to the engagementListener passed to the
                            // constructor, not to likeListener.
                            RemoteService.sendEngagement(context,jsonObject,AppConstants.shareAction,engagementListener);

                            // Logs a share interaction for the home screen with the post id and
                            // title. The remaining analytics fields are left null.
                            AppUtils.sendAnalyticsEvent(context,context.getResources().getString(R.string.interaction),context.getResources().getString(R.string.scr_home_action),feed.getId(),feed.getTitle(),context.getResources().getString(R.string.scr_home),context.getResources().getString(R.string.global_share),null,null,null,null,null,null,null,null,null,null);

                        } else {

                            AppUtils.showToast(context,context.getResources().getString(R.string.no_internet_connection));

                        }

                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });

        }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    private void bindSector(FeedViewHolder holder, int position) {

        try {

            // The feed's own sectors. A null list leaves the sector text as the recycled row had
            // it.
            ArrayList<FeedDataBean.Sector> seactorList = feeds.get(position).getSectors();

            if (seactorList != null){

                // Search display takes the feed's first sector. An empty list throws, and the
                // catch below leaves the text unchanged.
                if (displayType == AppConstants.displayTypeSearch){
                    holder.sectorText.setText(seactorList.get(0).getName());
                    feeds.get(position).setSectorTitle(seactorList.get(0).getName());
                    feeds.get(position).setSectorId(String.valueOf(seactorList.get(0).getId()));
                } else {
                    // The outer loop walks the user's sectors in order, so the first user sector
                    // the feed shares wins. For example, with user sectors [5, 9] and feed sectors
                    // [9, 5], sector 5 is chosen. With no match, neither the text nor the feed's
                    // stored sector changes.
                    boolean found = false;
                    for (int i = 0; i < sectors.size(); i++) {
                        for (int j = 0; j < seactorList.size(); j++) {
                            if (sectors.get(i).getId() == seactorList.get(j).getId()){
                                holder.sectorText.setText(seactorList.get(j).getName());
                                feeds.get(position).setSectorTitle(seactorList.get(j).getName());
                                feeds.get(position).setSectorId(String.valueOf(seactorList.get(j).getId()));
                                found = true;
                                break;
                            }
                        } if (found){
                            break;
                        }

                    }
                }



            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only replaces the reference. The caller must notify the adapter for the list to redraw.
     */
    public void setFeeds(ArrayList<FeedDataBean.Feed> feeds) {
        this.feeds = feeds;
    }

    /**
     * Looks up every row view once. Being an inner class, it reads the adapter's displayType when
     * it is created.
     */
    private class FeedViewHolder extends RecyclerView.ViewHolder {

        private TextView sectorText;
        private TextView dateText;
        private TextView descriptionText;
        private ImageView imageView;
        private RelativeLayout containerLayout;
        private TextView likeCountText;
        private TextView commentCountText;
        private TextView shareCountText;
        private TextView attachmentText;
        private ImageView playIcon;
        private LinearLayout attachmentContainer;
        private ImageView likeIcon;
        private ImageView shareIcon;
        private LinearLayout likeContainer;
        private LinearLayout commentContainer;
        private LinearLayout shareContainer;

        FeedViewHolder(View view) {
            super(view);

            sectorText = (TextView)view.findViewById(R.id.feed_sector_textView);
            dateText = (TextView)view.findViewById(R.id.feed_dttm);
            descriptionText = (TextView)view.findViewById(R.id.feed_description_text);
            imageView = (ImageView) view.findViewById(R.id.feed_imageView);
            containerLayout = (RelativeLayout)view.findViewById(R.id.feeds_main_container);
            likeCountText = (TextView)view.findViewById(R.id.engagment_like_count);
            commentCountText = (TextView)view.findViewById(R.id.engagment_comment_count);
            shareCountText = (TextView)view.findViewById(R.id.engagment_share_count);
            attachmentText = (TextView)view.findViewById(R.id.feed_attachment_textView);
            playIcon = (ImageView)view.findViewById(R.id.ic_play_image);
            attachmentContainer = (LinearLayout)view.findViewById(R.id.feed_attachment_container);
            likeIcon = (ImageView)view.findViewById(R.id.engagment_like);
            shareIcon = (ImageView)view.findViewById(R.id.engagment_share);
            likeContainer = (LinearLayout)view.findViewById(R.id.engagment_like_container);
            commentContainer = (LinearLayout)view.findViewById(R.id.engagment_comment_container);
            shareContainer = (LinearLayout)view.findViewById(R.id.engagment_share_container);

            // Hidden at creation, so every row bound in sector display keeps its sector text
            // hidden.
            if (displayType == AppConstants.displayTypeSector){
                sectorText.setVisibility(View.GONE);
            }
        }
    }
}
