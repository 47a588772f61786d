/*
 * Shows an RSI state as two integer fields and a check box in a settings panel, and writes user
 * input back into that state. Init inflates the layout, finds the views and wires both fields to
 * this view's focus and click handling. setState fills the views and applyChartStyle recolours
 * them. hasValidInput checks both fields, and collectState parses them back.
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
import app.indicator2.RsiState
import app.resources.ResourceIds
import app.resources.ViewIds
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView
import app.ui.list.EditTextTag as ViewTag

internal class DoubleEditCheckSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<RsiState>(context, attrs, defStyleAttr) {
    private var labelA: TextView? = null
    private var labelB: TextView? = null
    /**
     * Despite its name, minEdit holds timePeriod, and maxEdit below holds timePeriodSma; the two
     * values are never compared with each other here.
     */
    private var minEdit: EditText? = null
    private var maxEdit: EditText? = null
    private var checkBox: CheckBox? = null
    private var delegateLabel: DelegateTextView? = null

    init {
        LayoutInflater.from(context).inflate(ResourceIds.doubleEditCheckSettingLayout, this, true)
        tvTitle = findViewById(ViewIds.title)
        labelA = findViewById(ViewIds.labelFirst)
        labelB = findViewById(ViewIds.labelSecond)
        minEdit = findViewById(ViewIds.editFirst)
        maxEdit = findViewById(ViewIds.editSecond)
        checkBox = findViewById(ViewIds.checkOption)
        delegateLabel = findViewById(ViewIds.labelCheckOption)

        // The first field's tag carries maxEdit and the second's carries null, forming a chain
        // that ends at maxEdit.
        minEdit?.tag = ViewTag(maxEdit)
        maxEdit?.tag = ViewTag(null)

        minEdit?.onFocusChangeListener = this
        maxEdit?.onFocusChangeListener = this
        minEdit?.setOnClickListener(this)
        maxEdit?.setOnClickListener(this)

        delegateLabel?.delegateView = checkBox
        disableSoftInput(minEdit, maxEdit)
        clearFocus()
    }

    override fun setState(state: RsiState?) {
        // A null state leaves whatever the views currently show.
        if (state == null) return
        minEdit?.setText(state.timePeriod.toString())
        maxEdit?.setText(state.timePeriodSma.toString())
        checkBox?.isChecked = state.showSma
    }

    override fun applyChartStyle(style: ChartStyle?) {
        style?.tiConfigurationPopupStyle?.settingContentStyle?.let { contentStyle ->
            labelA?.setTextColor(contentStyle.textColor)
            labelB?.setTextColor(contentStyle.textColor)
            minEdit?.setTextColor(contentStyle.textColor)
            maxEdit?.setTextColor(contentStyle.textColor)
            // MULTIPLY multiplies each background pixel by editTextBackgroundColor, tinting the
            // field's existing background instead of replacing it.
            minEdit?.background?.colorFilter =
                PorterDuffColorFilter(contentStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            maxEdit?.background?.colorFilter =
                PorterDuffColorFilter(contentStyle.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            delegateLabel?.setTextColor(contentStyle.textColor)
            // Tint the checkbox only when no custom button drawable was applied
            contentStyle.checkBoxDrawable?.let {
                checkBox?.setButtonDrawable(it)
            } ?: run {
                contentStyle.checkBoxTint?.let {
                    checkBox?.let { checkBox -> CompoundButtonCompat.setButtonTintList(checkBox, it) }
                }
            }
        }
    }

    override fun hasValidInput(): Boolean {
        val range =
            intArrayOf(
                1,
                9999,
            )
        // Both fields use the bounds 1 and 9999; because of &&, maxEdit is not checked once
        // minEdit fails.
        return validateIntRange(minEdit, range) &&
            validateIntRange(maxEdit, range)
    }

    /**
     * Mutates and returns the same state object; text that does not parse as an Int, such as an
     * empty field or "12a", keeps the previous value, while "14" sets timePeriod to 14.
     */
    fun collectState(defaultState: RsiState): RsiState {
        defaultState.timePeriod = minEdit?.text?.toString()?.toIntOrNull() ?: defaultState.timePeriod
        defaultState.timePeriodSma = maxEdit?.text?.toString()?.toIntOrNull() ?: defaultState.timePeriodSma
        // A missing check box reads as unchecked, so showSma becomes false.
        defaultState.showSma = checkBox?.isChecked == true
        return defaultState
    }

}
