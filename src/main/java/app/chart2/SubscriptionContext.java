/*
 * Holds an owner's id, core config and session phase, and getChannelTag derives from them the tag
 * that names its channel.
 */
package app.chart2;

import app.network.ProcessorConfig;

/**
 * A subscription owner with its own core config: the chart subscribers that ChartSubscriptionRequest
 * starts for it are kept in that config's channel registry under "symbol(channel tag)", named by its
 * id, and ask for the period codes of its session phase (keyOption: "pre", "core", "post" or none).
 */
public class SubscriptionContext implements SubscriptionOwner {
    public final String id;
    public final ProcessorConfig appContext;
    public final String keyOption;

    public SubscriptionContext(String id, ProcessorConfig appContext, String keyOption) {
        this.id = id;
        this.appContext = appContext;
        this.keyOption = keyOption;
    }

    public String getChannelTag() {
        // A null or empty phase gives the id alone; id "c1" with keyOption "pre" gives "c1_pre".
        return keyOption == null || keyOption.isEmpty() ? id : id + "_" + keyOption;
    }
}
