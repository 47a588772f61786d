/*
 * Holds the WILL_R indicator's settings as a WillPrState passed to StatefulTiConfig, with a fixed
 * start index and lookback from TiDefaults and a copy() that wraps state.copy() in a new
 * WillPRConfig.
 */
package zentazo

import app.indicator2.WillPrState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson persists only state; startIndex and lookback are fixed from TiDefaults and not read from
 * stored data.
 */
data class WillPRConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: WillPrState = WillPrState.Factory.create(),
) : StatefulTiConfig<WillPrState>(state) {
  /**
   * These are not constructor parameters, so two configs with equal state are equal and hash alike
   * as data classes.
   */
  override val startIndex: Int = TiDefaults.willPrStartIndex
  override val lookback: Int = TiDefaults.willPrLookback

  /**
   * The returned name is WILL_R, not a spelling of the class name.
   */
  override fun getName(): String = "WILL_R"

  override fun copy(): WillPRConfig = WillPRConfig(state.copy())

  companion object;
}
