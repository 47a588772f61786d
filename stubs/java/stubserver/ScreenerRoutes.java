// Stand-in for the screener's web page (menu 85, screenerUrl: quote.example/screener): a plain page whose form sends the criteria
// (change %, price and turnover ranges) and the sort, and that lists the market's HK stocks matching them. The page calls the bridges
// ScreenerMainFM gives it as "App" (showSorting, setSortParam, jumpToQuote, addToWatchList, addOrUpdateStInfo, getStrategyList, back)
// and defines the functions the app calls on it (sort, refresh, back, notice, receiveMessage).
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ScreenerRoutes {
    static boolean handles(String path) { return path.startsWith("/screener"); }

    /** The sort fields the page offers the app's sort popup: field id and label. */
    private static final String[][] SORTS = {{"36", "Change %"}, {"34", "Price"}, {"40", "Change"}, {"37", "Turnover"}, {"1", "Code"}};

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String lang = r.param("lang", "tc").toLowerCase(Locale.ROOT);
        String sortField = r.param("sortField", "36"), sortOrder = r.param("sortOrder", "D");
        List<Market.Inst> rows = new ArrayList<>();
        for (Market.Inst s : m.category("HK")) {
            if (!s.type.equals("STK")) continue;
            if (!within(s.pct(), r.param("minChange"), r.param("maxChange")) || !within(s.last, r.param("minPrice"), r.param("maxPrice"))
                    || !within(s.turnover, r.param("minTurnover"), null)) continue;
            rows.add(s);
        }
        rows = m.sort(rows, sortField, sortOrder);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Screener</title></head><body>\n");
        b.append("<form id=\"criteria\" method=\"get\" action=\"/screener\">\n");
        for (String k : new String[]{"token", "lang", "userType", "updownColor"}) b.append(hidden(k, r.param(k, "")));
        b.append(hidden("sortField", sortField)).append(hidden("sortOrder", sortOrder));
        b.append(input("minChange", "Change % from", r)).append(input("maxChange", "to", r)).append(input("minPrice", "Price from", r))
                .append(input("maxPrice", "to", r)).append(input("minTurnover", "Turnover at least", r));
        b.append("<button type=\"submit\">Screen</button> <button type=\"button\" onclick=\"save()\">Save strategy</button></form>\n");
        b.append("<p id=\"count\">").append(rows.size()).append(" stocks</p>\n<table id=\"results\">\n<tr><th></th><th>Code</th><th>Name</th><th>Price</th><th>Change</th><th>Change %</th></tr>\n");
        for (Market.Inst s : rows) {
            String code = s.code.replaceFirst("^0+(?=\\d)", ""); // jumpToQuote and addToWatchList take the number: 700 for 00700
            b.append("<tr class=\"row\" data-code=\"").append(code).append("\"><td><input type=\"checkbox\" value=\"").append(code).append("\"></td><td onclick=\"App.jumpToQuote('")
                    .append(code).append("')\">").append(s.code).append("</td><td>").append(esc(s.name(lang.startsWith("en") ? "EN" : lang.startsWith("sc") ? "SC" : "TC")))
                    .append("</td><td>").append(m.field(s, "34")).append("</td><td>").append(m.field(s, "40")).append("</td><td>").append(m.field(s, "36")).append("%</td></tr>\n");
        }
        b.append("</table>\n<button type=\"button\" onclick=\"addSelected()\">Add to watchlist</button>\n<ul id=\"strategies\"></ul>\n<script>\n");
        StringBuilder fields = new StringBuilder();
        for (String[] f : SORTS) fields.append(fields.length() == 0 ? "" : ",").append("{\"text\":\"").append(f[1]).append("\",\"value\":\"").append(f[0]).append("\"}");
        b.append("var form = document.getElementById('criteria');\n")
                .append("function criteria() { var o = {}; ['minChange','maxChange','minPrice','maxPrice','minTurnover'].forEach(function (k) { o[k] = form.elements[k].value; }); return JSON.stringify(o); }\n")
                .append("function sort(info) { form.elements.sortField.value = info.curValue; form.elements.sortOrder.value = info.curOrder; form.submit(); }\n")
                .append("function refresh() { form.submit(); }\n")
                .append("function back() { App.back(); }\n")
                .append("function save() { App.addOrUpdateStInfo(null, criteria()); }\n")
                .append("function addSelected() { var c = []; document.querySelectorAll('#results input:checked').forEach(function (e) { c.push(e.value); }); if (c.length) App.addToWatchList(c.join(',')); }\n")
                .append("function listStrategies() { var l = JSON.parse(App.getStrategyList() || '[]'), ul = document.getElementById('strategies'); ul.innerHTML = '';")
                .append(" l.forEach(function (s) { var li = document.createElement('li'); li.textContent = s.strategy_name; ul.appendChild(li); }); }\n")
                .append("function notice(msg) { listStrategies(); }\n")
                .append("function receiveMessage(msg) { listStrategies(); }\n")
                .append("if (window.App) { App.showSorting('show'); App.setSortParam(JSON.stringify({sortFields: [").append(fields).append("], curValue: '")
                .append(sortField).append("', curOrder: '").append(sortOrder).append("'})); listStrategies(); }\n")
                .append("</script></body></html>\n");
        StandInServer.Reply reply = StandInServer.Reply.text(b.toString());
        reply.type = "text/html; charset=utf-8";
        return reply;
    }

    /** A value inside the optional range (an empty bound is no bound). */
    private static boolean within(double v, String min, String max) {
        return (min == null || min.isEmpty() || v >= Double.parseDouble(min)) && (max == null || max.isEmpty() || v <= Double.parseDouble(max));
    }

    private static String hidden(String name, String value) {
        return "<input type=\"hidden\" name=\"" + name + "\" value=\"" + esc(value) + "\">\n";
    }

    private static String input(String name, String label, StandInServer.Request r) {
        return "<label>" + label + " <input type=\"number\" step=\"any\" name=\"" + name + "\" value=\"" + esc(r.param(name, "")) + "\"></label>\n";
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
