/*
 * Builds the query-string map for one chart request. The constructor keeps the owner, code, period
 * type, AH flag and market as fields and writes their request encodings as entries. The today and
 * delayed flags are read from the owner once, at construction.
 */
package app.chart2;

import market.util.CodeKeys;

import java.util.HashMap;

public class ChartQueryParams extends HashMap<String, String> {

    public final ChartRequest owner;
    public final String code;
    public final String minType;
    public final boolean isAh;
    public final String market;

    public ChartQueryParams(ChartRequest owner, String code, String minType, boolean isAh, String market) {
        super();
        this.owner = owner;
        this.code = code;
        this.minType = minType;
        this.isAh = isAh;
        this.market = market;

        put("code", CodeKeys.toRequestCode(code));
        put("minType", minType);
        put("isToday", owner.isToday() ? "1" : "0");
        put("dataType", owner.isToday() ? "today" : "hist_today");
        put("AH", !isAh ? "0" : "1");
        put("market", market);
        put("isDelay", owner.isDelayed() ? "y" : "n");
    }
}
