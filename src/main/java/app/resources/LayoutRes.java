/*
 * Holds the R.layout id read from the fragment_quote layout resource, under the name
 * fragmentQuote.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Layouts of the app, by the names the code uses; each field is the R id it stands for. */
public final class LayoutRes {
    public static final int fragmentQuote = R.layout.fragment_quote;
}
