/*
 * Base for indicator series that draw up to four lines from one FourLineTiData. Subclasses do the
 * drawing, while this class sets the y range from the option's state flags. The range is rebuilt
 * on every buildValueRange call: it reads get() for the current data and option.state for the
 * flags. Turning a line on or off therefore changes the axis on the next range pass.
 */
package chart4

import android.graphics.Color
import android.graphics.Paint
import app.chart.factory.ChartAxis
import app.chart.factory.PaintFactory
import app.chart.factory.RangeCalculator
import app.chart.factory.ValueRange
import app.chart.indicator.FourLineTiData
import app.chart.line.TiLineType
import app.indicator2.MultiLineState
import zentazo.PeriodTiConfig

/**
 * Chart series for data with four lines; each line is plotted only when its flag in the option
 * state is enabled.
 */
abstract class FourLineSeries<
    STATE : MultiLineState,
    OPTION : PeriodTiConfig<STATE>,
    KEY : TiLineType,
    DATA : FourLineTiData<KEY>
>(
    option: OPTION,
) : SeriesBase<STATE, OPTION, KEY, DATA>(option) {

    /**
     * Scaled stroke paint in black, kept for subclasses to draw with.
     */
    protected val linePaint: Paint =
        PaintFactory.createScaledStrokePaint(Color.BLACK, true, null, true)

    /**
     * The value range covers only the enabled lines, so a hidden line never stretches the axis.
     */
    override fun buildValueRange(xMapper: ChartAxis): ValueRange {
        // Lines are added in fixed order 1 to 4; null lines are dropped before the range is
        // computed, so all four off gives an empty list.
        val lines = buildList {
            if (option.state.isShowLine1) add(get().line1)
            if (option.state.isShowLine2) add(get().line2)
            if (option.state.isShowLine3) add(get().line3)
            if (option.state.isShowLine4) add(get().line4)
        }
        return RangeCalculator.calculateTiDataRange(
            xMapper = xMapper,
            tiDataList = lines.filterNotNull(),
        )
    }

}
