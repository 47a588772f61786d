/*
 * Ties StcFastState to StatefulTiConfig, the type the sub-chart grid lists, under the name
 * "STC_FAST". With no argument the state comes from StcFastState.Factory.create().
 */
package zentazo

import app.indicator2.StcFastState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is persisted by Gson; the fixed startIndex and lookback are re-read from TiDefaults
 * on every construction.
 */
data class STCFastConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: StcFastState = StcFastState.Factory.create(),
) : StatefulTiConfig<StcFastState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.stcFastStartIndex
  override val lookback: Int = TiDefaults.stcFastLookback

  /**
   * This name differs from the STC_SLOW variant; keep the two names distinct.
   */
  override fun getName(): String = "STC_FAST"

  /**
   * The new option wraps state.copy(), so the two options never share one state object.
   */
  override fun copy(): STCFastConfig = STCFastConfig(state.copy())

  companion object;
}
