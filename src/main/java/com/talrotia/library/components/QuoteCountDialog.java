/*
 * A message dialog with only a confirm button, whose text is the quote-count-used-up string.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.widget.TextView;

import com.ettrade.ssplus.android.mib.R;
import com.talrotia.android.iq.components.NormalMsgDialog;

import app.resources.StringIds;

/**
 * Told once when the server's real-time quote count ("quotecount") drops to 0: the quotes shown
 * from then on are delayed. The app's message dialog with its confirm button alone.
 */
public class QuoteCountDialog extends NormalMsgDialog {

    public QuoteCountDialog(Context context) {
        // The info text is set after the parent constructor, which must already have put a view
        // with id info in place.
        super(context, ONLY_CONFIRM_BTN);
        ((TextView) findViewById(R.id.info)).setText(context.getString(StringIds.quote_count_used_up));
    }
}
