/*
 * Starts the app by posting the platform and package name to the config endpoint. It then routes
 * on the parsed reply: a nonzero maintenance flag opens ServerStateActivity with the server's
 * message, and a non-OK code or a failed request shows a RETRY snackbar that fetches again. A zero
 * flag starts ConfigCheckTask, which compares installed packages with the config's blocked list on
 * a worker thread. When nothing matches, onPostExecute starts analytics, shows the powered-by
 * text, syncs data, stores the raw config and schedules the next screen through the shared
 * handler. onDestroy clears that handler, so nothing opens after the user leaves.
 */
package in.weldalix.cconnect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import analytics.AnalyticsManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.interfaces.RefreshListener;
import in.weldalix.cconnect.model_beans.AnalyticsDetail;
import in.weldalix.cconnect.model_beans.AppConfig;
import in.weldalix.cconnect.utils.ApiConstants;
import in.weldalix.cconnect.utils.AppConstants;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;
import in.weldalix.cconnect.utils.CustomJsonRequest;
import in.weldalix.cconnect.utils.RemoteService;
import in.weldalix.cconnect.utils.VolleyManager;
import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity {

    /**
     * Read by openNextScreenDelayed: once the config check passes, the dashboard or login screen
     * opens 2000 ms later.
     */
    private static int splashDelayMillis = 2000; // Timer for new screen
    private ProgressBar progressBar;
    private LinearLayout progressContainer;
    private Snackbar snackbar;
    String message = null;
    private TextView apiResponseMessage;
    /**
     * Written by ConfigCheckTask.doInBackground on a worker thread and read in onPostExecute on
     * the main thread. AsyncTask runs onPostExecute only after doInBackground returns, so the
     * value read there is the one just computed.
     */
    boolean isPatcherDetected = false;
    private final Handler handler = new Handler();

    private void showServerMessage(String serverMessage) {
        // finish() does not end this method, so the intent still starts, and the splash is not
        // left behind in the back stack.
        finish();
        Intent intent = new Intent(this, ServerStateActivity.class);
        intent.putExtra("SERVER_MESSAGE", serverMessage);
        startActivity(intent);
    }

    /**
     * Nested linear scan with a case-insensitive match, returning at the first hit. For example,
     * installed ["a.b", "c.d"] and blocked ["C.D"] match at i=1, j=0 and give true. No installed
     * packages gives false, and any exception here, such as a null blocked list, is caught and
     * also gives false.
     */
    private boolean containsBlockedApp(ArrayList<String> blockedAppList) {
        boolean isPresent = false;
        try {
            List<String> installedPackages = AppUtils.getInstalledPackageNames(getApplicationContext());
            for (int i = 0; i < installedPackages.size(); i++) {
                for (int j = 0; j < blockedAppList.size(); j++) {
                    if (blockedAppList.get(j).equalsIgnoreCase(installedPackages.get(i))) {
                        isPresent = true;
                        break;
                    }
                }

                // The break above leaves only the inner loop; this check ends the outer scan as
                // soon as a match was found.
                if (isPresent)
                    return isPresent;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return isPresent;
    }

    /**
     * The snackbar is anchored to apiResponseMessage and is indefinite, so it stays until RETRY is
     * tapped.
     */
    private void showRetrySnackbar(final String message) {
        try {
            snackbar = Snackbar
                    .make(apiResponseMessage, message, Snackbar.LENGTH_INDEFINITE)
                    .setActionTextColor(getResources().getColor(R.color.color_white)).setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (AppUtils.hasUsableNetwork(SplashScreen.this)) {
                                fetchAppConfig();
                            } else {
                                // Tapping a Snackbar action dismisses it, so when the network is
                                // still down a fresh snackbar with the same message is shown,
                                // keeping the retry available.
                                showRetrySnackbar(message);
                            }
                        }
                    });

            snackbar.show();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void openNextScreen() {
        try {
            // The remember-me flag is read up front but is passed only to the login screen.
            boolean can_remember = AppPreferences.isRememberMe(this);
            if (AppPreferences.isLoggedIn(SplashScreen.this)) {
                Intent loggedIn = new Intent(SplashScreen.this, CII_Dashboard.class);
                startActivity(loggedIn);
            } else {
                Intent loginScreen = new Intent(SplashScreen.this, LogInActivity.class);
                loginScreen.putExtra("IS_REMEMBER", can_remember);
                startActivity(loginScreen);
            }
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handed to RemoteService.syncInterestedSectors in registerPushNotifications; its callback
     * only logs.
     */
    public RefreshListener successCallback = new RefreshListener() {
        @Override
        public void onRefresh() {
            AppUtils.printMessage("SUCCESS RECEIVED");
        }
    };

    /**
     * Shows the progress bar and queues a POST whose listeners run on the main thread. A success
     * with the OK code leads either to the maintenance screen or to ConfigCheckTask, and every
     * other outcome ends in the RETRY snackbar.
     */
    private void fetchAppConfig() {
        try {
            progressBar.setVisibility(View.VISIBLE);
            RequestQueue requestQueue = VolleyManager.getInstance(SplashScreen.this).getRequestQueue();
            String packageName = getApplicationContext().getPackageName();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("platform", "android");
            jsonObject.put("packageName", packageName);
            String url = AppConstants.baseUrl + ApiConstants.masterDataPath + ApiConstants.getConfigEndpoint;
            CustomJsonRequest jsonRequest = new CustomJsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener() {
                @Override
                public void onResponse(Object response) {
                    try {
                        // A null response does nothing, leaving the progress bar visible.
                        if (response != null) {
                            String responseString = ((JSONObject) response).toString();
                            Gson gson = new Gson();
                            AppConfig appConfig = gson.fromJson(responseString, AppConfig.class);
                            // Compares the code field inside the JSON body, not the HTTP status,
                            // with AppConstants.httpOk.
                            if (AppConstants.httpOk == appConfig.getCode()) {
                                int maintenance_flag;
                                // A reply without maintenance details counts as flag 0, so the app
                                // proceeds normally.
                                if (appConfig.getData().getMaintenanceDetail() != null) {
                                    maintenance_flag = appConfig.getData().getMaintenanceDetail().getMaintenance_flag();
                                } else {
                                    maintenance_flag = 0;
                                }
                                // For example, flag 0 runs the blocked-app check, while flag 1
                                // finishes the splash and shows the server's maintenance message.
                                if (maintenance_flag == 0) {
                                    // The raw response string travels with the parsed bean so it
                                    // can be stored once the check passes.
                                    new ConfigCheckTask(SplashScreen.this, appConfig, responseString).execute();
                                } else {
                                    showServerMessage(appConfig.getData().getMaintenanceDetail().getMaintenance_message());
                                }
                            } else {
                                showRetrySnackbar(getResources().getString(R.string.api_failure_string));
                            }
                        }
                    } catch (Exception e) {
                        // Parse failures land here, for example when getData() is null and
                        // getMaintenanceDetail() throws. They hide the progress bar and offer a
                        // retry.
                        progressBar.setVisibility(View.GONE);
                        showRetrySnackbar(getResources().getString(R.string.api_failure_string));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Timeouts get the slow-connection prompt, other errors the general one; both
                    // offer a retry.
                    if (error instanceof TimeoutError) {
                        showRetrySnackbar(getResources().getString(R.string.slow_internet_connection));
                    } else {
                        showRetrySnackbar(getResources().getString(R.string.api_failure_string));
                    }
                }
            });
            // Caching is off, so every launch asks the server for the current config.
            jsonRequest.setShouldCache(false);
            // Each attempt times out after AppConstants.requestTimeoutMs, with Volley's default
            // retry count and backoff multiplier.
            jsonRequest.setRetryPolicy(new DefaultRetryPolicy(AppConstants.requestTimeoutMs, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            requestQueue.add(jsonRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the installed-package scan off the main thread, then does the UI and session work in
     * onPostExecute on the main thread.
     */
    private class ConfigCheckTask extends AsyncTask<Void, Void, Void> {

        private Context context;
        private AppConfig config;
        private String responseBody;


        public ConfigCheckTask(Context context, AppConfig configBean, String body) {
            this.context = context;
            this.config = configBean;
            this.responseBody = body;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The blocked list comes from the config; containsBlockedApp returns false on any
            // exception inside it.
            isPatcherDetected = containsBlockedApp(config.getData().getBlockApps());
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // On a match, only a log line is written: no screen is scheduled and the splash stays
            // up.
            if (!isPatcherDetected) {
                AnalyticsManager analyticsManager = AnalyticsManager.getInstance();
                String userCode = AppPreferences.getUserCode(getApplicationContext());
                AnalyticsDetail details = config.getData().getAnalyticsDetail();
                // An analytics session starts only when the config carries analytics details.
                if (details != null) {
                    analyticsManager.startSession(SplashScreen.this, details.getAnalytics_authorization(), AppUtils.getAppVersionName(getApplicationContext()), userCode, "");
                }
                apiResponseMessage.setVisibility(View.VISIBLE);
                apiResponseMessage.setTextColor(getResources().getColor(R.color.powered_by_color));
                apiResponseMessage.setText(config.getData().getPoweredBy());
                if (config.getData().getSharedBy() != null) {
                    // titlePrefix is a static in AppConstants, so this value is visible to every
                    // later screen in the process.
                    AppConstants.titlePrefix = config.getData().getSharedBy();
                }
                registerPushNotifications();
                // The config is saved before the delayed runnable fires, because the runnable
                // waits splashDelayMillis on the main thread, so the next screen can read it from
                // preferences.
                openNextScreenDelayed();
                AppPreferences.setAppConfig(SplashScreen.this, responseBody);
            } else {
                AppUtils.printMessage("Folks !LuckyPatcher Enable");
            }
        }
    }

    /**
     * handler is made with the activity, on the main thread, so the delayed open runs there. It is
     * dropped in onDestroy, so a splash the user has left opens nothing.
     */
    private void openNextScreenDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                openNextScreen();
            }
        }, splashDelayMillis);
    }

    private void registerPushNotifications() {
        try {
            // Sectors sync only when a user code is stored; the locale fetch always runs.
            if(AppPreferences.getUserCode(this)!=null){
                RemoteService.syncInterestedSectors(this,successCallback);
            }
            RemoteService.fetchLocale(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        // Views are bound before fetchAppConfig because it uses progressBar, and the snackbar
        // needs apiResponseMessage as its anchor.
        progressBar = findViewById(R.id.progress_bar);
        progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressContainer = findViewById(R.id.main_progress_container);
        apiResponseMessage = findViewById(R.id.api_response_messsage);
        Fabric.with(this, new Crashlytics());
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Offline at launch, no request is sent; the snackbar's RETRY button makes the first call
        // once the network is usable.
        if (AppUtils.hasUsableNetwork(SplashScreen.this)) {
            fetchAppConfig();
        } else {
            final String message = getResources().getString(R.string.no_internet_connection);
            showRetrySnackbar(message);
        }
        // Topic subscription and visit tracking run whether or not the network is available. The
        // visit started here is stopped in onDestroy.
        AppUtils.subscribeTopics();
        AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_splash));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, including the delayed openNextScreen.
        handler.removeCallbacksAndMessages(null);
        AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_splash));
    }
}
