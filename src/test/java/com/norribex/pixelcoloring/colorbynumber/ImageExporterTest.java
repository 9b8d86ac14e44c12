/*
 * Runs ImageExporter.export on a real PixelEditableView holding a 2x2 template with one coloured
 * cell. It writes a 400x320 PNG, then reads it back to check the listener calls, the size, the
 * white margin and which cells keep their colour.
 */
package com.norribex.pixelcoloring.colorbynumber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import ru.pinrocket.pixelview.BasePixelView;
import ru.pinrocket.pixelview.PixelEditableView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageExporterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void writesAPngOfTheAskedSizeShowingTheColouredCells() throws Exception {
        int red = 0xFFE53935, green = 0xFF43A047;
        PixelEditableView view = new PixelEditableView(RuntimeEnvironment.getApplication(), null);
        // Row-major: the top row is red, red and the bottom row green, red.
        view.setBitmap(Bitmap.createBitmap(new int[]{red, red, green, red}, 2, 2, Bitmap.Config.ARGB_8888));
        // Only index 2, the bottom-left green cell, is coloured, so the three red cells are drawn
        // grey.
        view.setCellState(new byte[]{0, 0, BasePixelView.CELL_COLORED, 0});

        List<String> events = new ArrayList<>();
        ImageExporter exporter = ImageExporter.from(view);
        exporter.setDirectory(folder.getRoot().getPath());
        exporter.setFileName("0000042_share_1");
        exporter.setListener(new ImageExporter.ExportListener() {
            @Override public void onExported(String filePath) { events.add(filePath); }
            @Override public void onExportDone() { events.add("done"); }
        });
        exporter.export(400, 320);

        String path = new File(folder.getRoot(), "0000042_share_1.png").getPath();
        // The listener gets the full path first, then done, and nothing else.
        assertEquals(List.of(path, "done"), events);
        byte[] bytes = Files.readAllBytes(new File(path).toPath());
        Bitmap png = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertEquals(400, png.getWidth());
        assertEquals(320, png.getHeight());
        // 160 px cells, centred: the picture spans x 40..360
        assertEquals(Color.WHITE, png.getPixel(20, 160));
        // Point (120, 240) lies in the bottom-left cell, which spans x 40..200 and y 160..320.
        assertEquals(green, png.getPixel(120, 240));
        // The top-left red cell gets grey 227 instead: max 229, min 53, lightness 141, and 255 -
        // 114/4 = 227.
        assertNotEquals(red, png.getPixel(120, 80));
    }
}
