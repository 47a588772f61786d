/*
 * A custom view that draws a countdown ring around a one-time code and a seconds-left label, then
 * a struck-through code with an expired label. The constructor reads colors and sizes from styled
 * attributes, and onLayout fits a square of side circleWidth into the centre of the view.
 * startCountdown runs a linear ValueAnimator whose updates set sweepAngle and redraw. onDraw
 * renders from sweepAngle and expired. The setters only store values; none of them calls
 * invalidate or requestLayout.
 */
package com.talrotia.android.iq.components;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

import app.resources.StyleableIds;
import com.talrotia.library.android.util.AppHelper;
import com.ettrade.ssplus.android.mib.R;

public class Stopwatch extends View {
    //ints
    private static int defaultBackgroundColor = R.color.shadow_color,defaultProgressColor = R.color.ring_color;
    /**
     * These defaults are passed as-is to getDimensionPixelSize, so they act as raw pixel values.
     */
    private static int defaultRingWidth = 5,defaultCircleWidth = 220,defaultProgressTextSize = 18,defaultCodeTextSize = 25;

    //countdownTime defaults to 5 seconds
    private int countdownSeconds = 5,backgroundColor,progressColor,ringWidth, circleWidth,progressTextSize,codeTextSize;

    //strings
    private String otp = "337 027";//default value

    //bool
    private boolean expired = false;

    //Paint && RectF
    private Paint ringPaint, textPaint;
    /**
     * Filled in onLayout and read by every onDraw call, so drawing before the first layout uses an
     * empty rectangle.
     */
    private RectF bounds;

    //float
    private  float sweepAngle;

    //Interface
    private OnCountdownFinishListener finishListener;

    //ValueAnimator
    ValueAnimator animator;

    public Stopwatch(Context context, @Nullable AttributeSet attrs) {
         this(context,attrs, 0);
    }

    public Stopwatch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //TypedArray ensures that attributes are correctly parsed and used for your custom view. It also makes the attribute values accessible programmatically in your view's lifecycle methods, such as onMeasure() or onDraw().
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.stopwatch);

        // The numeric indices must match the attribute order in StyleableIds.stopwatch, or values
        // land in the wrong fields.
        backgroundColor = ta.getColor(5,getResources().getColor(defaultBackgroundColor));
        progressColor = ta.getColor(3,getResources().getColor(defaultProgressColor));
        ringWidth = ta.getDimensionPixelSize(4,defaultRingWidth);
        circleWidth = ta.getDimensionPixelSize(0,defaultCircleWidth);
        progressTextSize = ta.getDimensionPixelSize(2,defaultProgressTextSize);

        // The size read from the attribute passes through the AppHelper font-scale and unit
        // conversions. setProgressTextSize skips these, so a value set there is used as given.
        progressTextSize = (int) AppHelper.pixelsToSp(AppHelper.appContext, AppHelper.dpToPx(AppHelper.appContext,progressTextSize * AppHelper.getFontScale()));

        codeTextSize = ta.getDimensionPixelSize(1,defaultCodeTextSize);

        codeTextSize = (int) AppHelper.pixelsToSp(AppHelper.appContext, AppHelper.dpToPx(AppHelper.appContext,codeTextSize * AppHelper.getFontScale()));

        // Recycling must come after the last ta read, because the TypedArray may not be used once
        // recycled.
        ta.recycle();

        initPaints();

        bounds = new RectF();
    }

    /**
     * The animator yields 0 to 100 at a constant rate, so the value maps linearly to elapsed time.
     */
    private ValueAnimator createAnimator(long duration) {
        ValueAnimator ans = ValueAnimator.ofFloat(0,100);
        ans.setDuration(duration);
        ans.setInterpolator(new LinearInterpolator());
        return  ans;
    }
    private void initPaints() {
        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Without this call the view may skip onDraw.
        setWillNotDraw(false);
    }

    public boolean isExpired(){
        return expired;
    }
    /**
     * Clearing expired first means the redraw and the new countdown start in the running state.
     */
    public void restart(){
        expired = false;
        invalidate();
        startCountdown();
    }
    public int getCircleWidth(){
        return circleWidth;
    }
    public void startCountdown() {
        // Each call stops the previous animator, without its callbacks, before building a new one.
        if (animator != null) {
            animator.removeAllListeners();
            animator.removeAllUpdateListeners();
            animator.cancel();
        }
        // The duration is in milliseconds, so 5 seconds gives 5000.
        animator = createAnimator(countdownSeconds * 1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float sw = Float.valueOf(String.valueOf(animation.getAnimatedValue()));
                // The value is a percent turned into degrees and truncated. For example, 33.3
                // gives 119.88, stored as 119.
                sweepAngle = (int) ((sw / 100) * 360);
                invalidate();
            }
        });
        animator.start();
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // expired is set only when a listener is registered. Without one, the ring
                // finishes but the text stays in countdown mode.
                if (finishListener != null) {
                    expired = true;
                    invalidate();
                    finishListener.onFinished();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }
    /**
     * Requires a prior startCountdown, since animator is otherwise null. Android's cancel also
     * delivers onAnimationEnd, so a listener registered in startCountdown marks the view expired
     * and fires onFinished.
     */
    public void cancelCountdown(){
        animator.cancel();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);

        // Draw background ring
        ringPaint.setColor(backgroundColor);
        // Angle -90 is twelve o'clock, so the full background circle starts at the top.
        canvas.drawArc(bounds, -90, 360, false, ringPaint);

        // Draw progress ring
        ringPaint.setColor(progressColor);
        //add -360 start with white inner circle
        canvas.drawArc(bounds, -90, sweepAngle-360, false, ringPaint);

        // Draw countdown text
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!expired){
            // With 5 seconds and sweepAngle 180, this gives 5 - (int)2.5 = 3. The label reads 5 at
            // the start and 0 at the end.
            int remainingTime = countdownSeconds - (int)((sweepAngle / 360) * countdownSeconds);
            String countdownText = remainingTime + getResources().getString(R.string.tfa_totpGenerator_show_second);
            textPaint.setTextSize(progressTextSize);
            textPaint.setColor(getResources().getColor(R.color.white));

            // Subtracting the font metrics top and bottom from the bounds edges and halving
            // centres the text vertically on its baseline. The seconds label is then shifted 70 px
            // lower.
            int codePosY = (int) ((bounds.bottom + bounds.top - textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2);
            canvas.drawText(countdownText, bounds.centerX(), codePosY + 70  , textPaint);//70 is otp text margin top

            //OTP text
            textPaint.setTextSize(codeTextSize);
            textPaint.setColor(getResources().getColor(R.color.white));

            // Metrics are recomputed because the text size changed to codeTextSize.
            int textYPosition = (int) ((bounds.bottom + bounds.top - textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2);

            canvas.drawText(otp,bounds.centerX(), textYPosition, textPaint);
        }else { //expired
            textPaint.setTextSize(codeTextSize);
            textPaint.setColor(getResources().getColor(R.color.white));
            int codePosY = (int) ((bounds.bottom + bounds.top - textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2);

            canvas.drawText(otp,bounds.centerX(), codePosY, textPaint);

            ringPaint.setColor(getResources().getColor(R.color.white));
            // Integer division halves the stroke, so a ring width of 5 draws a 2 px line.
            ringPaint.setStrokeWidth(ringWidth / 2);
            // For a 400 px wide view with circleWidth 220, bounds span 90 to 310 and centerX is
            // 200. The line then runs from x 290 to x 110 through the code's centre line.
            canvas.drawLine(bounds.left + bounds.centerX(), bounds.centerY(), bounds.right - bounds.centerX(), bounds.centerY(), ringPaint);

            String countdownText = getResources().getString(R.string.tfa_totpGenerator_show_expired);
            textPaint.setTextSize(progressTextSize);
            int expiredYPosition = (int) ((bounds.bottom + bounds.top - textPaint.getFontMetricsInt().bottom - textPaint.getFontMetricsInt().top) / 2);
            // The expired label sits 60 px below the centred baseline.
            canvas.drawText(countdownText, bounds.centerX(), expiredYPosition +60, textPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The measured width and height are halved separately, so the circle is centred even when
        // the view is not square.
        int size = getMeasuredWidth();
        int usableSize = getMeasuredHeight();
        // Integer division drops the half pixel, so a width of 221 gives a radius of 110. A 400 by
        // 300 view with width 220 gets bounds 90, 40, 310, 260.
        float padding = (circleWidth / 2);
        bounds.set(
                (size / 2) - padding,
                (usableSize / 2) - padding,
                (size / 2) + padding,
                (usableSize / 2) + padding
        );
    }

    //setter
    public void setCircleWidth(int circleWidth) {
        // Takes effect only at the next onLayout, where bounds are recomputed.
        this.circleWidth = circleWidth;
    }

    public void setCodeTextSize(int codeTextSize) {
        this.codeTextSize = codeTextSize;
    }

    /**
     * The next startCountdown uses this for its duration, but onDraw reads it at once. A change
     * mid-run alters the label without changing the running animation.
     */
    public void setCountdownTime(int countdownTime) {
        this.countdownSeconds = countdownTime;
    }

    /**
     * This only switches the branch onDraw takes; the view is not redrawn until something
     * invalidates it.
     */
    public void setEnd(boolean end) {
        this.expired = end;
    }

    public void setOTP(String otp) {
        this.otp = otp;
    }

    /**
     * A listener must be set for the countdown end to set expired.
     */
    public void setOnCountdownFinishListener(OnCountdownFinishListener listener) {
        this.finishListener = listener;
    }


    public void setProgressTextSize(int progressTextSize) {
        this.progressTextSize = progressTextSize;
    }

    public void setRingWidth(int ringWidth) {
        this.ringWidth = ringWidth;
    }

    //Interface
    public interface OnCountdownFinishListener {
        /**
         * Called when the animation ends, after expired is set and a redraw is requested.
         */
        void onFinished();
    }

}
