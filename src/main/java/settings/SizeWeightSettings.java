/*
 * Holds an integer size and a double weight for an IndicatorOutputs subclass, with setters for
 * both; the no-argument constructor gives size 20 and weight 2.0, the other passes its arguments
 * through the setters.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class SizeWeightSettings extends IndicatorOutputs {

    int size; // размер
    double weight; // ширина

    public SizeWeightSettings(){
        size = 20;
        weight = 2d;
    }

    public SizeWeightSettings(int _size,double _weight){
        setSize(_size);
        setWeight(_weight);
    }

    public int getSize() {
        return size;
    }

    public double getWeight() {
        return weight;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }
}
