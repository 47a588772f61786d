/*
 * Shows an OBV state as a choice between two radio buttons and writes that choice back. Unlike the
 * text-field views, init only inflates the layout and finds the buttons, attaching no listeners or
 * tags.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RadioButton
import android.widget.TextView
import app.chart.style.ChartStyle
import app.indicator2.ObvState
import app.resources.ResourceIds
import app.resources.ViewIds

internal class RadioSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<ObvState>(context, attrs, defStyleAttr) {
    private var firstRadio: RadioButton? = null
    private var secondRadio: RadioButton? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.radioSettingLayout, this, true)
        tvTitle = findViewById(ViewIds.title)
        firstRadio = findViewById(ViewIds.radioFirst)
        secondRadio = findViewById(ViewIds.radioSecond)
    }

    override fun setState(state: ObvState?) {
        // A null state takes the else branch, so the second button is checked. Each branch sets
        // both buttons, which leaves exactly one checked when both exist.
        if (state?.useWeightedClosingPrice == true) {
            firstRadio?.isChecked = true
            secondRadio?.isChecked = false
        } else {
            firstRadio?.isChecked = false
            secondRadio?.isChecked = true
        }
    }

    override fun applyChartStyle(style: ChartStyle?) {
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { contentStyle ->
            firstRadio?.setTextColor(contentStyle.textColor)
            secondRadio?.setTextColor(contentStyle.textColor)
            // Without a radioButtonDrawable, the buttons keep their current drawable.
            contentStyle.radioButtonDrawable?.let { drawable ->
                firstRadio?.setButtonDrawable(drawable)
                secondRadio?.setButtonDrawable(drawable)
            }
        }
    }

    /**
     * Returns true unconditionally, since the choice has no text to parse.
     */
    override fun hasValidInput(): Boolean = true

    fun collectState(defaultState: ObvState): ObvState {
        // A checked first button means true; anything else, including a missing first button,
        // gives false.
        defaultState.useWeightedClosingPrice = firstRadio?.isChecked == true
        return defaultState
    }
}
