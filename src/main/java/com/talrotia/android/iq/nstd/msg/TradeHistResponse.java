/*
 * Reply holding a list of Trade records plus totalPage, tagged "tradeHist" by its constructor;
 * trades stays null until set.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.List;

public class TradeHistResponse extends ResponseMsg {
    private int totalPage;
    private List<Trade> trades;

    public TradeHistResponse() {
        setMsgType("tradeHist");
    }

    public int getTotalPage() {
        return this.totalPage;
    }

    public List<Trade> getTrades() {
        return this.trades;
    }

    public void setTotalPage(int i) {
        this.totalPage = i;
    }

    public void setTrades(List<Trade> list) {
        this.trades = list;
    }
}
