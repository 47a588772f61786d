/*
 * Displays portfolio holdings as list rows and can expand one row into a quote panel with nominal,
 * bid and ask cells. Each row shows the holding's market, code, name, quantities and market value,
 * plus cost and unrealized P/L when the ShowCost setting allows. getView reuses rows through
 * ViewHolder, fills them with bindRow, and shows the expanded panel for the row matching
 * expandedStockCode, drawing the one cached quote over it when that quote matches. Row taps and
 * get-price taps store the chosen holding in the shared fields stock, selectedHolder and
 * lastStockKey, and ask the parent fragment to subscribe to quotes. updateQuote merges each pushed
 * record into the cache and redraws the list, and cell or sell taps then open an order through the
 * parent.
 */
package app.trade2;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import app.core2.SysSettings;
import app.log.AppFacade;
import app.msgtype.TradeStorage;
import app.quote7.QuoteRecord;

import com.talrotia.android.iq.trade.struct.ClientPortfolioStruct;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.MainHelper;
import com.ettrade.ssplus.android.mib.R;

import java.text.NumberFormat;
import java.util.ArrayList;

public class PortfolioOrderAdapter extends BaseAdapter {

	private ArrayList<ClientPortfolioStruct> items;
	private LayoutInflater inflater;

	/**
	 * Stock code of the one expanded row, or empty when none is expanded. It is compared by code
	 * only, without the exchange.
	 */
	public String expandedStockCode = "";
	/**
	 * Static, so every adapter instance shares it. Holds the exchange-plus-code key from
	 * buildSymbolCode for the stock last selected.
	 */
	public static String lastStockKey = "";

	/**
	 * Holder of the row last selected. clickListener reads prices from this holder, not from the
	 * row whose cell was tapped.
	 */
	public ViewHolder selectedHolder;
	/**
	 * getView draws the cached quote only while this is true. A row tap sets it, and collapsing a
	 * row or calling reset clears it.
	 */
	public Boolean quoteShown = false;
	/**
	 * Set when the get-price icon starts a request, and used to disable that icon on every bound
	 * row. Within this class only reset clears it.
	 */
	public Boolean requestPending = false;
	private MyListViewItemNoMove listView;
	/**
	 * When true, formatProfit returns a percentage of cost instead of an amount.
	 */
	public boolean percentMode = false;
	/**
	 * Switches market value to the exchange-rate-divided form and changes the currency labels in
	 * bindRow. It also keeps formatProfit's rate at 1.
	 */
	public boolean convertToHkd = false;

	// Theme colors of the nominal/bid/ask cells: border colors (resolved from
	// com_talrotia_trade_{norminal,buy,sell}_border) and background colors.
	private int normalBorderColor;
	private int buyBorderColor;
	private int sellBorderColor;
	private int generalBgColor;
	private int buyBgColor;
	private int sellBgColor;

	/**
	 * Holding last selected. gotoOrderFragment passes it to the parent, and the US date-type
	 * branch in getView reads its exchange.
	 */
	private ClientPortfolioStruct stock;
	/**
	 * Single cached quote built up by updateQuote. getView draws it only on the row whose key
	 * matches its code.
	 */
	private QuoteRecord quote;
	private PortfolioFragment parent;
	private View.OnClickListener clickListener;

	/**
	 * Caches the row's view lookups. initHolder stores it as the row's tag, and getView reads it
	 * back from recycled rows.
	 */
	static class ViewHolder {
		LinearLayout rowLayout,
				expandLayout;
		TransTextView stockMarket, stockCode, stockOnHand, sellableQty,
				mktValue, sellButton, mktCurrency,
				unrealizedPl, unrealizedPlCcy, cost,
				costCcy,
				bidText,
				askText,
				nominalText,
				quoteDiff,
				quoteDiffBy,
				bidDateType,
				askDateType,
				nominalLabel,
				currencyLabel;
		LinearLayout nominalLayout,
				bidLayout,
				askLayout,
				mktCell,
				costCell, unrealizedPlCell,
				emptyCell;
		ImageView getPriceIcon,
				nominalArrow;
		androidx.appcompat.widget.AppCompatTextView stockName;
	}

	/**
	 * Builds one click listener that all rows share for their nominal, bid and ask cells. It then
	 * resolves the six theme colors from the current activity, using white when an attribute is
	 * missing.
	 */
	public PortfolioOrderAdapter(PortfolioFragment parent, ArrayList<ClientPortfolioStruct> items, LayoutInflater inflater, MyListViewItemNoMove listVIew) {
		this.parent = parent;
		this.items = items;
		this.inflater = inflater;
		this.listView = listVIew;
		clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The nominal cell opens a buy at the nominal price, the bid cell a buy at the
				// bid, and the ask cell a sell at the ask. The "-" placeholder becomes an empty
				// price, and any other id opens a sell with no price.
				switch (view.getId()) {
					case R.id.nominal_ll :
						gotoOrderFragment(selectedHolder.nominalText.getText().toString(), "B");
						break;
					case R.id.bid_ll :
						gotoOrderFragment(selectedHolder.bidText.getText().equals("-") ? "" : selectedHolder.bidText.getText().toString(), "B");
						break;
					case R.id.ask_ll :
						gotoOrderFragment(selectedHolder.askText.getText().equals("-") ? "" : selectedHolder.askText.getText().toString(), "S");
						break;
					default :
						//selling
						gotoOrderFragment("", "S");
						break;
				}
			}
		};
		// The order of this attribute array sets the getColor indices 0 to 5 below.
		TypedArray attrs = AppFacade.getCurrentActivity().obtainStyledAttributes(new int[] {R.attr.com_talrotia_trade_norminal_border, R.attr.com_talrotia_trade_buy_border, R.attr.com_talrotia_trade_sell_border, R.attr.com_talrotia_general_bg, R.attr.com_talrotia_trade_buy_bg, R.attr.com_talrotia_trade_sell_bg});
		normalBorderColor = attrs.getColor(0, Color.WHITE);
		buyBorderColor = attrs.getColor(1, Color.WHITE);
		sellBorderColor = attrs.getColor(2, Color.WHITE);
		generalBgColor = attrs.getColor(3, Color.WHITE);
		buyBgColor = attrs.getColor(4, Color.WHITE);
		sellBgColor = attrs.getColor(5, Color.WHITE);
		// Releases the TypedArray. Its values must be read before this call.
		attrs.recycle();
	}

	/**
	 * Sends the shared stock field, not the tapped row's item, so a stock must already have been
	 * selected.
	 */
	private void gotoOrderFragment(String price, String type) {
		String action = type;
		parent.openTradeOrder(stock, price, false, action, false);

	}

	/**
	 * Runs only for newly inflated rows. It looks up each view once, sizes the two icons, applies
	 * the cell colors, and tags the row with the holder so that recycled rows skip all of this.
	 */
	private void initHolder(final ViewHolder holder, View convertView) {
		holder.mktCurrency = (TransTextView) convertView.findViewById(R.id.order_mkt_cuy);
		holder.stockOnHand = (TransTextView) convertView.findViewById(R.id.order_stockonhand);
		holder.sellableQty = (TransTextView) convertView.findViewById(R.id.order_sellable_qty);
		holder.expandLayout = (LinearLayout) convertView.findViewById(R.id.expand_ll);
		holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.linearLayout);
		holder.stockMarket = (TransTextView) convertView.findViewById(R.id.order_stock_market);
		holder.stockCode = (TransTextView) convertView.findViewById(R.id.order_stock_code);
		holder.stockName = convertView.findViewById(R.id.order_stock_name);
		holder.sellButton = (TransTextView) convertView.findViewById(R.id.order_sell);
		holder.mktValue = (TransTextView) convertView.findViewById(R.id.order_mkt_value);

		holder.bidText = (TransTextView) convertView.findViewById(R.id.quote_bid_text);
		holder.askText = (TransTextView) convertView.findViewById(R.id.quote_ask_text);
		holder.nominalText = (TransTextView) convertView.findViewById(R.id.quote_nominal_text);

		holder.nominalLayout = (LinearLayout) convertView.findViewById(R.id.nominal_ll);
		holder.bidLayout = (LinearLayout) convertView.findViewById(R.id.bid_ll);
		holder.askLayout = (LinearLayout) convertView.findViewById(R.id.ask_ll);
		holder.getPriceIcon = (ImageView) convertView.findViewById(R.id.iv_getprice);
		holder.nominalArrow = (ImageView) convertView.findViewById(R.id.iv_nominal_arrow);
		AppFacade.setViewSize(holder.getPriceIcon, 30, 30);
		AppFacade.setViewSize(holder.nominalArrow, 15, 15);
		holder.quoteDiff = (TransTextView) convertView.findViewById(R.id.ord_quotediff);
		holder.quoteDiffBy = (TransTextView) convertView.findViewById(R.id.ord_quotediffby);

		holder.bidDateType = (TransTextView) convertView.findViewById(R.id.bid_date_type);
		holder.askDateType = (TransTextView) convertView.findViewById(R.id.ask_date_type);

		holder.nominalLabel = (TransTextView) convertView.findViewById(R.id.tv_nominal);
		holder.currencyLabel = (TransTextView) convertView.findViewById(R.id.tv_ccy);

		holder.mktCell = (LinearLayout) convertView.findViewById(R.id.order_mkt_cell);
		holder.costCell = (LinearLayout) convertView.findViewById(R.id.order_cost_cell);
		holder.cost = (TransTextView) convertView.findViewById(R.id.order_cost);
		holder.costCcy = (TransTextView) convertView.findViewById(R.id.order_cost_ccy);
		holder.unrealizedPlCell = (LinearLayout) convertView.findViewById(R.id.order_unrealizedPL_cell);
		holder.unrealizedPlCcy = (TransTextView) convertView.findViewById(R.id.order_unrealizedPL_ccy);
		holder.unrealizedPl = (TransTextView) convertView.findViewById(R.id.order_unrealizedPL);
		holder.emptyCell = (LinearLayout) convertView.findViewById(R.id.empty_cell);
		applyCellColors(holder);
		convertView.setTag(holder);
	}

	/**
	 * Exchange codes compared against item.getExchangeCode(), plus the ShowCost setting value that
	 * turns on the cost cells.
	 */
	private static final String FILTER_HKG = "HKG";
	private static final String FILTER_ASHG = "ASHG";
	private static final String FILTER_US = "US";
	private static final String SETTING_SHOW_COST = "Y";

	/** Divides the market value by the currency's exchange rate and formats it,
		or returns "-" if it cannot be parsed (e.g. null or non-numeric). */
	private String formatMarketValue(ClientPortfolioStruct item) {
		try {
			return TradeUtil.formatAmount(Double.parseDouble(TradeUtil.removeCommas(item.getMktValue())) / TradeStorage.getExRate(item.getCurrency()));
		} catch (Exception e) {
			return "-";
		}
	}

	/**
	 * In amount mode the result is (nominal − cost) × stockOnHand × exRate. For example, nominal
	 * 12.5, cost 10, 1000 shares and rate 1 give 2500. Cost is parsed from its formatPrice3 text,
	 * so the math uses the displayed cost. Parse failures are not caught and propagate to bindRow.
	 */
	private String formatProfit(ClientPortfolioStruct item) {
		double cost = Double.parseDouble(TradeUtil.removeCommas(TradeUtil.formatPrice3(item.getCost())));
		long stockOnHand = Long.parseLong(TradeUtil.removeCommas(item.getStockOnHand()));
		// A percent instance multiplies by 100 when formatting. For example, 0.25 becomes
		// "25.00%".
		NumberFormat format = NumberFormat.getPercentInstance();
		format.setMinimumFractionDigits(2);
		// The rate stays 1 in percentMode and when convertToHkd is set. Otherwise the currency's
		// rate from getExRate is applied.
		double exRate = 1;
        double nominal;
		// In amount mode the three branches together cover every exchange code, so each call
		// returns here. The code after this block therefore runs only in percentMode.
		if (!percentMode) {
			if (!convertToHkd) {
				exRate = TradeStorage.getExRate(item.getCurrency());
			}
			if (item.getExchangeCode().equals(FILTER_HKG)) {
				nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
				return TradeUtil.formatAmount((nominal - cost) * stockOnHand * exRate);
			} else if (item.getExchangeCode().equals(FILTER_ASHG)) {
				nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
				return TradeUtil.formatAmount((nominal - cost) * stockOnHand * exRate);
			} else if (!item.getExchangeCode().equals(FILTER_HKG) && !item.getExchangeCode().equals(FILTER_ASHG)) {
				if (item.isPrevClose()) {
					nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
				} else {
					nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
				}
				return TradeUtil.formatAmount((nominal - cost) * stockOnHand * exRate);
			}
		}

		if (item.getExchangeCode().equals(FILTER_HKG)) {
			nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
		} else if (item.getExchangeCode().equals(FILTER_ASHG)) {
			nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
		} else if (!item.getExchangeCode().equals(FILTER_HKG) && !item.getExchangeCode().equals(FILTER_ASHG)) {
			if (item.isPrevClose()) {
				nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
			} else {
				nominal = Double.parseDouble(TradeUtil.removeCommas(item.getNominal()));
			}                
		} else {
		    nominal = 0;
		}
		// A zero cost gives "-" and avoids dividing by zero. For example, nominal 12.5 and cost 10
		// give (12.5 − 10) / 10 = 0.25, shown as "25.00%".
		return cost == 0 ? "-" : format.format((nominal - cost) / cost);
	}

	/**
	 * Resets the quote cells to placeholders. Their "-" texts are what clickListener maps to an
	 * empty price.
	 */
	private void clearQuote(ViewHolder holder) {
		holder.nominalText.setText("-");
		holder.quoteDiff.setText("");
		holder.quoteDiffBy.setText("");
		holder.bidText.setText("-");
		holder.askText.setText("-");
		holder.nominalArrow.setVisibility(View.INVISIBLE);
		holder.bidDateType.setVisibility(View.GONE);
		holder.askDateType.setVisibility(View.GONE);
	}

	/** Remembers the row's stock and holder and requests a quote
		subscription for the stock. */
	private void selectStock(ClientPortfolioStruct item, ViewHolder holder) {
		// Records the key, holder and holding that later clicks and the quote overlay rely on,
		// before the subscription request goes out.
		lastStockKey = TradeUtil.buildSymbolCode(item.getExchangeCode(), item.getStockCode());
		selectedHolder = holder;
		stock = item;
		parent.subscribeQuote(item.getStockCode(), item.getExchangeCode());
	}

	private void applyCellColors(ViewHolder v) {
		// Nominal cell: neutral (com_talrotia_general_bg fill, com_talrotia_trade_norminal_border)
		TradeUtil.setRoundedBackground(v.nominalLayout, generalBgColor, normalBorderColor, 1, 2);
		// Bid cell: buy-colored
		TradeUtil.setRoundedBackground(v.bidLayout, buyBgColor, buyBorderColor, 1, 2);
		// Ask cell: sell-colored
		TradeUtil.setRoundedBackground(v.askLayout, sellBgColor, sellBorderColor, 1, 2);
	}

	/**
	 * Sell and the quote-cell listeners are enabled only when the sellable quantity parses above
	 * zero and the exchange passes isInFilterList. Unparseable text counts as -1. The else branch
	 * removes the listeners so that a recycled row does not keep those of a sellable holding.
	 */
	private void bindRow(final ViewHolder holder, final ClientPortfolioStruct item) {
		if (TradeUtil.parseIntOrDefault(TradeUtil.removeCommas(item.getSellableQty()), -1) > 0 && TradeUtil.isInFilterList(item.getExchangeCode())){
			holder.sellButton.setEnabled(true);
			holder.nominalLayout.setOnClickListener(clickListener);
			holder.bidLayout.setOnClickListener(clickListener);
			holder.askLayout.setOnClickListener(clickListener);
			holder.sellButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses this row's own item and its nominal price, not the shared stock. The
					// third argument is true for every exchange except US.
					parent.openTradeOrder(item, item.getNominal(), !item.getExchangeCode().equals(FILTER_US), "S", true);
				}
			});
		} else {
			holder.sellButton.setEnabled(false);
			holder.nominalLayout.setOnClickListener(null);
            holder.bidLayout.setOnClickListener(null);
            holder.askLayout.setOnClickListener(null);
		}
		// Bid and ask show for HKG and ASHG holdings, and for US holdings only when the parent
		// enables US. Otherwise they are INVISIBLE, which keeps their layout space.
		if (!TradeUtil.isNotAshgOrHkg(item.getExchangeCode())) {
			holder.bidLayout.setVisibility(View.VISIBLE);
			holder.askLayout.setVisibility(View.VISIBLE);
		} else if (item.getExchangeCode().equals(FILTER_US) && parent.usEnabled) {
			holder.bidLayout.setVisibility(View.VISIBLE);
			holder.askLayout.setVisibility(View.VISIBLE);
		} else {
			holder.bidLayout.setVisibility(View.INVISIBLE);
			holder.askLayout.setVisibility(View.INVISIBLE);
		}
		holder.stockMarket.setText(TradeUtil.getFilterName(item.getExchangeCode(), AppFacade.getCurrentActivity()));
		holder.stockMarket.setBackgroundColor(TradeUtil.getExchangeColor(item.getExchangeCode(), AppFacade.getAppContext()));
		AppFacade.setViewSize(holder.stockMarket, 25, ViewGroup.LayoutParams.MATCH_PARENT);
		AppFacade.setTextSize(holder.stockMarket, 16.0F);
		holder.stockCode.setText(item.getStockCode());
		holder.stockName.setText(item.getStockName());
		holder.nominalText.setText(TradeUtil.formatPriceString(item.getNominal()));
		holder.stockOnHand.setText(item.getStockOnHand());
		holder.sellableQty.setText(item.getSellableQty());
		// In HKD mode the raw market value is divided by the currency's rate, and any parse
		// failure shows "-".
		holder.mktValue.setText(convertToHkd ? formatMarketValue(item) : item.getMktValue());
		final String currency = item.getCurrency();
		if (convertToHkd) {
			holder.mktCurrency.setText(currency);
		} else {
			holder.mktCurrency.setText("HKD");
		}

		// The cost, P/L and spacer cells appear only when the setting equals "Y". A null or any
		// other value hides them with GONE.
		String showCost = SysSettings.getSetting(SysSettings.SettingKey.ShowCost);
		// cost
		if (showCost != null && showCost.equals(SETTING_SHOW_COST)) {
			holder.costCell.setVisibility(View.VISIBLE);
			holder.unrealizedPlCell.setVisibility(View.VISIBLE);
			holder.emptyCell.setVisibility(View.VISIBLE);
			holder.cost.setText(TradeUtil.formatPrice3(item.getCost()));

			if (item.getCurrency() != null && item.getCurrency().length() > 0) {
				holder.costCcy.setText(currency);
			} else {
				holder.costCcy.setText("");
			}

			holder.unrealizedPl.setText(formatProfit(item));
			if (convertToHkd) {
				holder.unrealizedPlCcy.setText(currency);
			} else {
				holder.unrealizedPlCcy.setText("HKD");
			}
		} else {
			holder.costCell.setVisibility(View.GONE);
			holder.unrealizedPlCell.setVisibility(View.GONE);
			holder.emptyCell.setVisibility(View.GONE);
		}

		// Previous-close holdings get the previous-close label, ASHG holdings the last-price
		// label, and all others the nominal label.
		if (item.isPrevClose()) {
			holder.nominalLabel.setText(AppFacade.getFormattedString(R.string.portfolio_stock_previousClose));
		} else {
		    if (item.getExchangeCode().equals(FILTER_ASHG)) {
		        holder.nominalLabel.setText(AppFacade.getFormattedString(R.string.portfolio_stock_lastPrice));
            } else {
                holder.nominalLabel.setText(AppFacade.getFormattedString(R.string.portfolio_stock_nominal));
            }
		}
		holder.currencyLabel.setText("(" + currency + ")");

		// Mirrors requestPending, so recycled rows also show the icon disabled while a request is
		// outstanding.
		if (!requestPending) {
			holder.getPriceIcon.setEnabled(true);
		} else {
			holder.getPriceIcon.setEnabled(false);
		}

		// Every tap sets quoteShown, but only the first tap before reset selects the stock and
		// subscribes, because requestPending blocks later ones.
		holder.getPriceIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quoteShown = true;

				if (!requestPending) {
					requestPending = true;
					holder.getPriceIcon.setEnabled(false);
					selectStock(item, holder);
				}
			}
		});
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Binds the row, sets its expansion state and icon visibility, clears old quote values,
	 * installs the row tap handler, and finally draws the cached quote when it matches.
	 */
	@SuppressWarnings("ConstantConditions")
	@Override
	public View getView(final int position, View convertView, ViewGroup group) {
		final ViewHolder holder;
		// A null convertView means a new row to inflate. Otherwise the holder is taken from the
		// recycled row's tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.com_talrotia_trade_profoil_listitem, group, false);
			holder = new ViewHolder();
			initHolder(holder, convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String stockCode = items.get(position).getStockCode();

		if (holder != null && items.size() > 0) {
			bindRow(holder, items.get(position));
		}
		// Only the row whose code equals expandedStockCode shows its expand panel. All others are
		// set to GONE.
		if (expandedStockCode.equals(items.get(position).getStockCode())) {
			holder.expandLayout.setVisibility(View.VISIBLE);
		} else {
			holder.expandLayout.setVisibility(View.GONE);
		}
		// For US holdings with US enabled, the icon's visibility follows isUSRT. In the other
		// branch the icon is only ever hidden, never made visible.
		if (parent.usEnabled && items.get(position).getExchangeCode().equals(FILTER_US)) {
			holder.getPriceIcon.setVisibility(parent.isUSRT ? View.VISIBLE : View.INVISIBLE);
		} else {
			if (!parent.isRT || MainHelper.getAccountId().equals("0")) {
				holder.getPriceIcon.setVisibility(View.INVISIBLE);
			}
		}

		// Clears the quote cells on every bind so that a recycled row never shows another stock's
		// prices. The overlay below redraws them if the quote matches.
		clearQuote(holder);

		final ViewHolder rowHolder = holder;
		// Tapping the expanded row collapses it. Tapping any other row expands it and selects its
		// stock. For HKG in real-time mode with an account id other than "0", the stock is
		// recorded without subscribing, leaving the request to the get-price icon.
		holder.rowLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String stockCode = items.get(position).getStockCode();
				// Posted so that the selection is applied after the list finishes its current
				// layout pass.
				listView.post(new Runnable() {
					public void run() {
						listView.setSelection(position);
					}
				});

				// Whenever some row was expanded, drops the cached quote and blanks this row's
				// cells, so stale prices never show on the newly chosen row.
				if (!expandedStockCode.equals("")) {
					quote = null;
					clearQuote(rowHolder);
				}

				if (expandedStockCode.equals(stockCode)) {
					expandedStockCode = "";
					quoteShown = false;
				} else {
					if (TradeUtil.isHkg(items.get(position).getExchangeCode()) && parent.isRT && !MainHelper.getAccountId().equals("0")) {
						PortfolioOrderAdapter.lastStockKey = TradeUtil.buildSymbolCode(items.get(position).getExchangeCode(), items.get(position).getStockCode());
						stock = items.get(position);
						selectedHolder = rowHolder;
					} else if (parent.isDL) {
						quoteShown = true;
						selectStock(items.get(position), rowHolder);
					} else {
						quoteShown = true;
						selectStock(items.get(position), rowHolder);
					}
					expandedStockCode = stockCode;
				}
				// Rebinds every visible row so the expansion and the cleared quote take effect at
				// once.
				notifyDataSetChanged();
			}
		});
		// set quote display values
		String key = TradeUtil.buildSymbolCode(items.get(position).getExchangeCode(), expandedStockCode);
		// The key joins this row's exchange with the expanded code. The overlay needs that key to
		// equal the cached quote's code and also needs quoteShown.
		if (quote != null && key.equals(quote.getCode()) && quoteShown) {
			if (quote.getNominal() != null) {
				holder.nominalText.setText(TradeUtil.formatPriceString(quote.getNominal()));
				// The casts read the result array as [0] text color, [1] arrow drawable and [2]
				// arrow visibility.
				Object[] result = AppFacade.buildPriceStyle(AppFacade.getAppContext(), quote.getChg());
				holder.nominalText.setTextColor((int) result[0]);
				holder.quoteDiff.setTextColor((int) result[0]);
				holder.quoteDiffBy.setTextColor((int) result[0]);
				holder.nominalArrow.setImageDrawable((Drawable) result[1]);
				holder.nominalArrow.setVisibility((int) result[2]);
			}

			// A bid is shown only when it is non-empty and parses above zero. Zero shows "-",
			// which clickListener turns into an empty price.
			if (!TradeUtil.isEmptyValue(quote.getBid()) && Double.parseDouble(quote.getBid()) > 0){
				holder.bidText.setText(quote.getBid());
			} else {
				holder.bidText.setText("-");
			}
			if (!TradeUtil.isEmptyValue(quote.getAsk()) && Double.parseDouble(quote.getAsk()) > 0) {
				holder.askText.setText(quote.getAsk());
			} else {
				holder.askText.setText("-");
			}

			if (quote.getChg() != null) {
				holder.quoteDiff.setText(quote.getChg());
			}
			if (quote.getChgPer() != null) {
				holder.quoteDiffBy.setText(quote.getChgPer());
			}

			// HKG rows show the DL tag when the account id is "0" or the parent is in DL mode, and
			// otherwise the RT tag.
			if (items.get(position).getExchangeCode().equals(FILTER_HKG)) {
				holder.bidDateType.setVisibility(View.VISIBLE);
				holder.askDateType.setVisibility(View.VISIBLE);
				if (parent.isRT) {
					if (!MainHelper.getAccountId().equals("0")) {
						holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
						holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
					} else {
						holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
						holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
					}
				} else if (parent.isDL) {
					holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
					holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
				} else {
					holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
					holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
				}
			} else if (parent.usEnabled && stock.getExchangeCode().equals(FILTER_US)) {
				holder.bidDateType.setVisibility(View.VISIBLE);
				holder.askDateType.setVisibility(View.VISIBLE);
				if (parent.isUSDL) {
					holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
					holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_dl));
				} else {
					holder.bidDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
					holder.askDateType.setText(AppFacade.getFormattedString(R.string.com_talrotia_quote_rt));
				}
			}
		}
		return convertView;
	}

	/* ======================================================
	 * Helpers
	 * ====================================================== */

	void reset() {
		expandedStockCode = "";
		quoteShown = requestPending = false;
	}

	/**
	 * Replaces the list reference, not its contents, then rebinds all rows.
	 */
	public void setItems(ArrayList<ClientPortfolioStruct> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	/**
	 * Notify quote updating
	 */
	protected void updateQuote(QuoteRecord quote) {
		// Merges instead of replacing. Code is always overwritten, while bid and ask are taken
		// when flagged as changed or non-empty, so a bid changed to empty clears the cached one.
		// Nominal, change and change percent are kept when the update leaves them empty, so
		// partial pushes don't blank the panel.
		if (this.quote == null) {
			this.quote = new QuoteRecord();
		}
		this.quote.setCode(quote.getCode());
		if (quote.isBidChanged() || !TradeUtil.isEmptyValue(quote.getBid())) {
			this.quote.setBid(quote.getBid());
		}
		if (quote.isAskChanged() || !TradeUtil.isEmptyValue(quote.getAsk())) {
			this.quote.setAsk(quote.getAsk());
		}
		if (!TradeUtil.isEmptyValue(quote.getNominal())) {
			this.quote.setNominal(quote.getNominal());
		}
		if (!TradeUtil.isEmptyValue(quote.getChgPer())) {
			this.quote.setChgPer(quote.getChgPer());
		}
		if (!TradeUtil.isEmptyValue(quote.getChg())) {
			this.quote.setChg(quote.getChg());
		}
		notifyDataSetChanged();
	}

}
