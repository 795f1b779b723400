/*
 * Shows a paged feed list loaded from a POST endpoint, filtered by search text or by one sector
 * depending on the fragment arguments. onCreateView reads the arguments, then bindViews wires the
 * list, adapter and listeners and requests page 0. fetchFeeds posts each request, and its response
 * handler appends rows into the shared feeds list that the adapter displays, stores the next page
 * number in currentPage and resets the endless scroll listener, which requests that page when the
 * user nears the end. Swipe-to-refresh and retry clear feeds and start again at page 0. Row
 * actions open FeedDetailsActivity or start downloads, and results returning under request code
 * 100 write updated engagement data into the matching row.
 */
package in.weldalix.cconnect.fragments;

import android.Manifest.permission;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.activity.FeedDetailsActivity;
import in.weldalix.cconnect.adapter.FeedsAdapter;
import in.weldalix.cconnect.interfaces.EngagementCallback;
import in.weldalix.cconnect.interfaces.EngagementPositionCallback;
import in.weldalix.cconnect.listeners.FeedActionListener;
import in.weldalix.cconnect.model_beans.EngagementBean;
import in.weldalix.cconnect.model_beans.FeedDataBean;
import in.weldalix.cconnect.model_beans.ProfileBean;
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

import org.json.JSONArray;
import org.json.JSONObject;

import static in.weldalix.cconnect.utils.AppUtils.hasUsableNetwork;
import static in.weldalix.cconnect.utils.AppUtils.showToast;

public class HomeFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView feedRecyclerView;

    private EndlessScrollListener scrollListener;
    private ProgressBar progressBar;
    private TextView noDataView;
    private RelativeLayout errorContainer;
    private TextView errorMessageView;
    private TextView retryView;
    /**
     * Single list shared with feedAdapter: the same object is passed to the adapter constructor
     * and again by appendFeeds, so clearing or adding here changes what the list shows once the
     * adapter is notified.
     */
    private ArrayList<FeedDataBean.Feed> feeds;
    private FeedsAdapter feedAdapter;
    /**
     * Page number to send on the next load-more request; 0 means no further page is known, which
     * makes onLoadMore do nothing. It is taken from the page field of each successful response.
     */
    private int currentPage = 0;
    /**
     * Display mode from the arguments, compared with AppConstants.displayTypeSearch and
     * displayTypeSector to choose the request filter, and also passed to the adapter.
     */
    private int filterType;
    private String searchQuery;
    private String sectorId;
    /**
     * Attachment URL remembered while the storage permission dialog is open and read in
     * onRequestPermissionsResult once the answer arrives.
     */
    private String pendingDownloadUrl = null;


    private void addScrollListener(LinearLayoutManager layoutManager) {
        try {
            // fetchFeeds calls scrollListener.reset() after appending a page that reports a
            // non-zero next page, so this listener is set up once and reused for every later page.
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // currentPage stays 0 until a response reports a further page, and returns
                        // to 0 on refresh, retry or a response whose page is 0, so no load-more
                        // request goes out in those states. Example: page 0 answers with page 1,
                        // so the next scroll to the end posts page 1.
                        if (currentPage != 0) {
                            System.gc();
                            // Offline, the scroll event is dropped without any message.
                            if (hasUsableNetwork(getActivity())) {
                                fetchFeeds(currentPage);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };

            feedRecyclerView.addOnScrollListener(scrollListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the new rows after the existing ones; setFeeds receives the same feeds list again, and
     * a full notify redraws every row.
     */
    private void appendFeeds(ArrayList<FeedDataBean.Feed> newRecords) {
        try {
            feeds.addAll(newRecords);
            feedAdapter.setFeeds(feeds);
            feedAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before bindViews, because bindViews passes filterType to the adapter and fetchFeeds
     * reads searchQuery or sectorId. getInt returns 0 when the key is absent, and for any type
     * other than search or sector neither query field is set, so the request carries no filter.
     */
    private void readArguments() {
        filterType = getArguments().getInt(AppConstants.displayTypeKey);
        if (filterType == AppConstants.displayTypeSearch) {
            searchQuery = getArguments().getString(AppConstants.searchKeyName);
        } else if (filterType == AppConstants.displayTypeSector) {
            sectorId = getArguments().getString(AppConstants.sectorIdKey);
        }
    }

    /**
     * Retry handler. Like swipe-to-refresh, it clears feeds and resets currentPage, so a successful
     * page 0 replaces the rows already shown instead of being appended after them.
     */
    private void reloadFeeds() {
        try {
            // Offline, the current rows are kept and only hidden behind the error view, unlike
            // swipe-to-refresh, which clears them before checking the network.
            if (hasUsableNetwork(getActivity())) {
                feeds.clear();
                currentPage = 0;
                // Notifying right after clear makes the emptied list show while page 0 loads.
                feedAdapter.notifyDataSetChanged();
                feedRecyclerView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
                fetchFeeds(0);
            } else {
                feedRecyclerView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageView.setText(getResources().getString(R.string.no_internet_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets up the list and its helpers, then starts the first load. The layout must contain all
     * these ids; any exception stops the rest of the setup and is only printed.
     */
    private void bindViews(View view) {
        try {
            feedRecyclerView = (RecyclerView) view.findViewById(R.id.feed_recycler_view);
            swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh_layout);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            noDataView = (TextView) view.findViewById(R.id.feed_no_data_available);
            // error view binding
            errorContainer = (RelativeLayout)view.findViewById(R.id.error_message_container);
            errorMessageView = (TextView)view.findViewById(R.id.message_textView);
            retryView = (TextView)view.findViewById(R.id.retry_text);

            // initialize linear layout manager
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
            feedRecyclerView.setLayoutManager(layoutManager);

            // setting item divider line
            ItemDividerDecoration itemDecoration = new ItemDividerDecoration(AppConstants.dividerSpacing);
            feedRecyclerView.addItemDecoration(itemDecoration);

            // adding end less scroll listener
            addScrollListener(layoutManager);

            // Initialize data binding
            feeds = new ArrayList<>();
            // Stored interest sectors go to the adapter; a null result is replaced with an empty
            // list so the adapter always receives a list.
            ArrayList<ProfileBean.Data.Sector> interestedSectors = AppPreferences.getInterestedSectors(getActivity());
            if (interestedSectors == null) {
                interestedSectors = new ArrayList<>();
            }

            // feedActionListener, engagementCallback and likeCallback are field initializers, run
            // when the fragment is constructed and before onCreateView, so they are non-null when
            // handed to the adapter here.
            feedAdapter = new FeedsAdapter(getActivity(), feeds, interestedSectors, feedActionListener, this, engagementCallback, filterType, likeCallback);
            feedRecyclerView.setAdapter(feedAdapter);

            // Offline at start, the error view is shown and no request is made; the retry text or
            // a swipe later calls fetchFeeds(0).
            if (hasUsableNetwork(getActivity())) {
                feedRecyclerView.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
                // fetch initial page
                fetchFeeds(0);
            } else {
                feedRecyclerView.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorMessageView.setText(getResources().getString(R.string.no_internet_connection));
            }


            // handles swipe refresh layout
            swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Rows are cleared before the network check, so an offline refresh leaves an
                    // empty list behind the error view.
                    feeds.clear();
                    currentPage = 0;
                    feedAdapter.notifyDataSetChanged();
                    if (hasUsableNetwork(getActivity())) {
                        feedRecyclerView.setVisibility(View.VISIBLE);
                        errorContainer.setVisibility(View.GONE);
                        fetchFeeds(0);
                    } else {
                        feedRecyclerView.setVisibility(View.GONE);
                        errorContainer.setVisibility(View.VISIBLE);
                        errorMessageView.setText(getResources().getString(R.string.no_internet_connection));
                    }
                    // The swipe spinner is stopped at once; the running fetch is shown by
                    // progressBar instead.
                    swipeRefreshLayout.setRefreshing(false);
                }
            });

            // handle reload of feeds
            retryView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   reloadFeeds();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one page request; Volley delivers the answer on the main thread, where the handler
     * updates the views and feeds. Page 0 omits the page parameter and starts a new list. Both
     * listeners hide the progress bar.
     */
    private void fetchFeeds(int page) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            // Instantiate the RequestQueue.
            RequestQueue queue = VolleyManager.getInstance(getActivity()).getRequestQueue();

            // Initialize params
            JSONObject params = new JSONObject();
            // Example body in sector mode on a later page: userCode, sectors as a one-element
            // array holding sectorId, and page. Search mode sends search instead of sectors, and
            // other modes send only userCode and, past page 0, page.
            params.put("userCode", AppPreferences.getUserCode(getActivity()));
            if (filterType == AppConstants.displayTypeSearch) {
                // text search
                params.put("search", searchQuery);
            } else if (filterType == AppConstants.displayTypeSector) {
                // sector filter
                JSONArray sectors = new JSONArray();
                sectors.put(sectorId);
                params.put("sectors", sectors);
            }
            if (page != 0) {
                params.put("page", page);
            }

            final String getFeedsRequestURL = AppConstants.baseUrl + ApiConstants.feedPath + ApiConstants.getFeedsEndpoint;
            CustomJsonRequest jsonObjectRequest = new CustomJsonRequest(Request.Method.POST, getFeedsRequestURL, params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            try {
                                progressBar.setVisibility(View.GONE);
                                // A null response only hides the progress bar.
                                if (null != response) {
                                    FeedDataBean feedDataBean = new Gson().fromJson(response.toString(), FeedDataBean.class);
                                    // Three outcomes by the code field: httpOk fills or extends
                                    // the list, httpCustomError shows the no-data view, and any
                                    // other code shows the error container with the API failure
                                    // text.
                                    if (AppConstants.httpOk == feedDataBean.getCode()) {
                                        if (errorContainer.getVisibility() == View.VISIBLE) {
                                            errorContainer.setVisibility(View.GONE);
                                        }
                                        if (feedRecyclerView.getVisibility() == View.GONE) {
                                            feedRecyclerView.setVisibility(View.VISIBLE);
                                        }
                                        noDataView.setVisibility(View.GONE);
                                        // An empty page hides the list only when no rows were
                                        // loaded before; an empty later page keeps them shown.
                                        if (feedDataBean.getData().getFeeds().size() == 0 && feeds.size() == 0) {
                                            feedRecyclerView.setVisibility(View.GONE);
                                            noDataView.setVisibility(View.VISIBLE);
                                        } else {
                                            appendFeeds(feedDataBean.getData().getFeeds());
                                            // The returned page becomes the next load-more
                                            // request, and 0 stops further loading. Example: a
                                            // response with page 3 sets currentPage to 3 and
                                            // resets the scroll listener, and the next scroll to
                                            // the end posts page 3.
                                            if (feedDataBean.getData().getPage() != 0) {
                                                currentPage = feedDataBean.getData().getPage();
                                                scrollListener.reset();
                                            } else {
                                                currentPage = 0;
                                            }

                                        }
                                    } else if(AppConstants.httpCustomError == feedDataBean.getCode()) {
                                        //no feeds available for requested search query
                                        feedRecyclerView.setVisibility(View.GONE);
                                        noDataView.setVisibility(View.VISIBLE);
                                    }
                                    else {
                                        errorContainer.setVisibility(View.VISIBLE);
                                        errorMessageView.setText(getResources().getString(R.string.api_failure_string));
                                        feedRecyclerView.setVisibility(View.GONE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A transport failure or timeout only hides the progress bar; the list and
                    // error views stay as they were.
                    progressBar.setVisibility(View.GONE);
                }
            });
            // extend the timeout within a request
            jsonObjectRequest.setShouldCache(false);
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Page 0 starts the list again (first load, refresh or retry), so answers still pending
            // for the old list are cancelled and cannot be appended to the new one.
            if (page == 0) {
                queue.cancelAll(this);
            }
            // The tag is what lets the page 0 cancelAll find earlier feed requests from this
            // fragment. The new request is tagged after cancelAll and added last, so it is not
            // cancelled itself.
            jsonObjectRequest.setTag(this);
            // Add the request to the RequestQueue.
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    // Feed Action Listener
    public FeedActionListener feedActionListener = new FeedActionListener() {
        @Override
        public void onCommentClicked(FeedDataBean.Feed feed, int position) {
            if (feed != null) {
                Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
                intent.putExtra(AppConstants.feedKey, feed);
                intent.putExtra(AppConstants.positionKey, position);
                intent.putExtra(AppConstants.commentsMode, true);
                intent.putExtra(AppConstants.requestSourceKey, true);
                intent.putExtra("ENGAGEMENT_BLOCK", feed.getEngagement());
                startActivityForResult(intent, 100);
            }
        }

        @Override
        public void onAuthorNameClicked(FeedDataBean.Feed feed) {
        }

        @Override
        public void onImageClicked(FeedDataBean.Feed feed) {
            try {
                // Unlike the other launches, no position or engagement extra is sent.
                Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
                intent.putExtra(AppConstants.feedKey, feed);
                intent.putExtra(AppConstants.requestSourceKey, true);
                startActivityForResult(intent, 100);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // From API 23 (M), storage write permission is checked at run time. If it is missing, the
        // URL is remembered and the download starts from the onRequestPermissionsResult override once
        // the permission is granted. Below M, the download starts at once. When offline, only a
        // toast is shown and nothing is stored.
        @Override
        public void onDownloadClicked(FeedDataBean.Feed feed) {
            if (hasUsableNetwork(getActivity())) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int permissionCheck = getActivity().checkSelfPermission(permission.WRITE_EXTERNAL_STORAGE);
                    if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                        pendingDownloadUrl = feed.getContentAttachment();
                        requestPermissions(new String[]{permission.WRITE_EXTERNAL_STORAGE}, 100);
                    } else {
                        RemoteService.downloadFile(getActivity(), feed.getContentAttachment());
                    }
                } else {
                    RemoteService.downloadFile(getActivity(), feed.getContentAttachment());
                }

            } else {
                showToast(getActivity(), getResources().getString(R.string.no_internet_connection));
            }
        }

        @Override
        public void onEngagementClicked(FeedDataBean.Feed feed, int position) {
            if (feed != null) {
                Intent intent = new Intent(getActivity(), FeedDetailsActivity.class);
                intent.putExtra(AppConstants.feedKey, feed);
                intent.putExtra(AppConstants.positionKey, position);
                intent.putExtra("ENGAGEMENT_BLOCK", feed.getEngagement());
                intent.putExtra(AppConstants.requestSourceKey, true);
                startActivityForResult(intent, 100);
            }
        }
    };

    /**
     * Engagement results without a row position: success only redraws the list, and failure shows
     * the message from data, so data must be non-null.
     */
    public EngagementCallback engagementCallback = new EngagementCallback() {
        @Override
        public void onSuccess(String engagementType, EngagementBean data) {
            feedAdapter.notifyDataSetChanged();
        }

        @Override
        public void onFailure(String engagementType, EngagementBean data) {
            showToast(getActivity(), data.getMessage());
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && 100 == requestCode) {
            try {
                //Check if there is any engagement updated
                FeedDataBean.Engagement engagement = data.getParcelableExtra("ENGAGEMENT_BLOCK");
                int position = data.getIntExtra(AppConstants.positionKey,0);
                feeds.get(position).setEngagement(engagement);
                feedAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Like results with the row position. Only the like action type is handled; other types are
     * ignored.
     */
    public EngagementPositionCallback likeCallback = new EngagementPositionCallback() {
        @Override
        public void onItemSuccess(String engagementType, EngagementBean data, int position) {
            try {
                if (data != null) {
                    if (AppConstants.likeAction.equals(engagementType)) {
                        // The engagement in the response has a different type from the one a row
                        // holds, so it is written to JSON and read back as
                        // FeedDataBean.Engagement; Gson copies fields whose names match.
                        String engagementJson = new Gson().toJson(data.getData().getEngagement());
                        FeedDataBean.Engagement engagement = (new Gson()).fromJson(engagementJson, FeedDataBean.Engagement.class);
                        if (engagement != null) {
                            feeds.get(position).setEngagement(engagement);
                        }
                        // Notify adapter
                        feedAdapter.notifyDataSetChanged();
                        // Sends an interaction event with the liked row's id and title; the
                        // remaining arguments are passed as null.
                        AppUtils.sendAnalyticsEvent(getActivity(), getActivity().getResources().getString(R.string.interaction),
                                getActivity().getResources().getString(R.string.scr_home_action),
                                feeds.get(position).getId(),
                                feeds.get(position).getTitle(),
                                getActivity().getResources().getString(R.string.scr_home),
                                getActivity().getResources().getString(R.string.like),
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null,
                                null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onItemFailure(String engagementType, EngagementBean data, int position) {
            // data must be non-null here, since its message is read directly.
            showToast(getActivity(), data.getMessage());
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // With a null parent, the root element's layout attributes are not resolved against a
        // container; the returned view is attached by the framework.
        View view = inflater.inflate(R.layout.fragment_home_layout, null);
        readArguments();
        bindViews(view);
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length >= 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (null != pendingDownloadUrl) {
                        if (hasUsableNetwork(getActivity())) {
                            RemoteService.downloadFile(getActivity(), pendingDownloadUrl);
                        }
                    }
                }
            }
        }
    }
}
