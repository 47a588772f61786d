/*
 * Maps return codes from several sources (RTN codes, plain numeric codes, password-change,
 * forced-logout and ATH codes) to Android string resource ids, then turns a code plus an optional
 * message into the text to display. The static block fills one shared map once, when the class is
 * initialized, so every call to resolveMessage reads the same table. resolveMessage uses a
 * non-empty supplied message first, then the mapped resource text, then the generic unknown text.
 * For ATH codes it may add the code in brackets.
 */
package app.trade2;

import android.content.res.Resources;

import com.ettrade.ssplus.android.mib.R;

import java.util.HashMap;

public class ReturnCodeMessages {
    /**
     * Keys are matched exactly and case-sensitively, so "rtn00000" or "-01" finds nothing. The
     * field is public, static and non-final, so any caller can add, replace or reassign entries.
     * Such a change alters the result of every later resolveMessage call.
     */
    public static HashMap<String, Integer> messageIds;

    static {
        // The map is filled only here. The JVM finishes class initialization before any other code
        // can read messageIds.
        messageIds = new HashMap<String, Integer>();

        // Most RTN keys point to the string resource with the same name. A code absent from this
        // table, such as RTN00101, gives null from get and falls back to the unknown text unless a
        // message is supplied.
        messageIds.put("RTN00000", R.string.RTN00000);
        messageIds.put("RTN00001", R.string.RTN00001);
        messageIds.put("RTN00002", R.string.RTN00002);
        messageIds.put("RTN00003", R.string.RTN00003);
        messageIds.put("RTN00004", R.string.RTN00004);
        messageIds.put("RTN00005", R.string.RTN00005);
        messageIds.put("RTN00006", R.string.RTN00006);

        messageIds.put("RTN00100", R.string.RTN00100);
        messageIds.put("RTN00102", R.string.RTN00102);
        messageIds.put("RTN00103", R.string.RTN00103);

        messageIds.put("RTN00201", R.string.RTN00201);
        messageIds.put("RTN00202", R.string.RTN00202);
        messageIds.put("RTN00203", R.string.RTN00203);
        messageIds.put("RTN00204", R.string.RTN00204);
        messageIds.put("RTN00205", R.string.RTN00205);
        messageIds.put("RTN00206", R.string.RTN00206);
        messageIds.put("RTN00207", R.string.RTN00207);
        messageIds.put("RTN00208", R.string.RTN00208);
        messageIds.put("RTN00209", R.string.RTN00209);
        messageIds.put("RTN00210", R.string.RTN00210);
        messageIds.put("RTN00211", R.string.RTN00211);
        messageIds.put("RTN00212", R.string.RTN00212);
        messageIds.put("RTN00213", R.string.RTN00213);
        messageIds.put("RTN00214", R.string.RTN00214);
        messageIds.put("RTN00215", R.string.RTN00215);
        messageIds.put("RTN00216", R.string.RTN00216);
        messageIds.put("RTN00217", R.string.RTN00217);
        messageIds.put("RTN00218", R.string.RTN00218);
        messageIds.put("RTN00219", R.string.RTN00219);
        messageIds.put("RTN00220", R.string.RTN00220);
        // RTN00221 uses the RTN00209 string rather than a string of its own. Editing that resource
        // changes the text shown for both codes.
        messageIds.put("RTN00221", R.string.RTN00209);
        messageIds.put("RTN00222", R.string.RTN00222);

        // The lowercase aliases and their RTN_ forms resolve to shared strings. "unknown",
        // "RTN_UNKNOWN", "connection" and "RTN_CONNECTION" all show the same RTN_UNKNOWN text.
        // Only "timeout" has its own string here, so a connection failure looks the same as an
        // unrecognised code.
        messageIds.put("unknown", R.string.RTN_UNKNOWN);
        messageIds.put("RTN_UNKNOWN", R.string.RTN_UNKNOWN);
        messageIds.put("connection", R.string.RTN_UNKNOWN);
        messageIds.put("RTN_CONNECTION", R.string.RTN_UNKNOWN);
        messageIds.put("timeout", R.string.RTN_TIMEOUT);

        // The RTN004xx block maps to eipoalert strings instead of RTN-named resources. Renaming
        // those resources means changing these lines as well.
        messageIds.put("RTN00401", R.string.eipoalert_message_closed);
        messageIds.put("RTN00402", R.string.eipoalert_message_subscribed);
        messageIds.put("RTN00403", R.string.eipoalert_message_maginexceed);
        messageIds.put("RTN00404", R.string.eipoalert_message_postponed);
        messageIds.put("RTN00405", R.string.eipoalert_message_infoupdated);
        messageIds.put("RTN00406", R.string.eipoalert_message_maxloanexceed);
        messageIds.put("RTN00407", R.string.eipoalert_message_validationfailed);

        // Negative codes are stored as their decimal string form. A caller holding an int must
        // convert it exactly, so -3 becomes "-3".
        messageIds.put("-1", R.string.returncode_n1);
        messageIds.put("-2", R.string.returncode_n2);
        messageIds.put("-3", R.string.returncode_n3);
        messageIds.put("-4", R.string.returncode_n4);
        messageIds.put("-5", R.string.returncode_n5);
        messageIds.put("-6", R.string.returncode_n6);
        messageIds.put("-7", R.string.returncode_n7);
        messageIds.put("-8", R.string.returncode_n8);
        messageIds.put("-9", R.string.returncode_n9);
        messageIds.put("-10", R.string.returncode_n10);
        messageIds.put("-11", R.string.returncode_n11);
        messageIds.put("-12", R.string.returncode_n12);

        // "4" has no entry. That code shows the supplied message or the unknown text.
        messageIds.put("1", R.string.returncode_1);
        messageIds.put("2", R.string.returncode_2);
        messageIds.put("3", R.string.returncode_3);
        messageIds.put("5", R.string.returncode_5);
        messageIds.put("6", R.string.returncode_6);
        messageIds.put("7", R.string.returncode_7);
        messageIds.put("8", R.string.returncode_8);
        messageIds.put("9", R.string.returncode_9);

        // The 20000 series runs without gaps from 20000 to 20093, and 20113 is added separately
        // below. Codes 20094 to 20112 have no entry and fall back like any other unmapped code.
        messageIds.put("20000", R.string.returncode_20000);
        messageIds.put("20001", R.string.returncode_20001);
        messageIds.put("20002", R.string.returncode_20002);
        messageIds.put("20003", R.string.returncode_20003);
        messageIds.put("20004", R.string.returncode_20004);
        messageIds.put("20005", R.string.returncode_20005);
        messageIds.put("20006", R.string.returncode_20006);
        messageIds.put("20007", R.string.returncode_20007);
        messageIds.put("20008", R.string.returncode_20008);
        messageIds.put("20009", R.string.returncode_20009);
        messageIds.put("20010", R.string.returncode_20010);
        messageIds.put("20011", R.string.returncode_20011);
        messageIds.put("20012", R.string.returncode_20012);
        messageIds.put("20013", R.string.returncode_20013);
        messageIds.put("20014", R.string.returncode_20014);
        messageIds.put("20015", R.string.returncode_20015);
        messageIds.put("20016", R.string.returncode_20016);
        messageIds.put("20017", R.string.returncode_20017);
        messageIds.put("20018", R.string.returncode_20018);
        messageIds.put("20019", R.string.returncode_20019);
        messageIds.put("20020", R.string.returncode_20020);
        messageIds.put("20021", R.string.returncode_20021);
        messageIds.put("20022", R.string.returncode_20022);
        messageIds.put("20023", R.string.returncode_20023);
        messageIds.put("20024", R.string.returncode_20024);
        messageIds.put("20025", R.string.returncode_20025);
        messageIds.put("20026", R.string.returncode_20026);
        messageIds.put("20027", R.string.returncode_20027);
        messageIds.put("20028", R.string.returncode_20028);
        messageIds.put("20029", R.string.returncode_20029);
        messageIds.put("20030", R.string.returncode_20030);
        messageIds.put("20031", R.string.returncode_20031);
        messageIds.put("20032", R.string.returncode_20032);
        messageIds.put("20033", R.string.returncode_20033);
        messageIds.put("20034", R.string.returncode_20034);
        messageIds.put("20035", R.string.returncode_20035);
        messageIds.put("20036", R.string.returncode_20036);
        messageIds.put("20037", R.string.returncode_20037);
        messageIds.put("20038", R.string.returncode_20038);
        messageIds.put("20039", R.string.returncode_20039);
        messageIds.put("20040", R.string.returncode_20040);
        messageIds.put("20041", R.string.returncode_20041);
        messageIds.put("20042", R.string.returncode_20042);
        messageIds.put("20043", R.string.returncode_20043);
        messageIds.put("20044", R.string.returncode_20044);
        messageIds.put("20045", R.string.returncode_20045);
        messageIds.put("20046", R.string.returncode_20046);
        messageIds.put("20047", R.string.returncode_20047);
        messageIds.put("20048", R.string.returncode_20048);
        messageIds.put("20049", R.string.returncode_20049);
        messageIds.put("20050", R.string.returncode_20050);
        messageIds.put("20051", R.string.returncode_20051);
        messageIds.put("20052", R.string.returncode_20052);
        messageIds.put("20053", R.string.returncode_20053);
        messageIds.put("20054", R.string.returncode_20054);
        messageIds.put("20055", R.string.returncode_20055);
        messageIds.put("20056", R.string.returncode_20056);
        messageIds.put("20057", R.string.returncode_20057);
        messageIds.put("20058", R.string.returncode_20058);
        messageIds.put("20059", R.string.returncode_20059);
        messageIds.put("20060", R.string.returncode_20060);
        messageIds.put("20061", R.string.returncode_20061);
        messageIds.put("20062", R.string.returncode_20062);
        messageIds.put("20063", R.string.returncode_20063);
        messageIds.put("20064", R.string.returncode_20064);
        messageIds.put("20065", R.string.returncode_20065);
        messageIds.put("20066", R.string.returncode_20066);
        messageIds.put("20067", R.string.returncode_20067);
        messageIds.put("20068", R.string.returncode_20068);
        messageIds.put("20069", R.string.returncode_20069);
        messageIds.put("20070", R.string.returncode_20070);
        messageIds.put("20071", R.string.returncode_20071);
        messageIds.put("20072", R.string.returncode_20072);
        messageIds.put("20073", R.string.returncode_20073);
        messageIds.put("20074", R.string.returncode_20074);
        messageIds.put("20075", R.string.returncode_20075);
        messageIds.put("20076", R.string.returncode_20076);
        messageIds.put("20077", R.string.returncode_20077);
        messageIds.put("20078", R.string.returncode_20078);
        messageIds.put("20079", R.string.returncode_20079);
        messageIds.put("20080", R.string.returncode_20080);
        messageIds.put("20081", R.string.returncode_20081);
        messageIds.put("20082", R.string.returncode_20082);
        messageIds.put("20083", R.string.returncode_20083);
        messageIds.put("20084", R.string.returncode_20084);
        messageIds.put("20085", R.string.returncode_20085);
        messageIds.put("20086", R.string.returncode_20086);
        messageIds.put("20087", R.string.returncode_20087);
        messageIds.put("20088", R.string.returncode_20088);
        messageIds.put("20089", R.string.returncode_20089);
        messageIds.put("20090", R.string.returncode_20090);
        messageIds.put("20091", R.string.returncode_20091);
        messageIds.put("20092", R.string.returncode_20092);
        messageIds.put("20093", R.string.returncode_20093);

        messageIds.put("20113", R.string.returncode_20113);

        messageIds.put("changepwd_1", R.string.changepwd_1);
        messageIds.put("changepwd_2", R.string.changepwd_2);
        messageIds.put("changepwd_3", R.string.changepwd_3);
        messageIds.put("changepwd_4", R.string.changepwd_4);
        messageIds.put("changepwd_5", R.string.changepwd_5);
        messageIds.put("changepwd_6", R.string.changepwd_6);

        // Forced-logout keys join the prefix and the code with an underscore. The negative case is
        // the literal key "forcelogout_-4", so building the key from -4 must keep the minus sign.
        messageIds.put("forcelogout_1", R.string.returncode_forcelogout_1);
        messageIds.put("forcelogout_2", R.string.returncode_forcelogout_2);
        messageIds.put("forcelogout_3", R.string.returncode_forcelogout_3);
        messageIds.put("forcelogout_-4", R.string.returncode_forcelogout_n4);

        // ATH00034 has no entry. For that code, resolveMessage shows the supplied message, or the
        // unknown text when none is given. The code suffix rule in resolveMessage still applies
        // because the key contains "ATH".
        messageIds.put("ATH00001", R.string.tfa_common_error_content_ATH00001);
        messageIds.put("ATH00002", R.string.tfa_common_error_content_ATH00002);
        messageIds.put("ATH00003", R.string.tfa_common_error_content_ATH00003);
        messageIds.put("ATH00004", R.string.tfa_common_error_content_ATH00004);
        messageIds.put("ATH00005", R.string.tfa_common_error_content_ATH00005);
        messageIds.put("ATH00006", R.string.tfa_common_error_content_ATH00006);
        messageIds.put("ATH00007", R.string.tfa_common_error_content_ATH00007);
        messageIds.put("ATH00008", R.string.tfa_common_error_content_ATH00008);
        messageIds.put("ATH00009", R.string.tfa_common_error_content_ATH00009);
        messageIds.put("ATH00010", R.string.tfa_common_error_content_ATH00010);
        messageIds.put("ATH00011", R.string.tfa_common_error_content_ATH00011);
        messageIds.put("ATH00012", R.string.tfa_common_error_content_ATH00012);
        messageIds.put("ATH00013", R.string.tfa_common_error_content_ATH00013);
        messageIds.put("ATH00014", R.string.tfa_common_error_content_ATH00014);
        messageIds.put("ATH00015", R.string.tfa_common_error_content_ATH00015);
        messageIds.put("ATH00016", R.string.tfa_common_error_content_ATH00016);
        messageIds.put("ATH00017", R.string.tfa_common_error_content_ATH00017);
        messageIds.put("ATH00018", R.string.tfa_common_error_content_ATH00018);
        messageIds.put("ATH00019", R.string.tfa_common_error_content_ATH00019);
        messageIds.put("ATH00020", R.string.tfa_common_error_content_ATH00020);
        messageIds.put("ATH00021", R.string.tfa_common_error_content_ATH00021);
        messageIds.put("ATH00022", R.string.tfa_common_error_content_ATH00022);
        messageIds.put("ATH00023", R.string.tfa_common_error_content_ATH00023);
        messageIds.put("ATH00024", R.string.tfa_common_error_content_ATH00024);
        messageIds.put("ATH00025", R.string.tfa_common_error_content_ATH00025);
        messageIds.put("ATH00026", R.string.tfa_common_error_content_ATH00026);
        messageIds.put("ATH00027", R.string.tfa_common_error_content_ATH00027);
        messageIds.put("ATH00028", R.string.tfa_common_error_content_ATH00028);
        messageIds.put("ATH00029", R.string.tfa_common_error_content_ATH00029);
        messageIds.put("ATH00030", R.string.tfa_common_error_content_ATH00030);
        messageIds.put("ATH00031", R.string.tfa_common_error_content_ATH00031);
        messageIds.put("ATH00032", R.string.tfa_common_error_content_ATH00032);
        messageIds.put("ATH00033", R.string.tfa_common_error_content_ATH00033);
        messageIds.put("ATH00035", R.string.tfa_common_error_content_ATH00035);
        messageIds.put("ATH00036", R.string.tfa_common_error_content_ATH00036);
        messageIds.put("ATH00037", R.string.tfa_common_error_content_ATH00037);
        messageIds.put("ATH00038", R.string.tfa_common_error_content_ATH00038);
    }

    /**
     * Returns the display text for one code. safeReturnCode must be non-null: get accepts null,
     * but the contains call further down would throw. resources is used only when no non-empty
     * message is supplied, or when the code suffix rule reads the unknown text. Example: "20005"
     * with a null message gives the returncode_20005 text. "20005" with "Order rejected" gives
     * "Order rejected".
     */
    public static String resolveMessage(String safeReturnCode, Resources resources, String safeReturnMessage) {
        // The lookup runs even when a supplied message will win. messageId is only used in the
        // else branch.
        Integer messageId = messageIds.get(safeReturnCode);
        String rtnMessage = null;
        // Null and "" are treated alike, so an empty message never hides the local resource text.
        if ((safeReturnMessage != null) && !safeReturnMessage.equals("")) {
            rtnMessage = safeReturnMessage;
        }
        else if (messageId != null) {
            // getText returns a CharSequence that may carry styling. toString keeps only the plain
            // characters, which lets the suffix below be appended as ordinary text.
            rtnMessage = resources.getText(messageId).toString();
        }
        // This is reached when the message is null or empty and the code is not in the map. For
        // example, code "4" with message null shows the RTN_UNKNOWN text. After this step
        // rtnMessage is never null.
        if (rtnMessage == null) {
            rtnMessage = resources.getText(R.string.RTN_UNKNOWN).toString();
        }
        // very special handling of TFA return codes -> display the
        // TFA specific errorCode together with the generic message
        if (safeReturnCode.contains("ATH") && (safeReturnMessage != null) && !safeReturnMessage.contains("ATH")) {
            rtnMessage += " ("+safeReturnCode+")";
        }
        // The result is either the supplied message, a resource text or the unknown text, possibly
        // with the bracketed ATH code added.
        return rtnMessage;
    }
}
