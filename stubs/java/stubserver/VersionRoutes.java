// Stand-in for the app's version check (UpdateChecker: version/check) and the trade server's resource versions (MainActivity: version.txt).
package stubserver;

/**
 * version/check posts ver (the app's versionName) and channel; UpdateChecker reads errorCode, returnCode, returnMsg and url:
 * returnCode "0" when ver is the latest release (C|app_latest) or newer, "6" (an update offered) when it is older but not below
 * the lowest release still allowed (C|app_lowest), "7" (an update required) below that; url "" (the app then opens its store).
 * version.txt (a GET that sends nothing): imgVer, the login images' version (C|login_images), which MainActivity compares with
 * the one it kept to drop the cached images. No disVer: the stand-in serves no disclaimer files, so the app keeps its own text.
 */
final class VersionRoutes {
    static boolean handles(String path) { return path.endsWith("/version/check") || path.endsWith("/version.txt"); }

    static StandInServer.Reply reply(Market m, StandInServer.Request r) {
        if (r.path.endsWith("/version.txt")) return StandInServer.Reply.json(Json.obj("imgVer", m.contacts.getOrDefault("login_images", "0")));
        String ver = r.param("ver", "");
        String code = compare(ver, m.contacts.getOrDefault("app_latest", ver)) >= 0 ? "0"
                : compare(ver, m.contacts.getOrDefault("app_lowest", "")) >= 0 ? "6" : "7";
        return StandInServer.Reply.json(Json.obj("errorCode", "", "returnCode", code, "returnMsg", "", "url", ""));
    }

    /** Compares dotted versions number by number (3.0.10 after 3.0.9); a missing or non-numeric part counts as 0. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int k = 0; k < Math.max(x.length, y.length); k++) {
            int d = Integer.compare(part(x, k), part(y, k));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int part(String[] v, int k) {
        try {
            return k < v.length ? Integer.parseInt(v[k].trim()) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
