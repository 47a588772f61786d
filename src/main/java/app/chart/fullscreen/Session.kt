/*
 * Pairs each trading session with a numeric code, a string resource and a short label, and finds a
 * session by its code.
 */
package app.chart.fullscreen

import androidx.annotation.StringRes
import app.resources.StringIds

enum class Session(val code: Int, @StringRes val labelRes: Int, val label: String) {
    ALL(0, StringIds.session_all, "combine"),
    PRE_MARKET(1, StringIds.session_pre_market, "pre"),
    CORE(2, StringIds.session_core, "core"),
    POST_MARKET(3,StringIds.session_post_market, "post");

    companion object {
        @JvmStatic
        fun fromCode(code: Int?): Session? {
            // A null code or one outside 0 to 3 matches nothing, so the result is null.
            return Session.values().find { it.code == code }
        }
    }
}
