package zentazo

import app.indicator2.MultiLineState

/**
 * Option of a main-chart moving average with four periods.
 */
sealed class PeriodTiConfig<STATE : MultiLineState>(
  override val state: STATE
) : MainTiConfig<STATE>(state)
