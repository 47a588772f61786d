/*
 * Runs the image editor's drawing surface. onDraw fits the bitmap into the view, records the
 * fitted area in imageRect, and draws the marks under a translate and scale, so marks are stored
 * in bitmap pixels. onTouchEvent maps touches back through that same rectangle, so it needs a draw
 * to have happened first. Marks move from pending to committed on commitDrawing. undo and the
 * canUndo status look only at pending, so committed marks can't be undone. Setting a new bitmap
 * empties both lists.
 */
package com.talrotia.android.iq.chat.ImageTools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

/**
 * The image editor's canvas: shows the picked bitmap fitted into the view and lets the user draw
 * lines (GraphType.LINE) or place text (GraphType.TEXT) over it while editable. Marks of the
 * current edit are kept apart until commitDrawing (Finish) keeps them or clearDrawing (Cancel)
 * drops them; undo removes the last mark. getModifiedBitmap returns the picture at its own size
 * with every mark drawn on it.
 */
public class DoodleView extends View {

    public enum GraphType {IDLE, LINE, TEXT}

    public interface StatusCallback {
        void onStatusChanged(boolean canUndo);
    }

    /** One mark: a path or a text, in bitmap coordinates. */
    private static class Mark {
        Path path;
        String text;
        float x, y;
        final Paint paint;

        Mark(Paint paint) {
            this.paint = paint;
        }

        void draw(Canvas canvas) {
            if (path != null) canvas.drawPath(path, paint);
            else canvas.drawText(text, x, y, paint);
        }
    }

    private Context context;
    private GraphType graphType = GraphType.IDLE;
    private boolean editable = false;
    private int paintColor = Color.RED;
    private float paintWidth = 10f;
    private Bitmap originBitmap;
    /**
     * Marks kept by earlier edits; they are drawn first, below this edit's marks.
     */
    private final List<Mark> committed = new ArrayList<>();
    /**
     * This edit's marks in creation order; undo removes from the end, so the newest mark goes
     * first.
     */
    private final List<Mark> pending = new ArrayList<>();
    /**
     * current is the stroke under the finger. It is also in pending, so each lineTo on it shows on
     * the next redraw.
     */
    private Mark current;
    private StatusCallback statusCallback;
    private EditText mEditText;
    private String text = "";
    /**
     * The bitmap's fitted area in view pixels, set in onDraw and read by scale and onTouchEvent.
     * It stays empty until the first draw.
     */
    private final RectF imageRect = new RectF();

    public DoodleView(Context context) {
        super(context);
        this.context = context;
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setGraphType(GraphType type) {
        graphType = type;
    }

    public GraphType getGraphType() {
        return graphType;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setPaintColor(int color) {
        paintColor = color;
    }

    public void setPaintWidth(float width) {
        paintWidth = width;
    }

    public void setStatusCallback(StatusCallback callback) {
        statusCallback = callback;
    }

    public void setEditText(EditText editText) {
        mEditText = editText;
    }

    public EditText getmEditText() {
        return mEditText;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Marks made for the old picture are in its coordinates, so both lists are emptied.
     */
    public void setOriginBitmap(Bitmap bitmap) {
        originBitmap = bitmap;
        committed.clear();
        pending.clear();
        notifyStatus();
        invalidate();
    }

    /** The typed text becomes a mark in the middle of the picture; the text box is hidden. */
    public void commitText() {
        if (text != null && text.length() > 0 && originBitmap != null) {
            Paint paint = newPaint(Paint.Style.FILL);
            // Text size is a fifteenth of the bitmap width, with 12 as the floor. For example a
            // 600 px wide picture gives 40, and a 90 px one gives 12 instead of 6.
            paint.setTextSize(Math.max(originBitmap.getWidth() / 15f, 12f));
            paint.setTextAlign(Paint.Align.CENTER);
            Mark mark = new Mark(paint);
            mark.text = text;
            mark.x = originBitmap.getWidth() / 2f;
            // x is the centre because of CENTER alignment. y is the text baseline, so the text
            // sits just above the middle of the picture.
            mark.y = originBitmap.getHeight() / 2f;
            pending.add(mark);
            notifyStatus();
        }
        // The typed text and the box are reset even when nothing was added, such as for empty text
        // or with no bitmap set.
        text = "";
        if (mEditText != null) {
            mEditText.setText("");
            mEditText.setVisibility(View.GONE);
        }
        invalidate();
    }

    /** Throws away the marks of the current edit. */
    public void clearDrawing() {
        pending.clear();
        // current is dropped too, so a stroke still under the finger stops growing at the next
        // move.
        current = null;
        notifyStatus();
        invalidate();
    }

    /** Throws away the text being typed, keeping the marks. */
    public void discardChanges() {
        text = "";
        // With the reference gone, a later commitText neither clears nor hides the box until
        // setEditText is called again.
        mEditText = null;
        invalidate();
    }

    /** Keeps the marks of the current edit. */
    public void commitDrawing() {
        // Pending marks go after the committed ones, keeping their order, so they still draw on
        // top.
        committed.addAll(pending);
        pending.clear();
        notifyStatus();
        invalidate();
    }

    public void undo() {
        // With nothing pending, the call still reports the status and redraws.
        if (!pending.isEmpty()) pending.remove(pending.size() - 1);
        notifyStatus();
        invalidate();
    }

    public void refreshCanvas() {
        invalidate();
    }

    public Bitmap getModifiedBitmap() {
        if (originBitmap == null) return null;
        // Marks are drawn on a mutable ARGB_8888 copy, so originBitmap itself is left unchanged.
        // The marks are already in bitmap coordinates and are drawn without scaling.
        Bitmap result = originBitmap.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        for (Mark mark : committed) mark.draw(canvas);
        for (Mark mark : pending) mark.draw(canvas);
        return result;
    }

    private Paint newPaint(Paint.Style style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(paintColor);
        paint.setStyle(style);
        // Width is divided by the current scale so a stroke looks paintWidth pixels wide on
        // screen. For example, width 10 on a 2000 px picture shown 500 px wide is 40 in the
        // bitmap. The scale is fixed when the paint is made.
        paint.setStrokeWidth(paintWidth / scale());
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        return paint;
    }

    private void notifyStatus() {
        // canUndo is true exactly when pending holds at least one mark.
        if (statusCallback != null) statusCallback.onStatusChanged(!pending.isEmpty());
    }

    private float scale() {
        // Before the first onDraw the rectangle has no width, so 1 is used rather than dividing by
        // zero.
        if (originBitmap == null || imageRect.width() <= 0) return 1f;
        return imageRect.width() / originBitmap.getWidth();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (originBitmap == null) return;
        // Takes the smaller ratio so the whole picture fits. For example, a 1000x500 bitmap in a
        // 400x400 view gives 0.4: a 400x200 area with 100 px above and below.
        float s = Math.min((float) getWidth() / originBitmap.getWidth(), (float) getHeight() / originBitmap.getHeight());
        float w = originBitmap.getWidth() * s, h = originBitmap.getHeight() * s;
        imageRect.set((getWidth() - w) / 2, (getHeight() - h) / 2, (getWidth() + w) / 2, (getHeight() + h) / 2);
        canvas.drawBitmap(originBitmap, new Rect(0, 0, originBitmap.getWidth(), originBitmap.getHeight()), imageRect, null);
        canvas.save();
        // The marks get the bitmap's own offset and scale so they line up with the picture;
        // restore removes that transform afterwards.
        canvas.translate(imageRect.left, imageRect.top);
        canvas.scale(s, s);
        for (Mark mark : committed) mark.draw(canvas);
        for (Mark mark : pending) mark.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drawing happens only in line mode, on an editable view, with a picture set. Every other
        // touch goes to View's own handling.
        if (!editable || graphType != GraphType.LINE || originBitmap == null) return super.onTouchEvent(event);
        float s = scale();
        // Converts view pixels to bitmap pixels with the rectangle from the last draw. Touches
        // outside the picture give points outside the bitmap, and they are still drawn.
        float x = (event.getX() - imageRect.left) / s, y = (event.getY() - imageRect.top) / s;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                current = new Mark(newPaint(Paint.Style.STROKE));
                current.path = new Path();
                current.path.moveTo(x, y);
                // The stroke joins pending at once, so it shows and can be undone while it is
                // still being drawn.
                pending.add(current);
                notifyStatus();
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) current.path.lineTo(x, y);
                break;
            default:
                // Up, cancel and every other action end the stroke, and later moves are ignored
                // until the next down.
                current = null;
                break;
        }
        invalidate();
        // Returning true on the down event keeps the rest of the gesture coming to this view.
        return true;
    }
}
