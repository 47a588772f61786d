/*
 * Request message carrying fields named for a trade-history query, including a date range, a
 * single search date, and paging. Its constructor fixes the type to "tradeHist", the same string
 * TradeHistResponse sets, so request and reply share one type. All string fields stay null and
 * page and pageSize stay zero until set. Unlike TradeBookRequest, sessionId has no empty-string
 * default.
 */
package com.talrotia.android.iq.nstd.msg;

public class TradeHistRequest extends MsgBase {
    private String clientId;
    private String dateFrom;
    private String dateTo;
    private String exchangeId;
    private int page;
    private int pageSize;
    private String searchDate;
    private String secId;
    private String sessionId;

    /**
     * The type is set at construction, so each new instance is already tagged before any setter
     * runs.
     */
    public TradeHistRequest() {
        setMsgType("tradeHist");
    }

    public String getClientId() {
        return this.clientId;
    }

    public String getDateFrom() {
        return this.dateFrom;
    }

    public String getDateTo() {
        return this.dateTo;
    }

    public String getExchangeId() {
        return this.exchangeId;
    }

    public int getPage() {
        return this.page;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public String getSearchDate() {
        return this.searchDate;
    }

    public String getSecId() {
        return this.secId;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public void setClientId(String str) {
        this.clientId = str;
    }

    public void setDateFrom(String str) {
        this.dateFrom = str;
    }

    public void setDateTo(String str) {
        this.dateTo = str;
    }

    public void setExchangeId(String str) {
        this.exchangeId = str;
    }

    public void setPage(int i) {
        this.page = i;
    }

    public void setPageSize(int i) {
        this.pageSize = i;
    }

    public void setSearchDate(String str) {
        this.searchDate = str;
    }

    public void setSecId(String str) {
        this.secId = str;
    }

    public void setSessionId(String str) {
        this.sessionId = str;
    }
}
