/*
 * Glide bitmap transformation that builds a gallery thumbnail from a picture's source bitmap,
 * based on its coloring progress and per-pixel cell states read from the model. Both its in-memory
 * identity and its disk cache key depend only on the model's updatedAt value, so Glide reuses a
 * cached result until that timestamp changes. Each branch takes an ARGB_8888 bitmap from the pool
 * sized to the source rather than to the requested output size.
 */
package com.norribex.pixelcoloring.colorbynumber.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;
import com.norribex.pixelcoloring.colorbynumber.dao.Picture;
import ru.pinrocket.pixelview.BasePixelView;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Glide transformation whose output depends on the picture's state. If isCompleted is true, the
 * preview is an unchanged copy. With an empty pixels array it is fully desaturated. Otherwise
 * painted pixels keep their color and the rest turn gray.
 */
public class GalleryPreviewTransformation extends BitmapTransformation {
  /**
   * Fixed identifier bytes written first into the disk cache key, so these entries are kept apart
   * from those of other transformations.
   */
  private static final byte[] idBytes = "com.blizzpixelart.pixel.coloring.ui.GalleryPreviewTransformation".getBytes(Charset.forName("UTF-8"));

  private Picture model;
  /**
   * Plain paint reused for the straight copy in the completed branch.
   */
  private Paint paint;

  public GalleryPreviewTransformation(Picture model) {
    super();
    this.model = model;
    paint = new Paint();
  }

  @Override protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
    if (model.isCompleted()) {
      // outWidth and outHeight are not used, so the output matches the source dimensions.
      Bitmap newBitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

      Canvas newCanvas = new Canvas(newBitmap);
      newCanvas.drawBitmap(toTransform, 0, 0, paint);

      return newBitmap;
    } else if (model.getPixels().length == 0) {
      Bitmap newBitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);

      final Canvas canvas = new Canvas(newBitmap);
      android.graphics.ColorMatrix colorMatrix = new android.graphics.ColorMatrix();
      // A saturation of 0 makes the color matrix map each pixel to its gray equivalent.
      colorMatrix.setSaturation(0);

      Paint grayPaint = new Paint();
      // Filtering and anti-aliasing are off so the pixel edges stay sharp; the bitmap is drawn at
      // the origin without scaling.
      grayPaint.setAntiAlias(false);
      grayPaint.setFilterBitmap(false);
      grayPaint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

      canvas.drawBitmap(toTransform, 0, 0, grayPaint);

      return newBitmap;
    } else {
      Bitmap newBitmap = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
      newBitmap.setHasAlpha(true);

      // Painted pixels keep their color, all others are drawn in gray
      for (int x = 0; x < toTransform.getWidth(); x++) {
        for (int y = 0; y < toTransform.getHeight(); y++) {
          // The pixels array is row-major with one byte per cell, indexed as width * y + x, so it
          // must hold at least width * height entries.
          byte cellState = getCellState(x, y, toTransform.getWidth());
          if (cellState == BasePixelView.CELL_COLORED) {
            newBitmap.setPixel(x, y, toTransform.getPixel(x, y));
          } else {
            int pixel = toTransform.getPixel(x, y);

            int maxChannel = Math.max(Math.max(Color.red(pixel), Color.green(pixel)), Color.blue(pixel));
            int minChannel = Math.min(Math.min(Color.red(pixel), Color.green(pixel)), Color.blue(pixel));
            // Gray is the midpoint of the brightest and darkest channels: for (200, 100, 50) it is
            // (200 + 50) / 2 = 125, and the pixel's alpha is kept.
            int gray = (maxChannel + minChannel) / 2;
            newBitmap.setPixel(x, y, Color.argb(Color.alpha(pixel), gray, gray, gray));
          }
        }
      }

      return newBitmap;
    }
  }

  @Override
  public boolean equals(Object o) {
    // Equality looks only at updatedAt, which matches what hashCode and the disk cache key use.
    return o instanceof GalleryPreviewTransformation
        && ((GalleryPreviewTransformation)o).model.getUpdatedAt() == model.getUpdatedAt();
  }

  @Override
  public int hashCode() {
    // Combines a constant string hash with updatedAt, consistent with equals.
    return Util.hashCode("com.blizzpixelart.pixel.coloring.ui.GalleryPreviewTransformation".hashCode(),
        Util.hashCode(model.getUpdatedAt()));
  }

  /**
   * Returns the cell byte for a pixel; when the index is out of range, the coordinates are logged
   * and the exception is rethrown.
   */
  protected byte getCellState(int x, int y, int imageWidth) {
    try {
      return model.getPixels()[imageWidth * y + x];
    } catch (Exception e) {
      Log.e("ArrayIndex_x", String.valueOf(x));
      Log.e("ArrayIndex_y", String.valueOf(y));

      throw e;
    }
  }

  @Override
  public void updateDiskCacheKey(MessageDigest messageDigest) {
    messageDigest.update(idBytes);

    // updatedAt is written as 8 bytes in ByteBuffer's default big-endian order, after the id
    // bytes.
    ByteBuffer buffer = ByteBuffer.allocate(8);
    messageDigest.update(buffer.putLong(model.getUpdatedAt()).array());
  }
}
