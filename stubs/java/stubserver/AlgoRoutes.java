// Stand-in for the trading API's conditional (algo) orders: new_algo_order checks the account and the condition's fields and keeps the instruction; the algo order book and cancel_algo_order read and change what is kept; a condition the moving price or the clock meets sends its order.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.function.Predicate;

/**
 * Algo order types as the app sends them: 1 take-profit/stop-loss, 3 stop (stopPrice), 5 timed (timeToSend yyyyMMddHHmm; its step's
 * conditionTimeToSend comes back as yyyyMMddHHmmss, as the app reads it).
 * Kept orders wait for their condition (status E) until it is met (T: the step's order is sent, or R if the order is refused) or
 * they are cancelled (C; its steps too); each change is pushed as algoOrderUpdate, then each step's condition as algoOrderConditionStatusUpdate
 * (the app takes a step's status from that message alone).
 */
final class AlgoRoutes {
    final Map<String, Map<String, String>> instructions = new LinkedHashMap<>(); // instructionSeq -> request fields
    private final Map<String, String> status = new LinkedHashMap<>(); // instructionSeq -> algoOrderStatus
    private final Map<String, String> times = new LinkedHashMap<>(); // instructionSeq -> order time
    private final Map<String, Integer> fired = new LinkedHashMap<>(); // instructionSeq -> the step whose condition was met
    private final AtomicLong seq = new AtomicLong(700);

    StandInServer.Reply newAlgoOrder(StandInServer.Request r, Market m, Consumer<Map<String, Object>> push) {
        String type = r.param("algoOrderType", "");
        Market.Inst s = m.get(r.param("secId", ""));
        String missing = type.equals("1") ? first(r, "takeProfitTriggerPrice", "stopLossTriggerPrice") : type.equals("3") ? first(r, "orderSide", "stopPrice")
                : type.equals("5") ? first(r, "orderSide", "timeToSend") : "algoOrderType";
        if (s == null || missing != null) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", s == null ? "unknown security" : "missing " + missing));
        String id = String.valueOf(seq.incrementAndGet());
        instructions.put(id, new LinkedHashMap<>(r.params));
        status.put(id, "E");
        times.put(id, now());
        push.accept(update(id, m));
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "instructionSeq", id));
    }

    StandInServer.Reply cancel(String id, Market m, Consumer<Map<String, Object>> push) {
        if (!"E".equals(status.get(id))) return StandInServer.Reply.json(Json.obj("returnCode", "-1", "errorMessage", "no waiting algo order " + id));
        status.put(id, "C");
        fired.put(id, 0);
        changed(id, m, push);
        return StandInServer.Reply.json(Json.obj("returnCode", "0", "instructionSeq", id));
    }

    /**
     * The waiting orders whose condition is met now: type 3 when the price reaches stopPrice (at or below it for a stop loss, at or
     * above it otherwise), 5 when timeToSend has come, 1 when the price reaches the take-profit (step 1) or stop-loss (step 2) trigger,
     * each step selling at its order price. The step's order goes to send (the order request's fields, with the step's
     * instructionSeq), which tells whether it was placed; the change goes to push.
     */
    void trigger(Market m, Predicate<Map<String, String>> send, Consumer<Map<String, Object>> push) {
        String time = now().substring(0, 12);
        for (String id : instructions.keySet()) {
            if (!"E".equals(status.get(id))) continue;
            Map<String, String> q = instructions.get(id), order = new LinkedHashMap<>(q);
            double last = m.get(q.get("secId")).last;
            int k = 0;
            if (q.get("algoOrderType").equals("3")) k = ("Y".equals(q.get("isStopLoss")) ? last <= d(q, "stopPrice") : last >= d(q, "stopPrice")) ? 1 : 0;
            else if (q.get("algoOrderType").equals("5")) k = time.compareTo(q.get("timeToSend")) >= 0 ? 1 : 0;
            else if (q.get("algoOrderType").equals("1")) {
                k = last >= d(q, "takeProfitTriggerPrice") ? 1 : last <= d(q, "stopLossTriggerPrice") ? 2 : 0;
                order.put("orderSide", "S");
                order.put("price", q.get(k == 1 ? "takeProfitOrderPrice" : "stopLossOrderPrice"));
            }
            if (k == 0) continue;
            fired.put(id, k);
            order.put("instructionSeq", String.valueOf(Long.parseLong(id) * 10 + k));
            status.put(id, send.test(order) ? "T" : "R");
            changed(id, m, push);
        }
    }

    /** The algo order book of the accounts a login owns. */
    List<Map<String, Object>> book(Predicate<String> owns, Market m) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (String id : instructions.keySet()) if (owns.test(instructions.get(id).get("accId"))) out.add(order(id, m));
        return out;
    }

    private Map<String, Object> update(String id, Market m) {
        Map<String, Object> u = Json.obj("msgType", "algoOrderUpdate", "msgRef", "0", "returnCode", "0");
        u.putAll(order(id, m));
        return u;
    }

    @SuppressWarnings("unchecked")
    private void changed(String id, Market m, Consumer<Map<String, Object>> push) {
        push.accept(update(id, m));
        for (Map<String, Object> st : (List<Map<String, Object>>) order(id, m).get("instructions"))
            push.accept(Json.obj("msgType", "algoOrderConditionStatusUpdate", "msgRef", "0", "returnCode", "0", "accountId", instructions.get(id).get("accId"), "instructionSeq", Long.parseLong(id),
                    "conditionId", st.get("instructionSeq"), "conditionStatus", st.get("conditionStatus"), "errorCode", "", "lastUpdateTime", st.get("lastUpdateTime")));
    }

    /** An AlgoOrder: its instructions carry the condition (type 3: condition 4 at stopPrice; 5: the time; 1: take-profit 2 and stop-loss 3, selling). */
    private Map<String, Object> order(String id, Market m) {
        Map<String, String> q = instructions.get(id);
        Market.Inst s = m.get(q.get("secId"));
        List<Map<String, Object>> steps = new ArrayList<>();
        if (q.get("algoOrderType").equals("1")) {
            steps.add(step(id, 1, "S", q, q.get("takeProfitOrderPrice"), "2", q.get("takeProfitTriggerPrice"), "N"));
            steps.add(step(id, 2, "S", q, q.get("stopLossOrderPrice"), "3", q.get("stopLossTriggerPrice"), "Y"));
        } else {
            steps.add(step(id, 1, q.get("orderSide"), q, q.get("price"), q.get("algoOrderType").equals("3") ? "4" : "5", q.getOrDefault("stopPrice", "0"), q.getOrDefault("isStopLoss", "N")));
        }
        if (fired.containsKey(id)) for (Map<String, Object> st : steps) st.put("conditionStatus", ((Number) st.get("instructionSeq")).longValue() % 10 == fired.get(id) ? "T" : "C");
        return Json.obj("accountId", q.get("accId"), "accType", q.get("accType"), "algoOrderStatus", status.get(id), "algoOrderType", q.get("algoOrderType"),
                "clientId", q.get("clientId"), "exchangeId", q.get("exchangeId"), "instructionSeq", Long.parseLong(id), "instructions", steps,
                "lastUpdateTime", now(), "orderTime", times.get(id), "requestUserId", q.get("clientId"), "secId", s.code, "stockName", s.en, "stockCcy", s.ccy);
    }

    private static Map<String, Object> step(String id, int k, String side, Map<String, String> q, String price, String condition, String conditionPrice, String stopLoss) {
        return Json.obj("instructionSeq", Long.parseLong(id) * 10 + k, "orderSide", side, "orderType", q.get("orderType"), "orderQty", Long.parseLong(q.get("qty")),
                "orderPrice", Double.parseDouble(price), "conditionType", condition, "conditionPrice", Double.parseDouble(conditionPrice),
                "conditionTimeToSend", q.containsKey("timeToSend") ? q.get("timeToSend") + "00" : "", "conditionIsStopLoss", stopLoss, "conditionStatus", "A", "lastUpdateTime", now());
    }

    private static double d(Map<String, String> q, String key) { return Double.parseDouble(q.get(key)); }

    private static String now() { return new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()); }

    private static String first(StandInServer.Request r, String... keys) {
        for (String k : keys) if (r.param(k) == null || r.param(k).isEmpty()) return k;
        return null;
    }
}
