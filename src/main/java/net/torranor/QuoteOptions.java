package net.torranor;

/**
 * Extra options of a quote request (OrderParams.options, StockInfo's constructor); the callers
 * only create it with its defaults and read no member of it.
 */
public class QuoteOptions {
}
