/*
 * Ties BollingerState to MainTiConfig under the name "BB", so it belongs with the main-chart
 * options. With no argument the state comes from BollingerState.Factory.create().
 */
package zentazo

import app.indicator2.BollingerState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class BollingerConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: BollingerState = BollingerState.Factory.create(),
) : MainTiConfig<BollingerState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.bollingerStartIndex
  override val lookback: Int = TiDefaults.bollingerLookback

  override fun getName(): String = "BB"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): BollingerConfig = BollingerConfig(state.copy())

  companion object;
}
