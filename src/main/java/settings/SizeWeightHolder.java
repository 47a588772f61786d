/*
 * Stores an integer size and a double weight for an IndicatorOutputs subclass; both are set once
 * by the constructor and only read afterwards.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class SizeWeightHolder extends IndicatorOutputs {

    int size; // размер
    double weight; // ширина

    public SizeWeightHolder(int s, double w) {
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
