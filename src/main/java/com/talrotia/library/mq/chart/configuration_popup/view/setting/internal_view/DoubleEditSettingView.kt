/*
 * Shows a SAR state as two decimal fields in a settings panel and writes edited values back into
 * that state. Init wires both fields like the integer settings views do, but each tag is built
 * with an extra true argument. setState formats the factors, hasValidInput checks both fields, and
 * collectState parses them back.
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
import app.indicator2.SarState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

internal class DoubleEditSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<SarState>(context, attrs, defStyleAttr) {
    private var labelA: TextView? = null
    private var labelB: TextView? = null
    /**
     * firstEdit holds accelerationFactor and secondEdit holds maxAccelerationFactor.
     */
    private var firstEdit: EditText? = null
    private var secondEdit: EditText? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.doubleEditSettingLayout, this, true)
        tvTitle = findViewById(ViewIds.title)
        labelA = findViewById(ViewIds.labelAcceleration)
        labelB = findViewById(ViewIds.labelMaxAcceleration)
        firstEdit = findViewById(ViewIds.editAcceleration)
        secondEdit = findViewById(ViewIds.editMaxAcceleration)

        firstEdit?.tag = ViewTag(secondEdit, true)
        secondEdit?.tag = ViewTag(null, true)
        firstEdit?.onFocusChangeListener = this
        secondEdit?.onFocusChangeListener = this
        firstEdit?.setOnClickListener(this)
        secondEdit?.setOnClickListener(this)
        disableSoftInput(firstEdit, secondEdit)
        clearFocus()
    }

    override fun setState(state: SarState?) {
        if (state == null) return
        // formatDouble receives 3 for the acceleration factor and 2 for its maximum, so the two
        // fields are formatted with different second arguments.
        firstEdit?.setText(formatDouble(state.accelerationFactor, 3))
        secondEdit?.setText(formatDouble(state.maxAccelerationFactor, 2))
    }

    override fun applyChartStyle(style: ChartStyle?) {
        // Only text colours and background filters are set here, because this view has no check
        // box or radio buttons to style.
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { contentStyle ->
            labelA?.setTextColor(contentStyle.textColor)
            labelB?.setTextColor(contentStyle.textColor)
            firstEdit?.setTextColor(contentStyle.textColor)
            secondEdit?.setTextColor(contentStyle.textColor)
            firstEdit?.background?.colorFilter =
                PorterDuffColorFilter(contentStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            secondEdit?.background?.colorFilter =
                PorterDuffColorFilter(contentStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

        }
    }


    override fun hasValidInput(): Boolean {
        // Both fields are checked with a null range instead of numeric bounds, and the second
        // check is skipped once the first fails.
        return validateDoubleRange(
            firstEdit,
            null,
        ) &&
            validateDoubleRange(
                secondEdit,
                null,
            )
    }

    /**
     * Mutates and returns the given state; unparsable text keeps the old factor, so "0.02" sets it
     * to 0.02 while an empty field leaves it unchanged.
     */
    fun collectState(defaultState: SarState): SarState {
        defaultState.accelerationFactor =
            firstEdit?.text?.toString()?.toDoubleOrNull() ?: defaultState.accelerationFactor
        defaultState.maxAccelerationFactor =
            secondEdit?.text?.toString()?.toDoubleOrNull() ?: defaultState.maxAccelerationFactor
        return defaultState
    }
}
