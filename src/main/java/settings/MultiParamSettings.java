/*
 * Holds six integer values A to F and five boolean flags A to E for an IndicatorOutputs subclass,
 * each with a plain getter and setter. Either constructor fills every field: one with fixed
 * defaults, the other from its eleven arguments, which it routes through the setters.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class MultiParamSettings extends IndicatorOutputs {

    int valueA;
    int valueB;
    int valueC;
    int valueD;
    int valueE;
    int valueF;

    boolean flagA;
    boolean flagB;
    boolean flagC;
    boolean flagD;
    boolean flagE;

    /**
     * Defaults are 10, 20, 50, 100, 250 and 0 for values A to F; flags A to D are true and flag E
     * is false.
     */
    public MultiParamSettings() {
        valueA = 10;
        valueB = 20;
        valueC = 50;
        valueD = 100;
        valueE = 250;
        valueF = 0;

        flagA = true;
        flagB = true;
        flagC = true;
        flagD = true;
        flagE = false;
    }

    /**
     * The six ints come first and map to values A to F, then the booleans aa to ee map to flags A
     * to E; swapping two arguments of the same type still compiles.
     */
    public MultiParamSettings(int a,int b,int c,int d, int e, int f, boolean aa, boolean bb, boolean cc, boolean dd, boolean ee) {

        // No setter checks its input, so negative or zero values are stored as given.
        setValueA(a);
        setValueB(b);
        setValueC(c);
        setValueD(d);
        setValueE(e);
        setValueF(f);

        setFlagA(aa);
        setFlagB(bb);
        setFlagC(cc);
        setFlagD(dd);
        setFlagE(ee);
    }

    public int getValueA() {
        return valueA;
    }

    public int getValueB() {
        return valueB;
    }

    public int getValueC() {
        return valueC;
    }

    public int getValueD() {
        return valueD;
    }

    public int getValueE() {
        return valueE;
    }

    public boolean getFlagA() {
        return flagA;
    }

    public boolean getFlagB() {
        return flagB;
    }

    public boolean getFlagC() {
        return flagC;
    }

    public boolean getFlagD() {
        return flagD;
    }

    public boolean getFlagE() {
        return flagE;
    }

    public int getValueF() {
        return valueF;
    }

    public void setValueA(int valueA) {
        this.valueA = valueA;
    }

    public void setValueB(int valueB) {
        this.valueB = valueB;
    }

    public void setValueC(int valueC) {
        this.valueC = valueC;
    }

    public void setValueD(int valueD) {
        this.valueD = valueD;
    }

    public void setValueE(int valueE) {
        this.valueE = valueE;
    }

    public void setFlagA(boolean flagA) {
        this.flagA = flagA;
    }

    public void setFlagB(boolean flagB) {
        this.flagB = flagB;
    }

    public void setFlagC(boolean flagC) {
        this.flagC = flagC;
    }

    public void setFlagD(boolean flagD) {
        this.flagD = flagD;
    }

    public void setFlagE(boolean flagE) {
        this.flagE = flagE;
    }

    public void setValueF(int valueF) {
        this.valueF = valueF;
    }
}
