/*
 * Keeps totals only: each add method sums into its field and nothing resets them, so starting over
 * needs a new object. All sums start at 0.
 */
package o4;

/**
 * Running totals of a trade-record list: volume and amount, and the amounts on the ask ("A") and bid
 * ("B") sides before (pre) and after (post) the cutoff time.
 */
public class VolumeSummary {
    private long totalVolume;
    private long totalAmount;
    /**
     * The sums are unchecked longs, so a total past Long.MAX_VALUE would wrap to a negative number
     * rather than fail.
     */
    private long preA, postA, preB, postB;

    public void addVolume(long v) { totalVolume += v; }
    public void addAmount(long v) { totalAmount += v; }
    public void addPreA(long v) { preA += v; }
    public void addPostA(long v) { postA += v; }
    public void addPreB(long v) { preB += v; }
    public void addPostB(long v) { postB += v; }
    public long getTotalVolume() { return totalVolume; }
    public long getTotalAmount() { return totalAmount; }
    public long getPreA() { return preA; }
    public long getPostA() { return postA; }
    public long getPreB() { return preB; }
    public long getPostB() { return postB; }
}
