/*
 * Shows an SmaState as four rows, each a check box for whether a line is shown and a text field
 * for that line's period. The init block inflates the layout, looks up the twelve child views and
 * routes focus changes and clicks on the fields to this view's inherited handling. setState copies
 * a state into the widgets, applyChartStyle colours them, hasValidInput checks the four periods,
 * and readState writes the widgets back into a given state. The views are found once in init, so
 * the later methods act only on what findViewById returned there and skip any that came back null.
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
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import app.indicator2.SmaState
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag

/**
 * Setting view with four lines, each made of a check box, its label and a period field.
 */
class FourRowSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseSettingView<SmaState>(context, attrs, defStyleAttr) {

    /**
     * The child views are nullable because findViewById returns null when the inflated layout has
     * no view with that id; calls on them go through ?. so a missing view is skipped rather than
     * failing.
     */
    private var firstCheckBox: CheckBox? = null
    private var firstLabel: DelegateTextView? = null
    private var firstValue: EditText? = null
    private var secondCheckBox: CheckBox? = null
    private var secondLabel: DelegateTextView? = null
    private var secondValue: EditText? = null
    private var thirdCheckBox: CheckBox? = null
    private var thirdLabel: DelegateTextView? = null
    private var thirdValue: EditText? = null
    private var fourthCheckBox: CheckBox? = null
    private var fourthLabel: DelegateTextView? = null
    private var fourthValue: EditText? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.fourRowSettingView, this, true)
        // tvTitle is an inherited field, set only after inflate because findViewById can find the
        // view only once the layout is attached to this view.
        tvTitle = findViewById(ViewIds.tvTitle)
        firstCheckBox = findViewById(ViewIds.firstCheckBox)
        firstLabel = findViewById(ViewIds.firstLabel)
        firstValue = findViewById(ViewIds.firstValue)
        secondCheckBox = findViewById(ViewIds.secondCheckBox)
        secondLabel = findViewById(ViewIds.secondLabel)
        secondValue = findViewById(ViewIds.secondValue)
        thirdCheckBox = findViewById(ViewIds.thirdCheckBox)
        thirdLabel = findViewById(ViewIds.thirdLabel)
        thirdValue = findViewById(ViewIds.thirdValue)
        fourthCheckBox = findViewById(ViewIds.fourthCheckBox)
        fourthLabel = findViewById(ViewIds.fourthLabel)
        fourthValue = findViewById(ViewIds.fourthValue)
        // Each period field is tagged with the field that follows it, first to fourth, and the
        // fourth with null, so the tags form a chain that ends after the last row.
        firstValue?.tag = ViewTag(secondValue)
        secondValue?.tag = ViewTag(thirdValue)
        thirdValue?.tag = ViewTag(fourthValue)
        fourthValue?.tag = ViewTag(null)

        // Focus effect
        firstValue?.onFocusChangeListener = this
        secondValue?.onFocusChangeListener = this
        thirdValue?.onFocusChangeListener = this
        fourthValue?.onFocusChangeListener = this

        // Clicks on any period field reach this view as well, in the same way as the focus changes
        // above.
        firstValue?.setOnClickListener(this)
        secondValue?.setOnClickListener(this)
        thirdValue?.setOnClickListener(this)
        fourthValue?.setOnClickListener(this)

        // Each label gets its own row's check box as delegateView, so labels and boxes are paired
        // row by row.
        firstLabel?.delegateView = firstCheckBox
        secondLabel?.delegateView = secondCheckBox
        thirdLabel?.delegateView = thirdCheckBox
        fourthLabel?.delegateView = fourthCheckBox

        // All four period fields go to the inherited disableSoftInput, and clearFocus runs last,
        // once every field has its tag and listeners.
        disableSoftInput(firstValue, secondValue, thirdValue, fourthValue)
        clearFocus()
    }

    override fun setState(state: SmaState?) {
        // A null state leaves every widget as it was; otherwise each box and field is overwritten,
        // e.g. timePeriod1 = 20 becomes the text "20" in the first field.
        state?.let {
            firstCheckBox?.isChecked = state.isShowLine1
            secondCheckBox?.isChecked = state.isShowLine2
            thirdCheckBox?.isChecked = state.isShowLine3
            fourthCheckBox?.isChecked = state.isShowLine4
            firstValue?.setText(state.timePeriod1.toString())
            secondValue?.setText(state.timePeriod2.toString())
            thirdValue?.setText(state.timePeriod3.toString())
            fourthValue?.setText(state.timePeriod4.toString())
        }
    }

    /**
     * Only the settingContentStyle of the configuration popup style is used; if the style or any
     * link in that chain is null, nothing is restyled.
     */
    override fun applyChartStyle(style: ChartStyle?) {
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { settingStyle ->
            firstLabel?.setTextColor(settingStyle.textColor)
            secondLabel?.setTextColor(settingStyle.textColor)
            thirdLabel?.setTextColor(settingStyle.textColor)
            fourthLabel?.setTextColor(settingStyle.textColor)
            // The style's check box drawable wins; the tint is used only when that was not applied.
            settingStyle.checkBoxDrawable?.let {
                firstCheckBox?.setButtonDrawable(it)
                secondCheckBox?.setButtonDrawable(it)
                thirdCheckBox?.setButtonDrawable(it)
                fourthCheckBox?.setButtonDrawable(it)
            } ?: settingStyle.checkBoxTint?.let { tint ->
                firstCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tint) }
                secondCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tint) }
                thirdCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tint) }
                fourthCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, tint) }
            }

            firstValue?.setTextColor(settingStyle.textColor)
            secondValue?.setTextColor(settingStyle.textColor)
            thirdValue?.setTextColor(settingStyle.textColor)
            fourthValue?.setTextColor(settingStyle.textColor)
            // MULTIPLY blends editTextBackgroundColor into the field's existing background
            // drawable instead of replacing it; a field with no background is skipped by ?.
            firstValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            secondValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            thirdValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            fourthValue?.background?.colorFilter = PorterDuffColorFilter(settingStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

        }
    }

    override fun hasValidInput(): Boolean {
        // Every period must pass validateIntRange with the bounds 1 and 9999; && stops at the
        // first field that fails, so the fields after it are not checked.
        val validationRange = intArrayOf(1, 9999)
        return validateIntRange(firstValue, validationRange) &&
                validateIntRange(secondValue, validationRange) &&
                validateIntRange(thirdValue, validationRange) &&
                validateIntRange(fourthValue, validationRange)
    }

    /**
     * Writes the widgets into defaultState itself and returns that same object. Empty or
     * non-integer text keeps the state's current period, e.g. "abc" leaves timePeriod1 unchanged,
     * while "0" is stored as 0, because the 1 to 9999 range is applied only by hasValidInput.
     */
    fun readState(defaultState: SmaState) = defaultState.apply {
        timePeriod1 = firstValue?.text?.toString()?.let { it.toIntOrNull() } ?: timePeriod1
        timePeriod2 = secondValue?.text?.toString()?.let { it.toIntOrNull() } ?: timePeriod2
        timePeriod3 = thirdValue?.text?.toString()?.let { it.toIntOrNull() } ?: timePeriod3
        timePeriod4 = fourthValue?.text?.toString()?.let { it.toIntOrNull() } ?: timePeriod4
        // A missing check box gives null == true, which is false, so its line is stored as hidden.
        isShowLine1 = firstCheckBox?.isChecked == true
        isShowLine2 = secondCheckBox?.isChecked == true
        isShowLine3 = thirdCheckBox?.isChecked == true
        isShowLine4 = fourthCheckBox?.isChecked == true
    }
}
