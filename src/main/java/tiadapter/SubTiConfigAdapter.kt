package tiadapter

import android.content.Context
import app.chart.style.ChartStyle
import zentazo.StatefulTiConfig

/**
 * The grid of sub-chart indicator options (see TiConfigGridAdapter).
 */
class SubTiConfigAdapter(
    context: Context,
    chartStyle: ChartStyle?,
    onOptionSelected: (List<StatefulTiConfig<*>>, StatefulTiConfig<*>) -> Unit
) : TiConfigGridAdapter<StatefulTiConfig<*>>(context, chartStyle, onOptionSelected)
