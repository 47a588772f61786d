/*
 * Settings form for BollingerState, with a time period input and a standard deviation input.
 * setState fills both inputs, and hasValidInput checks the period against 1 and 9999 and the
 * deviation against 0.01 and 10.0. readState writes the parsed values back into the given state.
 * Both inputs send focus and click events to this view through BaseSettingView, and soft input is
 * disabled on them.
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
import app.indicator2.BollingerState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

class RangeTiSettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSettingView<BollingerState>(context, attrs, defStyleAttr) {

    private var firstLabel: TextView? = null
    private var secondLabel: TextView? = null
    private var timePeriodInput: EditText? = null
    private var standardDeviationInput: EditText? = null

    init {
        LayoutInflater.from(context).inflate(
            ResourceIds.rangeTiSettingView, this, true
        )

        tvTitle = findViewById(ViewIds.tvTitle)
        firstLabel = findViewById(ViewIds.tvFirstLabel)
        secondLabel = findViewById(ViewIds.tvSecondLabel)
        timePeriodInput = findViewById(ViewIds.etTimePeriod)
        standardDeviationInput = findViewById(ViewIds.etStandardDeviation)

        // The period input's tag references the deviation input, while the deviation tag
        // references none and carries a true flag.
        timePeriodInput?.tag = ViewTag(standardDeviationInput)
        standardDeviationInput?.tag = ViewTag(null, true)

        timePeriodInput?.onFocusChangeListener = this
        standardDeviationInput?.onFocusChangeListener = this

        timePeriodInput?.setOnClickListener(this)
        standardDeviationInput?.setOnClickListener(this)

        disableSoftInput(timePeriodInput, standardDeviationInput)
        clearFocus()
    }

    override fun setState(state: BollingerState?) {
        state?.let { state ->
            timePeriodInput?.setText(state.timePeriod.toString())
            // The deviation is rendered through formatDouble with 2 as its second argument, while
            // the period is shown as a plain integer.
            standardDeviationInput?.setText(formatDouble(state.standardDeviation, 2))
        }
    }

    override fun applyChartStyle(value: ChartStyle?) {
        value?.tiConfigurationPopupStyle?.settingContentStyle?.let { styleSheet ->
            firstLabel?.setTextColor(styleSheet.textColor)
            secondLabel?.setTextColor(styleSheet.textColor)
            timePeriodInput?.setTextColor(styleSheet.textColor)
            standardDeviationInput?.setTextColor(styleSheet.textColor)

            timePeriodInput?.background?.colorFilter = PorterDuffColorFilter(
                styleSheet.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY
            )

            standardDeviationInput?.background?.colorFilter = PorterDuffColorFilter(
                styleSheet.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Because && short-circuits, the deviation input is not validated at all when the period
     * fails.
     */
    override fun hasValidInput(): Boolean {
        return validateIntRange(timePeriodInput, intArrayOf(1, 9999)) && validateDoubleRange(
            standardDeviationInput, doubleArrayOf(0.01, 10.0)
        )
    }

    /**
     * Mutates and returns defaultState, keeping each old value when its text fails to parse. For
     * example, "2.5" becomes 2.5, while "" or "1,5" leaves the deviation as it was.
     */
    fun readState(defaultState: BollingerState): BollingerState {
        defaultState.timePeriod = timePeriodInput?.text?.toString()?.toIntOrNull() ?: defaultState.timePeriod
        defaultState.standardDeviation =
            standardDeviationInput?.text?.toString()?.toDoubleOrNull() ?: defaultState.standardDeviation
        return defaultState
    }
}
