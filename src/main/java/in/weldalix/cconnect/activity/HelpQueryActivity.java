/*
 * Lets the user send a query under a chosen feedback type. onCreate loads the types from the
 * master-data service into a spinner whose first entry is a placeholder, keeping labels and server
 * ids in two lists offset by that placeholder. The submit button turns black and accepts clicks
 * only when a real type is selected and the trimmed text has at least 20 characters;
 * submitFeedback then posts the user code, the type id and the text. A success reply sends an
 * analytics event, shows the server message and closes the screen, while a failure reply sends the
 * failure event and keeps the screen open. A page visit is tracked from onCreate to onDestroy.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.MasterDataBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class HelpQueryActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    private EditText feedbackInput;
    private Spinner categorySpinner;
    private TextView submitButton;
    private ProgressBar progressBar;
    private ImageView backImage;
    /**
     * Index 0 holds the "select type" placeholder and index k+1 holds the type whose id is
     * categoryIds[k], so after a load this list is one longer than categoryIds.
     */
    private ArrayList<String> categoryLabels=new ArrayList<>();
    private ArrayList<Integer> categoryIds=new ArrayList<>();
    /**
     * An index into categoryIds equal to the spinner position minus 1. It keeps its last value
     * when the placeholder is picked, which submit never uses because its check needs a position
     * above 0.
     */
    private int selectedCategoryIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_query);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        bindViews();

        // Types are requested only with a network; offline, the spinner stays empty, so submit
        // cannot be enabled during this opening.
        if (AppUtils.hasUsableNetwork(HelpQueryActivity.this)) {

            loadFeedbackTypes();

        } else {
            AppUtils.showToast(HelpQueryActivity.this, getResources().getString(R.string.no_internet_connection));
        }

        // The listener is attached while the type request may still be pending; the spinner has no
        // items until the reply sets its adapter.
        categorySpinner.setOnItemSelectedListener(this);
        feedbackInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                try {
                    // Submit turns black only when a real type is chosen (position 0 is the
                    // placeholder, -1 an empty spinner) and the text has at least 20 characters
                    // after trimming. The same test appears in onItemSelected and the submit
                    // click, so change all three together.
                    if (!feedbackInput.getText().toString().trim().isEmpty() && categorySpinner.getSelectedItemPosition()>0&&feedbackInput.getText().toString().trim().length()>=20) {
                        submitButton.setBackgroundColor(ContextCompat.getColor(HelpQueryActivity.this, R.color.color_black));
                    } else {
                        submitButton.setBackgroundColor(ContextCompat.getColor(HelpQueryActivity.this, R.color.light_grey));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // The same test as the colour check guards the actual send, so a grey button
                    // ignores clicks.
                    if (!feedbackInput.getText().toString().trim().isEmpty() && categorySpinner.getSelectedItemPosition()>0&&feedbackInput.getText().toString().trim().length()>=20) {
                        if (AppUtils.hasUsableNetwork(HelpQueryActivity.this)) {
                            submitFeedback();

                        } else {
                            AppUtils.showToast(HelpQueryActivity.this, getResources().getString(R.string.no_internet_connection));
                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        });

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                finish();
            }
        });

        // Paired with trackPageVisitStop in onDestroy under the same screen name, so both calls
        // must use R.string.scr_queries.
        AppUtils.trackPageVisitStart(getApplicationContext(),getString(R.string.scr_queries));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        AppUtils.trackPageVisitStop(getApplicationContext(),getString(R.string.scr_queries));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the placeholder and is skipped. For example, position 2 gives index 1,
        // which selects categoryIds.get(1), the second loaded type.
        if (categorySpinner.getSelectedItemPosition()!=0){
            selectedCategoryIndex=categorySpinner.getSelectedItemPosition()-1;
        }

        try {
            if (!feedbackInput.getText().toString().trim().isEmpty() && categorySpinner.getSelectedItemPosition()>0&&feedbackInput.getText().toString().trim().length()>=20) {
                submitButton.setBackgroundColor(ContextCompat.getColor(HelpQueryActivity.this, R.color.color_black));
            } else {
                submitButton.setBackgroundColor(ContextCompat.getColor(HelpQueryActivity.this, R.color.light_grey));
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void bindViews() {
        feedbackInput = findViewById(R.id.input_feedback);
        categorySpinner = findViewById(R.id.spinner_category);
        submitButton = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progress_bar);
        backImage = findViewById(R.id.image_back);
    }

    /**
     * Posts the feedback and reads "message" and "code" directly from the reply JSON rather than
     * through a bean. A missing field throws, lands in the catch, and only hides the progress bar.
     */
    private void submitFeedback(){

        try {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue=VolleyManager.getInstance(this).getRequestQueue();
            JSONObject param=new JSONObject();
            // The text is sent as typed and untrimmed, even though the length check uses the
            // trimmed text.
            param.put("userCode", AppPreferences.getUserCode(this));
            // selectedCategoryIndex maps the spinner choice to the server id kept in the parallel
            // list.
            param.put("feedbackType",categoryIds.get(selectedCategoryIndex));
            param.put("feedback",feedbackInput.getText().toString());

            String url= AppConstants.baseUrl+ ApiConstants.feedbackPath+ApiConstants.saveFeedbackEndpoint;
            CustomJsonRequest jsonRequest=new CustomJsonRequest(Request.Method.POST, url, param, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    try {

                        if (response!=null){

                            // The listener is raw-typed, so the reply arrives as Object and is
                            // cast here.
                            JSONObject respObj=(JSONObject)response;

                            progressBar.setVisibility(View.GONE);

                            String message=respObj.getString("message");
                            int code=respObj.getInt("code");
                            // Both outcomes show the server's message. Only success sends the
                            // success event and finishes; a failure code leaves the text in place
                            // for another try.
                            if (AppConstants.httpOk==code){

                                AppUtils.sendAnalyticsEvent(getApplicationContext(),
                                        getString(R.string.interaction),
                                        getString(R.string.queries_action),
                                        null,
                                        null,
                                        getString(R.string.scr_queries),
                                        getString(R.string.queries_submitted),
                                        getString(R.string.success_action),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null);

                                AppUtils.showToast(HelpQueryActivity.this,message);
                                finish();

                            }else {

                                AppUtils.sendAnalyticsEvent(getApplicationContext(),
                                        getString(R.string.interaction),
                                        getString(R.string.queries_action),
                                        null,
                                        null,
                                        getString(R.string.scr_queries),
                                        getString(R.string.queries_submitted),
                                        getString(R.string.fail_action),
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null,
                                        null);

                                AppUtils.showToast(HelpQueryActivity.this,message);
                            }

                        }else {
                            // A null response just hides the progress bar, without a message.
                            progressBar.setVisibility(View.GONE);
                        }

                    }catch (Exception e){
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }

                }
            },new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);

                }
            });

            // Caching is off; the timeout comes from AppConstants, with Volley's default retry
            // count and backoff.
            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);

        }catch (Exception e){
            progressBar.setVisibility(View.GONE);
            e.printStackTrace();
        }

    }

    /**
     * Requests only the feedback-type list from the master-data service and fills the two parallel
     * lists. The lists are appended to and never cleared, so this must run once per activity, as
     * onCreate does.
     */
    private void loadFeedbackTypes(){

        try {

            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue= VolleyManager.getInstance(this).getRequestQueue();
            JSONObject param=new JSONObject();
            param.put("feedbackType","true");
            String url= AppConstants.baseUrl+ ApiConstants.masterDataPath+ApiConstants.getMasterDataEndpoint;

            CustomJsonRequest jsonRequest=new CustomJsonRequest(Request.Method.POST, url, param, new Response.Listener() {
                @Override
                public void onResponse(Object response) {

                    try {

                        // The progress bar is hidden first, so every reply that reaches this
                        // listener clears it, whatever follows.
                        progressBar.setVisibility(View.GONE);
                        if (response!=null){

                            JSONObject responseObj=(JSONObject)response;
                            Gson gson=new Gson();
                            MasterDataBean masterDataBean=gson.fromJson(responseObj.toString(), MasterDataBean.class);

                            if (AppConstants.httpOk==masterDataBean.getCode()){

                                // If the reply has no data or no feedback types, the spinner is
                                // left without an adapter and submit stays disabled.
                                if (masterDataBean.getData()!=null) {

                                    if (masterDataBean.getData().getFeedbackType()!=null){

                                        // The placeholder goes in before the loop so that spinner
                                        // position p lines up with categoryIds index p minus 1.
                                        categoryLabels.add(getString(R.string.select_type));
                                        for (int k=0;k<masterDataBean.getData().getFeedbackType().size();k++){

                                            categoryLabels.add(masterDataBean.getData().getFeedbackType().get(k).getType());
                                            categoryIds.add(masterDataBean.getData().getFeedbackType().get(k).getId());

                                        }

                                        // The adapter wraps categoryLabels directly, so any later
                                        // change to that list would need the adapter to be
                                        // notified.
                                        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(HelpQueryActivity.this,
                                                android.R.layout.simple_spinner_item, categoryLabels);
                                        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                        categorySpinner.setAdapter(arrayAdapter);

                                    }

                                }else {
                                    progressBar.setVisibility(View.GONE);
                                }

                            }else{
                                // A non-OK code shows the server's message.
                                progressBar.setVisibility(View.GONE);
                                AppUtils.showToast(HelpQueryActivity.this, masterDataBean.getMessage());
                            }
                        }else {
                            progressBar.setVisibility(View.GONE);
                        }

                    }catch (Exception e){
                        progressBar.setVisibility(View.GONE);
                        e.printStackTrace();
                    }
                }

            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    progressBar.setVisibility(View.GONE);

                }
            });

            jsonRequest.setShouldCache(false);
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);

        }catch (Exception e){

            e.printStackTrace();

        }

    }

}
