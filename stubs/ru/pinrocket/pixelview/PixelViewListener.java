/*
 * Stand-in for the pixel view library ru.pinrocket.pixelview (not served): what the colouring view
 * tells its host. Written from DrawActivity, which implements it.
 */
package ru.pinrocket.pixelview;

public interface PixelViewListener {
    /** Every cell of this colour is coloured. */
    void highlightPaletteItem(int colorInt);

    /** Every cell of the picture is coloured. */
    void onImageCompleted();

    /** A pinch zoom ended. */
    void onZoomed();

    /** A zoom made the cell numbers readable. */
    void onPaletteHintShown();

    /** A double tap filled an area (the last intro step). */
    void onIntroComplete();

    /** animateZoomOut has finished: the picture starts over. */
    void restartDraw();
}
