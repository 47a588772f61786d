/*
 * Because lines is true, QuoteTableParser receives the analysis rows as one list of strings.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's industry analysis rows ("industryanalysis").
 */
public class IndustryAnalysisParser extends QuoteFieldParser {

    public IndustryAnalysisParser() {
        super(app.parser.QuoteTableParser.getInstance(), true);
    }
}
