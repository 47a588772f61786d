/*
 * A full-screen, focusable popup whose content is a TiConfigurationLayout. The popup acts as both
 * of the layout's listeners and passes every call on to the Builder's Listener. init wires the
 * listeners, style, bounds and option lists into the layout, then resets it when tab 1 was chosen.
 * Live edits send the changed option and then the whole list, save calls pass the final list, and
 * getTiConfigPair reads the stored settings back. The popup keeps its Builder, so a setter called
 * on the Builder after build changes the listener and the fallback options the popup uses.
 */
package settings

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.chart.configuration.TiConfigurationLayout
import app.chart.style.ChartStyle
import pair.ValuePair
import zentazo.MainTiConfig
import zentazo.StatefulTiConfig

/**
 * The full-screen popup of the technical-indicator settings: a TiConfigurationLayout (option grids,
 * per-indicator editors and keypad) whose choices go to the Listener, which stores them.
 * Built with Builder; the main area keeps mainColumns options on, the sub area between subColumns
 * and maxSubCount.
 */
class ChartSettingsPopup private constructor(private val builder: Builder) :
    PopupWindow(TiConfigurationLayout(builder.context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true),
    TiConfigurationLayout.ConfigurationActionListener, TiConfigurationLayout.InternalActionListener {

    /**
     * The popup calls these only through builder.listener with a safe call, so without a listener
     * every change is dropped and reads fall back to the Builder's options.
     */
    interface Listener {
        fun saveMainIndicators(options: List<MainTiConfig<*>>)
        fun saveSubIndicators(options: List<StatefulTiConfig<*>>)
        fun updateMainIndicator(option: MainTiConfig<*>)
        fun updateSubIndicator(option: StatefulTiConfig<*>)
        fun onMainIndicatorsChanged(options: List<MainTiConfig<*>>)
        fun onSubIndicatorsChanged(options: List<StatefulTiConfig<*>>)
        fun getIndicatorSettings(): ValuePair<List<MainTiConfig<*>>, List<StatefulTiConfig<*>>>
    }

    /**
     * contentView is the layout passed to the PopupWindow constructor, so this cast always holds.
     */
    private val layout = contentView as TiConfigurationLayout

    init {
        layout.configurationViewActionListener = this
        layout.internalActionListener = this
        layout.setChartStyle(builder.style)
        // mainColumns is passed for both main bounds, so the main area's lower and upper counts
        // match. With the defaults this gives main 1 and 1, and sub 0 to 4.
        layout.setMainViewBounds(builder.mainColumns, builder.mainColumns, builder.subColumns, builder.maxSubCount)
        // activeSubOptions is an empty list unless the Builder set it, so by default no sub option
        // is passed as active.
        layout.setTiOptions(builder.mainOptions, builder.subOptions, builder.activeSubOptions)
        // Only tab 1 triggers reset; tab 0, the default, or any other value leaves the layout as
        // the options set it.
        if (builder.selectedTab == 1) layout.reset()
        // The listener is attached only when the Builder was given one; otherwise no dismiss
        // listener is set here.
        builder.onDismissListener?.let { setOnDismissListener(it) }
    }

    fun show(anchor: View) {
        // The popup is centered with no offset; the anchor only supplies the window token that
        // showAtLocation needs.
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }

    override fun onSubTiOptionsChanged(subChartTiConfigList: List<StatefulTiConfig<*>>, changeTi: StatefulTiConfig<*>) {
        // The order is the single changed option first, then the whole list; both calls are
        // skipped when there is no listener.
        builder.listener?.updateSubIndicator(changeTi)
        builder.listener?.onSubIndicatorsChanged(subChartTiConfigList)
    }

    override fun onMainTiOptionsChanged(mainChartTiConfigList: List<MainTiConfig<*>>, changeTi: MainTiConfig<*>) {
        // This mirrors the sub path: the changed main option first, then the full main list.
        builder.listener?.updateMainIndicator(changeTi)
        builder.listener?.onMainIndicatorsChanged(mainChartTiConfigList)
    }

    override fun setSubTiOptions(subTiConfigList: List<StatefulTiConfig<*>>) {
        builder.listener?.saveSubIndicators(subTiConfigList)
    }

    override fun setMainTiOptions(mainTiConfigList: List<MainTiConfig<*>>) {
        builder.listener?.saveMainIndicators(mainTiConfigList)
    }

    override fun getTiConfigPair(): Pair<List<MainTiConfig<*>>, List<StatefulTiConfig<*>>> {
        // Without a listener the Builder's full option lists are returned. The listener's
        // ValuePair is copied into a Kotlin Pair, the type this interface method returns.
        val settings = builder.listener?.getIndicatorSettings() ?: return Pair(builder.mainOptions, builder.subOptions)
        return Pair(settings.first, settings.second)
    }

    override fun onDismiss() {
        // The layout's close request dismisses the popup, and PopupWindow then runs any dismiss
        // listener set from the Builder.
        dismiss()
    }

    /**
     * Each setter returns the Builder for chaining, and the public getters are what the popup
     * reads. The defaults are 1 main column, 0 sub columns, at most 4 sub charts, tab 0, and no
     * listener.
     */
    class Builder(val context: Context, val style: ChartStyle?) {
        var activeSubOptions: List<StatefulTiConfig<*>> = emptyList(); private set
        var mainOptions: List<MainTiConfig<*>> = emptyList(); private set
        var subOptions: List<StatefulTiConfig<*>> = emptyList(); private set
        var mainColumns = 1; private set
        var subColumns = 0; private set
        var selectedTab = 0; private set
        var maxSubCount = 4; private set
        var onDismissListener: PopupWindow.OnDismissListener? = null; private set
        var listener: Listener? = null; private set

        fun setActiveSubOptions(options: List<StatefulTiConfig<*>>) = apply { activeSubOptions = options }
        fun setMainOptions(options: List<MainTiConfig<*>>) = apply { mainOptions = options }
        fun setSubOptions(options: List<StatefulTiConfig<*>>) = apply { subOptions = options }
        fun setMainColumns(count: Int) = apply { mainColumns = count }
        fun setSubColumns(count: Int) = apply { subColumns = count }
        fun setSelectedTab(tab: Int) = apply { selectedTab = tab }
        fun setMaxSubCount(count: Int) = apply { maxSubCount = count }
        fun setOnDismissListener(listener: PopupWindow.OnDismissListener?) = apply { onDismissListener = listener }
        fun setListener(listener: Listener?) = apply { this.listener = listener }
        fun build() = ChartSettingsPopup(this)
    }
}
