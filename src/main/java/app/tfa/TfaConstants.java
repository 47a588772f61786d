/*
 * Mutable static TFA state: auth-type codes that getRegMessage compares, plus an auth flag, label
 * and value.
 */
package app.tfa;

public class TfaConstants {
	public static String emailType = "E";
	public static String smsType = "S";

	public static boolean authFlag = false;
	public static String authLabel;
	public static String authValue;
}
