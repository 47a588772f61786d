// Stand-in for the app's servers (HTTP lists/quotes/trade API/push, the streaming quote WebSockets, the trading WebSocket): one local server on a free port, reached as an HTTP(S) proxy.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * The app's hosts (*.example, listed in stubs/hosts) reach this server through the JVM's proxy settings, which
 * start() sets: http.proxyHost/https.proxyHost = 127.0.0.1 and the free port. Plain requests arrive in proxy
 * (absolute) form; https/wss arrive as CONNECT tunnels, in which this server speaks TLS with a certificate made
 * for the hosts of stubs/hosts and trusted by the JVM (javax.net.ssl.trustStore and the default SSLContext).
 * WebSocket upgrades on any host: path containing "websocket" = US streaming quotes (Feeds.us), "hkfeed" = the
 * HK/A-share feed (Feeds.hk), "api" on the trade hosts = the trading socket (Trading).
 */
public final class StandInServer {
    private static StandInServer running;

    final Market market;
    final Trading trading;
    final Feeds feeds;
    final Routes routes;
    private final ServerSocket server;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stand-in"); t.setDaemon(true); return t; });
    final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> { Thread t = new Thread(r, "stand-in-tick"); t.setDaemon(true); return t; });
    private final SSLContext serverTls;
    /** Under Robolectric, Conscrypt is the first security provider and the JDK's own TLS can't start beside it: the server's TLS then uses Conscrypt. */
    private SSLContext conscryptTls;
    private javax.net.ssl.KeyManager[] keyManagers;
    private final List<Socket> sockets = new ArrayList<>();
    /** Every request line seen, newest last (tests read it to see that a call reached the stand-in). */
    public final List<String> log = new java.util.concurrent.CopyOnWriteArrayList<>();

    private StandInServer(int port, Path base) throws Exception {
        market = new Market(base.resolve("stubs/data/market.txt"));
        trading = new Trading(this);
        feeds = new Feeds(this);
        routes = new Routes(this);
        serverTls = tls(base);
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        pool.execute(this::acceptLoop);
        timer.scheduleAtFixedRate(this::tick, 1, 1, TimeUnit.SECONDS);
    }

    /** Starts the stand-in on a free port (once per JVM; later calls return the running one) and points the JVM at it. */
    public static synchronized StandInServer start() {
        if (running != null) return running;
        try {
            Path base = Paths.get(System.getProperty("standin.base", ".")).toAbsolutePath();
            running = new StandInServer(Integer.getInteger("standin.port", 0), base);
            running.useFromThisJvm();
            return running;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    /** Stops the stand-in and closes every socket (the app sees its connections drop). */
    public static synchronized void stop() {
        if (running == null) return;
        running.close();
        running = null;
    }

    public static StandInServer get() { return running; }

    /** Opens a trading session for a login of stubs/data (as the trade login does); returns its session id. */
    public String trading_open(String loginId) { return trading.openSession(loginId); }

    /** The token the stand-in's logins hand out for a user (the US feed's login checks it). */
    public String tokenFor(String userId) { return Routes.token(userId); }

    /** Push registrations by token: product, uid, lang, clientChannel and "type.<id>" -> status. */
    public java.util.Map<String, java.util.Map<String, String>> pushRegistrations() { return routes.pushTokens; }

    public int port() { return server.getLocalPort(); }

    /** Drops every open WebSocket (the app's reconnect logic then takes over); the server keeps listening. */
    public void dropSockets() {
        feeds.dropAll();
        trading.dropAll();
    }

    /** Moves a price (e.g. from a test) and pushes it to the feeds' subscribers; the walk then leaves that code alone until releasePrices(). */
    public void setPrice(String code, double price) {
        Market.Inst s = market.get(code);
        market.held.add(s.code);
        market.move(s, price, s.lot);
        feeds.pushQuotes(java.util.Collections.singletonList(s.code));
        trading.matchOrders();
    }

    /** Lets the once-a-second walk move again the codes whose price a test set. */
    public void releasePrices() {
        market.held.clear();
    }

    private void tick() {
        try {
            List<String> changed = market.tick();
            feeds.pushQuotes(changed);
            trading.matchOrders();
            feeds.heartbeat();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    private void useFromThisJvm() throws Exception {
        String port = String.valueOf(port());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", port);
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", port);
        SSLContext client = SSLContext.getInstance("TLS");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trustStore);
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    private KeyStore trustStore;

    /** A key pair and certificate for the hosts of stubs/hosts, made once with the JDK's keytool into the temp folder. */
    private SSLContext tls(Path base) throws Exception {
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file", base.resolve("stubs/hosts").toString()));
        StringBuilder san = new StringBuilder("dns:localhost,ip:127.0.0.1");
        for (String line : Files.readAllLines(hosts)) {
            String[] f = line.trim().split("\\s+");
            if (f.length < 2 || f[0].startsWith("#")) continue;
            for (int k = 1; k < f.length; k++) san.append(",dns:").append(f[k]);
        }
        String hash = Integer.toHexString(san.toString().hashCode());
        File dir = new File(System.getProperty("java.io.tmpdir"), "stand-in-tls-" + hash);
        File keys = new File(dir, "keys.p12"), trust = new File(dir, "trust.p12"), cert = new File(dir, "stand-in.cer");
        char[] pw = "stand-in".toCharArray();
        if (!trust.exists()) {
            dir.mkdirs();
            String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
            run(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=stand-in", "-ext", "SAN=" + san, "-keystore", keys.getPath(), "-storetype", "PKCS12", "-storepass", "stand-in");
            run(keytool, "-exportcert", "-alias", "stand-in", "-keystore", keys.getPath(), "-storepass", "stand-in", "-file", cert.getPath());
            File part = new File(dir, "trust.part");
            run(keytool, "-importcert", "-noprompt", "-alias", "stand-in", "-file", cert.getPath(), "-keystore", part.getPath(),
                    "-storetype", "PKCS12", "-storepass", "stand-in");
            part.renameTo(trust);
        }
        System.setProperty("javax.net.ssl.trustStore", trust.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        trustStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(trust.toPath())) { trustStore.load(in, pw); }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keys.toPath())) { ks.load(in, pw); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        keyManagers = kmf.getKeyManagers();
        ctx.init(keyManagers, null, null);
        return ctx;
    }

    private synchronized SSLContext serverTls() throws Exception {
        java.security.Provider conscrypt = java.security.Security.getProvider("Conscrypt");
        if (conscrypt == null) return serverTls;
        if (conscryptTls == null || conscryptTls.getProvider() != conscrypt) {
            conscryptTls = SSLContext.getInstance("TLS", conscrypt);
            conscryptTls.init(keyManagers, null, null);
        }
        return conscryptTls;
    }

    private static void run(String... cmd) throws Exception {
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) throw new IOException(String.join(" ", cmd) + ": " + out);
    }

    private void close() {
        try { server.close(); } catch (IOException ignored) { }
        dropSockets();
        synchronized (sockets) {
            for (Socket s : sockets) try { s.close(); } catch (IOException ignored) { }
            sockets.clear();
        }
        timer.shutdownNow();
        pool.shutdownNow();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                synchronized (sockets) { sockets.add(s); }
                pool.execute(() -> serve(s, false, null));
            } catch (IOException | java.util.concurrent.RejectedExecutionException e) { // closed, or stop() shut the pool down
                return;
            }
        }
    }

    /** One parsed HTTP request. */
    public static final class Request {
        public String method, host, path, query = "", body = "";
        public boolean tls;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> params = new LinkedHashMap<>();

        public String param(String k) { return params.get(k); }
        public String param(String k, String def) { String v = params.get(k); return v == null ? def : v; }
    }

    /** One HTTP reply. */
    public static final class Reply {
        public int status = 200;
        public String type = "text/plain; charset=utf-8";
        public byte[] body;

        public static Reply text(String s) { Reply r = new Reply(); r.body = s.getBytes(StandardCharsets.UTF_8); return r; }
        public static Reply json(Object o) { Reply r = text(Json.write(o)); r.type = "application/json; charset=utf-8"; return r; }
        public static Reply status(int code, String s) { Reply r = text(s); r.status = code; return r; }
    }

    private void serve(Socket sock, boolean tls, String tunnelHost) {
        try {
            InputStream in = sock.getInputStream();
            OutputStream out = sock.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) return;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Request req = new Request();
                req.method = rl[0];
                req.tls = tls;
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0) req.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                // A CONNECT gets 200, and then this server speaks TLS on the same socket with its
                // own certificate, whatever host the tunnel names; the port after the colon is
                // ignored. A real proxy would instead open a connection to that host and port and
                // relay bytes both ways.
                if (req.method.equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    SSLSocket ssl = (SSLSocket) serverTls().getSocketFactory().createSocket(sock, "localhost", sock.getPort(), true);
                    ssl.setUseClientMode(false);
                    serve(ssl, true, rl[1].split(":")[0]);
                    return;
                }
                String target = rl[1];
                req.host = tunnelHost != null ? tunnelHost : req.headers.getOrDefault("host", "").split(":")[0];
                if (target.startsWith("http://") || target.startsWith("https://") || target.startsWith("ws://") || target.startsWith("wss://")) {
                    String rest = target.substring(target.indexOf("//") + 2);
                    int slash = rest.indexOf('/');
                    req.host = (slash < 0 ? rest : rest.substring(0, slash)).split(":")[0];
                    target = slash < 0 ? "/" : rest.substring(slash);
                }
                int q = target.indexOf('?');
                req.path = q < 0 ? target : target.substring(0, q);
                if (q >= 0) req.query = target.substring(q + 1);
                // Only Content-Length marks out a body, so a chunked request body is not decoded
                // and its chunk lines are read as the next request. An HTTP/1.1 server must accept
                // chunked bodies.
                int len = Integer.parseInt(req.headers.getOrDefault("content-length", "0"));
                if (len > 0) req.body = new String(in.readNBytes(len), StandardCharsets.UTF_8);
                parseParams(req.query, req.params);
                String ctype = req.headers.getOrDefault("content-type", "");
                if (!req.body.isEmpty() && !ctype.contains("json")) parseParams(req.body, req.params);
                synchronized (log) { log.add(req.method + " " + req.host + req.path + (req.query.isEmpty() ? "" : "?" + req.query) + (req.body.isEmpty() ? "" : " " + req.body)); }
                // The upgrade is granted on the Upgrade header alone, with no check of the key,
                // the version or the Connection header. A WebSocket server refuses a bad handshake
                // with an error status, while here a missing key still gets 101, with an accept
                // value hashed from the text "null".
                if ("websocket".equalsIgnoreCase(req.headers.get("upgrade"))) {
                    WebSocket ws = new WebSocket(sock, in, out);
                    String key = req.headers.get("sec-websocket-key");
                    String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                            .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.ISO_8859_1)));
                    out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\nSec-WebSocket-Accept: "
                            + accept + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    WebSocket.Listener l = routes.socket(req, ws);
                    ws.run(l);
                    return;
                }
                Reply reply;
                try {
                    reply = routes.handle(req);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    reply = Reply.status(500, String.valueOf(e));
                }
                out.write(("HTTP/1.1 " + reply.status + " " + (reply.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + reply.type
                        + "\r\nContent-Length: " + reply.body.length + "\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(reply.body);
                out.flush();
                // The connection stays open for another request unless the client sent Connection:
                // close, whatever HTTP version it used. An HTTP server closes an HTTP/1.0
                // connection without keep-alive after the reply.
                if ("close".equalsIgnoreCase(req.headers.get("connection"))) return;
            }
        } catch (Exception e) {
            // the peer went away
        } finally {
            try { sock.close(); } catch (IOException ignored) { }
            synchronized (sockets) { sockets.remove(sock); }
        }
    }

    static void parseParams(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e), v = e < 0 ? "" : kv.substring(e + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception ex) {
                into.put(k, v);
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return b.toString(StandardCharsets.UTF_8);
    }

    /** Runs the stand-in until killed: java -cp target/classes stubserver.StandInServer [port]. Prints the JVM settings that point an app at it. */
    public static void main(String[] args) throws Exception {
        if (args.length > 0) System.setProperty("standin.port", args[0]);
        StandInServer s = start();
        System.out.println("stand-in listening on 127.0.0.1:" + s.port());
        System.out.println("app JVM settings: -Djdk.net.hosts.file=stubs/hosts -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + s.port()
                + " -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=" + s.port() + " -Djavax.net.ssl.trustStore=" + System.getProperty("javax.net.ssl.trustStore")
                + " -Djavax.net.ssl.trustStorePassword=stand-in -Djavax.net.ssl.trustStoreType=PKCS12");
        Thread.currentThread().join();
    }
}
