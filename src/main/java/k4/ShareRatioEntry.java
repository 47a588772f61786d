package k4;

/** The warrant-turnover pair (app.trade.ShareRatioParser); same shape as the CBBC RatioEntry. */
public class ShareRatioEntry extends RatioEntry {
}
