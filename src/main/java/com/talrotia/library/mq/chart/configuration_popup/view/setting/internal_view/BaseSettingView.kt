/*
 * Supplies the shared logic of the indicator setting panels: it checks EditText input against a
 * numeric range, showing a toast and moving focus to the field when the check fails. It also
 * rounds numbers for display, turns off the soft keyboard on chosen fields, and reports focused or
 * tapped fields to tiSettingViewListener. Subclasses inflate their layout, assign tvTitle,
 * register this class as each field's click and focus listener, and implement the abstract
 * methods. Setting chartStyle colors the shared views and then hands the style to applyChartStyle.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import app.chart.style.ChartStyle
import app.indicator2.State
import com.ettrade.ssplus.android.mib.R
import java.math.BigDecimal
import java.util.regex.Pattern

abstract class BaseSettingView<T : State>(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, View.OnFocusChangeListener {
    protected var view: View? = null
    protected var tvTitle: TextView? = null

    var tiSettingViewListener: TiSettingViewListener? = null
    /**
     * The shared views are colored first, then applyChartStyle runs, and the value is stored last,
     * so the getter still returns the old style during applyChartStyle. A null value skips the
     * coloring but still reaches applyChartStyle.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            value?.tiConfigurationPopupStyle?.settingContentStyle?.let { style ->
                view?.setBackgroundColor(style.backgroundColor)
                tvTitle?.setTextColor(style.titleColor)
            }
            applyChartStyle(value)
            field = value
        }

    /**
     * Null or empty text is rejected before the regex runs; the pattern allows an optional sign,
     * digits and at most one dot, so "-12.5" and "3." match but "1e3" does not.
     */
    private fun isNumeric(value: String?): Boolean {
        if (value.isNullOrEmpty()) return false
        return Pattern.compile("^[-+]?\\d*\\.?\\d*$").matcher(value).matches()
    }

    /**
     * The cursor ends after the last character because setSelection replaces the selectAll
     * selection; requestFocus can also fire onFocusChange and so notify the listener.
     */
    private fun showErrorAndFocus(context: Context, text: EditText, msg: String) {
        text.selectAll()
        text.requestFocus()
        text.setSelection(text.text.length)
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    /** 驗證浮點數範圍 */
    protected fun validateDoubleRange(text: EditText?, range: DoubleArray?): Boolean {
        // A missing field counts as valid.
        if (text == null) return true
        val content = text.text?.toString() ?: ""
        if (!isNumeric(content)) {
            // 輸入非法
            val warn = text.context.getString(R.string.warning_input_number)
            showErrorAndFocus(text.context, text, warn)
            return false
        }
        val number = content.toDoubleOrNull() ?: Double.NaN
        // A null range skips the bounds check. With range [0.0, 100.0] and input "150", the value
        // fails because 150 > 100, and the message gets "0.0" and "100.0" in place of @(1) and
        // @(2).
        if (range != null && (number < range[0] || number > range[1])) {
            // 輸入範圍不在指定範圍內
            var warn = text.context.getString(R.string.warning_input_number_range)
            warn = warn.replace("@(1)", range[0].toString())
            warn = warn.replace("@(2)", range[1].toString())
            showErrorAndFocus(text.context, text, warn)
            return false
        }
        return true
    }

    /** 驗證整數範圍 */
    protected fun validateIntRange(text: EditText?, range: IntArray): Boolean {
        if (text == null) return true
        val content = text.text?.toString() ?: ""
        if (!isNumeric(content)) {
            // 輸入非法
            val warn = text.context.getString(R.string.warning_input_integer)
            showErrorAndFocus(text.context, text, warn)
            return false
        }
        val number = content.toDoubleOrNull() ?: Double.NaN
        // The text is parsed as a double and compared with the int bounds, so with [1, 9999] the
        // input "0" fails and the message shows "1" and "9999".
        if (number < range[0] || number > range[1]) {
            // 輸入範圍不在指定範圍內
            var warn = text.context.getString(R.string.warning_input_integer_range)
            warn = warn.replace("@(1)", range[0].toString())
            warn = warn.replace("@(2)", range[1].toString())
            showErrorAndFocus(text.context, text, warn)
            return false
        }
        return true
    }

    /** 按指定小數位四捨五入 */
    protected fun formatDouble(value: Double?, decimalCount: Int): String {
        // Null or NaN gives "", and any exception is caught and also gives "". Rounding is half-up
        // on the double's decimal text, so 1.005 with two places gives "1.01".
        return runCatching {
            value?.takeIf { !it.isNaN() }?.toBigDecimal()?.setScale(decimalCount, BigDecimal.ROUND_HALF_UP)?.toString() ?: ""
        }.getOrNull() ?: ""
    }

    /** 關閉軟鍵盤 */
    protected fun disableSoftInput(vararg editTexts: EditText?) {
        // Both method names are tried by reflection on each field; a failed lookup or call is
        // swallowed, so one name failing does not stop the other.
        editTexts.filterNotNull().forEach {
            runCatching {
                EditText::class.java.getMethod("setSoftInputShownOnFocus", Boolean::class.javaPrimitiveType).apply {
                    isAccessible = true
                    invoke(it, false)
                }
            }
            runCatching {
                EditText::class.java.getMethod("setShowSoftInputOnFocus", Boolean::class.javaPrimitiveType).apply {
                    isAccessible = true
                    invoke(it, false)
                }
            }
        }
    }

    protected abstract fun applyChartStyle(chartStyle: ChartStyle?)
    abstract fun hasValidInput(): Boolean
    abstract fun setState(state: T?)

    /**
     * A tap on an unfocused field moves focus there and puts the cursor at the end. The listener
     * is notified in either case, so a tap on a field that already has focus is still reported.
     */
    override fun onClick(v: View?) {
        val text = (v as? EditText) ?: return
        text.tag
        if (!text.isFocused) {
            text.requestFocus()
            text.setSelection(text.text?.length ?: 0)
        }
        tiSettingViewListener?.onEditTextFocused(text)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        val text = (v as? EditText) ?: return
        if (hasFocus) {
            tiSettingViewListener?.onEditTextFocused(text)
        }
    }

    interface TiSettingViewListener {
        fun onEditTextFocused(editText: EditText)
    }
}
