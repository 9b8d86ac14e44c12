/*
 * Works out a view's usable width and height in pixels, less padding, for sizing image loads.
 * getDimension prefers a positive layout-param size, then the view's laid-out size, then the
 * screen's larger side for a WRAP_CONTENT view, and returns 0 when none of these apply. awaitSize
 * uses hasSize to hold a background thread until both dimensions are positive, hooking into the
 * view's layout on the main thread.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.norribex.pixelcoloring.colorbynumber.AppExecutors;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A class for determining the size of a view.
 */
public final class ViewSizeDeterminer {
    private final View view;

    /**
     * When true, a pending layout makes getDimension return 0 instead of the laid-out size, which
     * may be stale. It is false unless set.
     */
    boolean waitForLayout;

    ViewSizeDeterminer(View view) {
        this.view = view;
    }

    /**
     * Computed once from the first context passed and cached in screenMaxSize. Taking the larger
     * side gives the same value in either orientation, e.g. 1920 for a 1080 by 1920 display.
     */
    private static int getMaxDisplayDimension(Context context) {
        if (screenMaxSize == null) {
            WindowManager windowManager =
                    (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            com.bumptech.glide.util.Preconditions.checkNotNull(windowManager);
            Display display = windowManager.getDefaultDisplay();
            Point displayDimensions = new Point();
            display.getSize(displayDimensions);
            screenMaxSize = Math.max(displayDimensions.x, displayDimensions.y);
        }
        return screenMaxSize;
    }

    static Integer screenMaxSize;

    public int getWidth() {
        int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // Missing layout params count as 0, which falls through to the view's own width.
        int layoutParamSize = layoutParams != null ? layoutParams.width : 0;
        return getDimension(view.getWidth(), layoutParamSize, horizontalPadding);
    }

    public int getHeight() {
        int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        int layoutParamSize = layoutParams != null ? layoutParams.height : 0;
        return getDimension(view.getHeight(), layoutParamSize, verticalPadding);
    }

    /**
     * Blocks a background thread (never the main thread, which lays the view out) until the view
     * has a size: at once when it has one, else until the view's next layout that gives it one,
     * or until timeoutMillis have passed.
     */
    void awaitSize(long timeoutMillis) {
        if (hasSize()) {
            return;
        }
        final CountDownLatch sized = new CountDownLatch(1);
        // The layout listener is added on the main thread. hasSize is checked again there because
        // the view may have been laid out since the check above.
        AppExecutors.getInstance().getMainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (hasSize()) {
                    sized.countDown();
                    return;
                }
                view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                               int oldLeft, int oldTop, int oldRight, int oldBottom) {
                        if (hasSize()) {
                            v.removeOnLayoutChangeListener(this);
                            sized.countDown();
                        }
                    }
                });
            }
        });
        try {
            // A timeout returns with no sign that it happened, so callers must read the size
            // again.
            sized.await(timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further up the stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    private boolean hasSize() {
        return getWidth() > 0 && getHeight() > 0;
    }

    private int getDimension(int viewSize, int layoutParamSize, int paddingSize) {
        // MATCH_PARENT and WRAP_CONTENT are negative, so they never pass this check. A 300 px
        // layout width with 16 px padding on each side gives 268.
        int adjustedLayoutParamSize = layoutParamSize - paddingSize;
        if (adjustedLayoutParamSize > 0) {
            return adjustedLayoutParamSize;
        }

        if (waitForLayout && view.isLayoutRequested()) {
            return 0;
        }

        // A view laid out 500 px wide with 32 px of padding gives 468.
        int adjustedViewSize = viewSize - paddingSize;
        if (adjustedViewSize > 0) {
            return adjustedViewSize;
        }

        if (!view.isLayoutRequested() && layoutParamSize == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if (Log.isLoggable("SizeDeterminer", Log.INFO)) {
                Log.i(
                        "SizeDeterminer",
                        "Glide treats LayoutParams.WRAP_CONTENT as a request for an image the size of this"
                                + " device's screen dimensions. If you want to load the original image and are ok"
                                + " with the corresponding memory cost and OOMs (depending on the input size), use"
                                + " .override(Target.SIZE_ORIGINAL). Otherwise, use LayoutParams.MATCH_PARENT, set"
                                + " layout_width and layout_height to fixed dimension, or use .override() with fixed"
                                + " dimensions.");
            }
            return getMaxDisplayDimension(view.getContext());
        }

        // 0 means the size is not known yet.
        return 0;
    }


}
