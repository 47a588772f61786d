// Stand-in for the trade server's password change (change_password.do: sessionId, oldPwd, newPwd), under the system parameters' rules.
package stubserver;

/**
 * The session's login changes its password when oldPwd is its password and newPwd keeps the rules of Alerts.PARAMS
 * (PASSWORD_MIN_LENGTH; PASSWORD_COMPLEXITY letters: L a lower-case letter, U an upper-case one, N a digit, S a symbol).
 * Return codes (ChangePasswordFragment reads "changepwd_" + code): "0" changed, "1" wrong old password, "2" too short,
 * "3" a kind the complexity asks is missing, "4" a space, "5" the same as the old one; RTN00003 no session.
 */
final class PasswordRoutes {
    static boolean handles(StandInServer.Request r) { return r.path.endsWith("/change_password.do"); }

    static StandInServer.Reply reply(StandInServer srv, StandInServer.Request r) {
        String login = srv.trading.sessions.get(r.param("sessionId", "")), old = r.param("oldPwd", ""), pwd = r.param("newPwd", "");
        if (login == null) return StandInServer.Reply.json(Json.obj("returnCode", "RTN00003", "returnMsg", "session expired"));
        String min = "8", kinds = "";
        for (String[] p : Alerts.PARAMS) {
            if (p[0].equals("PASSWORD_MIN_LENGTH")) min = p[1];
            if (p[0].equals("PASSWORD_COMPLEXITY")) kinds = p[1];
        }
        String code = "0", msg = "";
        for (String[] a : srv.market.accounts) if (a[1].equals(login) && !a[2].equals(old)) { code = "1"; msg = "wrong password"; }
        if (code.equals("0") && pwd.length() < Integer.parseInt(min)) { code = "2"; msg = "at least " + min + " characters"; }
        if (code.equals("0") && (kinds.contains("L") && !pwd.matches(".*[a-z].*") || kinds.contains("U") && !pwd.matches(".*[A-Z].*")
                || kinds.contains("N") && !pwd.matches(".*[0-9].*") || kinds.contains("S") && !pwd.matches(".*[^A-Za-z0-9 ].*"))) { code = "3"; msg = "needs " + kinds; }
        if (code.equals("0") && pwd.contains(" ")) { code = "4"; msg = "no spaces"; }
        if (code.equals("0") && pwd.equals(old)) { code = "5"; msg = "same as the old password"; }
        if (code.equals("0")) for (String[] a : srv.market.accounts) if (a[1].equals(login)) a[2] = pwd;
        return StandInServer.Reply.json(Json.obj("returnCode", code, "returnMsg", msg));
    }
}
