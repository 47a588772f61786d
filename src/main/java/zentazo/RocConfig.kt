/*
 * Ties RocState to StatefulTiConfig, the type the sub-chart grid lists, under the name "ROC". With
 * no argument the state comes from RocState.Factory.create().
 */
package zentazo

import app.indicator2.RocState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class RocConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: RocState = RocState.Factory.create(),
) : StatefulTiConfig<RocState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.rocStartIndex
  override val lookback: Int = TiDefaults.rocLookback

  override fun getName(): String = "ROC"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): RocConfig = RocConfig(state.copy())

  companion object;
}
