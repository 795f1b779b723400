// Stand-in for ExoMedia 4's VideoControlsButtonListener: each returns true when it handled the click.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsButtonListener {
    boolean onPlayPauseClicked();

    boolean onPreviousClicked();

    boolean onNextClicked();

    boolean onRewindClicked();

    boolean onFastForwardClicked();
}
