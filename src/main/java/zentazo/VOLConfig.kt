/*
 * Holds the VOL indicator's settings as a VolState passed to StatefulTiConfig, with a fixed name,
 * start index and lookback from TiDefaults, and a copy() that wraps state.copy() in a new
 * VOLConfig.
 */
package zentazo

import app.indicator2.VolState
import chart.data.TiDefaults
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson serializes only state; startIndex and lookback always come from TiDefaults, never from
 * stored data.
 */
data class VOLConfig(
  @field:Expose
  @field:SerializedName("state")
  override val state: VolState = VolState.Factory.create(),
) : StatefulTiConfig<VolState>(state) {
  /**
   * These are body properties rather than constructor parameters, so the data class's equals and
   * hashCode compare state alone.
   */
  override val startIndex: Int = TiDefaults.volStartIndex
  override val lookback: Int = TiDefaults.volLookback

  override fun getName(): String = "VOL"

  /**
   * Copies state so the returned option can be edited without affecting this one.
   */
  override fun copy(): VOLConfig = VOLConfig(state.copy())

  companion object;
}
