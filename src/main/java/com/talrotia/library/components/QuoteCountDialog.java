package com.talrotia.library.components;

import android.app.AlertDialog;
import android.content.Context;

import app.resources.StringIds;

/**
 * Told once when the server's real-time quote count ("quotecount") drops to 0: the quotes shown
 * from then on are delayed.
 */
public class QuoteCountDialog extends AlertDialog {

    public QuoteCountDialog(Context context) {
        super(context);
        setMessage(context.getString(StringIds.quote_count_used_up));
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), (OnClickListener) null);
    }
}
