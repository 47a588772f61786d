/*
 * Maps readable names (names in three languages, nominal, currency, change, change percent, ask,
 * bid, board lot, spread type) to string codes, each marked @Keep so code shrinking leaves the
 * field in place.
 */
package com.talrotia.library.android.util;

import androidx.annotation.Keep;

public final class F {
    @Keep
    public static final String NAME_SC = "3";
    @Keep
    public static final String NAME_TC = "2";
    @Keep
    public static final String NAME_EN = "4";
    @Keep
    public static final String NOMINAL = "34";
    @Keep
    public static final String CURRENCY = "85";
    @Keep
    public static final String CHG_PER = "36";
    @Keep
    public static final String CHG = "40";
    @Keep
    public static final String ASK = "52";
    @Keep
    public static final String BID = "53";
    @Keep
    public static final String BOARD_LOT = "84";
    @Keep
    public static final String STOCKSPREADTYPE = "201";
}
