package app.quote3;

/**
 * AppContext's parser of the US feed's daily Stock Connect quota ("dailyquotadata"): one String[] of columns per row.
 */
public class DailyQuotaParser extends RowListParser {
}
