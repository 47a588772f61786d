/*
 * Passes the memos to PipeListParser in per-entry mode, one RawEntry per "#" part.
 */
package app.quote3;

/**
 * AppContext's parser of the US feed's warrant/CBBC listing memos ("memo").
 */
public class MemoParser extends QuoteFieldParser {

    public MemoParser() {
        super(app.trade.PipeListParser.getInstance(), false);
    }
}
