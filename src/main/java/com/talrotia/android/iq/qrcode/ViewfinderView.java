/*
 * Draws the scanner overlay on top of the camera preview. A mask covers everything outside
 * CameraManager's framing rectangle, and inside it goes either resultBitmap or an animated scan
 * line with dots at candidate points supplied through addPossibleResultPoint. In the scan-line
 * state, onDraw schedules its own redraw of the frame area, so the view keeps animating for as
 * long as it is drawn. drawViewfinder clears resultBitmap to return to that state. Candidate
 * points are shown for two draws, bright and then faded.
 */
package com.talrotia.android.iq.qrcode;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.ettrade.ssplus.android.mib.R;
import com.google.zxing.ResultPoint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import app.qrcode.CameraManager;

public final class ViewfinderView extends View {

    private Bitmap resultBitmap;
    private Collection<ResultPoint> lastPossibleResultPoints;
    private Paint paint;
    private Collection<ResultPoint> possibleResultPoints;
    private final int maskColor;
    private final int resultColor;
    private final int resultPointColor;
    private int scanLineTop;
    boolean initialized;
    private int cornerLength;
    private int scanLineBottom;

    /**
     * Static, so it is set by the most recently constructed view and shared by all instances.
     */
    private static float density;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        this.cornerLength = (int) (15.0F * density);
        this.paint = new Paint();
        Resources resources = this.getResources();
        this.maskColor = resources.getColor(R.color.viewfinder_mask);
        this.resultColor = resources.getColor(R.color.result_view);
        this.resultPointColor = resources.getColor(R.color.possible_result_points);
        this.possibleResultPoints = new HashSet<ResultPoint>(5);
    }

    public void addPossibleResultPoint(ResultPoint point) {
        this.possibleResultPoints.add(point);
    }

    public void drawViewfinder() {
        // Clearing the bitmap switches onDraw back to the mask colour and the scan-line animation.
        this.resultBitmap = null;
        this.invalidate();
    }

    public void onDraw(Canvas canvas) {
        Rect frame = CameraManager.get().getFramingRect();
        // Without a framing rect nothing is drawn, and no further redraw is scheduled from here.
        if (frame == null) {
            return;
        }
        // The scan line starts at the top of the first frame seen, and later changes to the frame
        // do not reset it.
        if (!this.initialized) {
            this.initialized = true;
            this.scanLineTop = frame.top;
            this.scanLineBottom = frame.bottom;
        }
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        this.paint.setColor(this.resultBitmap != null ? this.resultColor : this.maskColor);
        // Four rectangles cover the area outside the frame: full-width bands above and below, and
        // side strips between them. The +1 keeps the frame's own right and bottom edges uncovered;
        // for example, with frame.right at 300, the right strip starts at 301.
        canvas.drawRect(0.0F, 0.0F, (float) width, (float) frame.top, this.paint);
        canvas.drawRect(0.0F, (float) frame.top, (float) frame.left, (float) (frame.bottom + 1), this.paint);
        canvas.drawRect((float) (frame.right + 1), (float) frame.top, (float) width, (float) (frame.bottom + 1), this.paint);
        canvas.drawRect(0.0F, (float) (frame.bottom + 1), (float) width, (float) height, this.paint);
        if (this.resultBitmap != null) {
            this.paint.setAlpha(255);
            canvas.drawBitmap(this.resultBitmap, (float) frame.left, (float) frame.top, this.paint);
        } else {
            // The line moves down 5 px per draw and wraps to frame.top once it reaches
            // frame.bottom. With top 100 and bottom 400, its top runs 105, 110, up to 395, then
            // back to 100.
            this.scanLineTop += 5;
            if (this.scanLineTop >= frame.bottom) {
                this.scanLineTop = frame.top;
            }
            Rect lineRect = new Rect();
            lineRect.left = frame.left;
            lineRect.right = frame.right;
            lineRect.top = this.scanLineTop;
            // The line bitmap is stretched to the frame width and 18 px of height, so near the
            // bottom it can reach past frame.bottom.
            lineRect.bottom = this.scanLineTop + 18;
            canvas.drawBitmap(((BitmapDrawable) getResources().getDrawable(R.drawable.qrcode_scan_line)).getBitmap(), null, lineRect, paint);
            paint.setColor(Color.WHITE);
            paint.setTextSize(density * 16.0F);
            paint.setAlpha(0x40);
            paint.setTypeface(Typeface.create("System", Typeface.BOLD));
            // Both sets are captured before the swap. Points added since the last draw are painted
            // at radius 6 and full alpha, then become lastPossibleResultPoints; on the next draw
            // they are repainted at radius 3 and half alpha, and after that they are dropped.
            Collection<ResultPoint> currentPossible = this.possibleResultPoints;
            Collection<ResultPoint> currentLast = this.lastPossibleResultPoints;
            if (currentPossible.isEmpty()) {
                this.lastPossibleResultPoints = null;
            } else {
                // A fresh set collects new points while the current one is being drawn.
                this.possibleResultPoints = new HashSet<ResultPoint>(5);
                this.lastPossibleResultPoints = currentPossible;
                this.paint.setAlpha(255);
                this.paint.setColor(this.resultPointColor);
                Iterator<ResultPoint> iterator = currentPossible.iterator();
                while (iterator.hasNext()) {
                    ResultPoint point = (ResultPoint) iterator.next();
                    // Point coordinates are offset by the frame's left and top, so they are taken
                    // as relative to the frame.
                    canvas.drawCircle((float) (frame.left + point.getX()), (float) (frame.top + point.getY()), 6.0F, this.paint);
                }
            }
            if (currentLast != null) {
                this.paint.setAlpha(127);
                this.paint.setColor(this.resultPointColor);
                Iterator<ResultPoint> iterator = currentLast.iterator();
                while (iterator.hasNext()) {
                    ResultPoint point = (ResultPoint) iterator.next();
                    canvas.drawCircle((float) (frame.left + point.getX()), (float) (frame.top + point.getY()), 3.0F, this.paint);
                }
            }
            // Redraws only the frame region after 10 ms, which drives the animation; the masked
            // border is not refreshed by this call.
            this.postInvalidateDelayed(10L, frame.left, frame.top, frame.right, frame.bottom);
        }
    }
}
