/*
 * Turns a BasePixelView's template bitmap and cell state into a PNG file. Callers get an instance
 * from from(view), then call setDirectory, setFileName and setListener before any export method.
 * export uses all three without checks, so a missing listener throws after the file is written.
 * The work runs on the calling thread, from reading the pixels through to the listener calls.
 */
package com.norribex.pixelcoloring.colorbynumber;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ru.pinrocket.pixelview.BasePixelView;

/**
 * Writes the picture as it stands to {@code <directory>/<fileName>.png}: coloured cells in their
 * colour, the others in light grey, scaled without smoothing and centred on white in the size
 * asked. The listener gets the path, then onExportDone whether or not the file was written.
 */
public class ImageExporter {
    public interface ExportListener {
        void onExported(String filePath);

        void onExportDone();
    }

    private final BasePixelView view;
    private String directory;
    private String fileName;
    private ExportListener listener;

    private ImageExporter(BasePixelView view) {
        this.view = view;
    }

    public static ImageExporter from(BasePixelView view) {
        return new ImageExporter(view);
    }

    public void setDirectory(String directory) {
        this.directory = directory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setListener(ExportListener listener) {
        this.listener = listener;
    }

    /** Each cell becomes a square of whole pixels, the longer side at least 1024. */
    public void export() {
        Bitmap template = view.getBitmap();
        // Whole pixels per cell, 1024 divided by the longer side and at least 1. A 32x16 template
        // gives 32, so the output is 1024x512. A template wider than 1024 gives 1 and keeps its
        // own size.
        int cell = Math.max(1, 1024 / Math.max(template.getWidth(), template.getHeight()));
        export(template.getWidth() * cell, template.getHeight() * cell);
    }

    /** The screen's size (a wallpaper): the whole picture fitted in it. */
    public void exportForScreen(int width, int height) {
        export(width, height);
    }

    public void export(int width, int height) {
        Bitmap template = view.getBitmap();
        int columns = template.getWidth();
        int rows = template.getHeight();
        int[] pixels = new int[columns * rows];
        template.getPixels(pixels, 0, columns, 0, 0, columns, rows);
        // cells[i] is read at the same row-major index as pixels[i], so the cell state must hold
        // at least columns*rows entries or the loop throws.
        byte[] cells = view.getCellState();
        for (int i = 0; i < pixels.length; i++) {
            if (cells[i] != BasePixelView.CELL_COLORED) {
                int pixel = pixels[i];
                int max = Math.max(Math.max(Color.red(pixel), Color.green(pixel)), Color.blue(pixel));
                int min = Math.min(Math.min(Color.red(pixel), Color.green(pixel)), Color.blue(pixel));
                // Lightness (max+min)/2 is moved three quarters of the way to white. Black gives
                // 255-63=192, pure red (lightness 127) gives 255-32=223, and white stays 255.
                // Color.rgb also makes the grey fully opaque.
                int gray = 255 - (255 - (max + min) / 2) / 4;
                pixels[i] = Color.rgb(gray, gray, gray);
            }
        }
        Bitmap picture = Bitmap.createBitmap(pixels, columns, rows, Bitmap.Config.ARGB_8888);

        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.WHITE);
        // The smaller ratio makes the whole picture fit inside. A 2x2 picture into 400x320 gives
        // scale 160, a 320x320 area with left 40 and top 0.
        float scale = Math.min(width / (float) columns, height / (float) rows);
        int left = Math.round((width - columns * scale) / 2);
        int top = Math.round((height - rows * scale) / 2);
        // The destination mirrors the rounded margins on both sides, so its size can differ from
        // columns*scale by a pixel. A null source rect means the whole picture.
        canvas.drawBitmap(picture, null, new Rect(left, top, width - left, height - top), new Paint());

        // An existing file of that name is replaced. If the directory is missing, opening the
        // stream throws an IOException, which is only logged, and only onExportDone follows.
        File file = new File(directory, fileName + ".png");
        boolean written = false;
        try (FileOutputStream stream = new FileOutputStream(file)) {
            // compress returns false when it cannot encode, which also keeps onExported from being
            // called.
            written = out.compress(Bitmap.CompressFormat.PNG, 100, stream);
        } catch (IOException e) {
            Log.e("ImageExporter", "cannot write " + file, e);
        }
        if (written) {
            listener.onExported(file.getPath());
        }
        listener.onExportDone();
    }
}
