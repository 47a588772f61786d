/*
 * A popup that shows chart option settings on two pages of a ViewFlipper, with a numeric keypad
 * that a MotionLayout slides in and out. It keeps three option lists (main, sub and disabled),
 * filled by setTiOptions and copied into the page views on each refresh. Selections, cancel and
 * apply are passed to configurationViewActionListener, and dismiss, apply and taps on the edge
 * views end through internalActionListener.onDismiss. The keypad edits whichever EditText
 * onTextEntered last reported, so nothing is typed until one is reported. keyboardState is set
 * when a transition is requested and set again when the MotionLayout finishes it.
 */
package app.chart.configuration

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ViewFlipper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.motion.widget.MotionLayout.TransitionListener
import app.chart.style.ChartStyle
import app.resources.ResourceIds
import app.resources.ViewIds
import app.ui.list.EditTextTag as ViewTag
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationKeypad
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationKeypad.KeypadActionListener
import com.talrotia.library.mq.chart.configuration_popup.view.ChartTiConfigurationKeypad.KeypadKey
import com.talrotia.library.mq.chart.configuration_popup.view.main.ChartTiConfigurationMainView
import com.talrotia.library.mq.chart.configuration_popup.view.main.ChartTiConfigurationMainView.MainActionListener
import com.talrotia.library.mq.chart.configuration_popup.view.setting.ChartTiConfigurationSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.ChartTiConfigurationSettingView.ActionListener
import zentazo.MainTiConfig
import zentazo.StatefulTiConfig
import zentazo.TiConfig

class TiConfigurationLayout(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    FrameLayout(context, attrs, defStyleAttr),
    View.OnClickListener,
    TransitionListener,
    MainActionListener,
    ActionListener,
    KeypadActionListener {

    /**
     * The field last reported through onTextEntered. It stays null until then, and onKeyPressed
     * does nothing while it is null.
     */
    private var inputField: EditText? = null
    private var chartStyle: ChartStyle? = null
    private var keyboardState = KeyboardState.DISMISS_KEYBOARD
    /**
     * Start and end ids from the latest onTransitionStarted. Both are -1 until the first
     * transition begins.
     */
    private var transitionStartState = -1
    private var transitionEndState = -1
    /**
     * These lists are owned here. The refresh methods hand the views copies made with toList, so
     * later changes here do not reach a view until the next refresh.
     */
    private val mainTiOptions = ArrayList<MainTiConfig<*>>()
    private val subTiOptions = ArrayList<StatefulTiConfig<*>>()
    private val disabledTiOptions = ArrayList<TiConfig<*>>()

    private var motionLayout: MotionLayout? = null
    private var viewFlipper: ViewFlipper? = null
    private var mainConfigView: ChartTiConfigurationMainView? = null
    private var settingConfigView: ChartTiConfigurationSettingView? = null
    private var keypadView: ChartTiConfigurationKeypad? = null

    var configurationViewActionListener: ConfigurationActionListener? = null
    var internalActionListener: InternalActionListener? = null

    init {
        // Inflating with attachToRoot true makes the popup's views children of this FrameLayout,
        // which lets the findViewById lookups below find them. Each lookup may be null, so every
        // later use goes through a safe call.
        LayoutInflater.from(context).inflate(ResourceIds.newChartConfigurationPopup, this, true)
        motionLayout = findViewById(ViewIds.configMotionLayout)
        viewFlipper = findViewById(ViewIds.viewFlipper)
        mainConfigView = findViewById(ViewIds.mainConfigView)
        settingConfigView = findViewById(ViewIds.settingConfigView)
        keypadView = findViewById(ViewIds.keypadView)

        mainConfigView?.mainActionListener = this
        settingConfigView?.actionListener = this
        keypadView?.setKeypadActionListener(this)
        motionLayout?.setTransitionListener(this)

        // The four edge views share this click listener, and onClick dismisses the popup for any
        // of them.
        findViewById<View>(ViewIds.vLeft)?.setOnClickListener(this)
        findViewById<View>(ViewIds.vBottom)?.setOnClickListener(this)
        findViewById<View>(ViewIds.vRight)?.setOnClickListener(this)
        findViewById<View>(ViewIds.vTop)?.setOnClickListener(this)
    }

    /**
     * Hides the keypad before switching pages, so a page change never leaves it shown. reset shows
     * page 1 and onReset returns to page 0.
     */
    private fun showPage(page: Int) {
        setKeyboardState(KeyboardState.DISMISS_KEYBOARD)
        viewFlipper?.displayedChild = page
    }

    private fun refreshMainConfigView() {
        mainConfigView?.updateOptions(mainTiOptions.toList(), subTiOptions.toList(), disabledTiOptions.toList())
    }

    private fun refreshSettingConfigView() {
        settingConfigView?.setOptions(mainTiOptions.toList(), subTiOptions.toList(), disabledTiOptions.toList())
    }

    /**
     * Replaces the sub list, then calls setSubTiOptions before onSubTiOptionsChanged. Both calls
     * get the internal list itself, not a copy.
     */
    override fun onSubTiConfigSelected(subChartTiConfigList: List<StatefulTiConfig<*>>, changeTi: StatefulTiConfig<*>) {
        subTiOptions.clear()
        subTiOptions.addAll(subChartTiConfigList)
        configurationViewActionListener?.setSubTiOptions(subTiOptions)
        configurationViewActionListener?.onSubTiOptionsChanged(subTiOptions, changeTi)
    }

    /**
     * Same order as the sub case: the list is replaced, stored, and then the change is reported.
     */
    override fun onMainTiConfigSelected(mainChartTiConfigList: List<MainTiConfig<*>>, changeTi: MainTiConfig<*>) {
        mainTiOptions.clear()
        mainTiOptions.addAll(mainChartTiConfigList)
        configurationViewActionListener?.setMainTiOptions(mainTiOptions)
        configurationViewActionListener?.onMainTiOptionsChanged(mainTiOptions, changeTi)
    }

    override fun onTextEntered(editText: EditText?) {
        inputField = editText
    }

    /**
     * Returns without changes when no listener is set. The stored objects are changed in place.
     * Each stored option takes the active flag of the current option of the same runtime class,
     * and one with no match becomes inactive. Example: if the current list has an active option of
     * class A and none of class B, the stored A becomes active and the stored B inactive. Only the
     * setting view is refreshed.
     */
    override fun onCancel() {
        val pair = configurationViewActionListener?.getTiConfigPair() ?: return
        // Restore the stored options, carrying over each one's current active flag
        val mainList = pair.first
        mainList.forEach { mainTi ->
            mainTi.state.isActive = mainTiOptions.find { it.javaClass == mainTi.javaClass }?.state?.isActive == true
        }
        mainTiOptions.clear()
        mainTiOptions.addAll(mainList)
        val subList = pair.second
        subList.forEach { subTi ->
            subTi.state.isActive = subTiOptions.find { it.javaClass == subTi.javaClass }?.state?.isActive == true
        }
        subTiOptions.clear()
        subTiOptions.addAll(subList)
        refreshSettingConfigView()
    }

    override fun dismiss() {
        internalActionListener?.onDismiss()
    }

    override fun reset() {
        refreshSettingConfigView()
        showPage(1)
    }

    override fun onApply(tiConfigList: List<TiConfig<*>>) {
        // A single option may be both a MainTiConfig and a StatefulTiConfig; filterIsInstance then
        // puts it in both lists.
        val mainList = tiConfigList.filterIsInstance<MainTiConfig<*>>()
        val subList = tiConfigList.filterIsInstance<StatefulTiConfig<*>>()
        // Disabled options and the internal lists are not touched here. The listener gets only the
        // two filtered lists, and then the popup closes.
        configurationViewActionListener?.setMainTiOptions(mainList)
        configurationViewActionListener?.setSubTiOptions(subList)
        internalActionListener?.onDismiss()
    }

    override fun onValidityChanged(valid: Boolean) {
        // A valid entry shows the keypad and an invalid one hides it.
        setKeyboardState(if (valid) KeyboardState.DISPLAY_KEYBOARD else KeyboardState.DISMISS_KEYBOARD)
    }

    fun getChartStyle(): ChartStyle? {
        return chartStyle
    }

    /**
     * Pushes the style to all three child views. The getter only returns the value stored here.
     */
    fun setChartStyle(style: ChartStyle?) {
        chartStyle = style
        mainConfigView?.chartStyle = style
        settingConfigView?.chartStyle = style
        keypadView?.setChartStyle(style)
    }

    override fun onKeyPressed(key: KeypadKey) {
        // Digits are appended at the end of the text, wherever the cursor is.
        val p = inputField ?: return
        when (key) {
            KeypadKey.ONE -> {
                p.append("1")
            }
            KeypadKey.TWO -> {
                p.append("2")
            }
            KeypadKey.THREE -> {
                p.append("3")
            }
            KeypadKey.FOUR -> {
                p.append("4")
            }
            KeypadKey.FIVE -> {
                p.append("5")
            }
            KeypadKey.SIX -> {
                p.append("6")
            }
            KeypadKey.SEVEN -> {
                p.append("7")
            }
            KeypadKey.EIGHT -> {
                p.append("8")
            }
            KeypadKey.NINE -> {
                p.append("9")
            }
            KeypadKey.ZERO -> {
                p.append("0")
            }
            KeypadKey.DECIMAL -> {
                // The dot is added only if the tag is a ViewTag with hasDecimal set and the text
                // has no dot yet. For example "12" becomes "12.", while "12.5" is left unchanged.
                val viewTag = p.tag as? ViewTag
                if (viewTag?.hasDecimal == true && !p.text.toString().contains(".")) {
                    p.append(".")
                }
            }
            KeypadKey.BACK -> {
                // With no selection, the character before the cursor is removed ("123" with the
                // cursor at 3 becomes "12"), and nothing happens at position 0. With a selection,
                // the whole range is removed.
                val start = p.selectionStart
                val end = p.selectionEnd
                if (start == end) {
                    if (start > 0) {
                        p.text.delete(start - 1, end)
                    }
                } else {
                    p.text.delete(start, end)
                }
            }
            KeypadKey.DONE -> {
                // Focus moves to the tag's next field with its cursor at the end. On a field with
                // no next one, focus is cleared and the keypad hides.
                val viewTag = p.tag as? ViewTag
                val nextEdit = viewTag?.next
                if (nextEdit != null) {
                    nextEdit.requestFocus()
                    nextEdit.setSelection(nextEdit.text.length)
                } else {
                    p.clearFocus()
                    setKeyboardState(KeyboardState.DISMISS_KEYBOARD)
                }
            }
        }
    }

    override fun onReset() {
        showPage(0)
    }

    /**
     * ERROR counts as not dismissed, so this returns false in that state even though ERROR also
     * moves the keypad to the start state.
     */
    fun isKeyboardDismissed(): Boolean {
        return keyboardState == KeyboardState.DISMISS_KEYBOARD
    }

    /**
     * The state is set at once and may be replaced by onTransitionCompleted. ERROR animates like a
     * dismiss, toward the start state.
     */
    fun setKeyboardState(state: KeyboardState = KeyboardState.DISMISS_KEYBOARD) {
        keyboardState = state
        motionLayout?.let {
            when (state) {
                KeyboardState.DISMISS_KEYBOARD, KeyboardState.ERROR -> it.transitionToStart()
                KeyboardState.DISPLAY_KEYBOARD -> it.transitionToEnd()
            }
        }
    }

    /**
     * Only the main view is refreshed here. The setting view gets these lists on reset or
     * onCancel.
     */
    fun setTiOptions(
        mainChartTiConfigList: List<MainTiConfig<*>>,
        subChartTiConfigList: List<StatefulTiConfig<*>>,
        disabledTiConfigList: List<TiConfig<*>>
    ) {
        mainTiOptions.clear()
        mainTiOptions.addAll(mainChartTiConfigList.toList())
        subTiOptions.clear()
        subTiOptions.addAll(subChartTiConfigList.toList())
        disabledTiOptions.clear()
        disabledTiOptions.addAll(disabledTiConfigList)
        refreshMainConfigView()
    }

    // Tapping any of the surrounding areas dismisses the popup
    override fun onClick(view: View?) {
        val id = view?.id
        if (id == ViewIds.vLeft || id == ViewIds.vBottom || id == ViewIds.vRight || id == ViewIds.vTop) {
            internalActionListener?.onDismiss()
        }
    }

    override fun onTransitionStarted(motionLayout: MotionLayout, startId: Int, endId: Int) {
        transitionStartState = startId
        transitionEndState = endId
    }

    override fun onTransitionChange(motionLayout: MotionLayout, startId: Int, endId: Int, progress: Float) {}
    /**
     * Reaching the recorded start id means hidden and reaching the end id means shown. Any other
     * id, or a completion before any start was recorded (both ids -1), gives ERROR.
     */
    override fun onTransitionCompleted(motionLayout: MotionLayout, currentId: Int) {
        keyboardState = when (currentId) {
            transitionStartState -> KeyboardState.DISMISS_KEYBOARD
            transitionEndState -> KeyboardState.DISPLAY_KEYBOARD
            else -> KeyboardState.ERROR
        }
    }

    override fun onTransitionTrigger(motionLayout: MotionLayout, triggerId: Int, positive: Boolean, progress: Float) {}

    fun setMainViewBounds(left: Int, top: Int, right: Int, bottom: Int) {
        // The bounds are passed straight through to the main view's setRanges.
        mainConfigView?.setRanges(left, top, right, bottom)
    }

    interface ConfigurationActionListener {
        fun onSubTiOptionsChanged(subChartTiConfigList: List<StatefulTiConfig<*>>, changeTi: StatefulTiConfig<*>)
        fun onMainTiOptionsChanged(mainChartTiConfigList: List<MainTiConfig<*>>, changeTi: MainTiConfig<*>)
        fun setSubTiOptions(subTiConfigList: List<StatefulTiConfig<*>>)
        /**
         * Supplies the stored lists that onCancel restores, with the active flags copied from the
         * current lists.
         */
        fun getTiConfigPair(): Pair<List<MainTiConfig<*>>, List<StatefulTiConfig<*>>>
        fun setMainTiOptions(mainTiConfigList: List<MainTiConfig<*>>)
    }

    /**
     * The single exit used by dismiss, apply and taps on the edge views.
     */
    interface InternalActionListener {
        fun onDismiss()
    }

    enum class KeyboardState { DISMISS_KEYBOARD, DISPLAY_KEYBOARD, ERROR }
}
