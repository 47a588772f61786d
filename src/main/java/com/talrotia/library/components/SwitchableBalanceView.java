/*
 * Balance view whose extra area shows either one combined line or two lines, with only one of the
 * two rows visible at a time. setData picks the layout from which inputs are empty and formats
 * each line with AppHelper.formatRangeOrDash. reset returns to the empty single row.
 */
package com.talrotia.library.components;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppHelper;
import app.resources.ResIds;

public class SwitchableBalanceView  extends BalanceViewBase{
    private LinearLayout singleRow;
    private LinearLayout dualRow;
    private TransTextView singleText;
    private TransTextView dualText1;
    private TransTextView dualText2;

    public SwitchableBalanceView(Context context) {
        super(context);
    }

    private void showDualRows(String p1, String v1, String p2, String v2) {
        // Both rows get their visibility set each time, so exactly one of them is shown.
        dualRow.setVisibility(VISIBLE);
        singleRow.setVisibility(GONE);
        dualText1.setText(AppHelper.formatRangeOrDash(p1, v1));
        dualText2.setText(AppHelper.formatRangeOrDash(p2, v2));
    }

    private void showSingleRow(String p, String v) {
        singleRow.setVisibility(VISIBLE);
        dualRow.setVisibility(GONE);
        singleText.setText(AppHelper.formatRangeOrDash(p, v));
    }

    @Override
    public void reset() {
        super.reset();
        showSingleRow("", "");
    }

    @Override
    protected void initView(Context context) {
        // Runs from the base constructor; the row and text fields have no initializers, so the
        // lookups below stick, and reset needs them found first.
        super.initView(context);
        singleRow = (LinearLayout) findViewById(ResIds.ViewIds.switchable_single_row);
        dualRow = (LinearLayout) findViewById(ResIds.ViewIds.switchable_dual_row);
        singleText = (TransTextView) findViewById(ResIds.ViewIds.switchable_single_text);
        dualText1 = (TransTextView) findViewById(ResIds.ViewIds.switchable_dual_text_first);
        dualText2 = (TransTextView) findViewById(ResIds.ViewIds.switchable_dual_text_second);
        reset();
    }

    public void setData(String p0, String v0, String p1, String v1) {
        // The single row is used only when v0 and p1 are both empty, and it pairs p0 with v1; for
        // example, setData("10","","","20") shows formatRangeOrDash("10","20"). If either middle
        // value is present, both pairs show.
        if(TextUtils.isEmpty(v0) && TextUtils.isEmpty(p1)) {
            showSingleRow(p0, v1);
        } else {
            showDualRows(p0, v0, p1, v1);
        }
    }

    @Override
    protected TransTextView getBalanceAmountTV() {
        // Looked up by id on each call.
        return (TransTextView) findViewById(ResIds.ViewIds.switchable_balance_amount);
    }

    @Override
    protected TransTextView getBalanceInfoTV() {
        return (TransTextView) findViewById(ResIds.ViewIds.switchable_balance_info);
    }

    @Override
    protected TransTextView getReferencePriceTV() {
        return (TransTextView) findViewById(ResIds.ViewIds.switchable_reference_price);
    }

    @Override
    protected int getView() {
        return ResIds.ResourceIds.view_switchable_balance;
    }
}
