/*
 * Request message whose constructor fixes its type to "tradeBook"; sessionId defaults to an empty
 * string, not null.
 */
package com.talrotia.android.iq.nstd.msg;

public class TradeBookRequest extends MsgBase {
    private String sessionId = "";

    public TradeBookRequest() {
        setMsgType("tradeBook");
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(String str) {
        this.sessionId = str;
    }
}
