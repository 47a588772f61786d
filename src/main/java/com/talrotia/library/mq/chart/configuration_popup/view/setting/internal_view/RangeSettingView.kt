/*
 * Edits a WillPrState with two integer fields and a checkbox: etMin maps to timePeriod, etMax to
 * timePeriodSma, and the checkbox to showSma. setState fills the views, hasValidInput checks both
 * fields, and readState writes the views back into the given state. Validation, focus reporting
 * and soft keyboard suppression come from BaseSettingView.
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
import app.indicator2.WillPrState
import com.ettrade.ssplus.android.mib.R
import app.ui.list.EditTextTag as ViewTag
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView

class RangeSettingView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : BaseSettingView<WillPrState>(context, attrs, defStyleAttr) {
    private var tvLabel: TextView? = null
    private var tvLabelSecond: TextView? = null
    private var etMin: EditText? = null
    private var etMax: EditText? = null
    private var cbChecked: CheckBox? = null
    private var delegateTextView: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_ti_setting_range, this, true)
        tvTitle = findViewById(R.id.tv_title)
        tvLabel = findViewById(R.id.tv_label)
        tvLabelSecond = findViewById(R.id.tv_label_second)
        etMin = findViewById(R.id.et_min)
        etMax = findViewById(R.id.et_max)
        cbChecked = findViewById(R.id.cb_range_checked)
        delegateTextView = findViewById(R.id.tv_delegate)

        // The tag of etMin holds etMax, while the tag of etMax holds null. Both fields send taps
        // and focus changes to the base handlers.
        etMin?.tag = ViewTag(etMax)
        etMax?.tag = ViewTag(null)
        etMin?.onFocusChangeListener = this
        etMax?.onFocusChangeListener = this
        etMin?.setOnClickListener(this)
        etMax?.setOnClickListener(this)
        delegateTextView?.delegateView = cbChecked

        // The soft keyboard is off for both fields, and clearFocus leaves the panel with no
        // focused field after construction.
        disableSoftInput(etMin, etMax)
        clearFocus()
    }

    override fun setState(state: WillPrState?) {
        // A null state leaves all views unchanged.
        state?.let {
            etMin?.setText(it.timePeriod.toString())
            etMax?.setText(it.timePeriodSma.toString())
            cbChecked?.isChecked = it.showSma
        }
    }

    override fun applyChartStyle(chartStyle: ChartStyle?) {
        chartStyle?.tiConfigurationPopupStyle?.settingContentStyle?.let {
            tvLabel?.setTextColor(it.textColor)
            tvLabelSecond?.setTextColor(it.textColor)
            etMin?.setTextColor(it.textColor)
            etMax?.setTextColor(it.textColor)
            etMin?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            etMax?.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            delegateTextView?.setTextColor(it.textColor)
            var isButtonDrawableSet = false
            // The checkbox drawable takes priority over the tint, which is applied only when no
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
        val range = intArrayOf(1, 9999)
        return validateIntRange(etMin, range)
                && validateIntRange(etMax, range)
    }

    fun readState(defaultState: WillPrState): WillPrState {
        // Each field keeps its previous value when its text is not an integer. For example, etMin
        // "14" with etMax "x" stores timePeriod 14 and leaves timePeriodSma unchanged. The given
        // object is changed in place and returned.
        defaultState.timePeriod = etMin?.text?.toString()?.let { it.toIntOrNull() } ?: defaultState.timePeriod
        defaultState.timePeriodSma = etMax?.text?.toString()?.let { it.toIntOrNull() } ?: defaultState.timePeriodSma
        // A missing checkbox reads as false.
        defaultState.showSma = cbChecked?.isChecked == true
        return defaultState
    }
}
