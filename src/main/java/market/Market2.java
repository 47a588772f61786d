/*
 * Three constants; unlike in Market, the two US sessions are separate here.
 */
package market;

/**
 * The streaming quote core's markets, each with its own feed context: the US core session, the US
 * pre-market session and Hong Kong.
 */
public enum Market2 {
    US_CORE,
    US_PRE,
    HK
}
