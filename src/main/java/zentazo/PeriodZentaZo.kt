package zentazo

import app.indicator2.MultiLineState

/**
 * Option of a main-chart moving average with four periods.
 */
sealed class PeriodZentaZo<STATE : MultiLineState>(
  override val state: STATE
) : MainZentaZo<STATE>(state)
