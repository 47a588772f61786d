/*
 * Aliases EndpointConfigs.providers as the US core default, keeping the reference present when
 * this class loads.
 */
package app.decoder;

import app.config.EndpointConfigs;
import market.MarketGroup;

/** The US core market's data-code decoders (the "458" provider table of EndpointConfigs). */
public class UsCoreDecoders {
    public static final MarketGroup DEFAULT = EndpointConfigs.providers;
}
