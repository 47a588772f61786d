/*
 * Base for indicator series that hold their data in a subclass-owned DataWrapper and expose it as
 * the supplied value. The value range comes from the current data's non-null lines. updateData
 * swaps the data in place, while setItems replaces the raw chart values under a lock.
 */
package chart4

import app.chart.factory.ChartAxis
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.indicator.TiDataMap
import app.chart.line.LineKey
import app.indicator2.State
import chart.axis.BaseSupplier
import chart.data.OriginalChartValues
import chart3.ChartDataProvider
import zentazo.TiConfig

/**
 * 数据供给者抽象类
 */
abstract class SeriesBase<
    STATE : State,
    OPTION : TiConfig<STATE>,
    KEY : LineKey,
    DATA : TiDataMap<KEY>
>(
    option: OPTION,
) : BaseSupplier<DATA>(), ChartDataProvider {

    var option: OPTION = option
    protected val items: ArrayList<OriginalChartValues> = arrayListOf()
    protected abstract fun getWrapper(): DataWrapper<KEY, DATA>
    open val data: DATA get() = getWrapper().data
    override fun get(): DATA = getWrapper().data

    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        return RangeCalculator.calculateTiDataRange(
            xMapper,
            get().getLineValues().filterNotNull(),
        )
    }

    fun setItems(data: List<OriginalChartValues>) {
        // Clear and refill happen under the items lock, so code holding that lock never sees a
        // half-filled list.
        synchronized(items) {
            items.clear()
            items.addAll(data)
        }
    }

    fun updateData(data: DATA) {
        getWrapper().data = data
    }

}
