package com.github.ybq.android.spinkit.h;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.github.ybq.android.spinkit.sprite.Sprite;

/**
 * Stand-in for one SpinKit style: a dot that circles the centre of the bounds.
 */
public class k extends Sprite {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float radius = Math.min(bounds.width(), bounds.height()) * scale / 2f;
        double angle = 2 * Math.PI * fraction();
        paint.setColor(color);
        canvas.drawCircle(bounds.exactCenterX() + (float) Math.cos(angle) * radius * 0.7f,
                bounds.exactCenterY() + (float) Math.sin(angle) * radius * 0.7f, radius * 0.3f, paint);
    }
}
