/*
 * Text label that passes its clicks and its pressed state to delegateView, so tapping the label
 * acts like tapping that view; with no delegate set, it does nothing extra.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

class DelegateTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    var delegateView: View? = null

    init {
        setOnClickListener { delegateView?.performClick() }
    }

    override fun setPressed(pressed: Boolean) {
        super.setPressed(pressed)
        delegateView?.isPressed = pressed
    }
}
