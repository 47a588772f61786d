/*
 * Picks the label that measures widest or tallest, shrinks the text size until that label fits the
 * given space, and returns a TextRect for it. The public fitters write into the caller's Paint:
 * first the requested size times the system display density, then the fitted size if the search
 * succeeds. The private searches work on a copy and step down by 0.2 pixels.
 */
package app.chart.factory

import android.content.res.Resources
import android.graphics.Paint
import android.graphics.Rect
import app.chart.layout.YAxisValue

object TextSizeFitter {

    fun fitTextToHeight(paint: Paint, maxHeight: Float,values: List<String>,textSize:Float = 12f
    ):TextRect? = with(paint) {
        // The size is applied before the empty check, so the paint is changed even when null is
        // returned.
        this.textSize = textSize * Resources.getSystem().displayMetrics.density
        if (values.isEmpty()) return null
        
        // Get the text with maximum height
        val maxHeightText = values.maxByOrNull { TextRect(it,this).height } ?: values[0]
        
        // If measuring fails, the density-scaled size stays on the paint.
        val fittedSize = runCatching {
            fitTextSizeByHeight(maxHeightText, maxHeight, this)
        }.getOrNull()

        fittedSize?.let {
            this.textSize = it
        }
        
        return TextRect(maxHeightText, this)
    }
    fun fitTextToWidth(paint: Paint, maxWidth: Float,values: List<String>, textSize:Float = 12f
        ):TextRect? = with(paint) {
        this.textSize = textSize * Resources.getSystem().displayMetrics.density
        if (values.isEmpty()) return null
        
        // Get the text with maximum width
        val maxWidthText = values.maxByOrNull { TextRect(it,this).width } ?: values[0]
        
        val fittedSize = runCatching {
            fitTextSizeByWidth(maxWidthText, maxWidth, this)
        }.getOrNull()

        fittedSize?.let {
            this.textSize = it
        }

        return TextRect(maxWidthText, this)
    }
    fun fitLabelsToWidth(paint: Paint, maxWidth: Float,values: List<YAxisValue>, textSize:Float = 12f
        ):TextRect? = with(paint) {
        this.textSize = textSize * Resources.getSystem().displayMetrics.density
        if (values.isEmpty()) return null

        // Get the label with maximum width
        val maxWidthText = values.maxByOrNull { TextRect(it.displayText,this).width }?.displayText?:values[0].displayText

        val fittedSize = runCatching {
            fitTextSizeByWidth(maxWidthText, maxWidth, this)
        }.getOrNull()

        fittedSize?.let {
            this.textSize = it
        }

        return TextRect(maxWidthText, this)
    }
    
    private fun fitTextSizeByHeight(
        text: String,
        targetHeight: Float,
        paint: Paint
    ): Float {
        val paint2 = Paint(paint)
        var currentSize = paint2.textSize
        var currentHeight = TextRect(text,paint2).height
        
        // Keeps a 5-pixel margin: with targetHeight 30 it shrinks until the text is at most 25
        // tall, or until the size falls below 1, so the result can end just under 1.
        while (currentHeight > targetHeight-5f && currentSize >= 1f) {
            currentSize -= 0.2f
            paint2.textSize = currentSize
            currentHeight = TextRect(text,paint2).height
        }
        
        return currentSize
    }

    private fun fitTextSizeByWidth(
        text: String,
        targetWidth: Float,
        paint: Paint
    ): Float {
        val paint2 = Paint(paint)
        var currentSize = paint2.textSize
        var currentWidth = TextRect(text,paint2).width
        
        // Same search with a 15-pixel margin: a 100-pixel target stops once the label is 85 wide
        // or less.
        while (currentWidth > targetWidth-15f && currentSize >= 1f) {
            currentSize -= 0.2f
            paint2.textSize = currentSize
            currentWidth = TextRect(text,paint2).width
        }
        
        return currentSize
    }

    @JvmStatic
    fun measureBounds(text:String,textPaint: Paint): Rect {
        return Rect().also { textPaint.getTextBounds(text,0,text.length, it) }
    }


}
