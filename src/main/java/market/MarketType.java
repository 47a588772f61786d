/*
 * Adding or reordering constants shifts the ordinals that the field lists and phase names are
 * picked by.
 */
package market;

/**
 * The exchanges and US sessions a quote subscription is made for. The order is relied on:
 * DataUtil.getMarketCodes picks the field list by ordinal (0-2 the HK/A-share list, 3 pre-market,
 * 4 core, 5 post-market) and MarketUtils.getPhaseName maps 3, 4, 5 to "pre", "core", "post".
 */
public enum MarketType {
    HK,
    SH,
    SZ,
    US_PRE,
    US_CORE,
    US_POST
}
