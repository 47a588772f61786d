// Stand-in for the trade server's two-factor routes (/i/userInfo, totpStartRegistration, totpRegister, totpAuthAfterLogin, loginStatus, totpAuthByTokenDevice, tfaRevoke) and another device's login waiting for approval.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user of these routes is the login of the open trading session (the app sends no session with them). Registration:
 * totpStartRegistration keeps a Base32 secret and a code "PREFIX-123456" for the login and "mails" it (mail(login));
 * totpRegister takes the code's digits (otRegCode) and binds deviceId (the SHA-256 hash, Base64) to the login, answering the
 * secret AES-encrypted as app/tfa/AesCipher does, under deviceId + "|" + the locale name (the host's second label).
 * TOTP (HMAC-SHA256, 6 digits, 30 s, as app/otp) is checked at the current step and the one before. A tfaLogin from a device
 * the login is not bound to (or naming none), with the right password, gets a session and waits for approval: loginStatus of
 * the bound device answers os, browser (from its User-Agent), randomAuthKey, currentTime and expiryTime (yyyyMMddHHmmss,
 * 2 minutes); the approval (totpAuthByTokenDevice) needs the key and a valid TOTP, and pushes totpAuth to the waiting
 * session's trading socket. tfaRevoke (settings' unregister) drops the login's secret and its bound devices. Until a device
 * is bound, the trading login of a user whose A line names a 2FA status (field 15) answers it as tfAuthStatus (bound()).
 * Return codes: "0" ok, ATH00002 wrong code, ATH00004 wrong TOTP, "-7" no login waiting.
 */
public final class TfaRoutes {
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String[]> codes = new ConcurrentHashMap<>(); // login -> {secret, prefix, digits}
    private static final Map<String, String> secrets = new ConcurrentHashMap<>(); // login -> secret
    private static final Map<String, String> devices = new ConcurrentHashMap<>(); // deviceId -> login
    private static final Map<String, String[]> waiting = new ConcurrentHashMap<>(); // login -> {os, browser, key, start, end, sessionId}
    private static final Map<String, String> mails = new ConcurrentHashMap<>();

    /** The last mail the stand-in sent to a login (the registration code). */
    public static String mail(String login) { return mails.get(login); }

    /** Whether a device is bound to the login. */
    static boolean bound(String login) { return devices.containsValue(login); }

    static StandInServer.Reply handle(StandInServer srv, StandInServer.Request r) {
        String cmd = r.path.substring(r.path.lastIndexOf('/') + 1), dev = r.param("deviceId", "");
        if (!r.path.startsWith("/i/") || !Arrays.asList("tfaLogin", "loginStatus", "totpAuthByTokenDevice", "userInfo", "totpStartRegistration", "totpRegister", "totpAuthAfterLogin", "tfaRevoke").contains(cmd)) return null;
        if (cmd.equals("tfaLogin")) return devices.containsKey(dev) ? null : otherDevice(srv, r, dev);
        if (cmd.equals("loginStatus") || cmd.equals("totpAuthByTokenDevice")) {
            String login = devices.get(dev);
            String[] w = login == null ? null : waiting.get(login);
            if (w == null || Long.parseLong(w[4]) < Long.parseLong(now(0))) return StandInServer.Reply.json(Json.obj("returnCode", "-7", "returnMsg", "no login waiting"));
            if (cmd.equals("loginStatus")) return ok("os", w[0], "browser", w[1], "randomAuthKey", w[2], "currentTime", now(0), "expiryTime", w[4]);
            if (!w[2].equals(r.param("randomAuthKey")) || !totpOk(login, r.param("totp"))) return StandInServer.Reply.json(Json.obj("returnCode", "ATH00004", "returnMsg", "wrong code"));
            waiting.remove(login);
            srv.trading.pushTo(w[5], Json.obj("msgType", "totpAuth", "msgRef", "0", "returnCode", "0", "sessionId", w[5]));
            return ok();
        }
        String login = null;
        for (String l : srv.trading.sessions.values()) login = l;
        if (login == null) return StandInServer.Reply.json(Json.obj("returnCode", "RTN00003", "returnMsg", "session expired"));
        switch (cmd) {
            case "userInfo":
                return ok("username", login, "maskedEmail", login.charAt(0) + "***@mail.example", "maskedPhone", "****" + Math.abs(login.hashCode() % 10000), "sendOtpType", "E");
            case "totpStartRegistration": {
                String[] c = {base32(10), base32(3).substring(0, 4), String.format("%06d", RANDOM.nextInt(1000000))};
                codes.put(login, c);
                mails.put(login, "Your registration code: " + c[1] + "-" + c[2]);
                return ok("otRegCodePrefix", c[1]);
            }
            case "totpRegister": {
                String[] c = codes.get(login);
                if (c == null || !c[2].equals(r.param("otRegCode"))) return StandInServer.Reply.json(Json.obj("returnCode", "ATH00002", "returnMsg", "wrong registration code"));
                codes.remove(login);
                secrets.put(login, c[0]);
                devices.put(dev, login);
                return ok("mobileSecurityKey", aes(dev + "|" + r.host.split("\\.")[1], c[0]));
            }
            case "tfaRevoke": {
                secrets.remove(login);
                devices.values().removeIf(login::equals);
                return ok("returnMsg", "");
            }
            default: // totpAuthAfterLogin
                return totpOk(login, r.param("totp")) ? ok() : StandInServer.Reply.json(Json.obj("returnCode", "ATH00004", "returnMsg", "wrong code"));
        }
    }

    private static StandInServer.Reply otherDevice(StandInServer srv, StandInServer.Request r, String dev) {
        for (String[] a : srv.market.accounts) {
            if (a[1].equals(r.param("loginId")) && a[2].equals(r.param("password")) && secrets.containsKey(a[1])) {
                String ua = r.headers.getOrDefault("user-agent", ""), os = ua.contains("(") ? ua.substring(ua.indexOf('(') + 1, ua.indexOf(')')).split(";")[0] : "Unknown";
                String sid = "SID" + base32(5);
                srv.trading.sessions.put(sid, a[1]); // its own session; the login's other sessions stay
                waiting.put(a[1], new String[]{os, ua.contains(" ") ? ua.substring(ua.lastIndexOf(' ') + 1) : ua, base32(5), now(0), now(120), sid});
                return ok("tfAuthStatus", "R", "totpPrefix", "", "authTimeoutDuration", "200", "isRegDevice", "N", "sessionId", sid, "clientId", a[3], "firstLogin", "N");
            }
        }
        return null;
    }

    private static StandInServer.Reply ok(Object... kv) {
        Map<String, Object> o = Json.obj(kv);
        o.put("returnCode", "0");
        return StandInServer.Reply.json(o);
    }

    private static String now(int plusSeconds) {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date(System.currentTimeMillis() + plusSeconds * 1000L));
    }

    private static String base32(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < bytes * 8; i += 5) s.append("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".charAt(((((b[i / 8] & 0xff) << 8) | (i / 8 + 1 < bytes ? b[i / 8 + 1] & 0xff : 0)) >> (11 - i % 8)) & 31));
        return s.toString();
    }

    /** The code at the current 30 s step or the one before, under the login's secret. */
    private static boolean totpOk(String login, String totp) {
        String secret = secrets.get(login);
        if (secret == null || totp == null) return false;
        long step = System.currentTimeMillis() / 30000;
        return totp.equals(totp(secret, step)) || totp.equals(totp(secret, step - 1));
    }

    static String totp(String secret, long step) {
        try {
            byte[] key = new byte[secret.length() * 5 / 8];
            for (int i = 0; i < key.length * 8; i++)
                if (("ABCDEFGHIJKLMNOPQRSTUVWXYZ234567".indexOf(secret.charAt(i / 5)) >> (4 - i % 5) & 1) == 1) key[i / 8] |= 0x80 >> (i % 8);
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "RAW"));
            byte[] h = mac.doFinal(java.nio.ByteBuffer.allocate(8).putLong(step).array());
            int o = h[h.length - 1] & 0xf;
            int bin = (h[o] & 0x7f) << 24 | (h[o + 1] & 0xff) << 16 | (h[o + 2] & 0xff) << 8 | (h[o + 3] & 0xff);
            return String.format("%06d", bin % 1000000);
        } catch (Exception e) {
            return "";
        }
    }

    /** AES-CBC/PKCS5, zero IV, key SHA-256 of the key text, Base64: as app/tfa/AesCipher.encrypt. */
    private static String aes(String key, String text) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8)), "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
