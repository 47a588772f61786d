// Stand-in for the trading API's conditional (algo) orders: new_algo_order checks the account and the condition's fields and keeps the instruction.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/** Algo order types as the app sends them: 1 take-profit/stop-loss, 3 stop (stopPrice), 5 timed (timeToSend yyyyMMddHHmm). */
final class AlgoRoutes {
    final Map<String, Map<String, String>> instructions = new LinkedHashMap<>(); // instructionSeq -> request fields
    private final AtomicLong seq = new AtomicLong(700);

    StandInServer.Reply newAlgoOrder(StandInServer.Request r, Market m) {
        String type = r.param("algoOrderType", "");
        Market.Inst s = m.get(r.param("secId", ""));
        String missing = type.equals("1") ? first(r, "takeProfitTriggerPrice", "stopLossTriggerPrice") : type.equals("3") ? first(r, "orderSide", "stopPrice")
                : type.equals("5") ? first(r, "orderSide", "timeToSend") : "algoOrderType";
        if (s == null || missing != null) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", s == null ? "unknown security" : "missing " + missing));
        String id = String.valueOf(seq.incrementAndGet());
        instructions.put(id, new LinkedHashMap<>(r.params));
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "instructionSeq", id));
    }

    private static String first(StandInServer.Request r, String... keys) {
        for (String k : keys) if (r.param(k) == null || r.param(k).isEmpty()) return k;
        return null;
    }
}
