/*
 * Balance view with one extra info line under the shared fields. It supplies the single-balance
 * layout and its three text views, and it shows the info line through AppHelper.formatRangeOrDash.
 */
package com.talrotia.library.components;

import android.content.Context;

import com.talrotia.library.android.util.AppHelper;
import app.resources.ResIds;

public class SingleBalanceView extends BalanceViewBase {
    private TransTextView infoText;

    public SingleBalanceView(Context context) {
        super(context);
    }

    @Override
    public void reset() {
        super.reset();
        // Clears the info line, which formatRangeOrDash then shows as its placeholder.
        setInfoText("","");
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Runs during the base constructor; infoText has no initializer, so this assignment
        // survives. reset must come after it because reset writes to infoText.
        infoText = (TransTextView) findViewById(ResIds.ViewIds.single_info_text);
        reset();
    }

    /**
     * p and v go straight to formatRangeOrDash, and infoText must already be found.
     */
    public void setInfoText(String p, String v) {
        infoText.setText(AppHelper.formatRangeOrDash(p, v));
    }

    @Override
    protected TransTextView getBalanceAmountTV() {
        // Each getter looks up its view by id on every call rather than caching it.
        return (TransTextView) findViewById(ResIds.ViewIds.single_balance_amount);
    }

    @Override
    protected TransTextView getBalanceInfoTV() {
        return (TransTextView) findViewById(ResIds.ViewIds.single_balance_info);
    }

    @Override
    protected TransTextView getReferencePriceTV() {
        return (TransTextView) findViewById(ResIds.ViewIds.single_reference_price);
    }

    @Override
    protected int getView() {
        return ResIds.ResourceIds.view_single_balance;
    }
}
