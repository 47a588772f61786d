/*
 * Ties SmaState to PeriodTiConfig, the four-period main-chart group, under the name "SMA".
 * SmaPainter reads the isShowLine flags of this state, and with no argument the state comes from
 * SmaState.Factory.create().
 */
package zentazo

import app.indicator2.SmaState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Only state is serialized; startIndex and lookback always come from TiDefaults, so changing those
 * defaults changes restored options too.
 */
data class SMAConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: SmaState = SmaState.Factory.create(),
) : PeriodTiConfig<SmaState>(state) {
  /**
   * These are declared in the class body rather than the primary constructor, so the data class's
   * equals, hashCode and toString ignore them.
   */
  override val startIndex: Int = TiDefaults.smaStartIndex
  override val lookback: Int = TiDefaults.smaLookback

  override fun getName(): String = "SMA"

  /**
   * The state is copied, so edits to the copy never reach this option.
   */
  override fun copy(): SMAConfig = SMAConfig(state.copy())

  companion object;
}
