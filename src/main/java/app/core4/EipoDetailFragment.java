/*
 * Drives the IPO application detail screen. onCreateView inflates the layout and initViews caches
 * the views, the resources, the session id and the page title. sendRequest then asks for the
 * detail by the id held in the fragment arguments, and it needs initViews to have run first,
 * because it touches loadingLayout and mainScroll. The reply is parsed into the detail field and
 * handed to bindDetail through message 1. Unsubscribing runs through a confirm dialog,
 * showLoading, the request, message 2 and the result dialog, which closes the loading dialog. The
 * detail and returnCode fields carry data from the callbacks to the handler.
 */
package app.core4;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.Map;

import com.android.volley.VolleyError;
import app.core2.LoginParams;
import app.log.AppFacade;
import app.trade2.ReturnCodeMessages;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;

/**
 * Shows one IPO application loaded by the appDetailsReqId argument, and lets the user unsubscribe
 * while its status is "P". Network callbacks only parse and post to the handler; the views are
 * updated from handleMessage, save the loading layout and message of a failed or refused detail
 * request.
 */
public class EipoDetailFragment extends RefreshContentFragment {

    /**
     * Inflated without a parent. initViews finds every cached view inside it.
     */
    View rootView;

    TextView stockCodeView, stockNameView, quantityView, appAmtView, allottedShareView;

    TextView refundAmtView, handlingFeeView, statusView, remarkView, isMarginView,
            marginRatioView, depositAmtView, loanAmtView, intRateView, clientIntDateView, estIntDateView, totalAmtPaymentView;

    /**
     * Cached by initViews. Parsing, binding and showLoading all read it, so they depend on
     * initViews having run.
     */
    Resources resources;

    /**
     * Null until the first unsubscribe. showLoading replaces it each time, and
     * showUnsubscribeResult closes it.
     */
    TradeMsgDialog loadingDialog;

    /**
     * allottedShareLayout and refundAmtLayout are shown only for status "L". loadingLayout and
     * mainScroll are toggled against each other around a detail request.
     */
    LinearLayout loadingLayout, allottedShareLayout, refundAmtLayout;
    ScrollView mainScroll;
    Button unsubscribeButton;
    /**
     * Replaced by a new EipoDetail on every detail reply, even a refused one, and read by the
     * handler when message 1 arrives.
     */
    EipoDetail detail;

    /**
     * Read once from LoginParams in initViews and sent with both the detail and the unsubscribe
     * requests.
     */
    String sessionId;
    /**
     * Only the unsubscribe path writes this: the reply's code, or null on a network failure. Null
     * leads to the failure dialog.
     */
    String returnCode;

    /**
     * What 1 means: detail parsed, bind it and swap loading for content. What 2 means: unsubscribe
     * answered or failed, show the result. Other codes are ignored.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // A reply that comes after the fragment has left its activity is dropped: the status
            // colours and the result dialog need the activity.
            if (getActivity() == null) return;
            switch (msg.what) {
            case 1:
                // The views are filled before the scroll view is made visible, so the content
                // never appears half bound.
                bindDetail(detail);
                loadingLayout.setVisibility(View.GONE);
                mainScroll.setVisibility(View.VISIBLE);
                break;
            case 2:
                showUnsubscribeResult(returnCode);
                break;

            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.eipo_app_details, null);

        // Must run before the view is returned, because sendRequest and the handler use the fields
        // it sets.
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void sendRequest() {
        // Each refresh sends a fresh detail request. The shown detail is replaced only when that
        // reply arrives.
        requestDetail();
    }

    /**
     * Despite its name, this formats clientIntDay as a grouped number. It falls back to the
     * not-available text when the value is missing or cannot be parsed, e.g. "3" gives the grouped
     * form of 3.0.
     */
    private String formatAmount() {
        String result = this.resources.getString(R.string.eipo_label_notavailiable);
        String clientIntDay;
        try {
            clientIntDay = this.detail.getClientIntDay();
            result = this.resources.getString(R.string.eipo_label_notavailiable);
            // A missing clientIntDay (parseDouble throws NullPointerException) keeps the
            // not-available text, as an unparsable one does.
            result = TradeUtil.formatGroupedQuantity(Double.parseDouble(clientIntDay));
        } catch (NumberFormatException | NullPointerException e) {
        }
        return result;
    }

    /**
     * Picks the remark with the same language order as getStockNameText (TC, then SC, then ENG,
     * otherwise Tw). Unlike the name, a blank remark becomes the not-available text.
     */
    private String getRemark() {
        String remark;
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            remark = detail.getRemarkTw();
        } else if (SettingHelper.checkLan(SettingHelper.SC)) {
            remark = detail.getRemarkCn();
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            remark = detail.getRemarkEn();
        } else {
            remark = detail.getRemarkTw();
        }

        if (TradeUtil.isBlankString(remark)) {
            remark = resources.getString(R.string.eipo_label_notavailiable);
        }

        return remark;
    }

    /**
     * A missing name is returned as null and not replaced. TextView.setText shows null as empty
     * text.
     */
    private String getStockNameText() {
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            return detail.getStockNameTw();
        } else if (SettingHelper.checkLan(SettingHelper.SC)) {
            return detail.getStockNameCn();
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return detail.getStockNameEn();
        } else {
            return detail.getStockNameTw();
        }
    }

    /**
     * Fills a new EipoDetail from the reply, and every key is optional: an absent key keeps the
     * default of 0.0 or null. Numbers arrive as strings, e.g. "1000" becomes 1000.0. The first
     * value that fails to cast or parse, a present but null number included, ends the filling.
     * Fields after it in this order keep their defaults.
     */
    private void parseDetailResponse(String response) {
        Map map = TradeUtil.parseJsonToMap(response);

        // parse detail
        detail = new EipoDetail();

        // Kept in a local. The returnCode field belongs to the unsubscribe path and is left
        // untouched here.
        String returnCode = (String) map.get("returnCode");

        // Only "RTN00000" leads to display. Any other code ends the loading layout and shows the
        // server's message for it.
        if ("RTN00000".equals(returnCode)) {
            try {
                if (map.containsKey("stockCode")) {
                    detail.setStockCode((String) map.get("stockCode"));
                }
                if (map.containsKey("stockNameEn")) {
                    detail.setStockNameEn((String) map.get("stockNameEn"));
                }
                if (map.containsKey("stockNameCn")) {
                    detail.setStockNameCn((String) map.get("stockNameCn"));
                }
                if (map.containsKey("stockNameTw")) {
                    detail.setStockNameTw((String) map.get("stockNameTw"));
                }
                if (map.containsKey("stockCcy")) {
                    detail.setStockCcy((String) map.get("stockCcy"));
                }
                if (map.containsKey("quantity")) {
                    detail.setQuantity(Double.parseDouble((String) map.get("quantity")));
                }
                if (map.containsKey("appAmt")) {
                    detail.setAppAmt(Double.parseDouble((String) map.get("appAmt")));
                }
                if (map.containsKey("allottedShare")) {
                    detail.setAllottedShare(Double.parseDouble((String) map.get("allottedShare")));
                }
                if (map.containsKey("refundAmt")) {
                    detail.setRefundAmt(Double.parseDouble((String) map.get("refundAmt")));
                }
                if (map.containsKey("handlingFeeCcy")) {
                    detail.setHandlingFeeCcy((String) map.get("handlingFeeCcy"));
                }
                if (map.containsKey("handlingFee")) {
                    detail.setHandlingFee(Double.parseDouble((String) map.get("handlingFee")));
                }
                if (map.containsKey("status")) {
                    detail.setStatus((String) map.get("status"));
                }
                if (map.containsKey("remarkEn")) {
                    detail.setRemarkEn((String) map.get("remarkEn"));
                }
                if (map.containsKey("remarkCn")) {
                    detail.setRemarkCn((String) map.get("remarkCn"));
                }
                if (map.containsKey("remarkTw")) {
                    detail.setRemarkTw((String) map.get("remarkTw"));
                }
                if (map.containsKey("isMargin")) {
                    detail.setIsMargin((String) map.get("isMargin"));
                }
                if (map.containsKey("marginRatio")) {
                    detail.setMarginRatio(Double.parseDouble((String) map.get("marginRatio")));
                }
                if (map.containsKey("depositAmt")) {
                    detail.setDepositAmt(Double.parseDouble((String) map.get("depositAmt")));
                }
                if (map.containsKey("loanAmt")) {
                    detail.setLoanAmt(Double.parseDouble((String) map.get("loanAmt")));
                }
                if (map.containsKey("intRate")) {
                    detail.setIntRate(Double.parseDouble((String) map.get("intRate")));
                }
                if (map.containsKey("clientIntDay")) {
                    detail.setClientIntDay((String) map.get("clientIntDay"));
                }
                if (map.containsKey("estIntAmt")) {
                    detail.setEstIntAmt(Double.parseDouble((String) map.get("estIntAmt")));
                }
                if (map.containsKey("totalAmountPayment")) {
                    detail.setTotalAmountPayment(Double.parseDouble((String) map.get("totalAmountPayment")));
                }
            } catch (Exception e) {

            }
            // Posted after the try block, so a partly filled detail is still displayed and the
            // loading layout does not stay up.
            handler.sendEmptyMessage(1);
        } else {
            // Only the loading layout is hidden. The scroll view stays hidden, so the dialog is
            // all the user sees.
            loadingLayout.setVisibility(View.GONE);
            // A missing code becomes the text "null". It is used both as the dialog's code and as
            // the key for resolveMessage, with the server's returnMsg passed along.
            new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN, String.valueOf(returnCode)).showMsg(
                    ReturnCodeMessages.resolveMessage(String.valueOf(returnCode), resources, (String) map.get("returnMsg")));
        }

    }

    /**
     * Keeps only returnCode from the reply. A reply without one stores null and leads to the
     * failure dialog.
     */
    private void parseUnsubscribeResponse(String response) {
        Map map = TradeUtil.parseJsonToMap(response);

        returnCode = null;
        returnCode = (String) map.get("returnCode");
        handler.sendEmptyMessage(2);

    }

    /**
     * Shows the loading layout over hidden content, then sends the detail request. getArguments
     * must not be null here, and EipoListAdapter sets it with the appDetailsReqId key.
     */
    private void requestDetail() {
        loadingLayout.setVisibility(View.VISIBLE);
        mainScroll.setVisibility(View.GONE);
        Bundle bundle = this.getArguments();

        String appDetailsReqId = bundle.getString("appDetailsReqId");

        TradeApi.ResultCallback callback = new TradeApi.ResultCallback() {

            @Override
            public void onResult(String result) {
                parseDetailResponse(result);
            }
        };

        // On failure the loading layout goes and the connection message shows.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                loadingLayout.setVisibility(View.GONE);
                TradeUtil.showToast(AppFacade.getAppContext(), R.string.connection_fail);
            }
        };

        TradeApi.sendIpoApplicationDetails(callback, errorListener, sessionId, appDetailsReqId);
    }

    /**
     * The reply and a network failure both post message 2, so either outcome reaches
     * showUnsubscribeResult through the handler.
     */
    private void requestUnsubscribe(String sessionId, String requestID) {

        TradeApi.ResultCallback callback = new TradeApi.ResultCallback() {

            @Override
            public void onResult(String result) {
                parseUnsubscribeResponse(result);
            }
        };

        // A failure is shown as an unsubscribe without a return code: the failure dialog, with
        // the loading dialog from showLoading dismissed.
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                returnCode = null;
                handler.sendEmptyMessage(2);
            }
        };

        TradeApi.sendUnsubscribeIpo(callback, errorListener, sessionId, requestID);
    }

    /**
     * Only "RTN00000" counts as success. Any other code, or null, gets the same generic failure
     * text, without the server's message. The dialog cannot be cancelled, so the user has to press
     * OK, and on success OK reloads the content.
     */
    private void showUnsubscribeResult(String code) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
        builder.setCancelable(false);
        if ("RTN00000".equals(code)) {
            builder.setTitle(getResources().getString(R.string.eipoalert_title_unsubsuccess))
                    .setMessage(getResources().getString(R.string.eipoalert_message_unsubscribed))
                    .setPositiveButton(getResources().getString(R.string.eipoalert_ok), new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            MainHelper.reloadContent();
                        }
                    });
        } else {
            builder.setTitle(getResources().getString(R.string.eipoalert_title_fail))
                    .setMessage(getResources().getString(R.string.eipoalert_message_unsubscribefail))
                    .setPositiveButton(getResources().getString(R.string.eipoalert_ok), null);

        }
        // The loading dialog is closed before the result dialog opens, so the two do not stack.
        dismissLoading();
        builder.create().show();

    }

    /**
     * Writes the detail to the views. Amounts carry the stock currency as a prefix: stockCcy "HKD"
     * and appAmt 1000.0 give "HKD " followed by formatAmount's text. The handling fee uses its own
     * currency and formatPlainPrice.
     */
    private void bindDetail(EipoDetail detail) {
        stockCodeView.setText(detail.getStockCode());
        stockNameView.setText(getStockNameText());
        quantityView.setText(TradeUtil.formatQuantity(detail.getQuantity()));
        appAmtView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getAppAmt()));
        allottedShareView.setText(TradeUtil.formatQuantity(detail.getAllottedShare()));
        refundAmtView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getRefundAmt()));
        handlingFeeView.setText(detail.getHandlingFeeCcy() + " " + TradeUtil.formatPlainPrice(detail.getHandlingFee()));
        // The text and colour resources for the status come from EipoStatusStyle, the same mapping
        // the list rows use.
        EipoStatusStyle statusStyle = EipoStatusStyle.forStatus(getActivity(), detail.getStatus());
        statusView.setTextColor(resources.getColor(statusStyle.getColorRes()));
        statusView.setText(statusStyle.getTextRes());

        remarkView.setText(getRemark());

        String isMargin = detail.getIsMargin();
        String strIsMargin = "";
        // Margin rows are written only for "Y". For any other value they keep whatever text they
        // already hold, and only "N" sets a label.
        if ("Y".equalsIgnoreCase(isMargin)) {
            strIsMargin = resources.getString(R.string.eipoapplications_ismargin_yes);
            marginRatioView.setText(TradeUtil.formatPercent(detail.getMarginRatio()));
            depositAmtView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getDepositAmt()));
            loanAmtView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getLoanAmt()));
            intRateView.setText(TradeUtil.formatPercent(detail.getIntRate()));

            clientIntDateView.setText(formatAmount());
            estIntDateView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getEstIntAmt()));
        } else if ("N".equalsIgnoreCase(isMargin)) {
            strIsMargin = resources.getString(R.string.eipoapplications_ismargin_no);
        }
        isMarginView.setText(strIsMargin);

        totalAmtPaymentView.setText(detail.getStockCcy() + " " + TradeUtil.formatAmount(detail.getTotalAmountPayment()));

        // Only status "P" shows the button. A null or empty status hides it like any other value.
        if (detail.getStatus() != null && !detail.getStatus().equals("") && detail.getStatus().equals("P")) {
            unsubscribeButton.setVisibility(View.VISIBLE);
        } else {
            unsubscribeButton.setVisibility(View.GONE);
        }
        // Set on every bind, even when the button is hidden. OK reads the id again from the
        // arguments, and Cancel only closes the dialog.
        unsubscribeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), android.R.style.Theme_Material_Light_Dialog_Alert);
                builder.setTitle(getResources().getString(R.string.eipoalert_title_confimation))
                        .setMessage(getResources().getString(R.string.eipoalert_message_unsubscribeconfirm)).setCancelable(true)
                        .setPositiveButton(getResources().getString(R.string.eipoalert_ok), new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                Bundle bundle = getArguments();
                                String appDetailsReqId = bundle.getString("appDetailsReqId");
                                // Runs before the request so that a loading dialog exists for
                                // showUnsubscribeResult to close.
                                showLoading(getActivity());
                                requestUnsubscribe(sessionId, appDetailsReqId);
                            }
                        })
                        .setNegativeButton(getResources().getString(R.string.eipoalert_cancel), null);

                builder.create().show();
            }
        });

        // Same "L" rule as the list rows. Every other status hides both rows.
        if (detail.getStatus() != null && !detail.getStatus().equals("") && detail.getStatus().equals("L")) {
            refundAmtLayout.setVisibility(View.VISIBLE);
            allottedShareLayout.setVisibility(View.VISIBLE);
        } else {
            refundAmtLayout.setVisibility(View.GONE);
            allottedShareLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing if showLoading has not run or the dialog is already closed.
     */
    public void dismissLoading() {
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
            this.loadingDialog.dismiss();
    }

    /**
     * Runs once per view creation. sessionId read here is reused by every request until the view
     * is created again.
     */
    void initViews() {
        resources = this.getResources();
        stockCodeView = (TextView) rootView.findViewById(R.id.eipo_detail_stock_code);
        stockNameView = (TextView) rootView.findViewById(R.id.eipo_detail_stock_name);
        quantityView = (TextView) rootView.findViewById(R.id.eipo_detail_quantity);
        appAmtView = (TextView) rootView.findViewById(R.id.eipo_detail_app_amt);
        allottedShareView = (TextView) rootView.findViewById(R.id.eipo_detail_allotted_share);
        refundAmtView = (TextView) rootView.findViewById(R.id.eipo_detail_refund_amt);
        handlingFeeView = (TextView) rootView.findViewById(R.id.eipo_detail_handling_fee);
        statusView = (TextView) rootView.findViewById(R.id.eipo_detail_status);
        remarkView = (TextView) rootView.findViewById(R.id.eipo_detail_remark);
        isMarginView = (TextView) rootView.findViewById(R.id.eipo_detail_is_margin);
        marginRatioView = (TextView) rootView.findViewById(R.id.eipo_detail_margin_ratio);
        depositAmtView = (TextView) rootView.findViewById(R.id.eipo_detail_deposit_amt);
        loanAmtView = (TextView) rootView.findViewById(R.id.eipo_detail_loan_amt);
        intRateView = (TextView) rootView.findViewById(R.id.eipo_detail_int_rate);
        clientIntDateView = (TextView) rootView.findViewById(R.id.eipo_detail_client_int_date);
        estIntDateView = (TextView) rootView.findViewById(R.id.eipo_detail_est_int_date);
        totalAmtPaymentView = (TextView) rootView.findViewById(R.id.eipo_detail_total_amt_payment);

        loadingLayout = (LinearLayout) rootView.findViewById(R.id.fullscreen_loading_style);
        mainScroll = (ScrollView) rootView.findViewById(R.id.main_scroll);
        unsubscribeButton = (Button) rootView.findViewById(R.id.btn_unsubscribe);
        allottedShareLayout = (LinearLayout) rootView.findViewById(R.id.allottedshare_lin);
        refundAmtLayout = (LinearLayout) rootView.findViewById(R.id.refundamt_lin);

        sessionId = LoginParams.valueMap.get("sessionId");

        MainHelper.setPageTitle(AppFacade.getFormattedString(R.string.eipoapplications_detail_title));
    }

    /**
     * Replaces loadingDialog with a new one each call. dismissLoading closes only the most recent
     * dialog.
     */
    public void showLoading(Context context) {
        loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
        loadingDialog.Loading(resources.getString(R.string.loading));
    }

    @Override
    public void _refreshUI(Message msg) {

    }

}
