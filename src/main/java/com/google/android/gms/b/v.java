package com.google.android.gms.b;

/**
 * Captures owner and time, passed unchanged to s.access$500 in run().
 */
final class v implements Runnable {
    private long a;
    private s b;

    v(s owner, long time){
        this.b = owner;
        this.a = time;
    }

    @Override
    public final void run() {
        s.access$500(b,a);
    }
}
