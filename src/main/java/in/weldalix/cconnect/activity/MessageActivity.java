/*
 * Sends one text message to another member and closes itself once the server accepts it. onCreate
 * reads the serialized member from the intent, titles the toolbar with the member's name and wires
 * the send icon. A tap checks for text and a network, then calls sendMessage, which builds a JSON
 * body and queues a POST on the shared Volley queue. The response callbacks run later on the main
 * thread and hide the progress bar that sendMessage showed. The member field is set in onCreate
 * and then read again inside sendMessage, so sending depends on onCreate having run first.
 */
package in.weldalix.cconnect.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.MembersBean;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.VolleyManager;

import org.json.JSONObject;

/**
 * Writes a message to the "member" extra. Send posts it with the stored user code; a code of
 * httpOk closes the screen, and either way the server's message is shown.
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * The recipient, read from the "member" extra in onCreate; sendMessage takes its user code
     * from here.
     */
    private MembersBean.Data member;
    private EditText messageInput;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The cast expects a MembersBean.Data, which is Serializable so it can travel as an extra.
        member = (MembersBean.Data) getIntent().getSerializableExtra("member");
        getSupportActionBar().setTitle(member.getName());
        messageInput = (EditText) findViewById(R.id.edit_message);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        ImageView sendButton = (ImageView) findViewById(R.id.image_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty text is not sent.
                if (messageInput.getText().toString().trim().isEmpty()) {
                    return;
                }
                // The network check comes before sendMessage, so with no network nothing is queued
                // and the progress bar stays hidden.
                if (AppUtils.hasUsableNetwork(MessageActivity.this)) {
                    // The text is trimmed before sending, so "  hello  " goes to the server as
                    // "hello".
                    sendMessage(messageInput.getText().toString().trim());
                } else {
                    AppUtils.showToast(MessageActivity.this, getResources().getString(R.string.no_internet_connection));
                }
            }
        });
    }

    /**
     * Shows the progress bar, then queues the POST; the bar is hidden again only by one of the two
     * response callbacks.
     */
    private void sendMessage(String message) {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue queue = VolleyManager.getInstance(this).getRequestQueue();
            JSONObject params = new JSONObject();
            // The sender is the user code kept in AppPreferences, and the recipient is the member
            // passed in.
            params.put("userCode", AppPreferences.getUserCode(this));
            params.put("toUserCode", member.getUser_code());
            params.put("message", message);
            // The endpoint URL is the base URL, the message path and the send endpoint joined with
            // no separator added here.
            String url = AppConstants.baseUrl + ApiConstants.messagePath + ApiConstants.sendMessageEndpoint;
            CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progressBar.setVisibility(View.GONE);
                    try {
                        // If the reply has no "message", getString throws before the code is
                        // checked, so the catch below leaves the screen open.
                        AppUtils.showToast(MessageActivity.this, response.getString("message"));
                        // Only a reply whose "code" equals httpOk finishes the activity; any other
                        // code leaves the typed text in place so it can be sent again.
                        if (AppConstants.httpOk == response.getInt("code")) {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On a network or server error only the progress bar is hidden; no toast is
                    // shown and the screen stays open.
                    progressBar.setVisibility(View.GONE);
                }
            });
            // Turning the cache off makes every send reach the network rather than be answered
            // from Volley's response cache.
            jsonRequest.setShouldCache(false);
            // Uses the app's own timeout with Volley's default retry count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            queue.add(jsonRequest);
        } catch (Exception e) {
            // If building the JSON body throws, the stack trace is printed and no request is
            // queued.
            e.printStackTrace();
        }
    }

    /**
     * The toolbar's up arrow finishes this screen rather than navigating to a parent activity.
     */
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
