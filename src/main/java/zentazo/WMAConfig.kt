/*
 * Holds the WMA indicator's settings as a WmaState passed to PeriodTiConfig, with a fixed name,
 * start index and lookback from TiDefaults, and a copy() that wraps state.copy() in a new
 * WMAConfig.
 */
package zentazo

import app.indicator2.WmaState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults, so changing those
 * defaults changes restored options too.
 */
data class WMAConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: WmaState = WmaState.Factory.create(),
) : PeriodTiConfig<WmaState>(state) {
  /**
   * These are declared in the body, so the data class's equals and hashCode look only at state,
   * never at these two values.
   */
  override val startIndex: Int = TiDefaults.wmaStartIndex
  override val lookback: Int = TiDefaults.wmaLookback

  override fun getName(): String = "WMA"

  /**
   * The state is copied, so edits to the copy never reach this option.
   */
  override fun copy(): WMAConfig = WMAConfig(state.copy())

  companion object;
}
