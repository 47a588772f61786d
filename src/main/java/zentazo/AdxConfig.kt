/*
 * Ties DmiState to StatefulTiConfig, the type the sub-chart grid lists, under the name "DMI". With
 * no argument the state comes from DmiState.Factory.create().
 */
package zentazo

import app.indicator2.DmiState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults.
 */
data class AdxConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: DmiState = DmiState.Factory.create(),
) : StatefulTiConfig<DmiState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.dmiStartIndex
  override val lookback: Int = TiDefaults.dmiLookback

  override fun getName(): String = "DMI"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): AdxConfig = AdxConfig(state.copy())

  companion object;
}
