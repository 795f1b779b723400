/*
 * Sends the app's server calls through the shared Volley queue from VolleyManager. Their JSON
 * replies are parsed with Gson and turned into stored preferences, follow-up calls or callbacks.
 * Each Volley request here is set up the same way: caching off, a timeout of
 * AppConstants.requestTimeoutMs with one retry, then added to the queue, with the reply handled
 * later in its listener. A reply counts as success only when its code matches AppConstants.httpOk.
 * Only fetchLocale and updateFirebaseToken react to network errors. Files are fetched either
 * through Volley and written by the app itself, or handed to the system DownloadManager.
 */
package in.weldalix.cconnect.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.interfaces.EngagementCallback;
import in.weldalix.cconnect.interfaces.EngagementPositionCallback;
import in.weldalix.cconnect.interfaces.RefreshListener;
import in.weldalix.cconnect.model_beans.EngagementBean;
import in.weldalix.cconnect.model_beans.IpToLocaleBean;
import in.weldalix.cconnect.model_beans.ProfileBean;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class RemoteService {
    /**
     * Posts the device's IP address for a locale lookup. It then calls AppUtils.sendLocationInfo
     * when the lookup succeeds and AppUtils.sendDeviceInfo otherwise.
     */
    public static void fetchLocale(final Context context) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();
            String ipAddress = AppUtils.getLocalIpAddress();
            // A null address is treated as empty, and an empty one skips the request, so neither
            // follow-up call is made in that case.
            if (ipAddress == null)
                ipAddress = "";

            if (!ipAddress.isEmpty()) {
                JSONObject payload = new JSONObject();
                payload.put("ip", ipAddress);
                String url = AppConstants.ip2LocationUrl;
                CustomJsonRequest jsonReq = new CustomJsonRequest(Request.Method.POST,
                        url, payload,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    Gson gson = new Gson();
                                    IpToLocaleBean ipToLocaleBean = gson.fromJson(response.toString(), IpToLocaleBean.class);
                                    // The OK code is turned into text before comparing, so the
                                    // status is matched as text. The raw reply is stored before
                                    // sendLocationInfo runs.
                                    if (String.valueOf(AppConstants.httpOk).equals(ipToLocaleBean.getStatusCode())) {
                                        AppPreferences.setIpToLocale(context, response.toString());
                                        AppUtils.sendLocationInfo(context);
                                    } else {
                                        AppUtils.sendDeviceInfo(context);
                                    }
                                } catch (Exception e) {
                                    // A reply that fails to parse, or an exception on the success
                                    // path, also falls back to sendDeviceInfo.
                                    AppUtils.sendDeviceInfo(context);

                                    e.printStackTrace();
                                }
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppUtils.sendDeviceInfo(context);
                    }

                });
                jsonReq.setShouldCache(false);
                // One retry means at most two attempts. Volley raises the timeout by the backoff
                // multiplier before the retry: with the default multiplier of 1, a 10000 ms limit
                // becomes 20000 ms for the second attempt.
                jsonReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                        DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                rQueue.add(jsonReq);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Fetches the user's profile, caches its interested sectors, then calls
     * refreshListener.onRefresh. The listener is not called when the reply is not OK, fails to
     * parse or the request fails.
     */
    public static void syncInterestedSectors(final Context context, final RefreshListener refreshListener) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();
            JSONObject payload = new JSONObject();
            // With no user code stored the value is null, and org.json's put then leaves the key
            // out of the payload.
            payload.put("userCode", AppPreferences.getUserCode(context));
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.getUserProfileEndpoint;
            CustomJsonRequest jsonReq = new CustomJsonRequest(Request.Method.POST,
                    url, payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (response != null) {
                                    Gson gson = new Gson();
                                    ProfileBean profile = gson.fromJson(response.toString(), ProfileBean.class);
                                    if (AppConstants.httpOk == profile.getCode()) {
                                        String interestedSectors =
                                                new Gson().toJson(profile.getData().getInterested_sectors());


                                        // Stored before onRefresh runs, so anything the listener
                                        // reads through getInterestedSectors already sees the new
                                        // list.
                                        AppPreferences.setInterestedSectors(context, interestedSectors);
                                        refreshListener.onRefresh();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

            });
            jsonReq.setShouldCache(false);
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsonReq);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Loads the file at url into memory through Volley, then writes it into the public Downloads
     * directory under the url's last path segment. A start toast and a success toast are shown; a
     * network error shows nothing further.
     */
    public static void downloadFile(final Context context, final String url) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();
            // A one-element array because the listener is an anonymous class and can only capture
            // final locals. It holds the byte count of the latest read.
            final int[] bytesRead = new int[1];
            AppUtils.showToast(context, context.getResources().getString(R.string.download_start));
            // The trailing null passes no form parameters, so this GET carries no body.
            ByteArrayRequest byteArrayRequest = new ByteArrayRequest(Request.Method.GET,
                    url,
                    new Response.Listener<byte[]>() {
                        @Override
                        public void onResponse(byte[] response) {
                            try {
                                // Takes the text after the last slash, so files/report.pdf gives
                                // report.pdf. A url without any slash is used whole, because
                                // lastIndexOf returns -1.
                                String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
                                InputStream is = new ByteArrayInputStream(response);
                                File extStore = Environment.getExternalStoragePublicDirectory(
                                        Environment.DIRECTORY_DOWNLOADS);
                                File file = new File(extStore, fileName);

                                // An existing file with the same name is overwritten, because
                                // FileOutputStream truncates it when opening.
                                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file));
                                long total = 0;
                                byte[] buffer = new byte[1024];
                                // Copies the in-memory body in 1024-byte chunks until read returns
                                // -1 at the end of the array.
                                while ((bytesRead[0] = is.read(buffer)) != -1) {
                                    total = total + bytesRead[0];
                                    bos.write(buffer, 0, bytesRead[0]);
                                }
                                AppUtils.showToast(context, context.getResources().getString(R.string.download_success_message));
                                bos.flush();
                                bos.close();
                                is.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

            }, null);


            byteArrayRequest.setShouldCache(false);
            byteArrayRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(byteArrayRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Posts an engagement payload to one of three endpoints chosen by action, then reports the
     * parsed EngagementBean: onSuccess when its code is OK, onFailure otherwise. A network error
     * or a reply that fails to parse reaches neither callback.
     */
    public static void sendEngagement(final Context context,
                                      JSONObject payload, final String action,
                                      final EngagementCallback callback) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();

            // actions are compared by reference against the shared constants
            String url;
            // The caller must pass the AppConstants.deleteAction or AppConstants.abuseAction
            // object itself. A different String instance with equal text goes to the save
            // endpoint.
            if (AppConstants.deleteAction == action) {
                url = AppConstants.baseUrl + ApiConstants.engagementPath + ApiConstants.removeCommentEndpoint;
            } else if (AppConstants.abuseAction == action) {
                url = AppConstants.baseUrl + ApiConstants.engagementPath + ApiConstants.abuseCommentEndpoint;
            } else {
                url = AppConstants.baseUrl + ApiConstants.engagementPath + ApiConstants.saveEngagementEndpoint;
            }
            CustomJsonRequest jsonReq = new CustomJsonRequest(Request.Method.POST,
                    url, payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Gson gson = new Gson();
                                EngagementBean engagementBean = gson.fromJson(response.toString(), EngagementBean.class);
                                if (engagementBean.getCode() == AppConstants.httpOk) {
                                    // The action is handed back unchanged, so one callback can
                                    // tell delete, abuse and save replies apart.
                                    callback.onSuccess(action, engagementBean);
                                } else {
                                    callback.onFailure(action, engagementBean);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

            });
            jsonReq.setShouldCache(false);
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Works like sendEngagement but always posts to the save endpoint, whatever the action. It
     * hands action and position back unchanged so the caller can update the list item at that
     * position.
     */
    public static void sendIndexedEngagement(final Context context,
                                             JSONObject payload, final String action,
                                             final EngagementPositionCallback callback,
                                             final int position) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();
            String url = AppConstants.baseUrl + ApiConstants.engagementPath + ApiConstants.saveEngagementEndpoint;
            CustomJsonRequest jsonReq = new CustomJsonRequest(Request.Method.POST,
                    url, payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                Gson gson = new Gson();
                                EngagementBean engagementBean = gson.fromJson(response.toString(), EngagementBean.class);
                                if (engagementBean.getCode() == AppConstants.httpOk) {
                                    callback.onItemSuccess(action, engagementBean, position);
                                } else {
                                    callback.onItemFailure(action, engagementBean, position);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }

            });
            jsonReq.setShouldCache(false);
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Sends the device id, the user code and the stored Firebase token to the server; the outcome
     * is only logged. A null user code or token leaves that key out of the payload.
     */
    public static void updateFirebaseToken(Context context) {
        try {
            RequestQueue rQueue = VolleyManager.getInstance(context).getRequestQueue();
            JSONObject payload = new JSONObject();

            String deviceId = AppUtils.getAndroidId(context);
            String firebaseToken = AppPreferences.getFirebaseToken(context);
            payload.put("deviceId", deviceId);
            payload.put("userCode", AppPreferences.getUserCode(context));
            payload.put("firebaseToken", firebaseToken);
            String url = AppConstants.baseUrl + ApiConstants.userPath + ApiConstants.updateTokenEndpoint;
            CustomJsonRequest jsonReq = new CustomJsonRequest(Request.Method.POST,
                    url, payload,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppUtils.printMessage("FIREBASE_TOKEN_UPDATE ON SERVER");
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    AppUtils.printMessage("FIREBASE_TOKEN_UPDATE FAIL ON SERVER");
                }

            });
            jsonReq.setShouldCache(false);
            jsonReq.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, 1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            rQueue.add(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hands the download to the system DownloadManager, which runs the transfer outside the app
     * and saves the file in the public Downloads directory under the url's last path segment.
     */
    public static void enqueueDownload(Context context,final String url) {

        try {

            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
            AppUtils.showToast(context, context.getResources().getString(R.string.download_start));
            DownloadManager downloadmanager = (DownloadManager) context.
                    getSystemService(Context.DOWNLOAD_SERVICE);
            Uri uri = Uri.parse(url);

            DownloadManager.Request request = new DownloadManager.Request(uri);
            // Allows Wi-Fi or mobile data, but the next line forbids transfer while roaming.
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setAllowedOverRoaming(false);
            request.setTitle("Downloading " + fileName);
            request.setDescription("Downloading " + fileName);
            // The download also appears in the system Downloads list.
            request.setVisibleInDownloadsUi(true);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
            Long reference = downloadmanager.enqueue(request);
            // The id returned by enqueue identifies this download to DownloadManager, and it is
            // appended to the shared AppConstants.downloadIds list.
            AppConstants.downloadIds.add(reference);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
