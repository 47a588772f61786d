/*
 * Holds the push server base URL, loading it lazily from string resources whenever it is unset or
 * empty; setServerUrl overrides it until it is cleared again.
 */
package app.push;

import android.text.TextUtils;

import app.resources.StringIds;

import com.talrotia.library.android.util.AppHelper;

public final class ServerConfig {
    private static String serverUrl;
    public static String getServerUrl(){
        if(TextUtils.isEmpty(serverUrl)){
            serverUrl = AppHelper.getString2(StringIds.pushServerUrl);
        }
        return serverUrl;
    }

    public static void setServerUrl(String url){
        serverUrl = url;
    }
}
