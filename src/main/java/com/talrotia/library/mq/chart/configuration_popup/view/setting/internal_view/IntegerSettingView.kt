/*
 * Edits a VolState with one integer field for timePeriodSma and a checkbox for showSma, using the
 * validation and styling from BaseSettingView. setState copies a state into the views, and
 * hasValidInput accepts only values from 1 to 9999. readState writes the views back into a state
 * object that the caller supplies.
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
import app.indicator2.VolState
import com.ettrade.ssplus.android.mib.R
import app.ui.list.EditTextTag as ViewTag
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView

class IntegerSettingView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingView<VolState>(context, attrs, defStyleAttr) {
    private var tvLabel: TextView? = null
    private var etValue: EditText? = null
    private var cbChecked: CheckBox? = null
    private var delegateTextView: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_ti_setting_integer, this, true)
        tvTitle = findViewById(R.id.tv_title)
        tvLabel = findViewById(R.id.tv_label)
        etValue = findViewById(R.id.et_value)
        cbChecked = findViewById(R.id.cb_checked)
        delegateTextView = findViewById(R.id.tv_delegate)

        // The field gets a ViewTag holding null, and its taps and focus changes go to the base
        // handlers, which forward them to tiSettingViewListener.
        etValue?.tag = ViewTag(null)
        etValue?.onFocusChangeListener = this
        etValue?.setOnClickListener(this)
        delegateTextView?.delegateView = cbChecked

        // The soft keyboard is turned off for the field, and clearFocus leaves the panel with no
        // focused field after construction.
        disableSoftInput(etValue)
        clearFocus()
    }

    override fun setState(state: VolState?) {
        // A null state leaves the views unchanged.
        state?.let {
            etValue?.setText(it.timePeriodSma.toString())
            cbChecked?.isChecked = it.showSma
        }
    }

    override fun applyChartStyle(chartStyle: ChartStyle?) {
        chartStyle?.tiConfigurationPopupStyle?.settingContentStyle?.let {
            tvLabel?.setTextColor(it.textColor)
            etValue?.setTextColor(it.textColor)
            etValue?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            delegateTextView?.setTextColor(it.textColor)
            var isButtonDrawableSet = false
            // A configured checkbox drawable takes priority; the tint list is applied only when no
            // drawable was set.
            it.checkBoxDrawable?.let { drawable ->
                cbChecked?.let {
                    it.setButtonDrawable(drawable)
                    isButtonDrawableSet = true
                }
            }
            if (!isButtonDrawableSet) {
                it.checkBoxTint?.let {
                    cbChecked?.let { checkBox ->
                        CompoundButtonCompat.setButtonTintList(checkBox, it)
                    }
                }
            }
        }
    }

    override fun hasValidInput(): Boolean {
        // 輸入非法 & 輸入範圍不在指定範圍內
        return validateIntRange(etValue, intArrayOf(1, 9999))
    }

    fun readState(defaultState: VolState): VolState {
        // The passed object is changed and returned. Text that is not an integer keeps the
        // previous value, so "abc" keeps timePeriodSma and "20" stores 20. No range check runs
        // here, so "0" is stored unless hasValidInput rejected it first.
        defaultState.timePeriodSma = etValue?.text?.toString()?.let { it.toIntOrNull() } ?: defaultState.timePeriodSma
        // A missing checkbox reads as false.
        defaultState.showSma = cbChecked?.isChecked == true
        return defaultState
    }
}
