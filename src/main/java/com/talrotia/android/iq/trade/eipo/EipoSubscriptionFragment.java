/*
 * Keeps the offering's lot size and top offer price as fields and builds the quantity list from
 * them. The quantity and amount are derived from the selected index each time they are shown or
 * sent. Data flows from sendRequest through showDetail into qtyItems. Tapping the quantity opens a
 * WheelPickerPopup, whose choice returns as a message to pickHandler on the main thread; submit
 * reads the same index. Until the details arrive qtyItems is empty, so the picker, the display and
 * submit all do nothing.
 */
package com.talrotia.android.iq.trade.eipo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ettrade.ssplus.android.mib.R;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.core2.LoginParams;
import app.core4.WheelPickerPopup;
import app.log.AppFacade;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;

/**
 * The E-IPO apply screen, opened from an offering's subscribe button (EipoOfferingAdapter) with the
 * offering's "ipoId". It loads the offering (TradeApi.sendIpoDetails), offers the quantities of
 * 1 to 20 board lots ("denomination") with the amount at the top offer price, and sends the
 * application with the trading password through TradeApi.sendSubscribeIpo. "RTN00000" is success;
 * any other code shows its message.
 */
public class EipoSubscriptionFragment extends RefreshContentFragment {
    /**
     * Number of picker entries when the lot size is known, one for each lot count from 1 up to
     * this value.
     */
    static final int MAX_LOTS = 20;

    View rootView;
    TextView stockText, priceText, qtyText, amountText;
    EditText passwordInput;
    Button submitButton;
    /**
     * Stays empty when the fragment has no arguments or no "ipoId"; it is sent as it stands in
     * both requests.
     */
    String ipoId = "";
    /**
     * Stays 0 until details load. A zero lot size keeps the quantity list empty.
     */
    long lotSize = 0;
    double offerPrice = 0;
    final List<String> qtyItems = new ArrayList<>();
    /**
     * Index into qtyItems, where entry i stands for i + 1 lots.
     */
    int selectedIndex = 0;
    WheelPickerPopup qtyPicker;

    private final Handler pickHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The popup reports the chosen row under "itemIndex" in a Bundle, and the new quantity
            // and amount are shown at once.
            selectedIndex = ((Bundle) msg.obj).getInt("itemIndex");
            showSelection();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eipo_subscription, container, false);
        stockText = (TextView) rootView.findViewById(R.id.eipo_sub_stock);
        priceText = (TextView) rootView.findViewById(R.id.eipo_sub_price);
        qtyText = (TextView) rootView.findViewById(R.id.eipo_sub_qty);
        amountText = (TextView) rootView.findViewById(R.id.eipo_sub_amount);
        passwordInput = (EditText) rootView.findViewById(R.id.eipo_sub_password);
        submitButton = (Button) rootView.findViewById(R.id.eipo_sub_submit);
        if (getArguments() != null) ipoId = getArguments().getString("ipoId", "");
        qtyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qtyItems.isEmpty()) return;
                // A new popup is made on each tap and opens at the current index, so it starts
                // where the last pick left off.
                qtyPicker = new WheelPickerPopup(getActivity(), qtyText, qtyItems, pickHandler);
                qtyPicker.setSelectedIndex(selectedIndex);
                qtyPicker.show();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Details are requested each time the view is created; the labels and list fill in when
        // the reply arrives.
        sendRequest();
        return rootView;
    }

    @Override
    public void sendRequest() {
        TradeApi.sendIpoDetails(new TradeApi.ResultCallback() {
            @Override
            public void onResult(String result) {
                showDetail(TradeUtil.parseJsonToMap(result));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }, LoginParams.valueMap.get("sessionId"), ipoId);
    }

    void showDetail(Map<String, String> map) {
        // A reply without the success code leaves every field and label as it was, including the
        // empty list before the first load.
        if (!"RTN00000".equals(map.get("returnCode"))) return;
        // The text goes through removeCommas and is parsed with a default of 0. The cast to long
        // then drops any fraction.
        lotSize = (long) TradeUtil.parseDoubleOrDefault(TradeUtil.removeCommas(String.valueOf(map.get("denomination"))), 0);
        offerPrice = TradeUtil.parseDoubleOrDefault(TradeUtil.removeCommas(String.valueOf(map.get("offerPriceHigher"))), 0);
        stockText.setText(map.get("stockCode"));
        // The label shows the server's text as received, while offerPrice holds the parsed number
        // used for amounts.
        priceText.setText(String.valueOf(map.get("offerPriceHigher")));
        qtyItems.clear();
        // With lotSize 500 the entries stand for 500, 1000, and so on up to 10000. With lotSize 0
        // the loop never runs and the list stays empty.
        for (int lots = 1; lotSize > 0 && lots <= MAX_LOTS; lots++) {
            qtyItems.add(TradeUtil.formatQuantity(lots * lotSize));
        }
        // A reload always resets the choice to one lot.
        selectedIndex = 0;
        showSelection();
    }

    long selectedQty() {
        // For example, index 2 with lotSize 500 gives 1500.
        return (selectedIndex + 1) * lotSize;
    }

    double selectedAmount() {
        // For example, 1500 × 3.5 gives 5250.0. The same value is shown on screen and sent in the
        // application.
        return selectedQty() * offerPrice;
    }

    void showSelection() {
        // This guard also covers a picker message that arrives before any details have loaded.
        if (qtyItems.isEmpty()) return;
        qtyText.setText(qtyItems.get(selectedIndex));
        amountText.setText(TradeUtil.formatAmount(selectedAmount()));
    }

    void submit() {
        // No application is sent before the details have loaded.
        if (qtyItems.isEmpty()) return;
        final TradeMsgDialog loading = new TradeMsgDialog(TradeMsgDialog.LOADING);
        loading.show();
        TradeApi.sendSubscribeIpo(new TradeApi.ResultCallback() {
            @Override
            public void onResult(String result) {
                loading.dismiss();
                Map<String, String> map = TradeUtil.parseJsonToMap(result);
                // String.valueOf turns a missing code into the text "null". That is not the
                // success code, so it is passed to resolveMessage as it stands.
                String code = String.valueOf(map.get("returnCode"));
                new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, code).showMsg(
                        ReturnCodeMessages.resolveMessage(code, getResources(), map.get("returnMsg")));
                // The password is cleared only on success, so after a failure it is still there
                // for a retry.
                if ("RTN00000".equals(code)) passwordInput.setText("");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error only the loading dialog closes; no message dialog opens.
                loading.dismiss();
            }
        }, passwordInput.getText().toString(), LoginParams.valueMap.get("sessionId"), ipoId,
                String.valueOf(selectedQty()), String.valueOf(selectedAmount()), "", "", "", "", "", "Y", "", "MOBILE");
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
