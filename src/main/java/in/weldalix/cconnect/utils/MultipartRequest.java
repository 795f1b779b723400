/*
 * Builds a multipart/form-data body in memory. Every entry from getParams() becomes a text part,
 * and every entry from getFileParts() becomes a file part with its own filename and content type.
 * A closing boundary ends the body. Subclasses supply the data by overriding those two methods. On
 * delivery the listener receives the raw NetworkResponse unparsed.
 */
package in.weldalix.cconnect.utils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * POSTs getParams() as text fields and getFileParts() as files in one multipart/form-data body,
 * and hands the raw NetworkResponse to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Chosen once per request, so the header from getBodyContentType and the separators written in
     * getBody always match; the text after volley- is the current time in milliseconds.
     */
    private final String boundary = "volley-" + System.currentTimeMillis();
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(int method, String url, Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    /**
     * The files to send, keyed by form field name; none by default.
     */
    protected Map<String, FilePart> getFileParts() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    // With params {a=1} and boundary volley-5, this writes --volley-5, a
                    // Content-Disposition line naming a, a blank line and then 1, each ended by
                    // CRLF.
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n\r\n"
                            + param.getValue() + "\r\n");
                }
            }
            Map<String, FilePart> files = getFileParts();
            if (files != null) {
                for (Map.Entry<String, FilePart> file : files.entrySet()) {
                    write(body, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + file.getKey() + "\"; filename=\""
                            + file.getValue().fileName + "\"\r\nContent-Type: " + file.getValue().type + "\r\n\r\n");
                    // File bytes are written as they are, not text-encoded, and are followed by
                    // CRLF before the next boundary.
                    body.write(file.getValue().content);
                    write(body, "\r\n");
                }
            }
            // The closing boundary carries two trailing dashes. It is written even when both maps
            // are null, which gives a body of only this line.
            write(body, "--" + boundary + "--\r\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes("UTF-8"));
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }

    /**
     * One file of the body: its name, bytes and MIME type, e.g. "image/jpeg".
     */
    public static class FilePart {
        private final String fileName;
        private final byte[] content;
        private final String type;

        public FilePart(String fileName, byte[] content, String type) {
            this.fileName = fileName;
            this.content = content;
            this.type = type;
        }
    }
}
