/*
 * Shows a paged, filterable list of feed posts loaded from the server. onCreateView wires the
 * views, then setupFilters adds an icon for each configured filter named All, Facebook or Twitter,
 * and the filter at position 0 starts the first load through loadFeeds. fetchFeeds posts one page
 * request; its response handler either replaces the list and adapter when resetPending is set or
 * appends to the list, and then stores the next page in nextKey. Filter taps and swipe refresh
 * restart at page 1, while the scroll listener requests nextKey once the end of the list is
 * reached, with loading preventing overlapping page requests.
 */
package in.weldalix.cconnect.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.WallFeedAdapter;
import in.weldalix.cconnect.interfaces.ActionMarker;
import in.weldalix.cconnect.model_beans.AppConfig;
import in.weldalix.cconnect.model_beans.FeedsModel;
import in.weldalix.cconnect.model_beans.FeedsResponseModel;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.ItemDividerDecoration;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class CiiFeedsFragment extends Fragment {
    com.google.gson.Gson gson = new com.google.gson.Gson();
    WallFeedAdapter adapter;
    LinearLayoutManager layoutManager;
    RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * nextKey is 0 after a restart, -1 once the server reports no further page, and otherwise the
     * page number to request next. filterIndex is only the loop counter of setupFilters.
     */
    private int nextKey, filterIndex;
    /**
     * loading blocks extra page requests from the scroll listener; resetPending tells the next
     * successful response to replace the list instead of appending to it.
     */
    private boolean loading=false, resetPending;
    /**
     * The filter value fields keep each name exactly as spelled in the app config, since matching
     * ignores case, and that spelling is what gets sent as feedType.
     */
    private String feedType, allFilterValue="", facebookFilterValue="", twitterFilterValue="";
    TextView noResultText;
    private TextView errorText, retryText;
    private ImageView allFilter, facebookFilter,twitterFilter;
    private LinearLayout filterContainer;
    /**
     * Kept when the fragment instance outlives its view; after a reset response it points to the
     * same list object that the new adapter was built with.
     */
    private ArrayList<FeedsModel> feeds;
    private AppBarLayout appBar;
    private RelativeLayout errorContainer;
    /**
     * Null when no app config is loaded; org.json's put removes a key when given a null value, so
     * the request then has no storeId field.
     */
    String storeId;
    private ProgressBar progressBar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_cii_feeds_layout, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh_layout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recylerview);
        layoutManager = new LinearLayoutManager(getActivity());
        noResultText = (TextView) view.findViewById(R.id.tv_no_result_found);
        // The filter icons are created in code instead of being inflated, and the same three
        // instances are reused each time setupFilters runs again.
        allFilter = new ImageView(getActivity());
        facebookFilter = new ImageView(getActivity());
        twitterFilter = new ImageView(getActivity());
        filterContainer = (LinearLayout) view.findViewById(R.id.filter_linear);
        appBar = (AppBarLayout) view.findViewById(R.id.appbar);
        errorContainer = (RelativeLayout) view.findViewById(R.id.error_message_container);
        errorText = (TextView) view.findViewById(R.id.message_textView);
        retryText = (TextView) view.findViewById(R.id.retry_text);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);

        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        ItemDividerDecoration itemDividerDecoration = new ItemDividerDecoration(5);
        recyclerView.addItemDecoration(itemDividerDecoration);
        loadStoreId();


        setupFilters();


        if(feeds == null) {
            feeds = new ArrayList<>();
        }

        // The recycler view is given an adapter only when a reset response arrives in fetchFeeds;
        // until then this adapter only holds the list.
        if(adapter == null) {
            adapter = new WallFeedAdapter(getActivity(), feeds, recyclerView, layoutManager);
        }
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(AppUtils.hasUsableNetwork(getActivity())) {
                    // The reused icons must first leave their old parent, because addView throws
                    // for a view that already has one; setupFilters then also starts a fresh load
                    // of the first filter.
                    filterContainer.removeAllViews();
                    setupFilters();
                }
            }
        });
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts the current filter at page 1: the list is emptied at once, and
                // resetPending makes the answer replace the list.
                nextKey = 0;
                if (AppUtils.hasUsableNetwork(getActivity())) {
                    feeds.clear();
                    adapter.notifyDataSetChanged();
                    fetchFeeds(1,feedType);
                    recyclerView.setVisibility(View.VISIBLE);
                    appBar.setVisibility(View.VISIBLE);
                    errorContainer.setVisibility(View.GONE);
                    resetPending = true;
                } else {
                    recyclerView.setVisibility(View.GONE);
                    appBar.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorText.setText(getResources().getString(R.string.no_internet_connection));
                }
                // The swipe spinner stops at once; the progress bar that fetchFeeds shows marks
                // the pending request instead.
                swipeRefresh.setRefreshing(false);

            }
        });

        adapter.setListener(new ActionMarker() {

        });


        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // Example: 3 visible children, first visible position 7 and 10 items in total give
                // 10 >= 10, so the end is reached. The check runs on scroll state changes, such as
                // a drag starting or a fling settling, not on every scrolled pixel.
                int scrolledThroughCount = visibleItemCount + layoutManager.findFirstVisibleItemPosition();

                // loading is set only when a page request is sent, and a 200 response or a failed
                // request clears it. Until then, further scroll events start no new page request.
                // A non-200 code leaves it set.
                if (scrolledThroughCount >= totalItemCount) {
                    Log.d("...", "-----Reached Last Item");

                    //We load a new chunk only if the previous loading has finished.
                    if (!loading) {
                        //We load the next chunk if the last loaded chunk was not the last chunk
                        if (nextKey != -1) {
                            // Without a network no request is sent and loading stays false, so a
                            // later scroll state change tries again.
                            if (AppUtils.hasUsableNetwork(getActivity())) {
                                //Set loading=true so that this if() block won't get executed again until the current loading has finished.
                                loading = true;
                                fetchFeeds(nextKey,feedType);
                            }
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        return view;
    }


    void fetchFeeds(int page, final String feedType){

        RequestQueue httpClient = VolleyManager.getInstance(getActivity()).getRequestQueue();
        // Every page comes from the same endpoint; only the JSON body differs between requests.
        String url = AppConstants.baseUrl + ApiConstants.chunkDataPath + ApiConstants.feedVersion;
        JSONObject params = new JSONObject();
        progressBar.setVisibility(View.VISIBLE);
        try {
            // superStoreId is always 0. If building the body throws, the error is printed and the
            // request is still sent with whatever fields were added before the failure.
            params.put("superStoreId",0);
            params.put("storeId",storeId);
            params.put("feedType" ,feedType);
            params.put("page",page);
            params.put("locale",AppPreferences.getLocaleJson(getActivity()));
            AppUtils.printMessage("GET FEED REQUEST " + params);
        }catch (Exception e){
            e.printStackTrace();
        }
        CustomJsonRequest request = new CustomJsonRequest(url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppUtils.printMessage("GET FEED RESP " + response);
                try {
                    // A response without a code field changes nothing here: the progress bar stays
                    // visible and loading keeps its value.
                    if(response.has("code")){
                        progressBar.setVisibility(View.GONE);
                        if(response.getInt("code") == 200) {
                            noResultText.setVisibility(View.GONE);
                            errorContainer.setVisibility(View.GONE);
                            recyclerView.setVisibility(View.VISIBLE);

                            JSONObject data = response.getJSONObject("data");
                            loading = false;
                            try {
                                FeedsResponseModel feedBean = gson.fromJson(data.toString(), FeedsResponseModel.class);

                                // Reset path: the old list is cleared, then feeds is pointed at
                                // the parsed list and a new adapter is built on that same list
                                // object. Later appends to feeds, followed by
                                // notifyDataSetChanged, therefore act on the list the adapter was
                                // given. Only a non-null list replaces the adapter.
                                if(resetPending) {
                                    feeds.clear();
                                    feeds = feedBean.getData();
                                    AppUtils.printMessage("FEED LIST SET " + new com.google.gson.Gson().toJson(feeds));
                                    if(feeds != null){
                                        adapter = new WallFeedAdapter(getActivity(), feedBean.getData(), recyclerView, layoutManager);
                                        recyclerView.setAdapter(adapter);
                                        if(nextKey != 0){
                                            adapter.clearPending();
                                        }
                                    }
                                    resetPending = false;
                                }
                                else {
                                    // Append path: the new page joins the existing list, and the
                                    // adapter is told that its whole data set changed.
                                    feeds.addAll(feedBean.getData());
                                    adapter.notifyDataSetChanged();
                                    adapter.clearPending();
                                }

                                String next = feedBean.getNext();
                                // An empty or null "next" ends paging with -1. A non-numeric value
                                // throws NumberFormatException, which is caught below and leaves
                                // nextKey unchanged.
                                if (next == null || next.equalsIgnoreCase("")){
                                    nextKey =-1;
                                }else{
                                    // For example, next "3" makes the next end-of-list scroll
                                    // request page 3.
                                    nextKey = Integer.parseInt(feedBean.getNext());
                                }
                                AppUtils.printMessage("NEXT KEY " + nextKey);
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }else{

                            // A missing message field throws JSONException, which the outer
                            // handler catches, so the error container is then not shown.
                            String errorMessage = response.getString("message");
                            errorContainer.setVisibility(View.VISIBLE);
                            errorText.setText(errorMessage);

                            recyclerView.setVisibility(View.GONE);

                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }


            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // Clearing loading lets the scroll listener try again. resetPending keeps its
                // value, so after a failed restart the next successful answer still replaces the
                // list. No error message is shown.
                loading = false;
            }
        });
        request.setShouldCache(false);

        // One retry with the same timeout, because the backoff multiplier is 1.0.
        request.setRetryPolicy(
                new DefaultRetryPolicy(
                        AppConstants.requestTimeoutMs,
                        1,
                        1.0F));

        // Page 1 starts the list again (first load, filter tap or refresh), so answers still
        // pending for the old list are cancelled and cannot replace or join the new one.
        if (page == 1) {
            httpClient.cancelAll(this);
        }
        // Cancelling happens before this request is tagged and queued, so the new page-1 request
        // is never cancelled by its own call.
        request.setTag(this);
        httpClient.add(request);

    }

    private void setupFilters() {
        try {
            AppConfig appConfig = AppUtils.loadAppConfig(getActivity());
            if(appConfig != null){

                ArrayList<String> filter = appConfig.getData().getCiiFilters();
                String allFilterName = "All";
                if(filter!= null) {
                    // Each configured name is matched against All, Facebook and Twitter with case
                    // ignored; any other name adds nothing. A repeated name would add the same
                    // icon a second time, addView then throws, and the outer catch ends the loop
                    // at that point.
                    for (filterIndex = 0; filterIndex < filter.size(); filterIndex++) {

                        if(filter.get(filterIndex).equalsIgnoreCase(allFilterName)){
                            allFilter.setId(R.id.All);

                            allFilterValue = filter.get(filterIndex);
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            params.weight = 1;


                            filterContainer.addView(allFilter, params);
                            // The All icon starts with its active image, while the Facebook and
                            // Twitter icons start with their inactive images.
                            allFilter.setImageResource(R.drawable.all_filter_active);

                            // Only the filter at position 0 starts the first load, so if that
                            // entry matches none of the three names, no feed loads until a tap or
                            // a refresh.
                            if(filterIndex == 0){
                                loadFeeds(allFilterValue);
                            }


                            allFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Each tap selects its filter, swaps the three images so only
                                    // the tapped icon looks active, and restarts at page 1.
                                    // Without a network it shows the no-connection message
                                    // instead, but the feed type and icons still change.
                                    feedType = allFilterValue;
                                    nextKey = 0;
                                    allFilter.setImageResource(R.drawable.all_filter_active);
                                    facebookFilter.setImageResource(R.drawable.facebook_filter);
                                    twitterFilter.setImageResource(R.drawable.twitter_filter);
                                    if (AppUtils.hasUsableNetwork(getActivity())){
                                        errorContainer.setVisibility(view.GONE);
                                        appBar.setVisibility(view.VISIBLE);
                                        recyclerView.setVisibility(view.VISIBLE);
                                        fetchFeeds(1,feedType);
                                        resetPending = true;
                                    }else {
                                        errorContainer.setVisibility(view.VISIBLE);
                                        appBar.setVisibility(view.GONE);
                                        errorText.setText(getResources().getString(R.string.no_internet_connection));
                                        recyclerView.setVisibility(view.GONE);
                                    }
                                }
                            });

                        }
                        if(filter.get(filterIndex).equalsIgnoreCase("Facebook")){
                            facebookFilter.setId(R.id.Facebook);

                            facebookFilterValue = filter.get(filterIndex);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            params.weight = 1;


                            filterContainer.addView(facebookFilter, params);
                            facebookFilter.setImageResource(R.drawable.facebook_filter);

                            if(filterIndex == 0){
                                loadFeeds(facebookFilterValue);
                            }

                            facebookFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same flow as the All icon, with the Facebook icon shown as
                                    // active.
                                    feedType = facebookFilterValue;
                                    nextKey = 0;
                                    allFilter.setImageResource(R.drawable.all_filter );
                                    facebookFilter.setImageResource(R.drawable.facebook_filter_active);
                                    twitterFilter.setImageResource(R.drawable.twitter_filter);
                                    if (AppUtils.hasUsableNetwork(getActivity())){
                                        errorContainer.setVisibility(view.GONE);
                                        recyclerView.setVisibility(view.VISIBLE);
                                        appBar.setVisibility(view.VISIBLE);
                                        fetchFeeds(1,feedType);
                                        resetPending = true;
                                    }else {
                                        errorContainer.setVisibility(view.VISIBLE);
                                        appBar.setVisibility(view.GONE);
                                        errorText.setText(getResources().getString(R.string.no_internet_connection));
                                        recyclerView.setVisibility(view.GONE);

                                    }
                                }
                            });
                        }
                        if(filter.get(filterIndex).equalsIgnoreCase("Twitter")){
                            twitterFilter.setId(R.id.Twitter);

                            twitterFilterValue = filter.get(filterIndex);

                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            params.gravity = Gravity.CENTER;
                            params.weight = 1;

                            filterContainer.addView(twitterFilter, params);
                            twitterFilter.setImageResource(R.drawable.twitter_filter);

                            if(filterIndex == 0){
                                loadFeeds(twitterFilterValue);
                            }


                            twitterFilter.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Same flow as the All icon, with the Twitter icon shown as
                                    // active.
                                    feedType = twitterFilterValue;
                                    nextKey = 0;
                                    allFilter.setImageResource(R.drawable.all_filter);
                                    facebookFilter.setImageResource(R.drawable.facebook_filter);
                                    twitterFilter.setImageResource(R.drawable.twitter_filter_active);
                                    if (AppUtils.hasUsableNetwork(getActivity())){
                                        errorContainer.setVisibility(view.GONE);
                                        recyclerView.setVisibility(view.VISIBLE);
                                        appBar.setVisibility(view.VISIBLE);
                                        fetchFeeds(1,feedType);
                                        resetPending = true;
                                    }else {
                                        errorContainer.setVisibility(view.VISIBLE);
                                        appBar.setVisibility(view.GONE);
                                        errorText.setText(getResources().getString(R.string.no_internet_connection));
                                        recyclerView.setVisibility(view.GONE);

                                    }
                                }
                            });
                        }



                    }

                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadStoreId() {
        AppConfig appConfig = AppUtils.loadAppConfig(getActivity());
        // Without an app config, storeId keeps its earlier value, which is null until a config has
        // been found.
        if(appConfig!=null){
            storeId = appConfig.getData().getStoreId();
        }
    }

    private void loadFeeds(String feedValue) {

        try {
            if (AppUtils.hasUsableNetwork(getActivity())){
                errorContainer.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                appBar.setVisibility(View.VISIBLE);
                fetchFeeds(1,feedValue);
                // feedType and nextKey are set as a filter tap sets them, so later refreshes and
                // page requests use this filter; without a network neither is changed.
                feedType = feedValue;
                nextKey = 0;
                resetPending = true;
            }else {
                errorContainer.setVisibility(View.VISIBLE);
                errorText.setText(getResources().getString(R.string.no_internet_connection));
                recyclerView.setVisibility(View.GONE);
                appBar.setVisibility(View.GONE);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
