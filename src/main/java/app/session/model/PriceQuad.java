package app.session.model;

public class PriceQuad {
    /**
     * Arguments are only checked, not stored.
     */
    public PriceQuad(Double high, Double open, Double low, Double close) {
        // Unboxing fails fast on null arguments.
        high.doubleValue();
        open.doubleValue();
        low.doubleValue();
        close.doubleValue();
    }
}
