package app.quote3;

/**
 * AppContext's parser of the US feed's short-sell data ("shortsell", Data4ShortSell): one String[] of columns per row.
 */
public class ShortSellParser extends RowListParser {
}
