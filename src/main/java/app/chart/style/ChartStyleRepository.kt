/*
 * Stores the selected chart style key in the private "ChartStyle" preferences and turns the stored
 * key into a style through the mapper.
 */
package app.chart.style

import android.content.Context

class ChartStyleRepository(
    private val mapper: Mapper,
) {

    interface Mapper {
        fun map(key: String?): ChartStyle
    }

    /**
     * When no key has been saved, getString's default goes to the mapper.
     */
    fun loadSelected(context: Context) = context
        .getSharedPreferences("ChartStyle", Context.MODE_PRIVATE)
        .getString("chart_style_selected_key", "")
        .run { mapper.map(this) }

    /**
     * apply() queues the disk write and returns at once.
     */
    fun saveSelectedKey(context: Context, key: String) = context
        .getSharedPreferences("ChartStyle", Context.MODE_PRIVATE)
        .edit()
        .putString("chart_style_selected_key", key)
        .apply()

    companion object
}
