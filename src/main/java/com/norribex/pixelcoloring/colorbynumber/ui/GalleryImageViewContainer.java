/*
 * Makes a FrameLayout that is always square: its height is set to its measured width.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class GalleryImageViewContainer extends FrameLayout {

    public GalleryImageViewContainer(Context context) {
        super(context);
    }

    public GalleryImageViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryImageViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The parent's height spec is ignored, and the width is reused as an exact size for both
        // sides, so a width of 300 px yields a 300 by 300 layout.
        int squareSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        super.onMeasure(squareSpec, squareSpec);
    }
}
