/*
 * Ties MacdState to StatefulTiConfig, the type the sub-chart grid lists, under the name "MACD".
 * With no argument the state comes from MacdState.Factory.create().
 */
package zentazo

import app.indicator2.MacdState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class MacdConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: MacdState = MacdState.Factory.create(),
) : StatefulTiConfig<MacdState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.macdStartIndex
  override val lookback: Int = TiDefaults.macdLookback

  override fun getName(): String = "MACD"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): MacdConfig = MacdConfig(state.copy())

  companion object;
}
