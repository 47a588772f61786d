/*
 * Ties SarState to MainTiConfig under the name "SAR", so it belongs with the main-chart options
 * but not the four-period group. With no argument the state comes from SarState.Factory.create().
 */
package zentazo

import app.indicator2.SarState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson writes and reads only the state field; startIndex and lookback are fixed from TiDefaults
 * and never serialized.
 */
data class SARConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: SarState = SarState.Factory.create(),
) : MainTiConfig<SarState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.sarStartIndex
  override val lookback: Int = TiDefaults.sarLookback

  override fun getName(): String = "SAR"

  /**
   * Copies state so the new option shares no mutable state with this one.
   */
  override fun copy(): SARConfig = SARConfig(state.copy())

  companion object;
}
