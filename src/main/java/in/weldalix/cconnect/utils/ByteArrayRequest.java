/*
 * Volley request that hands the response body to its listener as raw bytes, with optional form
 * parameters. RemoteService.downloadFile uses it to fetch a file into memory before writing it to
 * storage.
 */
package in.weldalix.cconnect.utils;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {

    private final Response.Listener<byte[]> listener;
    private Map<String, String> params;

    public ByteArrayRequest(int mMethod,
                                   String mUrl,
                                   Response.Listener<byte[]> listener,
                                   Response.ErrorListener errorListener, HashMap<String,String> params) {
        super(mMethod, mUrl, errorListener);
        // this request would never use cache.
        setShouldCache(false);
        this.listener = listener;
        this.params = params;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        listener.onResponse(response);
    }

    /**
     * Returns the map given to the constructor, which downloadFile passes as null; with no
     * parameters Volley sends no form body.
     */
    @Override
    protected Map<String, String> getParams()
    {
        return this.params;
    };


    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // Passes the body through unchanged. The cache headers are parsed only to fill the entry
        // Volley expects, since caching is switched off for this request.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }
}
