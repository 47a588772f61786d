/*
 * Shows the holdings and balances of the trading account picked in the parent fragment, and keeps
 * their prices and market values current from live quotes. handleMsg sends portfolio, account and
 * trade-update messages to apply methods, which fill portfoliosByAccount and the account header.
 * reloadPortfolio copies the chosen account's holdings into portfolioList. refreshList then builds
 * the filtered displayList, subscribes quotes and sorts, and posts message 100003 so _refreshUI
 * redraws. Incoming quotes reach refresh, which fills in names, currencies, prices and market
 * values, then refreshAdapter and updateMarketValueTotal redraw rows and the total. The codes,
 * fieldList, usFieldList and usCodes lists are shared with the superclass, and removeRequest
 * clears them before each new subscription.
 */
package app.trade2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import app.callback.Resettable;
import app.core2.SortComparator;
import app.core2.SysSettings;
import app.log.AppFacade;
import app.log.Logger;
import app.msgtype.MessageTypeRegistry;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.android.iq.nstd.msg.PortfolioResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.AccountInfo;
import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.IconTextView;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TitleArrowTextView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Resettable is met by reset, which re-subscribes the US holdings; everything else runs on the
 * main thread through listeners, message handlers and delayed posts.
 */
public class PortfolioFragment
        extends SortableOrderListFragment
        implements Resettable {
    /**
     * Holdings of the selected account. reloadPortfolio and applyTradeUpdate refill it,
     * sortPortfolio reorders it in place, and refresh edits its entries as quotes arrive.
     */
    private ArrayList<ClientPortfolioStruct> portfolioList = new ArrayList<>();
    /**
     * Keyed by the account id carried in each portfolio message. applyPortfolioResponse clears and
     * rebuilds it, and applyTradeUpdate adds or replaces one holding.
     */
    private Hashtable<String, ArrayList<ClientPortfolioStruct>> portfoliosByAccount = new Hashtable<>();
    protected PortfolioOrderAdapter adapter;
    /**
     * Set by setUserVisibleHint; applyTradeUpdate only rebuilds the shown list while this is true.
     */
    private AtomicBoolean isVisibleToUser = new AtomicBoolean(false);
    /**
     * initViews fills these in a non-sequential order of layout rows. Slots 5 and 7 are shown only
     * under extra conditions in setHeaderExpanded and showAccountInfo.
     */
    private LinearLayout[] headerRows = new LinearLayout[12]; // indices 0-11
    /**
     * showAccountInfo writes the same currency text into every one of these labels.
     */
    private TransTextView[] currencyLabels = new TransTextView[17]; // ccy0-ccy16
    private TradeMainFragment parentFragment;
    /**
     * Text put into the empty view when message 100003 is handled; set by failed responses and by
     * refreshList when no rows remain.
     */
    private String errorMessage = "";
    /**
     * HK quote timestamp used in the remark text; falls back to the inherited times value when a
     * quote has none.
     */
    private String quoteTime = "";
    private String aShareQuoteTime = "";
    private AccountInfo accountInfo = new AccountInfo();
    /**
     * True while "ALL" is the selected account currency; setHeaderExpanded uses it to decide
     * whether rows 5 and 7 may appear.
     */
    private boolean showAllCurrency = true;
    /**
     * Set from account type "C" or "M" in showAccountInfo; any other type keeps the previous
     * value.
     */
    private boolean isMarginAccount = false;
    private boolean headerExpanded = false;
    /**
     * Holds the title of the selected market tab. filterByMarket compares it against the same
     * localized strings used as tab titles, so both must come from the same resources.
     */
    String selectedMarket= AppFacade.getFormattedString(R.string.all_market);
    public boolean usEnabled = false;
    /**
     * Symbol of a US quote requested through subscribeQuote. checkUsQuotes clears it once a quote
     * for that symbol arrives with prices but no names.
     */
    private String pendingUsCode = "";
    /**
     * While true, refresh drops batches that checkUsQuotes reports as incomplete. subscribeQuote
     * and postQuoteUpdate set it; checkUsQuotes and handleQuoteUpdate clear it.
     */
    private boolean awaitingQuote = false;
    /**
     * Main-looper handler that postQuoteUpdate uses for its delayed quote redraw.
     */
    Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Set by subscribeQuote so that the next updateMarketValueTotal computes values but leaves the
     * total text alone; getAndSet(false) uses the flag up exactly once.
     */
    private AtomicBoolean skipNextTotal = new AtomicBoolean(false);
    /**
     * Watches MainHelper.getLiveTitle. Each change posts 7777777, which _refreshUI handles by
     * refreshing the remark row. onCreateView registers it and onDestroyView removes it.
     */
    private Observer<String> accountInfoObserver = new Observer<String>() {
        @Override
        public void onChanged(@Nullable String s) {
            mHandler.sendEmptyMessage(7777777);
        }
    };

    /**
     * Zero collapses and any other value expands. On expand, row 5 shows only with showAllCurrency
     * and row 7 only for a margin account with all currencies; rows that fail their test are left
     * as they were. Callers update headerExpanded themselves, and headerRows must already be
     * filled by initViews.
     */
    private void setHeaderExpanded(int isExpanded) {
        int i;

        if (isExpanded == 0) {
            for (i = 0; i < headerRows.length; i++) {
                headerRows[i].setVisibility(View.GONE);
            }
            expandButton.setVisibility(View.VISIBLE);
            hideButton.setVisibility(View.GONE);
        } else {
            for (i = 0; i < headerRows.length; i++) {
                if (i == 5) {
                    if (showAllCurrency) {
                        headerRows[i].setVisibility(View.VISIBLE);
                    }
                } else if (i == 7) {
                    if (isMarginAccount && showAllCurrency) {
                        headerRows[i].setVisibility(View.VISIBLE);
                    }
                } else {
                    headerRows[i].setVisibility(View.VISIBLE);
                }
            }

            expandButton.setVisibility(View.GONE);
            hideButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resolves the account key, falling back to the login user id when the parent has no account
     * name. It then copies that account's stored holdings into portfolioList; the struct objects
     * themselves are shared with the map.
     */
    private void reloadPortfolio() {
        String accId;
        if(parentFragment.getAccountName()==null){
            accId = app.login.AppConfig.userId;
        }else{
            accId=parentFragment.getAccountName();
        }
        // An account with no stored entry leaves portfolioList empty, so refreshList later shows
        // the RTN00004 text.
        portfolioList.clear();
        if (portfoliosByAccount.get(accId) != null) {
            portfolioList.addAll(portfoliosByAccount.get(accId));
        }

        // Account info is requested on every reload, but only on parent page index 2 (see
        // requestAccountIfNeeded).
        requestAccountIfNeeded();

        // When the fragment isn't visible, the list is rebuilt later, by setUserVisibleHint or a
        // tab change.
        if (isVisible) {
            refreshList();
        }
    }


    /**
     * Returns false only when usEnabled, the first quote's code contains "US", its name fields are
     * all null and at least one price field is null. If the names are null but the prices are
     * present and the code matches pendingUsCode, it clears the pending state and re-subscribes
     * usCodes. Every other case returns true. Example: US code, no names, bid null gives false, so
     * refresh either drops the batch or posts a delayed update.
     */
    private boolean checkUsQuotes(ArrayList<QuoteRecord> quoteList) {
        // only the first quote of the batch is checked
        Iterator<QuoteRecord> iterator = quoteList.iterator();
        if (iterator.hasNext()) {
            QuoteRecord quote = iterator.next();
            String symbol = quote.getCode();
            // A substring check, so any code containing "US" anywhere counts.
            if (usEnabled && symbol.contains("US")) {
                if (quote.getNameEng() == null
                && quote.getNameTc() == null
                && quote.getNameSc() == null
                        && quote.getNameEng() == null) {

                    if(quote.getNominal() == null
                    || quote.getBid() == null
                    || quote.getAsk() == null
                    || quote.getChgPer() == null
                            || quote.getPrevClose() == null
                    ){
                        return false;

                    }

                    // Only the symbol that subscribeQuote marked as pending restores the saved US
                    // subscriptions.
                    if (!TextUtils.isEmpty(pendingUsCode)) {
                        if (symbol.equals(pendingUsCode)) {
                            awaitingQuote = false;
                            pendingUsCode = "";
                            reSubscribeDataCoreLibrary(usCodes);
                        }

                    }
                    return true;

                }

            }
        }
        return true;
    }

    /**
     * Inflates the footer holding the four market remark lines and starts it hidden;
     * updateFooterVisibility shows it later. initViews calls this before setAdapter, the order
     * that older ListView versions require for footer views.
     */
    private void addFooter() {
        footerView = View.inflate(getActivity(), R.layout.clientportfolio_footer_view, null);
        footerLayout = footerView.findViewById(R.id.portfolio_footer_view);
        hkRemarkView = footerView.findViewById(R.id.tv_HK_stock_remark);
        aShareRemarkView = footerView.findViewById(R.id.tv_AShare_stock_remark);
        usRemarkView = footerView.findViewById(R.id.tv_US_stock_remark);
        globalRemarkView = footerView.findViewById(R.id.tv_Global_stock_remark);
        AppFacade.setTextSize(hkRemarkView, 12);
        AppFacade.setTextSize(aShareRemarkView, 12);
        AppFacade.setTextSize(usRemarkView, 12);
        AppFacade.setTextSize(globalRemarkView, 12);
        footerLayout.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    /**
     * Decides whether the previous close stands in for a zero last price. Example: last 0,
     * previous close 12.5 on "US" gives true; the same on "HKG" with isSS gives false; a non-zero
     * last price always gives false.
     */
    private boolean isPrevCloseNominal(
            double lastPrice,
            double prevClose,
            String exchangeCode) {

        if (lastPrice != 0) {
            return false;
        }

        return prevClose != 0 && (!isSS || !exchangeCode.equals("HKG"));
    }

    /**
     * Removes non-matching rows in place; the "All" tab leaves the list untouched. Tab titles map
     * to an exchange key, and any unrecognised title counts as "Global".
     */
    private void filterByMarket(ArrayList<ClientPortfolioStruct> list) {
        if (selectedMarket.equals(AppFacade.getFormattedString(R.string.all_market))) {
            return;
        }

        String filterKey;
        if (selectedMarket.equals(AppFacade.getFormattedString(R.string.local_market))) {
            filterKey = "HKG";
        } else if (selectedMarket.equals(AppFacade.getFormattedString(R.string.ashg_market))) {
            filterKey = "ASHG";
        } else if (selectedMarket.equals(AppFacade.getFormattedString(R.string.us_market))) {
            filterKey = "US";
        } else {
            filterKey = "Global";
        }

        // After each remove the index steps back (i--), so the element that shifts into slot i is
        // still checked.
        for (int i = 0; i < list.size(); i++) {
            String exchangeCode = list.get(i).getExchangeCode();

            // Global keeps everything except HKG and ASHG, and also drops US when US trading is
            // enabled. Example: [HKG, US, LSE] with usEnabled becomes [LSE].
            if (filterKey.equals("Global")) {
                if (exchangeCode.equals("HKG") || exchangeCode.equals("ASHG")) {
                    list.remove(i--);
                }

                if (exchangeCode.equals("US") && usEnabled) {
                    list.remove(i--);
                }
            } else if (!exchangeCode.equals(filterKey)) {
                list.remove(i--);
            }
        }
    }

    /**
     * Drops holdings with no outstanding exchange buy or sell quantity and a stock-on-hand string
     * equal to "0" after trimming. It edits the given list, so refreshList removes these rows from
     * portfolioList itself.
     */
    private void removeZeroHoldings(ArrayList<ClientPortfolioStruct> list) {
        for (int i = 0; i < list.size(); i++) {
            ClientPortfolioStruct item = list.get(i);

            if (item.getOsBuyExchangeQty() == 0
                    && item.getOsSellExchangeQty() == 0
                    && item.getStockOnHand().trim().equals("0")) {
                list.remove(i);
                i--;
            }
        }
    }

    /**
     * The loading indicator is hidden first, so it clears whether the request succeeded or failed.
     * A detached fragment ignores the response.
     */
    private void handleAccountResponse(AccountResponse response) {
        setLoadingVisibility(false);
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (MessageTypeRegistry.checkResponse(response)) {
            applyAccountResponse(response);
        } else {
            // On failure only errorMessage changes; the text appears the next time message 100003
            // is handled.
            Resources resources = getActivity().getResources();
            errorMessage =
                    ReturnCodeMessages.resolveMessage(
                            response.getReturnCode(),
                            resources,
                            response.getReturnMsg()
                    );
        }
    }

    /**
     * Like handleAccountResponse, but it leaves the loading indicator alone, since reloadPortfolio
     * may start a new account request.
     */
    private void handlePortfolioResponse(PortfolioResponse response) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        if (MessageTypeRegistry.checkResponse(response)) {
            applyPortfolioResponse(response);
        } else {
            Resources resources = getActivity().getResources();
            errorMessage =
                    ReturnCodeMessages.resolveMessage(
                            response.getReturnCode(),
                            resources,
                            response.getReturnMsg()
                    );
        }
    }

    /**
     * Skips updates while detached, because applyTradeUpdate may touch views and start
     * refreshList.
     */
    private void handleTradeUpdate(UpdateResponse response) {
        Activity activity = getActivity();

        if (activity == null) {
            return;
        }

        applyTradeUpdate(response);
    }

    /**
     * Order matters. Zero holdings are removed from portfolioList first, then a copy is filtered,
     * so the market filter never shrinks portfolioList. Quotes are subscribed for all holdings,
     * not just the filtered ones. sortPortfolio reorders portfolioList and posts 100003 to redraw.
     */
    private void refreshList() {
        removeZeroHoldings(portfolioList);
        displayList = new ArrayList<>(portfolioList);
        filterByMarket(displayList);

        if (displayList.size() == 0) {
            errorMessage = AppFacade.getAppResources()
                    .getText(R.string.RTN00004).toString();
        } else {
            errorMessage = "";
        }

        if (displayList.size() > 0) {
            subscribeCodes();
            sortPortfolio();
        } else {
            // With nothing to show, the redraw is posted directly so the empty view and RTN00004
            // text appear without a subscription.
            mHandler.sendEmptyMessage(100003);
        }
    }

    /**
     * Runs 300 ms after postQuoteUpdate. It repeats the redraw tail of refresh for one quote and
     * then clears awaitingQuote, so later incomplete batches are processed again.
     */
    private void handleQuoteUpdate(QuoteRecord reference) {
            refreshAdapter();
            updateMarketValueTotal();

            if (QuoteIntegrate.isHKId(reference.getCode())) {
                quoteTime = reference.getTimestamp() == null ? times : reference.getTimestamp();
            }

            if (reference.getCode().startsWith("ASHG.")) {
                aShareQuoteTime = reference.getTimestamp();
            }

            updateRemarkText();

            if (adapter != null && TradeUtil.trimLeadingZeros(PortfolioOrderAdapter.lastStockKey)
                    .equals(TradeUtil.trimLeadingZeros(reference.getCode())) && adapter.quoteShown) {
                adapter.updateQuote(reference);
            }

            awaitingQuote = false;
    }

    /**
     * removeRequest first unsubscribes the previous codes and clears codes, fieldList and
     * usFieldList. Without that, each call would add duplicate codes and field ids. Holdings with
     * an empty stock code are skipped.
     */
    private void subscribeCodes() {
        removeRequest();

        for (int i = 0; i < portfolioList.size(); i++) {
            if (portfolioList.get(i).getStockCode().length() != 0) {
                String quoteCode = TradeUtil.buildSymbolCode(
                        portfolioList.get(i).getExchangeCode(),
                        portfolioList.get(i).getStockCode());


                // A-share symbols drop their "ASHG." prefix and are rebuilt through
                // TradeUtil.toExchangeSymbol before subscribing.
                if ((portfolioList.get(i).getExchangeCode()).equals("ASHG")) {
                    quoteCode = TradeUtil.toExchangeSymbol(quoteCode.replace("ASHG.", ""));
                }

                codes.add(quoteCode);
            }

        }

        // The two field lists hold the same ids, except that the US list also carries "1"; both
        // are rebuilt on every call because removeRequest emptied them.
        fieldList.add("2");
        fieldList.add("3");
        fieldList.add("4");
        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        fieldList.add("49");
        fieldList.add("85");
        usFieldList.add("1");
        usFieldList.add("2");
        usFieldList.add("3");
        usFieldList.add("4");
        usFieldList.add("34");
        usFieldList.add("52");
        usFieldList.add("53");
        usFieldList.add("36");
        usFieldList.add("40");
        usFieldList.add("49");
        usFieldList.add("85");


        sendRequestForTrade(codes, fieldList, false, false, usFieldList, usEnabled);
    }

    /**
     * Does nothing unless the parent is on page index 2, and skips an empty account id. Otherwise
     * it shows the loader, which handleAccountResponse hides again.
     */
    private void requestAccountIfNeeded() {
        int pageIndex = parentFragment.getCurrentPageIndex();

        if (pageIndex != 2) {
            return;
        }

        String accId = (parentFragment.getAccountName() == null) ? app.login.AppConfig.userId : parentFragment.getAccountName();

        if (!TradeUtil.isEmptyValue(accId)) {
            setLoadingVisibility(true);
            TradeConnection.requestAccountInfo(accId);
        }
    }

    /**
     * The four has*Holdings flags are only ever set to true here; refreshAdapter resets them
     * before each call. Any exchange other than HKG and ASHG counts as US only when usEnabled, and
     * as global otherwise.
     */
    private void updateFooterVisibility() {
            for (ClientPortfolioStruct item : displayList) {
            if (item.getExchangeCode().equals("HKG")) {
                hasHkHoldings = true;
            } else if (item.getExchangeCode().equals("ASHG")) {
                hasAShareHoldings = true;
            } else if (usEnabled && item.getExchangeCode().equals("US")) {
                hasUsHoldings = true;
            } else {
                hasGlobalHoldings = true;
            }
        }

        // The remark row appears only for HK holdings in isRT mode with an account id other than
        // "0".
        if (hasHkHoldings) {
            if(isRT  && !MainHelper.getAccountId().equals("0")){
                remarkLayout.setVisibility(View.VISIBLE);
            }else{
                remarkLayout.setVisibility(View.GONE);
            }
        }else{
            remarkLayout.setVisibility(View.GONE);
        }

        if (!hasHkHoldings && !hasAShareHoldings && !hasGlobalHoldings && !hasUsHoldings) {
            footerLayout.setVisibility(View.GONE);
        } else {
            footerLayout.setVisibility(View.VISIBLE);

            hkRemarkView.setVisibility(hasHkHoldings ? View.VISIBLE : 8);
            aShareRemarkView.setVisibility(hasAShareHoldings ? View.VISIBLE : 8);
            usRemarkView.setVisibility(hasUsHoldings ? View.VISIBLE : 8);
            globalRemarkView.setVisibility(hasGlobalHoldings ? View.VISIBLE : 8);

            updateRemarkText();
        }
    }

    /**
     * A null info is ignored. "ALL" currency is shown as "HKD" on every label and lets rows 5 and
     * 7 appear when the header is expanded; a single currency hides them. Every amount goes
     * through formatMoneyNoNegZero. The method finishes by recomputing the market value total.
     */
    private void showAccountInfo(AccountInfo info) {
        if (info == null) {
            return;
        }

        String accType = info.getAccType();
        String currency = info.getCurrency();

        if (accType.equals("C")) {
            isMarginAccount = false;
        } else if (accType.equals("M")) {
            isMarginAccount = true;
        }

        if (currency.equals("ALL")) {
            if (headerExpanded) {
                headerRows[5].setVisibility(View.VISIBLE);

                if (isMarginAccount) {
                    headerRows[7].setVisibility(View.VISIBLE);
                } else {
                    headerRows[7].setVisibility(View.GONE);
                }
            }

            currency = "HKD";
        } else if (headerExpanded) {
            headerRows[5].setVisibility(View.GONE);
            headerRows[7].setVisibility(View.GONE);
        }

        for (TransTextView label : currencyLabels) {
            label.setText(currency);
        }

        accountIdView.setText(info.getAccountId());
        purchasePowerView.setText(TradeUtil.formatMoneyNoNegZero(info.getPurchasePower()));
        openBalanceView.setText(TradeUtil.formatMoneyNoNegZero(info.getOpenbalance()));
        tradingBalanceView.setText(TradeUtil.formatMoneyNoNegZero(info.getTradingbalance()));
        cashInOutView.setText(TradeUtil.formatMoneyNoNegZero(info.getCashInOut()));
        dailyCreditView.setText(TradeUtil.formatMoneyNoNegZero(info.getDailyCredit()));
        cashT0View.setText(TradeUtil.formatMoneyNoNegZero(info.getCashT0Value()));
        cashT1View.setText(TradeUtil.formatMoneyNoNegZero(info.getCashT1Value()));
        cashT2View.setText(TradeUtil.formatMoneyNoNegZero(info.getCashT2Value()));
        cashT2View.setText(TradeUtil.formatMoneyNoNegZero(info.getCashT2Value()));
        holdFundView.setText(TradeUtil.formatMoneyNoNegZero(info.getHoldFund()));
        aggHoldFundView.setText(TradeUtil.formatMoneyNoNegZero(info.getAggHoldFund()));
        ledgerBalanceView.setText(TradeUtil.formatMoneyNoNegZero(info.getLedgerBal()));
        withdrawalAmountView.setText(TradeUtil.formatMoneyNoNegZero(info.getWithdrawalAmt()));
        cashBalanceView.setText(TradeUtil.formatMoneyNoNegZero(info.getCashBal()));


        // The margin figures come from the accountInfo field, not from info; they are the same
        // object when called from applyAccountResponse. The smaller of margin value and credit
        // limit is shown, e.g. margin 800,000 against a limit of 500,000 shows 500,000.
        if (accType.equals("M")) {
            if (accountInfo.getMarginValue() >= accountInfo.getCreditLimit()) {
                marginValueView.setText(
                    TradeUtil.formatMoneyNoNegZero(accountInfo.getCreditLimit()));
            } else {
                marginValueView.setText(
                    TradeUtil.formatMoneyNoNegZero(accountInfo.getMarginValue()));
            }
        }

        updateMarketValueTotal();
    }

    /**
     * Every account in the response is assigned to accountInfo in turn, so afterwards the field
     * holds the last account's info. Only an account whose id matches the parent's account name,
     * ignoring case, and whose currency matches the currency label is shown. Example: (A1,HKD) and
     * (A1,USD) with label "USD" shows the second.
     */
    private void applyAccountResponse(AccountResponse response) {
        accountInfo.clear();

        for (int i = 0; i < response.getAccounts().size(); i++) {
            Account account = (Account) response.getAccounts().get(i);
            accountInfo = account.getAccountInfo();

            if (account.getAccId().equalsIgnoreCase(
                    parentFragment.getAccountName())
                    && (account.getCcy()).equalsIgnoreCase(
                        accountCcyView.getText().toString())) {

                showAccountInfo(accountInfo);
            }
        }
    }

    /**
     * Replaces all stored holdings. Each portfolio is appended to its account's list and built
     * with the list's current size as its argument, so the first holding of an account gets 0, the
     * next 1, and so on.
     */
    private void applyPortfolioResponse(PortfolioResponse response) {
        portfoliosByAccount.clear();

        for (int i = 0; i < response.getPortfolios().size(); i++) {
            Portfolio portfolio = (Portfolio) response.getPortfolios().get(i);
            ArrayList<ClientPortfolioStruct> accountPortfolio;

            if (portfoliosByAccount.containsKey(portfolio.getAccId())) {
                accountPortfolio = portfoliosByAccount.get(portfolio.getAccId());
            } else {
                accountPortfolio = new ArrayList<>();
                portfoliosByAccount.put(portfolio.getAccId(), accountPortfolio);
            }

            accountPortfolio.add(portfolio.getClientPortfolioStruct(
                    accountPortfolio.size()));
        }

        reloadPortfolio();
    }

    /**
     * Picks the HK remark text by mode: streaming for isSS, real-time with the quote time for isRT
     * with a non-"0" account id, otherwise delayed text with the time placed between two strings.
     * A null quoteTime falls back to times.
     */
    private void updateRemarkText() {

        if (isSS) {
            hkRemarkView.setText(AppFacade.getFormattedString(
                    R.string.portfoliocontroller_streaming_info));
        } else if (isRT && !MainHelper.getAccountId().equals("0")) {
            quoteTime = (quoteTime == null) ? times : quoteTime;
            hkRemarkView.setText(AppFacade.getFormattedString(
                    R.string.portfoliocontroller_rtss_info, quoteTime));
        } else {
            quoteTime = (quoteTime == null) ? times : quoteTime;
            hkRemarkView.setText(
                    AppFacade.getFormattedString(
                            R.string.portfoliocontroller_delay_info1) + quoteTime +
                            AppFacade.getFormattedString(
                                    R.string.portfoliocontroller_delay_info2));
        }

        // A blank A-share timestamp is shown as "---".
        aShareQuoteTime = aShareQuoteTime.trim().equals("") ? "---" : aShareQuoteTime;
        aShareRemarkView.setText(
                AppFacade.getFormattedString(
                        R.string.portfoliocontroller_ashare_delay_info1)
                            + aShareQuoteTime
                            + AppFacade.getFormattedString(
                                 R.string.portfoliocontroller_ashare_delay_info2));
    }

    /**
     * Shows any account info in the update that matches the parent account and the currency label,
     * then merges the single portfolio entry into the stored map.
     */
    private void applyTradeUpdate(UpdateResponse response) {
        String accId = parentFragment.getAccountName();
        List<Account> accounts = response.getAccounts();

        if (accounts == null) {
            return;
        }

        for (int i = 0; i < accounts.size(); i++) {
            Account account = accounts.get(i);
            AccountInfo info = account.getAccountInfo();
            String accountId = info.getAccountId();

            if (info.getAccountId().equalsIgnoreCase(accId)
                    && (info.getCurrency()).equalsIgnoreCase(
                        accountCcyView.getText().toString())) {

                showAccountInfo(info);
            }
        }

        Portfolio portfolio = response.getPortfolio();

        if (portfolio == null) {
            return;
        }

        ArrayList<ClientPortfolioStruct> accountPortfolio;

        if (portfoliosByAccount.containsKey(portfolio.getAccId())) {
            accountPortfolio = portfoliosByAccount.get(portfolio.getAccId());
        } else {
            accountPortfolio = new ArrayList<>();
            portfoliosByAccount.put(portfolio.getAccId(), accountPortfolio);
        }

        // A holding whose stock code equals the update's secId is replaced in place; otherwise the
        // update is appended. Either way the struct is built with the list's current size, e.g. 3
        // for a list of three even when slot 1 is replaced.
        boolean isNew = true;

        for (int i = 0; i < accountPortfolio.size(); i++) {
            if (accountPortfolio.get(i).getStockCode().equals(portfolio.getSecId())) {
                accountPortfolio.set(i, portfolio.getClientPortfolioStruct(
                        accountPortfolio.size()));
                isNew = false;
                break;
            }
        }

        if (isNew) {
            accountPortfolio.add(portfolio.getClientPortfolioStruct(
                    accountPortfolio.size()));
        }

        // The shown list is rebuilt only for the selected account and only while the fragment is
        // visible to the user; other updates just wait in the map until the next reload.
        if (portfoliosByAccount.containsKey(accId) && isVisibleToUser.get()) {
            this.portfolioList = new ArrayList(portfoliosByAccount.get(accId));
            refreshList();
        }
    }


    /**
     * Wires all views and listeners once the layout exists and does nothing without rootView.
     * onCreateView must set inflater and usEnabled first, because the adapter and the market tabs
     * depend on them.
     */
    private void initViews() {
        if (rootView == null) {
            return;
        }else {

            listView = rootView.findViewById(R.id.listView);
            adapter = new PortfolioOrderAdapter(this, portfolioList, inflater, listView);

            remarkView = rootView.findViewById(R.id.remark);
            quoteCountView = rootView.findViewById(R.id.quote_count);
            remarkLayout = rootView.findViewById(R.id.remalk_ll);
            AppFacade.setTextSize(remarkView, 14);
            AppFacade.setTextSize(quoteCountView, 14);
            // The quote-count text is filled only in isRT mode with a non-"0" account id;
            // _refreshUI's 7777777 case refreshes it later.
            if(isRT && !MainHelper.getAccountId().equals("0")){

                quoteCountView.setText(AppFacade.getFormattedString(R.string.OrdTicket_Retaininfo)+MainHelper.getAccountId());

            }

            emptyView = rootView.findViewById(R.id.empty_view);
            addFooter();

            listView.setAdapter(adapter);

            expandButton = rootView.findViewById(R.id.btn_portfolio_expand);
            hideButton = rootView.findViewById(R.id.btn_portfolio_hide);

            AppFacade.setViewSize(expandButton, 20, 20);
            AppFacade.setViewSize(hideButton, 20, 20);

            // Header rows
            headerRows[0] = rootView.findViewById(R.id.header_row4);
            headerRows[1] = rootView.findViewById(R.id.header_row5);
            headerRows[2] = rootView.findViewById(R.id.header_row6);
            headerRows[3] = rootView.findViewById(R.id.header_row9);
            headerRows[4] = rootView.findViewById(R.id.header_row2);
            headerRows[5] = rootView.findViewById(R.id.header_row11);
            headerRows[6] = rootView.findViewById(R.id.header_row12);
            headerRows[7] = rootView.findViewById(R.id.header_row13);
            headerRows[8] = rootView.findViewById(R.id.header_row14);
            headerRows[9] = rootView.findViewById(R.id.header_row3);
            headerRows[10] = rootView.findViewById(R.id.header_row16);
            headerRows[11] = rootView.findViewById(R.id.header_row17);


            // Currency labels
            currencyLabels[0] = rootView.findViewById(R.id.ccy0);
            currencyLabels[1] = rootView.findViewById(R.id.ccy1);
            currencyLabels[2] = rootView.findViewById(R.id.ccy2);
            currencyLabels[3] = rootView.findViewById(R.id.ccy3);
            currencyLabels[4] = rootView.findViewById(R.id.ccy4);
            currencyLabels[5] = rootView.findViewById(R.id.ccy5);
            currencyLabels[6] = rootView.findViewById(R.id.ccy6);
            currencyLabels[7] = rootView.findViewById(R.id.ccy7);
            currencyLabels[8] = rootView.findViewById(R.id.ccy8);
            currencyLabels[9] = rootView.findViewById(R.id.ccy9);
            currencyLabels[10] = rootView.findViewById(R.id.ccy10);
            currencyLabels[11] = rootView.findViewById(R.id.ccy11);
            currencyLabels[12] = rootView.findViewById(R.id.ccy12);
            currencyLabels[13] = rootView.findViewById(R.id.ccy13);
            currencyLabels[14] = rootView.findViewById(R.id.ccy14);
            currencyLabels[15] = rootView.findViewById(R.id.ccy15);
            currencyLabels[16] = rootView.findViewById(R.id.ccy16);

            // The header starts collapsed; headerRows must be filled above before this call.
            setHeaderExpanded(0);

            // Expand button click listener
            expandButton.setOnClickListener(new View.OnClickListener() {
                // Expands the header and records the state; showAccountInfo reads headerExpanded
                // to decide whether to touch rows 5 and 7.
                public void onClick(View v) {
                    setHeaderExpanded(1);
                    headerExpanded = true;
                }
            });

            // Hide button click listener
            hideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    setHeaderExpanded(0);
                    headerExpanded = false;
                }
            });
            accountIdView = rootView.findViewById(R.id.tv_accountId);
            accountCcyView = rootView.findViewById(R.id.tv_accountCcy);
            purchasePowerView = rootView.findViewById(R.id.tv_purchasePower);
            openBalanceView = rootView.findViewById(R.id.tv_openbalance);
            tradingBalanceView = rootView.findViewById(R.id.tv_tradingbalance);
            cashInOutView = rootView.findViewById(R.id.tv_cashInOut);
            dailyCreditView = rootView.findViewById(R.id.tv_dailyCredit);
            cashT0View = rootView.findViewById(R.id.tv_casht0);
            cashT1View = rootView.findViewById(R.id.tv_casht1);
            cashT2View = rootView.findViewById(R.id.tv_casht2);
            totalMarketValueView = rootView.findViewById(R.id.tv_total_market_value);
            holdFundView = rootView.findViewById(R.id.tv_hold_fund);
            aggHoldFundView = rootView.findViewById(R.id.tv_ipo_hold_fund);
            marginValueView = rootView.findViewById(R.id.tv_margin_value);
            ledgerBalanceView = rootView.findViewById(R.id.tv_ledger_balance);
            withdrawalAmountView = rootView.findViewById(R.id.tv_withdrawal_amount);
            cashBalanceView = rootView.findViewById(R.id.tv_cash_balance);

            refreshIcon = rootView.findViewById(R.id.tv_refresh);

            // Re-subscribes quotes only when there are holdings, but always asks for account info
            // again (page 2 only).
            refreshIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (portfolioList.size() > 0) {
                        subscribeCodes();
                    }
                    requestAccountIfNeeded();
                }
            });
            marketValueHeader = rootView.findViewById(R.id.marketvalue);
            costHeader = rootView.findViewById(R.id.cost);
            unrealizedPlHeader = rootView.findViewById(R.id.unrealizedPL);

            // ShowCost "Y" shows the cost and unrealized P/L headers; a missing or different value
            // hides them.
            String showCost = SysSettings.getSetting(SysSettings.SettingKey.ShowCost);

            if (showCost != null && showCost.equals("Y")) {
                costHeader.setVisibility(View.VISIBLE);
                unrealizedPlHeader.setVisibility(View.VISIBLE);
            } else {
                costHeader.setVisibility(View.GONE);
                unrealizedPlHeader.setVisibility(View.GONE);
            }

            View ccyIcon = rootView.findViewById(R.id.accountCcyIcon);
            // mutate() gives this view its own drawable state, so the gray filter doesn't tint
            // other views that share the background.
            ccyIcon.getBackground().mutate().setColorFilter(
                    AppFacade.resolveColor(R.color.gray), PorterDuff.Mode.SRC_ATOP);
            AppFacade.setViewSize(rootView.findViewById(R.id.accountCcyIcon), 15, 15);

            ArrayList list;

            // The "---" account offers only "ALL"; the all-accounts label uses the login user id
            // as key into symbolsByExchange; any other name is its own key.
            if (parentFragment.getAccountName().equals("---")) {
                list = new ArrayList(Collections.singletonList("ALL"));
            } else {
                String currencyKey;

                if (parentFragment.getAccountName().equals(AppFacade.getFormattedString(R.string.acc_all))) {
                    currencyKey = app.login.AppConfig.userId;
                } else {
                    currencyKey = parentFragment.getAccountName();
                }

                list = app.login.AppConfig.symbolsByExchange.get(currencyKey);
            }

            accountCcyDialog = new SpinnerDialog(list);
            // Selecting a currency updates the label, which the account apply methods later match
            // against, recomputes showAllCurrency and requests account info again.
            accountCcyDialog.setListener(new SpinnerDialog.SelectionListener() {
                public void onSelected(int position,String value) {
                    accountCcyView.setText(value);
                    showAllCurrency = value.equals("ALL");
                    requestAccountIfNeeded();
                }
            });

            rootView.findViewById(R.id.account_ccy_ll).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    if (accountCcyDialog != null && !accountCcyDialog.isShowing()) {
                        accountCcyDialog.show();
                    }
                }
            });

            ArrayList<String> tabList = new ArrayList();

            // The market filter appears only when more than one recent exchange is listed. "All"
            // always comes first, so index 0 matches the initial selectedMarket.
            if (app.login.AppConfig.recentSymbols.size() > 1) {
                rootView.findViewById(R.id.header_exchange_filter).setVisibility(View.VISIBLE);

                tabList.add(AppFacade.getFormattedString(R.string.all_market));

                if (app.login.AppConfig.recentSymbols.contains("HKG")) {
                    tabList.add(AppFacade.getFormattedString(R.string.local_market));
                }

                if (app.login.AppConfig.recentSymbols.contains("ASHG")) {
                    tabList.add(AppFacade.getFormattedString(R.string.ashg_market));
                }

                if(usEnabled){
                    tabList.add(AppFacade.getFormattedString(R.string.us_market));

                }


                // The global tab appears when US is disabled but global markets are supported, or
                // whenever the always-enabled flag is set.
                if ((!usEnabled && AppConfig.supportsGlobalMarkets) || AppConfig.globalAlwaysEnabled) {
                    tabList.add(AppFacade.getFormattedString(R.string.global_market));
                }
            } else {
                rootView.findViewById(R.id.header_exchange_filter).setVisibility(View.GONE);
            }

            String[] marketOptions = new String[tabList.size()];
            final ArrayList<String> marketList = tabList;

            marketTabs = rootView.findViewById(R.id.portfolio_marketGroup);
            marketTabs.setUnSelectBgColor(AppFacade.resolveColor(R.color.transparent));
            marketTabs.setSelectBgColor(AppFacade.resolveColor(R.color.transparent));
            marketTabs.setTextSelectColor(Color.parseColor("#CD555D"));
            marketTabs.setTextUnselectColor(Color.parseColor("#4A4A4A"));
            marketTabs.setIndicatorColor(Color.parseColor("#CD555D"));
            marketTabs.setmHeight(30);
            marketTabs.setIndicatorHeight(3);
            marketTabs.setTitles(null, marketList.toArray(marketOptions));

            int selectedIndex = 0;
            marketTabs.setCurrentItem(selectedIndex);
            marketTabs.setmTabItemWidthShouldWrap(true);
            marketTabs.setmTabItemWidthAddGap(true);
            // Tab indexes map straight into marketList, so titles and list stay in the same order.
            // The list is rebuilt only while visible.
            marketTabs.setTabSelectedListener(new TabPagerStrip.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int index) {
                    listView.smoothScrollToPosition(0);
                    selectedMarket = marketList.get(index);

                    if (isVisible) {
                        refreshList();
                    }

                }

                @Override
                public void onTabReselected(int i) {

                }
            });

            plToggle = rootView.findViewById(R.id.pl_button);
            AppFacade.setViewSize(plToggle, 70, 0);

            if (showCost != null && showCost.equals("Y")) {
                plToggle.setVisibility(View.VISIBLE);
            } else {
                plToggle.setVisibility(View.GONE);
            }

            // Flips the adapter between percent and amount P/L; rows are redrawn only when
            // something is displayed.
            plToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    adapter.percentMode = isChecked;

                    if (displayList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            currencyToggle = rootView.findViewById(R.id.currency_button);
            AppFacade.setViewSize(currencyToggle, 55, 0);
            // Flips the adapter's HKD conversion flag, with the same redraw rule as the P/L
            // toggle.
            currencyToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    adapter.convertToHkd = isChecked;

                    if (displayList.size() > 0) {
                        adapter.notifyDataSetChanged();
                    }


                }
            });

            // Both toggles end up hidden once this method finishes, whatever the ShowCost setting
            // chose above.
            plToggle.setVisibility(View.GONE);
            currencyToggle.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes every holding's market value and the total. Stock on hand drops commas and is
     * clamped at zero, then is multiplied by the nominal price and the currency's exchange rate.
     * Example: "1,000" × 12.5 × 1.0 = 12,500. Any holding that fails to parse is skipped without
     * error.
     */
    private void updateMarketValueTotal() {
        if (portfolioList == null
                || totalMarketValueView == null
                || accountInfo == null) {
            return;
        }

        Double totalMarketValue = 0d;

        for (ClientPortfolioStruct clientPortfolio : portfolioList) {
            try {
                long stockOnHand = Long.parseLong(
                    clientPortfolio.getStockOnHand().replace(",", ""));

                if (stockOnHand < 0) {
                    stockOnHand = 0;
                }

                double exchangeRate = TradeStorage.getExRate(
                    clientPortfolio.getCurrency());

                double marketValue = stockOnHand
                        * Double.valueOf(clientPortfolio.getNominal().replace(",", ""))
                        * exchangeRate;

                // JPY holdings listed on HKG are scaled by 1000, the same rule refresh applies.
                if ((clientPortfolio.getCurrency()).equals("JPY")
                    && (clientPortfolio.getExchangeCode()).equals("HKG")) {

                    marketValue *= 1000;
                }

                clientPortfolio.setMktValue(TradeUtil.formatAmount(marketValue));

                // The total adds the formatted values re-parsed, so it sums the rounded figures
                // shown in each row.
                Double marketValueInt = clientPortfolio.getMktValue().equals("")
                        ? 0d
                        : Double.parseDouble(
                                clientPortfolio.getMktValue().replaceAll(",", ""));

                totalMarketValue += marketValueInt;

            } catch (Exception ignored) {
            }
        }

        // Consumes skipNextTotal, so only the first total after subscribeQuote leaves the text
        // unchanged.
        if (!skipNextTotal.getAndSet(false)) {
            totalMarketValueView.setText(TradeUtil.formatAmount(totalMarketValue));
        }
    }


    /**
     * Subscribes a single symbol for the adapter's quote view. It builds the code the same way
     * subscribeCodes does; with US enabled it also moves US codes into usCodes, which
     * removeRequest keeps, so checkUsQuotes can restore them later.
     */
    public void subscribeQuote(String quoteCode, String exchangeCode) {
        skipNextTotal.set(true);
        String symbolCode = TradeUtil.buildSymbolCode(exchangeCode, quoteCode);

        if ((exchangeCode).equals("ASHG")) {
            symbolCode = TradeUtil.toExchangeSymbol(symbolCode.replace("ASHG.", ""));
        }

        if (usEnabled) {
            if ((exchangeCode).equals("US")) {
                // A US request marks its symbol as pending and sets awaitingQuote, so incomplete
                // US batches are held back until checkUsQuotes sees this symbol.
                pendingUsCode = symbolCode;
                awaitingQuote = true;

                for (String code : codes) {
                    if (code.contains("US") && !usCodes.contains(code)) {
                        usCodes.add(code);
                    }
                }
            } else {
                // For a non-US request, US codes are taken out of codes and kept only in usCodes.
                Iterator<String> iterator = codes.iterator();

                while (iterator.hasNext()) {
                    String code = iterator.next();
                    if (code.contains("US")){
                        iterator.remove();

                        if (!usCodes.contains(code)) {
                            usCodes.add(code);
                        }
                    }
                }
            }
        }

        // removeRequest unsubscribes and empties codes and both field lists, so the request built
        // below contains only this symbol.
        removeRequest();
        codes.add(symbolCode);

            // Exchanges other than HKG and ASHG also get the US field ids.
            if (TradeUtil.isNotAshgOrHkg((exchangeCode))) {
                usFieldList.add("1");
                usFieldList.add("34");
                usFieldList.add("53");
                usFieldList.add("52");
                usFieldList.add("36");
                usFieldList.add("40");
            }


        fieldList.add("34");
        fieldList.add("53");
        fieldList.add("52");
        fieldList.add("36");
        fieldList.add("40");
        List requestCodes;

        // requestCodes holds one code either way, since codes was just emptied; a US symbol is
        // taken from usCodes.
        if (usCodes.contains(symbolCode)) {
            requestCodes = Collections.singletonList(usCodes.get(usCodes.indexOf(symbolCode)));
        } else {
            requestCodes = codes;
        }

        sendRequestForTrade(requestCodes, fieldList, true, false, usFieldList, usEnabled);
    }

    /**
     * Does nothing after onDestroyView has cleared the adapter. It recomputes footer flags and
     * sorts displayList as plain strings by stock code ("10" before "9"), regardless of the column
     * order sortPortfolio gave portfolioList.
     */
    protected void refreshAdapter() {
        if (adapter != null) {
            hasHkHoldings = false;
            hasAShareHoldings = false;
            hasUsHoldings = false;
            hasGlobalHoldings = false;
            updateFooterVisibility();

            if (displayList.size() > 1) {
                Collections.sort(displayList, new StockCodeComparator());
            }

            adapter.setItems(displayList);
        }
    }

    /**
     * Handles the messages this fragment posts. 100003 redraws the list and empty state,
     * MULTIQUOTE_GLOBAL_DATA parses the bundle's "Json" quotes and sends them to refresh, and
     * 7777777 refreshes the remark row.
     */
    public void _refreshUI(Message msg) {
        int what = msg.what;

        switch (what) {
            case 100003:
                emptyView.setText(errorMessage);
                // The empty view shows only when no rows pass the filter, displaying errorMessage.
                emptyView.setVisibility(displayList.size() > 0 ? 8 : View.VISIBLE);
                setLoadingVisibility(false);

                if (isRefreshing) {
                    compeleteRefresh();
                }
                refreshAdapter();
                break;
            case MULTIQUOTE_GLOBAL_DATA:
                Bundle bundle = msg.getData();
                String quoteList = bundle.getString("Json", "");
                ArrayList<QuoteRecord> quotes = TradeUtil.searchSecurities(quoteList,usEnabled);
                refresh(quotes);
                break;

            case 7777777:
                if(isRT && !MainHelper.getAccountId().equals("0")){

                    remarkLayout.setVisibility(View.VISIBLE);
                    quoteCountView.setText(AppFacade.getFormattedString(R.string.OrdTicket_Retaininfo)+MainHelper.getAccountId());

                }else{
                    remarkLayout.setVisibility(View.GONE);
                }

                break;

        }


    }


    /**
     * Opens the order ticket for a holding. A close action uses the sellable quantity without
     * commas, e.g. "1,200" gives 1200, and any other action uses 0; QTY is added only for
     * marketType "S".
     */
    public void openTradeOrder(ClientPortfolioStruct clientPortfolio,
                               String price,
                               boolean usePrevClose,
                               String marketType,
                               boolean isCloseAction) {

        String stockName = clientPortfolio.getStockName();
        String currencyCode = clientPortfolio.getCurrency();
        String dtdcStockCode = clientPortfolio.getDtdcStockCode();
        int quantity = Integer.parseInt(isCloseAction
                ? TradeUtil.removeCommas(clientPortfolio.getSellableQty())
                : "0");

        Intent intent = new Intent();
        Bundle bundle = new Bundle();

        if (!TradeUtil.isEmptyValue(parentFragment.getAccountName())) {
            bundle.putString("ACCOUNT", parentFragment.getAccountName());
        }

        bundle.putBoolean("SHOW_TAB", false);
        bundle.putString("BID_ASK", marketType);
        bundle.putString("STOCK_CODE", clientPortfolio.getStockCode());

        if (marketType.equals("S")) {
            bundle.putInt("QTY", quantity);
        }

        // HKG holdings in isRT mode with a non-"0" account id never preset the nominal price; all
        // others follow usePrevClose.
        if ((clientPortfolio.getExchangeCode()).equals("HKG")) {
            if(isRT && !MainHelper.getAccountId().equals("0")){
                bundle.putBoolean("SET_NOMINAL_PRICE", false);
            }else{
                bundle.putBoolean("SET_NOMINAL_PRICE", usePrevClose);
            }

        } else {
            bundle.putBoolean("SET_NOMINAL_PRICE", usePrevClose);
        }

        bundle.putString("ORDER_ACTION", "N");
        bundle.putInt("SRC", 3);
        bundle.putString("STOCK_NAME", stockName);
        bundle.putString("CURRENCY", currencyCode);
        // An unparseable price becomes 0.
        bundle.putDouble(
            "PRICE",
            TradeUtil.parseDoubleOrDefault(
                TradeUtil.removeCommas(price), 0d));

        // DTDC fields are added only when the holding has a DTDC stock code.
        if (dtdcStockCode != null && !dtdcStockCode.equals("")) {
            bundle.putString("DTDC_STOCK", dtdcStockCode);
            bundle.putString("DTDC_STOCK_ONHAND", clientPortfolio.getDtdcStockOnHand());
        }

        bundle.putString("EXCHANGE_CODE", clientPortfolio.getExchangeCode());
        bundle.putBoolean("IS_SELL_ALL", isCloseAction);
        intent.putExtras(bundle);

        AppFacade.getQuoteStore().startWithExtras(intent, this);
    }



    /**
     * Maps the selected column id to a comparator column: code 0, name 1, price 2, average price
     * 4, on-hand 5, market value 6. Index -1 only reverses the list when defaultSortOrderAlt is
     * "D", and other ids leave the order unchanged. Every path then posts 100003.
     */
    public void sortPortfolio() {
        switch (selectedSortIndex) {
            case R.id.marketvalue:

                PortfolioSortComparator compareMkt=new PortfolioSortComparator(6,defaultSortOrder);

                Collections.sort(portfolioList, compareMkt);


                break;

            case R.id.name:
                PortfolioSortComparator compareName=new PortfolioSortComparator(1,defaultSortOrder);

                Collections.sort(portfolioList, compareName);


                break;

            case R.id.code:
                PortfolioSortComparator compareCode=new PortfolioSortComparator(0,defaultSortOrder);

                Collections.sort(portfolioList, compareCode);


                break;

            case R.id.price_val:
                PortfolioSortComparator comparePrice=new PortfolioSortComparator(2,defaultSortOrder);

                Collections.sort(portfolioList, comparePrice);


                break;

            case R.id.avg_price_val:

                PortfolioSortComparator compareCost=new PortfolioSortComparator(4,defaultSortOrder);

                Collections.sort(portfolioList, compareCost);


                break;
            case R.id.onhand:
                PortfolioSortComparator compareQty=new PortfolioSortComparator(5,defaultSortOrder);

                Collections.sort(portfolioList, compareQty);


                break;

            case -1:
                if ("D".equals(defaultSortOrderAlt)) {
                    Collections.reverse(portfolioList);
                }
                break;
        }

        mHandler.sendEmptyMessage(100003);
    }

    /**
     * Compares stock codes as strings, so "00700" comes before "1".
     */
    class StockCodeComparator
            implements Comparator {
        public int compare(Object obj1, Object obj2) {
            return ((ClientPortfolioStruct) obj1).getStockCode().compareTo(
                    ((ClientPortfolioStruct) obj2).getStockCode()) > 0 ? 1 : -1;
        }
    }

    /**
     * Reads the chosen field from two holdings and hands it, with both numeric stock codes as a
     * tie value, to the SortComparator helpers.
     */
    class PortfolioSortComparator extends SortComparator implements Comparator<ClientPortfolioStruct> {


        int sortColumn;
        /**
         * "A" calls setDescending(true); any other order, including null, calls
         * setDescending(false).
         */
        public PortfolioSortComparator(int sortColumn, String sortOrder){

            this.sortColumn=sortColumn;
            if("A".equals(sortOrder))
                setDescending(true);
            else
                setDescending(false);
        }
        @Override
        public int compare(ClientPortfolioStruct o1, ClientPortfolioStruct o2) {

            // Null holdings compare as equal.
            if (o1 == null || o2 == null) {
                return 0;
            }

            // Non-numeric stock codes parse as 0 for the tie value.
            int code1 = TradeUtil.parseIntOrDefault(o1.getStockCode(), 0);
            int code2 = TradeUtil.parseIntOrDefault(o2.getStockCode(), 0);

            switch (sortColumn) {

                case 0: { //code

                    return compareNumeric(o1.getStockCode(), o2.getStockCode() );

                }
                case 1: {  // name

                    return compareLocalized(o1.getStockName(), o2.getStockName() );
                }
                case 2: {   // price
                    return compareDoubleThenInt(
                            TradeUtil.parseDoubleOrDefault(o1.getNominal(), 0d),
                            TradeUtil.parseDoubleOrDefault(o2.getNominal(), 0d),
                            code1,
                            code2);
                }
                case 4: {
                    return compareDoubleThenInt(
                            TradeUtil.parseDoubleOrDefault(o1.getNominal(), 0d),
                            TradeUtil.parseDoubleOrDefault(o2.getNominal(), 0d),
                            code1,
                            code2);

                }
                // The on-hand values are passed with o2 first and o1 second, commas removed,
                // unparseable values as 0.
                case 5: {
                    return compareIntegerThenInt(
                            TradeUtil.parseIntOrDefault(o2.getStockOnHand().replace(",",""), 0),
                            TradeUtil.parseIntOrDefault(o1.getStockOnHand().replace(",",""), 0),
                            code1,
                            code2);

                }
                case 6: {        // market value
                    return compareDoubleThenInt(
                            TradeUtil.parseDoubleOrDefault(o1.getMktValue().replace(",",""), 0d),
                            TradeUtil.parseDoubleOrDefault(o2.getMktValue().replace(",",""), 0d),
                            code1,
                            code2);
                }

            }

            // Columns other than the listed cases leave every pair equal.
            return 0;
        }
    }

    /**
     * Clears the adapter's pending flag after an error and redraws, so rows stop showing a request
     * in progress.
     */
    public void dealWithErrorResponse() {
        super.dealWithErrorResponse();
        adapter.requestPending = Boolean.valueOf(false);
        adapter.notifyDataSetChanged();
    }


    /**
     * Sets awaitingQuote, so refresh drops incomplete batches, then runs handleQuoteUpdate on the
     * main thread 300 ms later, which clears it.
     */
    public void postQuoteUpdate(QuoteRecord quote) {
        awaitingQuote = true;
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                handleQuoteUpdate(quote);
            }
        }, 300);
    }

    /**
     * Dispatches by message type, ignoring case, and ignores other types. Each cast relies on the
     * message class matching its type string.
     */
    @Override
    protected void handleMsg(Object msg) {
        MsgBase msgBase = (MsgBase) msg;
        String msgType = msgBase.getMsgType();

        if (msgType.equalsIgnoreCase("accountInfo")) {
            handleAccountResponse((AccountResponse) msg);
        } else if (msgType.equalsIgnoreCase("portfolio")) {
            handlePortfolioResponse((PortfolioResponse) msg);
        } else if (msgType.equalsIgnoreCase("tradeUpdate")) {
            handleTradeUpdate((UpdateResponse) msg);
        }
    }

    /**
     * Registers for portfolio and account messages once per fragment instance; onDestroyView
     * unregisters them.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TradeConnection.register("portfolio", this);
        Logger.debug("TradeConnection", "register MsgType = portfolio");

        TradeConnection.register("accountInfo", this);
        Logger.debug("TradeConnection", "register MsgType = accountInfo");
    }

    private LayoutInflater inflater;
    /**
     * Filtered copy of portfolioList built by refreshList; it is null until that first runs, and
     * refreshAdapter re-sorts it before handing it to the adapter.
     */
    private ArrayList<ClientPortfolioStruct> displayList;
    private TransTextView accountIdView;
    private TransTextView accountCcyView;
    private TransTextView purchasePowerView;
    private TransTextView openBalanceView;
    private TransTextView tradingBalanceView;
    private TransTextView cashInOutView;
    private TransTextView dailyCreditView;
    private TransTextView cashT0View;
    private TransTextView cashT1View;
    private TransTextView cashT2View;
    private TransTextView totalMarketValueView;
    private TransTextView holdFundView;
    private TransTextView aggHoldFundView;
    private TransTextView marginValueView;
    private TransTextView ledgerBalanceView;
    private TransTextView withdrawalAmountView;
    private TransTextView cashBalanceView;
    private IconTextView refreshIcon;
    private TitleArrowTextView marketValueHeader;
    private TitleArrowTextView costHeader;
    private TitleArrowTextView unrealizedPlHeader;
    private ImageView expandButton;
    private ImageView hideButton;
    private LinearLayout footerLayout;
    private TextView hkRemarkView;
    private TextView aShareRemarkView;
    private TextView usRemarkView;
    private TextView globalRemarkView;
    private View footerView;

    /**
     * Footer flags recalculated from displayList by refreshAdapter through updateFooterVisibility.
     */
    public boolean hasHkHoldings;
    public boolean hasAShareHoldings;
    public boolean hasUsHoldings;
    public boolean hasGlobalHoldings;
    SpinnerDialog accountCcyDialog;
    private View rootView;
    private TransTextView quoteCountView;
    private TransTextView remarkView;
    private TransTextView emptyView;
    TabPagerStrip marketTabs;
    ToggleButton plToggle;
    ToggleButton currencyToggle;
    private LinearLayout remarkLayout;

    /**
     * Sets parentFragment, inflater and usEnabled before initViews, which needs all three. The
     * live-title observer is tied to the view lifecycle, and createView wraps the inflated root.
     */
    public View onCreateView(LayoutInflater paramLayoutInflater,
                               ViewGroup paramViewGroup, Bundle paramBundle) {
        super.init();
        rootView = paramLayoutInflater.inflate(
            R.layout.com_talrotia_trade_profoil, null);
        parentFragment = (TradeMainFragment)getParentFragment();
        inflater = paramLayoutInflater;
        usEnabled = AppConfig.supportsUsMarket && AppStateFlags.isModeSet();
        initViews();
        MainHelper.getLiveTitle().observe(getViewLifecycleOwner(), accountInfoObserver);
        return createView(rootView);
    }

    /**
     * Clears usCodes and all subscriptions and cached results, and nulls the list and adapter so
     * refreshAdapter and similar checks skip work. It also resets expansion and the second sort to
     * defaults and removes the observer and message registrations.
     */
    public void onDestroyView() {
        super.onDestroyView();
        usCodes.clear();
        removeRequest();
        codes.clear();
        resultMap.clear();

        listView = null;
        adapter = null;

        headerExpanded = false;
        secondSortPage = defaultSortIndex;
        secondSortDirection = defaultSortOrder;

        MainHelper.getLiveTitle().removeObserver(accountInfoObserver);
        TradeConnection.unregister("portfolio", this);
        Logger.debug("TradeConnection", "unRegister MsgType = portfolio");

        TradeConnection.unregister("accountInfo", this);
        Logger.debug("TradeConnection", "unRegister MsgType = accountInfo");

        TradeConnection.unregister("tradeUpdate", this);
    }

    /**
     * Hides any loader left over from before the pause.
     */
    public void onResume() {
        super.onResume();

        setLoadingVisibility(false);
    }

    /**
     * Re-subscribes US holdings with a non-empty stock code when US is enabled; otherwise does
     * nothing.
     */
    @Override
    public void reset() {
        if (usEnabled) {
            List<String> usQuotes = new ArrayList();

            for (int i = 0; i < portfolioList.size(); i++) {
                if ((portfolioList.get(i).getExchangeCode()).equals("US")) {
                    if (portfolioList.get(i).getStockCode().length() != 0) {
                        String symbol = TradeUtil.buildSymbolCode(
                            portfolioList.get(i).getExchangeCode(),
                            portfolioList.get(i).getStockCode());
                        usQuotes.add(symbol);
                    }
                }
            }

            reSubscribeDataCoreLibrary(usQuotes);
        }
    }

    /**
     * Main quote handler. It clears the adapter's pending flag in real-time modes, lets the
     * superclass record the quotes and ignores empty batches. While awaitingQuote is set it drops
     * incomplete ones. For each quote it updates the first holding whose built symbol code
     * matches, then redraws or defers a redraw.
     */
    public void refresh(ArrayList<QuoteRecord> quotes) {
        if (isAdded() && (isRT || isUSRT)) {
            adapter.requestPending = Boolean.valueOf(false);
        }

        super.refresh(quotes);

        if (quotes == null || quotes.size() == 0) {
            return;
        }

        boolean isComplete = checkUsQuotes(quotes);
        if (!isComplete && awaitingQuote) {
            return;
        }

        for (QuoteRecord quote : quotes) {
            for (int i=0; i< portfolioList.size(); ++i) {
                String symbolCode = TradeUtil.buildSymbolCode(portfolioList.get(i).getExchangeCode(), portfolioList.get(i)
                .getStockCode());
                if(symbolCode.equals(quote.getCode())){
                    QuoteRecord quoteSearch = MainHelper.getStockInfo(symbolCode);
                    // Empty names are filled from the quote's three names when all are present,
                    // otherwise from cached stock info, or set to "" when none exists.
                    if(TextUtils.isEmpty(portfolioList.get(i).getStockName())){
                        if(quote.getNameTc()!=null && quote.getNameSc()!=null && quote.getNameEng()!=null) {

                            portfolioList.get(i).setStockName(QuoteIntegrate.processCodeName(
                                    quote.getNameTc(),
                                    quote.getNameSc(),
                                    quote.getNameEng()
                            ));

                        }else{
                            portfolioList.get(i).setStockName((quoteSearch!=null)? QuoteIntegrate.processCodeName(
                                    quoteSearch.getNameTc(),
                                    quoteSearch.getNameSc(),
                                    quoteSearch.getNameEng()
                            ):"");

                        }
                    }
                    if (TextUtils.isEmpty(portfolioList.get(i).getCurrency())) {
                        if (quote.getCurrency() != null
                                && !quote.getCurrency().equals("")) {
                            portfolioList.get(i).setCurrency(quote.getCurrency());
                        } else {
                            portfolioList.get(i)
                                    .setCurrency((quoteSearch != null) ? quoteSearch.getCurrency() : "");
                        }
                    }
                }
                // Prices that fail to parse count as 0. If isPrevCloseNominal chooses the previous
                // close, it is written into both the holding and the quote, so later redraws show
                // the same price.
                if (symbolCode.equals(quote.getCode()) && quote.getNominal() != null) {
                    double lastPrice = 0d;
                    double prevClose = 0d;

                    try{
                        lastPrice= Double.parseDouble(quote.getNominal());
                    }catch (Exception ex){

                    }
                    try{
                        prevClose= Double.parseDouble(quote.getPrevClose());
                    }catch (Exception ex){

                    }


                    if (isPrevCloseNominal(lastPrice, prevClose, portfolioList.get(i).getExchangeCode())) {
                        portfolioList.get(i).setPrevClose(true);
                        portfolioList.get(i).setNominal(String.valueOf(prevClose));
                        quote.setNominal(String.valueOf(prevClose));
                    } else {
                        portfolioList.get(i).setPrevClose(false);
                        portfolioList.get(i).setNominal(String.valueOf(lastPrice));

                    }

                    if (TextUtils.isEmpty(portfolioList.get(i).getStockOnHand())
                            || TextUtils.isEmpty(portfolioList.get(i).getNominal())) {
                      // Stops searching holdings for this quote when quantity or price is empty.
                      break;
                    }

                    try {
                        Double stockOnHand = Double.valueOf(portfolioList.get(i).getStockOnHand().replace(",",""));
                        Double nominal = Double.valueOf(portfolioList.get(i).getNominal().replace(",",""));

                        if (stockOnHand < 0) {
                            stockOnHand = 0d;
                        }

                        double exchangeRate = TradeStorage.getExRate(portfolioList.get(i).getCurrency());
                        double marketValue = stockOnHand * nominal * exchangeRate;

                        // Same value rule as updateMarketValueTotal, including the JPY-on-HKG
                        // factor of 1000.
                        if ((portfolioList.get(i).getCurrency()).equals("JPY") && (portfolioList.get(i).getExchangeCode()).equals("HKG")) {
                            marketValue *= 1000;
                        }

                        portfolioList.get(i).setMktValue(TradeUtil.formatAmount(marketValue));

                    } catch (Exception e) {
                        // fail silently
                    }

                   // Only the first matching holding is updated for each quote.
                   break;
                }
            }
        }

        // An incomplete batch that arrives while no quote is pending still updates the holdings
        // above, but its redraw is deferred 300 ms through postQuoteUpdate.
        if (!isComplete) {
            postQuoteUpdate(quotes.get(0));
            return;
        }

        refreshAdapter();

        updateMarketValueTotal();

        if (QuoteIntegrate.isHKId(quotes.get(0).getCode())) {
            quoteTime = quotes.get(0).getTimestamp() == null ? times : quotes.get(0).getTimestamp();
        }

        if (quotes.get(0).getCode()
                .startsWith("ASHG.")) {
            aShareQuoteTime = quotes.get(0).getTimestamp();
        }

        updateRemarkText();

        // The adapter's quote view is updated only when the first quote's code, ignoring leading
        // zeros, equals the adapter's last stock key and that view is shown.
        QuoteRecord reference = quotes.get(0);
        if (adapter != null && reference != null
                && TradeUtil.trimLeadingZeros(PortfolioOrderAdapter.lastStockKey)
                .equals(TradeUtil.trimLeadingZeros(reference.getCode()))
                && adapter.quoteShown) {
            adapter.updateQuote(reference);
        }

    }

    /**
     * Unsubscribes the current codes and fields and empties codes, fieldList and usFieldList;
     * usCodes is kept.
     */
    public void removeRequest() {
        super.removeRequest();
        removeRequest(codes, fieldList);

        codes.clear();
        fieldList.clear();
        usFieldList.clear();
    }

    /**
     * Sends nothing itself; only hides the loader.
     */
    public void sendRequest() {
        setLoadingVisibility(false);
    }

    /**
     * Records visibility for applyTradeUpdate and rebuilds the list every time the page becomes
     * visible.
     */
    public void setUserVisibleHint(boolean opened) {
        super.setUserVisibleHint(opened);

        isVisibleToUser.set(opened);

        if (opened) {
            refreshList();
        }

    }

    /**
     * Ignored before the view exists. It resets the adapter and, for a real account different from
     * the shown id, reloads the currency choices and selects the first, then reloads that
     * account's holdings.
     */
    public void updateAccount(String accountId) {
        if (rootView == null) {
            return;
        }

        adapter.reset();

        if (accountCcyDialog != null
                && !accountId.equals("---")
                && !accountIdView.getText().equals(accountId))
        {
            accountCcyDialog.setItems(app.login.AppConfig.symbolsByExchange.get(accountId));
            accountCcyDialog.setSelectedIndex(0);
        }

        reloadPortfolio();
    }
}
