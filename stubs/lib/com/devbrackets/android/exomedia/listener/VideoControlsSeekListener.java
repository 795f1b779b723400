// Stand-in for ExoMedia 4's VideoControlsSeekListener: each returns true when it handled the seek.
package com.devbrackets.android.exomedia.listener;

public interface VideoControlsSeekListener {
    boolean onSeekStarted();

    boolean onSeekEnded(long seekTime);
}
