/*
 * Stand-in for the pixel view library ru.pinrocket.pixelview (not served): the colouring view
 * DrawActivity uses. A tap on an uncoloured cell of the active colour colours it; with
 * setInteractive(true) a double tap colours all touching cells of that colour; a pinch zooms and a
 * drag pans. setDisable(true) stops all input until setDisable(false) or enableInput().
 */
package ru.pinrocket.pixelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

public class PixelEditableView extends BasePixelView {
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleDetector;
    private boolean interactive;
    private boolean disabled;

    public PixelEditableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                int cell = cellAt(e.getX(), e.getY());
                if (cell >= 0 && colors[cell] == activeColor) {
                    List<Integer> one = new ArrayList<>();
                    one.add(cell);
                    colorCells(one);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                int cell = cellAt(e.getX(), e.getY());
                if (interactive && cell >= 0 && colors[cell] == activeColor) {
                    colorCells(touchingCells(cell));
                    if (listener != null) {
                        listener.onIntroComplete();
                    }
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (!scaleDetector.isInProgress()) {
                    panBy(-dx, -dy);
                }
                return true;
            }
        });
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                if (listener != null) {
                    if (numbersReadable()) {
                        listener.onPaletteHintShown();
                    }
                    listener.onZoomed();
                }
            }
        });
        scaleDetector.setQuickScaleEnabled(false);
    }

    public void setActiveColor(int color) {
        activeColor = color;
        invalidate();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public void setHighlightEnabled(boolean enabled) {
        highlightEnabled = enabled;
        invalidate();
    }

    public void setDisable(boolean disable) {
        disabled = disable;
    }

    public void enableInput() {
        disabled = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (disabled || bitmap == null) {
            return false;
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /** The cells of the same template colour reachable from start through side neighbours. */
    private List<Integer> touchingCells(int start) {
        List<Integer> found = new ArrayList<>();
        boolean[] seen = new boolean[colors.length];
        ArrayDeque<Integer> queue = new ArrayDeque<>();
        queue.add(start);
        seen[start] = true;
        while (!queue.isEmpty()) {
            int cell = queue.poll();
            found.add(cell);
            int column = cell % columns;
            int row = cell / columns;
            int[][] sides = {{column - 1, row}, {column + 1, row}, {column, row - 1}, {column, row + 1}};
            for (int[] side : sides) {
                if (side[0] < 0 || side[1] < 0 || side[0] >= columns || side[1] >= rows) {
                    continue;
                }
                int next = side[1] * columns + side[0];
                if (!seen[next] && colors[next] == colors[start]) {
                    seen[next] = true;
                    queue.add(next);
                }
            }
        }
        return found;
    }
}
