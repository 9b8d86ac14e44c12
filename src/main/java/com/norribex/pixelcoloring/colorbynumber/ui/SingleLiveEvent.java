/*
 * Delivers each value set on this LiveData at most once. setValue raises a shared flag, and the
 * wrapping observer clears it with compareAndSet before forwarding, so an observer that subscribes
 * again is not sent the old value.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends android.arch.lifecycle.MutableLiveData<T> {
    private final AtomicBoolean pending = new AtomicBoolean(false);

    @Override
    public void setValue(T value) {
        // Set before super.setValue() so the flag is already true when delivery reaches the wrapper.
        pending.set(true);
        super.setValue(value);
    }

    @Override
    public void observe(android.arch.lifecycle.LifecycleOwner owner, final android.arch.lifecycle.Observer<T> observer) {
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }

        super.observe(owner, new android.arch.lifecycle.Observer<T>() {
            @Override
            public void onChanged(T value) {
                // With several observers, only the first wrapper to run wins the flag.
                if (pending.compareAndSet(true, false)) {
                    observer.onChanged(value);
                }
            }
        });
    }
}
