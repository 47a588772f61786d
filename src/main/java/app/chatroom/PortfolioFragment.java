/*
 * Shows the account balances for the selected client, in HKD only, as one page of the chat room's
 * upper panel. Data reaches the fragment in two ways: server messages of type accountInfo and
 * tradeUpdate arrive through handleMsg, and the cached account list in TradeStorage is re-read on
 * creation, on message 8688 and when the page becomes visible. Each path filters for HKD accounts
 * whose id matches clientId, then hands the match to showAccountInfo, which fills the text views.
 * clientId comes from the parent ChatRoomFragment and survives re-creation through the
 * saved-instance bundle.
 */
package app.chatroom;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.android.iq.chat.UpperPanel.UpperPanelViewPager;
import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.AccountResponse;
import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.AccountInfo;
import com.talrotia.library.external.QuoteIntegrate;
import com.ettrade.ssplus.android.mib.R;

import java.util.List;

import app.msgtype.MessageTypeRegistry;
import app.msgtype.TradeConnection;
import app.msgtype.TradeStorage;
import app.trade2.TradeUtil;

public class PortfolioFragment extends QuoteIntegrate {

    /**
     * Null when the fragment is re-created by the system rather than through newInstance;
     * onCreateView then takes the parent's pager.
     */
    UpperPanelViewPager upperPanelViewPager;
    ChatRoomFragment parentFragment;
    private TextView totalMarketValueText;
    private TextView purchasePowerText;
    private TextView openBalanceText;
    private TextView tradingBalanceText;
    private TextView cashInOutText;
    private TextView dailyCreditText;
    private TextView cashT0Text;
    private TextView cashT1Text;
    private TextView cashT2Text;
    private TextView holdFundText;
    private TextView ledgerBalanceText;
    private TextView withdrawalAmountText;
    private TextView cashBalanceText;
    /**
     * Holds the last account shown; it starts as an empty object so the clear() calls in the list
     * methods never meet null.
     */
    private AccountInfo accountInfo;
    /**
     * Starts empty, is replaced from the parent in onCreate and possibly from the saved bundle
     * afterwards; the value "---" stops the list methods from showing anything.
     */
    private String clientId;
    private RelativeLayout loadingLayout;
    private TableLayout dataLayout;
    /**
     * Only read here: when non-null it is pushed onto every account before display, but the
     * on-screen total always reads "---".
     */
    private Double totalMarketValue;
    View rootView;

    public PortfolioFragment() {
        accountInfo = new AccountInfo();
        clientId = "";
    }

    private void onAccountInfo(AccountResponse resp) {
        // A null activity means the fragment is detached, so a late server reply is dropped
        // instead of touching views.
        if (getActivity() == null) return;

        if (MessageTypeRegistry.checkResponse(resp)) {
            showAccounts(resp);
        }
    }

    private void onTradeUpdate(UpdateResponse resp) {
        if (getActivity() == null) return;

        showTradeUpdate(resp);
    }

    /**
     * The casts throw ClassCastException unless the pager is an UpperPanelViewPager and the parent
     * is a ChatRoomFragment.
     */
    public static PortfolioFragment newInstance(ViewPager view, Fragment parentFragment) {
        PortfolioFragment fragment = new PortfolioFragment();
        fragment.upperPanelViewPager = (UpperPanelViewPager) view;
        fragment.parentFragment = (ChatRoomFragment) parentFragment;
        return fragment;
    }

    /**
     * Reverses the loading state that handleMsg sets before dispatching, so the table appears only
     * once a matching account is found.
     */
    private void showAccountInfo(AccountInfo info) {
        if (info == null) return;
        accountInfo = info;
        loadingLayout.setVisibility(View.GONE);
        dataLayout.setVisibility(View.VISIBLE);
        String currency = accountInfo.getCurrency();
        accountInfo.getAccType();
        // Each amount is the currency, a space and the formatted value; for currency "HKD", the
        // purchase power shows as "HKD " followed by TradeUtil's formatting.
        purchasePowerText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getPurchasePower()));
        openBalanceText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getOpenbalance()));
        tradingBalanceText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getTradingbalance()));
        cashInOutText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getCashInOut()));
        dailyCreditText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getDailyCredit()));
        cashT0Text.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getCashT0Value()));
        cashT1Text.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getCashT1Value()));
        cashT2Text.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getCashT2Value()));
        totalMarketValueText.setText(currency + " ---");
        holdFundText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getHoldFund()));
        ledgerBalanceText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getLedgerBal()));
        withdrawalAmountText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getWithdrawalAmt()));
        cashBalanceText.setText(currency + " " + TradeUtil.formatAmount(accountInfo.getCashBal()));

    }

    /**
     * Only HKD accounts are checked; if several match clientId case-insensitively, each one is
     * drawn in turn and the last one stays on screen.
     */
    private void showAccounts(AccountResponse response) {
        // Clears the object that the last showAccountInfo call stored, before the loop looks for a
        // replacement.
        accountInfo.clear();
        for (int i = 0; i < response.getAccounts().size(); i++) {
            Account account = (Account) response.getAccounts().get(i);
            if (totalMarketValue != null)
                account.setTotal_mk_value(totalMarketValue);
            AccountInfo info = account.getAccountInfo();
            if (info.getCurrency().equals("HKD")) {
                // "---" means no client is selected: stop loading and show nothing
                if (clientId != null && clientId.equals("---")) {
                    loadingLayout.setVisibility(View.GONE);
                    // Returning here leaves the data table in whatever state it had; after
                    // handleMsg that means invisible, with no loading indicator either.
                    return;
                }
                if (account.getAccId().equalsIgnoreCase(clientId))
                    showAccountInfo(info);
            }
        }
    }

    /**
     * Same matching rules as showAccounts, but it reads the cached list from TradeStorage rather
     * than a server reply.
     */
    private void showAccountList(List<Account> accounts) {
        accountInfo.clear();
        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            if (totalMarketValue != null)
                a.setTotal_mk_value(totalMarketValue);
            AccountInfo info = a.getAccountInfo();
            if (info.getCurrency().equals("HKD")) {
                // "---" means no client is selected: stop loading and show nothing
                if (clientId != null && clientId.equals("---")) {
                    loadingLayout.setVisibility(View.GONE);
                    return;
                }
                if (a.getAccId().equalsIgnoreCase(clientId))
                    showAccountInfo(info);
            }
        }
    }

    /**
     * Unlike the list methods, it matches on the AccountInfo's own account id, does not clear the
     * stored info and has no "---" case; if nothing matches, the loading indicator from handleMsg
     * stays up.
     */
    private void showTradeUpdate(UpdateResponse resp) {
        String accId = clientId;
        List<Account> accounts = resp.getAccounts();

        for (int i = 0; i < accounts.size(); i++) {
            Account a = accounts.get(i);
            AccountInfo info = a.getAccountInfo();
            if (info.getCurrency().equals("HKD")) {
                if (info.getAccountId().equalsIgnoreCase(accId))
                    showAccountInfo(info);
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            // Redraws from the cached accounts without waiting for a server message.
            case 8688:
                showAccountList(TradeStorage.getAccounts());
                break;
            case 8699:
                // An empty clientId is left alone, so it is only re-synced from the parent once it
                // already holds a value.
                if (!clientId.equals("")) {
                    if (!clientId.equals(parentFragment.resolveClientId())) {
                        clientId = parentFragment.resolveClientId();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void handleMsg(Object obj) {
        super.handleMsg(obj);
        // A null loading layout means onCreateView has not run yet, so messages arriving before
        // the views exist are ignored.
        if (loadingLayout == null) return;
        MsgBase resp = (MsgBase) obj;

        String msgType = resp.getMsgType();

        // The loading state is shown before the type is checked, so a message of any other type
        // leaves the table hidden.
        loadingLayout.setVisibility(View.VISIBLE);
        dataLayout.setVisibility(View.INVISIBLE);

        // The type is compared case-insensitively, matching the names passed to
        // TradeConnection.register in onCreate.
        if (msgType.equalsIgnoreCase("accountInfo")) {
            onAccountInfo((AccountResponse) obj);
        } else if (msgType.equalsIgnoreCase("tradeUpdate")) {
            onTradeUpdate((UpdateResponse) obj);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreate, so a saved id overrides the one just read from the parent; if the
        // key is missing, getString yields null.
        if (savedInstanceState != null)
            clientId = savedInstanceState.getString("PortfolioClientId");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Covers system re-creation, where newInstance was not called and the parent must be
        // looked up.
        if (parentFragment == null)
            parentFragment = (ChatRoomFragment) getParentFragment();
        clientId = parentFragment.resolveClientId();
        // Registers for the two types that handleMsg dispatches; onDestroy removes the same pair,
        // so each call here needs its counterpart there.
        TradeConnection.register("accountInfo", this);
        TradeConnection.register("tradeUpdate", this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.upperpanel_portfolio, container, false);
        purchasePowerText = (TextView) rootView.findViewById(R.id.tv_purchasePower);
        openBalanceText = (TextView) rootView.findViewById(R.id.tv_openbalance);
        tradingBalanceText = (TextView) rootView.findViewById(R.id.tv_tradingbalance);
        cashInOutText = (TextView) rootView.findViewById(R.id.tv_cashInOut);
        dailyCreditText = (TextView) rootView.findViewById(R.id.tv_dailyCredit);
        cashT0Text = (TextView) rootView.findViewById(R.id.tv_casht0);
        cashT1Text = (TextView) rootView.findViewById(R.id.tv_casht1);
        cashT2Text = (TextView) rootView.findViewById(R.id.tv_casht2);
        totalMarketValueText = (TextView) rootView.findViewById(R.id.tv_total_market_value);
        holdFundText = (TextView) rootView.findViewById(R.id.tv_hold_fund);
        ledgerBalanceText = (TextView) rootView.findViewById(R.id.tv_ledger_balance);
        withdrawalAmountText = (TextView) rootView.findViewById(R.id.tv_withdrawal_amount);
        cashBalanceText = (TextView) rootView.findViewById(R.id.tv_cash_balance);
        loadingLayout = (RelativeLayout) rootView.findViewById(R.id.chatRoom_UpperPanel_loading);
        dataLayout = (TableLayout) rootView.findViewById(R.id.panel_portfolio_data);
        // Fills the page at once from cached data, so a reply that arrived before the view existed
        // still shows up.
        showAccountList(TradeStorage.getAccounts());
        if (upperPanelViewPager == null)
            upperPanelViewPager = parentFragment.viewPager;
        // Installs this view as page 3 of the upper-panel pager.
        upperPanelViewPager.putPageView(rootView, 3);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TradeConnection.unregister("accountInfo", this);
        TradeConnection.unregister("tradeUpdate", this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Uses the key that onActivityCreated reads back.
        outState.putString("PortfolioClientId", clientId);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Refreshes only when the page becomes visible and the parent's panel is expanded;
        // otherwise the old values stay until the next message.
        if (isVisibleToUser && parentFragment.isPanelExpanded()) {
            if (clientId != null && !clientId.equals("")) {
                if (!clientId.equals(parentFragment.resolveClientId())) {
                    clientId = parentFragment.resolveClientId();
                }
            }
            // Redraws even when the id did not change, so returning to the page picks up any newly
            // cached accounts.
            showAccountList(TradeStorage.getAccounts());
        }
    }

}
