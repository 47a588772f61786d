/*
 * Fetches a URL with OkHttp and turns the JSON reply into a UserSession. requestResponse calls
 * fetch, parses the body into a map and builds the session from that map. Any exception on the way
 * is logged and turns into a null result. The call blocks the calling thread until the whole reply
 * has been read.
 */
package net.dortavik;

import android.util.Log;

import market.util.JsonUtils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

import app.session.UserSession;

public class LoginClient {

    public static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    /**
     * Each LoginClient has its own client, and OkHttp clients keep their own connection pool.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    public String fetch(String url) throws IOException {
        Request request = new Request.Builder().url(url).build();
        // execute() blocks until the response arrives; string() below reads the body to its end
        // and closes it.
        ResponseBody body = httpClient.newCall(request).execute().body();
        // A missing body throws NullPointerException, which requestResponse turns into a null
        // result.
        Objects.requireNonNull(body);
        return body.string();
    }

    /**
     * The string is used as the request URL. Returns null on any failure, including a network
     * error, a missing body or an unparseable response.
     */
    public UserSession requestResponse(String data) {
        try {
            LoginClient client = new LoginClient();
            String rc = client.fetch(data);
            return UserSession.fromMap(JsonUtils.parseMap(rc));
        } catch (Exception e) {
            Log.e("Ajax", e.toString(), e);
            return null;
        }
    }
}
