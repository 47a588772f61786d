/*
 * Holds five plain integer settings for an IndicatorOutputs subclass, each with a getter and a
 * setter; the no-argument constructor gives 18, 5, 0, 18 and 5 for first to fifth.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class FiveIntSettings extends IndicatorOutputs {

    int first;
    int second;
    int third;

    int fourth;
    int fifth;

    public FiveIntSettings () {
        first = 18;
        second = 5;
        third = 0;

        fourth = 18;
        fifth = 5;
    }

    /**
     * Arguments map by position: _f to first, _s to second, _t to third, _ff to fourth and _fv to
     * fifth; no value is checked.
     */
    public FiveIntSettings(int _f, int _s, int _t, int _ff, int _fv) {
        first = _f;
        second = _s;
        third = _t;

        fourth = _ff;
        fifth = _fv;
    }

    public int getSecond() {
        return second;
    }


    public int getFirst() {
        return first;
    }

    public int getThird() {
        return third;
    }

    public int getFifth() {
        return fifth;
    }

    public int getFourth() {
        return fourth;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public void setFirst(int first) {
        this.first = first;
    }

    public void setThird(int third) {
        this.third = third;
    }

    public void setFifth(int fifth) {
        this.fifth = fifth;
    }

    public void setFourth(int fourth) {
        this.fourth = fourth;
    }
}
