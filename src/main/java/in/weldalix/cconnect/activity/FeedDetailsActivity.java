/*
 * Shows one feed post in full, with its media, attachment, engagement counts and a paged comment
 * list, and lets the user like, comment on, share and download the post. onCreate sets up the
 * collapsing toolbar, reads the post from the launching intent, then wires every view in initViews
 * and starts the first comment fetch. Comment pages arrive through loadComments, which appends
 * them via addComments and records the next page number in commentPage for the scroll listener to
 * request. Engagement calls return through the two callback fields, which update the counts and
 * set dataChanged so that onBackPressed hands the updated engagement back to the caller.
 */
package in.weldalix.cconnect.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.CommentsAdapter;
import in.weldalix.cconnect.interfaces.EngagementCallback;
import in.weldalix.cconnect.interfaces.EngagementPositionCallback;
import in.weldalix.cconnect.model_beans.CommentsBean;
import in.weldalix.cconnect.model_beans.EngagementBean;
import in.weldalix.cconnect.model_beans.FeedDataBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.EndlessScrollListener;
import in.weldalix.cconnect.utils.ItemDividerDecoration;
import in.weldalix.cconnect.utils.RemoteService;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Holds the post being shown in feed and returns its engagement to the launching screen on back
 * press, but only when an engagement succeeded or the comment count changed here.
 */
public class FeedDetailsActivity extends AppCompatActivity {

    private ImageView feedImage, closeImage, playImage, sendButton, likeIcon, shareIcon;
    private LinearLayout attachmentContainer, likeContainer, shareContainer;
    private TextView sectorText, dateText, titleText, likeCountText, shareCountText, commentCountText, attachmentText, descriptionText,
            noCommentText;
    /**
     * The post taken from the intent's FEED_DATA extra; initViews and every click handler read it,
     * so readIntentExtras must run first.
     */
    private FeedDataBean.Feed feed;
    private EditText commentInput;
    private LinearLayout commentContainer;
    /**
     * Set by successful engagement callbacks and by updateCommentCount; onBackPressed sets a
     * result only while this is true.
     */
    private boolean dataChanged = false;
    private RecyclerView commentsRecyclerView;
    private ArrayList<CommentsBean.Comment> comments;
    private CommentsAdapter commentsAdapter;
    /**
     * position is the caller's list index, passed back unchanged in the result; commentPage is the
     * next comment page to fetch, where 0 means no further page is known.
     */
    private int position = 0, commentPage;
    /**
     * Compared with AppConstants.displayTypeSector in initViews to decide whether the sector label
     * is shown.
     */
    private int displayType = 0;
    private EndlessScrollListener scrollListener;

    private void hideKeyboard(Context context) {
        try {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus can return null when no view has focus; the catch below then absorbs
            // the resulting exception, so the keyboard simply stays as it is.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Attaches an endless-scroll listener to the comment list so that scrolling near the end
     * fetches the page stored in commentPage.
     */
    private void setupScrollListener(LinearLayoutManager linearLayoutManager) {
        try {
            scrollListener = new EndlessScrollListener(linearLayoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // The page number handed in by EndlessScrollListener is ignored; only
                        // commentPage, as set by the last comments response, decides whether
                        // another request goes out.
                        if (commentPage != 0) {
                            // Requests a garbage collection before each extra page; the JVM may
                            // treat this only as a hint.
                            System.gc();
                            loadComments(commentPage);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            commentsRecyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Handles engagement request results
    public EngagementCallback engagementListener = new EngagementCallback() {
        @Override
        public void onSuccess(String actionType, EngagementBean engagementBean) {
            try {
                // Any successful like, comment or share marks the data as changed before the
                // result is routed, so the caller gets the new engagement even if routing throws.
                dataChanged = true;

                if (AppConstants.likeAction.equals(actionType)) {
                    handleEngagementResult(actionType, engagementBean);
                } else if (AppConstants.commentAction.equals(actionType)) {
                    handleEngagementResult(actionType, engagementBean);
                } else if (AppConstants.shareAction.equals(actionType)) {
                    handleEngagementResult(actionType, engagementBean);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(String actionType, EngagementBean engagementBean) {
            // The server message from the failed engagement is shown as a toast; dataChanged stays
            // as it was.
            AppUtils.showToast(FeedDetailsActivity.this, engagementBean.getMessage());
        }
    };

    // Handles engagement callback on specific item index for like operation
    public EngagementPositionCallback positionedEngagementListener = new EngagementPositionCallback() {
        @Override
        public void onItemSuccess(String actionType, EngagementBean engagementBean, int position) {
            Gson gson;
            String json;
            FeedDataBean.Engagement engagement;

            // Only likes are handled here; the like button sends index 0 and that index is not
            // used when applying the result.
            if (actionType.equals(AppConstants.likeAction)) {

                gson = new Gson();
                // Serializes the returned engagement to JSON and parses it into
                // FeedDataBean.Engagement, so fields are copied by matching JSON names between the
                // two bean types.
                json = gson.toJson(engagementBean.getData().getEngagement());
                engagement = gson.fromJson(json, FeedDataBean.Engagement.class);
                if (engagement != null) {
                    dataChanged = true;
                    feed.setEngagement(engagement);
                    likeCountText.setText(String.valueOf(engagement.getLikeCount()));

                    // isLiked equal to 1 shows the active icon; any other value shows the inactive
                    // one, so a second tap that unlikes the post switches the icon back.
                    if (engagement.getIsLiked() == 1) {
                        likeIcon.setImageResource(R.drawable.ic_like_active);
                    } else {
                        likeIcon.setImageResource(R.drawable.ic_like_inactive);
                    }

                    AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction),
                            getResources().getString(R.string.scr_home_action), feed.getId(), feed.getTitle(),
                            getResources().getString(R.string.scr_home_detail), getResources().getString(R.string.like), null, null,
                            null, null, null, null, null, null, null, null);
                }
            }
        }

        @Override
        public void onItemFailure(String actionType, EngagementBean engagementBean, int position) {
            AppUtils.showToast(FeedDetailsActivity.this, engagementBean.getMessage());
        }
    };

    /**
     * Applies comment results from engagementListener; like results are applied in
     * positionedEngagementListener instead, and share counts are raised locally in the share click
     * handler before the request is sent.
     */
    private void handleEngagementResult(String engagementAction, EngagementBean engagementBlock) {
        try {
            if (AppConstants.likeAction.equals(engagementAction)) {
            } else if (AppConstants.commentAction.equals(engagementAction)) {
                // Shows the server's new comment count and then also stores it in the feed's
                // engagement, which is what onBackPressed returns.
                commentCountText.setText(String.valueOf(engagementBlock.getData().getEngagement().getCommentCount()));

                // Clear typed comment box
                commentInput.setText("");

                // Clear shown comments
                feed.getEngagement().setCommentCount(engagementBlock.getData().getEngagement().getCommentCount());
                // Empties the list before reloading from page 0, because loadComments appends to
                // comments and would otherwise show the existing comments twice.
                comments.clear();
                commentsAdapter.notifyDataSetChanged();

                // Refresh comments after new comment is posted via API call
                loadComments(0);
            } else if (AppConstants.shareAction.equals(engagementAction)) {
                // Nothing to handle here since we already increased the count and sent the server event
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends one page of comments to the shared list; the adapter is given the same list again
     * and redrawn in full.
     */
    private void addComments(ArrayList<CommentsBean.Comment> commentsList) {
        try {
            comments.addAll(commentsList);
            commentsAdapter.setComments(comments);
            commentsAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // To load comments on initial setup and on scroll until all items are shown
    private void loadComments(final int page) {
        final RequestQueue volleyQueueInstance;
        JSONObject postJson;
        String commentEndPoint;
        CustomJsonRequest jsonRequest;

        try {
            // Uses the shared Volley queue from VolleyManager, so the request runs off the main
            // thread and the listener below is called back on it.
            volleyQueueInstance = VolleyManager.getInstance(FeedDetailsActivity.this).getRequestQueue();
            postJson = new JSONObject();
            postJson.put("postId", feed.getId());

            // The first load sends only postId; later loads add the page field taken from
            // commentPage, not from the argument. For example, loadComments(0) posts just the id,
            // the reply says page 2, then a scroll calls loadComments(2) and sends page 2.
            if (page != 0) {
                postJson.put("page", commentPage);
            }

            // Endpoint is built by joining the base URL, the engagement path and the get-comments
            // endpoint.
            commentEndPoint = AppConstants.baseUrl + ApiConstants.engagementPath + ApiConstants.getCommentsEndpoint;
            jsonRequest = new CustomJsonRequest(Request.Method.POST, commentEndPoint, postJson, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    CommentsBean commentsObject;

                    if (response != null) {
                        try {
                            // The whole JSON reply is mapped onto CommentsBean with Gson; a
                            // malformed reply throws and is swallowed by the catch, leaving the
                            // list as it was.
                            commentsObject = new Gson().fromJson(response.toString(), CommentsBean.class);

                            // A body code other than httpOk shows the server message; a null
                            // comments list with an OK code changes nothing on screen.
                            if (AppConstants.httpOk == commentsObject.getCode()) {

                                if (commentsObject.getData().getComments() != null) {
                                    // An empty page dims the list to 10% opacity and shows the
                                    // no-comment text instead of hiding the list, and commentPage
                                    // is not changed on this path.
                                    if (commentsObject.getData().getComments().size() == 0) {
                                        commentsRecyclerView.setAlpha(0.1f);
                                        noCommentText.setVisibility(View.VISIBLE);
                                    } else {
                                        noCommentText.setVisibility(View.GONE);
                                        commentsRecyclerView.setAlpha(1f);
                                        commentsRecyclerView.setVisibility(View.VISIBLE);

                                        addComments(commentsObject.getData().getComments());

                                        // A non-zero page in the reply is the next page to
                                        // request; the scroll listener is reset so that it fires
                                        // again for the newly added items, while 0 stops further
                                        // loads.
                                        if (commentsObject.getData().getPage() != 0) {
                                            // There are some more comments present
                                            commentPage = commentsObject.getData().getPage();

                                            // Need to reset scroll listener values
                                            scrollListener.reset();
                                        } else {
                                            // All comments present
                                            commentPage = 0;
                                        }
                                    }
                                }
                            } else {
                                AppUtils.showToast(FeedDetailsActivity.this, commentsObject.getMessage());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Do nothing on error response here
                }
            });

            // Caching is off so every request, including the reload after posting a comment, goes
            // to the server.
            jsonRequest.setShouldCache(false);
            // Times out after AppConstants.requestTimeoutMs with one retry and a backoff
            // multiplier of 1.0, so the retry uses the same timeout.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1, 1.0f));
            volleyQueueInstance.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the post, its list index and the display type; missing int extras fall back to 0, and
     * a missing post leaves feed null, which makes initViews fail inside its catch.
     */
    private void readIntentExtras() {
        try {
            feed = getIntent().getParcelableExtra("FEED_DATA");
            position = getIntent().getIntExtra("POSITION", 0);
            displayType = getIntent().getIntExtra("DISPLAY_TYPE", 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds every view from the layout, fills them from feed, starts the first comment load and
     * installs all click handlers; an exception anywhere stops the rest of the setup, since one
     * catch covers it all.
     */
    private void initViews() {
        LinearLayoutManager linearLayoutManager;
        try {
            feedImage = (ImageView) findViewById(R.id.feed_imageView);
            sectorText = (TextView) findViewById(R.id.feed_sector_textView);
            descriptionText = (TextView) findViewById(R.id.feed_description_text);
            dateText = (TextView) findViewById(R.id.feed_dttm);
            closeImage = (ImageView) findViewById(R.id.image_close);
            likeCountText = (TextView) findViewById(R.id.engagment_like_count);
            commentCountText = (TextView) findViewById(R.id.engagment_comment_count);
            shareCountText = (TextView) findViewById(R.id.engagment_share_count);
            commentsRecyclerView = (RecyclerView) findViewById(R.id.feed_comments_recyclerView);
            playImage = (ImageView) findViewById(R.id.ic_play_image);
            attachmentContainer = (LinearLayout) findViewById(R.id.feed_attachment_container);
            attachmentText = (TextView) findViewById(R.id.feed_attachment_textView);
            commentInput = (EditText) findViewById(R.id.edit_search);
            sendButton = (ImageView) findViewById(R.id.image_send);
            likeIcon = (ImageView) findViewById(R.id.engagment_like);
            shareIcon = (ImageView) findViewById(R.id.engagment_share);
            titleText = (TextView) findViewById(R.id.feed_title_text);
            noCommentText = (TextView) findViewById(R.id.title_no_comment_message);
            commentContainer = (LinearLayout) findViewById(R.id.engagment_comment_container);
            likeContainer = (LinearLayout) findViewById(R.id.engagment_like_container);
            shareContainer = (LinearLayout) findViewById(R.id.engagment_share_container);

            // Setup recyclerview for comments
            linearLayoutManager = new LinearLayoutManager(FeedDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
            // A vertical LinearLayoutManager is created here and handed both to the RecyclerView
            // and to the endless scroll listener, which tracks positions through it.
            commentsRecyclerView.setLayoutManager(linearLayoutManager);
            commentsRecyclerView.addItemDecoration(new ItemDividerDecoration(AppConstants.dividerSpacing));

            setupScrollListener(linearLayoutManager);
            // The list is created after the scroll listener but before the adapter and the first
            // load, both of which use it.
            comments = new ArrayList<>();

            // To show keyboard and focus to editText from the comment button
            commentContainer.setOnClickListener(view -> {
                commentInput.requestFocus();
                showKeyboard();
            });

            // In sector display mode the sector label is hidden and the date's top margin is set
            // in pixels: -30 when the post has an attachment, 80 when it has none.
            if (displayType != AppConstants.displayTypeSector) {
                sectorText.setText(feed.getSectorTitle());
            } else {
                sectorText.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup
                        .LayoutParams.WRAP_CONTENT);

                if (feed.getIsContentAttachment() == 1) {
                    layoutParams.setMargins(0, -30, 0, 0);
                } else {
                    layoutParams.setMargins(0, 80, 0, 0);
                }

                dateText.setLayoutParams(layoutParams);
            }

            titleText.setText(feed.getTitle());
            descriptionText.setText(feed.getFeedDescription());
            // The prefix is hard-coded English text; the timestamp format is whatever
            // AppUtils.formatTimestamp produces.
            dateText.setText("Posted on " + AppUtils.formatTimestamp(feed.getPublishTime()));

            // Setup image; a post without media keeps the layout's placeholder
            if (feed.getEntities().getMedia() != null) {
                // Glide loads the thumbnail, not the full media URL, showing the feed placeholder
                // until it arrives.
                Glide.with(this).load(feed.getEntities().getMedia().getMediaThumbUrl())
                        .placeholder(R.drawable.ic_feed_placeholder).into(feedImage);
            }

            // Setup engagement counts when new screen opens from feed engagement
            if (feed.getEngagement() != null) {
                likeCountText.setText(String.valueOf(feed.getEngagement().getLikeCount()));
                shareCountText.setText(String.valueOf(feed.getEngagement().getShareCount()));
                commentCountText.setText(String.valueOf(feed.getEngagement().getCommentCount()));

                // Only the active icon is set here; an unliked post keeps the icon from the
                // layout.
                if (feed.getEngagement().getIsLiked() == 1) {
                    likeIcon.setImageResource(R.drawable.ic_like_active);
                }
            }

            // Has content attachment
            if (feed.getIsContentAttachment() == 1 && feed.getContentAttachment() != null) {
                attachmentContainer.setVisibility(View.VISIBLE);

                // Setup attachment
                String attachmentUrl = feed.getContentAttachment();
                // Shows the text after the last dot, upper-cased: "report.pdf" gives "PDF". With
                // no dot, lastIndexOf returns -1, so the whole URL is shown.
                String extension = attachmentUrl.substring(attachmentUrl.lastIndexOf(".") + 1);
                attachmentText.setText(extension.toUpperCase());
            }

            // Launch full screen video player on image click for video media
            if (feed.getEntities().getMedia() != null) {
                // Only video media gets the play overlay and a click handler; the full media URL
                // is passed to CustomVideoPlayerScreen under VIDEO_URL.
                if (feed.getEntities().getMedia().getType().equals(AppConstants.mediaVideo)) {
                    playImage.setVisibility(View.VISIBLE);
                    feedImage.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent videoPlayIntent = new Intent(FeedDetailsActivity.this, CustomVideoPlayerScreen.class);
                            videoPlayIntent.putExtra("VIDEO_URL", feed.getEntities().getMedia().getMediaUrl());
                            startActivity(videoPlayIntent);
                        }
                    });
                }
            }

            closeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing goes through onBackPressed so that the changed engagement is
                    // returned exactly as with the system back key.
                    onBackPressed();
                }
            });

            // Setup comments adapter
            commentsAdapter = new CommentsAdapter(this, comments, feed.getId());
            // The adapter shares the comments list with this activity, so addComments and the
            // clear in handleEngagementResult change what it shows.
            commentsRecyclerView.setAdapter(commentsAdapter);

            // Load comments only when network is available
            if (AppUtils.hasUsableNetwork(this)) {
                // Without a network the toast is the only feedback, and no later retry is
                // scheduled here.
                loadComments(0);
            } else {
                AppUtils.showToast(this, getResources().getString(R.string.no_internet_connection));
            }

            // Attachment download
            attachmentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Check for storage read/write permission on devices with API 23+
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // Both storage permissions are checked on API 23 and above; below that
                        // they were granted at install, so the else branch downloads directly.
                        boolean hasReadPermission = (android.support.v4.content.ContextCompat.checkSelfPermission(FeedDetailsActivity.this,
                                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
                        boolean hasWritePermission = (android.support.v4.content.ContextCompat.checkSelfPermission(FeedDetailsActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);

                        if (!hasWritePermission || !hasReadPermission) {
                            // Request code 100 must match the case in onRequestPermissionsResult,
                            // which then starts the download.
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE}, 100);
                        } else {
                            // A download is queued only when the post has an attachment URL and a
                            // network is available; a failure in the analytics call does not stop
                            // the download.
                            if (feed.getContentAttachment() != null) {
                                if (AppUtils.hasUsableNetwork(FeedDetailsActivity.this)) {
                                    try {
                                        AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction),
                                                getResources().getString(R.string.scr_home_action), feed.getId(), feed.getTitle(),
                                                getResources().getString(R.string.scr_home_detail),
                                                getResources().getString(R.string.attachment_download), null, null, null, null, null,
                                                null, null, null, null, null);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    RemoteService.enqueueDownload(FeedDetailsActivity.this, feed.getContentAttachment());
                                } else {
                                    AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.no_internet_connection));
                                }
                            }
                        }
                    } else {
                        if (feed.getContentAttachment() != null) {
                            if (AppUtils.hasUsableNetwork(FeedDetailsActivity.this)) {
                                try {
                                    AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction),
                                            getResources().getString(R.string.scr_home_action), feed.getId(), feed.getTitle(),
                                            getResources().getString(R.string.scr_home_detail),
                                            getResources().getString(R.string.attachment_download), null, null, null, null, null, null,
                                            null, null, null, null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                RemoteService.enqueueDownload(FeedDetailsActivity.this, feed.getContentAttachment());
                            } else {
                                AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.no_internet_connection));
                            }
                        }
                    }
                }
            });

            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String commentText;
                    String userCode;
                    JSONObject postData;

                    // Surrounding whitespace is trimmed, and a comment that is blank after
                    // trimming is not sent.
                    commentText = commentInput.getText().toString().trim();

                    if (!commentText.isEmpty()) {
                        try {
                            if (AppUtils.hasUsableNetwork(FeedDetailsActivity.this)) {
                                userCode = AppPreferences.getUserCode(FeedDetailsActivity.this);

                                postData = new JSONObject();
                                postData.put("userCode", userCode);
                                postData.put("postId", feed.getId());
                                postData.put("engagementType", AppConstants.commentAction);
                                // StringEscapeUtils.escapeJava turns quotes, backslashes, control
                                // characters and non-ASCII characters into Java escape sequences
                                // before the text is sent.
                                postData.put("comment", org.apache.commons.lang3.StringEscapeUtils.escapeJava(commentText));

                                // The result comes back through engagementListener as a comment
                                // action, which clears the input and reloads the comments from the
                                // first page.
                                RemoteService.sendEngagement(FeedDetailsActivity.this, postData, AppConstants.commentAction,
                                        engagementListener);
                                // The keyboard is hidden right after the request is queued,
                                // without waiting for the server's answer.
                                hideKeyboard(FeedDetailsActivity.this);

                                AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction),
                                        getResources().getString(R.string.scr_home_action), feed.getId(), feed.getTitle(),
                                        getResources().getString(R.string.scr_home_detail),
                                        getResources().getString(R.string.comment), null, null, null, null, null, null, null,
                                        null, null, null);
                            } else {
                                AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.no_internet_connection));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            likeContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String userCode;
                    JSONObject postData;

                    try {
                        if (AppUtils.hasUsableNetwork(FeedDetailsActivity.this)) {
                            userCode = AppPreferences.getUserCode(FeedDetailsActivity.this);

                            postData = new JSONObject();
                            postData.put("userCode", userCode);
                            postData.put("postId", feed.getId());
                            postData.put("engagementType", AppConstants.likeAction);

                            // Index 0 is passed because this screen shows a single post; the
                            // answer updates the count and icon in positionedEngagementListener.
                            RemoteService.sendIndexedEngagement(FeedDetailsActivity.this, postData, AppConstants.likeAction,
                                    positionedEngagementListener, 0);
                        } else {
                            AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            shareContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String currentCount;
                    String shareCount;
                    String userCode;
                    JSONObject postData;

                    try {
                        // Counts already shortened with K or M are left as they are; otherwise the
                        // text is replaced with AppUtils.increment's result and saved to the feed
                        // before the server call returns.
                        if (!AppUtils.containsKOrM(shareCountText.getText().toString())) {
                            currentCount = shareCountText.getText().toString();
                            shareCount = AppUtils.increment(currentCount);
                            shareCountText.setText(shareCount);
                            feed.getEngagement().setShareCount(shareCount);
                        }

                        // The share sheet opens with the post's webview URL after a spacer string.
                        AppUtils.shareText(FeedDetailsActivity.this, AppUtils.getStringSpacer() + feed.getWebviewUrl());

                        // Send share engagement to API
                        userCode = AppPreferences.getUserCode(FeedDetailsActivity.this);

                        postData = new JSONObject();
                        postData.put("userCode", userCode);
                        postData.put("postId", feed.getId());
                        postData.put("engagementType", AppConstants.shareAction);

                        // The share is reported to the server after the local count change; a
                        // successful reply only sets dataChanged, as handleEngagementResult does
                        // nothing else for shares.
                        RemoteService.sendEngagement(FeedDetailsActivity.this, postData, AppConstants.shareAction, engagementListener);

                        AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction),
                                getResources().getString(R.string.scr_home_action), feed.getId(), feed.getTitle(), getResources().getString(R.string.scr_home_detail)
                                , getResources().getString(R.string.global_share), null,
                                null, null, null, null, null, null, null, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            sectorText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the title "Post" only while the app bar is fully collapsed and at least one comment is
     * loaded.
     */
    private void setupToolbar() {
        final CollapsingToolbarLayout collapsingToolbar;
        AppBarLayout appBarLayout;

        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        // A single space is set instead of leaving the default, so the collapsing layout shows no
        // title while expanded.
        collapsingToolbar.setTitle(" ");

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        appBarLayout.setExpanded(true);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            // State kept across callbacks: whether the title is showing, and the scroll range,
            // read once on the first call that finds comments loaded.
            boolean titleShown = false;
            int totalScrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The listener reads comments, which initViews assigns later in onCreate; offsets
                // are ignored while no comment is loaded.
                if (comments.size() > 0) {
                    if (totalScrollRange == -1) {
                        totalScrollRange = appBarLayout.getTotalScrollRange();
                    }

                    // The bar is fully collapsed when the offset equals minus the range: with a
                    // range of 400, an offset of -400 sums to 0 and shows the title.
                    if (totalScrollRange + verticalOffset == 0) {
                        collapsingToolbar.setTitle("Post");
                        titleShown = true;
                    } else if (titleShown) {
                        collapsingToolbar.setTitle(" ");
                        titleShown = false;
                    }
                }
            }
        });
    }

    private void showKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // To show keyboard programmatically
            if (inputManager != null) {
                // SHOW_FORCED opens the soft keyboard for the focused comment input and keeps it
                // open until it is hidden explicitly.
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Updates the shown comment count
    public void updateCommentCount(String countValue) {
        try {
            // Values shortened with K or M are ignored, so neither the text nor the feed's stored
            // count changes for them.
            if (!AppUtils.containsKOrM(countValue)) {
                commentCountText.setText(countValue);
                feed.getEngagement().setCommentCount(countValue);
                dataChanged = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The result code 100 carries the possibly updated engagement and the original list
        // position; with no change, no result is set.
        if (dataChanged) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("ENGAGEMENT_BLOCK", feed.getEngagement());
            returnIntent.putExtra("POSITION", position);
            setResult(100, returnIntent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_details_layout);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // setupToolbar runs before readIntentExtras and initViews; its listener uses comments only
        // in later callbacks.
        setupToolbar();
        readIntentExtras();
        // Needs feed and displayType, so it must follow readIntentExtras.
        initViews();
        // Starts page-visit tracking for the detail screen; onDestroy stops it under the same
        // screen name.
        AppUtils.trackPageVisitStart(getApplicationContext(),getString(R.string.scr_home_detail));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.trackPageVisitStop(getApplicationContext(),getString(R.string.scr_home_detail));
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so the receiver is registered again each time
        // the screen comes back.
        unregisterReceiver(downloadReceiver);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case 100: {

                // An empty result array, as when the request is interrupted, downloads nothing.
                if (grantResults.length < 1) {
                    break;
                }

                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, the
                // first permission requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (feed.getContentAttachment() != null) {
                        if (AppUtils.hasUsableNetwork(FeedDetailsActivity.this)) {
                            AppUtils.sendAnalyticsEvent(FeedDetailsActivity.this, getResources().getString(R.string.interaction), getResources()
                                    .getString(R.string.scr_home_action), feed.getId(), feed.getTitle(), getResources().getString(R.string
                                    .scr_home_detail), getResources().getString(R.string.attachment_download), null, null, null, null, null, null, null, null, null, null);
                            RemoteService.enqueueDownload(FeedDetailsActivity.this, feed.getContentAttachment());
                        } else {
                            AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    }
                }
            }
        }
    }

    /**
     * This receives DownloadManager completion broadcasts while it is registered, from onResume to
     * onPause.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a download id yields -1, which matches no enqueued id.
            long enqueuedItemId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
            // downloadIds is a shared collection in AppConstants, so downloads queued from other
            // screens count toward it too.
            AppConstants.downloadIds.remove(enqueuedItemId);

            // If the download id list is empty, it means this broadcast is for the last enqueued download
            if (AppConstants.downloadIds.isEmpty()) {
                // The success toast appears once the last tracked download id has been removed.
                AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.download_success_message));
            } else {
                // It can either be success of all downloads or failure of any one of the enqueued downloads
                // Either way, it is mentioned in the broadcast which downloadId has been completed, so we can show relevant information
                if (AppConstants.downloadIds.contains(enqueuedItemId)) {
                    AppUtils.showToast(FeedDetailsActivity.this, getResources().getString(R.string.download_failure_message));
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Listens for DownloadManager completion broadcasts only while the screen is in the
        // foreground.
        registerReceiver(downloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
}
