/*
 * Holds an integer size and an enabled flag for an IndicatorOutputs subclass; without arguments
 * the size is 14 and the flag is false, otherwise both pass through the setters.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class SizeFlagSettings extends IndicatorOutputs {

    int size; // размер
    boolean enabled;

    public SizeFlagSettings(){
        size = 14;
        enabled = false;
    }

    public SizeFlagSettings(int s, boolean e) {
        setSize(s);
        setEnabled(e);
    }

    public int getSize() {
        return size;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
