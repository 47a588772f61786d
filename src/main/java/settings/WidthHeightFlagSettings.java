/*
 * Holds a width, a height and an enabled flag for an IndicatorOutputs subclass; width and height
 * have setters, but enabled can be set only through the constructor.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class WidthHeightFlagSettings extends IndicatorOutputs {

    private int width;
    private int height;
    private boolean enabled;

    /**
     * Defaults are width 14, height 5 and enabled true.
     */
    public WidthHeightFlagSettings() {
        width = 14;
        height = 5;
        enabled = true;
    }

    public WidthHeightFlagSettings(int _w, int _h, boolean _e) {
        width = _w;
        height = _h;
        enabled = _e;
    }

    public int getWidth() {
        return width;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
