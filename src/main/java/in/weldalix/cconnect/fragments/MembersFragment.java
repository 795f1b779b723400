/*
 * Shows members as a two-column grid that is loaded page by page from a server with POST requests,
 * and supports search, sector and city filters chosen on FilterActivity, pull-to-refresh and
 * endless scrolling. initViews resets the query state, builds the grid and wires every listener,
 * and each user action ends in loadMembers. The fields page, searchQuery, selectedSectors and
 * selectedCities hold the shared query, and each request sends their current values. A response
 * either replaces or extends the list that is shared with the adapter, and sets the next page
 * number. Endless scrolling goes on only while that number is non-zero.
 */
package in.weldalix.cconnect.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.adapter.MemberAdapter;
import in.weldalix.cconnect.activity.FilterActivity;
import in.weldalix.cconnect.model_beans.MembersBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.EndlessScrollListener;
import in.weldalix.cconnect.utils.GridSpacingDecoration;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MembersFragment extends Fragment {

    /**
     * Gets this fragment as well as the list. After each successful load it is handed the current
     * list again with setMembers, because the members field may by then point to a different list
     * object.
     */
    private MemberAdapter memberAdapter;
    private ArrayList<MembersBean.Data> members;
    /**
     * Next page to request. It is 0 for the first request and also after a response that reports
     * page 0, and in that case scrolling stops loading more.
     */
    private int page = 0;
    /**
     * Sent as the search parameter, where empty means no search. It keeps the text exactly as
     * typed, with any surrounding spaces.
     */
    private String searchQuery = "";
    /**
     * Serves both as the request code when the filter screen is started and as the result code
     * onActivityResult expects back.
     */
    private int filterRequestCode =111;
    /**
     * Comma separated selection as the filter screen returns it, for example "a,b". It is passed
     * back to that screen so it opens with the current choice.
     */
    private String selectedSectorsText ="";
    private String selectedCitiesText ="";
    /**
     * Parsed from the comma separated texts in onActivityResult and sent as JSON arrays. A refresh
     * swaps in new empty lists.
     */
    public ArrayList<String> selectedSectors;
    public ArrayList<String> selectedCities;
    /**
     * Number shown in the badge beside the filter button, which is hidden while it is 0.
     */
    private int selectedFilterCount=0;
    private StaggeredGridLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private TextView filterCountText;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private ProgressBar progressBar;
    private LinearLayout mainProgressContainer;
    private FloatingActionButton filterButton;
    private RelativeLayout searchContainer;
    private EditText searchEdit;
    private ImageView searchIcon;
    private ImageView clearIcon;
    private FrameLayout fabContainer;
    private RelativeLayout errorContainer;
    private TextView errorMessage;
    private TextView retryText;


    /**
     * Every field is reset and rebuilt here, so a newly created view always starts from page 0
     * with no search and no filters. All the wiring sits in one try block, so an exception in one
     * step leaves the listeners that follow it unattached.
     */
    private void initViews(View rootView)
    {
        try {
            searchQuery = "";
            page = 0;
            selectedSectorsText = "";
            selectedCitiesText = "";
            selectedFilterCount = 0;

            filterCountText = (TextView)rootView.findViewById(R.id.txt_filter_count);
            filterCountText.setVisibility(View.GONE);
            recyclerView = (RecyclerView) rootView.findViewById(R.id.member_recyclerview);
            swipeRefresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipeRefresh_layout);
            progressBar = (ProgressBar)rootView.findViewById(R.id.progress_bar);
            mainProgressContainer=(LinearLayout)rootView.findViewById(R.id.main_progress_container);
            searchContainer = (RelativeLayout)rootView.findViewById(R.id.rel_search);
            searchEdit = (EditText)rootView.findViewById(R.id.edit_search);
            searchIcon = (ImageView)rootView.findViewById(R.id.image_search);
            clearIcon = (ImageView)rootView.findViewById(R.id.image_clear);
            filterButton = (FloatingActionButton)rootView.findViewById(R.id.btn_filter);
            fabContainer = (FrameLayout) rootView.findViewById(R.id.fab_container);
            errorContainer = (RelativeLayout)rootView.findViewById(R.id.error_message_container);
            errorMessage = (TextView)rootView.findViewById(R.id.message_textView);
            retryText = (TextView)rootView.findViewById(R.id.retry_text);
            selectedSectors = new ArrayList<>();
            selectedCities = new ArrayList<>();
            // Two columns scrolling vertically. The spacing decoration below is also given 2, so
            // its column spacing lines up with this layout.
            layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);

            // Converts 1dp to pixels for the screen density, so the gap has the same physical size
            // on every device.
            int spacingInPixels = dpToPx(1);
            recyclerView.addItemDecoration(new GridSpacingDecoration(2, spacingInPixels, true));

            members = new ArrayList<>();
            memberAdapter = new MemberAdapter(getActivity(), members, this);
            recyclerView.setAdapter(memberAdapter);
            recyclerView.setHasFixedSize(false);
            // The search bar stays hidden until the first response arrives or a refresh shows it.
            searchContainer.setVisibility(View.GONE);

            if(AppUtils.hasUsableNetwork(getActivity())) {
                recyclerView.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
                loadMembers();
            }
            else
            {
                recyclerView.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorMessage.setText(getResources().getString(R.string.no_internet_connection));
            }
            // Retry keeps the current page, search and filters and only repeats the load, as
            // reloadMembers does.
            retryText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reloadMembers();
                }
            });
            searchEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                    // The clear icon is visible only while the box holds text. Clearing the box
                    // from code hides it too, because this watcher also runs then.
                    if (s.toString().length() > 0)
                        clearIcon.setVisibility(View.VISIBLE);
                    else
                        clearIcon.setVisibility(View.GONE);
                }
            });

            filterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The filter screen opens only with a usable network. The analytics call has
                    // its own try block, so a failure there still lets the screen open.
                    if(AppUtils.hasUsableNetwork(getActivity())) {
                        try {
                            AppUtils.sendAnalyticsEvent(getActivity(), getResources().getString(R.string.interaction),
                                    getResources().getString(R.string.scr_member_action),
                                    null,null, getResources().getString(R.string.scr_member_detail),
                                    getResources().getString(R.string.filter_click),null,null,null,null,null,null,null,null,null,null);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        // These extra keys, "selceted_count" included, have to match the keys
                        // FilterActivity reads and returns.
                        Intent intent = new Intent(getActivity(), FilterActivity.class);
                        intent.putExtra("sectors", selectedSectorsText);
                        intent.putExtra("cities", selectedCitiesText);
                        intent.putExtra("selceted_count", selectedFilterCount);
                        startActivityForResult(intent, filterRequestCode);
                    }else{
                        AppUtils.showToast(getActivity(),getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            // Loads the next page when the list scrolls near its end.
            scrollListener = new EndlessScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    try {
                        // The callback's own page parameter hides the field, so the field is
                        // reached through MembersFragment.this. A value of 0 means the last
                        // response reported no further page, so nothing is loaded.
                        if (MembersFragment.this.page != 0) {
                            System.gc();
                            if (AppUtils.hasUsableNetwork(getActivity())) {
                                loadMembers();
                            }
                        }
                    }catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            };

            // Adds the scroll listener to RecyclerView
            recyclerView.addOnScrollListener(scrollListener);

            // A refresh discards the search, the filters and the badge, and reloads from page 0.
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    try {
                        if(AppUtils.hasUsableNetwork(getActivity())) {
                            // The list is cleared and the adapter notified first, so the old cards
                            // disappear at once instead of staying visible until the reply
                            // arrives.
                            members.clear();
                            memberAdapter.notifyDataSetChanged();
                            recyclerView.setVisibility(View.VISIBLE);
                            searchContainer.setVisibility(View.VISIBLE);
                            clearIcon.setVisibility(View.GONE);
                            searchEdit.setText("");
                            searchQuery = "";
                            page = 0;
                            selectedSectorsText = "";
                            selectedSectors = new ArrayList<>();
                            selectedCitiesText = "";
                            selectedCities = new ArrayList<>();
                            selectedFilterCount = 0;
                            filterCountText.setVisibility(View.GONE);
                            members.clear();

                            recyclerView.setVisibility(View.VISIBLE);
                            errorContainer.setVisibility(View.GONE);
                            filterButton.setVisibility(View.VISIBLE);
                            loadMembers();
                            // The request has only been queued at this point. The swipe spinner
                            // stops straight away, and the progress bar shown by loadMembers marks
                            // the wait instead.
                            swipeRefresh.setRefreshing(false);
                        }
                        else
                        {
                            swipeRefresh.setRefreshing(false);
                            recyclerView.setVisibility(View.GONE);
                            filterButton.setVisibility(View.GONE);
                            errorContainer.setVisibility(View.VISIBLE);
                            errorMessage.setText(getResources().getString(R.string.no_internet_connection));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                }
            });

            // Clears only the search and keeps the filters, then reloads from page 0.
            clearIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(AppUtils.hasUsableNetwork(getActivity()))
                    {
                        searchEdit.setText("");
                        members.clear();
                        memberAdapter.notifyDataSetChanged();
                        recyclerView.setVisibility(View.VISIBLE);
                        searchContainer.setVisibility(View.VISIBLE);
                        // This reads back the box that was just emptied, so the query becomes "".
                        // The clear icon hides through the text watcher.
                        searchQuery = searchEdit.getText().toString();
                        page = 0;
                        members.clear();
                        hideKeyboard();
                        loadMembers();
                        swipeRefresh.setRefreshing(false);
                    }
                    else
                    {
                        AppUtils.showToast(getActivity(),getResources().getString(R.string.no_internet_connection));
                    }
                }
            });

            searchIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if(AppUtils.hasUsableNetwork(getActivity())) {
                            // A search needs at least 3 characters after trimming. For example, "
                            // ab " trims to "ab", which has 2, so a toast shows and nothing loads,
                            // while " abc " passes and is sent untrimmed.
                            if (searchEdit.getText().toString() != null && !searchEdit.getText().toString().equalsIgnoreCase("")
                                    && searchEdit.getText().toString().trim().length() >= 3) {
                                members.clear();
                                memberAdapter.notifyDataSetChanged();
                                recyclerView.setVisibility(View.VISIBLE);
                                searchContainer.setVisibility(View.VISIBLE);
                                // The new query starts again at page 0 over an empty list, so
                                // results from the old query are not mixed in.
                                searchQuery = searchEdit.getText().toString();
                                page = 0;
                                members.clear();
                                hideKeyboard();
                                loadMembers();
                                swipeRefresh.setRefreshing(false);
                            } else {
                                AppUtils.showToast(getActivity(), getActivity().getString(R.string.search_err));
                            }
                        }
                        else
                        {
                            AppUtils.showToast(getActivity(),getResources().getString(R.string.no_internet_connection));
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initViews runs on each newly created view, so each one starts from page 0 with no
        // filters.
        View rootview = inflater.inflate(R.layout.fragment_member_layout,null);
        initViews(rootview);
        return rootview;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The result code, not the request code, is compared with filterRequestCode (111), so
            // FilterActivity has to finish with that code for the choice to apply.
            if(resultCode== filterRequestCode)
            {
                selectedSectorsText = data.getExtras().getString("sectors");
                selectedCitiesText = data.getExtras().getString("cities");
                selectedFilterCount = data.getExtras().getInt("selceted_count");
                // A new empty list makes the next response replace the grid's contents instead of
                // adding to them. The adapter keeps its old list until that response hands over
                // the new one.
                members =new ArrayList<>();
                page = 0;

                if(selectedFilterCount > 0)
                {
                    filterCountText.setVisibility(View.VISIBLE);
                    // The count is turned into a String first, because setText with an int would
                    // be taken as a string resource id.
                    filterCountText.setText(""+selectedFilterCount);
                }
                else
                    filterCountText.setVisibility(View.GONE);

                // Comma separated text is split into new list items, so "a,b" gives "a" and "b". Empty
                // text leaves an empty list, which is sent as [].
                if(selectedSectorsText.length() > 0)
                    selectedSectors = new ArrayList<>(Arrays.asList(selectedSectorsText.split(",")));
                else
                    selectedSectors = new ArrayList<>();
                if(selectedCitiesText.length() > 0)
                    selectedCities = new ArrayList<>(Arrays.asList(selectedCitiesText.split(",")));
                else
                    selectedCities = new ArrayList<>();

                loadMembers();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Builds the request from the current page, search and filter fields and queues it on the
     * shared Volley queue. On success it fills or extends the list and stores the next page
     * number, and on failure it swaps the grid for the error view. All UI work happens in the
     * callbacks, after this method has returned.
     */
    private void loadMembers()
    {
        try{
            JSONArray citiesArray, sectorsArray ;
            // Empty or null filter lists are sent as [], so the server always receives an array
            // for both keys.
            if(selectedCities != null && selectedCities.size() >= 1)
                citiesArray = new JSONArray(selectedCities);
            else
                citiesArray = new JSONArray();

            if(selectedSectors != null  && selectedSectors.size() >= 1)
                sectorsArray = new JSONArray(selectedSectors);
            else
                sectorsArray = new JSONArray();

            RequestQueue requestQueue = VolleyManager.getInstance(getActivity()).getRequestQueue();

            JSONObject postParam = new JSONObject();
            // The page number is sent as a string, so page 2 goes out as "2". The search, sectors
            // and cities match the grid's current state.
            postParam.put("page", ""+page);
            postParam.put("search", searchQuery);
            postParam.put("sectors", sectorsArray);
            postParam.put("cities", citiesArray);
            // The logged-in user's code is read from preferences on every request.
            postParam.put("userCode", AppPreferences.getUserCode(getActivity()));

            progressBar.setVisibility(View.VISIBLE);
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.getUsersEndpoint;
            CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST, url, postParam,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try{
                                Log.d("response members",response.toString());
                                if(response != null)
                                {
                                    progressBar.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                    searchContainer.setVisibility(View.VISIBLE);
                                    errorContainer.setVisibility(View.GONE);
                                    // Success is judged by the "code" field in the JSON body,
                                    // compared with AppConstants.httpOk, and not by the HTTP
                                    // status.
                                    if(AppConstants.httpOk == response.getInt("code"))
                                    {
                                        Gson gson = new Gson();
                                        // Gson maps the whole body onto MembersBean. The members
                                        // sit at data.data and the next page number at data.page.
                                        MembersBean bean = gson.fromJson(response.toString(), MembersBean.class);
                                        try
                                        {
                                            // An empty list is replaced by the bean's list, and a
                                            // non-empty one is extended. For example, a first page
                                            // of 20 becomes the list itself, and a second page of
                                            // 20 takes it to 40.
                                            if(members.size() > 0)
                                                members.addAll(bean.getData().getData());
                                            else
                                                members = bean.getData().getData();

                                            memberAdapter.setMembers(members);
                                            memberAdapter.notifyDataSetChanged();

                                            try {
                                                // The no-result toast appears whenever the returned
                                                // page is empty, later pages included, and not only
                                                // after a search.
                                                if (bean.getData().getData().size() == 0)
                                                    AppUtils.showToast(getActivity(), getString(R.string.no_search_result));
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }

                                        // The next page number comes from the server and is not
                                        // counted up here. A non-zero value is stored and the
                                        // scroll listener is reset so that it can fire again,
                                        // while 0 stops onLoadMore from loading any more.
                                        if (bean.getData().getPage() != 0) {
                                            page = bean.getData().getPage();
                                            scrollListener.reset();
                                        }else{
                                            page = 0;
                                        }
                                    }
                                    else
                                    {
                                        // A failure code hides the grid but leaves the filter
                                        // button and the current list as they were. Retry then
                                        // repeats the same request.
                                        errorContainer.setVisibility(View.VISIBLE);
                                        errorMessage.setText(getResources().getString(R.string.api_failure_string));
                                        recyclerView.setVisibility(View.GONE);
                                    }
                                }
                            }
                            catch (Exception e)
                            {

                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // A network failure hides the progress bar and shows the error view
                            // with its retry, as a failure code does.
                            progressBar.setVisibility(View.GONE);
                            errorContainer.setVisibility(View.VISIBLE);
                            errorMessage.setText(getResources().getString(R.string.api_failure_string));
                            recyclerView.setVisibility(View.GONE);
                        }
                    });

            // Caching is turned off for this request, so each page and search is fetched fresh.
            jsonRequest.setShouldCache(false);
            // One retry with a backoff multiplier of 1, so there are up to two attempts, each with
            // the same AppConstants.requestTimeoutMs timeout.
            RetryPolicy policy = new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1, 1f);
            jsonRequest.setRetryPolicy(policy);

            requestQueue.add(jsonRequest);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Hides the soft keyboard by the token of the focused view's window. If no view has focus, the
     * exception this causes is caught and the keyboard stays as it is.
     */
    private void hideKeyboard()
    {
        try{
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    0);
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Used by the retry text. It keeps the page, search and filters as they are, so it asks again
     * for the same page that failed.
     */
    private void reloadMembers()
    {
        try {
            if (AppUtils.hasUsableNetwork(getActivity())) {
                recyclerView.setVisibility(View.VISIBLE);
                filterButton.setVisibility(View.VISIBLE);
                errorContainer.setVisibility(View.GONE);
                loadMembers();
            } else {
                recyclerView.setVisibility(View.GONE);
                filterButton.setVisibility(View.GONE);
                errorContainer.setVisibility(View.VISIBLE);
                errorMessage.setText(getResources().getString(R.string.no_internet_connection));
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Rounds to the nearest pixel. For example, 1dp is 2px at density 2.0, and at density 1.5 the
     * 1.5px rounds up to 2.
     */
    private int dpToPx(int dp) {
        Resources r = getActivity().getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

}
