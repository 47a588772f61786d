/*
 * Builds a settings row with three numeric inputs for a KDJ-type state, mapped in order to rsvDay,
 * kDay and dDay. Construction inflates the layout, finds the labels and inputs, chains the inputs
 * through their tags, and sends their focus and click events to this view. setState fills the
 * inputs, applyChartStyle recolors them, and hasValidInput checks that each value lies within 1
 * and 9999. readState writes the parsed numbers back into the state it is given.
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
import app.indicator2.KdjState
import app.resources.ResourceIds
import app.resources.ViewIds
import util.NumberParser
import app.ui.list.EditTextTag as ViewTag

class EditTripleSettingView constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<KdjState>(context, attr, defStyleAttr) {

    private var labelOne: TextView? = null
    private var inputOne: EditText? = null

    private var labelTwo: TextView? = null
    private var inputTwo: EditText? = null

    private var labelThree: TextView? = null
    private var inputThree: EditText? = null

    init {
        // The layout must be attached before the lookups below can find its views.
        LayoutInflater.from(context).inflate(ResourceIds.editTripleSetting, this, true)
        tvTitle = findViewById(ViewIds.settingTitle)
        labelOne = findViewById(ViewIds.editTripleLabel1)
        inputOne = findViewById(ViewIds.editTripleInput1)
        labelTwo = findViewById(ViewIds.editTripleLabel2)
        inputTwo = findViewById(ViewIds.editTripleInput2)
        labelThree = findViewById(ViewIds.editTripleLabel3)
        inputThree = findViewById(ViewIds.editTripleInput3)

        // Each input is tagged with the input that follows it
        inputOne?.tag = ViewTag(inputTwo)
        inputTwo?.tag = ViewTag(inputThree)
        // A null tag target marks the third input as the end of the chain.
        inputThree?.tag = ViewTag(null)

        // All three inputs report focus changes and clicks to this view.
        inputOne?.onFocusChangeListener = this
        inputTwo?.onFocusChangeListener = this
        inputThree?.onFocusChangeListener = this

        inputOne?.setOnClickListener(this)
        inputTwo?.setOnClickListener(this)
        inputThree?.setOnClickListener(this)

        disableSoftInput(inputOne, inputTwo, inputThree)

        clearFocus()
    }

    override fun setState(state: KdjState?) {
        // A null state leaves the inputs as they were.
        if (state == null) return
        // Each day count is shown as decimal text, so 9 becomes the text 9, which readState parses
        // back.
        inputOne?.setText(state.rsvDay.toString())
        inputTwo?.setText(state.kDay.toString())
        inputThree?.setText(state.dDay.toString())
    }

    override fun applyChartStyle(chartStyle: ChartStyle?) {
        // Nothing is recolored unless the chart style, the popup style and the content style are
        // all present.
        chartStyle?.let {
            it.tiConfigurationPopupStyle?.let { popupStyle ->
                popupStyle.settingContentStyle?.let { style ->
                    labelOne?.setTextColor(style.textColor)
                    labelTwo?.setTextColor(style.textColor)
                    labelThree?.setTextColor(style.textColor)
                    inputOne?.setTextColor(style.textColor)
                    inputTwo?.setTextColor(style.textColor)
                    inputThree?.setTextColor(style.textColor)

                    // MULTIPLY blends the style color into the existing background, so white areas
                    // take that color.
                    inputOne?.background?.colorFilter =
                        PorterDuffColorFilter(
                            style.editTextBackgroundColor,
                            PorterDuff.Mode.MULTIPLY
                        )
                    inputTwo?.background?.colorFilter =
                        PorterDuffColorFilter(
                            style.editTextBackgroundColor,
                            PorterDuff.Mode.MULTIPLY
                        )
                    inputThree?.background?.colorFilter =
                        PorterDuffColorFilter(
                            style.editTextBackgroundColor,
                            PorterDuff.Mode.MULTIPLY
                        )
                }
            }
        }
    }

    override fun hasValidInput(): Boolean {
        // All three values share the bounds 1 and 9999, and the && chain skips the remaining
        // inputs after the first failure.
        return validateIntRange(inputOne, intArrayOf(1, 9999))
                && validateIntRange(inputTwo, intArrayOf(1, 9999))
                && validateIntRange(inputThree, intArrayOf(1, 9999))
    }

    /**
     * Changes and returns the given state. A missing input, or text that parseIntOrNull turns into
     * null, keeps that field's old value; for example, an empty second input leaves kDay
     * unchanged. No range check is done here.
     */
    fun readState(defaultState: KdjState): KdjState {
        val first = inputOne?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.rsvDay
        val second = inputTwo?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.kDay
        val third = inputThree?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.dDay
        defaultState.rsvDay = first
        defaultState.kDay = second
        defaultState.dDay = third
        return defaultState
    }
}
