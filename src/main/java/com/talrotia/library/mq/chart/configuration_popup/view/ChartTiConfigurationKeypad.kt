/*
 * Inflates the keypad layout into this frame and makes every key view named in KeypadKey report
 * its constant to a single listener. Each click reads the listener field when it happens, so the
 * listener can be set or replaced after construction. setChartStyle colours the frame and each
 * key, giving action keys (back and done) their own text colour and background.
 */
package com.talrotia.library.mq.chart.configuration_popup.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import app.chart.style.ChartStyle
import com.ettrade.ssplus.android.mib.R

/**
 * The number keypad of the indicator configuration popup: digits, a decimal point, back and done.
 * Each key reports itself to the listener; the popup decides what it does to the edited field.
 */
class ChartTiConfigurationKeypad @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * viewId ties each constant to its view in the layout; isAction selects the action colours in
     * setChartStyle.
     */
    enum class KeypadKey(val viewId: Int, val isAction: Boolean = false) {
        ONE(R.id.tiKey1), TWO(R.id.tiKey2), THREE(R.id.tiKey3), FOUR(R.id.tiKey4), FIVE(R.id.tiKey5),
        SIX(R.id.tiKey6), SEVEN(R.id.tiKey7), EIGHT(R.id.tiKey8), NINE(R.id.tiKey9), ZERO(R.id.tiKey0),
        DECIMAL(R.id.tiKeyDecimal), BACK(R.id.tiKeyBack, true), DONE(R.id.tiKeyDone, true)
    }

    interface KeypadActionListener {
        fun onKeyPressed(key: KeypadKey)
    }

    /**
     * Until a listener is set, key presses are dropped.
     */
    private var listener: KeypadActionListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.chart_ti_configuration_keypad, this, true)
        // A key whose view is absent from the layout is skipped, so it neither reports nor gets
        // styled.
        KeypadKey.values().forEach { key ->
            findViewById<TextView>(key.viewId)?.setOnClickListener { listener?.onKeyPressed(key) }
        }
    }

    /**
     * Passing null stops all reporting.
     */
    fun setKeypadActionListener(listener: KeypadActionListener?) {
        this.listener = listener
    }

    fun setChartStyle(style: ChartStyle?) {
        // Without a style or keypad style, the method returns at once and the layout's own colours
        // stay.
        val keypad = style?.tiConfigurationPopupStyle?.keypadStyle ?: return
        setBackgroundColor(keypad.backgroundColor)
        KeypadKey.values().forEach { key ->
            findViewById<TextView>(key.viewId)?.apply {
                setTextColor(if (key.isAction) keypad.actionTextColor else keypad.keyTextColor)
                setBackgroundResource(if (key.isAction) keypad.actionBackground else keypad.keyBackground)
            }
        }
    }
}
