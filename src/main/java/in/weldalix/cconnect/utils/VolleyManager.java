/*
 * Lazily creates one Volley request queue and one image loader for the whole process. The first
 * getInstance call builds them with the context it is given; later calls return the same object
 * and ignore their context argument.
 */
package in.weldalix.cconnect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class VolleyManager {

    private static VolleyManager instance;
    private RequestQueue requestQueue;
    private static ImageLoader imageLoader;


    private VolleyManager(Context context) {
        requestQueue = Volley.newRequestQueue(context);
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // LruCache counts entries by default, so at most 20 bitmaps are kept under the
                    // key string ImageLoader passes, and the least recently used one is evicted
                    // first.
                    private final LruCache<String, Bitmap> bitmapCache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return bitmapCache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        bitmapCache.put(url, bitmap);
                    }
                });
    }

    public static VolleyManager getInstance(Context context) {
        if (instance == null) {
            instance = new VolleyManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
