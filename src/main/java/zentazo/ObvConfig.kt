/*
 * Ties ObvState to StatefulTiConfig, the type the sub-chart grid lists, under the name "OBV". With
 * no argument the state comes from ObvState.Factory.create().
 */
package zentazo

import app.indicator2.ObvState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class ObvConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: ObvState = ObvState.Factory.create(),
) : StatefulTiConfig<ObvState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.obvStartIndex
  override val lookback: Int = TiDefaults.obvLookback

  override fun getName(): String = "OBV"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): ObvConfig = ObvConfig(state.copy())

  companion object;
}
