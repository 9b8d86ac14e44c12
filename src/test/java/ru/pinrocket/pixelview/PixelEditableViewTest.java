/*
 * Drives PixelEditableView with synthetic touches on a 4x2 template laid out at 400x200, logging
 * each PixelViewListener callback as text in events so tests can compare exact sequences. touch()
 * turns a column and row into that cell's centre and advances a private clock, so taps and double
 * taps count as separate gestures. The tests cover palette numbering, coloured counts,
 * finished-colour and completion callbacks, flood fill, saving and restoring cell state, drawing,
 * disabled input and the zoom-out restart.
 */
package ru.pinrocket.pixelview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The colouring view on a 4x2 template shown with 100 px cells. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PixelEditableViewTest {
    static final int R = 0xFFE53935, B = 0xFF1E88E5, G = 0xFF43A047;
    // R R B G
    // B R B R   (the last R touches no other R)
    static final int[] TEMPLATE = {R, R, B, G, B, R, B, R};

    private final List<String> events = new ArrayList<>();
    private PixelEditableView view;
    /**
     * Every event takes this as both its down time and event time.
     */
    private long time = SystemClock.uptimeMillis();

    static PixelEditableView newView(List<String> events) {
        PixelEditableView view = new PixelEditableView(RuntimeEnvironment.getApplication(), null);
        // 400x200 px for a 4x2 bitmap gives each cell 100 px.
        view.layout(0, 0, 400, 200);
        view.setBitmap(Bitmap.createBitmap(TEMPLATE, 4, 2, Bitmap.Config.ARGB_8888));
        view.setPixelViewListener(new PixelViewListener() {
            @Override public void highlightPaletteItem(int colorInt) { events.add("finished " + Integer.toHexString(colorInt)); }
            @Override public void onImageCompleted() { events.add("completed"); }
            @Override public void onZoomed() { events.add("zoomed"); }
            @Override public void onPaletteHintShown() { events.add("palette hint"); }
            @Override public void onIntroComplete() { events.add("intro complete"); }
            @Override public void restartDraw() { events.add("restart"); }
        });
        return view;
    }

    @Before
    public void setUp() {
        view = newView(events);
    }

    private void touch(int action, int column, int row) {
        // column * 100 + 50 hits the centre of the cell; for (3, 0) that is x 350, y 50.
        MotionEvent event = MotionEvent.obtain(time, time, action, column * 100 + 50, row * 100 + 50, 0);
        view.onTouchEvent(event);
        event.recycle();
        // 60 ms between events keeps a DOWN and UP pair a quick tap.
        time += 60;
    }

    private void tap(int column, int row) {
        touch(MotionEvent.ACTION_DOWN, column, row);
        touch(MotionEvent.ACTION_UP, column, row);
        // The extra second keeps the next tap from counting as the second half of a double tap,
        // whose timeout is 300 ms.
        time += 1000;
    }

    private void doubleTap(int column, int row) {
        touch(MotionEvent.ACTION_DOWN, column, row);
        touch(MotionEvent.ACTION_UP, column, row);
        touch(MotionEvent.ACTION_DOWN, column, row);
        // The second DOWN comes 120 ms after the first, within the double-tap timeout.
        touch(MotionEvent.ACTION_UP, column, row);
        time += 1000;
    }

    @Test
    public void tapsColourCellsOfTheActiveColourAndReportFinishedColoursAndThePicture() {
        // The expected numbers (R 1, B 2, G 3) match the order in which the colours first appear
        // in TEMPLATE.
        assertEquals(3, view.getPalette().size());
        assertEquals(1, view.getPalette().get(R));
        assertEquals(2, view.getPalette().get(B));
        assertEquals(3, view.getPalette().get(G));
        assertEquals(8, view.getPixelCount());

        view.setActiveColor(R);
        // Cell (2, 0) is B, so with R active nothing is coloured.
        tap(2, 0);
        assertEquals(0, view.getColoredPixelCount());
        assertFalse(view.hasChanges());
        tap(0, 0);
        // Tapping a coloured cell again leaves the count at 1.
        tap(0, 0);
        assertEquals(1, view.getColoredPixelCount());
        assertTrue(view.hasChanges());

        view.setActiveColor(G);
        tap(3, 0);
        // G has a single cell, so colouring it finishes G; the hex is Integer.toHexString of
        // 0xFF43A047.
        assertEquals(List.of("finished ff43a047"), events);

        view.setActiveColor(R);
        tap(1, 0);
        tap(1, 1);
        tap(3, 1);
        view.setActiveColor(B);
        tap(2, 0);
        tap(0, 1);
        // Two of the three B cells are done, so B is not finished yet and no new event arrives.
        assertEquals(2, events.size());
        tap(2, 1);
        // R finished with its third cell, then the last B cell finishes B and, with all 8 cells
        // coloured, the picture.
        assertEquals(List.of("finished ff43a047", "finished ffe53935", "finished ff1e88e5", "completed"), events);
        assertEquals(8, view.getColoredPixelCount());
    }

    @Test
    public void doubleTapFillsTheTouchingCellsOfTheColourOnlyWhenInteractive() {
        view.setActiveColor(R);
        doubleTap(0, 0);
        // While not interactive the double tap acts like taps, colouring only (0, 0).
        assertEquals(1, view.getColoredPixelCount());

        view.setInteractive(true);
        doubleTap(0, 0);
        // The fill spreads from (0, 0) to the touching R cells (1, 0) and (1, 1) for 3, leaving
        // the separate R at index 7 uncoloured, so R isn't reported finished.
        assertEquals(3, view.getColoredPixelCount());
        assertEquals(0, view.getCellState()[7]);
        assertEquals(List.of("intro complete"), events);
    }

    @Test
    public void savedCellStateIsRestoredAndDrawn() {
        view.setActiveColor(G);
        tap(3, 0);
        byte[] state = view.getCellState();
        assertEquals(BasePixelView.CELL_COLORED, state[3]);

        List<String> restoredEvents = new ArrayList<>();
        PixelEditableView restored = newView(restoredEvents);
        // The restored state finishes G again, so the new view reports it, yet hasChanges stays
        // false because restoring is not an edit.
        restored.setCellState(state);
        assertArrayEquals(state, restored.getCellState());
        assertEquals(1, restored.getColoredPixelCount());
        assertFalse(restored.hasChanges());
        assertEquals(List.of("finished ff43a047"), restoredEvents);

        Bitmap screen = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        restored.draw(new Canvas(screen));
        // x 310 falls in cell (3, 0), now painted G; x 210 in cell (2, 0), still uncoloured and so
        // not drawn in B.
        assertEquals(G, screen.getPixel(310, 10));
        assertNotEquals(B, screen.getPixel(210, 10));
    }

    @Test
    public void inputStopsWhileDisabledAndTryAgainZoomsOutThenRestarts() {
        view.setActiveColor(R);
        view.setDisable(true);
        tap(0, 0);
        assertEquals(0, view.getColoredPixelCount());
        // enableInput lifts the block that setDisable(true) put on taps.
        view.enableInput();
        tap(0, 0);
        assertEquals(1, view.getColoredPixelCount());

        view.animateZoomOut();
        // A full second lets the zoom-out's posted steps run before the restart is reported.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("restart"), events);
    }
}
