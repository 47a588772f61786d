/*
 * Measures the tight pixel bounds of one string with a private copy of the paint, so width and
 * height are fixed at construction, and turns an anchor y into the baseline y that text drawing
 * needs.
 */
package app.chart.factory

import android.graphics.Paint
import android.graphics.PointF
import android.graphics.Rect

data class TextRect(private val text:String, private val _textPaint:Paint) {
    private val paint = Paint(_textPaint)
    private val bounds = Rect()
    private val top:Float
    private val bottom:Float
    val width:Float
    val height:Float
    init {
        paint.getTextBounds(text,0,text.length,bounds)
        top= bounds.top .toFloat()
        bottom = bounds.bottom.toFloat()
        width =bounds.width().toFloat()
        height = bounds.height().toFloat()
    }
    /**
     * bounds.top is the negative offset above the baseline; with top -20 and height 25, y=100
     * gives baseline 120 for TOP, 107.5 for MIDDLE and 95 for BOTTOM.
     */
    fun pointAt(x:Float, y:Float, align:VerticalAlign = VerticalAlign.MIDDLE):PointF{
        var newY = y
        when(align){
            VerticalAlign.TOP -> newY -= bounds.top
            VerticalAlign.MIDDLE -> {
                newY -= bounds.top
                newY -= halfHeight
            }
            VerticalAlign.BASELINE -> {}
            VerticalAlign.BOTTOM -> {
                newY -= height + bounds.top
            }
        }
        return PointF(x,newY)
    }
    val halfHeight: Float get() = height/2f
    val halfWidth: Float get() = width/2f
    enum class VerticalAlign{
        TOP, MIDDLE, BASELINE, BOTTOM
    }
}
