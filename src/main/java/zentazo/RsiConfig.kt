/*
 * Ties RsiState to StatefulTiConfig, the type the sub-chart grid lists, under the name "RSI". With
 * no argument the state comes from RsiState.Factory.create().
 */
package zentazo

import app.indicator2.RsiState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class RsiConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: RsiState = RsiState.Factory.create(),
) : StatefulTiConfig<RsiState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.rsiStartIndex
  override val lookback: Int = TiDefaults.rsiLookback

  override fun getName(): String = "RSI"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): RsiConfig = RsiConfig(state.copy())

  companion object;
}
