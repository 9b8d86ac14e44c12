/*
 * Stand-in for the pixel view library ru.pinrocket.pixelview (not served): the view that shows a
 * template bitmap as numbered cells. Each template pixel is a cell; its state is one byte, 0 or
 * CELL_COLORED, row-major (the bytes DrawActivity saves and GalleryPreviewTransformation reads).
 * Coloured cells show their colour, the others a light grey with their colour's number. It keeps
 * the zoom (scale and offset of the cell grid) and zooms back with animateZoomOut.
 */
package ru.pinrocket.pixelview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.View;

public class BasePixelView extends View {
    public static final byte CELL_COLORED = 1;

    protected Bitmap bitmap;
    protected int columns;
    protected int rows;
    /** The template colour of each cell, row-major. */
    protected int[] colors = new int[0];
    protected byte[] cells = new byte[0];
    /** Colour to its number, from 1 in order of first appearance. */
    protected final SparseIntArray palette = new SparseIntArray();
    /** Uncoloured cells left, by colour number. */
    protected int[] remaining = new int[1];
    protected int coloredCount;
    /** Whether a cell was coloured since the last setBitmap or setCellState. */
    private boolean changed;
    protected PixelViewListener listener;
    protected int activeColor;
    protected boolean highlightEnabled;
    /** Screen pixels per cell, and where cell (0, 0) starts on screen. */
    protected float scale;
    protected float offsetX;
    protected float offsetY;

    private final Paint cellPaint = new Paint();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BasePixelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        columns = bitmap.getWidth();
        rows = bitmap.getHeight();
        colors = new int[columns * rows];
        bitmap.getPixels(colors, 0, columns, 0, 0, columns, rows);
        cells = new byte[colors.length];
        palette.clear();
        for (int color : colors) {
            if (palette.indexOfKey(color) < 0) {
                palette.put(color, palette.size() + 1);
            }
        }
        countCells();
        changed = false;
        fitToView();
        invalidate();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public SparseIntArray getPalette() {
        return palette;
    }

    public int getPixelCount() {
        return cells.length;
    }

    public int getColoredPixelCount() {
        return coloredCount;
    }

    public byte[] getCellState() {
        return cells.clone();
    }

    /** Restores saved cell bytes, then reports the finished colours and a finished picture. */
    public void setCellState(byte[] state) {
        System.arraycopy(state, 0, cells, 0, Math.min(state.length, cells.length));
        countCells();
        changed = false;
        for (int i = 0; i < palette.size(); i++) {
            if (remaining[palette.valueAt(i)] == 0 && listener != null) {
                listener.highlightPaletteItem(palette.keyAt(i));
            }
        }
        if (coloredCount == cells.length && listener != null) {
            listener.onImageCompleted();
        }
        invalidate();
    }

    public boolean hasChanges() {
        return changed;
    }

    public void setPixelViewListener(PixelViewListener listener) {
        this.listener = listener;
    }

    /** Zooms back to the whole picture; when done the listener restarts the drawing. */
    public void animateZoomOut() {
        final float fromScale = scale;
        final float fromX = offsetX;
        final float fromY = offsetY;
        fitToView();
        final float toScale = scale;
        final float toX = offsetX;
        final float toY = offsetY;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(300);
        animator.addUpdateListener(a -> {
            float f = (float) a.getAnimatedValue();
            scale = fromScale + (toScale - fromScale) * f;
            offsetX = fromX + (toX - fromX) * f;
            offsetY = fromY + (toY - fromY) * f;
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.restartDraw();
                }
            }
        });
        animator.start();
    }

    /** Colours the given cells, then reports finished colours and the finished picture. */
    protected void colorCells(Iterable<Integer> indexes) {
        boolean colored = false;
        for (int index : indexes) {
            if (cells[index] == CELL_COLORED) {
                continue;
            }
            cells[index] = CELL_COLORED;
            coloredCount++;
            colored = true;
            int number = palette.get(colors[index]);
            if (--remaining[number] == 0 && listener != null) {
                listener.highlightPaletteItem(colors[index]);
            }
        }
        if (colored) {
            changed = true;
            if (coloredCount == cells.length && listener != null) {
                listener.onImageCompleted();
            }
            invalidate();
        }
    }

    /** The cell under a screen point, or -1. */
    protected int cellAt(float x, float y) {
        if (scale <= 0) {
            return -1;
        }
        int column = (int) Math.floor((x - offsetX) / scale);
        int row = (int) Math.floor((y - offsetY) / scale);
        if (column < 0 || row < 0 || column >= columns || row >= rows) {
            return -1;
        }
        return row * columns + column;
    }

    protected float minScale() {
        return columns == 0 || getWidth() == 0 ? 0 : Math.min(getWidth() / (float) columns, getHeight() / (float) rows);
    }

    protected float maxScale() {
        return Math.max(minScale() * 2, 64 * getResources().getDisplayMetrics().density);
    }

    protected boolean numbersReadable() {
        return scale >= 14 * getResources().getDisplayMetrics().density;
    }

    /** Zooms by factor around a screen point, within the scale limits, and keeps the grid on screen. */
    protected void zoomBy(float factor, float focusX, float focusY) {
        float newScale = Math.max(minScale(), Math.min(maxScale(), scale * factor));
        offsetX = focusX - (focusX - offsetX) * newScale / scale;
        offsetY = focusY - (focusY - offsetY) * newScale / scale;
        scale = newScale;
        panBy(0, 0);
    }

    protected void panBy(float dx, float dy) {
        offsetX = clampOffset(offsetX + dx, getWidth(), columns * scale);
        offsetY = clampOffset(offsetY + dy, getHeight(), rows * scale);
        invalidate();
    }

    private static float clampOffset(float offset, int viewSize, float gridSize) {
        if (gridSize <= viewSize) {
            return (viewSize - gridSize) / 2;
        }
        return Math.max(viewSize - gridSize, Math.min(0, offset));
    }

    protected void fitToView() {
        scale = minScale();
        offsetX = (getWidth() - columns * scale) / 2;
        offsetY = (getHeight() - rows * scale) / 2;
    }

    private void countCells() {
        remaining = new int[palette.size() + 1];
        coloredCount = 0;
        for (int i = 0; i < cells.length; i++) {
            if (cells[i] == CELL_COLORED) {
                coloredCount++;
            } else {
                remaining[palette.get(colors[i])]++;
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || scale <= 0) {
            return;
        }
        boolean numbers = numbersReadable();
        textPaint.setTextSize(scale * 0.5f);
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        int firstColumn = Math.max(0, (int) (-offsetX / scale));
        int firstRow = Math.max(0, (int) (-offsetY / scale));
        int lastColumn = Math.min(columns - 1, (int) ((getWidth() - offsetX) / scale));
        int lastRow = Math.min(rows - 1, (int) ((getHeight() - offsetY) / scale));
        for (int row = firstRow; row <= lastRow; row++) {
            for (int column = firstColumn; column <= lastColumn; column++) {
                int index = row * columns + column;
                int color = colors[index];
                float left = offsetX + column * scale;
                float top = offsetY + row * scale;
                boolean colored = cells[index] == CELL_COLORED;
                if (colored) {
                    cellPaint.setColor(color);
                } else if (highlightEnabled && color == activeColor) {
                    cellPaint.setColor(Color.rgb(170, 170, 170));
                } else {
                    cellPaint.setColor(lightGray(color));
                }
                canvas.drawRect(left, top, left + scale, top + scale, cellPaint);
                if (!colored && numbers) {
                    canvas.drawText(String.valueOf(palette.get(color)), left + scale / 2, top + scale / 2 - textOffset, textPaint);
                }
            }
        }
    }

    /** A light grey as bright as the colour's lightness, lifted towards white. */
    private static int lightGray(int color) {
        int max = Math.max(Math.max(Color.red(color), Color.green(color)), Color.blue(color));
        int min = Math.min(Math.min(Color.red(color), Color.green(color)), Color.blue(color));
        int gray = 255 - (255 - (max + min) / 2) / 4;
        return Color.rgb(gray, gray, gray);
    }
}
