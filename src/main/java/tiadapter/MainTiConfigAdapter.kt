/*
 * onBindViewHolder sets each cell's name and colours from the option's isActive flag and from
 * disabledOptions. Its click listener calls toggle, which flips isActive on the option objects
 * themselves. On success every cell is rebound and onOptionSelected gets the whole list plus the
 * tapped option. Setting chartStyle, options or disabledOptions rebinds every cell, but setRange
 * does not, so a new range only affects later taps. MainTiConfigAdapter only fixes the option type
 * to MainTiConfig.
 */
package tiadapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.chart.style.ChartStyle
import com.ettrade.ssplus.android.mib.R
import zentazo.MainTiConfig
import zentazo.TiConfig

/**
 * A grid of indicator options of one area of the chart; a tap switches an option on or off while
 * the number of options on stays within the range set by setRange. With a range of one, a tap on
 * another option moves the choice to it. Disabled options are shown greyed and take no taps.
 */
@SuppressLint("NotifyDataSetChanged")
open class TiConfigGridAdapter<T : TiConfig<*>>(
    private val context: Context,
    chartStyle: ChartStyle?,
    private val onOptionSelected: (List<T>, T) -> Unit
) : RecyclerView.Adapter<TiConfigGridAdapter.OptionHolder>() {

    class OptionHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(R.layout.chart_setting_item, parent, false)
    ) {
        val nameView: TextView = itemView.findViewById<TextView>(R.id.chart_setting_item_name_tv)!!
    }

    /**
     * Bounds on how many options may be active at once; the defaults of 0 and Int.MAX_VALUE set no
     * limit.
     */
    private var min = 0
    private var max = Int.MAX_VALUE

    var chartStyle: ChartStyle? = chartStyle
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var options: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    var disabledOptions: List<T> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    fun setRange(min: Int, max: Int) {
        this.min = min
        this.max = max
    }

    /**
     * Compares classes, not instances, so a disabled entry matches any option of the same type,
     * even a separate copy.
     */
    private fun isDisabled(option: T) = disabledOptions.any { it.javaClass == option.javaClass }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = OptionHolder(parent)

    override fun getItemCount() = options.size

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        // Captured at bind time and used by the click listener below; the disabledOptions setter
        // rebinds every cell, which refreshes it.
        val disabled = isDisabled(option)
        holder.nameView.text = option.getName()
        // With no menu item style, no colours are set on the cell.
        chartStyle?.tiConfigurationPopupStyle?.mainMenuItemStyle?.let { style ->
            val on = option.state.isActive
            holder.itemView.setBackgroundColor(
                if (disabled) style.backgroundColor.disabled else if (on) style.backgroundColor.selected else style.backgroundColor.normal
            )
            holder.nameView.setTextColor(
                if (disabled) style.textColor.disabled else if (on) style.textColor.selected else style.textColor.normal
            )
        }
        holder.itemView.setOnClickListener {
            if (!disabled && toggle(option)) {
                notifyDataSetChanged()
                onOptionSelected(options, option)
            }
        }
    }

    /** Switches the option; false when the range forbids it. */
    private fun toggle(option: T): Boolean {
        // Worked case with min 1, max 3 and two options on. Tapping an on option gives 2 > 1, so
        // it turns off. Tapping an off option gives 2 < 3, so it turns on. With max 1 and one
        // option on, tapping another one clears all the options and sets the tapped one.
        val activeCount = options.count { it.state.isActive }
        if (option.state.isActive) {
            // Keeps at least min options on; with min 0 the last one can be switched off.
            if (activeCount <= min) return false
            option.state.isActive = false
        } else if (activeCount < max) {
            option.state.isActive = true
        } else if (max == 1) {
            options.forEach { it.state.isActive = false }
            option.state.isActive = true
        } else {
            return false
        }
        return true
    }
}

class MainTiConfigAdapter(
    context: Context,
    chartStyle: ChartStyle?,
    onOptionSelected: (List<MainTiConfig<*>>, MainTiConfig<*>) -> Unit
) : TiConfigGridAdapter<MainTiConfig<*>>(context, chartStyle, onOptionSelected)
