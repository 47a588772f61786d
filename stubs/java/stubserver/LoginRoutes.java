package stubserver;

import java.util.Arrays;

/**
 * The quote-server login (LoginManager.login posts prodName, loginName, password to StringIds.loginUrl; LoginValidationListener
 * reads valid, uid, token and the modules the login holds: 7100/7101 real-time quotes, 7150/7151 the second market's quotes,
 * and the optional field 14 of the account's A| line).
 * An account of stubs/data with that password logs in; any other answer is valid "N".
 */
final class LoginRoutes {
    static boolean handles(StandInServer.Request r) { return r.path.endsWith("/login") && r.params.containsKey("loginName"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String user = r.param("loginName", "");
        for (String[] a : m.accounts) {
            if (a[1].equals(user) && a[2].equals(r.param("password"))) {
                java.util.List<Object> modules = new java.util.ArrayList<>(Arrays.asList(
                        Json.obj("module", "7100", "item", Arrays.asList("7101")), Json.obj("module", "7150", "item", Arrays.asList("7151"))));
                if (a.length > 13) modules.add(Json.obj("module", a[13])); // the A| line's quote module (8000/8050: the A-share real-time panels)
                return StandInServer.Reply.json(Json.obj("valid", "Y", "uid", user, "token", Routes.token(user), "modules", modules));
            }
        }
        return StandInServer.Reply.json(Json.obj("valid", "N"));
    }

    /**
     * The quote-server login that follows the trading login (TfaLoginHelper.sendCompanyToken posts the company and a token the
     * stand-in does not read): the user of the newest trading login (tfaLogin) that holds an open session, in the format
     * LoginManager.loginQuoteServer reads (an array of one object: userid, token, timestamp, productid: the quote modules,
     * 11091 the US delayed feed, and the account's quote tier: the optional field 14 of its A| line, 7093 streaming); none: status "F".
     */
    static boolean handlesQuoteServer(StandInServer.Request r) { return r.path.endsWith("/login_quote_server"); }

    static StandInServer.Reply quoteServer(StandInServer srv) {
        String user = null;
        for (String line : srv.log) {
            java.util.regex.Matcher u = java.util.regex.Pattern.compile("[ &]loginId=([^&\\s]*)").matcher(line);
            if (line.contains("/tfaLogin") && u.find() && srv.trading.sessions.containsValue(u.group(1))) user = u.group(1);
        }
        if (user == null) return StandInServer.Reply.json(Arrays.asList(Json.obj("userid", "", "status", "F", "productid", "")));
        String tier = "";
        for (String[] a : srv.market.accounts) if (a[1].equals(user) && a.length > 13) tier = ",\"" + a[13] + "\"";
        return StandInServer.Reply.json(Arrays.asList(Json.obj("userid", user, "token", Routes.token(user), "timestamp", String.valueOf(System.currentTimeMillis()),
                "productid", "[{\"module\":[\"7100\",\"7150\",\"11091\"" + tier + "]}]")));
    }
}
