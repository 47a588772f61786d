/*
 * Draws one line of text with an optional arrow bitmap beside it, placed by a gravity string and
 * an arrow direction. The constructor reads styled attributes, scales the text size by
 * AppHelper.getFontScale(), and posts a runnable that replaces WRAP_CONTENT layout params with
 * pixel sizes taken from the measured text. onDraw resets the paint to baseTextSize on every pass,
 * shrinks it in 0.2 steps until the text fits beside the arrow and within the content height, then
 * positions text and arrow. setText(String) resizes wrap-content params at once, and setTextSize
 * changes the size onDraw starts from.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;

import app.resources.Styleable;

public class TitleArrowTextView extends View {

    private Paint textPaint;

    /**
     * Starts empty rather than null so the equals check in setText(String) can run on it.
     */
    private String text = "";
    /**
     * onDraw recognises "left|center_vertical", "right|center_vertical", "left" and "right"; any
     * other value, null included, centers text and arrow together.
     */
    private String gravity;
    /**
     * -1 means no resource arrow; when set, it wins over arrowDrawable in onDraw.
     */
    int arrowResId = -1;
    /**
     * Only "left" puts the arrow before the text; any other value, null included, puts it after.
     */
    String arrowDirection ="left";
    private String textStyle;

    /**
     * Every onDraw pass starts from this size, so the text can grow back when the view gets
     * bigger.
     */
    float baseTextSize;
    float currentTextSize;
    float contentHeight;
    float contentWidth;
    Drawable arrowDrawable;
    /**
     * Rebuilt on every draw from whichever arrow source is set.
     */
    Bitmap arrowBitmap;
    float textHeight;
    float textAscent;
    float textWidth;

    /**
     * Null and unchanged text are ignored, so repeated calls with the same text cause no relayout.
     */
    public void setText(String text) {
        if (text != null && !this.text.equals(text)) {
            this.text = text;

            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT)
                    layoutParams.width = (int) textPaint.measureText(this.text) + 2;
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {

                    textPaint.measureText("9我g");
                    // Line height plus vertical padding, e.g. ascent -20 and descent 5 with
                    // padding 4 and 4 gives 25 + 8 = 33.
                    layoutParams.height = (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + getPaddingBottom() + getPaddingTop();
                }
                setLayoutParams(layoutParams);
            }
            invalidate();
        }
    }

    /**
     * arrowResId is left as it is, so a resource arrow set earlier still takes precedence over
     * this drawable in onDraw.
     */
    @Keep
    public void setArrow(Drawable drawable, String direction) {
        this.arrowDrawable = drawable;
        this.arrowDirection = direction;
        invalidate();
    }

    @Keep
    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    /**
     * The direction is always reset to "left", whatever was set before.
     */
    public void setArrow(int drawable) {
        this.arrowResId = drawable;
        this.arrowDirection ="left";
        invalidate();
    }

    /**
     * The number itself is stored as text, e.g. 42 becomes "42"; unlike setText(String), this
     * neither resizes nor invalidates.
     */
    public void setText(int resId) {
        this.text = Integer.toString(resId);
    }

    public TitleArrowTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must come first, because setTextColor and setTextSize below write to textPaint.
        initPaint();
        TypedArray attributes = context.obtainStyledAttributes(attrs, Styleable.TitleArrowTextView);

        int color = attributes.getColor(Styleable.TitleArrowTextView_textColor, Color.WHITE);
        setTextColor(color);
        currentTextSize = attributes.getDimension(Styleable.TitleArrowTextView_textSize, 22f);
        // The default of 22 px is scaled, e.g. 22 × 1.15 = 25.3, and that value goes to
        // baseTextSize, currentTextSize and the paint.
        setTextSize(baseTextSize = currentTextSize =(currentTextSize * AppHelper.getFontScale()));
        String text = attributes.getString(Styleable.TitleArrowTextView_text);
        // The value "contain" is swapped for a fixed parenthesised placeholder, so the view keeps
        // a width; empty or missing text becomes "".
        if (text != null && !text.equals("") && text.equals("contain")) {
            this.text = "(        )";
        } else if (text != null && !text.equals(""))this.text = text;
        else this.text = "";
        this.gravity = attributes.getString(Styleable.TitleArrowTextView_gravity);
        if (this.gravity == null || this.gravity.equals("")) gravity = "center";
        this.textStyle = attributes.getString(Styleable.TitleArrowTextView_textStyle);
        if(textStyle!=null && textStyle.equals("bold")){
            textPaint.setFakeBoldText(true);
        }
        int width =0;
        int height=0;
        // Measured now, after the size and bold style have been applied; the width stays 0 for
        // empty text, so the runnable leaves a WRAP_CONTENT width as it is.
        height = (int) Math.ceil(textPaint.descent() - textPaint.ascent()) + getPaddingBottom() + getPaddingTop();
        if(!this.text.isEmpty()&&text!=null)width = (int) Math.ceil(textPaint.measureText(this.text)) + 2;
        int finalWidth = width;
        int finalHeight = height;
        // Posted so that it runs once the parent has assigned layout params, which are then
        // rewritten from WRAP_CONTENT to fixed pixel sizes.
        this.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT || layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && finalWidth>0)
                        layoutParams.width = finalWidth;
                    if (layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) layoutParams.height = finalHeight;
                    setLayoutParams(layoutParams);
                }
            }
        });
        attributes.recycle();
    }
    private Bitmap createArrowBitmap(Drawable drawable) {
        // 15 dp scaled by font scale, e.g. density 2 and scale 1 give a 30×30 bitmap.
        int width = (int) (AppHelper.density * 15 * AppHelper.getFontScale());
        int height = (int) (AppHelper.density * 15 * AppHelper.getFontScale());

        // Opaque drawables need no alpha channel, so they use the smaller RGB_565; all others keep
        // ARGB_8888.
        Bitmap.Config config =
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;

        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);

        return bitmap;
    }
    private void initPaint() {
        gravity = "center";
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Steps down by 0.2 from startSize until the line height fits limitHeight, with a floor of 1.
     * When it clamps, it returns 1 but the paint keeps the last size above 1.
     */
    private float fitTextSizeByHeight(String str, float startSize, float limitHeight, Paint paint) {
        float tempSize = startSize;
        paint.setTextSize(tempSize);
        while (tempSize > 0.7 && (paint.descent()-paint.ascent()) > limitHeight) {
            tempSize -= 0.2;
            if(tempSize <=1){
                tempSize = 1;
                break;
            }
            paint.setTextSize(tempSize);
        }
        return tempSize;
    }

    /**
     * Same stepping as fitTextSizeByHeight, but tests the measured width of str against
     * limitWidth.
     */
    private float fitTextSizeByWidth(String str, float startSize, float limitWidth, Paint paint) {
        float tempSize = startSize;
        paint.setTextSize(tempSize);
        while (tempSize > 0.7 && paint.measureText(str) > limitWidth) {
            tempSize -= 0.2;
            if(tempSize <=1){
                tempSize = 1;
                break;
            }
            paint.setTextSize(tempSize);
        }
        return tempSize;
    }

    public String getText() {
        return text;
    }

    /**
     * Reads the paint, so after a draw this can be the fitted size rather than baseTextSize.
     */
    public float getTextSize() {
        return textPaint.getTextSize();
    }

    @Override
    public void invalidate() {
        super.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn for empty text or before layout has given the view a width.
        if (text == null || text.isEmpty() || getWidth()<=0) return;
        textPaint.setTextSize(baseTextSize);
        textWidth = textPaint.measureText(text);
        textHeight  = textPaint.descent() - textPaint.ascent();
        textAscent  = textPaint.ascent();
        // 2 pixels are reserved, matching the +2 added to wrap-content widths.
        contentWidth = (getWidth() -2);
        contentHeight = (getHeight() - getPaddingBottom() - getPaddingTop());
        float x = 0;
        float y;
        float arrowX = 0;
        float arrowWidth=0, arrowHeight=0, arrowTop=0;
        // 10 px gap between arrow and text, set to 0 when there is no arrow.
        int padding = 10;
        if (this.arrowResId != -1) {
            // The resource is decoded and scaled to 20 dp × font scale on every draw; arrowTop
            // centers it vertically in the content height.
            arrowBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), this.arrowResId), (int)(AppHelper.density * 20 * AppHelper.getFontScale())
                    , (int) (AppHelper.density * 20 * AppHelper.getFontScale()), true);
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight =  arrowBitmap.getHeight();
            arrowTop = (contentHeight - arrowHeight) / 2;

        }else if(arrowDrawable!=null){

            arrowBitmap = createArrowBitmap(arrowDrawable);
            arrowWidth = arrowBitmap.getWidth();
            arrowHeight =  arrowBitmap.getHeight();
            arrowTop = (contentHeight - arrowHeight) / 2;
        }else{
            padding=0;
        }
        // Example: contentWidth 200, arrow 40 and gap 10 leave 150; text 170 wide shrinks the gap
        // to 5 and is fitted to 160, since the gap is not subtracted.
        if(textWidth>contentWidth-arrowWidth-padding){
            synchronized(this){
                padding -= 5;
                textPaint.setTextSize(currentTextSize =fitTextSizeByWidth(text, baseTextSize, contentWidth-arrowWidth, textPaint));
            }
        }
        // Compares the height measured at baseTextSize, but the fitting starts from the paint's
        // current size, which may already be width-fitted.
        if(textHeight > contentHeight){
            synchronized(this){
                textPaint.setTextSize(currentTextSize = fitTextSizeByHeight(text, textPaint.getTextSize(), contentHeight, textPaint));
            }
        }
        textWidth = textPaint.measureText(text);
        textHeight  = textPaint.descent() - textPaint.ascent();
        // Baseline that centers the line box, e.g. contentHeight 50, textHeight 30 and descent 6
        // give 50 − 10 − 6 = 34.
        y = contentHeight - (contentHeight - textHeight) / 2 - textPaint.descent();
        // A left arrow pushes the text past the arrow and gap while arrowX stays 0; otherwise the
        // text stays at 0 and the arrow follows it.
        if("left|center_vertical".equals(gravity)){
            if(this.arrowDirection!=null && this.arrowDirection.equals("left")){
                x = 0+arrowWidth+padding;
            }else{
                arrowX = 0+textWidth+padding;
            }
        }
        else if("right|center_vertical".equals(gravity)){
            // The text ends at contentWidth; a left arrow is clamped to x 0 when it would fall off
            // the left edge.
            if(this.arrowDirection!=null && this.arrowDirection.equals("left")){
                x = contentWidth-textWidth;
                arrowX =x-arrowWidth-padding;
                if(arrowX<0)arrowX=0;
            }else{
                arrowX =contentWidth-arrowWidth;
                x = arrowX-textWidth-padding;
            }
        }
        else if("left".equals(gravity)){
            // Like the centred-vertical left case, but inset by 2 px.
            if(this.arrowDirection!=null && this.arrowDirection.equals("left")){
                x = 2+arrowWidth+padding;
                arrowX =2;
            }else{
                arrowX = 2+textWidth+padding;
                x = 2;
            }
        }
        else if("right".equals(gravity)){
            if(this.arrowDirection!=null && this.arrowDirection.equals("left")){
                x = contentWidth-textWidth-2;
                arrowX = x-arrowWidth-padding;
            }else{
                arrowX = contentWidth-arrowWidth-2;
                x = arrowX-textWidth-padding;
            }
        }
        else{
            if(this.arrowDirection!=null && this.arrowDirection.equals("left")){
                // The whole group is centered, e.g. (200 − 100 − 40 − 10) / 2 = 25 for the arrow,
                // with the text at 25 + 40 + 10 = 75.
                arrowX = (contentWidth - textWidth-arrowWidth-padding)/2;
                x = arrowWidth+(padding+arrowX);
            }else{
                x = (contentWidth - textWidth-arrowWidth-padding)/2;
                arrowX =x+textWidth+padding;
            }
        }
        textWidth = textPaint.measureText(text);
        textHeight  = textPaint.descent() - textPaint.ascent();
        canvas.drawText(text, x,y, textPaint);
        // Drawn only when an arrow source is set, using the bitmap built earlier in this pass.
        if (this.arrowResId != -1 || arrowDrawable!=null)canvas.drawBitmap(this.arrowBitmap,arrowX,arrowTop,textPaint);

    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        int parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        float top = 0;
        float bottom= 0;
        if (parentHeight > 0) {
            bottom = (textPaint.descent());
            top = (textPaint.ascent());
            parentHeight = Math.min(parentHeight, (Math.round(bottom - top + getPaddingTop() + getPaddingBottom())));
        }
        setMeasuredDimension(parentWidth, parentHeight);
    }

    public void setFakeBoldText(boolean fakeBoldText) {
        if(fakeBoldText)textPaint.setFakeBoldText(true);
        else textPaint.setFakeBoldText(false);
    }

    /**
     * Accepts null, which onDraw treats as centered; unlike setLocation, it has no null guard.
     * Neither method invalidates.
     */
    public void setLeft(String gravity) {
        this.gravity = gravity;
    }

    public void setLocation(String gravity) {
        if (gravity == null) return;
        this.gravity = gravity;
    }

    /**
     * Non-positive sizes reach the paint but not baseTextSize, so the next onDraw goes back to the
     * previous base size; no redraw is requested.
     */
    public void setTextSize(float size) {
        if(size>0)baseTextSize=size;
        textPaint.setTextSize(size);
    }

}
