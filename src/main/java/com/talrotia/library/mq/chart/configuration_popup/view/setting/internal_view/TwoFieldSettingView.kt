/*
 * Shows the periodK and periodD of a StcFastState in two number fields beside their labels. The
 * layout is inflated from ResourceIds.twoFieldSettingView and the views are looked up by the Alt
 * view ids. init finds and wires the views; setState and readState move the two periods between
 * the state and the fields. applyChartStyle colours the labels and fields, and hasValidInput
 * checks both values against 1 to 9999.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.TextView
import app.chart.style.ChartStyle
import app.indicator2.StcFastState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

/**
 * Setting view with two labelled number fields.
 */
class TwoFieldSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<StcFastState>(context, attrs, defStyleAttr) {

    private var firstLabel: TextView? = null
    private var secondLabel: TextView? = null
    private var firstValue: EditText? = null
    private var secondValue: EditText? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.twoFieldSettingView, this, true)
        tvTitle = findViewById(ViewIds.tvTitle)
        firstLabel = findViewById(ViewIds.firstLabelAlt)
        secondLabel = findViewById(ViewIds.secondLabelAlt)
        firstValue = findViewById(ViewIds.firstValueAlt)
        secondValue = findViewById(ViewIds.secondValueAlt)
        // The first field's tag points at the second field and the second's at null, so the chain
        // ends with the last field.
        firstValue?.tag = ViewTag(secondValue)
        secondValue?.tag = ViewTag(null)

        // Focus effect
        firstValue?.onFocusChangeListener = this
        secondValue?.onFocusChangeListener = this

        firstValue?.setOnClickListener(this)
        secondValue?.setOnClickListener(this)

        disableSoftInput(firstValue, secondValue)
        clearFocus()
    }

    override fun setState(state: StcFastState?) {
        // A null state leaves both fields untouched; otherwise each period is written as its
        // decimal text, e.g. periodD = 3 becomes "3".
        state?.let {
            firstValue?.setText(state.periodK.toString())
            secondValue?.setText(state.periodD.toString())
        }
    }

    override fun applyChartStyle(style: ChartStyle?) {
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { settingStyle ->
            firstLabel?.setTextColor(settingStyle.textColor)
            secondLabel?.setTextColor(settingStyle.textColor)
            firstValue?.setTextColor(settingStyle.textColor)
            secondValue?.setTextColor(settingStyle.textColor)
            // MULTIPLY keeps each background drawable and tints it with editTextBackgroundColor; a
            // null background is skipped.
            firstValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            secondValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun hasValidInput(): Boolean {
        // Both fields must pass validateIntRange for 1 to 9999; if the first fails, the second is
        // not checked.
        val validationRange = intArrayOf(1, 9999)
        return validateIntRange(firstValue, validationRange) &&
                validateIntRange(secondValue, validationRange)
    }

    /**
     * Writes into defaultState and returns it; text that toIntOrNull cannot parse keeps the
     * existing periodK or periodD, and out-of-range numbers such as "0" are still stored.
     */
    fun readState(defaultState: StcFastState) = defaultState.apply {
        periodK = firstValue?.text?.toString()?.let { it.toIntOrNull() } ?: periodK
        periodD = secondValue?.text?.toString()?.let { it.toIntOrNull() } ?: periodD
    }
}
