/*
 * Shows a ROC state's time period in one integer field and writes the edited value back. Init
 * inflates the layout and wires the field to this view's focus and click handling. hasValidInput
 * checks the field, and collectState parses it into the given state.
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
import app.indicator2.RocState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

internal class EditTextSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<RocState>(context, attrs, defStyleAttr) {

    private var label: TextView? = null
    private var valueEdit: EditText? = null


    init {
        LayoutInflater.from(context).inflate(ResourceIds.editTextSettingLayout, this, true)
        tvTitle = findViewById(ViewIds.title)
        label = findViewById(ViewIds.labelFirst)
        valueEdit = findViewById(ViewIds.editValue)

        // The tag carries null, as the last field of the two-field views does.
        valueEdit?.tag = ViewTag(null)
        valueEdit?.onFocusChangeListener = this
        valueEdit?.setOnClickListener(this)
        disableSoftInput(valueEdit)
        clearFocus()
    }

    override fun setState(state: RocState?) {
        // A null state leaves the field's current text unchanged.
        if (state == null) return
        valueEdit?.setText(state.timePeriod.toString())
    }

    override fun applyChartStyle(style: ChartStyle?) {
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { contentStyle ->
            label?.setTextColor(contentStyle.textColor)
            valueEdit?.setTextColor(contentStyle.textColor)
            // MULTIPLY tints the existing background by editTextBackgroundColor rather than
            // replacing it.
            valueEdit?.background?.colorFilter =
                PorterDuffColorFilter(contentStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }


    override fun hasValidInput(): Boolean {
        // Accepts the same bounds of 1 and 9999 that the RSI fields use.
        return validateIntRange(
            valueEdit,
            intArrayOf(1, 9999),
        )
    }

    /**
     * Mutates and returns the given state; non-numeric or empty text keeps the previous
     * timePeriod, while "12" sets it to 12.
     */
    fun collectState(defaultState: RocState): RocState {
        defaultState.timePeriod = valueEdit?.text?.toString()?.toIntOrNull() ?: defaultState.timePeriod
        return defaultState
    }
}
