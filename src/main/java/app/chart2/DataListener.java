/*
 * The callback through which a subscriber hands a delivery's result rows, market and position to
 * the code downstream.
 */
package app.chart2;

import java.util.List;

import app.network.ResultCounter;
import market.Market2;

/**
 * Receives the result rows (quote or chart data) of a subscription for a market; index is the
 * position of the delivery, -1 for none.
 */
public interface DataListener {
    void receiveList(List<ResultCounter> results, Market2 market, int index);
}
