// Stand-in for the trading API's E-IPO calls (ipo_enquiry/detail/subscrible/applications/application_details/application_unsubscribe.do):
// offerings from market.txt's O lines (dates as days from today; the list names each one's prospectus, ProspectusRoutes), applications kept per login.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class IpoRoutes {
    final List<String[]> offers = new ArrayList<>(); // O|ipoId|stockCode|en|tc|sc|ccy|denomination|offerLower|offerHigher|start|close|listing|fee|totalShare|publicShare
    private final Map<String, Map<String, Object>> apps = new LinkedHashMap<>(); // reqId -> application
    private int seq = 9000;

    IpoRoutes(Path data) {
        try {
            for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) if (line.startsWith("O|")) offers.add(line.split("\\|", -1));
        } catch (java.io.IOException e) { throw new IllegalStateException(e); }
    }

    /** Body fields are the app's '|'-joined, URL-encoded values; the subscribe call sends the trading password first. */
    synchronized StandInServer.Reply http(String p, String body, Map<String, String> sessions, List<String[]> accounts) {
        List<String> f = new ArrayList<>();
        for (String v : body.split("\\|", -1)) try { f.add(java.net.URLDecoder.decode(v, "UTF-8")); } catch (Exception e) { f.add(""); }
        boolean sub = p.contains("subscrible");
        String login = f.size() > (sub ? 1 : 0) ? sessions.get(f.get(sub ? 1 : 0)) : null;
        if (login == null) return reply("RTN00003", "session expired");
        String arg = f.size() > 1 ? f.get(1) : "";
        if (p.contains("enquiry")) {
            Map<String, Object> r = ok();
            for (String g : new String[] {"currentIPO", "futureIPO", "closeIPO"}) r.put(g, new ArrayList<>());
            for (String[] o : offers) { // unchecked: the groups hold lists
                Map<String, Object> x = offer(o);
                x.put("url", ProspectusRoutes.url(o[1])); // the offering's prospectus (EipoOfferingAdapter downloads a url ending in .pdf)
                ((List<Object>) r.get(group(o))).add(x);
            }
            return StandInServer.Reply.json(r);
        }
        if (p.contains("ipo_detail")) {
            String[] o = find(arg);
            if (o == null) return reply("-1", "no such IPO");
            Map<String, Object> r = ok();
            r.putAll(offer(o));
            return StandInServer.Reply.json(r);
        }
        if (sub) {
            String[] o = find(f.get(2));
            long qty = (long) Double.parseDouble(f.get(3).isEmpty() ? "0" : f.get(3));
            if (!password(accounts, login).equals(f.get(0))) return reply("-1", "wrong trading password");
            if (o == null || !group(o).equals("currentIPO")) return reply("-1", "IPO not open for subscription");
            long lot = Long.parseLong(o[7]);
            if (qty <= 0 || qty % lot != 0) return reply("-1", "quantity must be a multiple of " + lot);
            double amt = qty * Double.parseDouble(o[9]), fee = Double.parseDouble(o[13]);
            Map<String, Object> a = offer(o);
            String id = String.valueOf(++seq);
            a.put("reqId", id); a.put("login", login); a.put("quantity", String.valueOf(qty)); a.put("appAmt", String.valueOf(amt));
            a.put("status", "P"); a.put("creationDate", day(0, new SimpleDateFormat("HHmmss", Locale.US).format(new Date()))); a.put("allottedShare", "0"); a.put("refundAmt", "0");
            a.put("isMargin", "N"); a.put("marginRatio", "0"); a.put("depositAmt", String.valueOf(amt + fee)); a.put("loanAmt", "0");
            a.put("intRate", "0"); a.put("clientIntDay", "0"); a.put("estIntAmt", "0"); a.put("totalAmountPayment", String.valueOf(amt + fee));
            a.put("remarkEn", ""); a.put("remarkCn", ""); a.put("remarkTw", "");
            apps.put(id, a);
            Map<String, Object> r = ok();
            r.put("reqId", id);
            return StandInServer.Reply.json(r);
        }
        Map<String, Object> a = apps.get(arg);
        if (a != null && !login.equals(a.get("login"))) a = null;
        if (p.contains("unsubscribe")) {
            if (a == null || !"P".equals(a.get("status"))) return reply("-1", "application cannot be withdrawn");
            a.put("status", "C");
            return reply("RTN00000", "");
        }
        if (p.contains("application_details")) {
            if (a == null) return reply("-1", "no such application");
            Map<String, Object> r = ok();
            r.putAll(a);
            return StandInServer.Reply.json(r);
        }
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> x : apps.values()) if (login.equals(x.get("login")) && (arg.isEmpty() || arg.equals(x.get("reqId")))) list.add(x);
        Map<String, Object> r = ok();
        r.put("appList", list);
        return StandInServer.Reply.json(r);
    }

    private static StandInServer.Reply reply(String code, String msg) {
        return StandInServer.Reply.json(Json.obj("returnCode", code, "returnMsg", msg));
    }

    private static Map<String, Object> ok() {
        return Json.obj("returnCode", "RTN00000", "returnMsg", "");
    }

    String[] find(String id) {
        for (String[] o : offers) if (o[1].equals(id)) return o;
        return null;
    }

    private static String group(String[] o) {
        return Integer.parseInt(o[10]) > 0 ? "futureIPO" : Integer.parseInt(o[11]) >= 0 ? "currentIPO" : "closeIPO";
    }

    private static String password(List<String[]> accounts, String login) {
        for (String[] a : accounts) if (a[1].equals(login)) return a[2];
        return "";
    }

    private static String day(int offset, String time) { // yyyyMMddHHmmss, as TradeUtil reads dates
        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L)) + time;
    }

    private static Map<String, Object> offer(String[] o) {
        Map<String, Object> x = Json.obj("ipoId", o[1], "stockCode", o[2], "stockNameEn", o[3], "stockNameTw", o[4], "stockNameCn", o[5], "stockCcy", o[6],
                "denomination", o[7], "offerPriceLower", o[8], "offerPriceHigher", o[9], "startTime", day(Integer.parseInt(o[10]), "090000"),
                "closeTime", day(Integer.parseInt(o[11]), "120000"), "listingDate", day(Integer.parseInt(o[12]), "000000"), "handlingFee", o[13], "handlingFeeCcy", o[6], "totalShare", o[14], "publicShare", o[15], "isMarginUse", "N");
        x.put("allowSubscribe", group(o).equals("currentIPO") ? "Y" : "N");
        return x;
    }
}
