/*
 * Shows TiConfig options as chart-setting rows with one selected position. Each bind names the
 * row, paints it, and reports it through onItemSelected if it is the selected row. A click on a
 * current, unselected row moves the selection, reports the previous item and redraws both rows.
 * Setting items, disabledItems or decoration redraws every row.
 */
package app.ui.list

import android.annotation.SuppressLint
import android.content.Context
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.chart.style.ChartStyle
import zentazo.TiConfig

@SuppressLint("NotifyDataSetChanged")
class SettingsAdapter(private val context: Context): RecyclerView.Adapter<ItemViewHolder>() {
    var listener: SelectionListener? = null
    var decoration: ChartStyle? = null
        set(value) {
            notifyDataSetChanged()
            field = value
        }
    /**
     * Starts at 0, so the first row counts as selected before any click, and setting items does
     * not reset it.
     */
    var selectedPosition: Int = 0
        private set
    /**
     * Selection held before the latest click; -1 until the first one.
     */
    private var lastSelected: Int = -1
    var items: List<TiConfig<*>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }
    var disabledItems: List<TiConfig<*>> = emptyList()
        set(value) {
            notifyDataSetChanged()
            field = value
        }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        items.getOrNull(position)?.also { item ->
            holder.setName(item.getName())

            // An option is selectable only if no option of the same type is already shown.
            val isCurrent = disabledItems.find { it::class.java == item::class.java } == null
            holder.itemView.setOnClickListener {

                if (isCurrent && selectedPosition != position) {

                    // With no listener the click goes through; otherwise a false isDataValid
                    // leaves the selection unchanged.
                    listener?.run {
                        if (!isDataValid()) {
                            return@setOnClickListener
                        }
                    }

                    lastSelected = selectedPosition
                    selectedPosition = position
                    // Receives the previously selected item, or null if that position is not in
                    // items.
                    listener?.onItemClicked(items.getOrNull(lastSelected))

                    notifyItemChanged(lastSelected)
                    notifyItemChanged(selectedPosition)
                }
            }
            holder.setDecoration(decoration)
            holder.bindColors(isCurrent, isSelected = selectedPosition == position)

            // Runs on every bind of the selected row, including the rebinds caused by notify
            // calls, not only after clicks.
            if(selectedPosition == position) listener?.onItemSelected(item)
        }
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent).apply {
            // The decoration is handed over here and again on each bind, so a later one reaches
            // existing holders.
            setDecoration(this@SettingsAdapter.decoration)
        }
    }

    interface SelectionListener {
        fun onItemSelected(item: TiConfig<*>?)

        fun onItemClicked(previousItem: TiConfig<*>?)
        fun isDataValid(): Boolean
    }
}
