/*
 * Creates Android Paint objects for chart drawing: solid fills, strokes and centred text. Each
 * call returns a new Paint set to the given colour and anti-aliasing, so callers can change it
 * freely. Default stroke widths come from the system display density, which gives one
 * density-independent pixel expressed in device pixels.
 */
package app.chart.factory;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.PathEffect;

public final class PaintFactory {
   public static final PaintFactory INSTANCE = new PaintFactory();

   private PaintFactory() {
   }

   public static final Paint createFillPaint(int color, boolean antiAlias) {
      Paint paint = new Paint();
      paint.setAntiAlias(antiAlias);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);
      return paint;
   }

   public static final Paint createStrokePaint(int color, boolean antiAlias, PathEffect pathEffect, Float strokeWidth) {
      Paint paint = new Paint();
      paint.setAntiAlias(antiAlias);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
      // A null strokeWidth falls back to the density, so a device of density 3 gets a 3-pixel
      // stroke.
      float width = strokeWidth != null ? strokeWidth.floatValue() : Resources.getSystem().getDisplayMetrics().density;
      paint.setStrokeWidth(width);
      paint.setPathEffect(pathEffect);
      return paint;
   }

   public static final Paint createScaledStrokePaint(int color, boolean antiAlias, PathEffect pathEffect, boolean scaleWithDensity) {
      Paint paint = new Paint();
      paint.setAntiAlias(antiAlias);
      paint.setStyle(Paint.Style.STROKE);
      paint.setColor(color);
      // With scaling off, the width is a fixed 1 pixel on every screen.
      paint.setStrokeWidth(scaleWithDensity ? Resources.getSystem().getDisplayMetrics().density * 1.0F : 1.0F);
      paint.setPathEffect(pathEffect);
      return paint;
   }

   public static final Paint createTextPaint(int color, boolean antiAlias, float textSize) {
      Paint paint = new Paint();
      paint.setAntiAlias(antiAlias);
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(color);
      // Centred alignment makes the x passed to drawText the horizontal middle of the text.
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setStrokeWidth(Resources.getSystem().getDisplayMetrics().density * 1.0F);
      paint.setTextSize(textSize);
      return paint;
   }
}
