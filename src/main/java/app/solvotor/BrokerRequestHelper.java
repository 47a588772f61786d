/*
 * Holds the shared broker-screen state (session id, the selected broker code and the current stock
 * code) and builds request URLs from it.
 */
package app.solvotor;

import app.resources.StringIds;

import com.talrotia.library.android.util.AppHelper;

public class BrokerRequestHelper {
	
	private static String sessionId;
	static String selectedCode = "1940";
	static String currentStockCode = "1";
	
	public static String getSessionId() {
		return sessionId;
	}
	
	public static void setSessionId(String sessionId) {
		BrokerRequestHelper.sessionId = sessionId;
	}
	
	/**
	 * Zero-pads a numeric code to at least four digits, e.g. "5" becomes "0005" and "12345" stays
	 * "12345"; non-numeric input is returned unchanged after the parse error is printed.
	 */
	public static String formatCode(String code) {
		try {
			int integer = Integer.parseInt(code);
			code = String.format("%04d", integer);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return code;
	}
	
	
	/**
	 * Puts selectedCode in the query when isSelectedCode is true and currentStockCode otherwise,
	 * then appends the broker type, user id and token.
	 */
	public static String buildRequestUrl(boolean isSelectedCode, String type) {
		if (isSelectedCode) {
			return AppHelper.getString2(StringIds.solvoTorUrl) +"?code=" + selectedCode + "&brokerType=" + type + "&uid=" +
					AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
		} else {
			return AppHelper.getString2(StringIds.solvoTorUrl) +"?code=" + currentStockCode + "&brokerType=" + type + "&uid=" +
					AppHelper.altUserId + "&token=" + AppHelper.getAltToken();
		}
	}
}
