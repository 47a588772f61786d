/*
 * Holds the R.raw ids of four raw data files, so code that opens them refers to these names
 * instead of the R.raw resource names.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** Raw data files of the app, by the names the code uses; each field is the R id it stands for. */
public final class RawRes {
    public static final int altCodes = R.raw.alt_codes;
    public static final int codeColumns = R.raw.code_columns;
    public static final int codes = R.raw.codes;
    public static final int snapshotApiJson = R.raw.snapshot_api_json;
}
