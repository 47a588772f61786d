/*
 * Ties KdjState to StatefulTiConfig, the type the sub-chart grid lists, under the name "KDJ". With
 * no argument the state comes from KdjState.Factory.create().
 */
package zentazo

import app.indicator2.KdjState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class KdjConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: KdjState = KdjState.Factory.create(),
) : StatefulTiConfig<KdjState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.kdjStartIndex
  override val lookback: Int = TiDefaults.kdjLookback

  override fun getName(): String = "KDJ"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): KdjConfig = KdjConfig(state.copy())

  companion object;
}
