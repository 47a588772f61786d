/*
 * Shows a quote for one numeric stock code in a panel and, when the selected account holds that
 * stock on the HKG exchange, also shows the holding's market value, quantities and a pending-order
 * bar. Lifecycle callbacks, the keyboard popup's code selection, view clicks and base-class
 * messages all set searchCode and then call requestQuote, which clears the texts, fetches the name
 * and sends a field request. Results come back through refresh(ArrayList) into refreshQuote and
 * updateQuoteFields, which ends by matching the code against the account's holdings. Trade
 * updates, registered in onCreate and dropped in onDestroy, rebuild the per-account holdings and
 * run the match again. These paths share searchCode, accountId, portfolioStructs, matchedPortfolio
 * and hasPortfolioMatch.
 */
package app.chatroom;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.MainActivity;
import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import app.log.AppFacade;
import app.portfolio.ui.PortfolioBarView;
import app.quote7.QuoteRecord;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.trade2.TradeApi;
import app.trade2.TradeUtil;

/**
 * Quotation panel shown in the chat room's upper panel.
 */
public class QuotePanelFragment extends QuoteIntegrate implements View.OnClickListener, KeyboardPopup.KeyboardListener {

    ImageView searchIcon;
    ImageView refreshIcon;
    TransTextView stockMarketText;
    TransTextView stockCodeText;
    TransTextView stockNameText;
    TransTextView exchangeCodeText;
    ImageView quoteImage;
    TransTextView nominalText;
    TransTextView bidPriceText;
    TransTextView askPriceText;
    TransTextView diffText;
    TransTextView diffByText;
    LinearLayout bidLayout;
    RelativeLayout askLayout;
    TransTextView detailText;
    TransTextView quoteTypeText;
    TransTextView quoteCountText;
    public LinearLayout portfolioBar;
    private TransTextView stockNominalText;
    private TransTextView onHandText;
    private CheckBox mkVisibleCheck;
    /**
     * Client id whose holdings are shown; reloadPortfolios selects portfolioStructs by it, and
     * _refreshUI and setUserVisibleHint reload when the parent reports a different id.
     */
    String accountId = "";
    /**
     * Holdings of accountId only; reloadPortfolios clears and refills this list in place rather
     * than replacing it.
     */
    public ArrayList<ClientPortfolioStruct> portfolioStructs = new ArrayList<>();
    /**
     * Every stored portfolio grouped by account id; rebuilt from TradeStorage on each reload.
     */
    private Hashtable<String, ArrayList<ClientPortfolioStruct>> portfolioByAccount = new Hashtable<>();
    private LinearLayout onHandPanel;
    /**
     * Numeric stock code on display; 0 means none chosen, and requestQuote and refreshQuote do
     * nothing while it is 0 or below.
     */
    protected int searchCode = 0;
    protected String searchCodeText = "";
    /**
     * Filled from the latest record in refreshQuote and given the fetched name in
     * requestStockName.
     */
    protected StockInfoStruct stockInfo = new StockInfoStruct();
    KeyboardPopup popupBar;
    UpperPanelViewPager viewPager;
    ChatRoomFragment parentFragment;
    /**
     * Fallback code used by resetToDefaultCode when no code is chosen; shown as "00001".
     */
    private int defaultCode = 1;
    /**
     * Set together with matchedPortfolio: after each match attempt either both hold a match, or
     * the flag is false and the holding is null.
     */
    private boolean hasPortfolioMatch = false;
    /**
     * Inflated layout; updateQuoteType also looks up a view in it.
     */
    View rootView;
    ClientPortfolioStruct matchedPortfolio = null;


    /**
     * Clears searchCodeText and re-requests the current code; requestQuote sets the text again
     * unless isSS.
     */
    public void refresh() {
        searchCodeText = "";
        requestQuote();
    }

    /**
     * Only the first record is shown; an empty list leaves the panel unchanged after the base
     * handling.
     */
    @Override
    public void refresh(ArrayList<QuoteRecord> records) {
        super.refresh(records);
        if (records.size() > 0) {
            refreshQuote(records.get(0));
        }
    }

    /**
     * Stock code and currency texts are left as they are, so the code stays visible while a new
     * quote loads.
     */
    private void clearQuoteTexts() {
        stockNameText.setText("");
        nominalText.setText("");
        bidPriceText.setText("");
        askPriceText.setText("");
        diffText.setText("");
        diffByText.setText("");
        if (quoteImage != null) quoteImage.setVisibility(View.INVISIBLE);
    }

    /**
     * Fetches the name asynchronously and keeps only the part after the first "|", e.g. "X|Name"
     * gives "Name"; with no "|" indexOf returns -1, so substring(0) keeps the whole string.
     */
    private void requestStockName(String stockCode) {
        TradeApi.fetchNames(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> rawNames) {
                String name = TradeApi.retrieveName(rawNames);
                stockNameText.setText(name.substring(name.indexOf("|") + 1));
                if (stockInfo != null)
                    stockInfo.setStockName(name.substring(name.indexOf("|") + 1));
            }
        }, stockCode);
    }

    /**
     * Scans for the first HKG holding whose stock code equals the given text and whose on-hand
     * quantity, with commas removed, parses to more than 0 (e.g. "1,000" gives 1000; unparseable
     * text gives 0 and is skipped). The comparison is on text, so callers pass the five-digit
     * padded code from stockCodeText.
     */
    private void updatePortfolioMatch(String code, String nominal, String currency) {
        for (int i = 0; i < portfolioStructs.size(); ++i) {
            ClientPortfolioStruct port = portfolioStructs.get(i);
            if (port.getExchangeCode().equals("HKG") && code.equals(port.getStockCode()) &&
                    !TextUtils.isEmpty(port.getStockOnHand())) {
                int onHand = StringUtil.parseIntOrDefault(port.getStockOnHand().replace(",", ""), 0);
                if (onHand > 0) {
                    matchedPortfolio = port;
                    // Nominal and currency are stored on the holding so refreshMatchedPortfolio
                    // can carry them over after a reload; the currency argument is the text
                    // refreshQuote put in exchangeCodeText.
                    port.setNominal(nominal);
                    matchedPortfolio.setCurrency(currency);
                    showPortfolioDetail(port, nominal, currency);
                    hasPortfolioMatch = true;
                    return;
                }
            }
        }
        // No holding matched, so the panel is hidden and the match state reset.
        hidePortfolioPanel();
        matchedPortfolio = null;
        hasPortfolioMatch = false;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 8699:
                // Adopts the parent's client id only when it changed, avoiding a rebuild on every
                // message.
                if (!accountId.equals(parentFragment.resolveClientId())) {
                    accountId = parentFragment.resolveClientId();
                    reloadPortfolios();
                }
                break;
            case 8688:
                // A bundle for another exchange leaves the switch without changing the code or
                // requesting; a non-numeric stockCode makes Integer.parseInt throw.
                if (msg.obj != null) {
                    Bundle bundle = (Bundle) msg.obj;
                    String exchangeId = bundle.getString("exchangeId", "");
                    if (!exchangeId.equals("HKG")) break;
                    String stockCode = bundle.getString("stockCode", "0");
                    searchCode = Integer.parseInt(stockCode);
                }
                // Without a bundle the current code is simply re-requested; resetToDefaultCode
                // falls back to defaultCode when searchCode is 0.
                if (hadInitializeLayout && !isRT) resetToDefaultCode();
                break;
            case 7777777:
                updateQuoteType(true);
                break;
        }
    }

    /**
     * Requires initViews to have bound every view first. Checking the box masks both holding texts
     * and hides the bar; unchecking shows the bar only when showPortfolioDetail has added a child
     * to it.
     */
    private void bindListeners() {
        searchIcon.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        bidLayout.setOnClickListener(this);
        askLayout.setOnClickListener(this);
        detailText.setOnClickListener(this);
        mkVisibleCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    stockNominalText.maskText();
                    onHandText.maskText();
                    portfolioBar.setVisibility(View.GONE);
                } else {
                    stockNominalText.unmaskText();
                    onHandText.unmaskText();
                    if (portfolioBar.getChildCount() > 0) portfolioBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Integer.parseInt throws on non-digit input; "5" becomes 5 and is later shown as "00005".
     */
    @Override
    public void onCodeSelected(String stockCode) {
        searchCode = Integer.parseInt(stockCode);
        requestQuote();
    }

    /**
     * Every message is cast to MsgBase. On a trade update the holdings are reloaded first so both
     * match methods read fresh data: an existing match is looked up again by its stock code,
     * otherwise a fresh match runs when a code is displayed.
     */
    @Override
    protected void handleMsg(Object obj) {
        super.handleMsg(obj);
        MsgBase msgBase = (MsgBase) obj;
        if (msgBase.getMsgType().equalsIgnoreCase("tradeUpdate")) {
            reloadPortfolios();
            if (hasPortfolioMatch && matchedPortfolio != null) refreshMatchedPortfolio();
            else if (!AppFacade.isBlankOrNull(stockCodeText.getText().toString()))
                updatePortfolioMatch(stockCodeText.getText().toString(), nominalText.getText().toString(), exchangeCodeText.getText().toString());
        }
    }


    /**
     * Each struct is built with its position within its account's list so far, e.g. the third
     * holding for an account gets 2. Afterwards portfolioStructs receives the current account's
     * list, or stays empty when that account has no holdings.
     */
    private void reloadPortfolios() {
        portfolioByAccount.clear();
        for (int i = 0; i < TradeStorage.getPortfolios().size(); ++i) {
            Portfolio port = (Portfolio) TradeStorage.getPortfolios().get(i);
            ArrayList<ClientPortfolioStruct> portfolios = null;
            if (portfolioByAccount.containsKey(port.getAccId())) {
                portfolios = portfolioByAccount.get(port.getAccId());
            } else {
                portfolios = new ArrayList<>();
                portfolioByAccount.put(port.getAccId(), portfolios);
            }
            portfolios.add(port.getClientPortfolioStruct(portfolios.size()));
        }
        portfolioStructs.clear();
        if (portfolioByAccount.get(accountId) != null) {
            ArrayList<ClientPortfolioStruct> ports = portfolioByAccount.get(accountId);
            portfolioStructs.addAll(ports);
        }
    }

    /**
     * super.init() runs before the views are bound. The search icon is tinted white with SRC_ATOP,
     * and the refresh icon is hidden when isSS.
     */
    private void initViews(View parentView) {

        super.init();
        searchIcon = (ImageView) parentView.findViewById(R.id.chatRoom_Quote_Search);
        searchIcon.getBackground().setColorFilter(AppFacade.resolveColor(R.color.white), PorterDuff.Mode.SRC_ATOP);
        refreshIcon = (ImageView) parentView.findViewById(R.id.chatRoom_Quote_Refresh);
        if (isSS) refreshIcon.setVisibility(View.GONE);
        stockMarketText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_stock_market);
        stockCodeText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_stock_code);
        stockNameText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_stock_name);
        exchangeCodeText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_ExchangeCode);
        quoteImage = (ImageView) parentView.findViewById(R.id.chatRoom_Quote_QuoteImg);
        nominalText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_nominal);
        bidPriceText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_bid_price);
        askPriceText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_ask_price);
        diffText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_Diff);
        diffByText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_DiffBy);
        bidLayout = (LinearLayout) parentView.findViewById(R.id.chatRoom_Quote_Bid);
        askLayout = (RelativeLayout) parentView.findViewById(R.id.chatRoom_Quote_Ask);
        detailText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_detail);
        quoteTypeText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_type);
        quoteCountText = (TransTextView) parentView.findViewById(R.id.chatRoom_Quote_cnt);
        portfolioBar = (LinearLayout) parentView.findViewById(R.id.chatRoom_Panel_portfolioBar);
        onHandPanel = (LinearLayout) parentView.findViewById(R.id.chatRoom_Panel_OnHand);
        stockNominalText = (TransTextView) parentView.findViewById(R.id.quotation_stock_nominal);
        onHandText = (TransTextView) parentView.findViewById(R.id.quotation_stock_onHand);
        mkVisibleCheck = (CheckBox) parentView.findViewById(R.id.quotation_mk_visible);

        AppFacade.setViewSize(parentView.findViewById(R.id.chatRoom_Quote_top), -1, 30);
        AppFacade.setViewSize(searchIcon, 23, 23);
        AppFacade.setViewSize(stockMarketText, 25, 20);
        AppFacade.setTextSize(stockMarketText, 12.0F);
        AppFacade.setTextSize(stockCodeText, 20.0F);
        AppFacade.setViewSize(refreshIcon, 20, 20);
        AppFacade.setTextSize(stockNameText, 20.0F);

        AppFacade.setViewSize(quoteImage, 15, 20);
        AppFacade.setTextSize(exchangeCodeText, 12.0F);
        AppFacade.setTextSize(nominalText, 30.0F);
        AppFacade.setTextSize(diffText, 12.0F);
        AppFacade.setTextSize(diffByText, 12.0F);
        AppFacade.setTextSize(quoteCountText, 12.0F);

        AppFacade.setViewSize(parentView.findViewById(R.id.chatRoom_Quote_bottom), -1, 25);
        AppFacade.setTextSize(parentView.findViewById(R.id.chatRoom_Quote_bid_price_title), 18.0F);
        AppFacade.setTextSize(bidPriceText, 18.0F);
        AppFacade.setViewSize(detailText, 100, -1);
        AppFacade.setTextSize(detailText, 12.0F);
        AppFacade.setTextSize(askPriceText, 18.0F);
        AppFacade.setTextSize(parentView.findViewById(R.id.chatRoom_Quote_ask_price_title), 18.0F);
        AppFacade.setTextSize(quoteTypeText, 12.0F);


        AppFacade.setViewSize(onHandPanel, -1, 80);
        AppFacade.setTextSize(stockNominalText, 20.0F);
        AppFacade.setTextSize(parentView.findViewById(R.id.order_stock_mk), 14.0F);
        AppFacade.setTextSize(onHandText, 16.0F);
        AppFacade.setViewSize(mkVisibleCheck, 25, 25);

    }

    /**
     * Both arguments are cast, so other types throw ClassCastException. The references live only
     * in fields, so after recreation onCreate and onCreateView fall back to getParentFragment and
     * the parent's viewPager.
     */
    public static QuotePanelFragment newInstance(ViewPager viewPager, Fragment parent) {
        QuotePanelFragment f = new QuotePanelFragment();
        f.viewPager = (UpperPanelViewPager) viewPager;
        f.parentFragment = (ChatRoomFragment) parent;
        return f;
    }

    /**
     * The bid row opens a buy ticket at the shown bid price and the ask row a sell ticket at the
     * shown ask; refresh only acts once a code is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chatRoom_Quote_Search:
                showPopupBar(true);
                break;

            case R.id.chatRoom_Quote_detail:
                // to stock quote detail page
                ((MainActivity) parentFragment.getActivity()).handleNavigation(-1, "" + searchCode, 40, 0, null);
                break;
            case R.id.chatRoom_Quote_Bid:
                openOrderTicket("B", stockCodeText.getText().toString(), bidPriceText.getText().toString());
                break;
            case R.id.chatRoom_Quote_Ask:
                openOrderTicket("S", stockCodeText.getText().toString(), askPriceText.getText().toString());
                break;
            case R.id.chatRoom_Quote_Refresh:
                if (searchCode != 0) refresh();
                break;
        }
    }

    /**
     * Picks the count text and the quote-type label from the isRT, isDL and isSS flags of the base
     * class. Under isRT, MainHelper.getAccountId() is parsed with Integer.valueOf, which throws on
     * non-numeric text.
     */
    private void updateQuoteType(boolean isRealTimeQuote) {
        if (isRT) {
            int iAccountID = Integer.valueOf(MainHelper.getAccountId());
            // A positive id shows the retain-info text followed by that id.
            if (iAccountID > 0) {
                String strRetainInfo = AppFacade.getFormattedString(R.string.OrdTicket_Retaininfo);
                String strQuoteCnt = strRetainInfo + iAccountID;
                quoteCountText.setText(strQuoteCnt);
                quoteCountText.setVisibility(View.VISIBLE);
            } else if (isRealTimeQuote) {
                // Replaces quoteCountText with the tv_quotecnt view from rootView, so later calls
                // work on that view.
                quoteCountText = (TransTextView) rootView.findViewById(R.id.tv_quotecnt);
                quoteCountText.setVisibility(View.GONE);

                // Spaces are removed before the digit check; only a count of exactly 1 shows the
                // retain-info text with the id.
                if (!TextUtils.isEmpty(quoteCountText.getText()) && TextUtils.isDigitsOnly(quoteCountText.getText().toString().replace(" ", ""))) {
                    int iQuoteCnt = Integer.valueOf(quoteCountText.getText().toString().replace(" ", ""));
                    if (iQuoteCnt == 1) {
                        String strRetainInfo = AppFacade.getFormattedString(R.string.OrdTicket_Retaininfo);
                        String strQuoteCnt = strRetainInfo + iAccountID;
                        quoteCountText.setText(strQuoteCnt);
                        quoteCountText.setVisibility(View.VISIBLE);
                    } else {
                        quoteCountText.setVisibility(View.GONE);
                    }
                }
            }

            // Whichever branch ran above, the count text ends up visible whenever isRT.
            quoteCountText.setVisibility(View.VISIBLE);
        } else if (isDL) {
            quoteCountText.setVisibility(View.GONE);
        } else {
            quoteCountText.setVisibility(View.GONE);
        }

        // isSS is checked first, so it wins over isDL; an isRT account id of "0" gets the delay
        // label.
        if (isSS) {
            quoteTypeText.setText(AppFacade.getFormattedString(R.string.chat_quoteType_streaming));
        } else if (isDL || (isRT && MainHelper.getAccountId().equals("0"))) {
            quoteTypeText.setText(AppFacade.getFormattedString(R.string.chat_quoteType_delay));
        } else {
            quoteTypeText.setText(AppFacade.getFormattedString(R.string.chat_quoteType_realtime));
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Restores the code and texts saved by onSaveInstanceState; the views exist because
        // onCreateView has already run.
        if (savedInstanceState != null && savedInstanceState.containsKey("curSearchCode")) {
            searchCode = savedInstanceState.getInt("curSearchCode", 0);
            nominalText.setText(savedInstanceState.getString("lastNominal"));
            bidPriceText.setText(savedInstanceState.getString("lastBid"));
            askPriceText.setText(savedInstanceState.getString("lastAsk"));
            diffText.setText(savedInstanceState.getString("lastDiff"));
            diffByText.setText(savedInstanceState.getString("lastDiffBy"));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fallback when newInstance did not supply the parent, e.g. after the fragment was
        // recreated.
        if (parentFragment == null) parentFragment = (ChatRoomFragment) getParentFragment();
        // Paired with unregister in onDestroy.
        TradeConnection.register("tradeUpdate", this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.upperpanel_quotation, container, false);
        // accountId must be set before reloadPortfolios, which filters holdings by it, and
        // initViews must run before bindListeners.
        accountId = parentFragment.resolveClientId();
        initViews(rootView);
        bindListeners();
        reloadPortfolios();
        // Non-RT panels load a code immediately.
        if (!isRT) resetToDefaultCode();
        if (viewPager == null) viewPager = parentFragment.viewPager;
        // Registers the layout as page 4 of the upper panel pager.
        viewPager.putPageView(rootView, 4);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onDismiss() {
        // Closes the popup when the keyboard listener reports dismissal.
        showPopupBar(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Passes false so the real-time-only branch for the count text is not taken.
        updateQuoteType(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onActivityCreated.
        outState.putInt("curSearchCode", searchCode);
        outState.putString("lastNominal", nominalText.getText().toString());
        outState.putString("lastBid", bidPriceText.getText().toString());
        outState.putString("lastAsk", askPriceText.getText().toString());
        outState.putString("lastDiff", diffText.getText().toString());
        outState.putString("lastDiffBy", diffByText.getText().toString());
    }

    @Override
    public void removeRequest() {
        // Cancels the active subscription and empties both lists so requestQuote starts from an
        // empty code and field list.
        super.removeRequest();
        removeRequest(codes, fieldList);
        codes.clear();
        fieldList.clear();
    }

    @Override
    public void sendRequest() {
        // Hides the loading indicator; only the isSS mode re-requests here.
        setLoadingVisibility(false);
        if (isSS) requestQuote();
    }

    private void resetToDefaultCode() {
        // Keeps a code the user chose; otherwise loads the default.
        if (searchCode == 0) searchCode = defaultCode;
        requestQuote();
    }

    /**
     * Finds the holding with the same stock code as the previous match in the reloaded list and
     * carries the old nominal and currency onto it. Unlike updatePortfolioMatch it keeps any
     * non-zero on-hand quantity, so a negative value still matches.
     */
    private void refreshMatchedPortfolio() {
        for (int i = 0; i < portfolioStructs.size(); ++i) {
            ClientPortfolioStruct port = portfolioStructs.get(i);
            if (port.getExchangeCode().equals("HKG") && matchedPortfolio.getStockCode().equals(port.getStockCode()) &&
                    !TextUtils.isEmpty(port.getStockOnHand())) {
                int onHand = StringUtil.parseIntOrDefault(port.getStockOnHand().replace(",", ""), 0);
                if (onHand != 0) {
                    String nominal = matchedPortfolio.getNominal();
                    String currency = matchedPortfolio.getCurrency();
                    matchedPortfolio = port;
                    port.setNominal(nominal);
                    matchedPortfolio.setCurrency(currency);
                    showPortfolioDetail(matchedPortfolio, nominal, currency);
                    hasPortfolioMatch = true;
                    return;
                }
            }
        }
        hidePortfolioPanel();
        matchedPortfolio = null;
        hasPortfolioMatch = false;

    }

    /**
     * Hides the holding panel and removes the bar's views so unmasking cannot show a stale bar.
     */
    public void hidePortfolioPanel() {
        onHandPanel.setVisibility(View.GONE);
        portfolioBar.removeAllViews();
        portfolioBar.setVisibility(View.GONE);
    }


    /**
     * The account is added only when set. The price has commas removed and falls back to 0.0 when
     * unparseable, e.g. "1,234.5" gives 1234.5.
     */
    public void openOrderTicket(String bidAsk, String stockCode, String price) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        if (!TradeUtil.isEmptyValue(accountId)) {
            bundle.putString("ACCOUNT", accountId);
        }
        bundle.putString("BID_ASK", bidAsk);
        bundle.putString("STOCK_CODE", stockCode);
        bundle.putBoolean("SET_NOMINAL_PRICE", false);
        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 6);
        bundle.putDouble("PRICE", TradeUtil.parseDoubleOrDefault(TradeUtil.removeCommas(price), 0.0));
        intent.putExtras(bundle);
        AppFacade.getQuoteStore().startWithExtras(intent);
    }

    public void requestQuote() {
        // Returns early only when the panel is not visible and the account flag is also off.
        if (!isVisible && !TradeUtil.hasAccountFlag()) return;

        String code = String.valueOf(searchCode);
        if (searchCode <= 0) {
            return;
        }
        // Clearing is posted to the handler, so it runs later on the handler's thread rather than
        // inside this call.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                clearQuoteTexts();
            }
        });

        // When MainHelper.toBoolean rejects the code, the code text is blanked and a toast shown
        // without sending any request.
        if (!MainHelper.toBoolean(code)) {
            stockCodeText.setText("");
            Toast.makeText(AppFacade.getAppContext(), AppFacade.getFormattedString(R.string.com_talrotia_invalidCodeInformation), Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isSS) searchCodeText = code;
        // Clears the previous subscription before adding one code and twelve field ids.
        removeRequest();
        codes.add(code);
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("52");
        fieldList.add("53");
        fieldList.add("84");
        fieldList.add("85");
        fieldList.add("201");
        fieldList.add("286");
        requestStockName(code);
        sendRequestForTrade(codes, fieldList, true);
    }

    /**
     * Market value is on-hand quantity times nominal times exchange rate, e.g. "2,000" shares at
     * "12.50" with rate 1.0 gives 25000.0. The holding's own currency, when set, overrides the
     * argument. A blank nominal counts as 0, while a non-numeric on-hand quantity makes
     * Double.valueOf throw.
     */
    public void showPortfolioDetail(ClientPortfolioStruct matchedPortfolio, String nominal, String currency) {
        double onHandQty = Double.valueOf(matchedPortfolio.getStockOnHand().replace(",", ""));
        if (matchedPortfolio.getCurrency() != null && !matchedPortfolio.getCurrency().equals(""))
            currency = matchedPortfolio.getCurrency();
        double exRate = TradeStorage.getExRate(currency);
        double marketValue = onHandQty * Double.valueOf((nominal.trim().equals("")) ? "0" : nominal.replace(",", "")) * exRate;
        // JPY holdings on HKG are scaled by 1000.
        if (currency.equals("JPY") && matchedPortfolio.getExchangeCode().equals("HKG")) {
            marketValue *= 1000;
        }
        onHandPanel.setVisibility(View.VISIBLE);

        // show pending orders only when any exist
        if ((matchedPortfolio.getOsBuyExchangeQty() == 0)
                && (matchedPortfolio.getOsBuyPendQty() == 0)
                && (matchedPortfolio.getOsSellExchangeQty() == 0)
                && (matchedPortfolio.getOsSellPendQty() == 0)) {
            portfolioBar.removeAllViews();
            portfolioBar.setVisibility(View.GONE);
        } else {
            // The bar holds at most one PortfolioBarView, rebuilt on each call; its visibility
            // follows the mask checkbox.
            if (portfolioBar.getChildCount() > 0) portfolioBar.removeAllViews();

            // draw portfolio bar item
            PortfolioBarView barView;
            barView = new PortfolioBarView(getActivity(), matchedPortfolio, AppFacade.resolveColor(R.color.white));
            barView.setBackgroundColor(AppFacade.resolveColor(R.color.upper_panel_body));
            portfolioBar.addView(barView);
            portfolioBar.setVisibility(mkVisibleCheck.isChecked() ? View.GONE : View.VISIBLE);
        }

        stockNominalText.setText(TradeUtil.formatAmount(marketValue));
        // Shown as on-hand, a slash, sellable quantity, then the share label.
        onHandText.setText(matchedPortfolio.getStockOnHand() + "/" + matchedPortfolio.getSellableQty() + AppFacade.getFormattedString(R.string.share));

    }

    /**
     * Only non-null fields overwrite the texts. The price style from the change value supplies the
     * text colour at index 0, the arrow drawable at 1 and its visibility at 2. The method ends by
     * matching holdings against the texts now shown.
     */
    protected void updateQuoteFields(QuoteRecord quote) {
        if (!isVisible) return;
        if (quote.getNominal() != null) {
            nominalText.setText(quote.getNominal());
            Object[] objects = AppFacade.buildPriceStyle(AppFacade.getAppContext(), quote.getChg());
            nominalText.setTextColor((Integer) objects[0]);
            diffText.setTextColor((Integer) objects[0]);
            diffByText.setTextColor((Integer) objects[0]);
            exchangeCodeText.setTextColor((Integer) objects[0]);
            quoteImage.setImageDrawable((Drawable) objects[1]);
            quoteImage.setVisibility((Integer) objects[2]);
        }
        if (quote.getBid() != null) bidPriceText.setText(quote.getBid());
        if (quote.getAsk() != null) askPriceText.setText(quote.getAsk());
        if (quote.getChg() != null) diffText.setText(quote.getChg());
        if (quote.getChgPer() != null) diffByText.setText(quote.getChgPer());
        updatePortfolioMatch(stockCodeText.getText().toString(), nominalText.getText().toString(), exchangeCodeText.getText().toString());
    }

    /**
     * The code text is padded to five digits before the record check, so it updates even when the
     * record is null or for another code.
     */
    protected void refreshQuote(QuoteRecord record) {
        if (!isVisible) return;
        if (searchCode <= 0) {
            return;
        }
        QuoteRecord rec = MainHelper.getStockInfo(String.valueOf(searchCode));
        stockCodeText.setText(String.format("%05d", searchCode));
        if (record != null) {
            // Records are matched by text, so searchCode 5 accepts code "5" but not "00005".
            if (record.getCode() != null && record.getCode().equals(String.valueOf(searchCode))) {
                // The currency comes from the incoming record, falling back to the stored stock
                // info.
                if (!TradeUtil.isEmptyValue(record.getCurrency())) {
                    exchangeCodeText.setText(record.getCurrency().trim());
                } else if (rec != null && !TradeUtil.isEmptyValue(rec.getCurrency())) {
                    exchangeCodeText.setText(rec.getCurrency().trim());
                }
                updateQuoteFields(record);

                // With isSS the stored info is used when its timestamp is not the empty string (a
                // null timestamp also passes), otherwise the incoming record when its timestamp is
                // not empty. Without isSS the stored info is preferred whenever it exists.
                if (isSS) {
                    if (rec != null && !"".equals(rec.getTimestamp())) {
                        stockInfo.setValuesFromRecent(rec);
                    } else if (!"".equals(record.getTimestamp()))
                        stockInfo.setValuesFromRecent(record);
                } else {
                    if (rec != null) stockInfo.setValuesFromRecent(rec);
                    else stockInfo.setValuesFromRecent(record);
                }
            }
        }
    }

    /**
     * The popup is created once and reused, and shown at the bottom of this fragment's view.
     */
    public void showPopupBar(boolean show) {
        if (show) {
            if (popupBar == null) popupBar = new KeyboardPopup(getContext(), this);
            popupBar.tintSearchIcon();
            popupBar.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (popupBar != null) popupBar.dismiss();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only while the parent panel is expanded, and needs parentFragment to be set.
        if (isVisibleToUser && parentFragment.isPanelExpanded()) {
            if (accountId != null && !accountId.equals(parentFragment.resolveClientId())) {
                accountId = parentFragment.resolveClientId();
                reloadPortfolios();
            }
            // hadInitializeLayout keeps this from requesting before the views exist; the null
            // check on the icon serves the same purpose.
            if (hadInitializeLayout && !isRT) resetToDefaultCode();
            if (searchIcon != null)
                searchIcon.getBackground().setColorFilter(AppFacade.resolveColor(R.color.white), PorterDuff.Mode.SRC_ATOP);

        }

    }

}
