/*
 * Holds one integer count for an IndicatorOutputs subclass, which is 10 when built without an
 * argument.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class CountSetting extends IndicatorOutputs {

    int count;

    public CountSetting() {
        count = 10;
    }

    public CountSetting(int c) {
        count = c;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
