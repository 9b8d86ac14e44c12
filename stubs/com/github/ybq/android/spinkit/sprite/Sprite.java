package com.github.ybq.android.spinkit.sprite;

import android.animation.ValueAnimator;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for SpinKit's Sprite, its animated loading drawable (SpinKit is not served): a
 * drawable with a scale and a colour whose animation runs between start() and stop();
 * subclasses draw the shape.
 */
public abstract class Sprite extends Drawable implements Animatable {
    private final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
    protected float scale = 1f;
    protected int color = 0xFF000000;

    protected Sprite() {
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.addUpdateListener(animation -> invalidateSelf());
    }

    /** The animation's progress, from 0 to 1. */
    protected float fraction() {
        return animator.getAnimatedFraction();
    }

    /** Scale of the shape against the bounds. */
    public void setScale(float scale) {
        this.scale = scale;
        invalidateSelf();
    }

    /** Colour of the shape. */
    public void setColor(int color) {
        this.color = color;
        invalidateSelf();
    }

    @Override
    public void start() {
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
    }

    @Override
    public boolean isRunning() {
        return animator.isRunning();
    }

    /**
     * The alpha is ignored here; SpinKit's Sprite stores it and draws with it.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
