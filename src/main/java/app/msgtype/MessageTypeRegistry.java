/*
 * Maps message-type strings to the MsgBase subclasses that represent them, and checks whether a
 * response reports success. The map is static and filled lazily: registerAll runs only from
 * isKnownType, and only while the map is empty. getMessageClass does not trigger that fill, so it
 * returns null for every type until isKnownType has been called at least once.
 */
package app.msgtype;

import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderBookResponse;
import com.talrotia.android.iq.nstd.msg.AlgoOrderConditionStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderStatusUpdate;
import com.talrotia.android.iq.nstd.msg.AlgoOrderUpdate;
import com.talrotia.android.iq.nstd.msg.ClientInfoResponse;
import com.talrotia.android.iq.nstd.msg.ConnectionUpdate;
import com.talrotia.android.iq.nstd.msg.ExChangeRateResponse;
import com.talrotia.android.iq.nstd.msg.ForceUserLogout;
import com.talrotia.android.iq.nstd.msg.HeartbeatResponse;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.OrderBookResponse;
import com.talrotia.android.iq.nstd.msg.OrderHistResponse;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;
import com.talrotia.android.iq.nstd.msg.ResumeSessionResponse;
import com.talrotia.android.iq.nstd.msg.SystemStatusUpdate;
import com.talrotia.android.iq.nstd.msg.TOTPAuthResponse;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.TradeHistResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import app.log.Logger;

/**
 * A registry to contain the mapping of message type to MsgBase derived classes.
 */
public class MessageTypeRegistry {
    /**
     * Shared by all callers; whether the map is empty is the only marker of whether registration
     * has happened.
     */
    private static Map<String, Class<? extends MsgBase>> messageClasses
            = new HashMap<String, Class<? extends MsgBase>>();


    /**
     * Get the message class which registered to handle the given message type.
     *
     * @param msgType message type to be find.
     * @return null if there is no handler registered,
     *         otherwise return the message class registered before.
     */
    public static Class<? extends MsgBase> getMessageClass(String msgType) {
        // Returns null both for unregistered types and for any type before the first isKnownType
        // call.
        return messageClasses.get(msgType);
    }

    private static void registerAll() {
        // Each key is put once, so no entry overwrites another; a repeated key would keep only the
        // class from its last put.
        messageClasses.put("tradeUpdate", UpdateResponse.class);
        messageClasses.put("accountInfo", AccountResponse.class);
        messageClasses.put("orderBook", OrderBookResponse.class);
        messageClasses.put("portfolio", PortfolioResponse.class);
        messageClasses.put("tradeBook", TradeBookResponse.class);

        messageClasses.put("heartbeat", HeartbeatResponse.class);
        messageClasses.put("resumeSession", ResumeSessionResponse.class);
        messageClasses.put("sysStatus", SystemStatusUpdate.class);
        messageClasses.put("forceLogout", ForceUserLogout.class);

        messageClasses.put("orderHist", OrderHistResponse.class);
        messageClasses.put("tradeHist", TradeHistResponse.class);
        messageClasses.put("connection", ConnectionUpdate.class);

        messageClasses.put("exRate", ExChangeRateResponse.class);
        messageClasses.put("clientInfo", ClientInfoResponse.class);
        messageClasses.put("totpAuth", TOTPAuthResponse.class);

        // algotrading
        messageClasses.put("algoOrderBook",AlgoOrderBookResponse.class);
        messageClasses.put("algoOrderUpdate",AlgoOrderUpdate.class);
        messageClasses.put("algoOrderStatusUpdate",AlgoOrderStatusUpdate.class);
        messageClasses.put("algoOrderConditionStatusUpdate",AlgoOrderConditionStatusUpdate.class);
    }

    public static boolean isKnownType(String msgType) {
        // The first call fills the map, so later lookups through either method see all entries.
        if (messageClasses.isEmpty()) {
            registerAll();
        }
        // A null msgType returns false, since HashMap accepts a null key and none is registered.
        return messageClasses.get(msgType) != null;
    }

    public static boolean checkResponse(ResponseMsg response) {
        // A null response throws a NullPointerException here.
        if (!response.isSuccessful()) {
            // The failure is logged with the response's type, return code and return message, each
            // formatted with %s, before returning false.
            Logger.error("MsgUtil",
                    String.format(Locale.getDefault(),
                            "Response [%s] returnCode [%s], returnMsg [%s].",
                            response.getMsgType(), response.getReturnCode(), response.getReturnMsg()));
            return false;
        }

        return true;
    }
}
