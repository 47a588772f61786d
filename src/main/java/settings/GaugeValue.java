/*
 * Wraps one integer value, fixed at construction since there is no setter.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class GaugeValue extends IndicatorOutputs {

    int value;

    public GaugeValue(int v) {
        this.value = v;
    }

    public int getValue() {
        return value;
    }
}
