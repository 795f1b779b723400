package com.google.android.gms.b;

/**
 * Captures owner, name and time, passed unchanged to s.access$600 in run().
 */
final class t implements Runnable {
    private long b;
    private s c;
    private String a;

    t(s owner, String name, long time){
        this.c = owner;
        this.a = name;
        this.b = time;
    }

    @Override
    public final void run() {
            s.access$600(c,a,b);
    }
}
