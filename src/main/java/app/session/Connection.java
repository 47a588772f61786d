/*
 * Runs the feed's WebSocket session for one market: the handler decrypts each incoming frame,
 * splits it into lines and passes each line to receive. receive turns login, heartbeat and
 * maintenance lines into events and sends quote and chart lines to the ResultCounters that
 * subscribers registered in the client's ResultCache. Outgoing commands go straight to the current
 * socket's WebSocket, and a close clears the socket and publishes a connection-status event. bind
 * sets client and region, which every event carries; until then receive ignores input.
 * backupHttpRequest is a separate blocking HTTP GET.
 */
package app.session;

import android.util.Log;

import app.analytics.NssEvent;
import app.network.ProcessorConfig;
import app.network.StatusCode;

import app.analytics.LoginAppEvent;
import app.socket.SocketConnection;
import app.websocket.WebSocketConnection;
import codec.Decoder;

import core.BaseInterceptor;

import okhttp3.WebSocket;

import market.Market2;

import app.chart2.Subscriber;
import app.network.HttpRequest;
import app.network.Response2;
import app.network.ResultCounter;
import app.network.SubscriptionEntry;
import app.storage.ResultCache;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 连接
 */
public class Connection extends BaseInterceptor {
    public Decoder decoder;
    public ProcessorConfig client;
    public Market2 region;
    public SocketConnection socket;
    /** The feed address a new WebSocketConnection opens. */
    public String endpoint = app.quote2.QuoteSubscriptionManager.defaultFeedUrl;
    /** Takes the socket's frames: server lines "kind,seq,rc,key,payload" (L login, H heartbeat, M maintenance, data). */
    public WebSocketConnection.Handler handler = new WebSocketConnection.Handler() {
        @Override
        public void onOpen() {
            if (client != null) {
                client.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.CONNECTED, "NssConnected", String.valueOf(region), null));
            }
        }

        @Override
        public void onMessage(String frame) {
            // A frame the decoder cannot read yields null and is dropped whole; otherwise each
            // non-empty line is handled on its own, in order.
            String text = decrypt(frame);
            if (text == null) return;
            for (String line : text.split("\n")) if (!line.isEmpty()) receive(line);
        }

        @Override
        public void onClosed(int code, String reason) {
            sendResponse(code, reason);
        }
    };

    public Connection() {
        this.decoder = new Decoder();
    }

    @Override
    public void bind(ProcessorConfig processorConfig) {
        this.client = processorConfig;
        this.region = Market2.valueOf(processorConfig.getUrl());
    }

    /**
     * 连接响应
     */
    public void sendResponse(int code, String message) {
         StatusCode  statusCode = new  StatusCode(code, message);
        NssEvent appEvent = new  NssEvent(NssEvent.CONNECTION_STATUS, null, this.region.toString(), statusCode);
        // Clearing socket makes isConnected false and makes sendCommand drop commands until a new
        // socket is set.
        this.socket = null;
        this.client.getStreamFactory().publishNssEvent(appEvent);

    }

    public void sendCommand(String str) {
        // Commands go out only over an open WebSocket; with no socket or no WebSocket they are
        // logged and dropped, not queued.
        if (this.socket != null) {
            WebSocket webSocket = ((WebSocketConnection) this.socket).webSocket;
            if (webSocket != null) {
                webSocket.send(str);
            } else {
                Log.e("NssConnection", "websocket is nil");
            }
        } else {
            Log.i("NetworkController", "connection lost, drop cmd: " + str);
        }
    }

    /** One server line: login answers become login events, heartbeats and maintenance NSS events, the rest data events. */
    public void receive(String line) {
        // The limit of 5 keeps any commas in the payload inside f[4]; lines with fewer fields are
        // ignored.
        String[] f = line.split(",", 5);
        if (f.length < 5 || client == null) return;
        String market = String.valueOf(region);
        switch (f[0]) {
            case "L":
                // The rc field maps "0" to success, "1" to failed, "2" to duplicated and anything
                // else to unknown; only success marks a WebSocketConnection as registered, and the
                // event carries the payload.
                int ec = f[2].equals("0") ? LoginAppEvent.NSS_LOGIN_SUCCESS
                        : f[2].equals("2") ? LoginAppEvent.NSS_LOGIN_DUPLICATED
                        : f[2].equals("1") ? LoginAppEvent.NSS_LOGIN_FAILED : LoginAppEvent.NSS_LOGIN_UNKNOWN;
                if (ec == LoginAppEvent.NSS_LOGIN_SUCCESS && socket instanceof WebSocketConnection) {
                    ((WebSocketConnection) socket).registered = true;
                }
                client.getStreamFactory().publishDataEvent(new LoginAppEvent(ec, null, market, f[4]));
                break;
            case "H":
                // The push channel is told of the heartbeat before the heartbeat event is
                // published.
                client.getScheduler().pushChannel.onHeartbeat();
                client.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.HEARTBEAT, "NssHeartbeat", market, f[4]));
                break;
            case "M":
                client.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.MAINTENANCE, "NssMaintenance", market, f[4]));
                break;
            case "Q":
                deliver(f[3], Arrays.asList(f[4].split("\\|")));
                break;
            case "C":
                // A chart payload is "period;bar|bar|...", so "C,7,0,700,1m;a|b" gives code 700,
                // period 1m and bars [a, b]; a missing or leading ';' (cut <= 0) drops the line.
                int cut = f[4].indexOf(';');
                if (cut > 0) deliverChart(f[3], f[4].substring(0, cut), Arrays.asList(f[4].substring(cut + 1).split("\\|")));
                break;
            default:
                client.getStreamFactory().publishNssEvent(new NssEvent(NssEvent.DATA, f[0], market, f));
        }
    }

    /**
     * A quote line's "fid=value" cells: each value is decoded (StorageDecodeDispatcher) into the
     * result counter that subscribers registered for the code and field (ResultCache, through
     * ChannelRegistry.addListener); each subscriber then gets the counters it is listed in.
     */
    public void deliver(String code, List<String> cells) {
        ResultCache cache = client.getCookies();
        // A LinkedHashMap gathers counters per subscriber, so each subscriber gets one deliver
        // call per line with all its updated counters, in the order they were first seen.
        Map<Subscriber, List<ResultCounter>> bySubscriber = new LinkedHashMap<>();
        for (String cell : cells) {
            int eq = cell.indexOf('=');
            // Cells without '=' or with an empty field id, and fields no one registered for the
            // code, are skipped.
            if (eq <= 0) continue;
            String fid = cell.substring(0, eq);
            ResultCounter counter = cache.find(code, fid);
            if (counter == null) continue;
            HttpRequest request = new HttpRequest(code);
            request.setMethod(fid);
            request.setUrl(fid);
            request.setBody(cell.substring(eq + 1));
            Response2 response = client.getSessionStore().decode(code, request);
            // If the session store yields no decoded response, the raw value after '=' is kept as
            // the response.
            if (response == null) response = new Response2(cell.substring(eq + 1));
            response.setCode(fid);
            counter.setResponse(response);
            // For "31=12.5|32=3" with both fields registered by subscriber S, S receives one call
            // with two counters.
            for (SubscriptionEntry entry : counter.getTasks()) {
                bySubscriber.computeIfAbsent(entry.getPayload(), k -> new ArrayList<>()).add(counter);
            }
        }
        for (Map.Entry<Subscriber, List<ResultCounter>> e : bySubscriber.entrySet()) {
            e.getKey().deliver(e.getValue(), region);
        }
    }

    /** A chart line's bars for one code and period go, as one counter, to the subscribers of that code and period. */
    public void deliverChart(String code, String period, List<String> bars) {
        ResultCounter counter = client.getCookies().find(code, period);
        if (counter == null) return;
        Response2 response = new Response2(new ArrayList<>(bars));
        response.setCode(period);
        counter.setResponse(response);
        // One list holding the single counter is built once and handed to every subscriber of the
        // code and period.
        List<ResultCounter> list = new ArrayList<>();
        list.add(counter);
        for (SubscriptionEntry entry : counter.getTasks()) {
            entry.getPayload().deliver(list, region);
        }
    }

    /** Plain GET of a list the feed serves over HTTP (trading days); null on any failure. */
    public String backupHttpRequest(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Connecting and reading each wait at most 15 seconds; the body is read to the end and
            // decoded as UTF-8, and the connection is disconnected even when reading fails.
            c.setConnectTimeout(15000);
            c.setReadTimeout(15000);
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toString("UTF-8");
            } finally {
                c.disconnect();
            }
        } catch (Exception e) {
            Log.e("NssConnection", "backupHttpRequest " + url, e);
            return null;
        }
    }

    public boolean isConnected() {
        return this.socket != null;
    }

    public String decrypt(String str) {
        try {
            return this.decoder.decode(str);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasActiveSession() {
        // Unlike isConnected, this asks the client's connection object rather than checking this
        // object's socket field.
        return client.getConnection() != null && client.getConnection().isActive();
    }

}
