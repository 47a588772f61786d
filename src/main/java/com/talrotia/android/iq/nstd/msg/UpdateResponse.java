/*
 * Reply that can carry several kinds of updated data at once: account and alert lists, a single
 * order, portfolio and trade, and a session id. Every field is null until its setter runs, so a
 * reader must check each one before use. It has no constructor, so unlike the history messages it
 * sets no message type here.
 */
package com.talrotia.android.iq.nstd.msg;

import java.util.List;

public class UpdateResponse extends ResponseMsg {
    private List<Account> accounts;
    private List<Alert> alerts;
    private Order order;
    private Portfolio portfolio;
    private String sessionId;
    private Trade trade;

    public List<Account> getAccounts() {
        return this.accounts;
    }

    public List<Alert> getAlerts() {
        return this.alerts;
    }

    public Order getOrder() {
        return this.order;
    }

    public Portfolio getPortfolio() {
        return this.portfolio;
    }

    public String getSessionId() {
        return this.sessionId;
    }

    public Trade getTrade() {
        return this.trade;
    }

    public void setAccounts(List<Account> list) {
        this.accounts = list;
    }

    public void setAlerts(List<Alert> list) {
        this.alerts = list;
    }

    public void setOrder(Order order2) {
        this.order = order2;
    }

    public void setPortfolio(Portfolio portfolio2) {
        this.portfolio = portfolio2;
    }

    public void setSessionId(String str) {
        this.sessionId = str;
    }

    public void setTrade(Trade trade2) {
        this.trade = trade2;
    }
}
