/*
 * Static entry points for two-factor and TOTP server calls. Most build an endpoint from
 * AppConfig.currency plus a fixed command name and pass it, with a post body, to
 * RequestCommand.send4StringCommon; results come back through the given Volley listener or error
 * listener. tfaLoginTime is updated on each tfaLogin call, and lastSyncTime is not written in this
 * class.
 */
package app.tfa;

import app.login.AppConfig;
import app.login.LoginView;
import app.log.AppFacade;
import com.talrotia.library.android.request.RequestCommand;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

public class TfaRequests {
	private static final String totpAuthUrl = AppConfig.currency + "totpAuth";
	public static long tfaLoginTime;
	public static long lastSyncTime;

	public static void getCsPhoneNumber(Response.Listener<String> listener, Response.ErrorListener errorListener, String stockCode) {
		// The customer-service number URL comes from a string resource. It is filled with the
		// trade domain template, with "[DOMAIN]" replaced by the stock code, and then with the
		// stock code again.
		String url = AppFacade.getFormattedString(R.string.tfa_get_CS_phone_number_url, app.trade2.AppConfig.tradeDomainTemplate.replace("[DOMAIN]", stockCode), stockCode);
		RequestCommand.send4StringCommon(listener, errorListener, url, "");
	}

	public static void requestLoginStatus(Response.Listener<String> listener, Response.ErrorListener errorListener, String sessionId) {
		// The session id is sent as the entire request body.
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "loginStatus", sessionId);
	}

	public static void getSystemParams(Response.Listener<String> listener, Response.ErrorListener errorListener, String paramIds) {
		// For example, paramIds "A,B" sends the body "paramIds=A,B"; no URL encoding is applied
		// here.
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "sysParam", "paramIds=" + paramIds);
	}

	public static void tfaLogin(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		// The timestamp is taken before sending, so it marks when the request went out, not when a
		// reply arrived.
		tfaLoginTime = TfaUtils.getCurrentTimestamp();
		if(LoginView.getLoginCallback()!=null) {
			// When a login callback exists, it logs the endpoint and the post data joined by "|".
			LoginView.getLoginCallback().log("sendTFALogin", AppConfig.currency + "tfaLogin|" + postData);
		}
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "tfaLogin", postData);
	}

	public static void tfaRevoke(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "tfaRevoke", postData);
	}

	public static void sendCommand(Response.Listener<String> listener, Response.ErrorListener errorListener, String cmd, String postData) {
		// Unlike the other methods, cmd is used as the complete endpoint with no currency prefix.
		RequestCommand.send4StringCommon(listener, errorListener, cmd, postData);
	}

	public static void totpLogin(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "totpLogin", postData);
	}

	public static void totpRegister(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "totpRegister", postData);
	}

	public static void totpResend(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "totpResend", postData);
	}

	public static void totpStartRegistration(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "totpStartRegistration", postData);
	}

	public static void getUserInfo(Response.Listener<String> listener, Response.ErrorListener errorListener, String postData) {
		RequestCommand.send4StringCommon(listener, errorListener, AppConfig.currency + "userInfo", postData);
	}
}
