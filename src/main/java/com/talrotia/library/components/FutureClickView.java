/*
 * Draws a label shaped like a tag pointing left: a filled path whose left end is a triangle half
 * the view's height wide, followed by the text. setText measures the text and fixes the view's
 * size. onMeasure then reports that size whatever the parent offers, so until setText runs the
 * view measures 0 by 0. Colors come from the current activity's theme attributes.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import app.chart4.ChartUtils;
import app.resources.AttrIds;
import app.resources.Styleable;

import com.talrotia.library.android.util.AppHelper;

public class FutureClickView extends View {
    private int textColor, backgroundColor;
    private Paint textPaint, backgroundPaint;
    private String text;
    private float textSize;
    private int paddingHorizontal, paddingVertical;
    private Path path;
    private float textWidth, textHeight;
    private int viewWidth, viewHeight;
    private int arrowCenterX;

    public FutureClickView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, Styleable.CustomView);
        text = array.getString(Styleable.CustomView_text);
        // Defaults to 14 when the attribute is unset; getDimension yields pixels, which are then
        // scaled by the app font scale.
        textSize = array.getDimension(Styleable.CustomView_textSize, 14);
        textSize *= AppHelper.getFontScale();
        array.recycle();

        TypedArray attrsArray = AppHelper.currentActivity.obtainStyledAttributes(new int[]{AttrIds.futureClickTextColor, AttrIds.futureClickBackground});
        textColor = attrsArray.getColor(0, Color.WHITE);
        // White text on black when the theme lacks these attributes.
        backgroundColor = attrsArray.getColor(1, Color.BLACK);
        // Paddings of 10 and 4.5 units, scaled by AppHelper.density and the font scale.
        paddingHorizontal = (int) (10 * AppHelper.density * AppHelper.getFontScale());
        paddingVertical = (int) (4.5 * AppHelper.density * AppHelper.getFontScale());
        initPaints();
    }

    private void initPaints(){
        backgroundPaint = ChartUtils.newFillPaint(backgroundColor, true);
        textPaint = ChartUtils.newTextPaint(textColor, true, textSize);
    }

    private void updatePath(){
        path = new Path();
        // start from the tail
        path.moveTo(0, arrowCenterX);
        // left to top
        path.lineTo(arrowCenterX, 0);
        // Runs along the top edge to the right corner, down, then back to the arrow's base at the
        // bottom; close() returns to the tip at the left middle. With viewHeight 28 the tip is at
        // (0,14) and its sides meet the edges at x 14, giving a right-angle point.
        path.lineTo(viewWidth, 0);
        path.lineTo(viewWidth, viewHeight);
        path.lineTo(arrowCenterX, viewHeight);
        path.close();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        updatePath();
        // draw background
        canvas.drawPath(path, backgroundPaint);
        // draw text
        float textLeft = arrowCenterX + paddingHorizontal;
        // The baseline sits halfway down, shifted by half the text height less half the vertical
        // padding. With viewHeight 28, textHeight 20 and padding 4, it is (28+20-4)/2 = 22.
        float textBottom = (viewHeight + textHeight - paddingVertical) / 2f;
        canvas.drawText(text, textLeft, textBottom, textPaint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the measured size with the one computed in setText, ignoring the specs.
        setMeasuredDimension(viewWidth, viewHeight);
    }

    public void setText(String text){
        this.text = text;
        // When the text is null, the previous measurements are kept.
        if(text != null){
            textWidth = ChartUtils.textWidth(textPaint, this.text);
            textHeight = ChartUtils.textHeight(textPaint, this.text);
        }
        viewHeight = (int)textHeight + (paddingVertical * 2);
        arrowCenterX = viewHeight >> 1;
        // Text 60 wide and 20 high with paddings 10 and 4 gives height 28, arrow width 14 and
        // width 60+20+14 = 94.
        viewWidth = (int)textWidth + (paddingHorizontal * 2) + arrowCenterX;
        requestLayout();
        invalidate();
    }
}
