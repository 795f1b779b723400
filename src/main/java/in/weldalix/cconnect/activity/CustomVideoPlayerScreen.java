/*
 * Plays one video in full screen, from the "VIDEO_URL" intent extra, with the ExoMedia VideoView.
 * onCreate reads the extra, then initPlayer wires the controls, the close button and orientation
 * before loadVideo sets the URI. Playback starts in onPrepared, and onCompletion loads the same
 * URI again, which leads back to onPrepared. The lifecycle methods start, pause and release the
 * shared videoView. Orientation follows the system auto-rotate setting, which is checked at start
 * and again on configuration changes.
 */
package in.weldalix.cconnect.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.devbrackets.android.exomedia.listener.OnPreparedListener;
import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;
import com.devbrackets.android.exomedia.ui.widget.VideoView;

import in.weldalix.cconnect.R;

public class CustomVideoPlayerScreen extends AppCompatActivity implements com.devbrackets.android.exomedia.listener.OnCompletionListener, OnPreparedListener, VideoControlsButtonListener {

    /**
     * Null when the extra is missing; Uri.parse then throws inside loadVideo's empty catch, and
     * nothing is loaded.
     */
    private String videoUrl;
    private ImageView closeButton;

    /**
     * Null until initPlayer runs, which is why the lifecycle methods check it.
     */
    private VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        setContentView(R.layout.activity_custom_video_player_screen);

        readIntentExtras();

        initPlayer();

    }

    private void readIntentExtras() {
        try{
            videoUrl = getIntent().getStringExtra("VIDEO_URL");
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    private void initPlayer() {
        try{
            closeButton = (ImageView) findViewById(R.id.close_button);
            videoView = (VideoView) findViewById(R.id.custom_video_player);
            videoView.showControls();

            videoView.setOnCompletionListener(this);

            // The button callbacks and seek callbacks all return false except play/pause, so the
            // controls keep their default handling for everything else.
            com.devbrackets.android.exomedia.ui.widget.VideoControls videoControls = videoView.getVideoControls();
            videoControls.setButtonListener(this);
            videoControls.setSeekListener(new VideoControlsSeekListener() {
                @Override
                public boolean onSeekEnded(long newPosition) {
                    return false;
                }

                @Override
                public boolean onSeekStarted() {
                    return false;
                }
            });


            applyRotationSetting();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            //Loads the video
            loadVideo();
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CustomVideoPlayerScreen.this.finish();
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void applyRotationSetting() {
        try{
            // A system auto-rotate value of 1 lets the sensor decide. Anything else, including
            // the default 0, forces portrait.
            if (Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void loadVideo() {
        // Because onCompletion calls this method, the listener is set again on every reload.
        videoView.setOnPreparedListener(this);

        // The cast assumes the VideoView sits in a FrameLayout; the view is stretched to fill its
        // parent.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        videoView.setLayoutParams(layoutParams);

        try {
            videoView.setVideoURI(Uri.parse(videoUrl));
            videoView.showControls();
        } catch (Exception e) {
        }

    }

    /**
     * The second request replaces the first, so the activity ends up following the sensor.
     */
    private void lockLandscape(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    private void lockSensorOrientation(){
        // Reads the current configuration; when it is landscape, portrait is requested before
        // control passes back to the sensor.
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fullscreen is applied again each time the activity resumes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (videoView != null) {
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null) {
            // Frees the player's resources once the activity is gone.
            videoView.release();
        }
    }

    @Override
    public boolean onPreviousClicked() {
        return false;
    }

    @Override
    public boolean onNextClicked() {
        return false;
    }

    @Override
    public void onCompletion() {
        loadVideo();
    }

    @Override
    public boolean onRewindClicked() {
        return false;
    }

    @Override
    public boolean onFastForwardClicked() {
        return false;
    }

    @Override
    public void onPrepared() {
        videoView.start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Worked cases: with auto-rotate on (1), landscape goes through lockLandscape and portrait
        // through lockSensorOrientation, and both end on sensor. With auto-rotate off, a landscape
        // change goes to lockSensorOrientation, which requests portrait and then sensor.
        int rotationSetting = Settings.System.getInt(getContentResolver(),
                Settings.System.ACCELEROMETER_ROTATION, 0);

        if (rotationSetting == 1) {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                lockLandscape();
            } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
                try {
                    lockSensorOrientation();
                }catch (Exception e){

                }
            }
        } else {
            if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
                lockSensorOrientation();
            }
        }
    }

    // Toggles between paused and playing
    @Override
    public boolean onPlayPauseClicked() {
        // Showing the controls after start keeps them on screen when playback resumes. Returning
        // true marks the click as handled.
        if (videoView.isPlaying()) {
            videoView.pause();
        } else {
            videoView.start();
            videoView.showControls();
        }

        return true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
