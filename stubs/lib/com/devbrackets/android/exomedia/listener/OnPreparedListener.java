// Stand-in for ExoMedia 4's OnPreparedListener: called once the VideoView's media is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
