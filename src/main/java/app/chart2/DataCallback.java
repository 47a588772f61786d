/*
 * A callback that receives one market's sort-subscription progress together with the position of
 * the delivery.
 */
package app.chart2;

import app.network.ProgressTracker;
import market.Market2;

/**
 * Receives the progress of a sort subscription (the ordered codes and their changes) for a market.
 */
public interface DataCallback {
    void onSortUpdate(ProgressTracker result, Market2 market, int index);
}
