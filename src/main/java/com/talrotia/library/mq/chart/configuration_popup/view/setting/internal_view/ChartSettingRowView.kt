/*
 * Shows a settings row that edits a WmaState's four lines, each with a show checkbox, a label and
 * a period input. The constructor inflates the layout, links the inputs into a chain and wires
 * every input to this view's focus and click handling. setState copies a state into the widgets,
 * and applyChartStyle recolours them. Before collectState writes the widgets back into a state,
 * hasValidInput can check that all four periods are in range.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import androidx.core.widget.CompoundButtonCompat
import app.chart.style.ChartStyle
import app.indicator2.WmaState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView

internal class ChartSettingRowView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<WmaState>(context, attrs, defStyleAttr) {

    private var firstCheckBox: CheckBox? = null
    private var firstLabel: DelegateTextView? = null
    private var firstInput: EditText? = null
    private var secondCheckBox: CheckBox? = null
    private var secondLabel: DelegateTextView? = null
    private var secondInput: EditText? = null
    private var thirdCheckBox: CheckBox? = null
    private var thirdLabel: DelegateTextView? = null
    private var thirdInput: EditText? = null
    private var fourthCheckBox: CheckBox? = null
    private var fourthLabel: DelegateTextView? = null
    private var fourthInput: EditText? = null

    init {
        // Attaches the inflated layout to this view, which the findViewById lookups below rely on.
        LayoutInflater.from(context).inflate(ResourceIds.chartSettingRowLayout, this, true)

        tvTitle = findViewById(ViewIds.title)
        firstCheckBox = findViewById(ViewIds.line1CheckBox)
        firstLabel = findViewById(ViewIds.line1Label)
        firstInput = findViewById(ViewIds.line1Input)
        secondCheckBox = findViewById(ViewIds.line2CheckBox)
        secondLabel = findViewById(ViewIds.line2Label)
        secondInput = findViewById(ViewIds.line2Input)
        thirdCheckBox = findViewById(ViewIds.line3CheckBox)
        thirdLabel = findViewById(ViewIds.line3Label)
        thirdInput = findViewById(ViewIds.line3Input)
        fourthCheckBox = findViewById(ViewIds.line4CheckBox)
        fourthLabel = findViewById(ViewIds.line4Label)
        fourthInput = findViewById(ViewIds.line4Input)

        // Each input's tag points to the next input, first to fourth, and the fourth ends the
        // chain with null.
        firstInput?.tag = ViewTag(next = secondInput)
        secondInput?.tag = ViewTag(next = thirdInput)
        thirdInput?.tag = ViewTag(next = fourthInput)
        fourthInput?.tag = ViewTag(next = null)

        // This view handles focus changes and clicks for all four inputs.
        firstInput?.onFocusChangeListener = this
        secondInput?.onFocusChangeListener = this
        thirdInput?.onFocusChangeListener = this
        fourthInput?.onFocusChangeListener = this

        firstInput?.setOnClickListener(this)
        secondInput?.setOnClickListener(this)
        thirdInput?.setOnClickListener(this)
        fourthInput?.setOnClickListener(this)

        // Each label forwards to its matching checkbox through delegateView.
        firstLabel?.delegateView = firstCheckBox
        secondLabel?.delegateView = secondCheckBox
        thirdLabel?.delegateView = thirdCheckBox
        fourthLabel?.delegateView = fourthCheckBox

        // Soft input is disabled on all four fields, and focus is cleared so that no field is
        // focused when the row first appears.
        disableSoftInput(firstInput, secondInput, thirdInput, fourthInput)
        clearFocus()
    }

    override fun setState(state: WmaState?) {
        // A null state leaves every widget as it is. Periods are shown as plain integer text, for
        // example 14 becomes "14".
        state?.run {
            firstCheckBox?.isChecked = isShowLine1
            secondCheckBox?.isChecked = isShowLine2
            thirdCheckBox?.isChecked = isShowLine3
            fourthCheckBox?.isChecked = isShowLine4
            firstInput?.setText(timePeriod1.toString())
            secondInput?.setText(timePeriod2.toString())
            thirdInput?.setText(timePeriod3.toString())
            fourthInput?.setText(timePeriod4.toString())
        }
    }

    override fun applyChartStyle(chartStyle: ChartStyle?) {
        // Nothing is restyled unless the chart style, its popup style and its setting content
        // style are all non-null.
        chartStyle?.tiConfigurationPopupStyle?.settingContentStyle?.run {
            val textColor = textColor
            firstLabel?.setTextColor(textColor)
            secondLabel?.setTextColor(textColor)
            thirdLabel?.setTextColor(textColor)
            fourthLabel?.setTextColor(textColor)
            val drawable = checkBoxDrawable?.toInt()
            // Tint is used only when no button drawable was applied
            drawable?.run {
                firstCheckBox?.setButtonDrawable(drawable)
                secondCheckBox?.setButtonDrawable(drawable)
                thirdCheckBox?.setButtonDrawable(drawable)
                fourthCheckBox?.setButtonDrawable(drawable)
            } ?: checkBoxTint?.run {
                firstCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, this) }
                secondCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, this) }
                thirdCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, this) }
                fourthCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, this) }
            }
            firstInput?.setTextColor(textColor)
            secondInput?.setTextColor(textColor)
            thirdInput?.setTextColor(textColor)
            fourthInput?.setTextColor(textColor)
            val bgColor = editTextBackgroundColor
            // MULTIPLY blends bgColor into each input's existing background drawable instead of
            // replacing that drawable.
            firstInput?.background?.colorFilter = PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
            secondInput?.background?.colorFilter = PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
            thirdInput?.background?.colorFilter = PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
            fourthInput?.background?.colorFilter = PorterDuffColorFilter(bgColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun hasValidInput(): Boolean {
        // All four inputs are checked against the same 1 to 9999 range, and && stops at the first
        // input that fails.
        val range = intArrayOf(1, 9999)
        return validateIntRange(firstInput, range) && validateIntRange(secondInput, range) && validateIntRange(thirdInput, range) && validateIntRange(fourthInput, range)
    }

    fun collectState(defaultState: WmaState): WmaState {
        // apply mutates the passed-in defaultState and returns that same object, so the caller's
        // instance is changed.
        return defaultState.apply {
            // Text that doesn't parse as an Int keeps the earlier value, so "" or "abc" leaves
            // timePeriod1 unchanged and "20" sets it to 20.
            timePeriod1 = firstInput?.text?.toString()?.toIntOrNull() ?: timePeriod1
            timePeriod2 = secondInput?.text?.toString()?.toIntOrNull() ?: timePeriod2
            timePeriod3 = thirdInput?.text?.toString()?.toIntOrNull() ?: timePeriod3
            timePeriod4 = fourthInput?.text?.toString()?.toIntOrNull() ?: timePeriod4
            // A missing checkbox counts as unchecked, so that line is hidden.
            isShowLine1 = firstCheckBox?.isChecked == true
            isShowLine2 = secondCheckBox?.isChecked == true
            isShowLine3 = thirdCheckBox?.isChecked == true
            isShowLine4 = fourthCheckBox?.isChecked == true
        }
    }
}
