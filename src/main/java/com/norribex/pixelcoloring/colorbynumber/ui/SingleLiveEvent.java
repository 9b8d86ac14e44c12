package com.norribex.pixelcoloring.colorbynumber.ui;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends android.arch.lifecycle.p<T> {
    /**
     * Shared by every wrapped observer, so each posted value reaches at most one of them.
     */
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void b(T t) {
        // Set before super.b() so the flag is already true when delivery reaches the wrapper.
        pending.set(true);
        super.b(t);
    }

    @Override
    public void a(android.arch.lifecycle.i_2 owner, final android.arch.lifecycle.q<T> Observer) {
        if (b()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.a(owner, new android.arch.lifecycle.q<T>() {
            @Override
            public void a(T t) {
                // Clears the flag atomically on the first delivery, so a re-delivery of the same
                // value is dropped.
                if (pending.compareAndSet(true, false)) {
                    Observer.a(t);
                }
            }
        });
    }
}
