package stubserver;

import java.util.Arrays;

/**
 * The quote-server login (LoginManager.login posts prodName, loginName, password to StringIds.loginUrl; LoginValidationListener
 * reads valid, uid, token and the modules the login holds: 7100/7101 real-time quotes, 7150/7151 the second market's quotes).
 * An account of stubs/data with that password logs in; any other answer is valid "N".
 */
final class LoginRoutes {
    static boolean handles(StandInServer.Request r) { return r.path.endsWith("/login") && r.params.containsKey("loginName"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        String user = r.param("loginName", "");
        for (String[] a : m.accounts) {
            if (a[1].equals(user) && a[2].equals(r.param("password"))) {
                return StandInServer.Reply.json(Json.obj("valid", "Y", "uid", user, "token", Routes.token(user), "modules", Arrays.asList(
                        Json.obj("module", "7100", "item", Arrays.asList("7101")), Json.obj("module", "7150", "item", Arrays.asList("7151")))));
            }
        }
        return StandInServer.Reply.json(Json.obj("valid", "N"));
    }
}
