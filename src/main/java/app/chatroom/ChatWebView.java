/*
 * Keeps one process-wide WebView for the chat page, together with its callback, in static fields,
 * and passes page events on to that callback. initialize builds the view and sends the login
 * request; whether the login succeeds or fails, it then loads the home URL with the locale in
 * place of [DOMAIN]. After every finished load, onPageFinished injects the login script unless
 * ChatScripts reports the login incomplete, and marks the page loaded. Every event checks for a
 * null callback, so events that come before setCallback or after release are dropped. release
 * tears down the view, the callback and the session, and the next getInstance builds a new view.
 */
package app.chatroom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONException;
import org.json.JSONObject;

import app.log.AppFacade;
import app.log.Logger;

/**
 * The one chat WebView of the process. MainActivity creates it at start for a logged-in user with
 * the chat feature (initialize): it asks the chat login for the session (url, userId, accessToken,
 * sessionId), loads ChatScripts.homeUrl and, once the page is loaded, logs in through
 * chat.deviceBridge.login. ChatRoomFragment takes the view (getInstance), adds it to its layout and
 * receives the page's events through ChatCallback. The page calls back through the "device"
 * javascript interface: command(json) for chat commands, roomState(text) for the room state.
 */
public class ChatWebView extends WebView {

    public interface ChatCallback {
        void onChatCommand(WebView view, JSONObject json) throws JSONException;

        void onInterceptRequest(WebView view, String url);

        void onPageLoaded();

        void onRoomState(String result);

        void onProgress(WebView view, int newProgress);

        void onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                WebChromeClient.FileChooserParams fileChooserParams);

        void onOpenFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture);

        /** The page scrolled (the room uses it to fold the upper panel back open). */
        void onScrollChange();
    }

    private static final String logTag = "ChatWebView";
    private static ChatWebView instance;
    /**
     * This field is static, so one callback serves the single view; setCallback replaces any
     * earlier callback and release clears it.
     */
    private static ChatCallback callback;
    /**
     * Set true after each finished page load, and reset to false by initialize and release; other
     * classes can read it.
     */
    public static boolean pageLoaded = false;
    /**
     * The wall-clock milliseconds at which initialize began; it stays 0 until then.
     */
    public static long loadStartTime = 0;

    public ChatWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // File access is turned off, while JavaScript and DOM storage are on for the chat page.
        settings.setAllowFileAccess(false);
        // The page reaches Bridge through the window object named "device", and only its
        // @JavascriptInterface methods can be called from there.
        addJavascriptInterface(new Bridge(), "device");
        setWebViewClient(new WebViewClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                final String url = request.getUrl().toString();
                // Each resource request is reported from a WebView background thread, not the main
                // thread; returning null lets the WebView load the resource normally.
                if (callback != null) callback.onInterceptRequest(view, url);
                return null;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Page starts are reported through the same onInterceptRequest call as resource
                // requests.
                if (callback != null) callback.onInterceptRequest(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // This runs after every finished load, later navigations included, so the login
                // script is sent again on each load once the login is complete.
                if (!ChatScripts.isLoginIncomplete()) view.loadUrl(ChatScripts.buildLoginScript());
                pageLoaded = true;
                if (callback != null) callback.onPageLoaded();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (callback != null) callback.onProgress(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // With no callback, returning false makes the WebView cancel the chooser;
                // returning true leaves it to the callback to answer filePathCallback.
                if (callback == null) return false;
                callback.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                return true;
            }

            // the old (hidden) chooser entry of WebViews before Lollipop
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // This is not an override, so it runs only when a WebView calls it by name.
                if (callback != null) callback.onOpenFileChooser(uploadMsg, acceptType, capture);
            }
        });
    }

    /** Events of the page, on the WebView's javascript thread: handed to the callback on the main thread. */
    private class Bridge {
        @JavascriptInterface
        public void command(final String json) {
            post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The JSON is parsed on the main thread; invalid JSON is logged and
                        // dropped, and a JSONException thrown by the callback itself is logged the
                        // same way.
                        if (callback != null) callback.onChatCommand(ChatWebView.this, new JSONObject(json));
                    } catch (JSONException e) {
                        Logger.error(logTag, "bad command " + json);
                    }
                }
            });
        }

        @JavascriptInterface
        public void roomState(final String result) {
            post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf turns a null from the page into the text "null".
                    if (callback != null) callback.onRoomState(String.valueOf(result));
                }
            });
        }
    }

    /**
     * Creates the view and starts the chat login; the page is loaded once the session is known
     * (a failed login still loads the page, which then shows its own login state).
     */
    public static void initialize(Activity activity) {
        // Later calls return at once while a view exists, so each view runs only one login.
        if (instance != null) return;
        instance = new ChatWebView(activity);
        pageLoaded = false;
        loadStartTime = System.currentTimeMillis();
        ChatScripts.sendLoginRequest(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // optString turns a missing key into empty text instead of throwing, so a
                    // partial reply still sets a session.
                    ChatScripts.setSession(json.optString("url"), json.optString("userId"),
                            json.optString("accessToken"), json.optString("sessionId"));
                } catch (JSONException e) {
                    Logger.error(logTag, "chat login reply " + response);
                }
                // The instance check covers a release that happens while the login is pending;
                // after a bad reply is logged, the page still loads.
                if (instance != null) instance.loadUrl(ChatScripts.homeUrl.replace("[DOMAIN]", app.login.AppConfig.localeName));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (instance != null) instance.loadUrl(ChatScripts.homeUrl.replace("[DOMAIN]", app.login.AppConfig.localeName));
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Every scroll change is reported, whatever its direction or size.
        if (callback != null) callback.onScrollChange();
    }

    public static ChatWebView getInstance() {
        // If nothing has been initialized, the current activity is used to create the view.
        if (instance == null) initialize(AppFacade.getCurrentActivity());
        // A view can have only one parent, and adding one that still has a parent throws
        // IllegalStateException, so the view is detached first and the caller can add it to a new
        // layout.
        if (instance.getParent() != null) ((ViewGroup) instance.getParent()).removeView(instance);
        return instance;
    }

    public static void setCallback(ChatCallback chatCallback) {
        callback = chatCallback;
    }

    /** Drops the view and the session; the next getInstance/initialize starts afresh. */
    public static void release() {
        if (instance != null) {
            if (instance.getParent() != null) ((ViewGroup) instance.getParent()).removeView(instance);
            // A destroyed WebView must not be used again, which is why instance is set to null
            // right after.
            instance.destroy();
        }
        instance = null;
        callback = null;
        pageLoaded = false;
        ChatScripts.clearSession();
    }
}
