/*
 * Static helpers for a trading screen: tick-size price stepping and validation, lot-size rounding,
 * number and date formatting, JSON and pipe-delimited parsing, and shared dialogs. Two sets of
 * spread tables are kept. The tables inside chinaSpread drive getPriceUp, getPriceDown and
 * isValidPrice, while spreadTableList drives the getNearestPrice methods and isTickAligned;
 * requestSpreadTables fills it through parseSpreadTables, and defaultSpread replaces it once
 * usingFallbackSpread is set. Exchange rules flow from requestExchangeSetting through
 * saveExchangeSetting and parseExchangeSetting into the public allowModifyMap, orderTypeMap and
 * defaultOrderTypeMap, which isOrderAllowed reads. Both downloads keep their last good reply in
 * the "PrefAll" preferences and reparse it when a reply is missing or unusable. Until
 * parseSpreadTables succeeds, a type missing from spreadTableList makes the nearest-price methods
 * return the price unchanged and makes isTickAligned return true.
 */
package app.trade2;

import com.android.volley.VolleyError;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talrotia.android.iq.nstd.msg.Order;
import com.talrotia.android.iq.trade.globalsearch.ResponseJson;
import com.talrotia.android.iq.trade.globalsearch.Securities;
import com.talrotia.android.iq.trade.struct.ChinaSpread;
import com.talrotia.android.iq.trade.struct.Spread;
import com.talrotia.android.iq.trade.struct.Spread.SpreadTable;
import com.talrotia.android.iq.trade.struct.Spread.SpreadUnit;
import com.talrotia.android.iq.trade.struct.StockInfoStruct;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.TradeMsgDialog;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuIconManager;
import com.android.volley.Response;
import com.ettrade.ssplus.android.mib.R;
import com.google.gson.Gson;

import app.core2.LoginParams;
import app.core4.MultiLangQuote;
import app.core4.PdfDownloadTask;
import app.log.AppFacade;
import app.log.DesEncryptor;
import app.log.Logger;
import app.login.LoginView;
import app.msgtype.TradeStorage;
import app.portfolio.PortfolioItem;
import app.quote7.QuoteRecord;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TradeUtil {
	/**
	 * The dialogs are held in static fields so that a repeated show request reuses the instance
	 * already on screen; the dismiss methods null the field, so the next show builds a fresh
	 * dialog.
	 */
	private static TradeMsgDialog loadingDialog;
	private static TradeMsgDialog confirmDialog;
	private static TradeMsgDialog errorDialog;
	private static final String TAG = "TradeUtil";
	/**
	 * Tick remainders are compared after formatting to three decimals with no integer digits, so
	 * zero prints as ".000", and any remainder that rounds to zero at three places counts as
	 * aligned.
	 */
	private static final NumberFormat spreadFormat = new DecimalFormat(".000");
	private static final Spread defaultSpread = new Spread();
	/**
	 * parseSpreadTables sets this when neither a new reply nor the stored copy parses; while it is
	 * true, the getNearestPrice methods and isTickAligned read defaultSpread's tables instead of
	 * spreadTableList.
	 */
	private static boolean usingFallbackSpread = false;
	/**
	 * Only parseSpreadTables fills this list, and it clears the list before each parse.
	 */
	private static final ArrayList<SpreadTable> spreadTableList = new ArrayList<Spread.SpreadTable>();
	private static Map<Integer, StockInfoStruct> stockInfoCache = new HashMap<Integer, StockInfoStruct>();

	private static final NumberFormat moneyFormat2 = new DecimalFormat("#,##0.00");
	private static final NumberFormat priceFormat3 = new DecimalFormat("#,##0.000");
	private static final NumberFormat plainPriceFormat = new DecimalFormat("#0.000");
	private static final NumberFormat quantityFormat = new DecimalFormat("#,###");
	private static final NumberFormat wholeNumberFormat = new DecimalFormat("#,##0");
	private static final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd(EEE) hh:mm");
	private static final SimpleDateFormat compactDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
	private static final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	public static Map<String, PdfDownloadTask> activeDownloads = new HashMap<String, PdfDownloadTask>();
	public static List<MultiLangQuote> queuedDownloads = new ArrayList<MultiLangQuote>();
	public static Map<String, String> queuedDownloadUrls = new HashMap<String, String>();
	private static final NumberFormat rawNumberFormat = new DecimalFormat("#0.000000");
	private static final NumberFormat plainTwoDecimalFormat = new DecimalFormat("#0.00");
	private static final NumberFormat groupedIntFormat = new DecimalFormat("#,###");
	/**
	 * getPriceUp, getPriceDown and isValidPrice read only these tables and never read the
	 * downloaded spreadTableList.
	 */
	private static final ChinaSpread chinaSpread = new ChinaSpread();

	/**
	 * Uses the app-specific directory on external storage when it is mounted and otherwise the
	 * internal files directory; index is not read.
	 */
	public static String getStoragePath(int index,Context ctx){

		if(!isExternalStorageMounted()){
			return ctx.getFilesDir().toString() ;
		}else{
			return  ctx.getExternalFilesDir(null).getAbsolutePath();
		}

	}

	/**
	 * True for any exchange id other than "ASHG" and "HKG"; a null id throws NullPointerException.
	 */
	public static boolean isNotAshgOrHkg(String exchgId) {
		if(!exchgId.equals("ASHG") && !exchgId.equals("HKG"))
			return true;
		else
			return false;
	}

	/**
	 * Maps a currency code through the configured alias map and returns the code itself when it
	 * has no alias.
	 */
	public static String getDisplayName(String currency) {

		Map<String, String> cCodeMap = AppConfig.currencyAliasMap;
		if (cCodeMap.containsKey(currency))
			return cCodeMap.get(currency);

		return currency;
	}
	public static boolean isHkg(String exchgId) {
		if(exchgId.equals("HKG")) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Steps a price one tick down using the chinaSpread table whose type equals spreadType. A type
	 * that is negative, above the table count or absent from the list returns the price unchanged.
	 */
	public static double getPriceDown(int spreadType, double price) {
		BigDecimal spread = new BigDecimal("0.0");
		BigDecimal modulus = new BigDecimal("0.0");
		BigDecimal ordPrice = new BigDecimal(Double.toString(price));
		// The bound check compares the type against the number of tables, not against the type
		// values, so the later search still has to confirm a table with this type exists.
		if (spreadType > chinaSpread.tableList.size() || spreadType < 0) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
						"getPriceDown: Unable to found spread, spreadCode==")
						.append(spreadType);
				Logger.log(TAG, stringBuilder.toString());
			}
			return price;
		} else {
			SpreadTable foundSpreadTable = null;
			Iterator<SpreadTable> iter = chinaSpread.tableList.iterator();
			do {
				if (iter.hasNext()) {
					SpreadTable tmpTable = (SpreadTable)iter.next();
					if (tmpTable.type == spreadType) {
						foundSpreadTable = tmpTable;
						break;
					}
				} else {
					break;
				}
			}
			while (true);
			if (foundSpreadTable == null) {
				if (Log.isLoggable("TradeUtil", Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
							"getPriceDown: table.type() != spreadCode(")).append(spreadType).append(")");
					Logger.log("TradeUtil", stringBuilder.toString());
				}
				return price;
			}
			SpreadUnit spreadUnit = (SpreadUnit)foundSpreadTable.list.get(foundSpreadTable.list
					.size() - 1);
			SpreadUnit firstSpreadUnit = (SpreadUnit)foundSpreadTable.list
					.get(0);
			// A price at or below the table start is clamped to the first unit's priceFrom instead
			// of being stepped.
			if (price <= firstSpreadUnit.priceFrom) {
				return firstSpreadUnit.priceFrom;
			}
			for (int i = 0; i < foundSpreadTable.list.size(); i++) {
				SpreadUnit tmpSpreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(i);
				// Units starting at or above the price are skipped, so a price on a band boundary
				// uses the lower band's tick. The last unit is also chosen for prices above its
				// priceTo, so such prices keep stepping by that tick rather than being clamped.
				if (tmpSpreadUnit.priceFrom >= price)
					continue;
				if (price <= tmpSpreadUnit.priceTo || (tmpSpreadUnit.priceTo < price) &&
						i == foundSpreadTable.list.size() - 1) {
					spread = new BigDecimal(
							Double.toString(tmpSpreadUnit.spreadValue));
					// This is the distance from the band start, taken modulo the tick. For
					// example, a band from 0.25 with tick 0.005 and a price of 0.263 gives 0.003.
					// A remainder that formats the same as the tick is treated as zero.
					modulus = ordPrice.subtract(
							new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
					if (spreadFormat.format(modulus.doubleValue())
							.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
						modulus = new BigDecimal("0.0");
					}
					break;
				}
			}
			// An aligned price (remainder ".000") drops a whole tick, so 0.265 gives 0.260; an
			// unaligned one drops only to the tick below it, so 0.263 gives 0.260. If no unit
			// matched, spread and modulus are still zero and the price comes back unchanged.
			return spreadFormat.format(modulus.doubleValue()).equals(".000") ?
					ordPrice.subtract(spread).doubleValue() :
						ordPrice.subtract(modulus).doubleValue();
		}
	}

	public static boolean isJsonObjectString(String res) {
		return res.startsWith("{") && res.endsWith("}");
	}

	/**
	 * Steps a price one tick up using the chinaSpread table whose type equals spreadType. A
	 * negative, out-of-range or absent type returns the price unchanged.
	 */
	public static double getPriceUp(int spreadType, double price) {
		BigDecimal spread = new BigDecimal("0.0");
		BigDecimal modulus = new BigDecimal("0.0");
		BigDecimal ordPrice = new BigDecimal(Double.toString(price));
		if (spreadType > chinaSpread.tableList.size() || spreadType < 0) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
						"getPriceUp: Unable to found spread, spreadCode=")
						.append(spreadType);
				Logger.log(TAG, stringBuilder.toString());
			}
			return price;
		} else {
			SpreadTable foundSpreadTable = null;
			Iterator<SpreadTable> iter = chinaSpread.tableList.iterator();
			do {
				if (iter.hasNext()) {
					SpreadTable tmpTable = (SpreadTable)iter.next();
					if (tmpTable.type == spreadType) {
						foundSpreadTable = tmpTable;
						break;
					}
				} else {
					break;
				}
			}
			while (true);
			if (foundSpreadTable == null) {
				if (Log.isLoggable(TAG, Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
							"getPriceUp: table.type() != spreadCode(")).append(spreadType).append(")");
					Logger.log(TAG, stringBuilder.toString());
				}
				return price;
			}
			SpreadUnit spreadUnit = (SpreadUnit)foundSpreadTable.list.get(foundSpreadTable.list
					.size() - 1);
			SpreadUnit firstSpreadUnit = (SpreadUnit)foundSpreadTable.list
					.get(0);
			// A price below the table start snaps up to the first unit's priceFrom, while a price
			// exactly at the start steps normally.
			if (price < firstSpreadUnit.priceFrom) {
				return firstSpreadUnit.priceFrom;
			}
			for (int i = 0; i < foundSpreadTable.list.size(); i++) {
				SpreadUnit tmpSpreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(i);
				// Bands are half-open [priceFrom, priceTo), so a boundary price uses the upper
				// band's tick. The last unit also serves prices at or above its priceTo, so those
				// keep rising by its tick.
				if (tmpSpreadUnit.priceFrom > price)
					continue;
				if (price < tmpSpreadUnit.priceTo || (tmpSpreadUnit.priceTo <= price) &&
						i == foundSpreadTable.list.size() - 1) {
					spread = new BigDecimal(
							Double.toString(tmpSpreadUnit.spreadValue));
					modulus = ordPrice.subtract(
							new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
					if (spreadFormat.format(modulus.doubleValue())
							.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
						modulus = new BigDecimal("0.0");
					}
					break;
				}
			}
			// The price is first floored to its tick and then one tick is added. With band start
			// 0.25 and tick 0.005, the price 0.263 gives 0.263 - 0.003 + 0.005 = 0.265, and 0.265
			// gives 0.270.
			return (spreadFormat.format(modulus.doubleValue()).equals(".000") ?
					ordPrice : ordPrice.subtract(modulus)).add(spread).doubleValue();
		}
	}
	/**
	 * True only when the status is in none of the configured filled, cancelled or rejected sets;
	 * canModify and isOrderAllowed both build on this check.
	 */
	public static boolean isTradableCode(String status) {
		return !AppConfig.filledStatusCodes.contains(status) &&
		!AppConfig.cancelledStatusCodes.contains(status) &&
		!AppConfig.rejectedStatusCodes.contains(status);
	}
	/**
	 * The loop decodes into natvOrderList, which is returned.
	 */
	public static String[] splitAndDecode(String rawData) {
		// String.split drops trailing empty pieces, so "a|b||" yields two entries. A piece whose
		// decoding fails keeps its encoded form. joinEncoded writes the format this method reads.
		String[] natvOrderList = rawData.split("\\|");
		for (int i = 0; i < natvOrderList.length; i++) {
			try {
				natvOrderList[i] = URLDecoder.decode(natvOrderList[i], "UTF-8");
			} catch (UnsupportedEncodingException e) {
				if (Log.isLoggable(TAG, Log.ERROR)) {
					StringBuilder stringBuilder;
					(stringBuilder = new StringBuilder("getDELIMData: UnsupportedEncodingException:")).append(
							e.getMessage());
					Logger.log(TAG, stringBuilder.toString());
				}
			}
		}
		return natvOrderList;
	}

	/** The trade login's exchange flags are set (TfaLoginHelper.setExchangeFlags sets one of the two): page 0 becomes the market switcher. */
	public static boolean hasAccountFlag()
	{
		return AppConfig.noExtraExchanges || AppConfig.hasExtraExchanges;
	}

	public static Date addDays(Date date, int days)
	{
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		// Calendar is lenient by default, so adding days past the end of a month rolls into the
		// next month, and a negative count steps back across months.
		cd.set(Calendar.DATE, cd.get(Calendar.DATE) + days); //minus number would decrement the days
		return cd.getTime();
	}

	/**
	 * Exact membership test against the app-level recentSymbols list.
	 */
	public static boolean isInFilterList(String symbol) {
		return app.login.AppConfig.recentSymbols.contains(symbol);
	}

	public static void showMessageDialog(String errorCode, String errorMsg, Context ctx, int titleID){
		try {
			// URLDecoder throws IllegalArgumentException on a malformed percent escape; the empty
			// catch then keeps the undecoded message.
			errorMsg = urlDecodeNewlines(errorMsg);
		}catch (Exception e){

		}

		// Only a missing or empty message falls back to the text looked up by errorCode.
		if(errorMsg==null || errorMsg.equals("")){
			errorMsg = ReturnCodeMessages.resolveMessage(errorCode,AppFacade.getAppResources(),errorMsg);
		}
		// Literal backslash-n sequences become line breaks, and a trailing newline is added before
		// display.
		errorMsg = unescapeNewlines(errorMsg) + "\n";
		AlertDialog.Builder builder = new AlertDialog.Builder(ctx,
				android.R.style.Theme_Material_Light_Dialog_Alert);
		builder.setTitle(titleID);
		builder.setMessage(errorMsg)

				.setCancelable(false)
				.setPositiveButton(R.string.com_talrotia_confirm,
						new DialogInterface.OnClickListener() {
							// The button only closes the dialog; setCancelable(false) stops back
							// presses and outside touches from closing it.
							public void onClick(DialogInterface dialog, int id) {
								//dismiss
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Checks that a price sits on a tick of the spreadTableList table (or the fallback table) with
	 * the given type. Prices outside 0.01 to just under 10000 fail first, while a negative or
	 * unknown type passes.
	 */
	public static boolean isTickAligned(int spreadType, double price) {
		if ((price < 0.01) || price >= 10000.0) {
			return false;
		} else {
			ArrayList spreadTableToUse;
			if (!usingFallbackSpread) {
				spreadTableToUse = spreadTableList;
			} else {
				spreadTableToUse = defaultSpread.tableList;
			}
			if (spreadType < 0) {
				if (Log.isLoggable("TradeUtil", Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
							"isValidPrice: Unable to found spread, spreadCode===")
							.append(spreadType);
					Logger.log("TradeUtil", stringBuilder.toString());
				}
				return true;
			} else {
				SpreadTable foundSpreadTable = null;
				Iterator<SpreadTable> iter = spreadTableToUse.iterator();
				do {
					if (iter.hasNext()) {
						SpreadTable tmpTable = (SpreadTable)iter.next();
						if (tmpTable.type == spreadType) {
							foundSpreadTable = tmpTable;
							break;
						}
					} else {
						break;
					}
				}
				while (true);
				if (foundSpreadTable == null) {
					if (Log.isLoggable("TradeUtil", Log.ERROR)) {
						StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
								"isValidPrice: table.type() != spreadCode(")).append(spreadType).append(")");
						Logger.log("TradeUtil", stringBuilder.toString());
					}
					return true;
				}
				SpreadUnit spreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(foundSpreadTable.list.size() - 1);
				// A price beyond the last unit's priceTo or before the first unit's priceFrom is
				// rejected, since no band can hold it.
				if (price > spreadUnit.priceTo) {
					return false;
				}
				SpreadUnit firstSpreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(0);
				if (price < firstSpreadUnit.priceFrom) {
					return false;
				}
				BigDecimal ordPrice = new BigDecimal(Double.toString(price));
				BigDecimal spread = new BigDecimal(Double.toString(firstSpreadUnit.spreadValue));
				BigDecimal modulus = new BigDecimal(0);
				for (int i = 0; i < foundSpreadTable.list.size(); i++) {
					SpreadUnit tmpSpreadUnit = (SpreadUnit)foundSpreadTable.list
							.get(i);
					// Bands are half-open [priceFrom, priceTo). A price equal to the last unit's
					// priceTo matches no band, so modulus stays zero and the price counts as
					// aligned.
					if ((tmpSpreadUnit.priceFrom <= price) && (price < tmpSpreadUnit.priceTo)) {
						spread = new BigDecimal(Double.toString(tmpSpreadUnit.spreadValue));
						modulus = ordPrice.subtract(
								new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
						if (spreadFormat.format(modulus.doubleValue())
								.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
							modulus = new BigDecimal("0.0");
							break;
						}
						break;
                    }
                }
				// For example, in a band from 0.25 with tick 0.005, the price 0.265 leaves
				// remainder 0 and passes, while 0.263 leaves 0.003 and fails.
				return modulus.doubleValue() == 0.0;
			}
		}
	}

	/**
	 * Reverse lookup: finds the recentSymbols entry whose string resource text equals the given
	 * display name. Entries with no string resource are skipped, and the input comes back
	 * unchanged when nothing matches.
	 */
	public static String findStringKey(String symbol) {
		String symbolStr = symbol;
		Iterator<String> listIter = app.login.AppConfig.recentSymbols.iterator();
		do {
			if (listIter.hasNext()) {
				String tmp = (String) listIter.next();
				int id = AppFacade.getAppResources().getIdentifier(tmp, "string",
						AppFacade.getAppContext().getPackageName());
				if (id > 0) {
					String name = AppFacade.getFormattedString(id);
					if (symbol.equals(name)) {
						symbolStr = tmp;
						break;
					}
				}
			} else {
				break;
			}
		}
		while (true);
		return symbolStr;
	}

	/**
	 * A quantity must be positive and a whole number of lots. A non-positive lot size is logged
	 * and accepts any positive quantity, so 150 with lot size 0 passes, while 150 with lot size
	 * 100 fails.
	 */
	public static boolean isValidQuantity(int totalShares, int lotSize) {
		if (totalShares <= 0) {
			return false;
		}
		if (lotSize <= 0) {
			if (Log.isLoggable("TradeUtil", Log.ERROR)) {
				StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
						"isValidQty: Invalid lot size:").append(lotSize);
				Logger.log("TradeUtil", stringBuilder.toString());
			}
			return true;
		} else {
			return totalShares % lotSize == 0;
		}
	}
	/**
	 * Treats the argument as a string resource name and returns its text, or returns the argument
	 * itself when no such resource exists.
	 */
	public static String getStringByName(String str) {
		int id = AppFacade.getAppResources().getIdentifier(str, "string",
				AppFacade.getAppContext().getPackageName());
		String name;
		if (id > 0) {
			name = AppFacade.getFormattedString(id);
		} else {
			name = str;
		}
		return name;
	}

	/**
	 * Sets the display name from the language chosen in SettingHelper, checking simplified Chinese
	 * first, then traditional Chinese, then English. Returns true when the bean is null, its
	 * English name is blank or the chosen name is null, and in the null-name case the existing
	 * name is kept.
	 */
	public static boolean normalizeItemName(QuoteRecord bean) {
		if (bean == null) {
			return true;
		}
		String engName =bean.getNameEng().trim();
		String itemName = "";
		if (SettingHelper.checkLan(SettingHelper.SC)) {
			itemName = bean.getNameSc();
		} else if (SettingHelper.checkLan(SettingHelper.TC)) {
			itemName = bean.getNameTc();
		} else {
			itemName = bean.getNameEng();
		}
		if (itemName!=null) {
			bean.setName(itemName);
		}
		return engName.equals("") || itemName == null;
	}

	/**
	 * Looks up a color resource named "exchange_color_" plus the exchange id and falls back to the
	 * Global exchange color when none exists.
	 */
	public static int getExchangeColor(String exchgId, Context context) {
		int defaultColorId = context.getResources().getColor(R.color.exchange_color_Global);
		int exchgResId = context.getResources().getIdentifier("exchange_color_" + exchgId, "color", context.getPackageName());
		if (exchgResId > 0) {
			return context.getResources().getColor(exchgResId);
		}
		return defaultColorId;
	}

	/**
	 * Null, blank or malformed input returns the default, because every exception is caught here;
	 * for example "1,5" gives defaultValue.
	 */
	public static double parseDoubleOrDefault(String str, double defaultValue) {
		try {
			return Double.parseDouble(str);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	/**
	 * Returns the "filter_"-prefixed string resource for the key, or the key itself when that
	 * resource does not exist.
	 */
	public static String getFilterName(String str, Context context) {
		int id = context.getResources().getIdentifier("filter_" + str, "string", context.getPackageName());
		if(id > 0) {
			return context.getResources().getString(id);
		} else {
			return str;
		}
	}

	/**
	 * Any parse failure returns the default, including null and decimal text such as "1.5".
	 */
	public static int parseIntOrDefault(String str, int defaultValue) {
		try {
			return Integer.parseInt(str);
		} catch (Exception e) {
			e.printStackTrace();
			return defaultValue;
		}
	}

	public static String formatAmount(double amount) {
		return moneyFormat2.format(amount);
	}

	/**
	 * Expects an object holding returnCode, allowModify (key to value), orderType (key to an array
	 * of strings) and defaultOrderType (key to value). Returns false on any exception.
	 */
	public static boolean parseExchangeSetting(String json) {
		try {
			JSONObject json_obj = new JSONObject(json);
			Map<String,String> modifyMap = new HashMap<String,String>();
			Map<String,List<String>> typeMap = new HashMap<String,List<String>>();
			Map<String,String> defustMap = new HashMap<String,String>();
			// The public maps are emptied before parsing, so a parse that fails leaves them empty
			// or only partly replaced; saveExchangeSetting then reparses the stored copy to refill
			// them.
			if(allowModifyMap.size() > 0) { allowModifyMap.clear();}
			if(orderTypeMap.size() > 0) { orderTypeMap.clear(); }
			if(defaultOrderTypeMap.size() > 0) { defaultOrderTypeMap.clear(); }
			// The value is discarded, but getString throws when returnCode is missing, which makes
			// the whole parse return false.
			json_obj.getString("returnCode");
			JSONObject modJson = json_obj.getJSONObject("allowModify");
			JSONObject otJson = json_obj.getJSONObject("orderType");
			JSONObject defustJson = json_obj.getJSONObject("defaultOrderType");
			Iterator<String> modIter = modJson.keys();
			while(modIter.hasNext()){
				String key = modIter.next();
				modifyMap.put(key,modJson.get(key).toString());
			}
			// Each map is swapped in as soon as its section is built, so a failure in a later
			// section still leaves the earlier maps updated.
			allowModifyMap = modifyMap;
			Iterator<String> otIter = otJson.keys();
			while(otIter.hasNext()){
				List<String> arr = new ArrayList<String>();
				String key = otIter.next();
				// A value that is not a JSON array throws ClassCastException, which the outer
				// catch reports as a failed parse.
				JSONArray jsonArr = (JSONArray)otJson.get(key);
				for(int i = 0; i < jsonArr.length(); i++){
					if(!AppFacade.isBlankOrNull(jsonArr.getString(i))){		//the function is reverse
						arr.add(jsonArr.getString(i));
					}
				}
				typeMap.put(key,arr);
			}
			orderTypeMap = typeMap;

			Iterator<String> defustIter = defustJson.keys();
			while(defustIter.hasNext()){
				String key = defustIter.next();
				defustMap.put(key,defustJson.get(key).toString());
			}
			defaultOrderTypeMap = defustMap;
		} catch (Exception e) {
			return false;
		}
		return true ;
	}

    /**
     * Re-formats a grouped three-decimal string to two decimals; for example "1,234.5678" becomes
     * "1,234.57". Unparsable input returns an empty string.
     */
    public static String normalizeNumber(String value) {
        try {
            double num = priceFormat3.parse(value).doubleValue();
            return moneyFormat2.format(num);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * Parses a global-search reply with Gson, converts each security to a QuoteRecord, hands the
	 * list to AppHelper.cacheStockList and returns it. A reply with no securities gives an empty
	 * list.
	 */
	public static ArrayList<QuoteRecord> searchSecurities(String res,boolean usUser) {
		ArrayList<QuoteRecord> beans = new ArrayList<QuoteRecord>();
		Long.toString(System.currentTimeMillis());
		List<Securities> listSec = parseSecuritiesResponse(res);
		if (listSec == null) {
			return beans;
		}
		Securities security;
		// The loop's update clause adds the record built from the security that the body has just
		// read.
		for (Iterator<Securities> iterator = listSec.iterator(); iterator.hasNext(); beans.add(makeQuoteRecord(security, usUser))) {
			security = iterator.next();
		}
		AppHelper.cacheStockList(beans);
		return beans;
	}

	/**
	 * Builds a QuoteRecord whose code comes from buildSymbolCode and stores all three language
	 * names. The display name follows the current language, checking traditional Chinese first.
	 */
	private static QuoteRecord makeQuoteRecord(Securities security, boolean flag) {
		QuoteRecord bean = new QuoteRecord();
		bean.setCode(buildSymbolCode(security.exchangeId, security.secId));
		bean.setCurrency(security.currency);
		// name
		bean.setNameEng(security.name);
		bean.setNameSc(security.scName);
		bean.setNameTc(security.tcName);
		if (SettingHelper.checkLan(SettingHelper.TC)) 
			bean.setName(security.tcName);
		else if (SettingHelper.checkLan(SettingHelper.SC)) 
			bean.setName(security.scName);
		else 
			bean.setName(security.name);
		// For a US security requested with the flag set, nominal and previous close are left
		// unset; all other cases copy them as text.
		if (!flag || !security.exchangeId.equals("US")) 
		{
			bean.setNominal(security.nominal + "");
			bean.setPrevClose(security.prevClose + "");
		}
		bean.setBoardLot(security.lotSize + "");
		bean.setSpreadType(security.spreadType + "");
		bean.setQuoteType("D");
		// pickedDate
		if (security.lastUpdate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:");
			String pickedDate = sdf.format(security.lastUpdate);
			bean.setTimestamp(pickedDate);
		}
		return bean;
	}
	public static String formatWholeNumber(double number) {
		return wholeNumberFormat.format(number);
	}
	/**
	 * Fetches the exchange setting and stores it through saveExchangeSetting. On a network error
	 * it reparses the last stored copy and sets exchangeSettingFailed only when that copy also
	 * fails.
	 */
	public static void requestExchangeSetting() {
		TradeApi.getExchangeSetting(new Response.Listener<String>(){

				@Override
				public void onResponse(String arg0) {
					Logger.log(TAG, "get exchange setting: " + arg0);
					saveExchangeSetting(arg0);
				}
			},

				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						SharedPreferences sharedPref = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
						String lastExchangeSetting = sharedPref.getString("exchangeSetting", "");
						if (!parseExchangeSetting(lastExchangeSetting)) {
							exchangeSettingFailed = true;
						}
					}
				},null);

	}

	/**
	 * Set when neither a fresh nor a stored exchange setting parses; isOrderAllowed then relies on
	 * AppConfig.defaultModifyExchanges instead of allowModifyMap. No method in this class sets it
	 * back to false.
	 */
	public static boolean exchangeSettingFailed = false;
	/**
	 * Written by parseExchangeSetting. allowModifyMap holds a value per key, and isOrderAllowed
	 * treats a value of "Y" as allowed.
	 */
	public static Map<String,String> allowModifyMap = new HashMap<String, String>();
	public static Map<String,List<String>> orderTypeMap = new HashMap<String,List<String>>();
	public static Map<String,String> defaultOrderTypeMap = new HashMap<String,String>();
	public static String formatGroupedQuantity(double quantity) {
		return groupedIntFormat.format(quantity);
	}
	private static final NumberFormat twoDecimalFormat = new DecimalFormat("#,##0.00");

	/**
	 * Downloads spread tables for spreadTableList and falls back to the copy stored under
	 * "spreadTableData" when the reply is unusable or the request fails.
	 */
	public static void requestSpreadTables() {
		SharedPreferences sharedPref = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		// The stored copy is read before the request is sent, so both callbacks work on the data
		// as it was at request time; it is null when nothing has been saved yet.
		final String spreadTableRes = sharedPref.getString("spreadTableData", null);
		String mUserId = app.login.AppConfig.userId;
		RequestCommand.send4StringCommon(new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				// An empty, unmarked or too-short body is treated as no data and the stored copy is
				// parsed instead.
				if (response.equals("") || response.indexOf("1,108") < 0 || response.substring(response.indexOf("1,108")).length() < 10) {
					Logger.log(TAG, "spreadTables : use local store data.");
					parseSpreadTables(spreadTableRes);
				} else {
					parseSpreadTables(response);
					Logger.log(TAG, "spreadTables : send request retrieve data : " + response);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(TAG, "spreadTables : retrieve date error, so use local store data.");
				parseSpreadTables(spreadTableRes);
			}
		}, "http://quotes.example/content/trade/commonList.php?code=7", "");
	}

	public static String formatTwoDecimal(double moneyValue) {
		return twoDecimalFormat.format(moneyValue);
	}
	/**
	 * Border width and corner radius are multiplied by AppFacade's scale and the screen density. A
	 * bgColor of 0 leaves the fill unset, so only the stroke is drawn.
	 */
	public static void setRoundedBackground(LinearLayout layout, int bgColor,
											int borderColor, int borderWidth, int radius) {
		GradientDrawable drawable = new GradientDrawable();
		drawable.setStroke((int) (borderWidth * AppFacade.getScale() * AppFacade.getDensity()),
				borderColor);
		drawable.setCornerRadius(radius * AppFacade.getScale() * AppFacade.getDensity());
		if (bgColor != 0)
			drawable.setColor(bgColor);
		AppFacade.setViewBackground(layout, drawable);
	}

	public static String formatTwoDecimalString(String moneyString) {
		String result = "---";
		try
		{
			// intValue truncates the parsed number, so the fraction is lost: "1234.56" becomes
			// 1234 and prints as "1,234.00". Unparsable text returns "---".
			double moneyValue = rawNumberFormat.parse(moneyString).intValue();
			result = twoDecimalFormat.format(moneyValue);
		}
		catch (ParseException e)
		{
		}
		return result;
	}
	/**
	 * Reports whether a new order would cross the same client's live opposite-side orders on the
	 * same security.
	 */
	public static boolean hasConflictingOrder(String exchangeId, String side, String secId, double trigger, String CustCode, String orderType) {

		String stringFormat = "";
		// HKG ids are zero-padded to five digits to match stored orders, so "5" becomes
		// "HKG00005". A non-numeric HKG id throws NumberFormatException.
		if(exchangeId.equals("HKG"))
			stringFormat = exchangeId + String.format("%05d", Integer.valueOf(secId));
		else
			stringFormat = exchangeId + secId;

		List<Order> pendingOrders = TradeStorage.getOrders();
		if(pendingOrders.size() == 0){
			return false;
		}
		double minPrice = 0;
		double maxPrice = 0;
		for(int i = 0; i < pendingOrders.size(); i++){
			Order temp = pendingOrders.get(i);
			String tmpSide = temp.getOrderSide();
			String tmpSecId = temp.getExchangeId()+temp.getSecId();
			double tmpPrice = Double.parseDouble(temp.getPrice());
			String tmpCustCode = temp.getClientId()	;
			String stat = temp.getStatus();
			int osQty = temp.getOsQty();
			String ordType = temp.getOrderType();
			// Filled, cancelled and rejected orders cannot conflict, so they are skipped.
			if((stat.equals("F")) || stat.equals("CN") || stat.equals("Rej"))
				continue;
			// An opposite-side match where either order has type "A" conflicts at once, whatever
			// the price.
			if (CustCode.equals(tmpCustCode) && stringFormat.equals(tmpSecId) && !side.equals(tmpSide) && (ordType.equals("A") || orderType.equals("A"))) {
				return true;
			} else if(CustCode.equals(tmpCustCode) && stringFormat.equals(tmpSecId) && !side.equals(tmpSide) && osQty > 0){
				if(minPrice == 0 && maxPrice == 0){
					minPrice = tmpPrice;
					maxPrice = tmpPrice;
				}
				minPrice = Math.min(tmpPrice,minPrice);
				maxPrice = Math.max(tmpPrice,maxPrice);
				continue;
			}
		}

		// A buy conflicts when its trigger reaches the lowest opposite price, and a sell conflicts
		// when its trigger falls to the highest. For example, pending sells at 10.2 and 10.5 make
		// a buy at 10.3 conflict because 10.3 is at least 10.2.
		return ((side.equals("B") && minPrice != 0 && trigger >= minPrice)
				|| (side.equals("S") && maxPrice != 0 && trigger <= maxPrice));

	}
	/**
	 * Parses with six decimals and truncates to an int, so "1500.7" shows as "1,500"; unparsable
	 * text returns "---".
	 */
	public static String formatQuantityString(String quantityString) {
		String result = "---";
		try
		{
			int quantity = rawNumberFormat.parse(quantityString).intValue();
			result = quantityFormat.format(quantity);
		}
		catch (ParseException e)
		{
		}
		return result;
	}
	public static String formatPlainTwoString(String moneyString) {
		String result = "---";
		try
		{
			// The fraction is dropped by intValue before formatting, so "1234.56" becomes
			// "1234.00".
			double moneyValue = rawNumberFormat.parse(moneyString).intValue();
			result = plainTwoDecimalFormat.format(moneyValue);
		}
		catch (ParseException e)
		{
		}
		return result;
	}
	/**
	 * A new single-button dialog is created on each call, unlike the cached dialogs.
	 */
	public static void showDirectTradeMsg() {
		TradeMsgDialog directMsg = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		directMsg.showMsg(AppFacade.getFormattedString(R.string.direct_trade_msg));
	}

	public static String formatPrice3(double price) {
		return priceFormat3.format(price);
	}
	public static void showNoticeDialogIfNeeded(Activity context) {

		// The notice is considered only when login parameters exist, the notice is enabled in
		// config and the user is logged in.
		if(LoginParams.valueMap!=null && AppConfig.noticeEnabled && MainHelper.isLoggedIn()){
			String tmpUid = LoginParams.valueMap.get("loginId");
			SharedPreferences sharedPref = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
			// The preference key combines the locale name, "isShow" and the encrypted login id, so
			// the flag is kept per user and per locale; a missing key reads as 0, which means
			// show.
			int isShow = sharedPref.getInt(app.login.AppConfig.localeName + "isShow" + DesEncryptor.encryptForUrl(tmpUid), 0);
			if(isShow == 0){
				Dialog dialog = new DisclaimerDialog(context);
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}

	}

	public static void showNetErrorDialog() {
		// Any loading dialog is closed first so the error message is not hidden behind it.
		dismissLoadingDialog();
		if (null == errorDialog) {
			errorDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
		}
		if (!errorDialog.isShowing()) {
			errorDialog.showMsg(AppFacade.getFormattedString(R.string.com_talrotia_net_error));
		}
	}

	/**
	 * Parses grouped text with three decimals and re-formats it. Unparsable text becomes NaN
	 * through parseGroupedDouble.
	 */
	public static String formatPriceString(String priceString) {
		double price = parseGroupedDouble(priceString);
		return priceFormat3.format(price);
	}

	/**
	 * Reuses the cached loading dialog and does nothing if it is already on screen.
	 */
	public static void showLoadingDialog() {
		if (null == loadingDialog) {
			loadingDialog = new TradeMsgDialog(TradeMsgDialog.LOADING);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.Loading(AppFacade.getFormattedString(R.string.com_talrotia_loading));
		}
	}

	public static String formatAmountString(String amountString) {
		double amount = TradeUtil.parseGroupedDouble(amountString);
		return moneyFormat2.format(amount);
	}

	public static void showConfirmDialog() {
		// If the confirm dialog is already showing, only the loading dialog is closed, so the
		// message is never stacked twice.
		if (confirmDialog != null && confirmDialog.isShowing()) {
			dismissLoadingDialog();
		} else {
			if (confirmDialog == null) {
				confirmDialog = new TradeMsgDialog(TradeMsgDialog.NOLY_CONFIRM_BTN);
			}
			dismissLoadingDialog();
			// The message is shown only while logged in; confirming clears the session, restarts
			// through LoginView and drops the cached dialog.
			if (!confirmDialog.isShowing() && MainHelper.isLoggedIn()) {
				confirmDialog.showMsg(AppFacade.getFormattedString(R.string.RTN00003));
				confirmDialog.setConfirmListener(new TradeMsgDialog.ConfirmListener(){

					@Override
					public void doConfirm() {
						LoginView.clearSessionAndRestart();
						confirmDialog = null;
					}

				});
			}
		}
	}

	/**
	 * Two decimals with grouping plus a percent sign; for example 12.345 gives "12.35%" under
	 * DecimalFormat's default half-even rounding.
	 */
	public static String formatPercent(double val) {
		return twoDecimalFormat.format(val) + "%";
	}
	/**
	 * The Toast built first is replaced by the one from makeText, which is the one shown.
	 */
	public static void showToast(Context ctx, int id) {
		Toast toast = new Toast(ctx);
		toast = Toast.makeText(ctx, id, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Throws ParseException for text that does not start with a number; a grouped value such as
	 * "1,234.5" stops at the comma and reads as 1.
	 */
	public static double parsePlainPrice(String priceString) throws ParseException {
		return plainPriceFormat.parse(priceString).doubleValue();
	}

	/**
	 * Leading zeros are turned into spaces and the result is trimmed, so "00700" becomes "700",
	 * "000" becomes "" and null becomes "".
	 */
	public static String trimLeadingZeros(String originStr) {
		if (originStr == null) {
			return "";
		} else {
			StringBuffer strBuffer = new StringBuffer(originStr);
			for (int i = 0; i < strBuffer.length() && strBuffer.charAt(i) == '0'; i++) {
				strBuffer.setCharAt(i, ' ');
			}
			return strBuffer.toString().trim();

		}
	}

	public static String formatPlainPrice(double price) {
		return plainPriceFormat.format(price);
	}
	/**
	 * Replaces the two-character sequence backslash-n with a real newline.
	 */
	public static String unescapeNewlines(String text) {
		if (text.contains("\\n")) {
			return text.replace("\\n", "\n");
		}
		return text;
	}
	public static String formatQuantity(double quantity) {
		return quantityFormat.format(quantity);
	}

	/**
	 * Null is encoded as an empty string, and spaces become "+".
	 */
	public static String urlEncode(String s) {
		if (s == null) {
			s = "";
		}
		try {
			s = URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) { }
		return s;
	}
	private static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) 
			return true;
		else 
			return false;
	}
	public static String formatInt(int val) {
		return quantityFormat.format(val);
	}

	/**
	 * Decodes percent escapes and then turns literal backslash-n into newlines. A malformed escape
	 * throws IllegalArgumentException, which this method does not catch.
	 */
	public static String urlDecodeNewlines(String text) {
		try {
			String decodeText = URLDecoder.decode(text, "utf-8");

			if (decodeText.contains("\\n")) {
				text = decodeText.replace("\\n", "\n");
			} else {
				text = decodeText;
			}
			return text;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return text;
	}

	/**
	 * Placeholder and blank values recognised by isEmptyValue become "", and other text has every
	 * comma removed.
	 */
	public static String removeCommas(String s) {
		if (isEmptyValue(s)) {
			return "";
		} else {
			return s.replaceAll(",", "");
		}
	}
	/**
	 * Resolves a resource id by name and type and returns 0 when it is not found or the lookup
	 * throws.
	 */
	public static int getResourceId(Context ctx, String type, String id) {
		try 
		{
			return ctx.getResources().getIdentifier(id, type,ctx.getPackageName());
		} 
		catch (Exception e) 
		{
			return 0;
		}
	}
	/**
	 * Builds the trade menu entries in a fixed order, starting with the history book and then
	 * adding entries gated by codes in favoriteSymbols, and passes their string ids to
	 * MenuIconManager.
	 */
	public static void updateMenuIcons() {
		ArrayList<Integer> stringResIds = new ArrayList<Integer>();
		stringResIds.add(R.string.trade_history_book);

		if (app.login.AppConfig.favoriteSymbols.contains("10001")) {
			stringResIds.add(R.string.trade_trade_eipo);
		}
		if (app.login.AppConfig.favoriteSymbols.contains("10002") || app.login.AppConfig.favoriteSymbols.contains("10007")) {
			stringResIds.add(R.string.trade_fund_io);
		}
		if (app.login.AppConfig.favoriteSymbols.contains("10004")) {
			stringResIds.add(R.string.trade_eStatement);
		}
		if (app.login.AppConfig.favoriteSymbols.contains("10003")) {
			stringResIds.add(R.string.trade_corporate);
		}

		int[] idArray = new int[stringResIds.size()];
		for(int i =0; i < stringResIds.size(); ++i) {
			idArray[i] = stringResIds.get(i);
		}
		MenuIconManager.updateSettledTradeIcons(idArray);
	}
	/**
	 * Turns the "portfolios" array into PortfolioItems with a formatted quantity and market value.
	 * All parsing for one entry sits in one try, so a bad number stops filling that item, yet the
	 * item is still added.
	 */
	public static ArrayList<PortfolioItem> parsePortfolios(String jsonStr, boolean isAssetFrag){
		ArrayList<PortfolioItem> beans = new ArrayList<PortfolioItem>();
		ArrayList<HashMap<String, String>> portList = parseJsonArrayOfMaps(jsonStr, "portfolios");
		for(int i =0; i < portList.size(); i++){
			HashMap<String,String> tmpMap = portList.get(i);
			PortfolioItem tempItem = new PortfolioItem();
			try {
				if (tmpMap.containsKey("secId")) {
					tempItem.setSecId(tmpMap.get("secId"));
				}
				if (tmpMap.containsKey("onHandQty")) {
					int temp = Integer.parseInt(tmpMap.get("onHandQty"));
					String onHandQtyStr = formatInt(temp);
					tempItem.setOnHandQty(onHandQtyStr);
				}
				if (tmpMap.containsKey("marketValue")) {
					double temp = Double.parseDouble(tmpMap.get("marketValue"));
					String marketVal = formatPrice3(temp);
					tempItem.setMarketValue(marketVal);
				}
				// A missing or empty exchange id defaults to "HKG".
				if (tmpMap.containsKey("exchangeId") && !tmpMap.get("exchangeId").equals("")) {
					tempItem.setExchangeId(tmpMap.get("exchangeId"));
				} else {
					tempItem.setExchangeId("HKG");
				}
			}catch (Exception e){
			}
			beans.add(tempItem);
		}
		return beans;
	}

	/**
	 * An order can be modified only when its status is still open, its exchange is not blocked
	 * from modification and its second status is not in the unmodifiable set.
	 */
	public static boolean canModify(String stat,String shclStat,String exchgId){
		return TradeUtil.isTradableCode(stat) && (!AppConfig.unmodifiableExchanges.contains(exchgId)) && (!AppConfig.unmodifiableStatuses.contains(shclStat));
	}

	/**
	 * Reads the array under key and returns each object as a map of URL-decoded string values. A
	 * JSON error returns the entries completed before it, which is an empty list when the outer
	 * parse fails.
	 */
	public static ArrayList<HashMap<String, String>> parseJsonArrayOfMaps(String jsonStr, String key){
		ArrayList<HashMap<String, String>> portList = new ArrayList<HashMap<String,String>>();
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			JSONArray jsonArr = jsonObj.getJSONArray(key);
			for(int i =0; i < jsonArr.length(); i++){
				HashMap<String,String> tmpMap = new HashMap<String, String>();
				JSONObject tmpObj = jsonArr.getJSONObject(i);
				Iterator<String> tmpIter = tmpObj.keys();
				while(tmpIter.hasNext()){
					String keyStr = tmpIter.next();
					String itemStr = tmpObj.getString(keyStr);
					try {
						tmpMap.put(keyStr, URLDecoder.decode(itemStr, "UTF-8"));
					}catch (UnsupportedEncodingException e){
						tmpMap.put(keyStr, itemStr);
						if (Log.isLoggable(TAG, Log.ERROR)) {
							StringBuilder stringBuilder;
							(stringBuilder = new StringBuilder("JSONException:")).append(e.getMessage());
							Logger.log(TAG, stringBuilder.toString());
						}
					}
				}
				portList.add(tmpMap);
			}
		} catch (JSONException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				StringBuilder stringBuilder;
				(stringBuilder = new StringBuilder("JSONException:")).append(e.getMessage());
				Logger.log(TAG, stringBuilder.toString());
			}
		}
		return portList;
	}
	/**
	 * Decides whether an order can be changed. A "W" status is refused unless ordType is "ASHG" or
	 * "HKG", closed statuses are refused, and blockedExchanges overrides everything else.
	 */
	public static boolean isOrderAllowed(String stat,String exchangeid,String ordType){
		if(isNotAshgOrHkg(ordType) && stat.equals("W")) return false;
		if(!isTradableCode(stat)) return false;

		boolean isAllowExch = false;

		if(!exchangeSettingFailed){
			// Keys are scanned for ordType. Before a match, each visited key resets the answer
			// from defaultModifyExchanges, so a match with a blank value keeps that answer, or
			// false when it is the first key. A match with a value decides by equality with "Y".
			for (String key: allowModifyMap.keySet()){
				if(key.equals(ordType)){
					String tmpMods = allowModifyMap.get(key);
					if (!AppFacade.isBlankOrNull(tmpMods)) {
						isAllowExch = tmpMods.equals("Y");
					}
					break;
				}
				isAllowExch = AppConfig.defaultModifyExchanges.contains(ordType);
			}
		}else{
			isAllowExch = AppConfig.defaultModifyExchanges.contains(ordType);
		}
		if(!isAllowExch)
			return false;

		// Exchanges in blockedExchanges are never allowed, even when the setting says "Y".
		if(AppConfig.blockedExchanges.contains(exchangeid)){
			return false;
		}
		return true;

	}
	/**
	 * The whole string is URL-decoded before JSON parsing, so "+" becomes a space and escaped
	 * quotes or braces are restored first. Malformed JSON yields an empty map.
	 */
	public static HashMap<String, String> parseJsonToMap(String jsonStr) {
		HashMap<String,String> retMap = new HashMap<String, String>();

		try {
			jsonStr = URLDecoder.decode(jsonStr,"UTF-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			Iterator<String> jsonIter = jsonObj.keys();
			while(jsonIter.hasNext()){
				String key = jsonIter.next();
				String value = jsonObj.getString(key);
				retMap.put(key, value);
			}
		} catch (JSONException e) {
			if (Log.isLoggable(TAG, Log.ERROR)) {
				StringBuilder stringBuilder;
				(stringBuilder = new StringBuilder("JSONException:")).append(e.getMessage());
				Logger.log(TAG, stringBuilder.toString());
			}
		}
		return retMap;

	}
	/**
	 * Shows a toast and logs when the account type is null or empty; returns whether it was
	 * present.
	 */
	public static boolean checkAccountType(Context ctx,String acctType) {
		if (acctType == null || acctType.equals("")) {

			Toast.makeText(ctx, "Account Type is Null", Toast.LENGTH_LONG).show();

			Logger.log("TradeUtil", "Account Type is Null");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Rounds toward zero to a whole grouped number; for example 1234.9 gives "1,234" and -1.5
	 * gives "-1".
	 */
	public static String formatWholeRoundDown(double rawNum){
		DecimalFormat format = new DecimalFormat("#,###");
		format.setRoundingMode(RoundingMode.DOWN);
		return format.format(rawNum);
	}


	/**
	 * mkdirs creates any missing parent directories; ctx is not read.
	 */
	public static void createDirectory(String directoryPath, Context ctx) {
		File file = new File(directoryPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	/**
	 * Parses grouped text with up to three decimals and returns NaN instead of throwing, so
	 * callers must check for NaN.
	 */
	public static double parseGroupedDouble(String value) {
		try {
			return priceFormat3.parse(value).doubleValue();

		} catch (ParseException e) {
			return Double.NaN;
		}
	}
	public static boolean fileExists(String fileName) {
		File file = new File(fileName);
		return file.exists();
	}
	/**
	 * Accepts grouped text, so "1,500" gives 1500; any fraction is truncated.
	 */
	public static int parseQuantity(String quantityString) throws ParseException {
		return quantityFormat.parse(quantityString).intValue();
	}
	public static void initUatFlag() {
		// Sets rememberLogin to whether the configured server string resource contains either of
		// the two markers.
		app.login.AppConfig.rememberLogin = AppFacade.getFormattedString(R.string.com_talrotia_cams_url).contains("uat01")
				|| AppFacade.getFormattedString(R.string.com_talrotia_cams_url).contains("corpservice2uat");
	}
	/**
	 * Steps a price to the next tick below using spreadTableList or the fallback table. Prices
	 * above the table clamp to the last priceTo and prices at or below the start clamp to the
	 * first priceFrom.
	 */
	public static double getNearestPriceDown(int spreadType, double price) {
		BigDecimal spread = new BigDecimal("0.0");
		BigDecimal modulus = new BigDecimal("0.0");
		BigDecimal ordPrice = new BigDecimal(Double.toString(price));
		ArrayList spreadTableToUse;
		if (!usingFallbackSpread) {
			spreadTableToUse = spreadTableList;
		} else {
			spreadTableToUse = defaultSpread.tableList;
		}
		if (spreadType < 0) {
			if (Log.isLoggable("TradeUtil", Log.ERROR)) {
				StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
						"getPriceDown: Unable to found spread, spreadCode==")
						.append(spreadType);
				Logger.log("TradeUtil", stringBuilder.toString());
			}
			return price;
		} else {
			SpreadTable foundSpreadTable = null;
			Iterator<SpreadTable> iter = spreadTableToUse.iterator();
			do {
				if (iter.hasNext()) {
					SpreadTable tmpTable = (SpreadTable)iter.next();
					if (tmpTable.type == spreadType) {
						foundSpreadTable = tmpTable;
						break;
					}
				} else {
					break;
				}
			}
			while (true);
			if (foundSpreadTable == null) {
				if (Log.isLoggable("TradeUtil", Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
							"getPriceDown: table.type() != spreadCode(")).append(spreadType).append(")");
					Logger.log("TradeUtil", stringBuilder.toString());
				}
				return price;
			}
			SpreadUnit spreadUnit = (SpreadUnit)foundSpreadTable.list.get(foundSpreadTable.list
					.size() - 1);
			if (price > spreadUnit.priceTo) {
				return spreadUnit.priceTo;
			}
			SpreadUnit firstSpreadUnit = (SpreadUnit)foundSpreadTable.list
					.get(0);
			if (price <= firstSpreadUnit.priceFrom) {
				return firstSpreadUnit.priceFrom;
			}
			for (int i = 0; i < foundSpreadTable.list.size(); i++) {
				SpreadUnit tmpSpreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(i);
				// Bands are half-open the other way, (priceFrom, priceTo], so a boundary price
				// uses the lower band. For example, with a first band from 0.01 to 0.25 at tick
				// 0.001, the price 0.25 gives 0.249.
				if ((tmpSpreadUnit.priceFrom < price) && (price <= tmpSpreadUnit.priceTo)) {
					spread = new BigDecimal(
							Double.toString(tmpSpreadUnit.spreadValue));
					modulus = ordPrice.subtract(
							new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
					if (spreadFormat.format(modulus.doubleValue())
							.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
						modulus = new BigDecimal("0.0");
					}
					break;
				}
			}
			// An aligned price drops one whole tick, while an unaligned one drops to the tick
			// below it; with band start 0.25 and tick 0.005, both 0.263 and 0.265 give 0.260.
			return spreadFormat.format(modulus.doubleValue()).equals(".000") ?
					ordPrice.subtract(spread).doubleValue() :
					ordPrice.subtract(modulus).doubleValue();
		}
	}
	/**
	 * Clears the user id, the current and listed quote codes, and both symbol maps kept in
	 * app-level config.
	 */
	public static void clearSessionData() {
		app.login.AppConfig.userId = null;
		MainHelper.setQuoteCode(null);
		MainHelper.getCodeList().clear();
		app.login.AppConfig.symbolsByExchange.clear();
		app.login.AppConfig.symbolsByMarket.clear();
	}

	/**
	 * Steps a price to the next tick above using spreadTableList or the fallback table. A price at
	 * or beyond the last priceTo returns that bound, and a price before the first band returns its
	 * start.
	 */
	public static double getNearestPriceUp(int spreadType, double price) {
		BigDecimal spread = new BigDecimal("0.0");
		BigDecimal modulus = new BigDecimal("0.0");
		BigDecimal ordPrice = new BigDecimal(Double.toString(price));

		ArrayList spreadTableToUse;
		if (!usingFallbackSpread) {
			spreadTableToUse = spreadTableList;
		} else {
			spreadTableToUse = defaultSpread.tableList;
		}
		if (spreadType < 0) {
			if (Log.isLoggable("TradeUtil", Log.ERROR)) {
				StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
						"getPriceUp: Unable to found spread, spreadCode=")
						.append(spreadType);
				Logger.log("TradeUtil", stringBuilder.toString());
			}
			return price;
		} else {
			SpreadTable foundSpreadTable = null;
			Iterator<SpreadTable> iter = spreadTableToUse.iterator();
			do {
				if (iter.hasNext()) {
					SpreadTable tmpTable = (SpreadTable) iter.next();
					if (tmpTable.type == spreadType) {
						foundSpreadTable = tmpTable;
						break;
					}
				} else {
					break;
				}
			}
			while (true);
			if (foundSpreadTable == null) {
				if (Log.isLoggable("TradeUtil", Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
							"getPriceUp: table.type() != spreadCode(")).append(spreadType).append(")");
					Logger.log("TradeUtil", stringBuilder.toString());
				}
				return price;
			}
			SpreadUnit spreadUnit = (SpreadUnit) foundSpreadTable.list.get(foundSpreadTable.list
					.size() - 1);
			if (price >= spreadUnit.priceTo) {
				return spreadUnit.priceTo;
			}
			SpreadUnit firstSpreadUnit = (SpreadUnit) foundSpreadTable.list
					.get(0);
			if (price < firstSpreadUnit.priceFrom) {
				return firstSpreadUnit.priceFrom;
			}
			for (int i = 0; i < foundSpreadTable.list.size(); i++) {
				SpreadUnit tmpSpreadUnit = (SpreadUnit) foundSpreadTable.list
						.get(i);
				// Bands are [priceFrom, priceTo), the mirror of getNearestPriceDown, so a boundary
				// price takes the upper band's tick.
				if ((tmpSpreadUnit.priceFrom <= price) && (price < tmpSpreadUnit.priceTo)) {
					spread = new BigDecimal(
							Double.toString(tmpSpreadUnit.spreadValue));
					modulus = ordPrice.subtract(
							new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
					if (spreadFormat.format(modulus.doubleValue())
							.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
						modulus = new BigDecimal("0.0");
					}
					break;
				}
			}
			// Floors to the tick and adds one; with band start 0.25 and tick 0.005, 0.263 gives
			// 0.265 and 0.265 gives 0.270. If no band matched, both values are zero and the price
			// is returned as is.
			return (spreadFormat.format(modulus.doubleValue()).equals(".000") ?
					ordPrice : ordPrice.subtract(modulus)).add(spread).doubleValue();
		}
	}

	/**
	 * Returns null instead of an empty list when the reply holds no securities, which
	 * searchSecurities checks for.
	 */
	public static List<Securities> parseSecuritiesResponse(String jsonString){
		Gson gson = new Gson();
		ResponseJson responseJson = gson.fromJson(jsonString, ResponseJson.class);
		List<Securities> list = responseJson.securities;
		if (list == null || list.size() <= 0)
			list = null;
		else 
			list = responseJson.securities;
		
		return list;
	}

	/**
	 * Rounds down to the previous lot multiple but never below one lot. With lot 100, 350 gives
	 * 300, 300 gives 200, and both 100 and 50 give 100. A non-positive lot returns the input
	 * unchanged, and a non-positive quantity gives 0.
	 */
	public static int getPreviousLotMultiple(int totalShares, int lotSize) {
		if (lotSize <= 0) {
			return totalShares;
		}
		if (totalShares <= 0) {
			return 0;
		}
		int ret = totalShares % lotSize;
		if (ret != 0) {
			ret = totalShares - ret;
		} else {
			ret = totalShares - lotSize;
		}
		if (ret == 0) {
			return lotSize;
		}
		return ret;
	}
	public static void deleteFile(String fileName) {
		File file = new File(fileName);
		if (file.exists()) {
			file.delete();
		}
	}
	/**
	 * Rounds up to the next lot multiple strictly above the input. With lot 100, 350 and 300 both
	 * give 400 and 0 gives 100, while a negative quantity gives 0.
	 */
	public static int getNextLotMultiple(int totalShares, int lotSize) {
		if (lotSize <= 0) {
			return totalShares;
		}
		if (totalShares < 0) {
			return 0;
		}
		int ret = totalShares % lotSize;
		if (ret != 0) {
			ret = totalShares - ret;
		} else {
			ret = totalShares;
		}
		return ret + lotSize;
	}

	public static int dpToPx(Context ctx, float dp) {
		float scale = ctx.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the result rounds to the nearest pixel; 10dp at density
		// 2.625 gives 26.
		return (int) (dp * scale + 0.5f);
	}




	/**
	 * HKG ids lose their leading zeros first. Exchanges listed in exchangePrefixMap get their
	 * prefix prepended directly, and any other exchange gets "EXCH.ID", so "HKG" and "00005" with
	 * no mapped prefix give "HKG.5".
	 */
	public static String buildSymbolCode(String exchangeId, String secId) {
		StringBuilder stringBuilder;
		String stringFormat;
		if (exchangeId.equals("HKG"))
			secId = trimLeadingZeros(secId);
		
		if (AppConfig.exchangePrefixMap.containsKey(exchangeId))
		{
			String prefix = (String)AppConfig.exchangePrefixMap.get(exchangeId);
			stringFormat = (stringBuilder = new StringBuilder(String.valueOf(prefix))).append(secId).toString();
		}
		else
		{
			stringFormat = (stringBuilder = new StringBuilder(String.valueOf(exchangeId))).append(".").append(secId).toString();
		}
		return stringFormat;
	}

	public static void dismissConfirmDialog()
	{
		// Closes and forgets the confirm dialog only while it is showing; a hidden cached dialog
		// is kept.
		if (confirmDialog != null && confirmDialog.isShowing())
		{
			confirmDialog.dismiss();
			confirmDialog = null;
		}
	}

	/**
	 * Returns an Integer color, a String or a Drawable depending on type, and the Integer 0 when
	 * the resource is missing or the type is none of those three, so callers must check the
	 * result's type.
	 */
	public static Object getResourceValue(String str, String type, Context context)
	{
		int id = context.getResources().getIdentifier(str, type, context.getPackageName());
		if(id > 0)
		{
			if(type.equals("color"))
				return context.getResources().getColor(id);
			else if(type.equals("string"))
				return context.getResources().getString(id);
			else if(type.equals("drawable"))
				return context.getResources().getDrawable(id, null);
		}
		return 0;
	}

	public static void dismissLoadingDialog() {
		try {
			// An exception while dismissing still clears the field, so the next showLoadingDialog
			// creates a new dialog.
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();
				loadingDialog = null;
			}
		}catch (Exception e){
			loadingDialog = null;
		}
	}


	public static String stripPrefix(String exchgeId, String string) {
		// The prefix is passed to replaceAll as a regular expression, and every occurrence in the
		// string is removed, not just a leading one.
		return AppConfig.exchangePrefixMap.containsKey(exchgeId) ? string.replaceAll((String)AppConfig.exchangePrefixMap.get(exchgeId), "") : string;
	}

	/**
	 * The inverse of splitAndDecode: each item is URL-encoded and the items are joined with "|".
	 * For example, "a b" and "c|d" give "a+b|c%7Cd". Null or empty input gives "".
	 */
	public static String joinEncoded(List<String> data)
	{
		StringBuffer result;
		result = new StringBuffer();
		if ((data != null) && (data.size() > 0))
		{
			int count = data.size();
			for (int i = 0; i < count - 1; i++)
			{
				result.append(urlEncode(data.get(i)));
				result.append("|");
			}
			result.append(urlEncode(data.get(count - 1)));
		}
		return result.toString();
	}

	public static String formatDateYmd(String date)
	{
		// Placeholders and strings shorter than eight characters give ""; otherwise the first
		// eight characters are read as yyyyMMdd and dashes are inserted.
		if ((isEmptyValue(date)) || (date.length() < 8)) {
			return "";
		}
		return date.substring(0, 4) + "-" + date.substring(4, 6) + "-" + date.substring(6, 8);
	}

	/**
	 * Prefix checks run before digit checks. "SH." or "SZ." become "ASHG.", a code starting with
	 * 6, 9 or 5 gets "SH.", any other six-character code gets "SZ.", and everything else is
	 * returned unchanged.
	 */
	public static String toExchangeSymbol(String symbol) {
		if ((symbol.equals("")) || (symbol.equals(" "))) {
			return "";
		}
		if ((symbol.startsWith("SH.")) || (symbol.startsWith("SZ."))) {
			return "ASHG." + symbol.substring(3);
		}
		if ((symbol.startsWith("6")) || (symbol.startsWith("9")) || (symbol.startsWith("5"))) {
			return "SH." + symbol;
		}
		if (symbol.length() == 6) {
			return "SZ." + symbol;
		}
		return symbol;
	}

	public static String formatTwoDecimalPlain(double value) {
		return plainTwoDecimalFormat.format(value);
	}
	public static String formatMoneyNoNegZero(double value) {
		// Values just below zero are set to 0 so they print "0.00" rather than "-0.00".
		if ((value > -0.001D) && (value < 0.0D)) {
			value = 0.0D;
		}
		NumberFormat mFormat = new DecimalFormat("#,##0.00");
		mFormat.setMinimumFractionDigits(2);
		return mFormat.format(value);
	}
	/**
	 * Returns the "notify_"-prefixed string resource or the key itself when none exists.
	 */
	public static String getNotifyName(String str, Context context) {
		int id = context.getResources().getIdentifier("notify_" + str, "string", context.getPackageName());
		if(id > 0) {
			return context.getResources().getString(id);
		} else {
			return str;
		}
	}

	/**
	 * Left-pads integer text with zeros to totalLen, so "5" with length 5 gives "00005". Text that
	 * Integer.valueOf rejects, including numbers too large for an int, is returned unchanged, and
	 * null, "" or "-" give "".
	 */
	public static String padLeftZeros(String value, int totalLen) {
		if ((value != null) && (!value.equals("")) && (!value.equals("-")))
		{
			try
			{
				Integer.valueOf(value).intValue();
			}
			catch (NumberFormatException e)
			{
				return value;
			}
			int padZeroCount = value.length();
			if (padZeroCount != 0)
				for (int i = 0; i < totalLen - padZeroCount; i++) {
					value = "0" + value;
				}
			return value;
		}
		return "";
	}

	/**
	 * A non-blank response is stored only if it parses; a blank or unparsable one reloads the last
	 * stored setting and marks failure if that cannot be parsed either.
	 */
	public static void saveExchangeSetting(String response) {
		try{
			SharedPreferences sharedPref = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
			if (!AppFacade.isBlankOrNull(response)) {
				// A failed parse has already emptied the shared maps, so the stored copy is parsed
				// again to restore them, and only that second failure marks the setting as failed.
				if (parseExchangeSetting(response)) {
					sharedPref.edit().putString("exchangeSetting", response).apply();
				} else if (!parseExchangeSetting(sharedPref.getString("exchangeSetting", ""))) {
					exchangeSettingFailed = true;
				}
			} else {
				String lastExchangeSetting = sharedPref.getString("exchangeSetting", "");
				if (!parseExchangeSetting(lastExchangeSetting)) {
					exchangeSettingFailed = true;
				}
			}
		}catch (Exception e){
			exchangeSettingFailed = true;
		}

	}

	/**
	 * Turns a yyyyMMddHHmmss value into a localized "MMM dd" part and an "HH:mm" part by splitting
	 * at the last space. Unparsable input leaves both entries as "".
	 */
	public static String[] splitDateTime(String scheduleDateTime)
	{
		String[] dateTime = { "", "" };
		DateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try
		{
			Date date = sdf.parse(scheduleDateTime);
			sdf = new SimpleDateFormat("MMM dd HH:mm", SettingHelper.getLocale());
			String dateTimeStr = sdf.format(date);
			dateTime[0] = dateTimeStr.substring(0, dateTimeStr.lastIndexOf(" "));
			dateTime[1] = dateTimeStr.substring(dateTimeStr.lastIndexOf(" ") + 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dateTime;
	}

	/**
	 * Parses the spread-table reply into spreadTableList, stores the normalized text on success
	 * and clears the fallback flag.
	 */
	public static void parseSpreadTables(String res)
	{
		String mData = res;
		SharedPreferences sharedPref;
		sharedPref = AppFacade.getAppContext().getSharedPreferences("PrefAll", Context.MODE_PRIVATE);
		try {
			// Newlines become "|" so the header ends at the first "|"; the table data starts at
			// the first double quote, and all quotes are stripped.
			mData = res.replaceAll("\\n", "|");
			String header = mData.substring(0, mData.indexOf("|"));
			String tableData = mData.substring(mData.indexOf("\""));
			tableData = tableData.replace("\"", "");
			if (spreadTableList.size() > 0) {
				spreadTableList.clear();
			}
			String[] encodedSpreadTables = tableData.split("\\$");
			// Tables are separated by "$" and each has the form "type:version,priceFrom,units".
			// For example, "3:1,0.01,0.25 0.001&0.5 0.005" gives type 3 with bands 0.01 to 0.25 at
			// tick 0.001 and 0.25 to 0.5 at tick 0.005.
			for (String encodedSpreadTable: encodedSpreadTables) {	//loop each spreadTable
				int secondCommaPos = 0;
				int headerPos = 0;
				for (int i = 0; i < encodedSpreadTable.length(); ++i) {
					if (encodedSpreadTable.charAt(i) == ',') {
						++secondCommaPos;
					}
					// headerPos ends at the second comma, so the header holds type, version and
					// the starting price. With fewer than two commas it stays 0, the parse throws
					// and the catch below handles it.
					if (secondCommaPos == 2) {
						headerPos = i;
						break;
					}
				}
				String tableHeader = encodedSpreadTable.substring(0, headerPos);
				String tableRest = encodedSpreadTable.substring(headerPos + 1);
				int spreadType = Integer.parseInt(tableHeader.substring(0, tableHeader.indexOf(":")));
				int version = Integer.parseInt(tableHeader.substring(tableHeader.indexOf(":") + 1, tableHeader.indexOf(",")));
				double priceFrom = Double.parseDouble(tableHeader.substring(tableHeader.indexOf(",") + 1).trim());
				String[] encodedSpreadUnits = tableRest.split("&");
				ArrayList<SpreadUnit> units = new ArrayList<SpreadUnit>();
				for (String encodedSpreadUnit : encodedSpreadUnits) {
					double priceTo = Double.parseDouble(encodedSpreadUnit.split(" ")[0]);
					double spreadValue = Double.parseDouble(encodedSpreadUnit.split(" ")[1]);
					units.add(new SpreadUnit(spreadType, priceFrom, priceTo, spreadValue, 3, "SEHK", false));
					// Bands are chained, so each band starts where the previous one ended.
					priceFrom = priceTo;
				}
				SpreadTable table = new SpreadTable(spreadType, units);
				spreadTableList.add(table);
			}
			TradeUtil.usingFallbackSpread = false;
			// The text stored is the newline-replaced form, which is why a reparse of it compares
			// equal below.
			sharedPref.edit().putString("spreadTableData", mData).apply();
		} catch (Exception e) {
			Logger.log(TAG, "handle spread table response error : " + e.toString());
			String lastSpreadData = sharedPref.getString("spreadTableData", null);
			// A failed reply is retried once with the stored copy. If that copy is identical or
			// missing, or is what just failed, the fallback table is used instead, which stops the
			// recursion.
			if (mData != null && lastSpreadData != null && !mData.equals(lastSpreadData)) {
				parseSpreadTables(lastSpreadData);
			} else {
				TradeUtil.usingFallbackSpread = true;
			}
		}
	}

	/**
	 * Converts yyyyMMddHHmmss to "yyyy-MM-dd HH:mm:ss" and returns "" when parsing fails.
	 */
	public static String formatDateTime(String t)
	{
		DateFormat sdf;
		sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		try
		{
			Date date = sdf.parse(t);
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			return sdf.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Uses the shared compact and slash-date formats to turn yyyyMMddHHmmss into "yyyy/MM/dd".
	 */
	public static String formatCompactDate(String in)
	{
		try
		{
			Date date = compactDateFormat.parse(in);
			return dateFormat.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Converts "yyyy-MM-dd" to "yyyyMMdd" and returns "" when parsing fails.
	 */
	public static String convertDateToCompact(String in)
	{
		DateFormat sdf;
		sdf = new SimpleDateFormat("yyyy-MM-dd");
		try
		{
			Date date = sdf.parse(in);
			sdf = new SimpleDateFormat("yyyyMMdd");
			return sdf.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public static String formatDateWithWeekday(String in, Context context)
	{
		try
		{
			Date date = compactDateFormat.parse(in);
			Locale locale = context.getResources().getConfiguration().locale;
			// "%ta" prints the abbreviated weekday name in the device locale between the date and
			// the HH:mm time.
			return dateFormat.format(date) + "(" + String.format(locale, "%ta", new Object[] { date }) + ") " + timeFormat.format(date);
		}
		catch (ParseException e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public static String formatGoodTillDate(Date ordDate, Date gtdDate)
	{
		// Date.equals compares exact milliseconds, so only identical instants show the "today"
		// label.
		if (ordDate.equals(gtdDate)) {
			return AppFacade.getFormattedString(R.string.goodTillDate_today);
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(gtdDate);
	}

	/**
	 * Chooses which login id to show and returns its index in the code list, or -1. With several
	 * codes, a valid current quote code is preferred, then the logged-in id, then the first code.
	 * A non-empty AppConfig.userId overrides each of these choices.
	 */
	public static int selectLoginId(TransTextView loginId) {
		int index = -1;
		if ((MainHelper.getCodeList() != null) && (MainHelper.getCodeList().size() > 1)) {
			if ((isEmptyValue(MainHelper.getQuoteCode())) || (!MainHelper.getCodeList().contains(MainHelper.getQuoteCode()))) {
				if (MainHelper.getCodeList().contains((String)LoginParams.valueMap.get("loginId"))) {
					if (isEmptyValue(app.login.AppConfig.userId))
						loginId.setText((CharSequence)LoginParams.valueMap.get("loginId"));
					else
						loginId.setText(app.login.AppConfig.userId);
				} else if (isEmptyValue(app.login.AppConfig.userId))
					loginId.setText((CharSequence)MainHelper.getCodeList().get(0));
				else
					loginId.setText(app.login.AppConfig.userId);
			}
			else if (isEmptyValue(app.login.AppConfig.userId))
				loginId.setText(MainHelper.getQuoteCode());
			else
				loginId.setText(app.login.AppConfig.userId);
		}
		else if ((MainHelper.getCodeList() != null) && (MainHelper.getCodeList().size() == 1))
		{
			if (isEmptyValue(app.login.AppConfig.userId)) {
				loginId.setText((CharSequence)MainHelper.getCodeList().get(0));
			} else {
				loginId.setText(app.login.AppConfig.userId);
			}
		}
		else {
			// No code list, or an empty one, shows "---", and the search below then finds no
			// index.
			loginId.setText("---");
		}
		for (int i = 0; i < MainHelper.getCodeList().size(); i++) {
			String s = (String)MainHelper.getCodeList().get(i);
			if (loginId.getText().equals(s)) {
				index = i;
				break;
			}
		}
		return index;
	}


	public static String formatTimestamp(long timestamp)
	{
		// Zero or negative timestamps give ""; other values are formatted at the fixed GMT+08:00
		// offset whatever the device zone is.
		if (timestamp <= 0L) {
			return "";
		}
		DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return dateFormat.format(cal.getTime());
	}


	public static boolean isBlankString(String string)
	{
		return (string == null) || (string.trim().length() == 0);
	}

	/**
	 * Delegates to AppFacade.formatValue with fixed extra arguments 4 and false.
	 */
	public static String formatObject(Object object, int pattern)
	{
		return AppFacade.formatValue(object, pattern, 4, false);
	}

	/**
	 * Checks a price against the chinaSpread tables. Type 0 allows prices down to 0.01 and other
	 * types down to 0.001, always below 10000, and an out-of-range or unknown type passes.
	 */
	public static boolean isValidPrice(int spreadType, double price) {
		boolean isValidPrice = true;
		double lowerLimit = spreadType == 0 ? 0.01D : 0.001D;

		if ((price < lowerLimit) || (price >= 10000.0D)) {
			isValidPrice = false;
		} else {
			if ((spreadType <= chinaSpread.tableList.size()) && (spreadType >= 0)) {
				SpreadTable foundSpreadTable = null;
				Iterator<SpreadTable> iter = chinaSpread.tableList.iterator();
				do {
					if (iter.hasNext()) {
						SpreadTable tmpTable = (SpreadTable)iter.next();
						if (tmpTable.type == spreadType) {
							foundSpreadTable = tmpTable;
							break;
						}
					} else {
						break;
					}
				}
				while (true);
				if (foundSpreadTable == null) {
					if (Log.isLoggable("TradeUtil", Log.ERROR)) {
						StringBuilder stringBuilder = (stringBuilder = new StringBuilder(
								"isValidPrice: table.type() != spreadCode(")).append(spreadType).append(")");
						Logger.log("TradeUtil", stringBuilder.toString());
					}
					return true;
				}
				SpreadUnit spreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(foundSpreadTable.list.size() - 1);
				if (price > spreadUnit.priceTo) {
					return false;
				}
				SpreadUnit firstSpreadUnit = (SpreadUnit)foundSpreadTable.list
						.get(0);
				if (price < firstSpreadUnit.priceFrom) {
					return false;
				}
				BigDecimal ordPrice = new BigDecimal(Double.toString(price));
				BigDecimal modulus = new BigDecimal(0);
				for (int i = 0; i < foundSpreadTable.list.size(); i++) {
					SpreadUnit tmpSpreadUnit = (SpreadUnit)foundSpreadTable.list
							.get(i);
					// Bands are [priceFrom, priceTo); a price equal to the last priceTo matches no
					// band, keeps modulus at zero and passes.
					if ((tmpSpreadUnit.priceFrom <= price) && (price < tmpSpreadUnit.priceTo)) {
						BigDecimal spread = new BigDecimal(
								Double.toString(tmpSpreadUnit.spreadValue));
						modulus = ordPrice.subtract(
								new BigDecimal(Double.toString(tmpSpreadUnit.priceFrom))).remainder(spread);
						if (spreadFormat.format(modulus.doubleValue())
								.equals(spreadFormat.format(tmpSpreadUnit.spreadValue))) {
							modulus = new BigDecimal("0.0");
						}
						break;
					}
				}
				// For example, in a band from 0.25 with tick 0.005, the price 0.265 is valid and
				// 0.263 is not.
				isValidPrice = modulus.doubleValue() == 0.0D;
			} else {
				if (Log.isLoggable("TradeUtil", Log.ERROR)) {
					StringBuilder stringBuilder = (stringBuilder = new StringBuilder()).append(
							"isValidPrice: Unable to found spread, spreadCode===")
							.append(spreadType);
					Logger.log("TradeUtil", stringBuilder.toString());
				}
				return true;
			}
		}
		return isValidPrice;
	}

	/**
	 * Builds today's date with the given "H:mm" hour and minute and returns it as yyyyMMddHHmm.
	 * Fields 11 and 12 are Calendar.HOUR_OF_DAY and Calendar.MINUTE, and malformed input gives "".
	 */
	public static String formatHourMinute(String hourMinute) {
		try
		{
			Calendar cal = Calendar.getInstance();
			int hour = Integer.parseInt(hourMinute.substring(0, hourMinute.indexOf(":")));
			int minute = Integer.parseInt(hourMinute.substring(hourMinute.indexOf(":") + 1));
			cal.set(11, hour);
			cal.set(12, minute);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
			return sdf.format(cal.getTime());
		}
		catch (Exception e)
		{
		}

		return "";
	}


	/**
	 * AppFacade.isBlankOrNull returning true counts as empty here; "---" and "-" placeholders are
	 * empty too.
	 */
	public static boolean isEmptyValue(String value) {
		return (AppFacade.isBlankOrNull(value)) || (value.equals("---")) || (value.equals("-"));
	}
}
