/*
 * Aliases PreMarketEndpointConfigs.providers as the pre-market default, keeping the reference
 * present when this class loads.
 */
package app.decoder;

import app.config.PreMarketEndpointConfigs;
import market.MarketGroup;

/** The US pre-market's data-code decoders (PreMarketEndpointConfigs' own copy of the provider table). */
public class UsPreDecoders {
    public static final MarketGroup DEFAULT = PreMarketEndpointConfigs.providers;
}
