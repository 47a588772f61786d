/*
 * Holds one chart-setting row, a name view from the inflated layout, and colours it from the
 * ChartStyle last given to setDecoration. bindColors does nothing while no decoration, popup style
 * or item style is set, so setDecoration must come first. A row that is not current takes the
 * disabled colours even when selected.
 */
package app.ui.list

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ettrade.ssplus.android.mib.R
import app.chart.style.ChartStyle

class ItemViewHolder(
    parent: ViewGroup
) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.chart_setting_item, parent, false)) {

    private var decoration: ChartStyle? = null
    /**
     * Non-null assertion: construction throws if the layout lacks this view.
     */
    private val nameView: TextView = itemView.findViewById<TextView>(R.id.chart_setting_item_name_tv)!!

    fun setDecoration(value: ChartStyle?) {
        this.decoration = value
    }

    fun bindColors(isCurrent: Boolean, isSelected: Boolean) {

        decoration?.tiConfigurationPopupStyle?.settingMenuItemStyle?.apply {

            itemView.setBackgroundColor(
                if(!isCurrent)backgroundColor.disabled
                else if (isSelected) backgroundColor.selected
                else backgroundColor.normal
            )

            nameView.setTextColor(
                if(!isCurrent) textColor.disabled
                else if(isSelected) textColor.selected
                else textColor.normal
            )
        }

    }

    fun setName(name: String){
        nameView.text = name
    }
}
