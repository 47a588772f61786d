package app.quote3;

/**
 * AppContext's parser of the US feed's money flow ("moneyflow", Data4MoneyFlow): one String[] of columns per row.
 */
public class MoneyFlowParser extends RowListParser {
}
