/*
 * Holds an integer size and a double weight for an IndicatorOutputs subclass, both fixed at
 * construction because there are no setters.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class SizeWeightConfig extends IndicatorOutputs {

    int size; // размер
    double weight; // ширина

    public SizeWeightConfig(int s, double w) {
        this.size = s;
        this.weight = w;
    }

    public int getSize() {
        return size;
    }

    public double getWeight() {
        return weight;
    }
}
