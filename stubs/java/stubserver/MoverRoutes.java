// Stand-in for the US snapshot server's industry ranking (commonIndustrySort_dl / commonIndustrySort, the US dashboard's
// movers): the US industries of market.txt's S lines as rows (code, field 153 the industry's mean change %, 901/902 its
// biggest riser/faller), kept by the request's filters ("451=X" alternatives select the listings, "153>0"/"153<0" the
// industries) and sorted by 153; and static table 90_US (industry code,name) that names them.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MoverRoutes {
    static boolean handles(StandInServer.Request r, String p) { return p.startsWith("/snapshot/") && p.contains("industrysort") && r.params.containsKey("reqID"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String[] filters = r.param("filters", "").replace("%7C", "|").replaceAll("[()]", "").split("\\|");
        List<String> exchanges = new ArrayList<>();
        String rule = "";
        for (String f : filters) if (f.startsWith("451=")) exchanges.add(f.substring(4)); else if (f.matches("153[<>]0")) rule = f;
        List<String[]> rows = new ArrayList<>(); // code, 153, 901, 902
        for (Map.Entry<String, List<Market.Inst>> e : industries(m, exchanges).entrySet()) {
            List<Market.Inst> l = e.getValue();
            l.sort(Comparator.comparingDouble(Market.Inst::pct));
            double mean = l.stream().mapToDouble(Market.Inst::pct).average().orElse(0);
            if (rule.equals("153>0") && mean <= 0 || rule.equals("153<0") && mean >= 0) continue;
            rows.add(new String[]{code(e.getKey()), String.format(Locale.US, "%.2f", mean), l.get(l.size() - 1).code, l.get(0).code});
        }
        rows.sort(Comparator.comparingDouble((String[] x) -> Double.parseDouble(x[1]) * (r.param("sort", "D").startsWith("D") ? -1 : 1)));
        int from = Integer.parseInt(r.param("from", "0")), size = Integer.parseInt(r.param("size", "20"));
        StringBuilder b = new StringBuilder();
        int n = 0;
        for (int k = from; k < rows.size() && k < from + size; k++, n++) b.append(String.join(",", rows.get(k))).append('\n');
        String t = Market.time();
        return StandInServer.Reply.text(n + "\n" + t + "," + t + "," + t + "\n1,153,901,902\n" + b);
    }

    /** Static table 90_US: "code,name" of each US industry, joined by "|". */
    static String table(Market m) {
        StringBuilder b = new StringBuilder();
        for (String name : industries(m, new ArrayList<>()).keySet()) b.append(b.length() == 0 ? "" : "|").append(code(name)).append(',').append(name);
        return b.toString();
    }

    /** US stocks by industry, only those listed on one of the given exchanges (all when none is given). */
    private static Map<String, List<Market.Inst>> industries(Market m, List<String> exchanges) {
        Map<String, List<Market.Inst>> out = new LinkedHashMap<>();
        synchronized (m) {
            for (Market.Inst s : m.insts.values())
                if (s.market.equals("US") && s.type.equals("STK") && (exchanges.isEmpty() || exchanges.contains(s.exchange)))
                    out.computeIfAbsent(s.industry, k -> new ArrayList<>()).add(s);
        }
        return out;
    }

    static String code(String industry) { return "US.IND." + industry.toUpperCase(Locale.US).replaceAll("[^A-Z]+", "_"); }
}
