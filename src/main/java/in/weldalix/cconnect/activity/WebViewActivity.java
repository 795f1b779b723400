/*
 * Shows one of four help pages (privacy policy, terms, help FAQ or about), chosen by the "TITLE"
 * extra. The page URL comes from the app config, which is stored as JSON in AppPreferences and
 * parsed with Gson. The back key steps back through WebView history before leaving the screen. The
 * help page adds a query link that opens HelpQueryActivity when a network is usable. The title
 * also picks the tracking screen, which is started in onCreate and stopped in onDestroy.
 */
package in.weldalix.cconnect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.model_beans.AppConfig;
import in.weldalix.cconnect.utils.AppPreferences;
import in.weldalix.cconnect.utils.AppUtils;

public class WebViewActivity extends AppCompatActivity {

    private WebView webView;
    /**
     * Kept as a field so onDestroy can choose the tracking stop that matches the start made in
     * onCreate.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        Bundle bundle = getIntent().getExtras();
        // The title is dereferenced without a null check, here and in onDestroy, so the launch
        // intent must carry extras with a "TITLE" string.
        title = bundle.getString("TITLE");
        final TextView titleView = findViewById(R.id.titleText);
        TextView queryView = findViewById(R.id.txt_query);
        // Hidden by default; only the HELP branch below makes it visible.
        queryView.setVisibility(View.GONE);
        webView = findViewById(R.id.webview);
        ImageButton closeButton = findViewById(R.id.back_button);
        // Setting a WebViewClient keeps clicked links loading inside this WebView instead of
        // handing them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);

        String jsonAppConfig = AppPreferences.getAppConfig(WebViewActivity.this);
        Gson gson = new Gson();
        // Every branch below reads its URL through getData().getHelpUrls() on this parsed config.
        AppConfig appConfig = gson.fromJson(jsonAppConfig.toString(), AppConfig.class);

        queryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When offline, the user gets a toast and neither the analytics event nor the
                // query screen is triggered.
                if (AppUtils.hasUsableNetwork(WebViewActivity.this)) {
                    AppUtils.sendAnalyticsEvent(getApplicationContext(), getString(R.string.interaction),
                            getString(R.string.help_action), null, null, getString(R.string.scr_help),
                            getString(R.string.click), null, null,
                            null, null, null, null,
                            null, null, null, null);
                    Intent intent = new Intent(WebViewActivity.this, HelpQueryActivity.class);
                    startActivity(intent);
                } else {
                    AppUtils.showToast(WebViewActivity.this, getResources().getString(R.string.no_internet_connection));
                }
            }
        });

        // Titles are compared ignoring case. Any title other than these four leaves the WebView
        // blank and the header unchanged. Keep the list in step with onDestroy so each tracking
        // start has a matching stop.
        if (title.equalsIgnoreCase("PRIVACY POLICY")) {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_privacy_policy));
            String url = appConfig.getData().getHelpUrls().getPrivacyUrl();
            webView.loadUrl(url);
            titleView.setText(title);
        } else if (title.equalsIgnoreCase("TERMS OF SERVICES")) {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_terms));
            String url = appConfig.getData().getHelpUrls().getTermsUrl();
            webView.loadUrl(url);
            titleView.setText(title);
        } else if (title.equalsIgnoreCase("HELP")) {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_help));
            String url = appConfig.getData().getHelpUrls().getFaqUrl();
            webView.loadUrl(url);
            titleView.setText(title);
            queryView.setVisibility(View.VISIBLE);
        } else if (title.equalsIgnoreCase("ABOUT THE APP")) {
            AppUtils.trackPageVisitStart(getApplicationContext(), getString(R.string.scr_about));
            String url = appConfig.getData().getHelpUrls().getAboutUrl();
            webView.loadUrl(url);
            titleView.setText(title);
        }

        // The close button calls onBackPressed directly and never goes through onKeyDown, so it
        // leaves the screen even when the WebView has pages to go back to.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the activity stays open while earlier pages remain
        // in the WebView history.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (title.equalsIgnoreCase("PRIVACY POLICY")) {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_privacy_policy));
        } else if (title.equalsIgnoreCase("TERMS OF SERVICES")) {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_terms));
        } else if (title.equalsIgnoreCase("HELP")) {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_help));
        } else if (title.equalsIgnoreCase("ABOUT THE APP")) {
            AppUtils.trackPageVisitStop(getApplicationContext(), getString(R.string.scr_about));
        }
    }
}
