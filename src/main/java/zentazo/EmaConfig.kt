/*
 * Ties EmaState to PeriodTiConfig, the four-period main-chart group, under the name "EMA". With no
 * argument the state comes from EmaState.Factory.create().
 */
package zentazo

import app.indicator2.EmaState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class EmaConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: EmaState = EmaState.Factory.create(),
) : PeriodTiConfig<EmaState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.emaStartIndex
  override val lookback: Int = TiDefaults.emaLookback

  override fun getName(): String = "EMA"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): EmaConfig = EmaConfig(state.copy())

  companion object;
}
