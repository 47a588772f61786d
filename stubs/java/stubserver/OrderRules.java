// The trading stand-in's new-order rules after the trading-limit warning, computed from the account's data: credit control's approval and the DTDC counter transfer.
package stubserver;

import java.util.Map;

final class OrderRules {
    private OrderRules() {}

    /**
     * A buy worth more (in HKD) than the account's purchase power needs credit control's approval: 20008 with
     * ccAvailable Y, placed once resent with toCC=Y. A sell beyond the counter's holding, where the holding of the
     * stock's other counter covers the rest (DTDC: HKD counter 0xxxx, RMB counter 8xxxx), is answered RTN00221 with
     * the quantity to transfer (transferRequest) and that counter (dtdcStockCode), until resent with that quantity agreed
     * (transferConfirm). Otherwise null: the order is placed.
     */
    static Map<String, Object> check(StandInServer.Request r, Market m, Map<String, Object> acc, Map<String, Map<String, Object>> portfolios,
                                     Market.Inst s, int qty, double exRate) {
        boolean buy = "B".equals(r.param("orderSide"));
        if (buy && !"Y".equals(r.param("toCC")) && qty * Double.parseDouble(r.param("price", "0")) * exRate > ((Number) acc.get("purchasePower")).doubleValue())
            return Json.obj("returnCode", "20008", "ccAvailable", "Y", "errorMessage", "over the purchase power");
        if (buy || !s.code.matches("[08]\\d{4}")) return null;
        String other = (s.code.charAt(0) == '8' ? "0" : "8") + s.code.substring(1);
        long missing = qty - held(portfolios.get(acc.get("accId") + "|" + s.code));
        if (missing > 0 && m.get(other) != null && held(portfolios.get(acc.get("accId") + "|" + other)) >= missing
                && Double.parseDouble(r.param("transferConfirm", "0")) < missing)
            return Json.obj("returnCode", "RTN00221", "transferRequest", Market.num(missing, 2), "dtdcStockCode", other);
        return null;
    }

    private static long held(Map<String, Object> position) {
        return position == null ? 0 : ((Number) position.get("onHandQty")).longValue();
    }
}
