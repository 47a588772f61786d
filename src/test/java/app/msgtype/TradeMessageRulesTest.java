/*
 * Runs under a plain Application, so only the static parsing, response-check and host rules run,
 * with no login or socket.
 */
package app.msgtype;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.ForceUserLogout;
import com.talrotia.android.iq.nstd.msg.ResponseMsg;
import com.talrotia.library.android.util.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The rules the trading socket rests on: a message's class comes from its msgType, a returnCode other
// than "0" fails the response, and the trade hosts of a socket URL give way to the login's server.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class TradeMessageRulesTest {

    @Test
    public void messagesAreReadByTheirTypeAndCheckedByTheirReturnCode() {
        assertTrue(MessageTypeRegistry.isKnownType("accountInfo"));
        assertFalse(MessageTypeRegistry.isKnownType("noSuchType"));
        // The cast shows that accountInfo parses to AccountResponse, and that the nested accounts
        // array is read into objects with their fields.
        AccountResponse acc = (AccountResponse) TradeConnection.parseMessage(
                "{\"msgType\":\"accountInfo\",\"msgRef\":\"1\",\"returnCode\":\"0\",\"accounts\":[{\"accId\":\"100001\",\"ccy\":\"HKD\"}]}");
        assertEquals("100001", acc.getAccounts().get(0).getAccId());
        assertTrue(MessageTypeRegistry.checkResponse(acc));
        assertTrue(TradeConnection.parseMessage("{\"msgType\":\"forceLogout\",\"returnCode\":\"0\"}") instanceof ForceUserLogout);
        // A msgType outside the registry yields null rather than a generic message.
        assertNull(TradeConnection.parseMessage("{\"msgType\":\"noSuchType\"}"));
        // A known type still fails the check when its returnCode is -3.
        assertFalse(MessageTypeRegistry.checkResponse((ResponseMsg) TradeConnection.parseMessage("{\"msgType\":\"portfolio\",\"returnCode\":\"-3\"}")));
    }

    @Test
    public void theTradeHostsGiveWayToTheLoginServer() {
        // loginServer is static, so this value holds for the rest of the process.
        LoginManager.loginServer = "trade.brokerage.example";
        assertEquals("wss://trade.brokerage.example/api", TradeConnection.replaceHost("wss://trade.broker.example/api"));
        assertEquals("wss://trade.brokerage.example/api", TradeConnection.replaceHost("wss://ga.broker.example/api"));
        // A host that is not a trade host is left unchanged, path included.
        assertEquals("wss://other.example/api", TradeConnection.replaceHost("wss://other.example/api"));
    }
}
