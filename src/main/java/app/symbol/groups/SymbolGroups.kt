/*
 * Picks a trade-day value for a group id. An id found in shCodes, szCodes or usCodes gets the
 * matching ChartDataUtil result. Any other non-null id gets tradeDay(), and a null id gets null.
 */
package app.symbol.groups

import app.chart.indicator3.ChartDataUtil

class SymbolGroups {
    companion object {
        private val indexCodes = arrayOf("4", "9", "18", "19", "37", "40", "43", "8", "39", "77", "41", "81", "index_json", "future_json", "FOREX_CURRENCY", "5")
        private val shCodes = arrayOf("60", "78")
        private val szCodes = arrayOf("70", "79")
        private val usCodes = arrayOf("90_US", "MS_IB", "us_etf_sort", "93_US", "94_US")

        fun getShCodes(): Array<String> = shCodes
        fun getSzCodes(): Array<String> = szCodes
        fun getUsCodes(): Array<String> = usCodes

        @JvmStatic
        fun resolveCategory(groupId: String?): String? {
            if(groupId == null) return null
            // The default is computed first, so tradeDay() runs even for listed ids.
            var category: String? = ChartDataUtil.tradeDay()
            // Matching is by exact string. For example, "60" picks getTradeDaySh, but "600" keeps
            // the default. No id appears in two lists, so the branch order never decides the
            // result.
            when{
                  getShCodes().contains(groupId) -> category = ChartDataUtil.getTradeDaySh()
                  getSzCodes().contains(groupId) -> category = ChartDataUtil.getTradeDaySecondary()
                  getUsCodes().contains(groupId) -> category = ChartDataUtil.getTradeDayUs()
            }
            return category

        }
    }
}
