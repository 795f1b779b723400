package com.google.android.gms.b;

/**
 * Captures owner and time so run() can pass them to eu.access$600.
 */
final class ex implements Runnable {

    private long a;
    private eu b;

    ex(eu owner, long time){
        this.b = owner;
        this.a = time;
    }

    @Override
    public final void run() {
        eu.access$600(b,a);
    }
}
