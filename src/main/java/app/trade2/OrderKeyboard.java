/*
 * Drives a numeric keypad in a bottom PopupWindow that edits whichever EditText show last
 * received, inserting or deleting at that field's selection and, in modes 2 and 5, regrouping the
 * text with thousands separators after digit and back keys. show must run before keys do anything,
 * because onClick ignores presses while mode is 0 and it writes to targetField. In modes 1 and 2 a
 * tap on the spinner row builds a list of aligned prices or lot-sized quantities around the
 * field's value from the stock's quote and opens a SpinnerDialog that writes the picked value
 * back. In modes 2 and 5 a second tab fills buy and sell tables with quantities for all, three
 * quarters, half and a quarter of buying power or sellable holdings, and tapping a row fills the
 * field and closes the keyboard. Closing tells the KeyboardListener whether it was confirmed, and
 * the popup's dismiss listener restores the title bar that show hid.
 */
package app.trade2;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.talrotia.android.iq.nstd.msg.Account;
import com.talrotia.android.iq.nstd.msg.Portfolio;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import app.log.AppFacade;
import app.log.Logger;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Number pad shown in a bottom popup that types into one EditText at a time. The mode set by show
 * decides the extra key ("." for 1 and 4, ":" for 6, "00" otherwise), whether the price/quantity
 * spinner row shows (1 and 2), and whether the buy/sell quantity tabs show (2 and 5).
 */
public class OrderKeyboard implements View.OnClickListener {

	/**
	 * Receives the mode the keyboard was last shown in, with true from confirmKeyboard and false
	 * from dismissKeyboard.
	 */
	public interface KeyboardListener {
		void onDismissed(int mode, boolean confirmed);
	}

	/**
	 * Set by show; while it is still 0, onClick drops every press.
	 */
	int mode = 0;
	KeyboardListener keyboardListener;
	Context context;
	LayoutInflater inflater;

	/**
	 * Kept as Object because refreshQtyTables turns it into text three ways: String.valueOf, the
	 * %06d format (which needs an integer type) and a cast to String.
	 */
	Object stockCode;
	/**
	 * Field every key, spinner pick and quantity row writes into; replaced on each show.
	 */
	EditText targetField;

	View rootView;
	PopupWindow popup;

	Button key1, key2, key3, key4, key5, key6, key7, key8, key9, key0,
			searchButton, key00;
	LinearLayout backButton, spinnerRow;
	TextView keyLabel;

	/**
	 * Static, so the last chosen tab is shared by every keyboard instance and reused the next time
	 * show opens in mode 2 or 5.
	 */
	private static int savedTab = 0;
	private LinearLayout modeRow;
	private TextView defaultModeTab;
	private TextView qtyModeTab;
	private ViewSwitcher modeSwitcher;
	private TextView buyingPowerText;
	private TextView sellAllText;
	private TableLayout buyTable;
	private TableLayout sellTable;
	private String[] buyFractions;
	private String[] sellFractions;
	/**
	 * Three fixed decimals with grouping, so 12.5 becomes 12.500 and 1234.5 becomes 1,234.500;
	 * used both to build spinner prices and to parse the field.
	 */
	protected NumberFormat priceFormat = new DecimalFormat("#,###,##0.000");
	protected NumberFormat qtyFormat = new DecimalFormat("#,###,###");
	/**
	 * Hint strings are built on first use by getHintText and reused after that.
	 */
	private String qtyHint = null;
	private String priceHint = null;
	/**
	 * Price field given through setInputField; refreshQtyTables reads it as the price per share
	 * for buy quantities.
	 */
	private EditText auxInput;
	/**
	 * Index-aligned with buyFractions and sellFractions: all, three quarters, half and a quarter.
	 */
	private double[] fractionRatios = { 1.0, 0.75, 0.5, 0.25 };

	/**
	 * Returns "0" for an empty price field, so refreshQtyTables parses a zero price and its zero
	 * check shows 0 on every buy row.
	 */
	private String getInputText() {
		String inputTextbox = "";
		if (auxInput.getText().toString().equals("")) {
			inputTextbox = "0";
		} else {
			inputTextbox = auxInput.getText().toString();
		}
		return inputTextbox;
	}

	/**
	 * Besides returning the hint, sets the extra key's label for modes 1 and 2. The hint joins two
	 * resource strings around the step count, giving left + " 50 " + right with the default count;
	 * other modes get an empty string.
	 */
	private String getHintText() {

		if (mode == 1) {
			key00.setText(".");
			if (priceHint == null) {
				String left = context.getResources().getString(
						R.string.orderSpinnerValue_left);
				String right = context.getResources().getString(
						R.string.orderSpinnerValue_price_right);
				priceHint = left + " " + priceStepCount + " " + right;
			}
			return priceHint;
		} else if (mode == 2) {
			key00.setText("00");
			if (qtyHint == null) {
				String left = context.getResources().getString(
						R.string.orderSpinnerValue_left);
				String right = context.getResources().getString(
						R.string.orderSpinnerValue_qty_right);
				qtyHint = left + " " + qtyStepCount + " " + right;
			}
			return qtyHint;
		}
		return "";
	}

	/**
	 * Most entries added on each side of the current value in the spinner list, so one list holds
	 * at most 101 entries.
	 */
	private int qtyStepCount = 50;
	private int priceStepCount = 50;
	/**
	 * While false, showPriceOrQtyList reverses its ascending list so the highest value comes
	 * first.
	 */
	private boolean reverseOrder = false;
	boolean buyMode = false;

	TradeMainFragment listener = null;
	boolean useBase = false;
	/**
	 * Kept as "HKG" by the shorter constructor; setExchange can change it later.
	 */
	String exchange = "HKG";

	/**
	 * useBase picks both the symbol lookup and the price-step helpers in showPriceOrQtyList; exch
	 * is the exchange used for quote lookups.
	 */
	public OrderKeyboard(Context context, boolean buyMode,
			TradeMainFragment listener, boolean useBase, String exch) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.buyMode = buyMode;
		this.listener = listener;
		this.useBase = useBase;
		exchange = exch;
		initViews();
	}

	/**
	 * Leaves useBase false and the exchange at its default.
	 */
	public OrderKeyboard(Context context, boolean buyMode,
			TradeMainFragment listener) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.buyMode = buyMode;
		this.listener = listener;
		initViews();
	}

	/**
	 * Builds an ascending list around the field's current value, notes the index of that value,
	 * reverses the list when reverseOrder is false and opens a SpinnerDialog on that index.
	 */
	private void showPriceOrQtyList(final EditText target,
			final boolean useBase) {
		QuoteRecord quoteRecord = null;

		// With useBase the symbol is the exchange's prefix from AppConfig followed by the stock
		// code padded on the left to six characters; otherwise TradeUtil builds it.
		if (useBase) { // prefix the exchange code and pad the stock code
			quoteRecord = MainHelper.getStockInfo(AppConfig.exchangePrefixMap.get(exchange)
					+ TradeUtil.padLeftZeros(String.valueOf(stockCode), 6));
		} else {
			quoteRecord = MainHelper.getStockInfo(TradeUtil.buildSymbolCode(
					exchange, String.valueOf(stockCode)));
		}

		List<String> values = new ArrayList<String>();

		int selectedIndex = 0;
		final String title;

		// Without a quote there is no lot or tick size to step by, so the list is a single 0
		// selected at index 0.
		if (quoteRecord == null) {
			// no quote: offer only 0
			if (mode == 2) {
				values.add("0");
				title = AppFacade
						.getFormattedString(R.string.OrdTicket_Qty);
			} else if (mode == 1) {
				values.add("0");
				title = AppFacade
						.getFormattedString(R.string.OrdTicket_Price);
			} else {
				// no other case for now
				title = "";
			}

		} else { // quoteRecord != null

			String inputTextbox = target.getText().toString();
			// Price digits and board lot fall back to 0 when their text can't be parsed.
			int digit = TradeUtil.parseIntOrDefault(
					quoteRecord.getPriceDigits(), 0);
			int lotSize = TradeUtil.parseIntOrDefault(
					quoteRecord.getBoardLot(), 0);

			if (mode == 2) {

				int qty = 0;
				// qtyFormat reads grouped text such as 1,200 as 1200; Integer.parseInt is the
				// fallback when that parse fails; an empty field stays 0.
				if (!"".equals(inputTextbox)) {
					try {
						qty = qtyFormat.parse(inputTextbox).intValue();
					} catch (ParseException e) {
						qty = Integer.parseInt(inputTextbox);
					}
				}

				// An off-lot quantity is replaced by the next lot multiple so the centre entry is
				// a valid quantity.
				if (!TradeUtil.isValidQuantity(qty, lotSize)) {
					qty = TradeUtil.getNextLotMultiple(qty, lotSize);
				}

				values.add(0, qtyFormat.format(qty));
				int preQty = qty;
				// Prepends lower lot multiples and stops as soon as one repeats, which is how the
				// loop ends when the quantity can go no lower, so entries stay unique and
				// ascending.
				for (int i = 0; i < qtyStepCount; i++) {
					preQty = TradeUtil.getPreviousLotMultiple(
							preQty, lotSize);
					if (values.contains(qtyFormat
							.format((long) preQty)))
						break;
					values.add(0, qtyFormat.format((long) preQty));
				}
				// The current quantity is last here: lower values were prepended before it and
				// higher ones are appended after this line.
				selectedIndex = values.size() - 1;

				int nextQty = qty;
				// The upper side always adds qtyStepCount entries, without the duplicate check
				// used below the centre.
				for (int i = 0; i < qtyStepCount; i++) {
					nextQty = TradeUtil.getNextLotMultiple(nextQty,
							lotSize);
					values.add(qtyFormat.format((long) nextQty));
				}

				title = AppFacade
						.getFormattedString(R.string.OrdTicket_Qty);

			} else if (mode == 1) {

				double price = 0.0;
				// Same parse as for quantity: grouped text through priceFormat first,
				// Double.parseDouble as the fallback.
				if (!"".equals(inputTextbox)) {
					try {
						price = priceFormat.parse(inputTextbox).doubleValue();
					} catch (ParseException e) {
						price = Double.parseDouble(inputTextbox);
					}
				}

				// useBase uses the isValidPrice and getPriceUp/getPriceDown helpers, otherwise the
				// tick-alignment ones; either way an unaligned price is stepped upward so the
				// centre entry lies on a tick.
				if (useBase) {

					if (!TradeUtil.isValidPrice(digit, price)) {
						price = TradeUtil.getPriceUp(digit, price);
					}

				} else {
					if (!TradeUtil.isTickAligned(digit, price)) {
						price = TradeUtil.getNearestPriceUp(digit,
								price);
					}
				}

				values.add(0, priceFormat.format(price));
				double prePrice = price;
				int jj = 0;
				// Unlike the quantity loop this one stops when stepping down returns the same
				// price; jj counts only entries actually added.
				while (jj < priceStepCount) {
					double lowerPrice;
					if (useBase) {
						lowerPrice = TradeUtil.getPriceDown(digit,
								prePrice);
					} else {
						lowerPrice = TradeUtil.getNearestPriceDown(
								digit, prePrice);
					}

					// stop once the price can go no lower
					if (prePrice == lowerPrice) {
						break;
					} else {
						values.add(0, priceFormat.format(lowerPrice));
						jj++;
						prePrice = lowerPrice;
					}
				}
				// Index of the centre price, which sits after every lower entry added above.
				selectedIndex = values.size() - 1;

				// price continues from the aligned centre, and each step up is appended, keeping
				// the list ascending.
				for (int j = 0; j < priceStepCount; j++) {
					if (useBase) {
						price = TradeUtil.getPriceUp(digit, price);
					} else {
						price = TradeUtil.getNearestPriceUp(digit,
								price);
					}
					values.add(priceFormat.format(price));
				}

				title = AppFacade
						.getFormattedString(R.string.OrdTicket_Price);
			} else {
				// No other case for now
				title = "";
			}

			// Reversal mirrors the index: with 3 lower entries the list holds 3 + 1 + 50 = 54
			// values and the centre is at 3, so after reversing it is at 54 - 3 - 1 = 50.
			if (!reverseOrder) {
				List<String> newValues = new ArrayList<String>();
				int valueCount = values.size();
				for (int i = valueCount - 1; i >= 0; i--) {
					newValues.add(values.get(i));
				}
				selectedIndex = valueCount - selectedIndex - 1;
				values = newValues;
			}
		}

		// show dialog
		spinnerDialog = new SpinnerDialog(new ArrayList<String>(values), title);
		spinnerDialog.show();
		spinnerDialog.setSelectedIndex(selectedIndex);

		spinnerDialog.setListener(new SpinnerDialog.SelectionListener() {

			@Override
			public void onSelected(int index, String value) {
				// The picked string keeps its formatting, such as 1,500 or 12.500, and the cursor
				// moves to its end.
				targetField.setText(value);
				targetField.setSelection(value.length());
			}
		});
	}

	/**
	 * Most recent dialog opened by showPriceOrQtyList.
	 */
	SpinnerDialog spinnerDialog;

	/**
	 * Sets the hint and points the spinner row at showPriceOrQtyList; the handler reads
	 * targetField and useBase at tap time, not at bind time.
	 */
	private void bindHint(TextView label) {
		label.setText(getHintText());
		spinnerRow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPriceOrQtyList(targetField, useBase);
			}
		});
	}

	/**
	 * Clears both tables first, so tab 1 is empty until refreshQtyTables runs, which the callers
	 * choosing tab 1 do next; the tab number is also the switcher's child index and is saved in
	 * the shared savedTab.
	 */
	private void selectTab(final int newTab) {
		clearTables();
		savedTab = newTab;
		if (modeSwitcher.getDisplayedChild() != newTab) {
			modeSwitcher.setDisplayedChild(newTab);
		}
		if(newTab == 0) {
			defaultModeTab.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
			qtyModeTab.setBackgroundColor(Color.TRANSPARENT);
		} else {
			defaultModeTab.setBackgroundColor(Color.TRANSPARENT);
			qtyModeTab.setBackgroundColor(AppFacade.resolveColor(R.color.keyboard_tab_selected));
		}
	}

	/**
	 * Removing old rows matters because refreshQtyTables only appends, and a second refresh would
	 * otherwise stack a second set of rows.
	 */
	public void clearTables(){
		if (buyTable.getChildCount() > 0)
			buyTable.removeAllViews();
		if (sellTable.getChildCount() > 0)
			sellTable.removeAllViews();
	}

	/**
	 * Matches dismissKeyboard except it reports confirmed = true; the listener is told even when
	 * the popup was not showing.
	 */
	public void confirmKeyboard(){
		if (popup != null && popup.isShowing()) {
			clearTables();
			popup.dismiss();
		}
		if(keyboardListener != null){
			keyboardListener.onDismissed(mode, true);
		}
	}

	/**
	 * Closes the popup in every mode; the listener is still told, with confirmed = false.
	 */
	void dismissKeyboard(){
		if (popup != null && popup.isShowing()) {
			clearTables();
			popup.dismiss();
		}
		if(keyboardListener != null){
			keyboardListener.onDismissed(mode, false);
		}
	}

	/**
	 * Reads 0 until the popup's view has been measured, which happens once it has been shown.
	 */
	public int getMeasuredHeight() {
		return rootView.getMeasuredHeight();
	}

	/***
	 *
	 * Reads the target field as a whole quantity, writing "0" back when it is empty
	 *
	 */
	protected int parseQty() {

		// Commas are stripped because the field holds grouped text; a value that fails to parse,
		// such as one above Integer.MAX_VALUE, is logged and gives 0.
		String _qty = targetField.getText().toString()
				.replaceAll(",", "");
		if (_qty.equals("")) {
			_qty = "0";
			// Writing "0" back keeps the field non-empty for the reformat that follows in onClick.
			targetField.setText(_qty);
		}
		int qty = 0;
		try {
			qty = Integer.valueOf(_qty);
		} catch (Exception e) {
			// The error is logged only when the tag is loggable at ERROR.
			if (Log.isLoggable("PlaceOrderKeyboard", Log.ERROR)) {
				Logger.error("PlaceOrderKeyboard", e.toString());
			}
		}
		return qty;
	}

	/**
	 * Must be set before refreshQtyTables runs with an account and a quote, because getInputText
	 * reads this field.
	 */
	public void setInputField(EditText inputField) {
		auxInput = inputField;
	}

	public void setExchange(String exchange) {
		this.exchange = exchange;
	}


	/**
	 * Builds four buy rows and four sell rows and only appends them, so callers clear the tables
	 * first, as selectTab does.
	 */
	public void refreshQtyTables() {
		QuoteRecord quoteRecord = null;

		// HKG passes the code as text, ASHG pads it to six digits with %06d, and every other
		// exchange casts stockCode to String.
		if(exchange.equals("HKG")){
			quoteRecord = MainHelper
					.getStockInfo(TradeUtil.buildSymbolCode(exchange, String.valueOf(stockCode)));
		}else if(exchange.equals("ASHG")) {
			quoteRecord = MainHelper
					.getStockInfo(TradeUtil.buildSymbolCode(exchange, String.format("%06d",stockCode)));
		}else{
			quoteRecord = MainHelper
					.getStockInfo(TradeUtil.buildSymbolCode(exchange, (String)stockCode ));
		}

		// The account is looked up by the fragment's account name under "ALL"; without one, buying
		// power reads "HKD ---".
		final String acId = listener.getAccountName();
		final Account account = TradeStorage.getAccount(acId, "ALL");
		if(account == null) {
			buyingPowerText.setText("HKD ---");
		} else {
			buyingPowerText.setText("HKD " + TradeUtil.formatMoneyNoNegZero(account.getPurchasePower()));
		}
		// These stay zero when the account or quote is missing, and the zero checks below then put
		// 0 on every buy and sell row.
		double availablePower = 0;
		long sellableQty = 0;
		double price = 0;
		int lotSize = 0;
		double exRate = 0;
		int valueFactor = 1;
		if(account != null && quoteRecord != null){
			// Negative buying power is clamped to 0, giving zero-share buy rows.
			availablePower = account.getPurchasePower() < 0 ? 0 : account.getPurchasePower();
			price = Double.parseDouble(getInputText());
			lotSize = Integer.parseInt(quoteRecord.getBoardLot());
			Iterator<Portfolio> iter = TradeStorage.getPortfolios().iterator();

			// Takes the first portfolio of this account whose symbol, built per exchange, equals
			// quoteRecord.getCode(); sellableQty stays 0 when none matches.
			while (iter.hasNext()) {
				Portfolio portfolio = iter.next();
				if (account.getAccId().equals(portfolio.getAccId())) {
					String portfolioExchId;
					if (portfolio.getExchangeId().equals("HKG") || portfolio.getExchangeId().equals("ASHG")) {
						portfolioExchId = TradeUtil.buildSymbolCode(
								portfolio.getExchangeId(), portfolio.getSecId());
					}else
					if (portfolio.getExchangeId().equals("US")) {
						portfolioExchId = portfolio.getExchangeId() + "." + portfolio.getSecId();
					} else {
						portfolioExchId = portfolio.getExchangeId()
								+ portfolio.getSecId();
					}
					if (quoteRecord.getCode().equals(portfolioExchId)) {
						sellableQty = portfolio.getSellableQty();
						break;
					}
				}
			}

			String currency = quoteRecord.getCurrency();
			// valueFactor scales the cost of one lot: 1000 for JPY, 1 for any other currency.
			if (currency.equals("JPY")) {
				valueFactor = 1000;
			} else {
				valueFactor = 1;
			}
			exRate = TradeStorage.getExRate(currency);

			// For Sell All
			sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, TradeUtil.formatQuantity(sellableQty)));
		} else {
			sellAllText.setText(AppFacade.getFormattedString(R.string.keyboard_shares, "---"));
		}

		final TableLayout.LayoutParams rowAttr = new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams valueAttr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		valueAttr.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout.LayoutParams valueRightAttr = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		valueRightAttr.gravity = Gravity.CENTER_VERTICAL;

		// Each pass builds one buy row and one sell row for the same ratio.
		for (int i = 0; i < fractionRatios.length; i++) {
			// build buy rows
			LinearLayout row = new LinearLayout(context);

			TextView fractionLabel = new TextView(context);
			fractionLabel.setTextColor(AppFacade.resolveColor(R.color.white));
			fractionLabel.setTextSize(16);
			// The first row shows only its label; the fractional rows enlarge the fraction glyph
			// with two big tags and add a unit label after it.
			if (i == 0) {
				fractionLabel.setText(buyFractions[i]);
				row.addView(fractionLabel);
			} else {
				fractionLabel
						.setText(Html
								.fromHtml("<font><big><big>"
										+ buyFractions[i]
										+ "</big></big></font>"));
				row.addView(fractionLabel);

				TextView fixedLabel = new TextView(context);
				fixedLabel.setTextColor(AppFacade.resolveColor(R.color.white));
				fixedLabel.setTextSize(16);
				fixedLabel.setText("\b" + AppFacade.getFormattedString(R.string.buy_able_unit));
				row.addView(fixedLabel, valueAttr);
			}

			TransTextView value = new TransTextView(context , null);
			value.setTextColor(AppFacade.resolveColor(R.color.white));
			value.setTextSize(16);
			value.setLocation("right|center_vertical");

			// Example: power 100,000 at ratio 0.5 is 50,000; price 10, lot 500, factor 1 and rate
			// 1 make one lot cost 5,000, so floor(50,000 / 5,000) = 10 lots, or 5,000 shares.
			final double buyingPower = availablePower * fractionRatios[i];
			final double buyQty = Math.floor(buyingPower
					/ (price * lotSize * valueFactor * exRate)) * lotSize;
			// A zero price, lot or rate makes the divisor 0, so the text is forced to "0" rather
			// than formatting an infinite or NaN quotient.
			final String buyQtyStr = price ==0 || lotSize ==0 || exRate ==0 ? "0" : TradeUtil.formatWholeRoundDown(buyQty);
			value.setText(AppFacade.getFormattedString(R.string.keyboard_shares, buyQtyStr));
			row.addView(value, valueRightAttr);
			row.setPadding(TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 6), TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 4));
			row.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
			// Tapping a row writes its quantity and closes through dismissKeyboard, so the
			// listener gets confirmed = false.
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					targetField.setText(buyQtyStr);
					targetField.setSelection(buyQtyStr.length());
					dismissKeyboard();
				}
			});
			buyTable.addView(row, rowAttr);


			// build sell rows
			row = new LinearLayout(context);

			fractionLabel = new TextView(context);
			fractionLabel.setTextColor(AppFacade.resolveColor(R.color.white));
            fractionLabel.setTextSize(16);
			if (i == 0) {
				fractionLabel.setText(sellFractions[i]);
				row.addView(fractionLabel);
			} else {
				fractionLabel
						.setText(Html
								.fromHtml("<font><big><big>"
										+ sellFractions[i]
										+ "</big></big></font>"));
				row.addView(fractionLabel);

				TextView fixedLabel = new TextView(context);
				fixedLabel.setTextColor(AppFacade.resolveColor(R.color.white));
				fixedLabel.setTextSize(16);
				fixedLabel.setText("\b" + AppFacade.getFormattedString(R.string.sell_able_unit));
				row.addView(fixedLabel, valueAttr);
			}

			value = new TransTextView(context , null);
			value.setTextColor(AppFacade.resolveColor(R.color.white));
			value.setTextSize(16);
			value.setLocation("right|center_vertical");
			// Example: 2,300 sellable at ratio 0.75 is 1,725; divided by lot 500 that is 3.45,
			// floored to 3 lots, or 1,500 shares.
			final double sellQty = Math.floor(sellableQty
					* fractionRatios[i]
					/ lotSize) * lotSize;
			// A zero lot gives "0" instead of formatting a division by zero.
			final String sellQtyStr = lotSize == 0 ? "0" : TradeUtil.formatWholeRoundDown(sellQty);
			value.setText(AppFacade.getFormattedString(R.string.keyboard_shares, sellQtyStr));
			row.addView(value, valueRightAttr);
			row.setPadding(TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 6), TradeUtil.dpToPx(context, 12), TradeUtil.dpToPx(context, 4));
			row.setBackground(AppFacade.getDrawableById(R.drawable.keyboard_qty_mode_bg));
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					targetField.setText(sellQtyStr);
					targetField.setSelection(sellQtyStr.length());
					dismissKeyboard();
				}
			});
			sellTable.addView(row, rowAttr);
		}
	}

	/**
	 * Runs once per instance: the rootView check keeps a second call from inflating again or
	 * creating a second popup.
	 */
	void initViews() {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.com_talrotia_trade_order_keyboard,
					null);

			key1 = (Button) rootView.findViewById(R.id.keyboard_1);
			key2 = (Button) rootView.findViewById(R.id.keyboard_2);
			key3 = (Button) rootView.findViewById(R.id.keyboard_3);
			key4 = (Button) rootView.findViewById(R.id.keyboard_4);
			key5 = (Button) rootView.findViewById(R.id.keyboard_5);
			key6 = (Button) rootView.findViewById(R.id.keyboard_6);
			key7 = (Button) rootView.findViewById(R.id.keyboard_7);
			key8 = (Button) rootView.findViewById(R.id.keyboard_8);
			key9 = (Button) rootView.findViewById(R.id.keyboard_9);
			key0 = (Button) rootView.findViewById(R.id.keyboard_0);
			key00 = (Button) rootView.findViewById(R.id.keyboard_00);
			AppFacade.setTextSize(key1, 18);
			AppFacade.setTextSize(key2, 18);
			AppFacade.setTextSize(key3, 18);
			AppFacade.setTextSize(key4, 18);
			AppFacade.setTextSize(key5, 18);
			AppFacade.setTextSize(key6, 18);
			AppFacade.setTextSize(key7, 18);
			AppFacade.setTextSize(key8, 18);
			AppFacade.setTextSize(key9, 18);
			AppFacade.setTextSize(key0, 18);
			AppFacade.setTextSize(key00, 18);

			backButton = (LinearLayout)rootView.findViewById(R.id.keyboard_back);
			searchButton = (Button)rootView.findViewById(R.id.keyboard_search);
			AppFacade.setTextSize(searchButton, 20);

			// Digit keys, key00, back and search all go to onClick, which tells them apart by id;
			// digits reach its final else branch.
			Button[] keys = { key0, key1, key2, key3, key4, key5, key6,
					key7, key8, key9 };
			for (Button btn : keys) {
				btn.setOnClickListener(this);
			}
			key00.setOnClickListener(this);
			backButton.setOnClickListener(this);
			searchButton.setOnClickListener(this);
			searchButton.setText(AppFacade
					.getFormattedString(R.string.com_talrotia_next));

			spinnerRow = (LinearLayout) rootView
					.findViewById(R.id.tableRowSpinner);
			keyLabel = (TextView) rootView.findViewById(R.id.tv_key);
			AppFacade.setTextSize(keyLabel, 18);
			AppFacade.setViewSize(rootView.findViewById(R.id.tv_arro), 20, 20);

			modeRow = rootView.findViewById(R.id.modeRow);
			defaultModeTab = rootView.findViewById(R.id.keyboardMode_default);
			qtyModeTab = rootView.findViewById(R.id.keyboardMode_qty);
			modeSwitcher = rootView.findViewById(R.id.viewSwitcher);
			buyingPowerText = rootView.findViewById(R.id.keyboard_pp);
			sellAllText = rootView.findViewById(R.id.keyboard_sell_all);

			buyTable = rootView.findViewById(R.id.buyTable);
			sellTable = rootView.findViewById(R.id.sellTable);

			buyFractions = new String[] {
					AppFacade.getFormattedString(R.string.buy_able_all), "¾", "½", "¼"
			};

			sellFractions = new String[] {
					AppFacade.getFormattedString(R.string.sell_able_all), "¾", "½", "¼"
			};

			defaultModeTab.setOnClickListener(this);
			qtyModeTab.setOnClickListener(this);

			AppFacade.setTextSize(rootView.findViewById(R.id.buy_able_title), 14);
			AppFacade.setTextSize(rootView.findViewById(R.id.sell_able_title), 14);
			AppFacade.setTextSize(buyingPowerText, 14);
			AppFacade.setTextSize(sellAllText, 14);

			// Created once and reused by every show; the dismiss listener runs however the popup
			// closes and gives back the title bar that show hid.
			popup = new PopupWindow(rootView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					TradeMainFragment listener = OrderKeyboard.this.listener;
					if(listener!= null){
						listener.showTitleBar();
					}
				}
			});
		}
	}

	public void setKeyboardListener(KeyboardListener keyboardListener) {
		this.keyboardListener = keyboardListener;
	}

	/**
	 * target and mode are stored before the layout switch because bindHint and getHintText read
	 * them; a popup already showing is not shown again, so a second call just retargets it.
	 */
	public void show(EditText target, int mode, Object stockCode) {
		if(listener!= null) listener.hideTitleBar();

		this.targetField = target;
		this.mode = mode;
		this.stockCode = stockCode;

		if (popup != null && popup.isShowing() == false) {
			popup.setBackgroundDrawable(new ColorDrawable());
			popup.setAnimationStyle(R.style.AnimationPopupWindow);
			popup.showAtLocation(target, Gravity.BOTTOM, 0, 0);
		}

		// Modes 1 and 2 leave the extra key's label to getHintText, called through bindHint.
		switch (mode) {
			case 1:
			case 2:
				spinnerRow.setVisibility(View.VISIBLE);
				bindHint(keyLabel);
				break;
			case 4:
				spinnerRow.setVisibility(View.GONE);
				key00.setText(".");
				break;
			case 6:
				spinnerRow.setVisibility(View.GONE);
				key00.setText(":");
				break;
			default:
				spinnerRow.setVisibility(View.GONE);
				key00.setText("00");
				break;
		}

		// Tabs appear only in modes 2 and 5; other modes force child 0 so a quantity tab from an
		// earlier show does not stay on screen.
		if(mode == 2 || mode == 5) {
			modeRow.setVisibility(View.VISIBLE);
			selectTab(savedTab);
			if(savedTab == 1) refreshQtyTables();
		} else {
			modeRow.setVisibility(View.GONE);
			if(modeSwitcher.getDisplayedChild() != 0) modeSwitcher.setDisplayedChild(0);
		}
	}

	@Override
	public void onClick(View v) {
		// Mode 0 means show has not yet chosen a target, so key presses are ignored.
		if (mode == 0)
			return;

		EditText targetTextbox = targetField;

		if (v.getId() == R.id.keyboard_back) {
			// get position and value.
			String displayTextbox = targetTextbox.getText().toString();
			int textLength = displayTextbox.length();
			int selectionStart = targetTextbox.getSelectionStart();
			int selectionEnd = targetTextbox.getSelectionEnd();
			// delete; a comma before the cursor goes together with the digit before it
			if (selectionStart == selectionEnd) {
				if (selectionStart > 0) {
					String checkB4Delete = String.valueOf(targetTextbox
							.getText().charAt(selectionStart - 1));

					if (checkB4Delete != null
							&& !checkB4Delete.equals("")
							&& checkB4Delete.equals(",")) {
						targetTextbox.getText().delete((selectionStart - 1) - 1,
								selectionEnd);

					} else {
						targetTextbox.getText().delete(selectionStart - 1,
								selectionEnd);
					}
				}
			} else {
				targetTextbox.getText().delete(selectionStart, selectionEnd);
			}

			// Handle , format
			if (mode == 2 || mode == 5) {
				if (!targetField.getText().toString().equals("")) {
					String _value = targetTextbox.getText().toString()
							.replaceAll(",", "");
					targetField.setText(qtyFormat.format(Long
							.valueOf(_value)));

					// set position
					int offset = (targetTextbox.getText().toString()
							.length() - textLength);
					int newLineposition = selectionStart + offset;
					if (newLineposition >= 0) {
						targetField.setSelection(newLineposition);
					} else {
						targetField.setSelection(0);
					}
				}
			}
		} else if (v.getId() == R.id.keyboard_00) {
			Button pressed = (Button) v;

			String key = (String) pressed.getText();
			// In modes 1 and 4 the key is "." and is inserted only if the text has no dot yet,
			// replacing any selection; mode 6 does the same with ":".
			if (mode == 1 || mode == 4) {// handle
				// .
				String _thisTextField = targetTextbox.getText().toString();
				if (_thisTextField.indexOf('.') < 0) {

					int selectionStart = targetTextbox.getSelectionStart();
					int selectionEnd = targetTextbox.getSelectionEnd();

					if (selectionEnd != selectionStart) { // selected some
						// string and then
						// hit key.
						targetTextbox.getText().delete(selectionStart,
								selectionEnd);
					}
					targetTextbox.getText().insert(selectionStart, key); // set
					// number.
				}
				return;
			} else if ( mode == 6) {
				String _thisTextField = targetTextbox.getText().toString();
				if (_thisTextField.indexOf(':') < 0) {

					int selectionStart = targetTextbox.getSelectionStart();
					int selectionEnd = targetTextbox.getSelectionEnd();

					if (selectionEnd != selectionStart) { // selected some
						// string and then
						// hit key.
						targetTextbox.getText().delete(selectionStart,
								selectionEnd);
					}
					targetTextbox.getText().insert(selectionStart, key); // set
					// number.
				}
			} else {
				// This branch inserts the key's text without the comma regrouping that the digit
				// branch applies.
				targetTextbox.getText().toString().length();

				String value = (String) pressed.getText();
				int selectionStart = targetTextbox
						.getSelectionStart();
				int selectionEnd = targetTextbox.getSelectionEnd();

				if (selectionEnd != selectionStart) { // selected some
					// string and then
					// hit key.
					targetTextbox.getText().delete(selectionStart,
							selectionEnd);
				}
				targetTextbox.getText().insert(selectionStart, value); // set
				// number.
			}
		} else if (v.getId() == R.id.keyboard_search) {
			dismissKeyboard();
		} else if (v.getId() == R.id.keyboardMode_default) {
			// The tab is switched only when it differs, so a repeated tap does not clear and
			// rebuild the tables.
			if (modeSwitcher.getDisplayedChild() != 0) {
				selectTab(0);
			}
		} else if (v.getId() == R.id.keyboardMode_qty) {
			if (modeSwitcher.getDisplayedChild() != 1) {
				selectTab(1);
				refreshQtyTables();
			}
		} else {
			// for number
			int lengthB4 = targetTextbox.getText().toString().length();

			Button pressed = (Button) v;
			String value = (String) pressed.getText();

			int selectionStart = targetTextbox.getSelectionStart();
			int selectionEnd = targetTextbox.getSelectionEnd();

			if (selectionEnd != selectionStart) { // selected some string and
				// then hit key.
				targetTextbox.getText().delete(selectionStart, selectionEnd);
			}
			targetTextbox.getText().insert(selectionStart, value); // set
			// number.

			/*
			 * Handle , format
			 */
			if (mode == 2 || mode == 5) {
				int qty = parseQty();
				targetField.setText(qtyFormat.format(qty));

				// set position
				int offset = (targetTextbox.getText().toString().length() - lengthB4);
				int newLineposition = selectionStart + offset;
				if (newLineposition > 0) {
					targetField.setSelection(newLineposition);
				} else {
					targetField.setSelection(1);
				}
			}
		}
	}

}
