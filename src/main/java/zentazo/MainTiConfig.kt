/*
 * Narrows copy() to return a MainTiConfig, so a copied main-chart option keeps the type
 * MainTiConfigAdapter works with.
 */
package zentazo

import app.indicator2.ParamHashState

/**
 * Option of an indicator drawn over the main (price) chart.
 */
sealed class MainTiConfig<STATE : ParamHashState>(
  override val state: STATE
) : TiConfig<STATE>() {
  abstract override fun copy(): MainTiConfig<STATE>
}
