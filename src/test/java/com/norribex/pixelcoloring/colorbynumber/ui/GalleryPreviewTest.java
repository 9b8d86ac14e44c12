/*
 * Tests GalleryPreviewTransformation on tiny bitmaps built here: its pixel output, its equality
 * and its disk-cache key. Two Glide loads also run against the SampleStorage rule. One is a
 * template fetched through the app's generated GlideApp with a Firebase Storage reference. The
 * other is a PreviewAdapter row whose image may finish loading before the row has a size. The
 * transformation is called directly with Glide's BitmapPoolAdapter, which keeps no bitmaps, so
 * each call allocates its own result.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import static com.norribex.pixelcoloring.colorbynumber.TestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPoolAdapter;
import com.google.firebase.storage.FirebaseStorage;
import com.norribex.pixelcoloring.colorbynumber.GlideApp;
import com.norribex.pixelcoloring.colorbynumber.R;
import com.norribex.pixelcoloring.colorbynumber.SampleStorage;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Future;

import ru.pinrocket.pixelview.BasePixelView;

/** The gallery preview's transformation, and a template loaded through the app's Glide module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryPreviewTest {
    @ClassRule
    public static final SampleStorage storage = new SampleStorage();

    /**
     * Distinct channel values, so an untouched pixel can be told apart from a grey one, whose
     * channels are equal.
     */
    private static final int RED = Color.rgb(200, 100, 50);

    /**
     * Arguments are completed, per-cell states and, in the sixth slot, the updatedAt value used
     * for equality and the cache key.
     */
    private static Picture picture(boolean completed, byte[] pixels, long updatedAt) {
        return new Picture(1L, 1, null, "d", pixels, updatedAt, completed, null, 0, 0, 0, 0, 0,
                false, false, 0, 0, 0, 0, 0, 0, false, false, 0);
    }

    private static Bitmap transform(Picture picture) {
        // A 2x1 source has one pixel per cell, matching the two-entry pixels arrays below.
        Bitmap source = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        source.eraseColor(RED);
        return new GalleryPreviewTransformation(picture).transform(new BitmapPoolAdapter(), source, 2, 1);
    }

    @Test
    public void favouriteIsCopiedEmptyIsGreyAndPartialKeepsPaintedCells() {
        // A completed picture comes back unchanged: both pixels stay RED.
        Bitmap copy = transform(picture(true, new byte[0], 1));
        assertEquals(RED, copy.getPixel(0, 0));
        assertEquals(RED, copy.getPixel(1, 0));

        // With no saved cells, every pixel comes out grey.
        Bitmap grey = transform(picture(false, new byte[0], 1));
        int pixel = grey.getPixel(1, 0);
        assertEquals(Color.red(pixel), Color.green(pixel));
        assertEquals(Color.green(pixel), Color.blue(pixel));

        // Cell 0 is coloured and keeps RED; uncoloured cell 1 becomes rgb(125, 125, 125).
        Bitmap partial = transform(picture(false, new byte[]{BasePixelView.CELL_COLORED, 0}, 1));
        assertEquals(RED, partial.getPixel(0, 0));
        assertEquals(Color.rgb(125, 125, 125), partial.getPixel(1, 0));

        // an unpainted transparent pixel stays transparent
        Bitmap clear = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        assertEquals(0, Color.alpha(new GalleryPreviewTransformation(picture(false, new byte[]{BasePixelView.CELL_COLORED, 0}, 1))
                .transform(new BitmapPoolAdapter(), clear, 2, 1).getPixel(1, 0)));
    }

    @Test
    public void cacheKeyFollowsUpdatedAt() throws Exception {
        GalleryPreviewTransformation first = new GalleryPreviewTransformation(picture(false, new byte[0], 1));
        GalleryPreviewTransformation same = new GalleryPreviewTransformation(picture(true, new byte[]{1}, 1));
        GalleryPreviewTransformation later = new GalleryPreviewTransformation(picture(false, new byte[0], 2));
        // Equality, hash and key depend only on updatedAt: pictures that differ in completed and
        // pixels but share updatedAt 1 are equal, while updatedAt 2 is not.
        assertEquals(first, same);
        assertEquals(first.hashCode(), same.hashCode());
        assertNotEquals(first, later);
        assertEquals(Arrays.toString(key(first)), Arrays.toString(key(same)));
        assertNotEquals(Arrays.toString(key(first)), Arrays.toString(key(later)));
    }

    /**
     * Hashes whatever updateDiskCacheKey writes; the digests are compared through Arrays.toString,
     * since arrays have identity equality.
     */
    private static byte[] key(GalleryPreviewTransformation transformation) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        transformation.updateDiskCacheKey(digest);
        return digest.digest();
    }

    @Test
    public void templateLoadsFromStorageThroughTheAppGlideModule() throws Exception {
        storage.use();
        Future<Bitmap> future = GlideApp.with(RuntimeEnvironment.getApplication()).asBitmap()
                .load(FirebaseStorage.getInstance().getReferenceFromUrl("gs://any-bucket/templates/0000001.bmp")).submit();
        // waitFor pumps the main looper, on which Glide completes the load.
        waitFor(future::isDone);
        Bitmap bitmap = future.get();
        assertEquals(8, bitmap.getWidth());
        assertEquals(8, bitmap.getHeight());
        assertEquals(Color.WHITE, bitmap.getPixel(0, 0));
        assertEquals(Color.rgb(0x78, 0x14, 0x14), bitmap.getPixel(1, 1));
        assertEquals(Color.rgb(0xe5, 0x39, 0x35), bitmap.getPixel(1, 2));
    }

    @Test
    public void previewLoadedBeforeItsRowIsLaidOutTakesTheRowSize() throws Exception {
        storage.use();
        PreviewAdapter adapter = new PreviewAdapter();
        adapter.setItems(Collections.singletonList(picture(false, new byte[0], 3)));
        // The FrameLayout is only a parent for inflation; the row is never attached to it.
        PreviewAdapter.PreviewViewHolder row = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        adapter.onBindViewHolder(row, 0);
        ImageView preview = row.itemView.findViewById(R.id.preview);

        // the load may finish while the row is unattached and 0 × 0; then the row is laid out
        long unlaidUntil = System.currentTimeMillis() + 1000;
        // Waits up to one second for the load to finish while the row is still 0 × 0, then goes on
        // either way, so both orders of load and layout are exercised.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable || System.currentTimeMillis() > unlaidUntil);
        // The width is fixed at 200; the height is unspecified, so the row chooses its own.
        row.itemView.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.itemView.layout(0, 0, 200, row.itemView.getMeasuredHeight());

        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable);
        Bitmap shown = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        // After layout, the shown bitmap must match the preview's laid-out size, not the 0 × 0
        // size it had while unlaid.
        assertEquals(preview.getWidth(), shown.getWidth());
        assertEquals(preview.getHeight(), shown.getHeight());
    }
}
