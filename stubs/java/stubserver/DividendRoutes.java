// Stand-in for the dividend lists (the quote tab's dividend block, url_dividend, and the dividend page, hkDividendUrl):
// a code's V lines of market.txt as the JSON that ResponseParser.parseCodeNameResponse reads (code, names, content rows).
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

final class DividendRoutes {
    static boolean handles(StandInServer.Request r, String p) { return p.contains("dividend") && r.params.containsKey("code"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        Market.Inst s = m.get(r.param("code"));
        List<Object> rows = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath().resolve("stubs/data/market.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|", -1);
                if (f[0].equals("V") && s != null && f[1].equals(s.code)) rows.add(Json.obj("particulars", f[2], "releasedate", f[3], "exdate", f[4],
                        "payabledate", f[5], "bkclsfrm", f[6], "bkclsto", f[7], "finyear", f[8]));
            }
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        return StandInServer.Reply.json(Json.obj("code", r.param("code"), "namechi", s == null ? "" : s.tc, "nameeng", s == null ? "" : s.en, "content", rows));
    }
}
