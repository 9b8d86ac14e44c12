/*
 * Glide BitmapTransformation whose target size comes from a ViewSizeDeterminer shared with the
 * view, with Glide's own requested size as the fallback. Glide runs transformations off the main
 * thread, so the blocking awaitSize call holds a loader thread, not the UI. The output is always a
 * new scaled bitmap, except when no usable size is known.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Brings a picture to the size its view offers, as large as fits while keeping its proportions,
 * with hard pixel edges (no filtering). Glide may finish before the view is laid out, so this
 * waits for the view's layout, two seconds at most; a view still without a size then gets the
 * size Glide asked for.
 */
public class GlideSizeDeterminer extends BitmapTransformation {
    /**
     * Fixed identity fed into Glide's disk cache key. It must change whenever transform's output
     * changes, or results cached under the old behaviour are reused.
     */
    private static final byte[] idBytes = "com.norribex.pixelcoloring.colorbynumber.ui.GlideSizeDeterminer".getBytes(Charset.forName("UTF-8"));

    private final ViewSizeDeterminer sizeDeterminer;

    public GlideSizeDeterminer(ViewSizeDeterminer sizeDeterminer) {
        this.sizeDeterminer = sizeDeterminer;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        sizeDeterminer.awaitSize(2000);
        int width = sizeDeterminer.getWidth() > 0 ? sizeDeterminer.getWidth() : outWidth;
        int height = sizeDeterminer.getHeight() > 0 ? sizeDeterminer.getHeight() : outHeight;
        // No positive size from either source, for example Glide's negative SIZE_ORIGINAL, leaves
        // the bitmap untouched.
        if (width <= 0 || height <= 0) {
            return toTransform;
        }
        float scale = Math.min(width / (float) toTransform.getWidth(), height / (float) toTransform.getHeight());
        // A 12x8 bitmap into 360x300 gives scale min(30, 37.5)=30, so 360x240. The max with 1
        // keeps a very thin side from rounding to zero.
        int scaledWidth = Math.max(1, Math.round(toTransform.getWidth() * scale));
        int scaledHeight = Math.max(1, Math.round(toTransform.getHeight() * scale));
        return Bitmap.createScaledBitmap(toTransform, scaledWidth, scaledHeight, false);
    }

    @Override
    public boolean equals(Object o) {
        // Every instance is equal to every other and shares one hash and one cache key, whatever
        // ViewSizeDeterminer it holds.
        return o instanceof GlideSizeDeterminer;
    }

    @Override
    public int hashCode() {
        return GlideSizeDeterminer.class.getName().hashCode();
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update(idBytes);
    }
}
