/*
 * Holds two double settings, rate and decay, for an IndicatorOutputs subclass, with a getter and a
 * setter for each.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class RatioSettings extends IndicatorOutputs {

    double rate;
    double decay;

    public RatioSettings(){
        // Float literals widen to double, so the stored defaults are the floats nearest 0.2 and
        // 0.02, not the exact double values.
        rate = 0.2f;
        decay = 0.02f;
    }

    public RatioSettings(double r, double d){
        setRate(r);
        setDecay(d);
    }

    public double getRate() {
        return rate;
    }

    public double getDecay() {
        return decay;
    }

    public void setRate(double rate) {
        this.rate = rate;
    }

    public void setDecay(double decay) {
        this.decay = decay;
    }
}
