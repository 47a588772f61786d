/*
 * Holds the R.layout ids of five quote-detail layouts, a plain one plus index, inline warrant,
 * stock and warrant variants; choosing among them is left to the callers.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Layouts of the app, by the names the code uses; each field is the R id it stands for. */
public final class ResLayouts {
    public static final int quote_detail = R.layout.quote_detail;
    public static final int quote_detail_index = R.layout.quote_detail_index;
    public static final int quote_detail_inline_warrant = R.layout.quote_detail_inline_warrant;
    public static final int quote_detail_stock = R.layout.quote_detail_stock;
    public static final int quote_detail_warrant = R.layout.quote_detail_warrant;
}
