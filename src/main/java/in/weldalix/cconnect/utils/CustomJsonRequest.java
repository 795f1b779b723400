/*
 * Wraps Volley's JsonObjectRequest so responses go straight to the caller's listener. A timeout
 * first shows a long toast with the slow_internet_connection message, and then the error listener
 * runs. The toast uses a static context that CConnectApplication.onCreate sets through
 * setAppContext, so that call must happen before any request can time out. The remaining overrides
 * pass through to the base class, apart from the fixed content type.
 */
package in.weldalix.cconnect.utils;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;

import java.util.Map;

import org.json.JSONObject;

public class CustomJsonRequest extends JsonObjectRequest {
    private Response.Listener<JSONObject> listener;
    private Response.ErrorListener errorListener;
    JSONObject requestBody;
    Gson gson;
    /**
     * Shared by every request; CConnectApplication stores the application context here.
     */
    private static Context appContext;

    public CustomJsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url,jsonRequest, listener, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestBody = jsonRequest;
        // Only this constructor prints the request body to standard output; the four-argument one
        // does not.
        AppUtils.printMessage("CUSTOM JSON REQ "+jsonRequest);
        if(gson==null) {
            gson = new Gson();
        }
    }

    public CustomJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        this.listener = listener;
        this.errorListener = errorListener;
        this.requestBody = jsonRequest;
        if(gson==null) {
            gson = new Gson();
        }
    }

    public static void setAppContext(Context context){
        appContext = context;
    }

    protected void deliverJsonResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        return super.parseNetworkResponse(response);
    }

    @Override
    public void deliverError(VolleyError error) {
        if (error instanceof TimeoutError){
            // appContext must be set first, or this line throws NullPointerException before the
            // error listener is reached.
            Toast.makeText(appContext, appContext.getResources().getString(R.string.slow_internet_connection),
                    Toast.LENGTH_LONG).show();
        }
        // Runs for every error, timeouts included, so callers still get their callback after the
        // toast.
        errorListener.onErrorResponse(error);
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {
        return super.parseNetworkError(volleyError);
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        deliverJsonResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(final RetryPolicy retryPolicy) {
        return super.setRetryPolicy(retryPolicy);
    }

    @Override
    public Request<?> setCacheEntry(final Cache.Entry entry) {
        return super.setCacheEntry(entry);
    }

    @Override
    public String getBodyContentType() {
        // Leaves out the charset parameter the base JSON request adds, so the Content-Type header
        // is exactly application/json.
        return "application/json";

    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return super.getHeaders();
    }


}
