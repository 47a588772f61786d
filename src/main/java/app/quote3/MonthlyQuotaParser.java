package app.quote3;

/**
 * AppContext's parser of the US feed's monthly Stock Connect quota ("monthlyquotadata"): one String[] of columns per row.
 */
public class MonthlyQuotaParser extends RowListParser {
}
