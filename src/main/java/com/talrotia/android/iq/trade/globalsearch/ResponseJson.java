/*
 * Public-field reply holder with a return code, a message and the returned list of Securities.
 */
package com.talrotia.android.iq.trade.globalsearch;

import java.util.List;

public class ResponseJson {
    public String returnCode;
    public String returnMsg;
    public List<Securities> securities;
}
