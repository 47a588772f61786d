package app.session;

import android.util.Log;

import app.analytics.AppEvent2;
import app.network.ProcessorConfig;
import app.network.StatusCode;

import codec.Decoder;

import connection.SocketConnection;

import core.BaseInterceptor;

import okhttp3.WebSocket;

import market.Market2;

import websocket.WebSocketConnection;

/**
 * 连接
 */
public class Connection extends BaseInterceptor {
    public Decoder decoder;
    public ProcessorConfig client;
    public Market2 region;
    public SocketConnection socket;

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
        AppEvent2 appEvent = new  AppEvent2(AppEvent2.CONNECTION_STATUS, null, this.region.toString(), statusCode);
        // Clearing the socket makes isConnected false and drops later commands.
        this.socket = null;
        this.client.getStreamFactory().publish(appEvent);

    }

    public void sendCommand(String str) {
        if (this.socket != null) {
            // Assumes the socket is a WebSocketConnection; any other type throws
            // ClassCastException.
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

    public boolean isConnected() {
        return this.socket != null;
    }

    /**
     * Returns null on any decoding failure.
     */
    public String decrypt(String str) {
        try {
            return this.decoder.decode(str);
        } catch (Exception e) {
            return null;
        }
    }

    public boolean hasActiveSession() {
        return client.getConnection() != null && client.getConnection().isActive();
    }

}
