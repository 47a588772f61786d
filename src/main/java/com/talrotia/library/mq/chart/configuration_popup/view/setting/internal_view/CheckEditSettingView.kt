/*
 * Builds a settings row for an EMA-type state with four lines, each made of a check box that
 * switches the line on or off and a text input for its period. The constructor inflates the
 * layout, looks up the twelve child views, chains the inputs through their tags, and routes focus
 * and click events to this view. setState copies a state into the widgets and applyChartStyle
 * recolors them. hasValidInput checks that every period lies within the bounds 1 and 9999.
 * readState writes the widgets back into the state object it is given and returns that same
 * object.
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
import app.indicator2.EmaState
import app.resources.ResourceIds
import app.resources.ViewIds
import util.NumberParser
import app.ui.list.EditTextTag as ViewTag
import com.talrotia.library.mq.chart.configuration_popup.view.setting.DelegateTextView

class CheckEditSettingView constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : BaseSettingView<EmaState>(context, attr, defStyleAttr) {

    /**
     * Each line has three views: the check box, a label whose delegateView is that check box, and
     * the period input. Each field stays null if the layout lacks its id, which is why every use
     * below is null-safe.
     */
    private var checkBoxOne: CheckBox? = null
    private var labelOne: DelegateTextView? = null
    private var inputOne: EditText? = null

    private var checkBoxTwo: CheckBox? = null
    private var labelTwo: DelegateTextView? = null
    private var inputTwo: EditText? = null

    private var checkBoxThree: CheckBox? = null
    private var labelThree: DelegateTextView? = null
    private var inputThree: EditText? = null

    private var checkBoxFour: CheckBox? = null
    private var labelFour: DelegateTextView? = null
    private var inputFour: EditText? = null

    init {
        // Inflation must happen first, because every findViewById below searches the content that
        // this call attaches to this view.
        LayoutInflater.from(context).inflate(ResourceIds.checkEditSetting, this, true)
        tvTitle = findViewById(ViewIds.settingTitle)
        checkBoxOne = findViewById(ViewIds.checkEditCheckBox1)
        labelOne = findViewById(ViewIds.checkEditLabel1)
        inputOne = findViewById(ViewIds.checkEditInput1)
        checkBoxTwo = findViewById(ViewIds.checkEditCheckBox2)
        labelTwo = findViewById(ViewIds.checkEditLabel2)
        inputTwo = findViewById(ViewIds.checkEditInput2)
        checkBoxThree = findViewById(ViewIds.checkEditCheckBox3)
        labelThree = findViewById(ViewIds.checkEditLabel3)
        inputThree = findViewById(ViewIds.checkEditInput3)
        checkBoxFour = findViewById(ViewIds.checkEditCheckBox4)
        labelFour = findViewById(ViewIds.checkEditLabel4)
        inputFour = findViewById(ViewIds.checkEditInput4)

        // Each input is tagged with the input that follows it
        inputOne?.tag = ViewTag(inputTwo)
        inputTwo?.tag = ViewTag(inputThree)
        inputThree?.tag = ViewTag(inputFour)
        // The last input gets a tag holding null, which marks the end of the chain of following
        // inputs.
        inputFour?.tag = ViewTag(null)

        // Focus changes and clicks on every input are sent to this view, so it must act as both
        // listeners.
        inputOne?.onFocusChangeListener = this
        inputTwo?.onFocusChangeListener = this
        inputThree?.onFocusChangeListener = this
        inputFour?.onFocusChangeListener = this

        inputOne?.setOnClickListener(this)
        inputTwo?.setOnClickListener(this)
        inputThree?.setOnClickListener(this)
        inputFour?.setOnClickListener(this)

        // Each label is handed the check box on its own line.
        labelOne?.delegateView = checkBoxOne
        labelTwo?.delegateView = checkBoxTwo
        labelThree?.delegateView = checkBoxThree
        labelFour?.delegateView = checkBoxFour

        disableSoftInput(inputOne, inputTwo, inputThree, inputFour)

        // This is called last, after all the wiring, so that no input holds focus when
        // construction ends.
        clearFocus()
    }

    override fun setState(state: EmaState?) {
        // A null state leaves every widget as it was.
        if (state == null) return
        checkBoxOne?.isChecked = state.isShowLine1
        checkBoxTwo?.isChecked = state.isShowLine2
        checkBoxThree?.isChecked = state.isShowLine3
        checkBoxFour?.isChecked = state.isShowLine4
        // Periods are shown as plain decimal text, so 12 becomes the text 12, which readState
        // later parses back.
        inputOne?.setText(state.timePeriod1.toString())
        inputTwo?.setText(state.timePeriod2.toString())
        inputThree?.setText(state.timePeriod3.toString())
        inputFour?.setText(state.timePeriod4.toString())
    }

    override fun applyChartStyle(chartStyle: ChartStyle?) {
        // Each style level is optional: if the chart style, the popup style or the content style
        // is null, nothing changes.
        chartStyle?.let {
            it.tiConfigurationPopupStyle?.let { popupStyle ->
                popupStyle.settingContentStyle?.let { style ->
                    labelOne?.setTextColor(style.textColor)
                    labelTwo?.setTextColor(style.textColor)
                    labelThree?.setTextColor(style.textColor)
                    labelFour?.setTextColor(style.textColor)
                    // When a drawable resource is set, it replaces the button image of all four
                    // check boxes. The tint branch below is used when no drawable is given.
                    style.checkBoxDrawable?.toInt()?.let { res ->
                        checkBoxOne?.setButtonDrawable(res)
                        checkBoxTwo?.setButtonDrawable(res)
                        checkBoxThree?.setButtonDrawable(res)
                        checkBoxFour?.setButtonDrawable(res)
                    } ?: kotlin.run {
                        // Without a check box drawable, tint the default buttons instead
                        style.checkBoxTint?.let { stateList ->
                            checkBoxOne?.let { view ->
                                CompoundButtonCompat.setButtonTintList(view, stateList)
                            }
                            checkBoxTwo?.let { view ->
                                CompoundButtonCompat.setButtonTintList(view, stateList)
                            }
                            checkBoxThree?.let { view ->
                                CompoundButtonCompat.setButtonTintList(view, stateList)
                            }
                            checkBoxFour?.let { view ->
                                CompoundButtonCompat.setButtonTintList(view, stateList)
                            }
                        }
                    }
                    inputOne?.setTextColor(style.textColor)
                    inputTwo?.setTextColor(style.textColor)
                    inputThree?.setTextColor(style.textColor)
                    inputFour?.setTextColor(style.textColor)

                    // MULTIPLY multiplies each background pixel by the color, so white parts take
                    // exactly that color and darker parts stay darker.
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
                    inputFour?.background?.colorFilter =
                        PorterDuffColorFilter(
                            style.editTextBackgroundColor,
                            PorterDuff.Mode.MULTIPLY
                        )
                }
            }
        }
    }

    override fun hasValidInput(): Boolean {
        // Each period must pass validateIntRange with the bounds 1 and 9999. The && chain stops at
        // the first input that fails, so later inputs are not checked.
        return validateIntRange(inputOne, intArrayOf(1, 9999))
                && validateIntRange(inputTwo, intArrayOf(1, 9999))
                && validateIntRange(inputThree, intArrayOf(1, 9999))
                && validateIntRange(inputFour, intArrayOf(1, 9999))
    }

    /**
     * Changes and returns the given state instead of building a new one. A missing input, or text
     * for which NumberParser.parseIntOrNull gives null, keeps the state's current period; for
     * example, an empty first input leaves timePeriod1 at its old value. No range check happens
     * here, so a value such as 0 is written as is unless hasValidInput is consulted first.
     */
    fun readState(defaultState: EmaState): EmaState {
        val first = inputOne?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.timePeriod1
        val second = inputTwo?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.timePeriod2
        val third = inputThree?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.timePeriod3
        val forth = inputFour?.text?.toString()?.let { NumberParser.parseIntOrNull(it) } ?: defaultState.timePeriod4
        defaultState.timePeriod1 = first
        defaultState.timePeriod2 = second
        defaultState.timePeriod3 = third
        defaultState.timePeriod4 = forth
        // A missing check box counts as unchecked and sets its isShowLine flag to false.
        defaultState.isShowLine1 = checkBoxOne?.isChecked ?: false
        defaultState.isShowLine2 = checkBoxTwo?.isChecked ?: false
        defaultState.isShowLine3 = checkBoxThree?.isChecked ?: false
        defaultState.isShowLine4 = checkBoxFour?.isChecked ?: false
        return defaultState
    }
}
