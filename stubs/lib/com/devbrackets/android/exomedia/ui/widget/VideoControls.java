// Stand-in for ExoMedia 4's VideoControls: holds the button and seek listeners the app sets; it
// draws no controls.
package com.devbrackets.android.exomedia.ui.widget;

import com.devbrackets.android.exomedia.listener.VideoControlsButtonListener;
import com.devbrackets.android.exomedia.listener.VideoControlsSeekListener;

public class VideoControls {

    protected VideoControlsButtonListener buttonListener;
    protected VideoControlsSeekListener seekListener;

    public void setButtonListener(VideoControlsButtonListener listener) {
        buttonListener = listener;
    }

    public void setSeekListener(VideoControlsSeekListener listener) {
        seekListener = listener;
    }
}
