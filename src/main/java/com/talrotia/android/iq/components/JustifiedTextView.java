package com.talrotia.android.iq.components;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.TextPaint;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView that draws its own text so that soft-wrapped lines are stretched to fill the measured
 * width. Hard-wrapped lines and the last line are drawn left-aligned.
 */
public class JustifiedTextView extends AppCompatTextView {
    private int viewWidth;
    private int baselineY;

    public JustifiedTextView(Context context) {
        super(context, null);
    }

    private void drawJustifiedLine(Canvas canvas, int startIndex, String line, float desiredWidth) {
        float preX = 0;
        // If the line starts with two spaces, those are drawn as-is, and then the first two
        // characters are dropped from the text still to be spread.
        if (hasLeadingSpaces(startIndex, line)) {  //偵測行首是否有兩個空格 => 有: 畫兩個空格+刪除line前2個字, 無: 不做任何事
            canvas.drawText("  ", preX, baselineY, getPaint());
            preX += Layout.getDesiredWidth("  ", getPaint());
            line = line.substring(2);
        }
        // The gap is spread over the (length - 1) spaces between characters. For a 100 px
        // gap over 11 characters, each step is 10 px.
        float eachStep = ((viewWidth - desiredWidth) / (line.length() - 1));
        for (int charLoc = 0; charLoc < line.length(); charLoc++) {
            String charStr = String.valueOf(line.charAt(charLoc));
            float charWidth = Layout.getDesiredWidth(charStr, getPaint());
            canvas.drawText(charStr, preX, baselineY, getPaint());
            preX += eachStep + charWidth;
        }

    }

    private boolean hasLeadingSpaces(int startIndex, String line) {  //確定行首有無兩個空格 return: true => 有
        // Requires more than 3 characters, so substring(2) in the caller never runs past the end.
        return line.length() > 3 && line.charAt(0) == ' ' && line.charAt(1) == ' ';
    }

    private boolean isSoftWrapLine(String line) { //確認是否為自動換行的行
        //return boolean: true => 自動換行
        int length = line.length();
        if (length == 0) return false;
        else return line.charAt(line.length() - 1) != '\n';
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextPaint textPaint = getPaint();
        textPaint.setColor(this.getCurrentTextColor());
        textPaint.drawableState = this.getDrawableState();
        viewWidth = this.getMeasuredWidth();
        // The cast assumes the text is a plain String. A Spannable text would throw
        // ClassCastException here.
        String textStr = (String) this.getText();
        baselineY = 0;
        // The first baseline sits 1.5 times the text size below the top. Each later line moves
        // down by getLineHeight().
        baselineY += getTextSize() * 1.5;

        Layout layout = this.getLayout();
        for (int lineNo = 0; lineNo < layout.getLineCount(); lineNo++) {
            int lineStart = layout.getLineStart(lineNo);
            int lineEnd = layout.getLineEnd(lineNo);
            String line = textStr.substring(lineStart, lineEnd);

            float desiredWidth = Layout.getDesiredWidth(textStr, lineStart, lineEnd, getPaint());
            // The last line is never justified, so short closing lines keep their natural spacing.
            if (lineNo < layout.getLineCount() - 1) {
                if (isSoftWrapLine(line))
                    drawJustifiedLine(canvas, lineStart, line, desiredWidth);
                else
                    canvas.drawText(line, 0, baselineY, textPaint);
            } else {
                canvas.drawText(line, 0, baselineY, textPaint);
            }
            baselineY += getLineHeight();
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

}
