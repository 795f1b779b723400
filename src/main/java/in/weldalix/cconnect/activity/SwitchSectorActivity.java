/*
 * Lists sectors from the master-data endpoint with server-side search, in one of two modes chosen
 * by the FROM_SCREEN extra. Mode 1 edits the user's interests: it shows a save button, preselects
 * the stored sector ids and keeps the picks in the static selectedSectors list, which addSector
 * and removeSector update. Any other value only lists sectors, with no save. Saving posts the user
 * code and the selected ids. An OK code returns result 100 with UPDATE_SUCCESS and closes the
 * screen; any other code closes it with the server's message. Request failures and offline states
 * swap the list and search bar for an error panel whose retry text reloads.
 */
package in.weldalix.cconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import in.weldalix.cconnect.adapter.SectorAdapter;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SwitchSectorActivity extends AppCompatActivity {

    private RecyclerView sectorRecyclerView;
    private ImageView closeButton, searchButton, clearButton;
    private TextView noDataText, saveButton, titleText;
    private ProgressBar progressBar;
    /**
     * Replaced by each successful response that has a sector list.
     */
    private ArrayList<MasterDataBean.SectorWithParent> sectors;
    /**
     * Comes from the FROM_SCREEN extra and defaults to 0. Only the value 1 selects
     * interest-editing mode, which affects the save button, the title, the adapter and the tracked
     * screen name.
     */
    private int sourceScreen;
    /**
     * Static, so it outlives this activity instance. It is recreated only in mode 1; in other
     * modes it keeps whatever an earlier instance left, or stays null if none ran.
     */
    public static ArrayList<String> selectedSectors;
    /**
     * Interest ids loaded from preferences in mode 1 and used to seed selectedSectors.
     */
    private ArrayList<String> userSectors;
    private EditText searchEditText;
    private RelativeLayout errorContainer, searchContainer;
    private TextView errorMessage, retryText;
    /**
     * Method for fetching sectors from server.
     */

    private void loadSectors(final int searchFlag, final String searchParam) {
        // A searchFlag of 1 adds a search field to the body, for example
        // {"sectorWithParent":"true","search":"steel"}. A searchFlag of 0 sends only
        // sectorWithParent and lists every sector; searchParam is then ignored.
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = VolleyManager.getInstance(SwitchSectorActivity.this).getRequestQueue();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("sectorWithParent", "true");
            if (1 == searchFlag) {
                jsonObject.put("search", searchParam);
            }
            String url = AppConstants.baseUrl + ApiConstants.masterDataPath + ApiConstants.getMasterDataEndpoint;
            CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        if (response != null) {
                            String responseString = ((JSONObject) response).toString();
                            Gson gson = new Gson();
                            MasterDataBean masterDataBean = gson.fromJson(responseString, MasterDataBean.class);
                            // The keyboard is hidden for any parsed reply, so a search submitted
                            // from the IME ends with the list visible.
                            hideKeyboard(SwitchSectorActivity.this);
                            if (AppConstants.httpOk == masterDataBean.getCode()) {
                                sectorRecyclerView.setVisibility(View.VISIBLE);
                                searchContainer.setVisibility(View.VISIBLE);
                                errorContainer.setVisibility(View.GONE);
                                if (masterDataBean.getData().getSectorWithParent() != null) {
                                    sectors = masterDataBean.getData().getSectorWithParent();
                                    // An empty list shows the no-data text and hides the list. A
                                    // null list leaves the current list as it is and only hides
                                    // the progress bar.
                                    if (sectors.size() == 0) {
                                        noDataText.setVisibility(View.VISIBLE);
                                        progressBar.setVisibility(View.GONE);
                                        sectorRecyclerView.setVisibility(View.GONE);
                                    } else {
                                        sectorRecyclerView.setVisibility(View.VISIBLE);
                                        noDataText.setVisibility(View.GONE);
                                        showSectors(sectors);
                                    }
                                } else {
                                    progressBar.setVisibility(View.GONE);
                                }
                            } else {
                                // A non-OK body code is handled like a network failure: the error
                                // panel replaces both the list and the search bar.
                                progressBar.setVisibility(View.GONE);
                                errorContainer.setVisibility(View.VISIBLE);
                                errorMessage.setText(getResources().getString(R.string.api_failure_string));
                                sectorRecyclerView.setVisibility(View.GONE);
                                searchContainer.setVisibility(View.GONE);

                            }
                        }
                    } catch (Exception e) {
                        // Parse errors only hide the progress bar, leaving whatever list or panel
                        // was visible before.
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Any Volley error, including timeouts, shows the generic failure text; the
                    // retry text reloads the full list.
                    progressBar.setVisibility(View.GONE);
                    errorContainer.setVisibility(View.VISIBLE);
                    errorMessage.setText(getResources().getString(R.string.api_failure_string));
                    sectorRecyclerView.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.GONE);
                }
            });
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void hideKeyboard(Context activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // If no view has focus, getCurrentFocus() is null and the exception is swallowed, so
            // the call has no effect.
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showSectors(ArrayList<MasterDataBean.SectorWithParent> sectorsList) {
        try {
            // A new adapter is built for each response. sourceScreen is passed along so the
            // adapter can act according to the screen's mode.
            SectorAdapter sectorAdapter = new SectorAdapter(SwitchSectorActivity.this, sectorsList, sourceScreen);
            sectorRecyclerView.setAdapter(sectorAdapter);
            progressBar.setVisibility(View.GONE);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Method for saving user interested sectors to server.
     *
     * @param sectors JSON array of selected sector ids.
     */
    private void saveSelectedSectors(JSONArray sectors) {
        try {
            RequestQueue requestQueue = VolleyManager.getInstance(SwitchSectorActivity.this).getRequestQueue();
            JSONObject requestBody = new JSONObject();
            // The body pairs the stored user code with the id array, for example
            // {"userCode":"...","sectors":["12","15"]}.
            requestBody.put("userCode", AppPreferences.getUserCode(SwitchSectorActivity.this));
            requestBody.put("sectors", sectors);
            progressBar.setVisibility(View.VISIBLE);
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.saveUserInterestedSectorsEndpoint;
            CustomJsonRequest customJsonRequest = new CustomJsonRequest(Request.Method.POST, url, requestBody, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        if (response != null) {
                            // The progress bar is hidden before parsing, so a missing code or
                            // message field, which makes getInt or getString throw, leaves the
                            // screen open without it.
                            progressBar.setVisibility(View.GONE);
                            // On the OK code, the caller gets result 100; on any other code the
                            // screen just closes. Both branches show the server's message as a
                            // toast.
                            if (AppConstants.httpOk == ((JSONObject) response).getInt("code")) {
                                returnUpdateSuccess();
                                AppUtils.showToast(SwitchSectorActivity.this, ((JSONObject) response).getString("message"));
                            } else {
                                finish();
                                AppUtils.showToast(SwitchSectorActivity.this, ((JSONObject) response).getString("message"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network error only hides the progress bar; the screen stays open with the
                    // selection intact and no message.
                    progressBar.setVisibility(View.GONE);
                }
            });
            customJsonRequest.setShouldCache(false);
            customJsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(customJsonRequest);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Depends on readIntentExtras having run first, because several branches here read
     * sourceScreen.
     */
    private void initViews() {
        sectorRecyclerView = (RecyclerView) findViewById(R.id.switch_recyclerView);
        closeButton = (ImageView) findViewById(R.id.img_close);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        saveButton = (TextView) findViewById(R.id.save_sectors_action);
        titleText = (TextView) findViewById(R.id.title_text);
        searchButton = (ImageView) findViewById(R.id.image_search);
        searchEditText = (EditText) findViewById(R.id.edit_search);
        // searchTextWatcher is a field initialised at construction, so it already exists when it
        // is attached here.
        searchEditText.addTextChangedListener(searchTextWatcher);
        noDataText = (TextView) findViewById(R.id.feed_no_data_available);
        clearButton = (ImageView) findViewById(R.id.image_clear);
        errorContainer = (RelativeLayout) findViewById(R.id.error_message_container);
        errorMessage = (TextView) findViewById(R.id.message_textView);
        retryText = (TextView) findViewById(R.id.retry_text);
        searchContainer = (RelativeLayout) findViewById(R.id.rel_search);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        sectorRecyclerView.setLayoutManager(linearLayoutManager);
        sectors = new ArrayList<>();
        userSectors = new ArrayList<>();
        // In mode 1 the selection starts from the stored interest ids. For example, stored
        // ["12","15"] gives two selected ids and a save button tinted colorPrimary; with no stored
        // ids the list starts empty.
        if (1 == sourceScreen) {
            saveButton.setVisibility(View.VISIBLE);
            selectedSectors = new ArrayList<>();
            titleText.setText(getResources().getString(R.string.tell_us_text));
            userSectors = AppPreferences.getInterestedSectorIds(this);
            if (userSectors != null) {
                selectedSectors.addAll(userSectors);
                if (selectedSectors.size() > 0)
                    saveButton.setBackgroundResource(R.color.colorPrimary);
            }
        } else {
            saveButton.setVisibility(View.GONE);
            titleText.setText(getResources().getString(R.string.switch_text));
        }
        // The first load lists every sector when online; when offline, the error panel shows until
        // the retry text succeeds.
        if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
            errorContainer.setVisibility(View.GONE);
            searchContainer.setVisibility(View.VISIBLE);
            sectorRecyclerView.setVisibility(View.VISIBLE);
            loadSectors(0, "");
        } else {
            errorContainer.setVisibility(View.VISIBLE);
            sectorRecyclerView.setVisibility(View.GONE);
            errorMessage.setText(getResources().getString(R.string.no_internet_connection));
            searchContainer.setVisibility(View.GONE);
        }
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        retryText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                    errorContainer.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.VISIBLE);
                    sectorRecyclerView.setVisibility(View.VISIBLE);
                    loadSectors(0, "");
                } else {
                    errorContainer.setVisibility(View.VISIBLE);
                    errorMessage.setText(getResources().getString(R.string.no_internet_connection));
                    sectorRecyclerView.setVisibility(View.GONE);
                    searchContainer.setVisibility(View.GONE);
                }
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Saving needs at least one selected id; with none, or with a null list, the
                    // tap does nothing.
                    if (selectedSectors != null && selectedSectors.size() >= 1) {
                        // Builds a JSON array of the id strings, for example ["12","15"].
                        JSONArray jsonArray = new JSONArray(selectedSectors);
                        if (jsonArray != null) {
                            if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                                saveSelectedSectors(jsonArray);
                            } else {
                                AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.no_internet_connection));
                            }
                        } else {
                            AppUtils.showToast(SwitchSectorActivity.this, "No are of interest selected");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    String searchString = searchEditText.getText().toString().trim();
                    // The trimmed query must have at least 3 characters. For example, "ab " trims
                    // to "ab", which is 2, so it shows the search error instead of querying.
                    if (!searchString.isEmpty() && searchString.length() >= 3) {
                        if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                            loadSectors(1, searchString);
                        } else {
                            AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    } else {
                        AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.search_err));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the IME search action is handled and consumed, with the same rules as the
                // search button; other actions return false so the default handling applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    try {
                        String searchString = searchEditText.getText().toString().trim();
                        if (!searchString.isEmpty() && searchString.length() >= 3) {
                            if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                                loadSectors(1, searchString);
                            } else {
                                AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.no_internet_connection));
                            }
                        } else {
                            AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.search_err));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text also fires searchTextWatcher, which hides the clear button.
                searchEditText.setText("");
                if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                    loadSectors(0, "");
                } else {
                    AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.no_internet_connection));
                }
            }
        });
    }

    private void readIntentExtras() {
        try {
            // Read before initViews so the mode is known when the views are set up.
            sourceScreen = getIntent().getIntExtra("FROM_SCREEN", 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The caller receives result code 100 with UPDATE_SUCCESS=true through its activity result,
     * and this screen closes.
     */
    private void returnUpdateSuccess() {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("UPDATE_SUCCESS", true);
        setResult(100, resultIntent);
        finish();
    }

    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The watcher fires on every edit but loads only when the text becomes empty,
            // restoring the full list; any non-empty text just shows the clear button.
            if (s.length() == 0) {
                clearButton.setVisibility(View.GONE);
                if (AppUtils.hasUsableNetwork(SwitchSectorActivity.this)) {
                    loadSectors(0, "");
                } else {
                    AppUtils.showToast(SwitchSectorActivity.this, getResources().getString(R.string.no_internet_connection));
                }
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /*
    Method to add sector selected for user interest.
     */
    public void addSector(String subsectorId) {
        try {
            // ArrayList allows duplicates, so adding an id twice keeps two entries. A null
            // selectedSectors, possible outside mode 1, throws here and is swallowed.
            selectedSectors.add(subsectorId);
            if (selectedSectors.size() >= 1) {
                saveButton.setBackgroundResource(R.color.colorPrimary);
            } else {
                saveButton.setBackgroundResource(R.color.light_grey);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /*
   Method to remove sector deselected for user interest.
  */
    public void removeSector(String subsectorId) {
        try {
            // Removes only the first equal entry; an id that is not present leaves the list
            // unchanged. The button turns grey only when the list becomes empty.
            selectedSectors.remove(subsectorId);
            if (selectedSectors.size() == 0) {
                saveButton.setBackgroundResource(R.color.light_grey);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_switch_sector_layout);
        readIntentExtras();
        initViews();
        // The screen name tracked depends on the mode; onDestroy stops the same name.
        if (sourceScreen == 1) {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_edit_aoi));
        } else {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_sector));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sourceScreen == 1) {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_edit_aoi));
        } else {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_sector));
        }
    }
}
