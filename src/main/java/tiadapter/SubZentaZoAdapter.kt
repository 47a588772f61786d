package tiadapter

import android.content.Context
import app.chart.style.ChartStyle
import zentazo.StatefulZentaZo

/**
 * The grid of sub-chart indicator options (see ZentaZoGridAdapter).
 */
class SubZentaZoAdapter(
    context: Context,
    chartStyle: ChartStyle?,
    onOptionSelected: (List<StatefulZentaZo<*>>, StatefulZentaZo<*>) -> Unit
) : ZentaZoGridAdapter<StatefulZentaZo<*>>(context, chartStyle, onOptionSelected)
