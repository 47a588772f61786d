// Stand-in for the market page's (menu 80) lists that the other routes lack, from market.txt's G| and CMD lines: the RMB rate,
// the HK industry ranking, and the static tables 77 (industries), 81 (hot sectors) and table 43's commodity list.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class MarketPagesRoutes {
    static boolean handles(StandInServer.Request r, String p) {
        return p.contains("rmb_rate") || r.params.containsKey("reqID") && r.param("category", "").matches("7|10|12");
    }

    static StandInServer.Reply reply(Market m, StandInServer.Request r, String p) {
        String t = Market.time(), head = "\n" + t + "," + t + "," + t + "\n";
        if (p.contains("rmb_rate")) { // field 106 "rate|previous close": HKD per CNY, from the HKD/CNY pair
            Market.Inst fx = m.get("HKDCNY");
            return StandInServer.Reply.text("1" + head + "1,106\n" + r.param("code", "RMB") + "," + Market.num(1 / fx.last, 4) + "|" + Market.num(1 / fx.prevClose, 4) + "\n");
        }
        // Category 7, the industries (10/12 the Shanghai/Shenzhen ones, coded as tables 78/79 code them): 153 their stocks' average
        // change, 2-4 their names, 901/902 the stock that rose/fell most; filters "153>0"/"153<0".
        String filter = r.param("filters", ""), fields = "1," + r.param("customFields", "153");
        String market = r.param("category").equals("10") ? "SH." : r.param("category").equals("12") ? "SZ." : "";
        List<Object[]> ranked = new ArrayList<>();
        for (String[] g : m.groups.values()) {
            List<Market.Inst> in = g[0].equals("G") ? m.category(market + g[1]) : new ArrayList<>();
            if (in.isEmpty()) continue;
            double avg = in.stream().mapToDouble(Market.Inst::pct).average().orElse(0);
            if (filter.contains("153>0") && avg <= 0 || filter.contains("153<0") && avg >= 0) continue;
            in.sort(Comparator.comparingDouble(Market.Inst::pct));
            StringBuilder row = new StringBuilder();
            for (String f : fields.split(","))
                row.append(row.length() == 0 ? "" : ",").append(f.equals("1") ? market + g[1] : f.matches("[234]") ? g[Integer.parseInt(f)] : f.equals("153") ? Market.num(avg, 2) : f.equals("901") ? in.get(in.size() - 1).code : f.equals("902") ? in.get(0).code : "");
            ranked.add(new Object[]{avg, row.toString()});
        }
        ranked.sort((a, b) -> Double.compare((Double) a[0], (Double) b[0]) * ("A".equals(r.param("sort")) ? 1 : -1));
        int from = Integer.parseInt(r.param("from", "0")), size = Integer.parseInt(r.param("size", "20"));
        StringBuilder rows = new StringBuilder();
        int n = 0;
        for (int k = from; k < ranked.size() && k < from + size; k++, n++) rows.append(ranked.get(k)[1]).append('\n');
        return StandInServer.Reply.text(n + "\n" + t + "\n" + fields + "\n" + rows); // line 2: the update time, which the pages show as it stands
    }

    /**
     * Static tables 77 (industries: "code,tcName,scName,enName|..."), 78/79 (the SH/SZ industries alike, coded "SH.IND.x"/"SZ.IND.x":
     * the G lines that name an A share's industry) and 81 (hot sectors: "title,enName,yyyyMMdd,HH:mm,codes" per industry, hottest
     * first); null for others.
     */
    static String table(Market m, String code) {
        if (code.matches("78|79")) {
            List<String> out = new ArrayList<>();
            String market = code.equals("78") ? "SH." : "SZ.";
            for (String[] g : m.groups.values()) if (g[0].equals("G") && !m.category(market + g[1]).isEmpty()) out.add(String.join(",", market + g[1], g[2], g[3], g[4]));
            return String.join("|", out);
        }
        if (!code.matches("77|81")) return null;
        List<String[]> gs = industries(m);
        if (code.equals("81")) gs.sort(Comparator.comparingDouble(g -> -average(m, g)));
        List<String> out = new ArrayList<>();
        for (String[] g : gs) {
            if (code.equals("77")) { out.add(String.join(",", g[1], g[2], g[3], g[4])); continue; }
            List<String> codes = new ArrayList<>();
            for (Market.Inst s : m.category(g[1])) codes.add(s.code);
            out.add(String.join(",", g[2], g[4], new SimpleDateFormat("yyyyMMdd,HH:mm", Locale.US).format(new Date()), String.join(" ", codes)));
        }
        return String.join("|", out);
    }

    /** Table 43's commodity list, "#CommodityList@CMD=code|code|20|enName|enName,...", as ChartRoutes writes the forex list. */
    static String commodityList(Market m) {
        List<String> out = new ArrayList<>();
        for (Market.Inst s : m.category("CMD")) out.add(String.join("|", s.code, s.code, "20", s.en, s.en));
        return "#CommodityList@CMD=" + String.join(",", out);
    }

    /** The industries (G lines) that have stocks. */
    private static List<String[]> industries(Market m) {
        List<String[]> out = new ArrayList<>();
        for (String[] g : m.groups.values()) if (g[0].equals("G") && !m.category(g[1]).isEmpty()) out.add(g);
        return out;
    }

    static double average(Market m, String[] g) {
        return m.category(g[1]).stream().mapToDouble(Market.Inst::pct).average().orElse(0);
    }
}
