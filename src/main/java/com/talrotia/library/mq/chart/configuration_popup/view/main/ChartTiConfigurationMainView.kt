/*
 * Hosts the main panel of the indicator configuration popup: two grids of options, one for
 * main-chart configs and one for sub-chart configs, plus reset and close buttons. Inflation and
 * view lookup happen once, in init. After that, updateOptions gives each grid its adapter along
 * with the options, the disabled subset and the current min/max range, while setRanges stores
 * those ranges and rewrites both section titles. Taps on options, reset and close are all
 * forwarded to mainActionListener, and chartStyle pushes colors to both adapters and to the header
 * views.
 */
package com.talrotia.library.mq.chart.configuration_popup.view.main

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.chart.style.ChartStyle
import app.resources.ResourceIds
import app.resources.StringIds
import app.resources.ViewIds
import tiadapter.MainTiConfigAdapter
import tiadapter.SubTiConfigAdapter
import zentazo.MainTiConfig
import zentazo.StatefulTiConfig
import zentazo.TiConfig

class ChartTiConfigurationMainView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Selection limits that updateOptions hands to the adapters. Until setRanges replaces them,
     * the defaults allow exactly one main option and zero to ten sub options.
     */
    private var mainMin = 1
    private var mainMax = 1
    private var subMin = 0
    private var subMax = 10

    private var cardView: View? = null
    private var mainRecycler: RecyclerView? = null
    private var subRecycler: RecyclerView? = null
    private var mainTitle: TextView? = null
    private var subTitle: TextView? = null
    private var resetView: TextView? = null
    private var closeView: TextView? = null

    /**
     * Receives every user action in this panel; while it is null, taps are silently ignored.
     */
    var mainActionListener: MainActionListener? = null

    interface MainActionListener {
        fun onSubTiConfigSelected(list: List<StatefulTiConfig<*>>, subTiConfig: StatefulTiConfig<*>)

        fun onMainTiConfigSelected(list: List<MainTiConfig<*>>, mainTiConfig: MainTiConfig<*>)

        fun reset()

        fun dismiss()
    }

    /**
     * Setting a style always forwards it to both adapters, even when it is null. The card, titles
     * and buttons are recolored only when the style has a popup section; otherwise they keep their
     * previous colors.
     */
    var chartStyle: ChartStyle? = null
        set(value) {
            mainAdapter.chartStyle = value
            subAdapter.chartStyle = value

            value?.tiConfigurationPopupStyle?.let { styleSheet ->
                (cardView as CardView?)?.setCardBackgroundColor(styleSheet.backgroundColor)
                mainTitle?.setTextColor(styleSheet.textColor)
                subTitle?.setTextColor(styleSheet.textColor)
                resetView?.setTextColor(styleSheet.buttonTextColor)
                closeView?.setTextColor(styleSheet.buttonTextColor)
            }
            field = value
        }

    init {
        LayoutInflater.from(context).inflate(
            ResourceIds.chartTiConfigurationMainView, this, true
        )

        cardView = findViewById(ViewIds.cardView)
        mainRecycler = findViewById(ViewIds.rvMainTiOptions)
        subRecycler = findViewById(ViewIds.rvSubTiOptions)
        mainTitle = findViewById(ViewIds.tvMainTitle)
        subTitle = findViewById(ViewIds.tvSubTitle)
        resetView = findViewById(ViewIds.tvReset)
        closeView = findViewById(ViewIds.tvClose)

        // The column count is fixed at inflation, 3 in landscape and 2 otherwise, so a later
        // orientation change does not alter it.
        mainRecycler?.layoutManager = GridLayoutManager(context, if (isLandscape()) 3 else 2)
        subRecycler?.layoutManager = GridLayoutManager(context, if (isLandscape()) 3 else 2)

        resetView?.setOnClickListener { mainActionListener?.reset() }
        closeView?.setOnClickListener { mainActionListener?.dismiss() }

    }

    /**
     * Both adapters are built while chartStyle is still null, so they get a style only through the
     * chartStyle setter.
     */
    private val mainAdapter = MainTiConfigAdapter(
        context,
        chartStyle,
        onOptionSelected = { list, mainTiConfig ->
            mainActionListener?.onMainTiConfigSelected(list, mainTiConfig)
        }
    )

    private val subAdapter = SubTiConfigAdapter(
        context,
        chartStyle,
        onOptionSelected = { list, subTiConfig ->
            mainActionListener?.onSubTiConfigSelected(list, subTiConfig)
        }
    )

    private fun isLandscape(): Boolean {
        return context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    // Substitutes the "(?)" marker of a title template with the given value
    private fun fillPlaceholder(template: String, value: String): String {
        return template.replace("(?)", value)
    }

    /**
     * The min/max fields are read at call time, so setRanges must run first for new limits to
     * reach the adapters. The disabled list is split by type, and each grid receives only the
     * configs of its own kind.
     */
    fun updateOptions(
        mainChartTiConfigList: List<MainTiConfig<*>>,
        subChartTiConfigList: List<StatefulTiConfig<*>>,
        disabledChartTiConfigList: List<TiConfig<*>>,
    ) {
        mainRecycler?.let { recycler ->
            mainAdapter.setRange(mainMin, mainMax)
            mainAdapter.options = mainChartTiConfigList
            mainAdapter.disabledOptions = disabledChartTiConfigList.filterIsInstance<MainTiConfig<*>>()
            // Assigning the adapter on each call makes the grid rebind to the new options.
            recycler.adapter = mainAdapter
        }
        subRecycler?.let { recycler ->
            subAdapter.setRange(subMin, subMax)
            subAdapter.options = subChartTiConfigList
            subAdapter.disabledOptions = disabledChartTiConfigList.filterIsInstance<StatefulTiConfig<*>>()
            recycler.adapter = subAdapter
        }
    }

    @SuppressLint("SetTextI18n")
    fun setRanges(mainMin: Int, mainMax: Int, subMin: Int, subMax: Int) {
        this.mainMin = mainMin
        this.mainMax = mainMax
        this.subMin = subMin
        this.subMax = subMax

        mainTitle?.let { view ->
            val title = context.getString(StringIds.configurationTiTitleMain)
            // Equal limits use the single-value template, so 1..1 gives "<title> (<equal with
            // 1>)". Otherwise 0..3 drops the min part and gives "<title> (<max with 3>)", while
            // 2..5 gives "<title> (<min with 2>, <max with 5>)".
            val range = if (mainMin == mainMax) {
                val single = context.getString(StringIds.configurationTiTitleEqual)
                fillPlaceholder(single, mainMax.toString())
            } else {
                val minPart =
                    if (mainMin > 0) fillPlaceholder(context.getString(StringIds.configurationTiTitleMin), mainMin.toString()) + ", " else ""
                val maxPart = fillPlaceholder(context.getString(StringIds.configurationTiTitleMax), mainMax.toString())
                "$minPart$maxPart"
            }
            view.text = "$title (${range})"
        }

        // The sub title never uses the equal template; with the default 0..10, only the max part
        // with 10 appears.
        subTitle?.let { view ->
            val title = context.getString(StringIds.configurationTiTitleSub)
            val minPart =
                if (subMin > 0) fillPlaceholder(context.getString(StringIds.configurationTiTitleMin), subMin.toString()) + ", " else ""
            val maxPart = fillPlaceholder(context.getString(StringIds.configurationTiTitleMax), subMax.toString())
            view.text = "$title (${minPart}$maxPart)"
        }
    }
}
