// Stand-in for the quote server's IPO lists (parsed by app/feed/ListParser), from market.txt's O lines:
// ipo_request (the home page's IpoFragment) and ipo_listing (the calendar's IpoListingFragment): the offerings not listed
// yet, soonest listing first; ipo_listed (IpoListedFragment): the listed ones, latest first, priced from the market when quoted.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IpoListRoutes {
    static boolean handles(String p) { return p.contains("ipo_request") || p.contains("ipo_listing") || p.contains("ipo_listed"); }

    /** {"content": [{code, namechi, nameeng, listdate, offerp, appperiod, boardlot, admissionfee, industry}], "remark": the time the prices are from}; listed: also nominal, offerprice, listprice, changepct, accchg. */
    static StandInServer.Reply reply(Market m, String p) {
        boolean listed = p.contains("ipo_listed");
        List<String[]> offers = new ArrayList<>(); // O|ipoId|stockCode|en|tc|sc|ccy|lot|offerLower|offerHigher|start|close|listing|fee|...
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath().resolve("stubs/data/market.txt"), StandardCharsets.UTF_8)) {
                String[] o = line.split("\\|", -1);
                if (o[0].equals("O") && Integer.parseInt(o[12]) < 0 == listed) offers.add(o);
            }
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
        offers.sort(Comparator.comparingInt(o -> (listed ? -1 : 1) * Integer.parseInt(o[12])));
        List<Object> content = new ArrayList<>();
        for (String[] o : offers) {
            Market.Inst s = m.get(o[2]);
            Map<String, Object> x = Json.obj("code", o[2], "namechi", o[4], "nameeng", o[3], "listdate", day(o[12]), "offerp", o[8] + "-" + o[9],
                    "appperiod", day(o[10]) + "-" + day(o[11]), "boardlot", o[7], "admissionfee", o[13], "industry", s == null ? "" : s.industry);
            if (listed) {
                double offer = Double.parseDouble(o[9]);
                x.putAll(Json.obj("nominal", o[9], "offerprice", o[8] + " - " + o[9], "openlistdate", day(o[12]), "listprice", s == null ? "" : Market.num(s.open, 3),
                        "changepct", s == null ? "" : Market.num((s.open - offer) / offer * 100, 2), "accchg", s == null ? "" : Market.num((s.last - offer) / offer * 100, 2)));
            }
            content.add(x);
        }
        return StandInServer.Reply.json(listed ? Json.obj("content", content, "remark", Market.time()) : Json.obj("content", content)); // listed: the time its prices are as of
    }

    private static String day(String daysFromToday) {
        return new SimpleDateFormat("yyyy/MM/dd", Locale.US).format(new Date(System.currentTimeMillis() + Integer.parseInt(daysFromToday) * 86400000L));
    }
}
