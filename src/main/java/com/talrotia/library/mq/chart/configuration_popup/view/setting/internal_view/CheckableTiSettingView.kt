/*
 * Settings form for DmiState, with a time period input and a show-ADXR check box. setState copies
 * a state into the inputs, hasValidInput checks the period against 1 and 9999, and readState
 * writes the inputs back into the given state object. The input's focus and click events go to
 * this view itself through BaseSettingView, and soft input is disabled on it. The ADXR label
 * forwards its taps to the check box, so tapping either one toggles it.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.CompoundButtonCompat
import app.chart.style.ChartStyle
import app.indicator2.DmiState
import app.resources.ResourceIds
import app.resources.ViewIds
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import app.ui.list.EditTextTag as ViewTag

class CheckableTiSettingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseSettingView<DmiState>(context, attrs, defStyleAttr) {

    private var firstLabel: TextView? = null
    private var timePeriodInput: EditText? = null
    private var showAdxrCheckBox: CheckBox? = null
    private var adxrLabel: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(
            ResourceIds.checkableTiSettingView, this, true
        )

        tvTitle = findViewById(ViewIds.tvTitle)
        firstLabel = findViewById(ViewIds.tvFirstLabel)
        timePeriodInput = findViewById(ViewIds.etDmiTimePeriod)
        showAdxrCheckBox = findViewById(ViewIds.cbShowAdxr)
        adxrLabel = findViewById(ViewIds.tvShowAdxr)

        // The tag links no other input here, unlike the period tag in the two-input range form.
        timePeriodInput?.tag = ViewTag(null)
        timePeriodInput?.onFocusChangeListener = this

        timePeriodInput?.setOnClickListener(this)

        adxrLabel?.delegateView = showAdxrCheckBox

        disableSoftInput(timePeriodInput)

        clearFocus()
    }

    /**
     * A null state leaves the current inputs unchanged.
     */
    override fun setState(state: DmiState?) {
        state?.let { state ->
            timePeriodInput?.setText(state.timePeriod.toString())
            showAdxrCheckBox?.isChecked = state.showAdxr
        }
    }

    override fun applyChartStyle(value: ChartStyle?) {
        value?.tiConfigurationPopupStyle?.settingContentStyle?.let { styleSheet ->
            firstLabel?.setTextColor(styleSheet.textColor)
            timePeriodInput?.setTextColor(styleSheet.textColor)

            // MULTIPLY blends the style color into the existing input background rather than
            // replacing it.
            timePeriodInput?.background?.colorFilter = PorterDuffColorFilter(
                styleSheet.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY
            )

            adxrLabel?.setTextColor(styleSheet.textColor)

            // Without a custom button drawable the check box is tinted instead
            styleSheet.checkBoxDrawable?.let { id ->
                showAdxrCheckBox?.setButtonDrawable(id)
            } ?: styleSheet.checkBoxTint?.let { colorStateList ->
                showAdxrCheckBox?.let { CompoundButtonCompat.setButtonTintList(it, colorStateList) }
            }
        }
    }

    override fun hasValidInput(): Boolean {
        return validateIntRange(timePeriodInput, intArrayOf(1, 9999))
    }

    /**
     * Mutates and returns the same defaultState object. Text that doesn't parse, such as empty or
     * "abc", keeps the old period, while "14" stores 14. No range check happens here; the 1 to
     * 9999 limits are applied only in hasValidInput.
     */
    fun readState(defaultState: DmiState): DmiState {
        defaultState.timePeriod = timePeriodInput?.text?.toString()?.toIntOrNull() ?: defaultState.timePeriod
        defaultState.showAdxr = showAdxrCheckBox?.isChecked == true
        return defaultState
    }
}
