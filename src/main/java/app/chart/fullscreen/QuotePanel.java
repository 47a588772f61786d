/*
 * Runs a collapsible quote panel for a full-screen chart. bindViews finds the views and builds the
 * row-label sets, setSymbol picks the market type and labels, and applyTheme colours everything.
 * loadQuote uses app state flags to decide whether a live quote may be requested; when it may not,
 * it records a fallback request type. Data arrives through updateFromMap, or through
 * quoteListener, which posts each matching entry to updateFromResponse. Both update methods keep
 * the latest formatted strings in fields, so partial updates can still rebuild the bid/ask
 * colouring and the three detail rows.
 */
package app.chart.fullscreen;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import app.chart.indicator3.ChartDataUtil;
import app.core3.UsCoreHelper;
import app.marketdata.CoreManager;
import app.marketdata.QuoteFieldKeys;
import app.marketdata.SnapshotApiRegistry;
import app.marketdata.UsFieldKeys;
import app.event.ResponseWrapper;
import app.quote2.QuoteSubscriptionManager;
import app.resources.DrawableIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import market.MarketType;

import net.torranor.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QuotePanel {
   // ── Fields ──────────────────────────────────────────────────────────

   private View contentView;
   private View headerView;
   private View footerView;
   private View toggleContainer;
   private View backgroundView;  // tinted while the panel is collapsed
   private ImageView toggleButton;

   /**
    * Its drawable and visibility come from the triple returned by resolveChangeColors; clearValues
    * hides it.
    */
   public ImageView arrowIcon;

   /**
    * Current instrument code. Its prefix (SH., SZ., VHS, CHH, CUS, CU1, CSI., SZSE.) selects
    * decimal places and permission checks. quoteListener keeps only response entries whose key is
    * a substring of it.
    */
   private String symbol;
   /**
    * Set by setSymbol from QuoteHelper; every formatting and row-layout branch switches on it.
    */
   private QuoteHelper.MarketType marketType;
   /**
    * Set once in bindViews. It skips the resizing, stops setExpanded from tinting the background,
    * and flips which icon setExpanded shows.
    */
   private boolean compact;
   /** Panel expand state, shared by all panels */
   private static boolean expanded = true;

   // Quote data fields
   public TransTextView lastPriceText;
   public TransTextView changeText;
   public TransTextView turnoverText;
   public TransTextView bidLabel, bidPriceText;
   public TransTextView askLabel, askPriceText;
   public TransTextView prevCloseText;
   public TransTextView openText;
   public TransTextView volumeText;
   public TransTextView statusLabel;
   /**
    * Filled by index from stockLabels, futureLabels or indexLabels in updateLabels, so each of
    * those arrays needs at least three entries.
    */
   private TransTextView[] rowLabelViews;  // [0]=row1, [1]=row2, [2]=row3
   private TransTextView[] rowValueViews;  // [0]=row1, [1]=row2, [2]=row3

   // Theme color fields
   private int headerTextColor;
   /**
    * All theme fields are filled by applyColorScheme and stay 0 until applyTheme first runs.
    */
   private int panelBgColor;
   private int accentBgColor;
   private int dividerColor;
   private int accentTextColor;
   private int primaryTextColor;

   /**
    * These arrow resources and the three colours below are loaded by resolveChangeColors when the
    * scheme it is given changes, not by applyColorScheme.
    */
   int riseArrowRes;
   int neutralArrowRes;
   int altRiseArrowRes;
   int fallArrowRes;
   int riseColor;
   int fallColor;
   int neutralColor;
   /**
    * setExpanded and applyTheme pick one of these two with compact XOR expanded.
    */
   private int collapseIconRes;
   private int expandIconRes;

   // Text view arrays for batch operations
   private TransTextView[] accentTextViews;
   /**
    * Built in bindViews. applyTheme paints these with primaryTextColor and accentTextViews with
    * accentTextColor.
    */
   private TransTextView[] mainTextViews;

   /**
    * Filled in bindViews from the quoteRequestKey string combined with the default content type.
    */
   public String title;
   /**
    * Field codes sent with each code-list request; bindViews turns fieldList into a view of this
    * array. updateFromMap reads most of these keys back from the reply.
    */
   public String[] fullFieldCodes = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "37", "38", "34", "39", "85", "409"};
   public String[] limitedFieldCodes = {"40", "36", "41", "42", "9", "10", "11", "12", "54", "49", "38", "34", "85", "302"};

   /**
    * Passed with symbolsToRequest to RequestCommand, both when submitting and when caching in
    * requestQuote.
    */
   public List<String> fieldList = new ArrayList();

   /**
    * Three-entry row label sets built in bindViews; the index set leaves its third label empty.
    */
   private String[] stockLabels;
   private String[] futureLabels;
   private String[] indexLabels;

   // Expand/collapse toggle click listener
   View.OnClickListener toggleClickListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
         setExpanded(!expanded);
      }
   };


   /**
    * Stays -1 until updateLabels resolves it for a non-US stock. canRequestQuote maps 0, 1 and 2
    * to the stock, CSI and SZSE checks; any other value denies the quote without touching
    * requestType.
    */
   int stockSubType = -1;

   /**
    * Rebuilt by loadQuote as the symbol alone, or as the symbol plus the marker "US". requestQuote
    * checks for that marker to choose between the US core and RequestCommand.
    */
   List<String> symbolsToRequest = new ArrayList();

   /**
    * bindViews resets this to the single code 292.
    */
   List<String> extraRequestCodes = new ArrayList();

   /**
    * Passed as the mode argument of submitCodeListRequest for live non-US requests.
    */
   private String requestMode = "2";


   /**
    * Starts as contentType. The permission checks overwrite it only when they deny a live quote,
    * and loadQuote then uses it to pick status texts and the refresh key.
    */
   private String requestType = RequestCommand.contentType;


   /**
    * Receives the US core snapshots that loadQuote registers, by either the live or the fallback
    * path.
    */
   private ResponseCallback quoteListener = new ResponseCallback() {
      // Reads UsCoreHelper.isNotSupported when each entry is applied, so key mapping follows the
      // platform state at that moment.
      private void applyResponse(String code, Map data) {
         updateFromResponse(code, data, UsCoreHelper.isNotSupported());
      }

      @Override
      public void onResponse(ResponseWrapper response) {
         // Null or unsuccessful responses are dropped with no view change. The payload is treated
         // as a map from code to field map.
         if (response != null && response.getStatus() == ResponseWrapper.STATUS_SUCCESS) {
            Map<String, Map<String, Object>> map = (Map) response.getData();

            for (final String code : map.keySet()) {
               final Map data = map.get(code);
               // Null entries are skipped. The match is a substring test, so an entry keyed by any
               // part of the symbol also passes.
               if (data != null && symbol.contains(code)) {
                  // Each entry is posted to contentView, so view updates run on that view's UI
                  // thread in arrival order.
                  contentView.post(new Runnable() {
                     @Override
                     public void run() {
                        applyResponse(code, data);
                     }
                  });
               }
            }
         }

      }
   };

   /**
    * loadQuote writes the notice for the denied path here, and applyTheme gives it the accent
    * colour.
    */
   private TransTextView tradeStatusText;
   private TransTextView extraStatusText;
   private TransTextView usStatusText;   // US market status
   /**
    * Hidden at the start of each loadQuote and shown only when a US stock takes the denied,
    * chart-snapshot path.
    */
   private View usNoticeView;
   /**
    * These strings cache the latest formatted values between updates. Rows and bid/ask colouring
    * are rebuilt from them when a reply carries only some keys. volumeValue holds the key-36 text
    * that feeds resolveChangeColors.
    */
   private String lastPriceValue;
   private String changeValue;
   private String turnoverValue;
   private String volumeValue;
   private String openInterestValue;
   private String bidValue;
   private String askValue;
   /**
    * Hidden for US stocks and shown for every other symbol by updateLabels.
    */
   private View stockInfoRow;

   /**
    * Holds the scheme name last passed to resolveChangeColors; the update methods pass it back so
    * they reuse the colours loaded by applyTheme.
    */
   private String lastColorScheme = "";

   /**
    * Shown for futures and for non-US stocks of sub-type 0, hidden otherwise.
    */
   private View stockSection;

   /**
    * Cached values of keys 9, 10, 11 and 12. They feed the AppHelper trend colouring for bid and
    * ask, and for indexes the first two rows.
    */
   private String risePriceLabel;
   private String changeLabel;
   private String turnoverLabel;
   private String turnoverValueLabel;


   /**
    * Chooses decimal places by market type and symbol prefix. A null value gives empty text.
    * Futures get 2 places for VHS, 1 for CHH, 4 for CUS or CU1 and 0 otherwise; indexes and other
    * types get 2.
    */
   private String formatValue(Object value, QuoteHelper.MarketType type) {
      if (value == null) {
         return "";
      } else {
         String result;
         if (type == QuoteHelper.MarketType.Stock) {
            // A stock value that is not numeric makes the Double constructor throw. Example:
            // 1234.5 is above 999.999 and gets 2 places, while 12.5 gets 3.
            Double d = new Double(value.toString());
            result = d > 999.999 ? StringUtil.formatFixed4(value, 2) : (!symbol.startsWith("SH.") && !symbol.startsWith("SZ.") ? StringUtil.formatFixed4(value, 3) : StringUtil.formatFixed4(value, 3));
         } else if (type == QuoteHelper.MarketType.Future) {
            if (symbol.startsWith("VHS")) {
               result = StringUtil.formatFixed4(value, 2);
            } else if (symbol.startsWith("CHH")) {
               result = StringUtil.formatFixed4(value, 1);
            } else {
               result = !symbol.startsWith("CUS") && !symbol.startsWith("CU1") ? StringUtil.formatFixed4(value, 0) : StringUtil.formatFixed4(value, 4);
            }
         } else {
            result = StringUtil.formatFixed4(value, 2);
         }

         return result;
      }
   }

   /**
    * Determine change-value color scheme from a raw change value string.
    *
    * @param changeText     raw change text (e.g. "0.06", "(0.21%)", "+1.23%")
    * @param colorScheme    "Light" or "Dark"
    * @return int[3] = {textColor, arrowBackgroundRes, arrowVisibility}
    */
   private int[] resolveChangeColors(String changeText, String colorScheme) {
      Double change = null;

      // The colour and arrow set is reloaded only when the scheme argument differs from the cached
      // one, so repeated calls with the same scheme string reuse the fields.
      if (lastColorScheme != colorScheme) {
         lastColorScheme = colorScheme;
         // Any scheme name other than Light gets the dark set.
         if ("Light".equals(colorScheme)) {
            fallColor = Color.rgb(0, 161, 75);
            riseColor = Color.rgb(237, 28, 36);
            neutralColor = Color.rgb(0, 0, 0);
            riseArrowRes = DrawableIds.arrowUpLight;
            neutralArrowRes = DrawableIds.arrowNeutralLight;
            altRiseArrowRes = DrawableIds.arrowAltUpLight;
            fallArrowRes = DrawableIds.arrowDownLight;
         } else {
            fallColor = Color.rgb(38, 198, 38);
            riseColor = Color.rgb(249, 56, 56);
            neutralColor = Color.rgb(255, 255, 255);
            riseArrowRes = DrawableIds.arrowUpDark;
            neutralArrowRes = DrawableIds.arrowNeutralDark;
            altRiseArrowRes = DrawableIds.arrowAltUpDark;
            fallArrowRes = DrawableIds.arrowDownDark;
         }
      }



      // Null or empty text gives the neutral colour and hides the arrow without parsing.
      if(TextUtils.isEmpty(changeText)){
         return new int[]{neutralColor, neutralArrowRes, View.INVISIBLE};
      }

         // Parentheses, spaces, plus signs, percent signs and commas are stripped before parsing,
         // so "(+1,234.5%)" becomes 1234.5 and "-0.21%" becomes -0.21. Any other leftover
         // character makes parseDouble throw.
         change = Double.parseDouble(changeText.toString().replaceAll("[( ) + % ,]", ""));


      // With upDownColor 0, a rise gets riseColor and the up arrow, and a fall gets fallColor and
      // the down arrow. Any other setting swaps the colours: a rise gets fallColor with
      // altRiseArrowRes, and a fall gets riseColor. Zero change hides the arrow in both modes.
      if (SettingHelper.upDownColor == 0) {
         if (change > 0.0) {
            return new int[]{riseColor, riseArrowRes, View.VISIBLE};
         } else if (change < 0.0) {
            return new int[]{fallColor, fallArrowRes, View.VISIBLE};
         } else {
            return new int[]{neutralColor, neutralArrowRes, View.INVISIBLE};
         }
      } else if (change > 0.0) {
         return new int[]{fallColor, altRiseArrowRes, View.VISIBLE};
      } else if (change < 0.0) {
         return new int[]{riseColor, neutralArrowRes, View.VISIBLE};
      } else {
         return new int[]{neutralColor, neutralArrowRes, View.INVISIBLE};
      }
   }

   /**
    * Status three grants. Otherwise the method records contentType for status two, or
    * contentDlType for anything else, and denies; requestType is written only on denial.
    */
   private boolean hasStockPermission() {
      if (AppStateFlags.isStatusThree()) {
         return true;
      } else {
         if (AppStateFlags.isStatusTwo()) {
            requestType = RequestCommand.contentType;
         } else {
            requestType = RequestCommand.contentDlType;
         }
         return false;
      }
   }

   /** Permission check for CSI (sub-type 1) */
   private boolean hasCsiPermission() {
      // Panel mode two grants; mode one falls back to contentType, and anything else to
      // contentDlType.
      if (AppStateFlags.isPanelModeTwo()) {
         return true;
      } else {
         if (AppStateFlags.isPanelModeOne()) {
            requestType = RequestCommand.contentType;
         } else {
            requestType = RequestCommand.contentDlType;
         }
         return false;
      }
   }

   /** Permission check for SZSE (sub-type 2) */
   private boolean hasSzsePermission() {
      // There is no contentType fallback here: every denial selects contentDlType.
      if (AppStateFlags.isSessionModeTwo()) {
         return true;
      } else {
         requestType = RequestCommand.contentDlType;
         return false;
      }
   }

   /**
    * Fills the theme fields only; any name other than Light gives the dark palette. Callers must
    * push the fields onto the views afterwards, as applyTheme does.
    */
   private void applyColorScheme(String colorSchemeName) {
      if ("Light".equals(colorSchemeName)) {
         accentBgColor = Color.rgb(117, 239, 255);
         headerTextColor = Color.rgb(20, 38, 71);
         dividerColor = Color.rgb(117, 239, 255);
         panelBgColor = Color.rgb(242, 242, 242);
         accentTextColor = Color.rgb(20, 38, 71);
         primaryTextColor = Color.rgb(0, 0, 0);
         collapseIconRes = DrawableIds.collapseIconLight;
         expandIconRes = DrawableIds.expandIconLight;
      } else {
         accentBgColor = Color.rgb(0, 75, 103);
         headerTextColor = Color.rgb(255, 255, 255);
         dividerColor = Color.rgb(0, 75, 103);
         panelBgColor = Color.rgb(18, 28, 35);
         accentTextColor = Color.rgb(0, 207, 235);
         primaryTextColor = Color.rgb(255, 255, 255);
         collapseIconRes = DrawableIds.collapseIconDark;
         expandIconRes = DrawableIds.expandIconDark;
      }

   }

   /**
    * Determine if a quote request should be attempted, and set requestType accordingly.
    */
   private boolean canRequestQuote() {
      // US stocks are checked by symbol before market type. Mode two grants; otherwise mode one
      // records contentType, and anything else contentDlType.
      if (ChartDataUtil.isUsStock(symbol)) {
         if (AppStateFlags.isModeTwo()) {
            return true;
         } else if (AppStateFlags.isModeOne()) {
            requestType = RequestCommand.contentType;
         } else {
            requestType = RequestCommand.contentDlType;
         }
         return false;
      } else {
         QuoteHelper.MarketType mt = marketType;
         if (mt == QuoteHelper.MarketType.Stock) {
            // The sub-type comes from updateLabels, so setSymbol must have run. Unknown values,
            // such as the initial -1, deny the quote and keep the previous requestType.
            if (stockSubType == 0) {
               return hasStockPermission();
            } else if (stockSubType == 1) {
               return hasCsiPermission();
            } else if (stockSubType == 2) {
               return hasSzsePermission();
            }
            return false;
         } else if (mt == QuoteHelper.MarketType.Future) {
            // Futures also need LoginManager.isQuoteEnabled. If that fails, status two selects
            // contentType and anything else contentDlType.
            if (AppStateFlags.isStatusThree() && LoginManager.isQuoteEnabled()) {
               return true;
            } else if (AppStateFlags.isStatusTwo()) {
               requestType = RequestCommand.contentType;
            } else {
               requestType = RequestCommand.contentDlType;
            }
            return false;
         }
         // Indexes and any other type choose the check by symbol prefix: CSI., then SZSE., else
         // the stock check.
         if (symbol.startsWith("CSI.")) {
            return hasCsiPermission();
         } else if (symbol.startsWith("SZSE.")) {
            return hasSzsePermission();
         } else {
            return hasStockPermission();
         }
      }
   }

   /** Set the expand/collapse state and update UI */
   private void setExpanded(boolean expand) {
      expanded = expand;
      // Example: not compact and expanded gives false^true = true, so expandIconRes; compact and
      // expanded gives false, so collapseIconRes.
      toggleButton.setImageResource(compact ^ expanded ? expandIconRes : collapseIconRes);
      contentView.setVisibility(expand ? View.VISIBLE : View.GONE);
      // Only the non-compact layout tints the background: panelBgColor while collapsed,
      // transparent while expanded. The view lookup may return null, hence the check.
      if (!compact && backgroundView != null) {
         backgroundView.setBackgroundColor(!expand ? panelBgColor : Color.TRANSPARENT);
      }
   }

   /** Update row labels and visibility to match the current market type */
   private void updateLabels() {
      // This method also re-shows the panel and reapplies the static state, so a panel hidden by
      // setContentVisibility reappears once a symbol is set.
      if (!AppHelper.useNewLayout) return;
      setContentVisibility(View.VISIBLE);
      setExpanded(expanded);
      String[] labels;
      QuoteHelper.MarketType mt = marketType;
      if (mt == QuoteHelper.MarketType.Stock) {
         labels = stockLabels;
         boolean isUsStock = ChartDataUtil.isUsStock(symbol);
         // US stocks hide both the info row and the stock section, and they leave stockSubType
         // unchanged.
         if (isUsStock) {
            stockInfoRow.setVisibility(View.GONE);
            stockSection.setVisibility(View.GONE);
         } else {
            // stockSubType is resolved here and read later by canRequestQuote and by the
            // last-price fallback. Only sub-type 0 shows the stock section.
            stockSubType = AppHelper.resolveMarketType(symbol);
            boolean hasInfoRow = stockSubType == 0;
            stockInfoRow.setVisibility(View.VISIBLE);
            stockSection.setVisibility(hasInfoRow ? View.VISIBLE : View.GONE);
         }
         volumeText.setVisibility(View.VISIBLE);
      } else if (mt == QuoteHelper.MarketType.Index) {
         labels = indexLabels;
         stockSection.setVisibility(View.GONE);
         volumeText.setVisibility(View.GONE);
         stockInfoRow.setVisibility(View.VISIBLE);
      } else {
         // Futures, and any type other than Stock or Index, use the future labels and show the
         // stock section.
         labels = futureLabels;
         stockSection.setVisibility(View.VISIBLE);
         volumeText.setVisibility(View.GONE);
         stockInfoRow.setVisibility(View.VISIBLE);
      }
      // The loop runs over rowLabelViews, whose label i sits beside rowValueViews[i]; the chosen
      // label array must have at least three entries.
      for (int i = 0; i < rowLabelViews.length; i++) {
         rowLabelViews[i].setText(labels[i]);
      }
   }

   /** Update row1 label and value for futures: change amount + color + label */
   private String updateFutureChange(String changeValue) {
      // Other market types get the value back unchanged, and no view is touched.
      if (marketType == QuoteHelper.MarketType.Future) {
         String result = changeValue;
         // Formatted with the future rules; a null value gives empty text and keeps the flat label
         // and theme colours.
         result = formatValue(changeValue, marketType);
         String label = AppHelper.getString2(StringIds.changeFlat);
        int labelColor = accentTextColor;
        int valueColor = primaryTextColor;
         if (!TextUtils.isEmpty(result)) {
            // Example: "-12" with a non-English language code becomes "12" with the down label and
            // colour, while "eng" keeps the minus. A positive value gains "+" only for "eng".
            double d = Double.parseDouble(result);
            if (d > 0.0) {
               if ("eng".equals(SettingHelper.getNotificationLanCode())) {
                  result = "+" + result;
               }
               label = AppHelper.getString2(StringIds.changeUp);
               labelColor = AppHelper.getUpDownTextColor(true);
               valueColor = AppHelper.getUpDownTextColor(true);
            } else if (d < 0.0) {
               if (!"eng".equals(SettingHelper.getNotificationLanCode())) {
                  result = result.replace("-", "");
               }
               label = AppHelper.getString2(StringIds.changeDown);
               labelColor = AppHelper.getUpDownTextColor(false);
               valueColor = AppHelper.getUpDownTextColor(false);
            }
         }
         // For futures, row one is written only here; the update methods write just rows two and
         // three for futures.
         rowLabelViews[0].setTextColor(labelColor);
         rowValueViews[0].setTextColor(valueColor);
         rowLabelViews[0].setText(label);
         rowValueViews[0].setText(result);
         return result;
      } else {
         return changeValue;
      }
   }

   /**
    * Only the views are blanked. The cached value strings are not reset, so rows and bid/ask
    * colouring are rebuilt from them on the next update.
    */
   public void clearValues() {
      if (!AppHelper.useNewLayout) return;
      lastPriceText.setText("");
      changeText.setText("");
      turnoverText.setText("");
      bidPriceText.setText("");
      askPriceText.setText("");
      prevCloseText.setText("");
      openText.setText("");
      volumeText.setText("");
      for (int i = 0; i < rowValueViews.length; i++) {
         rowValueViews[i].setText("");
      }
      arrowIcon.setVisibility(View.GONE);

   }

   /**
    * Must run before the other methods, since it finds every view they use. Only the non-compact
    * layout gets the sizing; the toggle container's width is screenWidth / 3.4, truncated, so a
    * 1080-pixel screen gives 317.
    */
   public void bindViews(View host, boolean compact) {
      this.compact = compact;
      contentView = host.findViewById(ViewIds.quoteContent);
      headerView = host.findViewById(ViewIds.quoteHeader);
      footerView = host.findViewById(ViewIds.quoteFooter);
      toggleContainer = host.findViewById(ViewIds.toggleContainer);
      backgroundView = host.findViewById(ViewIds.panelBackground);
      toggleButton = host.findViewById(ViewIds.toggleButton);
      AppHelper.resizeView(toggleButton, 12, 7);
      if (!compact) {
         AppHelper.resizeView(contentView, 0, 88);
         AppHelper.resizeView(toggleContainer, 0, 22);
         toggleContainer.getLayoutParams().width = (int)((double)AppHelper.screenWidth / 3.4);
      }

      // In the old layout the panel is hidden and the text views are never looked up. The other
      // public methods, apart from setContentVisibility, check the same flag and do nothing.
      if (!AppHelper.useNewLayout) {
         setContentVisibility(View.GONE);
         return;
      } else {
         footerView.setVisibility(View.VISIBLE);

         // 设置展开/折叠状态与页面状态同步
         setExpanded(expanded);

         fieldList.clear();

         // title combines the request key string with the default content type.
         title = AppHelper.getString2(StringIds.quoteRequestKey, RequestCommand.contentType);


         for (String field : fullFieldCodes) {
            fieldList.add(field);
         }
         // extraRequestCodes is rebuilt as the single entry 292.
         extraRequestCodes.clear();
         extraRequestCodes.add("292");
         // fieldList ends as a fixed-size list backed by fullFieldCodes; the request calls read it
         // from here on.
         fieldList = Arrays.asList(fullFieldCodes);

         // Row labels are read once here. The stock and future sets share the third label, and the
         // index set leaves it empty.
         String stockPrevClose = AppHelper.getString2(StringIds.stockRowLabel1);
         String stockPrefix = AppHelper.getString2(StringIds.stockRowLabel2);
         String commonVolume = AppHelper.getString2(StringIds.rowLabel3);
         String futurePrevSettle = AppHelper.getString2(StringIds.futureRowLabel1);
         String indexPrevClose = AppHelper.getString2(StringIds.indexRowLabel1);
         String indexPrefix = AppHelper.getString2(StringIds.indexRowLabel2);

         stockLabels = new String[] {stockPrevClose, stockPrefix, commonVolume};
         futureLabels = new String[] {futurePrevSettle, AppHelper.getString2(StringIds.futureRowLabel2), commonVolume};
         indexLabels = new String[] {indexPrevClose, indexPrefix, ""};


         lastPriceText = host.findViewById(ViewIds.lastPrice);
         changeText = host.findViewById(ViewIds.change);
         turnoverText = host.findViewById(ViewIds.changePercent);


         bidPriceText = host.findViewById(ViewIds.bidPrice);
         askPriceText = host.findViewById(ViewIds.askPrice);
         bidLabel = host.findViewById(ViewIds.bidLabel);
         askLabel = host.findViewById(ViewIds.askLabel);
         prevCloseText = host.findViewById(ViewIds.prevClose);
         openText = host.findViewById(ViewIds.openPrice);

         // The two row arrays are index-aligned: label i describes value i.
         rowValueViews = new TransTextView[] {
                 host.findViewById(ViewIds.rowValue1),
                 host.findViewById(ViewIds.rowValue2),
                 host.findViewById(ViewIds.rowValue3)
         };
         rowLabelViews = new TransTextView[] {
                 host.findViewById(ViewIds.rowLabel1),
                 host.findViewById(ViewIds.rowLabel2),
                 host.findViewById(ViewIds.rowLabel3)
         };

         stockSection = host.findViewById(ViewIds.stockSection);
         stockInfoRow = host.findViewById(ViewIds.stockInfoRow);
         arrowIcon = host.findViewById(ViewIds.arrowIcon);
         // The arrow is sized 13 by 13 through AppHelper.resizeView.
         AppHelper.resizeView(arrowIcon, 13, 13);
         volumeText = host.findViewById(ViewIds.volume);
         toggleContainer = host.findViewById(ViewIds.toggleContainer);
         statusLabel = host.findViewById(ViewIds.statusLabel);

         // 收集所有 TextView 数组以批量操作颜色
         accentTextViews = new TransTextView[] {
                 host.findViewById(ViewIds.accentLabel1),
                 host.findViewById(ViewIds.accentLabel2),
                 host.findViewById(ViewIds.accentLabel3),
                 host.findViewById(ViewIds.accentLabel4),
                 rowLabelViews[0], rowLabelViews[1], rowLabelViews[2],
                 volumeText
         };
         // lastPriceText and the bid and ask texts are left out; resolveChangeColors and the trend
         // helpers colour them instead.
         mainTextViews = new TransTextView[] {
                 changeText, turnoverText, openText, prevCloseText,
                 rowValueViews[0], rowValueViews[1], rowValueViews[2]
         };

         // 注册展开/折叠点击事件
         toggleContainer.setOnClickListener(this.toggleClickListener);
         // Both views share one listener, so either one toggles the panel.
         toggleButton.setOnClickListener(this.toggleClickListener);

         // These status views are coloured by applyTheme; loadQuote and updateFromResponse write
         // their text.
         tradeStatusText = host.findViewById(ViewIds.tradeStatus);
         extraStatusText = host.findViewById(ViewIds.extraStatus);
         usStatusText = host.findViewById(ViewIds.usStatus);
         usNoticeView = host.findViewById(ViewIds.usNotice);
         return;
      }
   }

   /**
    * For a list without the "US" marker, this hands symbolsToRequest and fieldList to
    * RequestCommand.cacheCodeNameLists. With the marker, it stops the US core feed: unsubscribe in
    * mode two, or cancel the auto snapshot otherwise. That mirrors how loadQuote started the feed
    * under the same mode test.
    */
   public void requestQuote() {
      if (AppHelper.useNewLayout) {
         if (this.symbolsToRequest == null || !this.symbolsToRequest.contains("US")) {
            RequestCommand.cacheCodeNameLists(this.symbolsToRequest, this.fieldList);
         } else {
            QuoteSubscriptionManager pusher = CoreManager.getInstance().getCore();
            if (AppStateFlags.isModeTwo()) {
               pusher.unsubscribeQuoteByName(UsFieldKeys.usChartQuote, MarketType.US_CORE);
            } else {
               pusher.cancelAutoSnapshot(UsFieldKeys.usChartQuote);
            }
         }
      }
   }

   /**
    * Call after setSymbol, since canRequestQuote reads the marketType and stockSubType it sets.
    * Each call clears the views and rebuilds symbolsToRequest from scratch.
    */
   public void loadQuote() {
      if (AppHelper.useNewLayout) {
         clearValues();
         this.symbolsToRequest.clear();

         this.usNoticeView.setVisibility(View.GONE);
         // Granted path: live data. The status label shows the contentType text.
         if (this.canRequestQuote()) {
            this.symbolsToRequest.add(this.symbol);
            this.statusLabel.setText(AppHelper.getString2(StringIds.contentTypeLabel));
            if (ChartDataUtil.isUsStock(this.symbol)) {
               // The list becomes [symbol, "US"]. Any earlier subscription under the same name is
               // dropped before the new snapshot request; its replies reach quoteListener.
               this.symbolsToRequest.add("US");
               QuoteSubscriptionManager pusher = CoreManager.getInstance().getCore();
               pusher.unsubscribeQuoteByName(UsFieldKeys.usChartQuote, MarketType.US_CORE);
               pusher.requestQuoteSnapshot(UsFieldKeys.usChartQuote, this.quoteListener, MarketType.US_CORE, this.symbolsToRequest, Arrays.asList(UsCoreHelper.porFieldCodes));
            } else {
               // Other symbols go through RequestCommand with the fixed field list and
               // requestMode.
               RequestCommand.submitCodeListRequest(this.symbolsToRequest, this.fieldList, this.requestMode);
            }
         } else {
            // Denied path: requestType, just written by canRequestQuote, picks the status label
            // and notice. When the check denied without writing it, as for an unknown stock
            // sub-type, the previous value decides.
            if (RequestCommand.contentType.equals(this.requestType)) {
               this.statusLabel.setText(AppHelper.getString2(StringIds.contentTypeLabel));
               this.tradeStatusText.setText(AppHelper.getString2(StringIds.contentTypeNotice));
            } else if (RequestCommand.contentDlType.equals(this.requestType)) {
               this.statusLabel.setText(AppHelper.getString2(StringIds.contentDlTypeLabel));
               this.tradeStatusText.setText(AppHelper.getString2(StringIds.contentDlTypeNotice));
            }

            // US stocks subscribe to a chart snapshot whose API depends on mode one, after
            // cancelling any auto snapshot; results arrive through quoteListener.
            if (ChartDataUtil.isUsStock(this.symbol)) {
               this.usNoticeView.setVisibility(View.VISIBLE);
               this.symbolsToRequest.add("US");
               QuoteSubscriptionManager pusher = CoreManager.getInstance().getCore();
               pusher.cancelAutoSnapshot(UsFieldKeys.usChartQuote);
               pusher.subscribeChartSnapshot(UsFieldKeys.usChartQuote, this.quoteListener, MarketType.US_CORE,
                 SnapshotApiRegistry.getApi(AppStateFlags.isModeOne() ? QuoteFieldKeys.chtQuote : QuoteFieldKeys.chtQuoteDl),
                 Arrays.asList(this.symbol, "US"), new HashMap<>(), 0);
            } else {
               // Other symbols request a refresh keyed by the requestType string. symbolsToRequest
               // stays empty on this path, so a later requestQuote caches an empty list.
               RequestCommand.requestRefreshData(AppHelper.getString2(StringIds.quoteRequestKey, this.requestType), this.symbol, null, "", false);
            }
         }
      }
   }

   public void setSymbol(String symbol) {
      // marketType must be set before updateLabels, which reads it and resolves stockSubType.
      this.symbol = symbol;
      this.marketType = QuoteHelper.getMarketType(symbol);
      updateLabels();
   }

   public void applyTheme(String colorSchemeName) {
      if (!AppHelper.useNewLayout) return;

      // The palette is loaded first; every view colour below reads the fields it sets.
      applyColorScheme(colorSchemeName);

      // 主题统一色实现 (unified text colors)
      for (TransTextView tv : accentTextViews) {
         tv.setTextColor(accentTextColor);
      }
      for (TransTextView tv : mainTextViews) {
         tv.setTextColor(primaryTextColor);
      }

      tradeStatusText.setTextColor(accentTextColor);
      extraStatusText.setTextColor(accentTextColor);
      usStatusText.setTextColor(accentTextColor);

      headerView.setBackgroundColor(dividerColor);
      footerView.setBackgroundColor(dividerColor);
      toggleContainer.setBackgroundColor(accentBgColor);
      statusLabel.setTextColor(headerTextColor);



      // background overlay takes the panel colour
      if (backgroundView != null) {
         backgroundView.setBackgroundColor(panelBgColor);
      }

      // contentView always uses the panel background
      contentView.setBackgroundColor(panelBgColor);

      // Bid and ask trend colouring is recomputed from the cached values, so a theme switch keeps
      // it. Before any data those values may still be null.
      AppHelper.applyTrendColorsInverted(bidLabel, StringIds.bidLabelText, bidPriceText, bidValue, turnoverLabel, risePriceLabel, accentTextColor, primaryTextColor);
      AppHelper.applyTrendColors(askLabel, StringIds.askLabelText, askPriceText, askValue, turnoverValueLabel, changeLabel, accentTextColor, primaryTextColor);

      // Passing the scheme name reloads the change colours and arrows and stores the name as
      // lastColorScheme, which the update methods then reuse.
      int[] colors = resolveChangeColors(volumeValue, colorSchemeName);
      if (colors != null) {
         lastPriceText.setTextColor(colors[0]);
         arrowIcon.setBackgroundResource(colors[1]);
         arrowIcon.setVisibility(colors[2]);
      }

      // 图标颜色主题统一色
      toggleButton.setImageResource(compact ^ expanded ? expandIconRes : collapseIconRes);
   }

   /**
    * US stocks are delegated to updateFromResponse with server-side keys. Other codes apply only
    * when equal to symbol. Every key is optional, so a partial map updates only its own views and
    * cached strings.
    */
   public void updateFromMap(String code, Map<String, Object> data) {
      if (AppHelper.useNewLayout) {
         if (ChartDataUtil.isUsStock(code)) {
            this.updateFromResponse(code, data, UsCoreHelper.isNotSupported());
         } else {
            // the result of this check is not used
            if (!code.startsWith("SH.")) {
               code.startsWith("SZ.");
            }
            if (code.equals(this.symbol)) {
               if (data.containsKey("85")) {
                  volumeText.setText(StockDisplayUtil.getMapStringStripped(data, "85"));
               }

               // Open is written before last price, so the fallback below sees this update's open
               // text.
               if (data.containsKey("49")) {
                  this.openText.setText(this.formatValue(data.get("49"), this.marketType));
               }

               String txt;
               if (data.containsKey("34")) {
                  String price = this.formatValue(data.get("34"), this.marketType);
                  this.lastPriceValue = price;
                  // An empty price falls back to the open text unless the instrument is a
                  // non-stock with a sub-type other than 0. Example: a stock with empty price
                  // shows the open value.
                  if (this.marketType != QuoteHelper.MarketType.Stock && this.stockSubType != 0) {
                     this.lastPriceText.setText(price);
                  } else {
                     this.lastPriceText.setText(StockDisplayUtil.defaultIfEmpty(price, this.openText.getText().toString()));
                  }
               }

               // updateFutureChange does nothing for non-futures, so key 409 only matters for
               // futures.
               if (data.containsKey("409")) {
                  txt = data.get("409") == null ? null : data.get("409").toString();
                  this.updateFutureChange(txt);
               }

               if (data.containsKey("36")) {
                  // The formatted text is parsed back in resolveChangeColors, so it must contain
                  // only a number plus the characters stripped there. It also becomes
                  // turnoverText.
                  this.volumeValue = StringUtil.formatPercentWithParens(data.get("36"), 2, true, false);
                  int[] colors = this.resolveChangeColors(this.volumeValue, this.lastColorScheme);
                  if (colors != null) {
                     this.lastPriceText.setTextColor(colors[0]);
                     this.arrowIcon.setBackgroundResource(colors[1]);
                     this.arrowIcon.setVisibility(colors[2]);
                  }

                  this.turnoverText.setText(this.volumeValue);
               }

               if (data.containsKey("37")) {
                  // Key 37 must hold a Long; any other numeric type fails the cast.
                  this.changeValue = StringUtil.formatAbbreviatedUnits((Long)data.get("37"), 2);
               }

               if (data.containsKey("38")) {
                  // Futures format key 38 with no decimals; other types abbreviate it and need a
                  // Long.
                  if (this.marketType.equals(QuoteHelper.MarketType.Future)) {
                     this.turnoverValue = StringUtil.formatFixed4(data.get("38"), 0);
                  } else {
                     this.turnoverValue = StringUtil.formatAbbreviatedUnits((Long)data.get("38"), 2);
                  }
               }

               if (data.containsKey("39")) {
                  this.openInterestValue = StringUtil.formatFixed4(data.get("39"), 0);
               }

               if (data.containsKey("40")) {
                  if (this.marketType == QuoteHelper.MarketType.Future) {
                     txt = this.formatValue(data.get("40"), this.marketType);
                  } else if (this.marketType == QuoteHelper.MarketType.Index) {
                     txt = StringUtil.formatPercentPlain(data.get("40"), 2, false);
                  } else {
                     txt = StringUtil.formatPercentPlain(data.get("40"), 3, false);
                  }

                  // Futures use formatValue, indexes 2 places and stocks 3. Non-empty text must
                  // parse as a number, and a positive result gains a leading "+".
                  if (!TextUtils.isEmpty(txt) && Double.parseDouble(txt) > 0.0) {
                     txt = "+" + txt;
                  }

                  this.changeText.setText(txt);
               }

               // Set when any of keys 9 to 12, 41 or 42 arrive. Both bid and ask colouring are
               // then recomputed from the cached values, so a reply with only key 9 still
               // recolours both sides.
               boolean needRebuild = false;
               if (data.containsKey("9")) {
                  this.risePriceLabel = this.formatValue(data.get("9"), this.marketType);
                  needRebuild = true;
               }

               if (data.containsKey("10")) {
                  this.changeLabel = this.formatValue(data.get("10"), this.marketType);
                  needRebuild = true;
               }

               if (data.containsKey("11")) {
                  this.turnoverLabel = StockDisplayUtil.getMapString(data, "11");
                  needRebuild = true;
               }

               if (data.containsKey("12")) {
                  this.turnoverValueLabel = StockDisplayUtil.getMapString(data, "12");
                  needRebuild = true;
               }

               if (data.containsKey("41")) {
                  this.bidValue = this.formatValue(data.get("41"), this.marketType);
                  bidPriceText.setText(this.bidValue);
                  needRebuild = true;
               }

               if (data.containsKey("42")) {
                  this.askValue = this.formatValue(data.get("42"), this.marketType);
                  askPriceText.setText(this.askValue);
                  needRebuild = true;
               }

               if (data.containsKey("54")) {
                  prevCloseText.setText(this.formatValue(data.get("54"), this.marketType));
               }

               if (needRebuild) {
                  // An empty bid falls back to plain theme colours and the default label text
                  // instead of trend colouring.
                  if (!TextUtils.isEmpty(this.bidValue)) {
                     AppHelper.applyTrendColorsInverted(bidLabel, StringIds.bidLabelText, bidPriceText, this.bidValue, this.turnoverLabel, this.risePriceLabel, accentTextColor, primaryTextColor);
                  } else {
                     bidPriceText.setTextColor(primaryTextColor);
                     bidLabel.setTextColor(accentTextColor);
                     bidLabel.setText(AppHelper.getString2(StringIds.bidLabelText));
                  }

                  if (!TextUtils.isEmpty(this.askValue)) {
                     AppHelper.applyTrendColors(askLabel, StringIds.askLabelText, askPriceText, this.askValue, this.turnoverValueLabel, this.changeLabel, accentTextColor, primaryTextColor);
                  } else {
                     askPriceText.setTextColor(primaryTextColor);
                     askLabel.setTextColor(accentTextColor);
                     askLabel.setText(AppHelper.getString2(StringIds.askLabelText));
                  }
               }

               // Rows refresh on every matching update from the cached strings. Stocks show keys
               // 37, 38 and 39, and indexes show 9 and 10 in rows one and two. Futures write rows
               // two and three and leave row one to updateFutureChange.
               if (this.marketType == QuoteHelper.MarketType.Stock) {
                  rowValueViews[0].setTextColor(primaryTextColor);
                  rowLabelViews[0].setTextColor(accentTextColor);
                  rowValueViews[0].setText(this.changeValue);
                  rowValueViews[1].setText(this.turnoverValue);
                  rowValueViews[2].setText(this.openInterestValue);
               } else if (this.marketType == QuoteHelper.MarketType.Index) {
                  rowValueViews[0].setTextColor(primaryTextColor);
                  rowLabelViews[0].setTextColor(accentTextColor);
                  rowValueViews[0].setText(this.risePriceLabel);
                  rowValueViews[1].setText(this.changeLabel);
               } else {
                  rowValueViews[1].setText(this.turnoverValue);
                  rowValueViews[2].setText(this.openInterestValue);
               }

            }
         }
      }
   }

   /**
    * Follows updateFromMap, but every key goes through UsCoreHelper.toServerCode and values use
    * trimmed-decimal formatting instead of formatValue. quoteListener calls it through a post, so
    * it runs on the UI thread.
    */
   public void updateFromResponse(String code, Map<String, Object> data, boolean nonTradingPlatform) {
      if (AppHelper.useNewLayout) {
         // The "US" entry carries a market status, which is mapped to a localised string; an empty
         // or unlisted code keeps the default text. The view change is posted, and it is skipped
         // when the view was not found.
         if ("US".equals(code) && data.containsKey(UsCoreHelper.toServerCode("302", nonTradingPlatform))) {
            final String status = (String)data.get(UsCoreHelper.toServerCode("302", nonTradingPlatform));
            if (this.usStatusText != null) {
               this.usStatusText.post(new Runnable() {
                  @Override
                  public void run() {
                     String statusStr = AppHelper.getString2(StringIds.usStatusDefault);
                     if (!TextUtils.isEmpty(status)) {
                        switch (status) {
                        case "C":
                           statusStr = AppHelper.getString2(StringIds.usStatusCodeC);
                           break;
                        case "N":
                           statusStr = AppHelper.getString2(StringIds.usStatusCodeN);
                           break;
                        case "O":
                           statusStr = AppHelper.getString2(StringIds.usStatusCodeO);
                           break;
                        case "P":
                           statusStr = AppHelper.getString2(StringIds.usStatusCodeP);
                           break;
                        case "R":
                           statusStr = AppHelper.getString2(StringIds.usStatusCodeR);
                           break;
                        default:
                           break;
                        }
                     }

                     QuotePanel.this.usStatusText.setText(statusStr);
                  }
               });
            }
         }

         // Quote fields apply only to the entry keyed by symbol.
         if (code.equals(this.symbol)) {
            if (data.containsKey(UsCoreHelper.toServerCode("85", nonTradingPlatform))) {
               volumeText.setText(StockDisplayUtil.getMapStringStripped(data, UsCoreHelper.toServerCode("85", nonTradingPlatform)));
            }

            if (data.containsKey(UsCoreHelper.toServerCode("49", nonTradingPlatform))) {
               this.openText.setText(StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("49", nonTradingPlatform))));
            }

            String price;
            if (data.containsKey(UsCoreHelper.toServerCode("34", nonTradingPlatform))) {
               price = StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("34", nonTradingPlatform)));
               this.lastPriceValue = price;
               // Same fallback as in updateFromMap; open is handled first so the fallback uses
               // this reply's open text.
               if (this.marketType != QuoteHelper.MarketType.Stock && this.stockSubType != 0) {
                  this.lastPriceText.setText(price);
               } else {
                  this.lastPriceText.setText(StockDisplayUtil.defaultIfEmpty(price, this.openText.getText().toString()));
               }
            }

            String turnover;
            if (data.containsKey(UsCoreHelper.toServerCode("36", nonTradingPlatform))) {
               this.volumeValue = StringUtil.formatPercentWithParens(data.get(UsCoreHelper.toServerCode("36", nonTradingPlatform)), 2, true, false);
               turnover = this.volumeValue;
               int[] colors = this.resolveChangeColors(turnover, this.lastColorScheme);
               if (colors != null) {
                  this.lastPriceText.setTextColor(colors[0]);
                  this.arrowIcon.setBackgroundResource(colors[1]);
                  this.arrowIcon.setVisibility(colors[2]);
               }

               this.turnoverText.setText(turnover);
            }

            if (data.containsKey(UsCoreHelper.toServerCode("38", nonTradingPlatform))) {
               // The core delivers the value as a number or as its text.
               this.turnoverValue = StringUtil.formatShortNumber(Double.valueOf(String.valueOf(data.get(UsCoreHelper.toServerCode("38", nonTradingPlatform)))), 2);
            }

            if (data.containsKey(UsCoreHelper.toServerCode("40", nonTradingPlatform))) {
               turnover = "";
               // Indexes get 2 places with a "+" for positive values; other types use
               // formatSignedChange.
               if (this.marketType == QuoteHelper.MarketType.Index) {
                  turnover = StringUtil.formatPercentPlain(data.get(UsCoreHelper.toServerCode("40", nonTradingPlatform)), 2, false);
                  if (!TextUtils.isEmpty(turnover) && Double.parseDouble(turnover) > 0.0) {
                     turnover = "+" + turnover;
                  }
               } else {
                  turnover = StockDisplayUtil.formatSignedChange(data.get(UsCoreHelper.toServerCode("40", nonTradingPlatform)));
               }

               this.changeText.setText(turnover);
            }

            // Same rebuild rule as in updateFromMap: any of these keys triggers recolouring of
            // both bid and ask from the cached values.
            boolean needRebuild = false;
            if (data.containsKey(UsCoreHelper.toServerCode("9", nonTradingPlatform))) {
               this.risePriceLabel = StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("9", nonTradingPlatform)));
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("10", nonTradingPlatform))) {
               this.changeLabel = StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("10", nonTradingPlatform)));
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("11", nonTradingPlatform))) {
               this.turnoverLabel = StockDisplayUtil.getMapString(data, UsCoreHelper.toServerCode("11", nonTradingPlatform));
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("12", nonTradingPlatform))) {
               this.turnoverValueLabel = StockDisplayUtil.getMapString(data, UsCoreHelper.toServerCode("12", nonTradingPlatform));
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("41", nonTradingPlatform))) {
               this.bidValue = StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("41", nonTradingPlatform)));
               bidPriceText.setText(this.bidValue);
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("42", nonTradingPlatform))) {
               this.askValue = StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("42", nonTradingPlatform)));
               askPriceText.setText(this.askValue);
               needRebuild = true;
            }

            if (data.containsKey(UsCoreHelper.toServerCode("54", nonTradingPlatform))) {
               this.prevCloseText.setText(StockDisplayUtil.formatTrimmedDecimal(data.get(UsCoreHelper.toServerCode("54", nonTradingPlatform))));
            }

            if (needRebuild) {
               if (!TextUtils.isEmpty(this.bidValue)) {
                  AppHelper.applyTrendColorsInverted(this.bidLabel, StringIds.bidLabelText, this.bidPriceText, this.bidValue, this.turnoverLabel, this.risePriceLabel, this.accentTextColor, this.primaryTextColor);
               } else {
                  this.bidPriceText.setTextColor(this.primaryTextColor);
                  this.bidLabel.setTextColor(this.accentTextColor);
                  this.bidLabel.setText(AppHelper.getString2(StringIds.bidLabelText));
               }

               if (!TextUtils.isEmpty(this.askValue)) {
                  AppHelper.applyTrendColors(this.askLabel, StringIds.askLabelText, this.askPriceText, this.askValue, this.turnoverValueLabel, this.changeLabel, this.accentTextColor, this.primaryTextColor);
               } else {
                  this.askPriceText.setTextColor(this.primaryTextColor);
                  this.askLabel.setTextColor(this.accentTextColor);
                  this.askLabel.setText(AppHelper.getString2(StringIds.askLabelText));
               }
            }

            // There is no futures branch here, so futures rows are not written. Stock rows one and
            // three reuse changeValue and openInterestValue, which only updateFromMap sets.
            if (this.marketType == QuoteHelper.MarketType.Stock) {
               this.rowValueViews[0].setTextColor(this.primaryTextColor);
               this.rowLabelViews[0].setTextColor(this.accentTextColor);
               this.rowValueViews[0].setText(this.changeValue);
               this.rowValueViews[1].setText(this.turnoverValue);
               this.rowValueViews[2].setText(this.openInterestValue);
            } else if (this.marketType == QuoteHelper.MarketType.Index) {
               this.rowValueViews[0].setTextColor(this.primaryTextColor);
               this.rowLabelViews[0].setTextColor(this.accentTextColor);
               this.rowValueViews[0].setText(this.risePriceLabel);
               this.rowValueViews[1].setText(this.changeLabel);
            }
         }
      }
   }

   /** Control visibility of all panel content and headers */
   public void setContentVisibility(int visibility) {
      // There is no layout-flag check. It uses only views that bindViews finds before that check,
      // so it works in both layouts.
      contentView.setVisibility(visibility);
      headerView.setVisibility(visibility);
      toggleContainer.setVisibility(visibility);
      footerView.setVisibility(visibility);
   }
}
