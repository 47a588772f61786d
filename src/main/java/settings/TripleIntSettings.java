/*
 * Holds three private integers, alpha, beta and gamma, for an IndicatorOutputs subclass, each
 * behind a getter and a setter.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class TripleIntSettings extends IndicatorOutputs {

    private int alpha;
    private int beta;
    private int gamma;

    /**
     * Defaults are 12 for alpha, 26 for beta and 9 for gamma.
     */
    public TripleIntSettings(){
        alpha = 12;
        beta = 26;
        gamma = 9;
    }

    /**
     * Assigns the fields directly in argument order, with no checks.
     */
    public TripleIntSettings(int _a, int _b, int _g) {
        alpha = _a;
        beta = _b;
        gamma = _g;
    }

    public int getGamma() {
        return gamma;
    }

    public int getAlpha() {
        return alpha;
    }

    public int getBeta() {
        return beta;
    }

    public void setGamma(int gamma) {
        this.gamma = gamma;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setBeta(int beta) {
        this.beta = beta;
    }
}
