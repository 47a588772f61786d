/*
 * Holds one enabled flag for an IndicatorOutputs subclass, which is true unless the constructor is
 * given false.
 */
package settings;

import app.chart.indicator3.IndicatorOutputs;

public class FlagSetting extends IndicatorOutputs {

    boolean enabled;

    public FlagSetting(){
        enabled = true;
    }

    public FlagSetting(boolean e){
        setEnabled(e);
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
