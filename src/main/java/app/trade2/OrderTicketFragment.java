/*
 * Hosts the trade screen's order ticket. It builds the list of offered markets, restores the last
 * chosen market from preferences, and swaps in a child ticket fragment for it. Each market's
 * fragment is created on first selection and kept in its own field, and currentQuote points at the
 * one shown; the parent TradeMainFragment is passed to each as its callback and supplies the
 * account. Account, visibility, quote-reset, data-refresh and back-press events are forwarded to
 * the relevant child. onDestroyView drops every child reference, so the children are built again
 * on the next onCreateView.
 */
package app.trade2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.talrotia.library.android.adapter.CustomSpinnerTwoAdapter;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.PrefsUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.RefreshContentFragment;
import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

import app.log.AppFacade;
import app.quote7.DataItem;

/**
 * Shows one order ticket child fragment at a time in R.id.main_view, chosen with the market
 * spinner. The offered markets depend on AppConfig flags and are identified by their
 * localized names.
 */
public class OrderTicketFragment extends RefreshContentFragment {

    View rootView;

    CustomSpinner marketSpinner;

    /**
     * current market
     */
    public String selectedMarket;
    FrameLayout mainContainer;

    /**
     * Localized market names in spinner order. Spinner positions index this list, and selectMarket
     * matches against it by text.
     */
    ArrayList<String> marketNames = new ArrayList<>();

    QuoteIntegrate currentQuote;
    /**
     * Set in onCreateView. Each child receives it as its callback, and it supplies the account
     * name.
     */
    TradeMainFragment parentHost;

    PlaceOrderHKFragment localQuote;
    PlaceOrderAShareFragment astockQuote;
    OrderTicketGlobalFragment globalQuote;
    PlaceOrderUsFragment usQuote;

    @Override
    public void sendRequest() {
    }

    /**
     * Moves the spinner to the entry whose text equals marketName, or to index 0 when none
     * matches, then shows that market's fragment. A name matching none of the four branches still
     * updates the spinner, selectedMarket and the parent, but replaces no fragment.
     */
    private void selectMarket(String marketName) {
        int selectedIndex = 0;
        int currentIndex = 0;
        for (String title : marketNames) {
            if (marketName.equals(title)) {
                selectedIndex = currentIndex;
            }
            currentIndex++;
        }
        marketSpinner.setSelection(selectedIndex);
        selectedMarket = marketName;

        parentHost.updateRefreshVisibility(marketName);

        if (marketName.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
            // Created once per view lifetime and reused on later selections; the account is copied
            // in on each selection.
            if(localQuote == null) {
                localQuote = new PlaceOrderHKFragment();
                localQuote.setCallback(parentHost);
            }

            localQuote.accountNo = parentHost.getAccountName();
            // The assignment inside the call records the fragment being shown in currentQuote.
            AppFacade.replaceFragment(this, R.id.main_view, currentQuote = localQuote);

        } else if (marketName.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
            if(astockQuote == null) {
                astockQuote = new PlaceOrderAShareFragment();
                astockQuote.setSearchCallback(parentHost);
            }

            astockQuote.accountId = parentHost.getAccountName();
            AppFacade.replaceFragment(this, R.id.main_view, currentQuote = astockQuote);

        } else if (marketName.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global))) {
            if(globalQuote == null) {
                globalQuote = new OrderTicketGlobalFragment();
                globalQuote.setTicketListener(parentHost);
            }

            globalQuote.accountNo = parentHost.getAccountName();
            AppFacade.replaceFragment(this, R.id.main_view, currentQuote = globalQuote);

        } else if (marketName.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))) {
            if(usQuote == null) {
                usQuote = PlaceOrderUsFragment.newInstance(parentHost);
            }

            usQuote.accountNo = parentHost.getAccountName();
            AppFacade.replaceFragment(this, R.id.main_view, currentQuote = usQuote);

        }
    }

    /**
     * Pushes a new account into the ticket currently shown. The global and US tickets also reload
     * their settlement currency lists. Other tickets keep the account they received when last
     * selected, until selectMarket copies it from parentHost again.
     */
    private void propagateAccount(String accountNo) {
        if (currentQuote instanceof PlaceOrderHKFragment) {
            // the local market ticket does not take the account here
        } else if (currentQuote instanceof PlaceOrderAShareFragment) {
            ((PlaceOrderAShareFragment) currentQuote).accountId = accountNo;
        } else if (currentQuote instanceof OrderTicketGlobalFragment) {
            ((OrderTicketGlobalFragment) currentQuote).accountNo = accountNo;
            ((OrderTicketGlobalFragment) currentQuote).refreshSettleCcyList();
        } else if (currentQuote instanceof PlaceOrderUsFragment) {
            ((PlaceOrderUsFragment) currentQuote).accountNo = accountNo;
            ((PlaceOrderUsFragment) currentQuote).refreshSettleCcyList();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Before any market is selected there is nothing to resume or pause.
        if (currentQuote == null) {
            return;
        }

        // Becoming visible resumes only the shown ticket, while becoming hidden pauses every
        // ticket created so far.
        if (isVisibleToUser) {
            currentQuote.onResume();
        } else {
            if (localQuote != null) localQuote.onPause();
            if (astockQuote != null) astockQuote.onPause();
            if (globalQuote != null) globalQuote.onPause();
            if (usQuote != null) usQuote.onPause();
        }
    }

    @Override
    public void updateAccount(String accountCode) {
        // Stores the code in the global AppConfig.userId before passing it to the shown ticket.
        app.login.AppConfig.userId = accountCode;
        propagateAccount(accountCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_trade_main_order_ticket, null);
        // Must be set before initSpinner, because selectMarket calls into parentHost.
        parentHost = (TradeMainFragment) getParentFragment();
        initSpinner();
        return rootView;
    }

    /**
     * Rebuilds the market list each time the view is created, so flag changes take effect. The
     * local market is always first and is the default.
     */
    void initSpinner() {
        mainContainer = (FrameLayout) rootView.findViewById(R.id.main_view);
        marketSpinner = (CustomSpinner) rootView.findViewById(R.id.market_type_spinner);

        // US is offered only when both the config flag and the mode flag are set, and in that case
        // global is left out unless globalAlwaysEnabled is set.
        boolean isUS = AppConfig.supportsUsMarket && AppStateFlags.isModeSet();

        if (marketNames.size() > 0) {
            marketNames.clear();
        }
        // which markets are offered depends on the trade flags
        marketNames.add(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local));

        if (AppConfig.supportsAShares) {
            marketNames.add(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock));
        }
        if (isUS) {
            marketNames.add(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us));
        }
        if ((!isUS && AppConfig.supportsGlobalMarkets) || AppConfig.globalAlwaysEnabled) {
            marketNames.add(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_global));
        }

        marketSpinner.setAdapter(new CustomSpinnerTwoAdapter(AppFacade.getCurrentActivity(),
            marketNames.toArray(new String[marketNames.size()])));

        marketSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

            @Override
            public void onItemClick(int position) {
                // The chosen name is saved before switching, so the next view creation reopens
                // this market.
                PrefsUtil.putString(AppFacade.getCurrentActivity(), "stockMarket", marketNames.get(position));
                selectMarket(marketNames.get(position));
            }
        });

        marketSpinner.setSpinnerTextSize(16);
        marketSpinner.setSpinnerTextColor(AppFacade.resolveColor(R.color.black));
        marketSpinner.setSpinnerIcon(R.drawable.expand_cell_down_arrow);

        // A stored name is used even when it isn't in the current list; selectMarket then leaves
        // the spinner at index 0.
        String cachedMarket = PrefsUtil.getString(AppFacade.getCurrentActivity(), "stockMarket");
        if (!TextUtils.isEmpty(cachedMarket)) {
            selectMarket(cachedMarket);
        } else {
            selectMarket(marketNames.get(0));
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }
    
    /**
     * Clears the remembered stock code of the shown local, A-share or US ticket and requests its
     * quote again; the global market has no branch here. It reads selectedMarket and the matching
     * ticket field, so a market must have been selected and its ticket must still exist.
     */
    public void resetMarketData() {

        if (selectedMarket.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
            localQuote.recentCode = ""; // reset last quote
            localQuote.requestQuote();
        } else if (selectedMarket.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
            astockQuote.activeStockCode = "";
            astockQuote.requestStockQuote();
        } else if (selectedMarket.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_us))) {
            usQuote.lastStockCode = "";
            usQuote.requestQuote();
        }

    }
    
    @Override
    public void onDestroyView() {
        // Clearing these makes selectMarket create fresh ticket fragments for the next view.
        super.onDestroyView();
        localQuote = null;
        astockQuote = null;
        globalQuote = null;
        usQuote = null;
        currentQuote = null;
    }

    @Override
    public void _refresh(List<DataItem> dl) {
        // Empty lists are ignored, and data goes only to the local or A-share ticket, chosen by
        // selectedMarket.
        if (dl.size() != 0) {

            if (selectedMarket.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_local))) {
                localQuote._refresh(dl);
            } else if (selectedMarket.equals(AppFacade.getFormattedString(R.string.placeorderwithquoteviewcontroller_market_astock))) {
                astockQuote._refresh(dl);
            }

        }
    }
    
    @Override
    public boolean onBackPressed() {
    
        // Checks each created ticket for an open keypad popup and closes the first one found,
        // consuming the back press. The default handling runs only when no keypad is open.
        if (localQuote != null && localQuote.keypadHelper != null && localQuote.keypadHelper.popup != null
                && localQuote.keypadHelper.popup.isShowing()) {
            localQuote.keypadHelper.dismissKeyboard();
            return true;
        }

        if (astockQuote != null && astockQuote.orderKeypad != null && astockQuote.orderKeypad.popup != null
            && astockQuote.orderKeypad.popup.isShowing()) {
            astockQuote.orderKeypad.dismissKeyboard();
            return true;
        }

        if (globalQuote != null && globalQuote.keypad != null
            && globalQuote.keypad.popup != null && globalQuote.keypad.popup.isShowing()) {
            globalQuote.keypad.dismissKeyboard();
            return true;
        }

        if (usQuote != null && usQuote.orderKeypad != null && usQuote.orderKeypad.popup != null
            && usQuote.orderKeypad.popup.isShowing()) {
            usQuote.orderKeypad.dismissKeyboard();
            return true;
        }

        return super.onBackPressed();
        
    
    }

}
