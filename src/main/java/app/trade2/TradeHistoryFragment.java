/*
 * Shows the trade history for one trade date, fed by "tradeBook" and "tradeUpdate" messages that
 * TradeConnection delivers to handleMsg. A full book replaces allTrades. An update replaces the
 * row with the same trade reference, or appends it if there is none. refreshTrades then narrows
 * allTrades by account and by the four drawer filters into trades, requests quotes for missing
 * names, sorts, and posts message 100003. _refreshUI handles that message by updating the empty
 * view and the adapter. Rows are rebuilt only while the visible flag, set by setUserVisibleHint,
 * is true.
 */
package app.trade2;

import android.content.res.Resources;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;

import app.core2.LoginParams;
import app.core2.SortComparator;
import app.log.AppFacade;
import app.log.Logger;
import app.login.AppConfig;
import app.msgtype.MessageTypeRegistry;
import app.msgtype.TradeConnection;
import app.quote7.QuoteRecord;

import com.talrotia.android.iq.nstd.msg.MsgBase;
import com.talrotia.android.iq.nstd.msg.Trade;
import com.talrotia.android.iq.nstd.msg.TradeBookResponse;
import com.talrotia.android.iq.nstd.msg.UpdateResponse;
import com.talrotia.android.iq.trade.struct.TradeHistStruct;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TradeHistoryFragment extends SortableOrderListFragment {

	/**
	 * Seven dd/MM/yyyy strings built by buildDateList. Index 0 is the login trade date and each
	 * later index is one day earlier; positions match the SpinnerDialog entries.
	 */
	private String[] dates = null;
	private TransTextView tradeDateView;
	private String selectedDate = null;
	protected TradeHistoryAdapter adapter;
	protected SpinnerDialog dateDialog;
	private TradeMainFragment parentFragment;
	private View rootView;
	private TransTextView emptyView;
	private LayoutInflater inflater;
	private Button ahShareButton, buySellButton, stockCodeButton,accountButton; 
	
	/**
	 * Filtered and sorted rows for the list; refreshTrades assigns a new list here and refreshList
	 * hands it to the adapter through updateTrades.
	 */
	private ArrayList<TradeHistStruct> trades = new ArrayList<TradeHistStruct>();
	/**
	 * Unfiltered trades from the last successful book plus later updates; null until the first
	 * book arrives, and while null the filter helpers return empty lists.
	 */
	private ArrayList<TradeHistStruct> allTrades = null;
	/**
	 * Written by setUserVisibleHint; the message handlers only rebuild the rows while it is true.
	 */
	private AtomicBoolean visible=new AtomicBoolean(false);
	/**
	 * Text for the empty view; cleared whenever data or a filter changes, so refreshTrades can
	 * tell a kept error text from the no-record case.
	 */
	private String message = "";
	/**
	 * Set by each tradeUpdate and cleared with getAndSet in openFilterDrawer, so a burst of
	 * updates causes one table rebuild, done when the drawer next opens.
	 */
	private AtomicBoolean stockCodeFilterDirty = new AtomicBoolean(false);
	private AtomicBoolean accountFilterDirty = new AtomicBoolean(false);
	/**
	 * initFilterTables adds rows without clearing the tables, so this flag keeps the exchange and
	 * buy/sell tables from being built twice.
	 */
	private boolean filtersInitialized = false;
	/**
	 * "ALL" means no restriction in matchesFilters; any other value must equal the trade's field
	 * exactly.
	 */
	private String exchangeFilter = "ALL";
	private String buySellFilter = "ALL";
	private String stockCodeFilter = "ALL";
	private String accountFilter = "ALL";
	/**
	 * Set by updateAccount and read by getClientIds and getStockCodes; while it is still "", those
	 * two only pick trades whose client id is also "".
	 */
	String selectedAccount = "";
	/**
	 * Computed in onCreateView and passed to searchSecurities when quote JSON is parsed.
	 */
	private boolean isRealtime = false;
	
	/**
	 * Walks up from the tapped cell to the nearest DrawerLayout ancestor and closes its end-side
	 * drawer; the loop only stops at a DrawerLayout, so v must sit inside one.
	 */
	private void closeEnclosingDrawer(View v) {
		View x = (View) v.getParent();
		while (!(x instanceof DrawerLayout)) {
		    x = (View)x.getParent();
		}
		if(x != null) {
			((DrawerLayout) x).closeDrawer(Gravity.END);
		}
	}
	
	/**
	 * Collects each distinct client id in allTrades, limited to selectedAccount unless that equals
	 * the localized all-accounts text, then sorts them. Example: ids B, A, B with all accounts
	 * selected give [A, B].
	 */
	private ArrayList<String> getClientIds() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<TradeHistStruct> history;
			
		history = allTrades;
		if (history == null)
		{
			return list;
		}
		for (int i = 0; i < history.size(); i++) {
			TradeHistStruct data = history.get(i);			
			String accountName = data.getClientId();
			if (selectedAccount.equals(AppFacade.getFormattedString(R.string.acc_all)) || selectedAccount.equals(accountName)) {
				if (!list.contains(accountName))
					list.add(accountName);
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Keeps, in allTrades order, the trades whose client id equals accountName ignoring case, or
	 * every trade when accountName is the all-accounts text, provided matchesFilters also passes.
	 */
	private ArrayList<TradeHistStruct> filterByAccount(String accountName) {
		ArrayList<TradeHistStruct> list = new ArrayList<TradeHistStruct>();
		ArrayList<TradeHistStruct> history = allTrades;
		if (history == null)
		{
			return list;
		}
		for (int i = 0; i < history.size(); i++) {
			TradeHistStruct data = history.get(i);
			if ((accountName.equalsIgnoreCase(data.getClientId()) || accountName.equalsIgnoreCase(AppFacade.getFormattedString(R.string.acc_all)))) {
				if (matchesFilters(data)) {
					list.add(data);
				}
			}
		}
		return list;
	}
	
	/**
	 * A width of 0 with weight 1 makes the cells in a row share its width equally, so each of the
	 * two cells per row takes half.
	 */
	private TextView createCell() {
		FragmentActivity act = getActivity();
		TextView tv = new TextView(act);
		TableRow.LayoutParams params = new TableRow.LayoutParams();
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.width = 0;
		params.setMargins(1, 1, 1, 1);
		params.weight = 1;
		tv.setLayoutParams(params);
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(0, 14, 0, 14);
		return tv;
	}
	
	/**
	 * Same walk as getClientIds but collects distinct stock codes, still limited to trades of
	 * selectedAccount unless all accounts are selected.
	 */
	private ArrayList<String> getStockCodes() {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<TradeHistStruct> history;
		
		history = allTrades;
		if (history == null)
		{
			return list;
		}
		for (int i = 0; i < history.size(); i++) {
			TradeHistStruct data = history.get(i);
			String stockCode = data.getStockCode();
			if (selectedAccount.equals(AppFacade.getFormattedString(R.string.acc_all)) || selectedAccount.equals(data.getClientId())) {
				if (!list.contains(stockCode))
					list.add(stockCode);
			}
		}
		Collections.sort(list);
		return list;
	}
	
	/**
	 * Each Trade is converted with its list position as the index; handleTradeUpdate passes
	 * positions the same way.
	 */
	private ArrayList<TradeHistStruct> toTradeHistList(TradeBookResponse tradeRsp)
	{
		ArrayList<TradeHistStruct> list = new ArrayList<TradeHistStruct>();
		List<Trade> trades = tradeRsp.getTrades();
		for (int i = 0; i < trades.size(); i++)
		{
			list.add(trades.get(i).getTradeHist(i));
		}
		return list;
	}
	
	/**
	 * Returns at once when detached, since getActivity is needed for resources. On a failed check
	 * the old allTrades stays and only message changes.
	 */
	private void handleTradeBook(TradeBookResponse rsp)
	{
		if (getActivity() == null)
		{
			return;
		}
		// Cleared first so a successful book leaves no earlier error text behind.
		message = "";
		if (MessageTypeRegistry.checkResponse(rsp))
		{
			allTrades = toTradeHistList(rsp);
		}
		else
		{
			Resources res = getActivity().getResources();
			String returnCode = rsp.getReturnCode();
			message = rsp.getReturnMsg();
			
			// An unsuccessful response has its code mapped through ReturnCodeMessages, with the
			// server text as the fallback.
			if (!rsp.isSuccessful())
			{
				message = ReturnCodeMessages.resolveMessage(returnCode, res, rsp.getReturnMsg());
			}
		}
		
		if (visible.get())
			refreshTrades();
	}
	
	/**
	 * Finds the row with the same trade reference and replaces it in place, keeping its index;
	 * otherwise appends it with index allTrades.size(). It reads allTrades directly, so a trade
	 * book must have set it first.
	 */
	private void handleTradeUpdate(UpdateResponse rsp)
	{
		Trade trade = rsp.getTrade();
		if (trade == null)
		{
			return;
		}
		
		boolean isNew = true;
		message = "";
		TradeHistStruct tradeHist = null;
		for (int i = 0; i < allTrades.size(); i++)
		{
			if (allTrades.get(i).getTradeRef().equals(trade.getTradeRef()))
			{
				tradeHist = trade.getTradeHist(i);
				allTrades.set(i, tradeHist);
				isNew = false;
				break;
			}
		}

		if (isNew == true)
		{
			tradeHist = trade.getTradeHist(allTrades.size());
			allTrades.add(tradeHist);
		}
		
		if (visible.get())
			refreshTrades();			
	}
	
	/**
	 * firstDate is read as yyyyMMdd: four digits of year, then two of month and two of day. One is
	 * taken off the month because Calendar months start at 0.
	 */
	private void buildDateList(String firstDate) {
		int year = Integer.parseInt(firstDate.substring(0, 4));
		int month = Integer.parseInt(firstDate.substring(4, 6)) - 1;
		int day = Integer.parseInt(firstDate.substring(6, 8));

		dates = new String[7];
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);

		DateFormat fmt = new SimpleDateFormat("dd/MM/yyyy");
		for (int i = 0; i < 7; i++) {
			String date = fmt.format(cal.getTime());
			dates[i] = date;
			// Calendar.add rolls over month and year boundaries, so the seven days stay
			// consecutive across a month start.
			cal.add(Calendar.DATE, -1);
		}
	}
	
	/**
	 * Builds the exchange and buy/sell filter tables in the drawer, each as rows of two tappable
	 * cells; a tap sets the filter, updates its chip button, refreshes the rows and closes the
	 * drawer.
	 */
	@SuppressWarnings("unchecked")
	private void initFilterTables() {
		FragmentActivity act = getActivity();
		ArrayList<String> exchangeList = new ArrayList<String>();
		ArrayList<String> orderList = new ArrayList<String>();
		
		View separator = rootView.findViewById(R.id.separator01);
		// With more than one recent symbol, HK is moved to the front after ASHG, so both lead the
		// list: [US, ASHG, HK] becomes [HK, ASHG, US]. Otherwise the list stays empty, no exchange
		// rows are built and the separator is hidden.
		if(AppConfig.recentSymbols.size()>1){
			exchangeList = (ArrayList<String>) AppConfig.recentSymbols.clone();
			if (exchangeList.remove(getActivity().getString(R.string.ExchangeIdList_ASHG)))
				exchangeList.add(0, getActivity().getString(R.string.ExchangeIdList_ASHG));
			if (exchangeList.remove(getActivity().getString(R.string.ExchangeIdList_HK)))
				exchangeList.add(0, getActivity().getString(R.string.ExchangeIdList_HK));
		}else{
			separator.setVisibility(View.GONE);
		}
		// These codes become the cell tags and the buySellFilter values; matchesFilters maps BID
		// to order type "B" and ASK to "S".
		orderList.add("BID");
		orderList.add("ASK");
		
		TableLayout exchangeTable = (TableLayout)rootView.findViewById(R.id.trade_book_drawer_exchange_table);
		// ii only advances when a cell is filled, and a blank cell pads a row left half full.
		// Example: three exchanges give rows [A, B] and [C, blank].
		int ii = 0;
		while (ii < exchangeList.size()) {
			TableRow row = new TableRow(act);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			row.setLayoutParams(params);
			for (int jj = 0; jj < 2; jj++) {
				if (ii == exchangeList.size()) {
					TextView tv = createCell();
					row.addView(tv);
					break;
				}
				String exCode = exchangeList.get(ii);
				TextView tv = createCell();
				// The tag keeps the raw exchange code, so the click handler reads the filter value
				// from it rather than from the display name.
				tv.setTag(exCode);
				tv.setText(TradeUtil.getFilterName(exCode, getActivity()));
				setCellTextSize(tv);
				tv.setTextColor(AppFacade.getAppResources().getColor(R.color.orderdetail_tvbg_white));
				tv.setBackgroundColor(TradeUtil.getExchangeColor(exCode, getActivity()));
				row.addView(tv);
				ii++;
							
            	tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = (String) v.getTag();
						// Tapping the filter that is already active only closes the drawer.
						if (exchangeFilter.equals(code))
						{
							closeEnclosingDrawer(v);
							return;
						}
						exchangeFilter = code;
						
						updateExchangeButton();
						message = "";
						refreshTrades();
						
						closeEnclosingDrawer(v);
					}
            		
            	});
			}
			exchangeTable.addView(row);
		}
		
		TableLayout orderTable = (TableLayout)rootView.findViewById(R.id.trade_book_drawer_buy_sell_table);
		int index = 0;
		while (index < orderList.size()) {
			TableRow row = new TableRow(act);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			row.setLayoutParams(params);
			for (int xx = 0; xx < 2; xx++) {
				if (index == orderList.size()) {
					TextView tv = createCell();
					row.addView(tv);
					break;
				}
				String code = orderList.get(index);
				TextView tv = createCell();
				tv.setTag(code);
				
				int bgColor;
				int textColor;
				Resources res = AppFacade.getAppResources();
				// Text stays white for both sides; only the background changes to the bid or ask
				// color.
				bgColor = res.getColor(R.color.white);	//Default to white
				textColor = res.getColor(R.color.white);
				if (code.equals("BID"))
				{
					// Only the label is localized; the tag set above still holds BID or ASK.
					code = (String) res.getText(R.string.bid_for_orderbook);
					bgColor = res.getColor(R.color.bid);
					
				}
				else if (code.equals("ASK"))
				{
					code = (String) res.getText(R.string.ask_for_orderbook);
					bgColor = res.getColor(R.color.ask);
				}
				tv.setText(code);
				setCellTextSize(tv);
				tv.setTextColor(textColor);
				// The drawable is mutated so that its color is this cell's alone, not shared with
				// the other cells built from the same resource.
				GradientDrawable pintBg = (GradientDrawable)res.getDrawable(R.drawable.ord_sts_tv).mutate();			
				pintBg.setColor(bgColor);
				tv.setBackground(pintBg);
				
				row.addView(tv);
				index++;
				
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String type = (String) v.getTag();
						if (buySellFilter.equals(type))
						{
							closeEnclosingDrawer(v);
							return;
						}
						buySellFilter = type;
						
						updateSideButton();
						message = "";
						refreshTrades();
						
						closeEnclosingDrawer(v);
					}
            		
            	});
			}
			orderTable.addView(row);
			if (index == orderList.size()) {
				break;
			}
		}
	}
	
	/**
	 * Clears the table first, so repeated calls after books or account changes do not pile up
	 * rows; stockCodeList here holds client ids from getClientIds.
	 */
	private void buildAccountFilter() {
		FragmentActivity act = getActivity();
		ArrayList<String> stockCodeList = getClientIds();
		
		TableLayout stockCodeTable = (TableLayout)rootView.findViewById(R.id.trade_book_drawer_acc_table);
		stockCodeTable.removeAllViews();
		int ii = 0;
		while (ii < stockCodeList.size()) {
			TableRow row = new TableRow(act);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			row.setLayoutParams(params);
			for (int jj = 0; jj < 2; jj++) {
				if (ii == stockCodeList.size()) {
					TextView tv = createCell();
					row.addView(tv);
					break;
				}
				String stockCode = stockCodeList.get(ii);
				TextView tv = createCell();
				tv.setTag(stockCode);
				tv.setText(stockCode);
				setCellTextSize(tv);
				tv.setTextColor(AppFacade.getAppResources().getColor(R.color.black));
				GradientDrawable pintBg = (GradientDrawable)AppFacade.getAppResources().getDrawable(R.drawable.ord_sts_tv).mutate();			
				pintBg.setColor(AppFacade.getAppResources().getColor(R.color.white));
				tv.setBackground(pintBg);
				row.addView(tv);
				ii++;
							
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = (String) v.getTag();
						if (accountFilter.equals(code))
						{
							closeEnclosingDrawer(v);
							return;
						}
						accountFilter = code;
						
						updateAccountButton();
						message = "";
						refreshTrades();
						
						closeEnclosingDrawer(v);
					}
            		
            	});
			}
			stockCodeTable.addView(row);
			if (ii == stockCodeList.size()) {
				break;
			}
		}	
	}
	
	/**
	 * Rebuilt from getStockCodes after every book, after an account change, and lazily when the
	 * drawer opens after updates.
	 */
	private void buildStockCodeFilter() {
		FragmentActivity act = getActivity();
		ArrayList<String> stockCodeList = getStockCodes();
		
		TableLayout stockCodeTable = (TableLayout)rootView.findViewById(R.id.trade_book_drawer_stock_code_table);
		stockCodeTable.removeAllViews();
		int ii = 0;
		while (ii < stockCodeList.size()) {
			TableRow row = new TableRow(act);
			TableRow.LayoutParams params = new TableRow.LayoutParams();
			params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			params.width = ViewGroup.LayoutParams.FILL_PARENT;
			row.setLayoutParams(params);
			for (int jj = 0; jj < 2; jj++) {
				if (ii == stockCodeList.size()) {
					TextView tv = createCell();
					row.addView(tv);
					break;
				}
				String stockCode = stockCodeList.get(ii);
				TextView tv = createCell();
				tv.setTag(stockCode);
				tv.setText(stockCode);
				setCellTextSize(tv);
				tv.setTextColor(AppFacade.getAppResources().getColor(R.color.black));
				GradientDrawable pintBg = (GradientDrawable)AppFacade.getAppResources().getDrawable(R.drawable.ord_sts_tv).mutate();			
				pintBg.setColor(AppFacade.getAppResources().getColor(R.color.white));
				tv.setBackground(pintBg);
				row.addView(tv);
				ii++;
							
				tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String code = (String) v.getTag();
						if (stockCodeFilter.equals(code))
						{
							closeEnclosingDrawer(v);
							return;
						}
						stockCodeFilter = code;
						
						updateStockCodeButton();
						message = "";
						refreshTrades();
						
						closeEnclosingDrawer(v);
					}
            		
            	});
			}
			stockCodeTable.addView(row);
			if (ii == stockCodeList.size()) {
				break;
			}
		}	
	}
	
	/**
	 * Needs rootView and the inflater field to be set, as onCreateView does before calling it.
	 * LoginParams must hold "tradeDate" with at least eight characters, because buildDateList
	 * parses it.
	 */
	private void initViews()
	{
		
		if (rootView != null) {
			AppFacade.setViewSize(rootView.findViewById(R.id.img_select_date), 20, 20);
			// inflate views
			tradeDateView = (TransTextView) rootView.findViewById(R.id.sp_trade_date);
			// initialisation for date range
			buildDateList(LoginParams.valueMap.get("tradeDate"));
			dateDialog = new SpinnerDialog(dates, true);// init dialog

			// The dialog starts on the login trade date.
			selectedDate = dates[0];
			tradeDateView.setText(selectedDate); 	// init spinner and dialog
			
			rootView.findViewById(R.id.date_ll).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (dateDialog != null) {
						if (!dateDialog.isShowing())// show dialog
							dateDialog.show();
					}
				}
			});
			// Action when value changes
			dateDialog.setListener(new SpinnerDialog.SelectionListener() {
				@Override
				public void onSelected(int position, String value) {
					// The position indexes dates directly, so dates and the dialog entries must
					// stay in the same order.
					selectedDate = dates[position];
					tradeDateView.setText(selectedDate);
					performRequest();	// refresh
				}
			});
			// trade list view
			MyListViewItemNoMove orderConfirmationList = (MyListViewItemNoMove) rootView.findViewById(R.id.listView);
			// The adapter is created with the current trades list; refreshList passes each later
			// list through updateTrades.
			orderConfirmationList.setAdapter(adapter = new TradeHistoryAdapter(trades, inflater));
			orderConfirmationList.setOnScrollListener(this);
			// empty view
			emptyView = (TransTextView) rootView.findViewById(R.id.empty_view);
			
			AppFacade.setTextSize(rootView.findViewById(R.id.trade_book_drawer_title), 15.0F);
			AppFacade.setViewSize(rootView.findViewById(R.id.trade_book_drawer_ll), 200, -1);
			
			ahShareButton = (Button)rootView.findViewById(R.id.filter_ah_share_btn);
			buySellButton = (Button)rootView.findViewById(R.id.filter_buy_sell_btn);
			stockCodeButton = (Button)rootView.findViewById(R.id.filter_stock_code_btn);
			accountButton = (Button)rootView.findViewById(R.id.filter_acc_id_btn);
			
			AppFacade.setTextSize(ahShareButton, 15.0F);
			AppFacade.setTextSize(buySellButton, 15.0F);
			AppFacade.setTextSize(stockCodeButton, 15.0F);
			AppFacade.setTextSize(accountButton, 15.0F);
			
			// Each chip button shows an active filter; tapping it resets that filter to "ALL",
			// hides the chip and refreshes the rows.
			ahShareButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exchangeFilter = "ALL";
					updateExchangeButton();
					
					message = "";
					refreshTrades();
				}
			});
			
			buySellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					buySellFilter = "ALL";
					updateSideButton();
					
					message = "";
					refreshTrades();
				}
			});
			
			stockCodeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stockCodeFilter = "ALL";
					updateStockCodeButton();
					
					message = "";
					refreshTrades();
				}
			});
			
			accountButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					accountFilter = "ALL";
					updateAccountButton();
					
					message = "";
					refreshTrades();
				}
			});
		}
	}
	
	/**
	 * The account comes from the parent fragment, else AppConfig.userId, else the all-accounts
	 * text. A non-empty result requests quotes and sorts, and sortTrades posts 100003; an empty
	 * result posts 100003 directly. Either way _refreshUI then shows the result.
	 */
	private void refreshTrades()
	{
		trades.clear();
		String account;
		if (parentFragment != null && parentFragment.getAccountName() != null) {
			account = parentFragment.getAccountName();
		} else {
			account =  AppConfig.userId;
			if( account ==null) account =  AppFacade.getFormattedString(R.string.acc_all);
		}
		trades = filterByAccount(account);
		if (trades.size() == 0)
		{
			// An error text that handleTradeBook set is kept; otherwise the no-record message shows.
			if (TextUtils.isEmpty(message))
				message = AppFacade.getFormattedString(R.string.RTN00004);
		}
		else
		{
			message = "";
		}
		if (trades.size() > 0) {

			sendQuoteRequest();
			sortTrades();

		} else {
	    	mHandler.sendEmptyMessage(100003);
		}
	}
	
	/**
	 * removeRequest, as overridden below, unsubscribes earlier codes and clears codes, fieldList
	 * and usFieldList, so the lists rebuilt here do not grow across calls.
	 */
	private void sendQuoteRequest()
	{
		removeRequest();
		codes.clear();
		for(TradeHistStruct data: trades) {
			// Rows without a stock code get no quote request.
			if(data.getStockCode().length() == 0) {
				continue;
			}
			String code = TradeUtil.buildSymbolCode(data.getExchangeCode(), data.getStockCode());
			QuoteRecord q = MainHelper.getStockInfo (code);
			// When normalizeItemName is true the code is subscribed; ASHG codes drop their "ASHG."
			// prefix and go through toExchangeSymbol. Otherwise the cached quote's name is copied
			// onto the row.
			if(TradeUtil.normalizeItemName(q)) {
				if (data.getExchangeCode().equals("ASHG"))
				{
					code = TradeUtil.toExchangeSymbol(code.replace("ASHG.", ""));
				}
				codes.add(code);
			}
			else {
				data.setStockName(q.getName());
			}
		}
    	// Field identifiers are passed through as given and refilled on every call after
    	// removeRequest has emptied the lists.
    	fieldList.add("2");
    	fieldList.add("3");
    	fieldList.add("4");
    	fieldList.add("34");
    	fieldList.add("53");
    	fieldList.add("52");
    	fieldList.add("36");
    	fieldList.add("40");
    	
    	usFieldList.add("1");
    	usFieldList.add("2");
    	usFieldList.add("3");
    	usFieldList.add("4");
    	usFieldList.add("85"); 
    	sendRequestForTrade(codes,fieldList,false,false,usFieldList,Boolean.FALSE);
	}
	
	/**
	 * Only extra-large layouts change the text size; otherwise the TextView default from
	 * createCell stays.
	 */
	private void setCellTextSize(TextView tv) {
		if (getResources().getBoolean(R.bool.isXlarge)){
			tv.setTextSize(28);
		}
	}
	
	/**
	 * Shows the account chip with the filter text, or fades it out over 100 ms and hides it when
	 * the filter is "ALL".
	 */
	private void updateAccountButton() {
		String account = accountFilter;
		Button btn = accountButton;
		GradientDrawable drawable = (GradientDrawable)btn.getBackground();
		drawable.setColor(AppFacade.getAppResources().getColor(R.color.background_color_order_status_other));
		if (!account.equals("ALL"))
		{
			btn.setText(account);
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOut.setDuration(100);
			btn.startAnimation(fadeOut);
			btn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Colors and labels the side chip for BID or ASK, or fades it out over 100 ms when no side
	 * filter is set.
	 */
	private void updateSideButton()
	{
		if (!buySellFilter.equals("ALL"))
		{
			GradientDrawable drawable = (GradientDrawable)buySellButton.getBackground();
			if (buySellFilter.equals("BID"))
			{
				drawable.setColor(AppFacade.getAppResources().getColor(R.color.bid));
				buySellButton.setText(R.string.bid);
			}
			else if (buySellFilter.equals("ASK"))
			{
				drawable.setColor(AppFacade.getAppResources().getColor(R.color.ask));
				buySellButton.setText(R.string.ask);
			}
			buySellButton.setVisibility(View.VISIBLE);
		}
		else
		{
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOut.setDuration(100);
			buySellButton.startAnimation(fadeOut);
			buySellButton.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Uses the same name and color as the exchange cells in the drawer, so the chip matches the
	 * tapped cell.
	 */
	private void updateExchangeButton()
	{
		GradientDrawable drawable = (GradientDrawable)ahShareButton.getBackground();
		if (!exchangeFilter.equals("ALL"))
		{
			String exchangeName = TradeUtil.getFilterName(exchangeFilter, getActivity());
			drawable.setColor(TradeUtil.getExchangeColor(exchangeFilter, getActivity()));
			ahShareButton.setText(exchangeName);
			ahShareButton.setVisibility(View.VISIBLE);
		}
		else
		{
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOut.setDuration(100);
			ahShareButton.startAnimation(fadeOut);
			ahShareButton.setVisibility(View.GONE);
		}
	}
	
	private void updateStockCodeButton() {
		String stockCode = stockCodeFilter;
		Button btn = stockCodeButton;
		GradientDrawable drawable = (GradientDrawable)btn.getBackground();
		drawable.setColor(AppFacade.getAppResources().getColor(R.color.background_color_order_status_other));
		if (!stockCode.equals("ALL"))
		{
			btn.setText(stockCode);
			btn.setVisibility(View.VISIBLE);
		}
		else
		{
			Animation fadeOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
			fadeOut.setDuration(100);
			btn.startAnimation(fadeOut);
			btn.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * A trade must pass all four filters. Example: with buySellFilter "BID", a trade whose order
	 * type is "S" is dropped.
	 */
	private boolean matchesFilters(TradeHistStruct trade)
	{
		if (!trade.getStockCode().equals(stockCodeFilter) &&
				!stockCodeFilter.equals("ALL"))
		{
			return false;
		}
		
		if (!(exchangeFilter.equals("ALL")) &&
				exchangeFilter.equals(trade.getExchangeCode()) == false)
		{
			return false;
		}
		
		if (!(buySellFilter.equals("ALL")) && 
				((buySellFilter.equals("BID") && !trade.getOrderType().equals("B")) || 
						(buySellFilter.equals("ASK") && !trade.getOrderType().equals("S"))))
		{
			return false;
		}
		
		if (!(accountFilter.equals("ALL")) &&
				accountFilter.equals(trade.getClientId()) == false)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * The inflater and parentFragment fields must be set before initViews, since it builds the
	 * adapter with the inflater. The fully qualified AppConfig is needed because the simple name
	 * refers to the app.login import.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.init();
		rootView = inflater.inflate(R.layout.com_talrotia_trade_history, null);
		parentFragment = (TradeMainFragment)getParentFragment();
		this.inflater=inflater;
		isRealtime = app.trade2.AppConfig.realtimeEnabled && AppStateFlags.isModeSet();
		initViews();
		return createView(rootView);
	}
	

	@Override
	public void onResume() {
		super.onResume();
		setLoadingVisibility(false);
	}
	
	/**
	 * No request is sent here; the data arrives through the registered trade messages.
	 */
	@Override
	public void sendRequest() {
		setLoadingVisibility(false);
	}
	
	/**
	 * Subscribes to both message types for this instance; onDestroyView removes the same two
	 * registrations.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TradeConnection.register("tradeBook", this);
		Logger.debug("TradeConnection", "register MsgType = tradeBook");
		TradeConnection.register("tradeUpdate", this);
	}	

	/**
	 * A book rebuilds the rows and then the stock code and account tables at once. The exchange
	 * and buy/sell tables are built only on the first book.
	 */
	@Override
	protected void handleMsg(Object msg) {
		MsgBase base = (MsgBase)msg;
		String tag = base.getMsgType();
		if (tag.equals("tradeBook"))
		{
			handleTradeBook((TradeBookResponse)base);
			if (!filtersInitialized)
			{
				filtersInitialized = true;
				initFilterTables();
			}
			buildStockCodeFilter();
			buildAccountFilter();
		}
		else if (tag.equals("tradeUpdate"))
		{
			handleTradeUpdate((UpdateResponse)base);
			// Updates only mark the filter tables stale; openFilterDrawer rebuilds them the next time
			// the drawer opens.
			stockCodeFilterDirty.set(true);
			accountFilterDirty.set(true);
		}
	}
	
	/**
	 * Becoming visible refreshes at once, because data that arrived while hidden did not rebuild
	 * the rows.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		visible.set(isVisibleToUser);
		if(isVisibleToUser)
		{
			refreshTrades();
		}
	}
	
	/**
	 * The time order applies only while no sort column is chosen (selectedSortIndex is -1);
	 * nothing happens once onDestroyView has dropped the adapter.
	 */
	protected void refreshList() {
		if (adapter != null){ 
			// A chosen sort column's order (sortTrades) is kept; only the default is by execution time.
			if (trades.size()>0 && selectedSortIndex == -1){
				Collections.sort(trades, new ExeTimeComparator());
			}
			adapter.updateTrades(trades);
		}
	}
	
	
	/**
	 * Does nothing until the base layout flag is set. refreshTrades takes the account from the
	 * parent, so setting selectedAccount afterwards only affects the filter tables rebuilt below.
	 */
	@Override
	public void updateAccount(String acctId) {
		if (!hadInitializeLayout) {
			return;
		}
		refreshTrades();
		
		selectedAccount = acctId;
		
		if (((DrawerLayout)rootView).isDrawerOpen(Gravity.END))
		{
			((DrawerLayout)rootView).closeDrawer(Gravity.END);
		}	
		
		buildStockCodeFilter();
		buildAccountFilter();
	}
	/**
	 * Sorts trades by the selected column.
	 */
	class TradeColumnComparator extends SortComparator implements Comparator<TradeHistStruct> {
		/**
		 * The pattern is "yyyy-MM-dd HH:mm:ss", the layout the trade rows keep their times in, as
		 * parseExeTime reads them. A time string in another layout makes parsing fail and triggers
		 * the fallback.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		/**
		 * Column keys: 0 code, 1 name, 2 price, 10 reference, 12 execution time, 13 order time;
		 * sortTrades maps view ids to them, and any other key makes all rows equal.
		 */
		int sortColumn = 0;

		/**
		 * get the selected field and type for sorting
		 */
		public TradeColumnComparator(int column, String type) {
			// Type "A" maps to setDescending(true); any other value, including null, maps to
			// false.
			this.sortColumn = column;
			if ("A".equals(type)) {
				setDescending(true);
			} else {
				setDescending(false);
			}
		}

		@Override
		public int compare(TradeHistStruct lhs, TradeHistStruct rhs) {
			/**
			 * compare the selected field between the data with 'ascending' or 'descending' type selected
			 */
			String leftRefNo = lhs.getRefNumber();
			String rightRefNo = rhs.getRefNumber();
			
			switch (sortColumn) {
			case 0:
				return compareNumericThenText(lhs.getStockCode(), rhs.getStockCode(), leftRefNo, rightRefNo);
			case 1:
				return compareLocalizedThenText(lhs.getStockName(), rhs.getStockName(), leftRefNo, rightRefNo);
			case 10:
				return compareNonEmpty(lhs.getRefNumber(), rhs.getRefNumber());
			case 12:
				try {
					return compareLongThenText(parseTime(lhs.getExeTime()), parseTime(rhs.getExeTime()), leftRefNo, rightRefNo);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// an unparsable execution time falls back to the order time
			case 13:
				try {
					return compareLongThenText(parseTime(lhs.getOrderDatetime()), parseTime(rhs.getOrderDatetime()), leftRefNo, rightRefNo);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// an unparsable time falls back to the price
			case 2:
				// Prices that cannot be parsed count as 0.
				return compareDoubleThenText(
						TradeUtil.parseDoubleOrDefault(lhs.getExePrice(), 0D),
						TradeUtil.parseDoubleOrDefault(rhs.getExePrice(), 0D),
						leftRefNo,
						rightRefNo);
			default:
				return 0;
			}
		}

		/**
		 * Returns epoch milliseconds in the device time zone; the single sdf instance is shared by
		 * every comparison this comparator makes.
		 */
		public Long parseTime(String time) throws ParseException {
			return sdf.parse(time).getTime();
		}
	}
	
	/**
	 * Orders trades by execution time, latest first.
	 */
	class ExeTimeComparator implements Comparator<TradeHistStruct> {
		/**
		 * Kept between calls, so when parsing throws, compare returns the previous call's result,
		 * which starts at -1.
		 */
		int sortResult = -1;
		@Override
		public int compare(TradeHistStruct arg0, TradeHistStruct arg1) {
			try {
				long value0 = 0;
				long value1 = 0;
				// Uses the execution time when the book-in flag is "Y" or the transfer-parent flag
				// is "N", and the exchange fill time otherwise. Nanoseconds are added as
				// milliseconds, so 250,000,000 ns adds 250 ms. The time string chosen is recorded
				// on the row.
				if (arg0.getBookInFlag().equals("Y") || arg0.getTransferParentFlag().equals("N")){
					value0 = parseExeTime(arg0.getExeTime()) + arg0.getExeTimeNanos()/1000000;
					arg0.setShouldShowExeTime(arg0.getExeTime());
				}else{
					value0 = parseExeTime(arg0.getExchFillTime()) + arg0.getExchFillTimeNanos()/1000000;
					arg0.setShouldShowExeTime(arg0.getExchFillTime());
				}
				
				if (arg1.getBookInFlag().equals("Y") || arg1.getTransferParentFlag().equals("N"))
				{	 
					value1 = parseExeTime(arg1.getExeTime()) + arg1.getExeTimeNanos()/1000000;
					arg1.setShouldShowExeTime(arg1.getExeTime());
				}else{
					value1 = parseExeTime(arg1.getExchFillTime()) + arg1.getExchFillTimeNanos()/1000000;
					arg1.setShouldShowExeTime(arg1.getExchFillTime());
				}
				// For millisecond values with the same number of digits, string order matches
				// numeric order; putting value1 first sorts later times earlier.
				sortResult = (String.valueOf(value1).compareTo(String.valueOf(value0)));
				
				// On a tie, rows that used the fill time (book-in "N" with transfer-parent "Y")
				// are compared again by their execution time.
				if(sortResult == 0) {
					//arg0
					if(arg0.getBookInFlag().equals("N") && arg0.getTransferParentFlag().equals("Y")) {
						value0 = parseExeTime(arg0.getExeTime()) + arg0.getExeTimeNanos() / 1000000;
						arg0.setShouldShowExeTime(arg0.getExeTime());
					}
					
					
					//arg1
					if(arg1.getBookInFlag().equals("N") && arg1.getTransferParentFlag().equals("Y")) {
						value1 = parseExeTime(arg1.getExeTime()) + arg1.getExeTimeNanos() / 1000000;
						arg1.setShouldShowExeTime(arg1.getExeTime());
					}
					
					sortResult = (String.valueOf(value1).compareTo(String.valueOf(value0)));
				}
			
			} catch (ParseException e) {
				e.printStackTrace();
			}
			return sortResult;
		}
	}
	
	/**
	 * Creates a new formatter on each call and throws ParseException for any text not laid out as
	 * yyyy-MM-dd HH:mm:ss.
	 */
	private Long parseExeTime(String exeTime) throws ParseException {
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf2.parse(exeTime).getTime();
	}
	
	/**
	 * Maps the chosen header view id to a column key and sorts with defaultSortOrder. With no
	 * column (-1), the list is only reversed when defaultSortOrderAlt is "A". It always posts
	 * 100003 so _refreshUI redraws.
	 */
	public void sortTrades() {
		switch (selectedSortIndex) {
		case R.id.exe_time:
			TradeColumnComparator ec = new TradeColumnComparator(12, defaultSortOrder);
			Collections.sort(trades, ec);
			break;
		case R.id.code:
			TradeColumnComparator codec = new TradeColumnComparator(0, defaultSortOrder);
			Collections.sort(trades, codec);
			break;
		case R.id.name:
			TradeColumnComparator namec = new TradeColumnComparator(1, defaultSortOrder);
			Collections.sort(trades, namec);
			break;
		case R.id.price:
			TradeColumnComparator pricec = new TradeColumnComparator(2, defaultSortOrder);
			Collections.sort(trades, pricec);
			break;
		case R.id.order_time:
			TradeColumnComparator quantc = new TradeColumnComparator(13, defaultSortOrder);
			Collections.sort(trades, quantc);
			break;
		case R.id.ref_no:
			TradeColumnComparator refc = new TradeColumnComparator(10, defaultSortOrder);
			Collections.sort(trades, refc);
			break;
		case -1:
			if ("A".equals(defaultSortOrderAlt))
				Collections.reverse(trades);
			break;
		}
		mHandler.sendEmptyMessage(100003);
	}
	
	public void toggleDrawer()
	{
		if (((DrawerLayout)rootView).isDrawerOpen(Gravity.END))
		{
			((DrawerLayout)rootView).closeDrawer(Gravity.END);
		}
		else
		{
			openFilterDrawer();
		}
	}
	
	/**
	 * getAndSet reads and clears each flag in one step, so a table marked stale is rebuilt once
	 * before the drawer opens.
	 */
	public void openFilterDrawer()
	{
		if(stockCodeFilterDirty.getAndSet(false))
		{
			buildStockCodeFilter();
		}
		if(accountFilterDirty.getAndSet(false))
		{
			buildAccountFilter();
		}

		((DrawerLayout)rootView).openDrawer(Gravity.END);
	}
	
	/**
	 * Does nothing when the fragment is detached. A quote fills the name of each row whose
	 * exchange and stock symbol equals the quote code and whose name is still empty, using
	 * processCodeName on the three name variants.
	 */
	@Override
	public void refresh(ArrayList<QuoteRecord> updateRecord) {
		if (isAdded()) {
			super.refresh(updateRecord);
			if (updateRecord == null|| updateRecord.size() == 0) {
				return;
			}
			if (updateRecord.size() > 0) {
				for (QuoteRecord quote : updateRecord) {
					for (int i = 0; i < trades.size(); i++) {
						if (TradeUtil.buildSymbolCode(trades.get(i).getExchangeCode(), trades.get(i).getStockCode()).equals(quote.getCode())
								&& TextUtils.isEmpty(trades.get(i).getStockName())) {
							trades.get(i).setStockName(QuoteIntegrate.processCodeName(quote.getNameTc(), quote.getNameSc(), quote.getNameEng()));
						}
					}
				}

				refreshList();
			}
		}
	}
	
	/**
	 * 100003 shows the message only when there are no rows, hides the loading state, ends any
	 * pull-to-refresh and refreshes the list. Quote data arrives as JSON under "Json", defaulting
	 * to "", and goes through refresh.
	 */
	@Override
	public void _refreshUI(Message msg) {
		switch (msg.what) 
		{
			case 100003:
				emptyView.setText(message);
				emptyView.setVisibility(trades.size() > 0 ? View.GONE : View.VISIBLE);
				setLoadingVisibility(false);
				if(isRefreshing){
				   compeleteRefresh();
				}		
				refreshList();
			break;	
			case MULTIQUOTE_GLOBAL_DATA:
				Bundle b=msg.getData();
				String responseStr = b.getString("Json", "");
				ArrayList<QuoteRecord> responseMsg = TradeUtil.searchSecurities(responseStr,isRealtime);
				refresh(responseMsg);
			break;
		}
	}

	/**
	 * Unsubscribes the current codes and fields before clearing the three lists, so the order of
	 * these steps matters.
	 */
	@Override
	public void removeRequest() {
		super.removeRequest();
		removeRequest(codes, fieldList);
		codes.clear();
		fieldList.clear();
		usFieldList.clear();
	}
	
	
	/**
	 * Dropping the adapter makes refreshList do nothing until a new view is built. The static sort
	 * page and direction are reset to the defaults, and both message registrations are removed.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		codes.clear();		
		resultMap.clear();
		this.adapter = null;
		SortableOrderListFragment.thirdSortPage = defaultSortIndex;
		SortableOrderListFragment.thirdSortDirection = defaultSortOrder;
		TradeConnection.unregister("tradeBook", this);
		Logger.debug("TradeConnection", "unRegister MsgType = tradeBook");
		TradeConnection.unregister("tradeUpdate", this);
	}

}
