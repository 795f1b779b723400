// Stand-in for ExoMedia 4's OnCompletionListener: called when the VideoView's playback ends.
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
