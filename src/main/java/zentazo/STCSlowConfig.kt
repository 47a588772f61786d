/*
 * Ties StcSlowState to StatefulTiConfig, the type the sub-chart grid lists, under the name
 * "STC_SLOW". With no argument the state comes from StcSlowState.Factory.create().
 */
package zentazo

import app.indicator2.StcSlowState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is persisted by Gson; the fixed startIndex and lookback are re-read from TiDefaults
 * on every construction.
 */
data class STCSlowConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: StcSlowState = StcSlowState.Factory.create(),
) : StatefulTiConfig<StcSlowState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.stcSlowStartIndex
  override val lookback: Int = TiDefaults.stcSlowLookback

  /**
   * This name differs from the STC_FAST variant; keep the two names distinct.
   */
  override fun getName(): String = "STC_SLOW"

  /**
   * The new option wraps state.copy(), so the two options never share one state object.
   */
  override fun copy(): STCSlowConfig = STCSlowConfig(state.copy())

  companion object;
}
