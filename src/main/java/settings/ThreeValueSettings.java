/*
 * Holds a width, an enabled flag and a depth for an IndicatorOutputs subclass, each with a getter
 * and a setter.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class ThreeValueSettings extends IndicatorOutputs {

    int width; // размер
    boolean enabled;
    int depth;

    public ThreeValueSettings(){
        width = 14;
        enabled = true;
        depth = 5;
    }

    /**
     * Arguments are taken as width, enabled, depth and go through the setters; without arguments
     * the values are 14, true and 5.
     */
    public ThreeValueSettings(int w, boolean e, int d) {
        setWidth(w);
        setEnabled(e);
        setDepth(d);
    }

    public int getWidth() {
        return width;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getDepth() {
        return depth;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }
}
