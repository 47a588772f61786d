/*
 * A single-method callback that receives the new US market status text on every push.
 */
package quote;

/**
 * Receives the US market status text each time the quote core pushes it.
 */
public interface MarketStatusListener {
    void onStatusChanged(String status);
}
