package zentazo

import app.indicator2.ParamHashState

/**
 * Option of an indicator drawn over the main (price) chart.
 */
sealed class MainZentaZo<STATE : ParamHashState>(
  override val state: STATE
) : ZentaZo<STATE>() {
  abstract override fun copy(): MainZentaZo<STATE>
}
