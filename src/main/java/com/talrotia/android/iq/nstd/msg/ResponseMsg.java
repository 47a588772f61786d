/*
 * Base for response messages: holds a string return code and a message. The code starts at SUCCESS
 * ("0"), and the negative constants name error codes; isSuccessful tests for exact equality with
 * "0".
 */
package com.talrotia.android.iq.nstd.msg;

public class ResponseMsg extends MsgBase {
    public static final String ERR_GENERAL = "-1";
    public static final String ERR_MSG_FORMAT = "-2";
    public static final String ERR_NOT_READY_LOGIN_REJ = "-4";
    public static final String ERR_NOT_READY_TRADING_REJ = "-5";
    public static final String ERR_SESSION_EXPIRED = "-3";
    public static final String ERR_UNAUTHORIZED_OP = "-6";
    public static final String SUCCESS = "0";
    /**
     * Because the default is SUCCESS, a response whose code is never set reports itself as
     * successful.
     */
    private String returnCode = SUCCESS;
    private String returnMsg;

    public String getReturnCode() {
        return returnCode;
    }

    public String getReturnMsg() {
        return returnMsg;
    }

    public boolean isSuccessful() {
        // String equality, so "-3" and any other code gives false. A null code set through
        // setReturnCode throws NullPointerException here.
        return getReturnCode().equals(SUCCESS);
    }

    public void setReturnCode(String returnCode) {
        this.returnCode = returnCode;
    }

    public void setReturnMsg(String returnMsg) {
        this.returnMsg = returnMsg;
    }
}
