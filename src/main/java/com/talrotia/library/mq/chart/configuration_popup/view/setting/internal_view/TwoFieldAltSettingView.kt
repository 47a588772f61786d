/*
 * Shows the periodK and periodD of a StcSlowState in two number fields beside their labels. The
 * layout is inflated from ResourceIds.twoFieldAltSettingView and the views are looked up by the
 * Alt2 view ids. init finds the views and routes focus changes and clicks on both fields to this
 * view's inherited handling. setState fills the fields, applyChartStyle colours the labels and
 * fields, hasValidInput checks both values against 1 to 9999, and readState copies them back into
 * a state.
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
import app.indicator2.StcSlowState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

/**
 * Setting view with two labelled number fields, built from its own layout.
 */
class TwoFieldAltSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<StcSlowState>(context, attrs, defStyleAttr) {

    private var firstLabel: TextView? = null
    private var secondLabel: TextView? = null
    private var firstValue: EditText? = null
    private var secondValue: EditText? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.twoFieldAltSettingView, this, true)
        tvTitle = findViewById(ViewIds.tvTitle)
        firstLabel = findViewById(ViewIds.firstLabelAlt2)
        secondLabel = findViewById(ViewIds.secondLabelAlt2)
        firstValue = findViewById(ViewIds.firstValueAlt2)
        secondValue = findViewById(ViewIds.secondValueAlt2)
        // The first field is tagged with the second and the second with null, so the chain of
        // fields ends after the second.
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

    override fun setState(state: StcSlowState?) {
        // A null state changes nothing; otherwise periodK goes to the first field and periodD to
        // the second as plain text, e.g. 14 becomes "14".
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
            // MULTIPLY tints each field's existing background with editTextBackgroundColor; a
            // field without a background is skipped.
            firstValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            secondValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun hasValidInput(): Boolean {
        // validateIntRange gets the bounds 1 and 9999 for each field, and && skips the second
        // field once the first fails.
        val validationRange = intArrayOf(1, 9999)
        return validateIntRange(firstValue, validationRange) &&
                validateIntRange(secondValue, validationRange)
    }

    /**
     * Mutates and returns defaultState. Empty or non-integer text keeps the current value, e.g. ""
     * leaves periodK as it was, and no range check is made here.
     */
    fun readState(defaultState: StcSlowState) = defaultState.apply {
        periodK = firstValue?.text?.toString()?.let { it.toIntOrNull() } ?: periodK
        periodD = secondValue?.text?.toString()?.let { it.toIntOrNull() } ?: periodD
    }
}
