/*
 * Shows a popup that lists technical-indicator configurations and lets the user edit one at a
 * time. setOptions fills one list with the main configs followed by the sub configs and hands it
 * to SettingsAdapter. When an item is selected, a matching editor view is built from that config's
 * state and placed in the container; selectedOption and settingView are set together at that
 * point. Apply copies the editor's values back into the listed config of the same class and then
 * passes the whole list to ActionListener. setOptions must run before any selection, because
 * nothing can be selected or applied until the adapter holds the list.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.setting

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.ui.list.SettingsAdapter

import app.chart.style.ChartStyle

import app.indicator2.BollingerState
import app.indicator2.DmiState
import app.indicator2.EmaState
import app.indicator2.KdjState
import app.indicator2.MacdState
import app.indicator2.ObvState
import app.indicator2.RocState
import app.indicator2.RsiState
import app.indicator2.SarState
import app.indicator2.SmaState
import app.indicator2.State
import app.indicator2.StcFastState
import app.indicator2.StcSlowState
import app.indicator2.VolState
import app.indicator2.WillPrState
import app.indicator2.WmaState

import app.resources.LayoutIds
import app.resources.ViewIds

import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.BaseSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.CheckEditSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.CheckableTiSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.ChartSettingRowView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.DoubleEditCheckSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.DoubleEditSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.EditTextSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.EditTripleAltSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.EditTripleSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.FourRowSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.IntegerSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RadioSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RangeSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.RangeTiSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TwoFieldAltSettingView
import com.talrotia.library.mq.chart.configuration_popup.view.setting.internal_view.TwoFieldSettingView

import java.util.LinkedList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import zentazo.AdxConfig
import zentazo.BollingerConfig
import zentazo.EmaConfig
import zentazo.KdjConfig
import zentazo.MacdConfig
import zentazo.MainTiConfig
import zentazo.ObvConfig
import zentazo.RocConfig
import zentazo.RsiConfig
import zentazo.SARConfig
import zentazo.SMAConfig
import zentazo.StatefulTiConfig
import zentazo.STCFastConfig
import zentazo.STCSlowConfig
import zentazo.TiConfig
import zentazo.VOLConfig
import zentazo.WillPRConfig
import zentazo.WMAConfig

/**
 * Acts as both the click handler for its own buttons and the selection listener for the option
 * list, so every user action reaches this class first.
 */
class ChartTiConfigurationSettingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener, SettingsAdapter.SelectionListener {

    /**
     * Callbacks to the host: onReset after the clear button, onApply with the full option list,
     * onCancel on cancel, and onTextEntered together with onValidityChanged as editor fields gain
     * focus.
     */
    interface ActionListener {
        fun onReset()
        fun onApply(updatedOptionList: List<TiConfig<*>>)
        fun onCancel()
        fun onTextEntered(text: EditText?)
        fun onValidityChanged(enabled: Boolean)
    }

    /**
     * These view references are filled once in init from the inflated layout; each stays null if
     * its id is missing from the layout, and every later use is null-safe.
     */
    private var cardView: View? = null
    private var titleView: TextView? = null
    private var clearButton: View? = null
    private var applyButton: TextView? = null
    private var cancelButton: TextView? = null
    private var optionRecycler: RecyclerView? = null
    private var container: FrameLayout? = null

    /**
     * Holds the main configs followed by the sub configs. onApply receives this list, and
     * updateOptionValue writes edited values into its entries.
     */
    private val optionList = LinkedList<TiConfig<*>>()
    private val optionAdapter = SettingsAdapter(context)

    /**
     * selectedOption and settingView are set together once a new editor is shown, and the clear
     * button resets both to null together.
     */
    private var selectedOption: TiConfig<*>? = null
    private var settingView: BaseSettingView<*>? = null
    var actionListener: ActionListener? = null

    /**
     * Setting this re-decorates the adapter and recolours the popup, but it does not restyle an
     * editor that is already shown, because each editor copies the style only when it is built.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            // The adapter is updated even when the value is null, while the popup colours below
            // change only when both the style and its popup style are present. Setting null
            // therefore leaves the previous colours in place.
            optionAdapter.decoration = value
            value?.let { style ->
                style.tiConfigurationPopupStyle?.let { popupStyle ->

                    (cardView as CardView?)?.setCardBackgroundColor(popupStyle.backgroundColor)
                    titleView?.setTextColor(popupStyle.textColor)
                    applyButton?.setTextColor(popupStyle.buttonTextColor)
                    cancelButton?.setTextColor(popupStyle.buttonTextColor)

                    findViewById<View>(ViewIds.firstDivider)?.setBackgroundColor(popupStyle.dividerColor)
                    findViewById<View>(ViewIds.secondDivider)?.setBackgroundColor(popupStyle.dividerColor)

                    // The back-button colour is optional. When it is absent, the clear button
                    // keeps whatever tint the layout gave it.
                    popupStyle.backButtonColor?.toInt()?.let { color ->
                        findViewById<ImageView>(ViewIds.clearButton)?.let { imageView ->
                            ImageViewCompat.setImageTintList(
                                imageView,
                                ColorStateList.valueOf(color)
                            )
                        }
                    }
                }
            }
            field = value
        }

    /**
     * Inflates the layout into this view and wires the buttons; the option list shows nothing
     * until setOptions attaches the adapter.
     */
    init {
        LayoutInflater.from(context)
            .inflate(LayoutIds.chartTiConfigurationSetting, this, true)

        cardView = findViewById<View>(ViewIds.popupCard)
        titleView = findViewById(ViewIds.popupTitle)
        clearButton = findViewById(ViewIds.clearButton)
        applyButton = findViewById(ViewIds.applyButton)
        cancelButton = findViewById(ViewIds.cancelButton)
        optionRecycler = findViewById(ViewIds.optionList)
        container = findViewById(ViewIds.settingContainer)

        optionRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        clearButton?.setOnClickListener(this)
        applyButton?.setOnClickListener(this)
        cancelButton?.setOnClickListener(this)

        // Property initializers and init blocks run in declaration order, so chartStyle is still
        // null here. The adapter starts undecorated until the setter is called.
        optionAdapter.decoration = chartStyle
    }

    /**
     * Replaces the listed options each time it is called. Disabled configs go only to the adapter
     * and are never added to optionList, so they are never part of onApply.
     */
    fun setOptions(
        mainTiConfigList: List<MainTiConfig<*>>,
        subTiConfigList: List<StatefulTiConfig<*>>,
        disabledTiConfigList: List<TiConfig<*>>
    ) {
        optionList.clear()
        optionList.addAll(mainTiConfigList)
        optionList.addAll(subTiConfigList)

        // The adapter receives the same LinkedList instance, so a later setOptions refills what
        // the adapter points at. Nothing here is wired if the recycler view is missing.
        optionRecycler?.let { recycler ->
            optionAdapter.items = optionList
            optionAdapter.disabledItems = disabledTiConfigList
            optionAdapter.listener = this
            recycler.adapter = optionAdapter
        }
    }

    /**
     * Returns false while no editor is shown, for example after clear, which blocks the apply
     * button.
     */
    override fun isDataValid(): Boolean {
        return settingView?.hasValidInput() == true
    }

    /**
     * A null selection is ignored. Otherwise the editor swap runs in a coroutine on the main
     * thread, so selectedOption and settingView change only after that coroutine runs, not when
     * this method returns.
     */
    override fun onItemSelected(selectedOption: TiConfig<*>?) {
        if (selectedOption != null) container?.let { container ->
            CoroutineScope(Dispatchers.Main).launch {
                // The previous editor is removed first, so the container holds at most one editor
                // at a time.
                container.removeAllViews()
                // Each config class is paired with one editor class, seeded from that config's
                // state. applyOption only copies values back when it finds this same pairing, so a
                // change on one side must be made on the other too.
                val settingView: BaseSettingView<*> = when (selectedOption) {
                    is SMAConfig -> FourRowSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is WMAConfig -> ChartSettingRowView(context).apply {
                        setState(selectedOption.state)
                    }

                    is EmaConfig -> CheckEditSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is BollingerConfig -> RangeTiSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is SARConfig -> DoubleEditSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is AdxConfig -> CheckableTiSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is MacdConfig -> EditTripleAltSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is ObvConfig -> RadioSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is RocConfig -> EditTextSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is RsiConfig -> DoubleEditCheckSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is STCFastConfig -> TwoFieldSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is STCSlowConfig -> TwoFieldAltSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is VOLConfig -> IntegerSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is WillPRConfig -> RangeSettingView(context).apply {
                        setState(selectedOption.state)
                    }

                    is KdjConfig -> EditTripleSettingView(context).apply {
                        setState(selectedOption.state)
                    }
                }

                settingView.apply {
                    // Makes the editor fill the container.
                    layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    // Copies the popup's current style into the new editor; later changes to
                    // chartStyle do not reach it.
                    chartStyle = this@ChartTiConfigurationSettingView.chartStyle
                    // Reports the data as not valid each time a new editor appears, so the host
                    // starts from a disabled state until a field is focused.
                    this@ChartTiConfigurationSettingView.actionListener?.onValidityChanged(false)
                    // Forwards focus events from the editor's text fields, so the host can react
                    // to text entry and update validity.
                    tiSettingViewListener = object : BaseSettingView.TiSettingViewListener { override fun onEditTextFocused(editText: EditText) {
                        this@ChartTiConfigurationSettingView.actionListener?.onTextEntered(editText)
                        this@ChartTiConfigurationSettingView.actionListener?.onValidityChanged(editText != null)
                    } }
                }

                container.addView(settingView)

                // Stored only after the editor is attached. Until then, apply and isDataValid
                // still see the previous editor or null.
                this@ChartTiConfigurationSettingView.selectedOption = selectedOption
                this@ChartTiConfigurationSettingView.settingView = settingView
            }
        }
    }

    /**
     * Clicking an item copies the current editor's values into that item's listed config, but only
     * when the open editor is the type paired with the clicked config.
     */
    override fun onItemClicked(selectedOption: TiConfig<*>?) {
        applyOption(selectedOption)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Clear discards the editor without copying anything back, so edits made since the
            // last apply are lost.
            clearButton?.id -> {
                container?.removeAllViews()
                selectedOption = null
                settingView = null
                actionListener?.onReset()
            }

            applyButton?.id -> {
                // Nothing happens when the editor reports invalid input or none is shown.
                // Otherwise the edited values are written first, and then the whole list, not only
                // the changed config, is sent to the host.
                if (isDataValid()) {
                    applyOption(selectedOption)
                    actionListener?.onApply(optionList)
                }
            }

            cancelButton?.id -> {
                // Cancel only notifies the host; the listed configs keep any values already copied
                // by earlier applies or item clicks.
                actionListener?.onCancel()
            }
        }
    }

    // Copies the edited state into the listed option of the same class.
    private fun <T : State> updateOptionValue(mainTiConfig: TiConfig<*>, value: T?) {
        // A null state from the editor leaves the list untouched.
        if (value == null) return
        // Matches by exact runtime class and takes the first such entry in the list. With two
        // configs of the same class, the first one receives the values even if the second was
        // edited.
        val updatedValue = optionList.find { it.javaClass == mainTiConfig.javaClass }
            ?.state
            ?: return
        // Writes into the state object of the matched entry, and the entry itself stays in the
        // list.
        updatedValue.copyFrom(value)
    }

    /**
     * Each branch applies only when the current editor is the type built for that option in
     * onTiConfigSelected; any other pairing is silently skipped and nothing is copied.
     */
    private fun applyOption(mainTiConfig: TiConfig<*>?) {
        // Each branch creates a fresh state with create() and lets the editor fill it, then
        // updateOptionValue copies it into the listed config.
        when (mainTiConfig) {
            is SMAConfig -> when (val currentSettingView = settingView) {
                is FourRowSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(SmaState.create())
                    )
                }
            }

            is WMAConfig -> when (val currentSettingView = settingView) {
                is ChartSettingRowView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.collectState(WmaState.create())
                    )
                }
            }

            is EmaConfig -> when (val currentSettingView = settingView) {
                is CheckEditSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(EmaState.create())
                    )
                }
            }

            is BollingerConfig -> when (val currentSettingView = settingView) {
                is RangeTiSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(BollingerState.create())
                    )
                }
            }

            is SARConfig -> when (val currentSettingView = settingView) {
                is DoubleEditSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.collectState(SarState.create())
                    )
                }
            }

            is AdxConfig -> when (val currentSettingView = settingView) {
                is CheckableTiSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(DmiState.create())
                    )
                }
            }

            is MacdConfig -> when (val currentSettingView = settingView) {
                is EditTripleAltSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(MacdState.create())
                    )
                }
            }

            is ObvConfig -> when (val currentSettingView = settingView) {
                is RadioSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.collectState(ObvState.create())
                    )
                }
            }

            is RocConfig -> when (val currentSettingView = settingView) {
                is EditTextSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.collectState(RocState.create())
                    )
                }
            }

            is RsiConfig -> when (val currentSettingView = settingView) {
                is DoubleEditCheckSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.collectState(RsiState.create())
                    )
                }
            }

            is STCFastConfig -> when (val currentSettingView = settingView) {
                is TwoFieldSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(StcFastState.create())
                    )
                }
            }

            is STCSlowConfig -> when (val currentSettingView = settingView) {
                is TwoFieldAltSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(StcSlowState.create())
                    )
                }
            }

            is VOLConfig -> when (val currentSettingView = settingView) {
                is IntegerSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(VolState.create())
                    )
                }
            }

            is WillPRConfig -> when (val currentSettingView = settingView) {
                is RangeSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(WillPrState.create())
                    )
                }
            }

            is KdjConfig -> when (val currentSettingView = settingView) {
                is EditTripleSettingView -> {
                    updateOptionValue(
                        mainTiConfig,
                        value = currentSettingView.readState(KdjState.create())
                    )
                }
            }

            // Nothing is selected, for example after clear, so there is nothing to copy.
            null -> {}
        }
    }
}
