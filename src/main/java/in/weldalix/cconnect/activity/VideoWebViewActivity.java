/*
 * Shows a link from intent extras in one of three ways chosen by url_type: an iframe page in a
 * WebView for "youtube" and "facebook", the page itself in the WebView for "web", and the ExoMedia
 * VideoView for "video". The activity closes at once when feed_url or url_type is empty.
 * setupContent configures the chosen view; onStop pauses and drops the player or blanks the page,
 * and onRestart rebuilds it through setupContent. In video mode orientation changes toggle a
 * fullscreen layout, and a finished video restarts through prepareVideo and onPrepared.
 */
package in.weldalix.cconnect.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import in.weldalix.cconnect.R;
import in.weldalix.cconnect.utils.AppUtils;

public class VideoWebViewActivity extends AppCompatActivity implements com.devbrackets.android.exomedia.listener.OnCompletionListener, OnPreparedListener, VideoControlsButtonListener {

    private ProgressBar progressBar;
    private WebView webView;
    private RelativeLayout topLayout;
    private VideoView videoView;
    private Bundle extras;
    /**
     * Absent extras leave these as empty strings, which triggers the early finish in onCreate.
     */
    private String feedUrl = "", urlType = "", urlTitle = "", videoId = "";
    private int storeId;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_web_view);
        extras = getIntent().getExtras();
        storeId = AppUtils.getConfigStoreId(getApplicationContext());


        if (extras != null) {

            urlType = extras.getString("url_type", "");
            feedUrl = extras.getString("feed_url", "");
            urlTitle = extras.getString("url_title", "");
            videoId = extras.getString("VideoId", "");
        }

        // Returning here skips all view setup; the lifecycle methods that still run afterwards
        // null-check the views.
        if (TextUtils.isEmpty(feedUrl) || TextUtils.isEmpty(urlType)) {
            finish();
            return;
        }


        webView = (WebView) findViewById(R.id.videoWebView);
        videoView = (VideoView) findViewById(R.id.video_view);
        ImageButton btnClose = (ImageButton) findViewById(R.id.btn_closeVideo);

        setupContent();


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();


            }
        });
        topLayout = (RelativeLayout) findViewById(R.id.top_layout);


        // setupContent runs a second time inside a try, after a garbage-collection hint, so an
        // exception there is printed instead of crashing the activity.
        try {
            System.gc();
            setupContent();
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Configures the view for urlType and starts loading; an unrecognised type changes no view and
     * loads nothing. It is called from onCreate and again from onRestart, so each branch sets
     * visibility and listeners afresh.
     */
    private void setupContent() {
        if ("youtube".equals(urlType) || "facebook".equals(urlType))
        {

            webView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);

            // The URL is HTML-escaped before it goes into the iframe's src attribute, so quotes in
            // it cannot end the attribute; the iframe fills a transparent, marginless body.
            String embedCode = "<html><head><style type=\"text/css\"> body { background-color: transparent; color: white; margin:0; width:100%; height:100% } </style></head><body style=\"margin:0\"> <iframe width=100% height=100% src=\"" + TextUtils.htmlEncode(feedUrl) + "\" frameborder=\"0\" ></iframe> </body></html>";

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView follow links itself instead of handing them
                    // to another app.
                    return false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                    super.onPageFinished(view, url);
                }
            });

            showProgress();

            webView.setLayerType(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);

            // Embeds may come from cache when available, while the "web" branch below always loads
            // from the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.getSettings().setDomStorageEnabled(true);
            webView.loadDataWithBaseURL(null, embedCode, "text/html", "utf-8", null);
        }


        else if ("web".equals(urlType)) {

            webView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            webView.setLayerType(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.LAYER_TYPE_HARDWARE : View.LAYER_TYPE_SOFTWARE, null);

            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the link in this same view and returning true keeps navigation
                    // inside the activity.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    hideProgress();
                    super.onPageFinished(view, url);
                }
            });

            showProgress();

            try {

                webView.loadUrl(feedUrl);
            } catch (Exception e) {
                e.printStackTrace();

            }

        } else if ("video".equals(urlType)) {

            // Video mode hides the WebView and routes completion and control-button events to this
            // activity.
            webView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.showControls();
            videoView.setOnCompletionListener(this);
            com.devbrackets.android.exomedia.ui.widget.VideoControls videoControls = videoView.getVideoControls();
            videoControls.setButtonListener(this);

            // Both seek callbacks return false, leaving seeking to the controls' own handling.
            videoControls.setSeekListener(new VideoControlsSeekListener() {
                @Override
                public boolean onSeekEnded(long seekPosition) {

                    return false;
                }

                @Override
                public boolean onSeekStarted() {
                    return false;
                }
            });

            // Clears keep-screen-on, so the display may sleep during playback as normal.
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


            prepareVideo();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The video is released and the field nulled here and in onStop (onRestart finds it
        // again), so every later use must check for null.
        if ("video".equals(urlType)) {
            if (videoView != null) {
                videoView.pause();
                videoView = null;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            // Pausing and loading about:blank stops any media or scripts still running in the
            // page.
            if (webView != null) {
                webView.onPause();
                webView.loadUrl("about:blank");
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only embedded players pause their WebView here; a "web" page keeps running until onStop
        // blanks it, and the video is paused only when it is playing.
        if ("youtube".equals(urlType) || "facebook".equals(urlType)) {
            if (webView != null) {
                webView.onPause();
            }
        } else if ("video".equals(urlType)) {
            if (videoView != null && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.gc();
        // Only embedded-player pages restart their WebView here, matching the pause in onPause.
        if ("youtube".equals(urlType) || "facebook".equals(urlType)) {
            if (webView != null) {
                webView.onResume();
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop blanked the page and dropped the player, so the content is set up again.
        videoView = (VideoView) findViewById(R.id.video_view);
        setupContent();
    }

    /**
     * Hides the top bar and asks for landscape, then replaces that request with SENSOR so the
     * device's rotation decides from then on.
     */
    private void enterFullscreen() {
        topLayout.setVisibility(View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onStop() {
        // Because videoView is nulled here, a return to the activity needs onRestart's
        // findViewById before setupContent can use it again.
        super.onStop();
        if ("video".equals(urlType)) {
            if (videoView != null) {
                videoView.pause();
                videoView = null;
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            if (webView != null) {
                webView.onPause();
                webView.loadUrl("about:blank");
            }
        }
    }

    /**
     * Restores the top bar, asks for portrait, then hands rotation back to the sensor.
     */
    private void exitFullscreen() {
        topLayout.setVisibility(View.VISIBLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only video mode reacts: landscape enters and portrait leaves the fullscreen layout, and
        // other orientations are ignored.
        if ("video".equals(urlType)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                enterFullscreen();
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                try {
                    exitFullscreen();
                } catch (Exception e) {
                }
            }
        }
    }

    private void prepareVideo() {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        // The player fills its FrameLayout in both directions.
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);
        // The prepared listener is set before the URI, so onPrepared starts playback as soon as
        // the source is ready.
        videoView.setOnPreparedListener(this);
        videoView.setVideoURI(Uri.parse(feedUrl));


    }

    /**
     * Finds the spinner on first use and makes it indeterminate, since video mode never calls
     * this.
     */
    private void showProgress() {
        if (progressBar == null) {
            progressBar = (ProgressBar) findViewById(R.id.progress);
            progressBar.setIndeterminate(true);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * The null check covers calls made before showProgress has ever found the bar.
     */
    private void hideProgress() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Returning false from these button callbacks leaves each action to the video controls' own
     * handling.
     */
    @Override
    public boolean onRewindClicked() {
        return false;
    }

    @Override
    public boolean onNextClicked() {
        return false;
    }

    @Override
    public boolean onPreviousClicked() {
        return false;
    }

    @Override
    public void onPrepared() {
        videoView.start();

    }

    @Override
    public boolean onFastForwardClicked() {
        return false;
    }

    @Override
    public boolean onPlayPauseClicked() {
        return false;
    }

    @Override
    public void onCompletion() {

        prepareVideo();
    }
}
