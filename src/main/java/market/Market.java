/*
 * Coarser than MarketType: several exchanges and sessions share one constant.
 */
package market;

/**
 * The two regions a MarketType belongs to (MarketUtils.toMarket): the US sessions and Hong Kong
 * with the A-share exchanges.
 */
public enum Market {
    HK,
    US
}
