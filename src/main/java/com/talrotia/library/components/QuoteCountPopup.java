/*
 * Adds nothing to QuoteCountDialog: each instance is the same confirm-only dialog.
 */
package com.talrotia.library.components;

import android.content.Context;

/**
 * The quote page's name for QuoteCountDialog (the real-time quote count is used up).
 */
public class QuoteCountPopup extends QuoteCountDialog {

    public QuoteCountPopup(Context context) {
        super(context);
    }
}
