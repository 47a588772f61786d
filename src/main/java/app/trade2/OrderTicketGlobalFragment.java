/*
 * Drives an order ticket for markets outside the home market. The user picks a market, a security
 * from search suggestions, an order type, a price, a quantity and, outside session key "S", a
 * settlement currency, then presses Buy or Sell. A press runs validateInput, a conflicting-order
 * check and a confirmation dialog. Confirming fills the shared orderRequest in prepareOrder and
 * sends it through submitOrder, and handleOrderResponse turns the reply into a result dialog or a
 * resend after a consideration warning or an approval prompt. Field contents live in an OrderDraft
 * that is saved to preferences on pause, on stop and when the tab is hidden, and loadDraft
 * restores it; onCreateView runs init before loadDraft because loadDraft writes into the views
 * init binds.
 */
package app.trade2;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.android.iq.trade.struct.OrderRequestStruct;
import com.talrotia.android.iq.trade.struct.OrderTypeStruct;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.PrefsUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.QuoteIntegrate;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;

import app.core2.LoginParams;
import app.login.AppConfig;
import app.login.LoginView;
import app.log.AppFacade;
import app.log.Logger;
import app.msgtype.TradeStorage;
import app.search.SecuritiesAdapter;
import app.quote7.QuoteRecord;
import com.android.volley.VolleyError;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Map;

/**
 * Extends QuoteIntegrate, whose init, onBackPressed and removeRequest it calls; the fields below
 * are shared between the view listeners, the confirmation dialog and the Volley listeners of the
 * order submission chain.
 */
public class OrderTicketGlobalFragment extends QuoteIntegrate {

	protected View rootView;

	/**
	 * Order type codes for the current marketCode, filled by refreshOrderTypes; their positions
	 * match the labels in orderTypeSpinnerDialog, so a picked index maps straight back to a code.
	 */
	ArrayList<String> orderTypeCodes;
	/**
	 * Order entry: Buy button, Sell button, stock code, stock name, qty, price, order type
	 */
	protected Button bidButton;
	protected Button askButton;
	protected AutoCompleteTextView stockCodeInput;
	protected EditText priceInput;
	protected EditText qtyInput;
	protected TransTextView orderTypeView;
	protected LinearLayout market_layout;
	protected LinearLayout settleCcy_layout;
	protected AppCompatTextView stockNameView;
	protected TransTextView currencyView;
	protected TransTextView lotView;
	protected TransTextView marketView;
	protected TransTextView settleCcyView;
	protected TransTextView settleCcyOnly_tv;

	/**
	 * Position of the chosen entry in the market picker list; it is saved into the draft and
	 * preferences and restored through marketSpinnerDialog.
	 */
	protected int marketIndex = 0;

	protected int orderTypeIndex = 0;

	/**
	 * Order type code used for validation, the confirmation and the request; it comes from the
	 * picker, the single type of the market, the market default or the saved draft.
	 */
	protected String selectedOrderType;
	
	SpinnerDialog orderTypeSpinnerDialog;
	SpinnerDialog marketSpinnerDialog;
	SpinnerDialog settleCcySpinnerDialog;

	/**
	 * Backing list for the settlement currency picker, cleared and refilled from
	 * AppConfig.symbolsByMarket for accountNo by init and refreshSettleCcyList.
	 */
	ArrayList<String> settleCurrency = new ArrayList<String>();

	protected String sessionId = null;
	/**
	 * Code of the last order reply; it is kept as a field because the result dialog's confirm
	 * listener reads it later to decide between a restart and a reset.
	 */
	protected String resultCode = "";
	/**
	 * Side of the pending order: "B" from the Buy button, "A" from the Sell button; prepareOrder
	 * and the conflict check send any value other than "B" as "S".
	 */
	protected String side = "B";
	String accountNo;
	String marketCode;
	
	String settleCcy;
	/**
	 * Set to true by the quantity watcher on any change, and by the price watcher under the rule
	 * described there.
	 */
	protected boolean userEdited = false;

	/**
	 * Id of the security shown; setSecurity compares a new pick against it to decide whether to
	 * reset the fields first, and an empty string means none.
	 */
	protected String lastSecId = "";
	/**
	 * Currency, lot size, code and name of the chosen security; validateInput uses its lot size,
	 * and showConfirmDialog its currency and name.
	 */
	protected StockInfoStruct stockInfo = new StockInfoStruct();
	/**
	 * Formats quantities with grouping, e.g. 1234567 becomes "1,234,567".
	 */
	protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
	/**
	 * Set by showConfirmDialog from stockInfo's code when it has one, otherwise from the typed
	 * code.
	 */
	String orderStockCode = "";
	/**
	 * Turned on in onCreateView; until then setUserVisibleHint only records visibility, because
	 * the views it would touch do not exist yet.
	 */
	boolean viewReady = false;
	/**
	 * Default order type for the market, "L" unless TradeUtil.defaultOrderTypeMap gives one;
	 * refreshOrderTypes preselects it.
	 */
	protected String orderType = "L";
	/**
	 * Current confirmation dialog; its isShowing state is checked so that repeated presses open
	 * only one.
	 */
	private Dialog confirmDialog;
	TradeMainFragment ticketListener;
	private boolean visible = false;
	/**
	 * In-memory copy of the ticket; it is null until the first loadDraft or saveDraft, and after
	 * that loadDraft no longer reads preferences.
	 */
	public OrderDraft draft;
	/**
	 * Custom number pad for price and quantity; it is created in bindListeners, so code that can
	 * run earlier checks it for null.
	 */
	OrderKeyboard keypad = null;
	protected String stockCode;
	/**
	 * Decides whether a market selection wipes the stock fields; it starts true, is set true when
	 * the user opens the market picker, and is set false by loadDraft and saveDraft so that their
	 * market selections keep the entered order.
	 */
	boolean resetOnMarketChange = true;
	/**
	 * Request object reused across sends: prepareOrder fills it, and the warning and approval
	 * paths change one flag and resend it with the rest unchanged.
	 */
	OrderRequestStruct orderRequest = new OrderRequestStruct();

	/**
	 * Snapshot of the ticket fields plus a QuoteRecord copy of the chosen security, so that name,
	 * lot and currency can be shown again without a new search.
	 */
	private class OrderDraft {
        int marketIndex;
        String stockCode = "";
        String price = "";
        String qty = "";
        String orderType = "";
        String settleCcy = "";
        QuoteRecord recentSearch = null;
    }

    /**
     * Click handler shared by Buy ("B") and Sell ("A"); it stores the side, closes the keypad,
     * validates, and opens the confirmation unless one is already up or TradeUtil reports a
     * conflicting order.
     */
    class OrderSideClickListener implements Button.OnClickListener {
        private String side;

        public OrderSideClickListener(String side){
            this.side = side;
        }

        @Override
        public void onClick(View v) {
            // Written to the fragment field before validation, so that showConfirmDialog and
            // prepareOrder see the side of the button pressed last.
            OrderTicketGlobalFragment.this.side = side;

            dismissKeypad();
            if(!validateInput()){
                return;
            }
            if(confirmDialog != null && confirmDialog.isShowing()){
                return;
            }else{
                double p = getPrice();
                // Priceless types are checked with price 0, e.g. a market order entered over a
                // leftover price of 12.5 is matched as 0.
                double price_d = isPriceless(selectedOrderType)? 0: p;
                String side_s = side.equals("B")?"B":"S";
                String code_s = stockCodeInput.getText().toString();
				String accNo = accountNo;

                int q = getQty();
                OrderTypeStruct orderType_struct = OrderTypeStruct.getOrderTypeStruct(selectedOrderType,getActivity());
                // When TradeUtil finds a clashing order for the same market, side, code, price,
                // account and type code, a message is shown and no confirmation opens.
                if( TradeUtil.hasConflictingOrder(marketCode, side_s, code_s, price_d, accNo, orderType_struct.getOrderTypeCode())){
					TradeUtil.showDirectTradeMsg();
                }else{
                    showConfirmDialog(null);
                }
            }
        }
    }
	// Shows the order keypad instead of the soft keyboard when a field is touched
	class KeypadTouchListener implements View.OnTouchListener{
        int keypadType;// 2=stock qty, 4=stock price

        public KeypadTouchListener(int keypadType){
            this.keypadType = keypadType;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            EditText text = (EditText) v;
            // The input type is cleared while onTouchEvent runs, so the field moves its cursor
            // without raising the soft keyboard; the original type is restored right after.
            int inputType = text.getInputType();
            text.setInputType(0);
            text.onTouchEvent(event);
            text.setInputType(inputType);

            v.requestFocus();
            // Returning true consumes the touch once the pad is shown for this field with the
            // current stockCode.
            keypad.show((EditText)v, keypadType, stockCode);
            return true;
        }
    }
	/**
	 * Does nothing while keypad is null, which is the case before bindListeners runs.
	 */
	public void dismissKeypad() {
		if (keypad != null) {
			keypad.confirmKeyboard();
		}
	}
    /**
     * Maps the order type to its code through OrderTypeStruct and returns true for the codes "M",
     * "D" and "G"; for these the price field is cleared and disabled and the price is shown as
     * "-".
     */
    private boolean isPriceless(String s) {
        OrderTypeStruct struct = OrderTypeStruct.getOrderTypeStruct(s,AppFacade.getAppContext());
        if ("M".equals(struct.getOrderTypeCode())||"D".equals(struct.getOrderTypeCode())||"G".equals(struct.getOrderTypeCode())) {
            return true;
        } else {
            return false;
        }
    }
	private void setButtonsEnabled(boolean enable) {
		bidButton.setEnabled(enable);
		askButton.setEnabled(enable);
	}
	/**
	 * Acts on whichever of quantity, price or stock code has focus, checked in that order; with
	 * AppConfig.enabledFlag on it selects the whole text so that typing replaces it, otherwise it
	 * puts the cursor at the end.
	 */
	private void selectInputText() {
		if(app.trade2.AppConfig.enabledFlag) {
			if(qtyInput != null && qtyInput.isFocused()) {
				qtyInput.selectAll();
			} else if(priceInput != null && priceInput.isFocused()) {
				priceInput.selectAll();
			} else if(stockCodeInput != null && stockCodeInput.isFocused()) {
				stockCodeInput.selectAll();
			}
		} else {
			if(qtyInput != null && qtyInput.isFocused()) {
				qtyInput.setSelection(qtyInput.getText().toString().length());
			} else if(priceInput != null && priceInput.isFocused()) {
				priceInput.setSelection(priceInput.getText().toString().length());
			} else if(stockCodeInput != null && stockCodeInput.isFocused()) {
				stockCodeInput.setSelection(stockCodeInput.getText().toString().length());
			}
		}
	}
	/**
	 * Set order type display based on the current selected order type.
	 * With multiple order types the item is selected in the picker dialog,
	 * otherwise the text is updated directly.
	 */
	private void updateOrderTypeDisplay() {
		// The picker exists only when there are two or more codes, so the label is looked up
		// through the string resource named "order_type_" plus the code, e.g. "order_type_L",
		// which matches the labels refreshOrderTypes built.
		if (orderTypeCodes != null && orderTypeCodes.size() > 1) {
			// Multiple order types: select in picker dialog by display name
			String displayName = AppFacade.getFormattedString(
					AppFacade.getAppResources().getIdentifier(
							"order_type_"+selectedOrderType, "string",
							AppFacade.getAppContext().getPackageName()));
			orderTypeSpinnerDialog.selectItem(displayName);
		} else {
			// Single order type: update text directly
			setPriceEnabled(isPriceless(selectedOrderType));
			OrderTypeStruct s = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, AppFacade.getAppContext());
			orderTypeView.setText(AppFacade.getFormattedString(s.getOrderTypeStringId()));
		}
	}
	/**
	 * The argument is the priceless flag: true clears and disables the price field and closes the
	 * keypad, while false re-enables the field and leaves its text as it is.
	 */
	private void setPriceEnabled(boolean enabled) {
		if (enabled) {
			priceInput.setText("");
			priceInput.setEnabled(false);
			if(keypad!=null) {
				keypad.confirmKeyboard();
			}
		} else {
			priceInput.setEnabled(true);
		}
	}
	/**
	 * Empty text parses as "0.0", and text TradeUtil cannot parse is logged and yields 0, so
	 * callers treat both as no price; validateInput rejects that for priced order types.
	 */
	protected double getPrice() {
		String p = priceInput.getText().toString();
		if (p.equals(""))
			p = "0.0";
		double price = 0;
		try {
			price = TradeUtil.parsePlainPrice(p);
		} catch (ParseException e) {
			if (Log.isLoggable("PlaceOrderGlobalFM", Log.ERROR)) {
				Logger.log("PlaceOrderGlobalFM", e.toString());
			}
		}
		return price;
	}
	/**
	 * Grouping commas are stripped first, so "1,000" gives 1000; an empty field is written back as
	 * "0", which also fires the quantity watcher, and unparsable text such as "abc" or a value
	 * above Integer.MAX_VALUE gives 0.
	 */
	protected int getQty() {
		String q = qtyInput.getText().toString().replaceAll(",", "");
		if (q.equals("")) {
			qtyInput.setText("0");
			q = "0";
		}
		int qty = 0;
		try {
			qty = Integer.valueOf(q);
		} catch (Exception e) {
			if (Log.isLoggable("PlaceOrderGlobalFM", Log.ERROR)) {
				Logger.log("PlaceOrderGlobalFM", e.toString());
			}
		}
		return qty;
	}
	/**
	 * On the first call it builds the draft from preferences under the gl keys, and later calls
	 * reuse the in-memory draft; it then writes market, code, order type, price, quantity and
	 * settlement currency into the views.
	 */
	public void loadDraft() {
		if(draft==null) {
			draft = new OrderDraft();
			draft.marketIndex = PrefsUtil.getInt(AppFacade.getCurrentActivity(), "glStockMarket");
			draft.stockCode = PrefsUtil.getString(AppFacade.getCurrentActivity(), "glStockCode");
			draft.price = PrefsUtil.getString(AppFacade.getCurrentActivity(), "glStockPrice");
			draft.qty = PrefsUtil.getString(AppFacade.getCurrentActivity(), "glStockQty");
			draft.orderType = PrefsUtil.getString(AppFacade.getCurrentActivity(), "glOrderType");
			draft.settleCcy = PrefsUtil.getString(AppFacade.getCurrentActivity(), "glSettleCcy");
			draft.recentSearch = PrefsUtil.getObject(AppFacade.getCurrentActivity(), "glRecentSearchStruct");
		}
		
		// Name, currency and lot are filled from the stored record before the code text is set.
		if(draft.recentSearch!=null) {
			fillFromRecent(draft.recentSearch);
		}
		// Cleared so that selecting the stored market index below does not run resetFields in the
		// market listener and wipe the values about to be restored.
		resetOnMarketChange = false;
		if(marketSpinnerDialog!=null) {
			// A stored index of -1 falls back to the first market.
			marketSpinnerDialog.setSelectedIndex(draft.marketIndex!=-1?draft.marketIndex:0);
		}

		stockCodeInput.setText(draft.stockCode);
		selectedOrderType = android.text.TextUtils.isEmpty(draft.orderType) ? selectedOrderType : draft.orderType; // PrefsUtil gives "" when none is saved
		updateOrderTypeDisplay();
		// Price is restored only for priced order types, because priceless ones keep the field
		// empty and disabled.
		if (!isPriceless(selectedOrderType)) {
			priceInput.setText(draft.price);
		}
		qtyInput.setText(draft.qty);
		updateSettleCcy(draft.settleCcy);
	}
	/**
	 * Clears the shown security details plus price and quantity, but unlike resetFields leaves the
	 * typed code and stockCode untouched.
	 */
	protected void clearStockFields(){
        stockInfo.clear();
        lastSecId = "";
        priceInput.setText("");
        qtyInput.setText("");
        currencyView.setText("");
        lotView.setText("");
        stockNameView.setText("");
    }
	/**
	 * Update the stock fields and display views from the selected
	 * Securities object
	 */
	private void setSecurity(Securities secs){
		// A null pick, such as when no suggestion matches the typed text, empties the details but
		// keeps the typed code.
		if(secs == null) {
			clearStockFields();
			return;
		}
		// Picking a different security first clears price, quantity and the settlement choice;
		// resetFields also empties lastSecId, so it is set again right after.
		if (!secs.secId.equals(lastSecId)) {
			resetFields();
			lastSecId = secs.secId;
		}

		stockCode = secs.secId;
		stockCodeInput.setText(secs.secId);
		stockNameView.setText(secs.name);
		stockNameView.setVisibility(View.VISIBLE);
		// The name starts as the default name and is replaced by the simplified or traditional
		// Chinese name when that language is set.
		if (SettingHelper.checkLan(SettingHelper.SC)){
		    stockNameView.setText(secs.scName);
        }
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            stockNameView.setText(secs.tcName);
        }
		currencyView.setText(secs.currency);
		lotView.setText(" "+secs.lotSize+" / "+AppFacade.getFormattedString(R.string.OrdTicket_Lot));
		// Preselects the security's own currency as settlement currency when the account's list
		// contains it.
		updateSettleCcy(secs.currency);

		// Lot size and the other details used for validation come from the quote cache, keyed by
		// exchange and code, rather than from the search result.
		QuoteRecord quoteRecord = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(secs.exchangeId,secs.secId));
		stockInfo.setValuesFromRecent(quoteRecord);
	}
	/**
	 * Each view prefers the given record's own value and falls back to the cached record for the
	 * same code; a null record leaves everything as it is.
	 */
	protected void fillFromRecent(QuoteRecord quoteRecord){
		if(quoteRecord!=null) {
			QuoteRecord StockData = MainHelper.getStockInfo(quoteRecord.getCode());
			if (quoteRecord.getCurrency() != null) {
				currencyView.setText(TradeUtil.getDisplayName(quoteRecord.getCurrency().trim()));
			} else if (StockData != null && StockData.getCurrency() != null) {
				currencyView.setText(TradeUtil.getDisplayName(StockData.getCurrency().trim()));
			}
			if (quoteRecord.getBoardLot() != null && !"".equals(quoteRecord.getBoardLot())) {
				lotView.setText(" " + quoteRecord.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
			} else if (StockData != null) {
				lotView.setText(" " + StockData.getBoardLot() + " / " + AppFacade.getFormattedString(R.string.OrdTicket_Lot));
			}
			if (quoteRecord.getName() != null) {
				stockNameView.setText(AppHelper.selectByLanguage(quoteRecord.getNameEng(),quoteRecord.getNameSc(),quoteRecord.getNameTc()));
				stockNameView.setVisibility(View.VISIBLE);
			} else if (StockData != null) {
				stockNameView.setText(AppHelper.selectByLanguage(StockData.getNameEng(),StockData.getNameSc(),StockData.getNameTc()));
				stockNameView.setVisibility(View.VISIBLE);
			}
			// With isSS set, the given record wins when it has a board lot and the cached one is
			// used otherwise; without isSS nothing is loaded unless the cached record exists, and
			// then the given record still wins if it has a board lot.
			if (isSS) {
				if (quoteRecord.getBoardLot() != null && !"".equals(quoteRecord.getBoardLot())) {
					stockInfo.setValuesFromRecent(quoteRecord);
				} else if (StockData != null) {
					stockInfo.setValuesFromRecent(StockData);
				}
			} else {
				if (StockData != null) {
						if (quoteRecord.getBoardLot() == null || "".equals(quoteRecord.getBoardLot())) {
							stockInfo.setValuesFromRecent(StockData);
						} else {
							stockInfo.setValuesFromRecent(quoteRecord);
						}

				}

			}
		}
	}
	/**
	 * When stock code changes
	 */
	protected void resetFields(){
        // Runs when the security changes and when the user changes market; unlike clearStockFields
        // it also empties the code input, stockCode and the settlement choice, and hides both the
        // keypad and the soft keyboard.
        stockCode = "";
        lastSecId = "";
        priceInput.setText("");
        qtyInput.setText("");
        stockNameView.setText("");
        currencyView.setText("");
        lotView.setText("");
        stockCodeInput.setText("");
        // Passing "" leaves no settlement currency selected when the account offers more than one.
        updateSettleCcy("");
		dismissKeypad();
		((InputMethodManager) (getActivity()).getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
	}
	/**
	 * Writes the ticket to the draft and to preferences under the same keys loadDraft reads; the
	 * recent-search record is refreshed from the quote cache only when a code is entered and the
	 * cache knows it, otherwise the previous record is kept.
	 */
	public void saveDraft() {
		// Keeps market selections that follow, such as the one loadDraft makes, from wiping the
		// fields until the user opens the market picker again.
		resetOnMarketChange = false;
		if(draft==null) {
			draft = new OrderDraft();
		}
		draft.marketIndex = marketIndex;
		draft.stockCode = stockCodeInput.getText().toString();
		draft.price = priceInput.getText().toString();
		draft.qty = qtyInput.getText().toString();
		draft.orderType = selectedOrderType;
		draft.settleCcy = settleCcyView.getText().toString();
		if(draft.recentSearch==null){
			draft.recentSearch = new QuoteRecord();
		}
		Editable editable =stockCodeInput.getEditableText();
		if(editable!=null&&!editable.toString().equals("")) {
			String code = stockCodeInput.getEditableText().toString();
			// The cache key combines marketCode with the typed code, so a code the cache does not
			// hold under this market finds no record and the old snapshot stays.
			QuoteRecord record = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(marketCode, code));
			if (record != null) {
				draft.recentSearch.setCurrency(record.getCurrency());
				draft.recentSearch.setBoardLot(record.getBoardLot());
				draft.recentSearch.setCode(record.getCode());
				draft.recentSearch.setCurrency(record.getCurrency());
				draft.recentSearch.setName(record.getName());
				draft.recentSearch.setNameTc(record.getNameTc());
				draft.recentSearch.setNameSc(record.getNameSc());
				draft.recentSearch.setNameEng(record.getNameEng());
				draft.recentSearch.setPriceStep(record.getPriceStep());
				draft.recentSearch.setSpreadType(record.getSpreadType());
				draft.recentSearch.setQuoteType(record.getQuoteType());
				draft.recentSearch.setTradeType(record.getTradeType());
			}
		}
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glStockMarket", marketIndex);
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glStockCode", stockCodeInput.getText().toString());
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glStockPrice", priceInput.getText().toString());
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glStockQty", qtyInput.getText().toString());
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glOrderType", selectedOrderType);
		PrefsUtil.put(AppFacade.getCurrentActivity(), "glSettleCcy", settleCcyView.getText());
		PrefsUtil.putObject(AppFacade.getCurrentActivity(), "glRecentSearchStruct", draft.recentSearch);
	}

	/**
	 * Sends orderRequest as it stands, so prepareOrder or a resend path must have filled it first;
	 * the buttons stay disabled until the reply, a network error re-enables them at once, and a
	 * reply goes to handleOrderResponse, whose dialogs re-enable them.
	 */
	protected void submitOrder() {
		final Response.Listener<String> listener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Logger.log("PlaceOrderGlobalFM","NewOrder Response : " + response);
				handleOrderResponse(response);
			}
		};

		final Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setButtonsEnabled(true);

				TradeUtil.showNetErrorDialog();
			}
		};
		TradeApi.newOrder(listener, errorListener,
				orderRequest.getSessionId(),
				orderRequest.getClientId(),
				orderRequest.getAccId(),
				orderRequest.getAccType(),
				orderRequest.getOrderSide(),
				orderRequest.getSecId(),
				orderRequest.getOrderType(),
				orderRequest.getPrice(),
				orderRequest.getQty(),
				orderRequest.getConsiderationWarning(),
				orderRequest.getToCC(),
				"",
				orderRequest.getSettleCcy(),
				orderRequest.getExchangeId(),
				"0");

		setButtonsEnabled(false);
	}

	/**
	 * Builds the request from the current field values and then submits it.
	 */
	protected void prepareOrder() {
		String side_s = side.equals("B") ? "B" : "S";
		OrderTypeStruct orderType_struct = OrderTypeStruct.getOrderTypeStruct(selectedOrderType,getActivity());
		String orderType_s = orderType_struct.getOrderTypeCode();
		String code_s = stockCodeInput.getText().toString();

		String settleCcy_s = settleCcy;

		String exchangeCode_s = marketCode;
		String accId_s = accountNo;
		String clientId = accId_s;

		String clientType_s = "C";
		// The account is looked up with "HKD"; without a match, clientId stays the account number
		// and the type stays "C".
		Account acc = TradeStorage.getAccount(accId_s, "HKD");

		if (acc != null) {
			clientId = acc.getClientId();
			clientType_s = acc.getAccType();
		}

		// An account type that TradeUtil refuses stops the order here and undoes the loading state
		// set by the confirm button.
		if (!TradeUtil.checkAccountType(getActivity(), clientType_s)) {
			setButtonsEnabled(true);
			TradeUtil.dismissLoadingDialog();
			return;
		}

		orderRequest.setSessionId(sessionId);
		orderRequest.setClientId(clientId);
		orderRequest.setAccId(accId_s);
		orderRequest.setAccType(clientType_s);
		orderRequest.setOrderSide(side_s);
		orderRequest.setSecId(code_s);
		orderRequest.setOrderType(orderType_s);
		orderRequest.setPrice(getPrice());
		orderRequest.setQty(getQty());
		orderRequest.setSettleCcy(settleCcy_s);
		orderRequest.setExchangeId(exchangeCode_s);
		// Each new order starts with the consideration check requested ("Y") and no CC routing
		// ("N"); the warning and approval dialogs change these for a resend.
		orderRequest.setConsiderationWarning("Y");
		orderRequest.setToCC("N");

		submitOrder();
	}

	public void setTicketListener(TradeMainFragment listener) {
		ticketListener = listener;
	}

	/**
	 * Shows the settlement currency control for accountNo's list: an empty or missing list shows
	 * "---", one entry is shown as plain text, and more entries show the picker with ccy selected
	 * if it is listed and no selection otherwise. It does nothing under session key "S".
	 */
	public void updateSettleCcy(String ccy){
        if(AppConfig.sessionKey.equals("S")){
            return;
        }
        ArrayList<String>settleCcyList = AppConfig.symbolsByMarket.get(accountNo);
        if(settleCcyList==null||settleCcyList.size()==0){
            settleCcyOnly_tv.setText("---");
            settleCcyOnly_tv.setVisibility(View.VISIBLE);
            settleCcy_layout.setVisibility(View.GONE);
        }else{
            if(settleCcyList.size()==1){
                settleCcy_layout.setVisibility(View.GONE);
                settleCcyOnly_tv.setText(settleCcyList.get(0));
                settleCcyOnly_tv.setVisibility(View.VISIBLE);
            }else{
                settleCcy_layout.setVisibility(View.VISIBLE);
                settleCcyOnly_tv.setVisibility(View.GONE);
                if(settleCcyList.contains(ccy)){
                    settleCcySpinnerDialog.selectItem(ccy);
                }else{
                    settleCcySpinnerDialog.setSelectedIndex(-1);
                }
            }
        }
	}

	/**
	 * Dismisses any loading dialog and, unless a confirmation is already up, builds a dialog that
	 * cannot be cancelled, summarising account, order type, side, code, name, price, quantity,
	 * amount, market and settlement currency; within it only the confirm button sends the order.
	 */
	void showConfirmDialog(String[] priceInfo) {
		TradeUtil.dismissLoadingDialog();
		if (confirmDialog != null && confirmDialog.isShowing()) {
			return;
		}
		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = null;

		double p = getPrice();

		int q = getQty();
		String currency = stockInfo.getCurrency();
		// Amount is quantity times price, e.g. 2000 × 3.5 = 7000; for priceless types it is shown
		// as "-" instead.
		double amount = q*p;

		layout = inflater.inflate(R.layout.com_talrotia_trade_order_confirm,
				(ViewGroup) rootView.findViewById(R.id.ConfirmView_Layout_Root));
		layout.findViewById(R.id.tr_refval).setVisibility(View.GONE);

		confirmDialog = new Dialog(AppFacade.getCurrentActivity(), R.style.MyDialog);
		confirmDialog.setContentView(layout);
		confirmDialog.setCancelable(false);
		Window window = confirmDialog.getWindow();
		android.view.WindowManager.LayoutParams lp = window.getAttributes();

		window.setGravity(Gravity.CENTER);
		// The dialog is four fifths of AppFacade.getScreenWidth() wide, e.g. 1080 gives 864.
		lp.width = (AppFacade.getScreenWidth() / 5) * 4;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);

        TransTextView dialogTitle = (TransTextView) layout.findViewById(R.id.title);
        TransTextView confirmDialogConfirm = (TransTextView) layout.findViewById(R.id.confirm);
        TransTextView confirmDialogCancel = (TransTextView) layout.findViewById(R.id.cancel);

        dialogTitle.setText(AppFacade.getFormattedString(R.string.order_confirm));

		confirmDialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Buttons are disabled before prepareOrder so that a second press cannot start
				// another order while this one is pending.
				TradeUtil.showLoadingDialog();
				setButtonsEnabled(false);
				prepareOrder();
				confirmDialog.dismiss();
			}

		});

		confirmDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmDialog.dismiss();
			}
		});
		// Three decimals with grouping, e.g. 1234.5 is shown as "1,234.500".
		DecimalFormat df3Decimal = new DecimalFormat("#,###,##0.000");
		String priceStr = df3Decimal.format(p);
		boolean isPriceless = isPriceless(selectedOrderType);
		((TransTextView) layout.findViewById(R.id.AccNo_Val)).setText(accountNo+"        ");
		((TransTextView) layout.findViewById(R.id.Action_Val)).setText(AppFacade.getFormattedString(OrderTypeStruct.getOrderTypeStruct(selectedOrderType,getActivity()).getOrderTypeStringId()));
		TransTextView bidask_tv = ((TransTextView) layout.findViewById(R.id.BidAsk_Val));
		// Only "B" and "A" get a side label, and the label of the amount row follows the side.
		if (side.equals("B")) {
			bidask_tv.setText(AppFacade.getFormattedString(R.string.OrdTicket_Bid));
			((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_B));
		} else if (side.equals("A")) {
			bidask_tv.setText(AppFacade.getFormattedString(R.string.OrdTicket_Ask));
			((TransTextView) layout.findViewById(R.id.tv_totalAmt_label)).setText(AppFacade.getFormattedString(R.string.OrdTicket_Amount_S));
		}

		if (stockInfo.getStockCode()!=null&&!stockInfo.getStockCode().equals("")) {
			orderStockCode = stockInfo.getStockCode();
		} else {
			orderStockCode = stockCodeInput.getText().toString();
		}

		((TransTextView) layout.findViewById(R.id.StockCode_Val)).setText(stockCodeInput.getText().toString());
		((TextView) layout.findViewById(R.id.StockName_Val)).setText(stockInfo.getStockName());
		TransTextView price_tv = (TransTextView) layout.findViewById(R.id.Price_Val);

		if (isPriceless) {
			price_tv.setText(TradeUtil.getDisplayName(stockInfo.getCurrency())  + " - ");
		} else {
		       price_tv.setText(TradeUtil.getDisplayName(stockInfo.getCurrency())  + " " + priceStr);
		   }

		((TransTextView) layout.findViewById(R.id.Qty_Val)).setText(qtyFormat.format(q));

		TransTextView totalAmount_tv = (TransTextView) layout.findViewById(R.id.Amount_Val);
		if (isPriceless) {
			totalAmount_tv.setText("" + TradeUtil.getDisplayName(currency)  + " - ");
		} else {
			totalAmount_tv.setText("" + TradeUtil.getDisplayName(currency)  + " " + TradeUtil.formatAmount(amount));
		}

		((TransTextView) layout.findViewById(R.id.exchange_code)).setText(TradeUtil.getStringByName(marketCode));

		// The settlement currency row appears only outside session key "S", in line with the
		// validation rule.
		if(!AppConfig.sessionKey.equals("S")){
			layout.findViewById(R.id.settleCcy_row).setVisibility(View.VISIBLE);
			((TransTextView) layout.findViewById(R.id.SettleCcy_Val)).setText(settleCcy);
		}
		confirmDialog.show();
	}

	/**
	 * Reads the reply in one of three forms: the bare text "RTN00001", a JSON object, or a string
	 * that TradeUtil splits into a code and an optional reference. A JSON reply with neither
	 * returnCode nor errorCode, or a split into more than two parts, becomes "RTN00002".
	 */
	protected void handleOrderResponse(String response) {
		Resources resources = AppFacade.getAppResources();
		resultCode = "RTN00001";
		String refId_s = "";
		String errorMsg = "";
		Map<String, String> msg = null;
		String ccAvailable = null;
		if (response.equals("RTN00001")) {
			// nothing to parse
		} else if (TradeUtil.isJsonObjectString(response)) {
			msg = TradeUtil.parseJsonToMap(response);
			if (msg.containsKey("returnCode")) {
				// A returnCode reply also carries the order reference and the ccAvailable flag
				// that leads to the approval dialog.
				resultCode = msg.get("returnCode");
				refId_s = msg.get("origOrderId");
				ccAvailable = msg.get("ccAvailable");
			} else if (msg.containsKey("errorCode")) {
				resultCode = msg.get("errorCode");
			} else {
				resultCode = "RTN00002";
			}
			if (msg.containsKey("errorMessage")) {
				errorMsg = msg.get("errorMessage");
			}
		} else {
			String[] res_s = TradeUtil.splitAndDecode(response);
			if (res_s.length == 1) {
				resultCode =  res_s[0];
			}else if (res_s.length == 2) {
				resultCode = res_s[0];
				refId_s = res_s[1];
			} else {
				resultCode = "RTN00002";
			}
		}
		// Code "-100" opens the consideration warning with exRate and considerationAmount from the
		// JSON map, and ccAvailable "Y" opens the approval dialog; both return before the result
		// dialog.
		if (resultCode.equals("-100")) {
			showConsiderationWarning(Double.valueOf(msg.get("exRate")), Double.valueOf(msg.get("considerationAmount")));
			return;
		} else if(ccAvailable!=null&&ccAvailable.equals("Y")){
			showApprovalDialog(resultCode);
			return;
		}
		else {

			String msgTitle;
			String resultStr;
			// Code "0" means success, with an empty message body.
			if (resultCode.equals("0")) {
				msgTitle = resources.getText(R.string.new_order_success).toString();
				resultStr = "";
			} else {
				msgTitle = resources.getText(R.string.trade_alert_title_fail).toString();
				//错误信息提示
				Logger.log("errorMsg", response);
				try {
					errorMsg = TradeUtil.urlDecodeNewlines(errorMsg);
				} catch (Exception e) {
				}
				// Without a server message, the text is built from the code and
				// ReturnCodeMessages, which receives returnMsg when the reply was JSON.
				if (errorMsg == null || errorMsg.equals("")) {
					errorMsg = AppFacade.getFormattedString(R.string.trade_alert_placeOrder_failed,
							new Object[] { resultCode, ReturnCodeMessages.resolveMessage(resultCode, resources, msg ==null ? "" : msg.get("returnMsg")) });
				}
				resultStr = TradeUtil.unescapeNewlines(errorMsg) + '\n';
			}
			// The reference, when present, is appended on success and on failure alike, after the
			// RefNo label and " : ".
			if(refId_s != null && !refId_s.equals("")){
				resultStr += resources.getText(R.string.OrdTicket_RefNo) + " : " + refId_s;
			}

			TradeMsgDialog tradeMsgDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);

			tradeMsgDialog.setTitle(msgTitle);
			TradeUtil.dismissLoadingDialog();

			tradeMsgDialog.showMsg(resultStr);

			tradeMsgDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
				@Override
				public void doConfirm() {
					// On confirm, "-3" clears the session and restarts, "0" resets price to "" or
					// "0" and quantity to "0" for the next order, and the buttons are re-enabled
					// in every case.
					if (resultCode.equals("-3"))
						LoginView.clearSessionAndRestart();
					if (resultCode.equals("0")) {
						if (isPriceless(selectedOrderType))
							priceInput.setText("");
						else
							priceInput.setText("0");
						qtyInput.setText("0");
						selectInputText();
					}
					setButtonsEnabled(true);
				}
			});
		}
	}


	/**
	 * Rebuilds settleCurrency for the current accountNo and shows it the same way init does,
	 * creating the picker when it is first needed; the account "---" shows "---" and stores it in
	 * settleCcy, which validateInput rejects.
	 */
	public void refreshSettleCcyList(){
        if(AppConfig.sessionKey.equals("S")){
            return;
        }
        if(settleCurrency.size()>0){
            settleCurrency.clear();
        }

        if(accountNo.equals("---")){
            settleCcy_layout.setVisibility(View.GONE);
            settleCcyOnly_tv.setVisibility(View.VISIBLE);
            settleCcy = "---";
            settleCcyOnly_tv.setText("---");
        }else{

            ArrayList<String> ccyList = AppConfig.symbolsByMarket.get(accountNo);
            if(ccyList != null){
                settleCurrency.addAll(ccyList);
            }

            if(settleCcySpinnerDialog == null) {
                settleCcySpinnerDialog = new SpinnerDialog(settleCurrency);
                settleCcySpinnerDialog.setListener(new SpinnerDialog.SelectionListener() {
                    @Override
                    public void onSelected(int position, String label) {
                        settleCcyView.setText(label);
                        settleCcy = label;
                    }
                });
            }

            // With several currencies the picker gets the fresh list and updateSettleCcy("")
            // leaves nothing selected; with one or none, the single value or "---" is stored
            // directly in settleCcy.
            if(settleCurrency.size() > 1) {
                settleCcySpinnerDialog.setItems(settleCurrency);
                updateSettleCcy("");
                settleCcy_layout.setVisibility(View.VISIBLE);
                settleCcyOnly_tv.setVisibility(View.GONE);
            }else{
                settleCcy_layout.setVisibility(View.GONE);
                settleCcyOnly_tv.setVisibility(View.VISIBLE);
                String onlyCcy = settleCurrency.isEmpty() ? "---" : settleCurrency.get(0);
                settleCcyOnly_tv.setText(onlyCcy);
                settleCcy = onlyCcy;
            }
        }
	}

	/**
	 * show Consideration warning dialog, confirm continue to trade
	 */
	private void showConsiderationWarning(double erate, double considerationAmount) {
		TradeUtil.dismissLoadingDialog();
		// Order value in HKD is quantity × price × exchange rate, e.g. 1000 × 50 × 7.8 = 390000,
		// shown beside the server's considerationAmount.
		double am = getQty() * getPrice() * erate;
		// Set before the dialog opens, so a confirmed resend carries "N" while every other field
		// stays as first sent.
		orderRequest.setConsiderationWarning("N");
		TradeMsgDialog tmd = new TradeMsgDialog(1, "-100");
		tmd.setBothBtnText(AppFacade.getFormattedString(R.string.consideration_continue_yes), AppFacade.getFormattedString(R.string.consideration_continue_no));
		String warningMessage = AppFacade.getFormattedString(R.string.consideration_warning) + " : HKD " + TradeUtil.formatWholeNumber(considerationAmount) + "\n";
		warningMessage += AppFacade.getFormattedString(R.string.consideration_order) + " : HKD " + TradeUtil.formatWholeNumber(am) + "\n";
		warningMessage += AppFacade.getFormattedString(R.string.consideration_continue_hint);
		tmd.showMsg(warningMessage);
		tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				// resend order
				TradeUtil.showLoadingDialog();
				submitOrder();
			}
		});
		tmd.setCancleListener(new  TradeMsgDialog.CancleListener(){
			@Override
			public void doCancle(){
				setButtonsEnabled(true);
			}
		});
	}

	/**
	 * show approval dialog in CC.
	 * @param code the return code at server.
	 */
	private void showApprovalDialog(String code){
		TradeUtil.dismissLoadingDialog();
		// Codes "20008" and "20024" get their own titles with the code appended in brackets; any
		// other code gets a blank title.
		String title = " ";
		if(code.equals("20008")){
			title = AppFacade.getFormattedString(R.string.approval_dialog_title_08)+"("+code+")";
		}
		else if(code.equals("20024")) {
			title = AppFacade.getFormattedString(R.string.approval_dialog_title_24)+"("+code+")";
		}
		TradeMsgDialog tmd = new TradeMsgDialog(1, "-100");
		tmd.setTitle(title);
		tmd.setBothBtnText(AppFacade.getFormattedString(R.string.approval_dialog_toCC), AppFacade.getFormattedString(R.string.approval_dialog_cancel));
		tmd.showMsg(AppFacade.getFormattedString(R.string.approval_dialog_msg));
		tmd.setConfirmListener(new TradeMsgDialog.ConfirmListener() {
			@Override
			public void doConfirm() {
				// resend order
				TradeUtil.showLoadingDialog();
				// Confirming resends the same request with ToCC set to "Y"; prepareOrder sets it
				// back to "N" for the next order.
				orderRequest.setToCC("Y");
				submitOrder();
			}
		});
		tmd.setCancleListener(new  TradeMsgDialog.CancleListener(){
			@Override
			public void doCancle(){
				setButtonsEnabled(true);
			}
		});
	}


	/**
	 * Ensure all fields are valid before submitting
	 * 
	 * @return true if valid, false otherwise
	 */
	protected boolean validateInput() {
		// Checks in this order: code present, price above 0 for priced types, quantity valid for
		// the lot size, account chosen, and settlement currency chosen outside session "S". The
		// first failure shows a toast and returns false, except an empty code, which returns false
		// without a message.
		Resources res = getActivity().getResources();

		if (stockCodeInput.getText().toString().equals("")) {
			return false;
		} else if(!isPriceless(selectedOrderType) && getPrice() <= 0) {
			Toast toast = Toast.makeText(getActivity(), res.getText(R.string.OrdTicket_invalid_price), Toast.LENGTH_SHORT);
			toast.setMargin(0.0f, 0.2f);
			toast.show();
			return false;
		} else if (!TradeUtil.isValidQuantity(getQty(), stockInfo.getLotSize())) {
			Toast toast = Toast.makeText(getActivity(), res.getText(R.string.OrdTicket_invalid_qty), Toast.LENGTH_SHORT);
			toast.setMargin(0.0f, 0.2f);
			toast.show();
			return false;
		} else if (TradeUtil.isEmptyValue(accountNo)) {
			Toast toast = Toast.makeText(getActivity(), res.getText(R.string.trade_alert_placeorder_noselectedaccount), Toast.LENGTH_SHORT);
			toast.setMargin(0.0f, 0.2f);
			toast.show();
			return false;
		} else if (!AppConfig.sessionKey.equals("S")&&( settleCcy == null||settleCcy.equals("")||settleCcy.equals("---") )){
            Toast toast = Toast.makeText(getActivity(), res.getText(R.string.OrdTicket_invalid_settlementCcy), Toast.LENGTH_SHORT);
            toast.setMargin(0.0f, 0.2f);
            toast.show();
            return false;
        } else {
            return true;
        }
	}
	/**
	 * Binds the views and sets up search, settlement currency and markets, then calls
	 * bindListeners last; marketCode is set here before bindListeners creates the keypad with it.
	 */
	@Override
	protected void init() {
		super.init();
		stockNameView = (AppCompatTextView) rootView.findViewById(R.id.TextView_StockName);
		currencyView = (TransTextView) rootView.findViewById(R.id.TextView_Currency);
		lotView = (TransTextView) rootView.findViewById(R.id.TextView_Lot);

		stockCodeInput = (AutoCompleteTextView) rootView.findViewById(R.id.EditTextStockCodeGlobal);
		stockCodeInput.setText("");

		final int minChar = 1;
		// Suggestions appear from the first typed character.
		stockCodeInput.setThreshold(minChar);
		stockCodeInput.setDropDownVerticalOffset(3);

		final SecuritiesAdapter adapter = new SecuritiesAdapter(getActivity());
		stockCodeInput.setAdapter(adapter);

		stockCodeInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Securities secs = (Securities) parent.getItemAtPosition(position);
				setSecurity(secs);
			}
		});

		// Posted so that the width is computed after layout, when the left edge of the code row is
		// known: screen width minus that edge minus 30dp, e.g. 1080 − 120 − 90 = 870 at three
		// pixels per dp.
		stockCodeInput.post(new Runnable(){
			@Override
			public void run() {
				stockCodeInput.setDropDownWidth(AppFacade.getScreenWidth() - rootView.findViewById(R.id.code_linearLayout).getLeft() - TradeUtil.dpToPx(getActivity(),30f));
			}
		});

		priceInput = (EditText) rootView.findViewById(R.id.EditTextPrice);
		qtyInput = (EditText) rootView.findViewById(R.id.EditTextQty);
		orderTypeView = (TransTextView) rootView.findViewById(R.id.tv_ordertype);

		stockCodeInput.setRawInputType(InputType.TYPE_CLASS_TEXT);
		priceInput.setInputType(InputType.TYPE_CLASS_TEXT);
		qtyInput.setInputType(InputType.TYPE_CLASS_TEXT);

		settleCcyView = (TransTextView) rootView.findViewById(R.id.tv_settleCcy);
		settleCcy_layout = (LinearLayout) rootView.findViewById(R.id.settleCcy_LinearLayout);
		settleCcy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!settleCcySpinnerDialog.isShowing()) {
					settleCcySpinnerDialog.show();
				}
			}
		});
		settleCcyOnly_tv = (TransTextView) rootView.findViewById(R.id.tv_settleCcy_only);
		// Outside session key "S" this repeats the logic of refreshSettleCcyList, except that the
		// picker is created only for two or more currencies; accountNo is dereferenced here, so it
		// must be set before init.
		if(!AppConfig.sessionKey.equals("S")){
			rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.VISIBLE);
			if(settleCurrency.size()>0){
				settleCurrency.clear();
			}
			if(accountNo.equals("---")){
				settleCcy_layout.setVisibility(View.GONE);
				settleCcyOnly_tv.setVisibility(View.VISIBLE);
				settleCcy = "---";
				settleCcyOnly_tv.setText("---");
			}else{
				ArrayList<String> ccyList = AppConfig.symbolsByMarket.get(accountNo);
				if(ccyList != null){
					settleCurrency.addAll(ccyList);
				}
				if(settleCurrency.size() > 1) {
					settleCcySpinnerDialog = new SpinnerDialog(settleCurrency);
					settleCcySpinnerDialog.setListener(new SpinnerDialog.SelectionListener() {
						@Override
						public void onSelected(int position, String label) {
							settleCcyView.setText(label);
							settleCcy = label;
						}
					});
					settleCcy_layout.setVisibility(View.VISIBLE);
					settleCcyOnly_tv.setVisibility(View.GONE);
				}else{
					settleCcy_layout.setVisibility(View.GONE);
					settleCcyOnly_tv.setVisibility(View.VISIBLE);
					String onlyCcy = settleCurrency.isEmpty() ? "---" : settleCurrency.get(0);
					settleCcyOnly_tv.setText(onlyCcy);
					settleCcy = onlyCcy;
				}
			}
		}else{
			rootView.findViewById(R.id.TableRow_SettleCcy).setVisibility(View.GONE);
		}

		marketView = (TransTextView) rootView.findViewById(R.id.tv_market);
		ArrayList<String> markets = new ArrayList<String>();
		// HKG and ASHG are left out of the market list, and with AppConfig.flagL and a set mode
		// the US entry is removed as well.
		for(String c:AppConfig.recentSymbols){
			if(c.equals("HKG") || c.equals("ASHG")) {
				continue;
			}
			markets.add(TradeUtil.getStringByName(c));
		}
		final SecuritiesAdapter adapterFinal = adapter;
		if(app.trade2.AppConfig.flagL&&AppStateFlags.isModeSet()) markets.remove(TradeUtil.getStringByName("US"));
        // With two or more markets, a picker sets marketCode, the exchange of the search adapter
        // and of the keypad, and the order types; with one, that market is fixed and the picker
        // arrow is hidden.
        if (markets.size() > 1) {
            marketSpinnerDialog = new SpinnerDialog(markets);
            marketSpinnerDialog.setListener(new SpinnerDialog.SelectionListener() {
                @Override
                public void onSelected(int position, String label) {
                    marketView.setText(label);
                    marketIndex = position;
                    marketCode = TradeUtil.findStringKey(label);
                    adapterFinal.setExchange(marketCode);
                    if(keypad!=null)
                        keypad.setExchange(marketCode);
                    refreshOrderTypes();
                    PrefsUtil.commit(AppFacade.getCurrentActivity());
                    // Fields are wiped only while resetOnMarketChange is true, which the click
                    // below sets just before the picker opens.
                    if(resetOnMarketChange)
                        resetFields();
                }
            });
            rootView.findViewById(R.id.marketSpinner_img).setVisibility(View.VISIBLE);
            market_layout = (LinearLayout) rootView.findViewById(R.id.market_LinearLayout);
            market_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!marketSpinnerDialog.isShowing()) {
                    	resetOnMarketChange = true;
                        marketSpinnerDialog.show();
                    }
                }
            });
            marketSpinnerDialog.setSelectedIndex(marketIndex);
        } else {
            rootView.findViewById(R.id.marketSpinner_img).setVisibility(View.GONE);
            marketView.setText(markets.get(0));
            marketCode = TradeUtil.findStringKey(markets.get(0));
            adapterFinal.setExchange(marketCode);
            refreshOrderTypes();
        }
        // Run after marketCode is set, to lay out the settlement currency control with no currency
        // preselected.
        updateSettleCcy("");
		
		bidButton = (Button) rootView.findViewById(R.id.bidButton);
		askButton = (Button) rootView.findViewById(R.id.askButton);
		AppFacade.setViewSize(bidButton, 80, 40);
		AppFacade.setViewSize(askButton, 80, 40);
		AppFacade.setTextSize(bidButton, 16.0f);
		AppFacade.setTextSize(askButton, 16.0f);
		AppFacade.setTextSize(stockCodeInput, 16.0f);
		AppFacade.setTextSize(priceInput, 16.0f);
		AppFacade.setTextSize(qtyInput, 16.0f);
		AppFacade.setViewSize(rootView.findViewById(R.id.OrdTypeSpinner_img), 20, 20);
		AppFacade.setViewSize(rootView.findViewById(R.id.marketSpinner_img), 20, 20);
        AppFacade.setViewSize(rootView.findViewById(R.id.settleCcySpinner_img), 20, 20);

		bindListeners();
	}

	private void bindListeners() {
		// Tapping the background closes the keypad.
		rootView.findViewById(R.id.main_ll).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keypad.confirmKeyboard();
			}
		});
		
		// for those editTexts, using keypad to input, no need soft input
		AppFacade.configureEditText(priceInput);
		AppFacade.configureEditText(qtyInput);
		priceInput.setOnTouchListener(new KeypadTouchListener(4));  //4=stock price
		qtyInput.setOnTouchListener(new KeypadTouchListener(2)); //2=stock qty
		
        // Created once with the marketCode that init set; later market changes reach it through
        // setExchange.
        if(keypad== null){
            keypad = new OrderKeyboard(getActivity(), false,ticketListener,false,marketCode);
            keypad.setInputField(priceInput);
        }
		// keypad and soft input cross switch
		keypad.setKeyboardListener(new OrderKeyboard.KeyboardListener() {
			@Override
			public void onDismissed(int kbType, boolean showingSoftKeyboard) {
				// Dismissal moves focus along the ticket: type 3 goes to price, 4 (price) to
				// quantity, and 2 (quantity) closes the pad; while the soft keyboard is showing,
				// type 3 only clears the focus of the code field.
				if (showingSoftKeyboard) {
					if (kbType == 3) {
						stockCodeInput.clearFocus();
					}
				} else if (kbType == 3) {
					priceInput.requestFocus();
				} else if (kbType == 4) {
					qtyInput.requestFocus();
				} else if (kbType == 2) {
					keypad.confirmKeyboard();
				}
			}
		});

		priceInput.addTextChangedListener(new TextWatcher(){

			@Override
			public void afterTextChanged(Editable arg0) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Ignored while the quantity is above 0; otherwise the first price other than ""
				// or "0" marks userEdited. Calling getQty here writes "0" into an empty quantity
				// field.
				if(getQty() > 0)return;
				if (!userEdited) {
					if (!"0".equals(s.toString()) && !"".equals(s.toString())) {
						userEdited = true;
					}
				}
				if(getQty() == 0 && !"".equals(s.toString())) {
					if("0".equals(s.toString())) {
						
					} else {
					}
				}
			}
			
		});
		qtyInput.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				// Any change to quantity, including those made by getQty and the result dialog,
				// sets userEdited.
				userEdited = true;
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		stockCodeInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int id, KeyEvent event) {
				// Enter takes the first suggestion as the security, or clears the details when
				// there is none.
				Securities secs = (stockCodeInput.getAdapter().getCount() > 0)? (Securities)stockCodeInput.getAdapter().getItem(0):null;
				setSecurity(secs);
				stockCodeInput.dispatchWindowFocusChanged(false);
				InputMethodManager imm = (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
				stockCodeInput.selectAll();
				return true;
				}
		});
		stockCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				// Leaving the code field takes the first suggestion the same way; entering it with
				// no text clears the details, otherwise the text is selected.
				if(!arg1){
					Securities secs = (stockCodeInput.getAdapter().getCount() > 0)? (Securities)stockCodeInput.getAdapter().getItem(0):null;
					setSecurity(secs);
					dismissKeypad();
					InputMethodManager imm = (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(stockCodeInput.getWindowToken(), 0);
				} else {
					if("".equals(stockCodeInput.getEditableText().toString())){
						clearStockFields();
					}else{
						selectInputText();
					}
				}
				
			}
			
		});
		priceInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if(!arg1){
					dismissKeypad();
					InputMethodManager imm = (InputMethodManager) AppFacade.getAppContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(priceInput.getWindowToken(), 0);
					// On leaving, an empty price becomes "0" and other text is rewritten through
					// formatPlainPrice(getPrice()), so unparsable text turns into the formatted
					// form of 0.
					if("".equals(priceInput.getText().toString())){
						priceInput.setText("0");
					} else {
						priceInput.setText(TradeUtil.formatPlainPrice(getPrice()));
					}
				} else {
					// Gaining focus shows the keypad in price mode (4).
					keypad.show((EditText) arg0, 4, stockCode);
					selectInputText();
				}
			}
			
		});
		qtyInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean arg1) {
				if (!arg1) {
					dismissKeypad();
					InputMethodManager imm = (InputMethodManager)AppFacade.getAppContext()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
				} else {
					keypad.show((EditText) arg0, 2, stockCode);
					selectInputText();
				}
			}
		});
		qtyInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView tv, int id, KeyEvent event) {
				InputMethodManager imm = (InputMethodManager)AppFacade.getAppContext()
						.getSystemService(getActivity().INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(qtyInput.getWindowToken(), 0);
				// Returning false lets the default editor action run after the keyboard is hidden.
				return false;
			}
		});

		// buy button
		setButtonsEnabled(true);
		bidButton.setOnClickListener(new OrderSideClickListener("B"));
		// Sell passes "A", which the confirmation labels as Ask and the request sends as "S".
		askButton.setOnClickListener(new OrderSideClickListener("A"));
		rootView.requestFocus();
	}
	
	/**
	 * Loads the order type codes for marketCode and sets up the order type row: a picker labelled
	 * from order_type_ string resources when there are several codes, fixed text for one, and the
	 * market default (or "L") when there are none.
	 */
	private void refreshOrderTypes() {
		orderType = AppFacade.isBlankOrNull(TradeUtil.defaultOrderTypeMap.get(marketCode))?"L":TradeUtil.defaultOrderTypeMap.get(marketCode);
		orderTypeCodes = (ArrayList<String>)TradeUtil.orderTypeMap.get(marketCode);

		if((orderTypeCodes != null && orderTypeCodes.size()> 0)) {
			if (orderTypeCodes.size() > 1) {
				ArrayList<String> otTxtList = new ArrayList<String>();
				for (int i = 0; i < orderTypeCodes.size(); i++) {
					String otText = AppFacade.getFormattedString(AppFacade
							.getAppResources().getIdentifier(
									"order_type_" + orderTypeCodes.get(i),
									"string",
									AppFacade.getAppContext()
											.getPackageName()));
					otTxtList.add(otText);
				}
				if(orderTypeSpinnerDialog!=null){
					orderTypeSpinnerDialog.setItems(otTxtList);
				}else{
					orderTypeSpinnerDialog = new SpinnerDialog(otTxtList);
				}
				rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.VISIBLE);
				rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (orderTypeSpinnerDialog != null && !orderTypeSpinnerDialog.isShowing()) {
							orderTypeSpinnerDialog.show();
						}
					}
				});
				orderTypeSpinnerDialog.setListener(new SpinnerDialog.SelectionListener() {
					@Override
					public void onSelected(int index, String str) {
						orderTypeIndex = index;
						// The index maps back into orderTypeCodes, which is why the labels are
						// built in the same order.
						selectedOrderType = orderTypeCodes.get(index);
						orderTypeView.setText(str);
						setPriceEnabled(isPriceless(selectedOrderType));
					}
				});

				String otText = AppFacade.getFormattedString(AppFacade
						.getAppResources().getIdentifier(
								"order_type_" + orderType,
								"string",
								AppFacade.getAppContext()
										.getPackageName()));
				// Preselects the label of the market default in the picker.
				orderTypeSpinnerDialog.selectItem(otText);
			} else {
				rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
				rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
				selectedOrderType = orderTypeCodes.get(0);
				OrderTypeStruct s = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, AppFacade.getAppContext());
				orderTypeView.setText(AppFacade.getFormattedString(s.getOrderTypeStringId()));
			}
		} else {// no order types for this market: use the default order type
			rootView.findViewById(R.id.OrdTypeSpinner_img).setVisibility(View.GONE);
			rootView.findViewById(R.id.ordtype_LinearLayout).setOnClickListener(null);
			selectedOrderType = orderType;
			OrderTypeStruct s = OrderTypeStruct.getOrderTypeStruct(selectedOrderType, AppFacade.getAppContext());
			orderTypeView.setText(AppFacade.getFormattedString(s.getOrderTypeStringId()));
		}
	}

	/**
	 * Back closes an open keypad popup and is consumed; otherwise the superclass decides.
	 */
	@Override
	public boolean onBackPressed() {
		if(keypad != null && keypad.popup != null && keypad.popup.isShowing()){
			keypad.confirmKeyboard();
			return true;
		}
		return super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.com_talrotia_trade_order_ticket_global, null);
		
		viewReady = true;
		// The session id is read once here and copied into every request by prepareOrder.
		sessionId = LoginParams.valueMap.get("sessionId");
		// init must come before loadDraft, because loadDraft writes into the views that init
		// binds.
		init();
		loadDraft();
		return rootView;
	}
	@Override
	public void onPause() {
		super.onPause();
		// Pausing saves the ticket so that loadDraft can restore it.
		saveDraft();
		dismissKeypad();
	}

	@Override
	public void onResume() {
		super.onResume();
		visible = true;
		// With AppConfig.flagH on and a stored security, the draft is reapplied on resume.
		if(app.trade2.AppConfig.flagH) {
			if (draft != null && draft.recentSearch != null && draft.recentSearch.getCode() != null) {
				loadDraft();
				// lastSecId becomes the stored code with every occurrence of marketCode removed,
				// so that picking the same security next does not reset the fields.
				lastSecId = draft.recentSearch.getCode().replace(marketCode, "");
			}
		}
	}
	@Override
	public void onStop() {
		super.onStop();
		saveDraft();
		visible = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Visibility is recorded even before the view exists, and viewReady stops the rest until
		// onCreateView has run.
		visible = isVisibleToUser;
		if(!viewReady) {
			return;
		}
		if(isVisibleToUser) {
			if(draft!=null&&draft.recentSearch!=null&&draft.recentSearch.getCode()!=null) {
				// Here lastSecId takes the stored code as it is, whereas onResume strips
				// marketCode from it.
				lastSecId = draft.recentSearch.getCode();
				loadDraft();
			}
		} else {
			// Hiding the tab drops pending requests through removeRequest, saves the draft and
			// closes the keypad.
			removeRequest();
			saveDraft();
			dismissKeypad();
		}
	}


}
