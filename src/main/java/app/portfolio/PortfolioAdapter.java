/*
 * Shows paired quotes for one market mode, "DTDC", "ADR" or "AH", fixed when the adapter is built.
 * Each item supplies only a code; the quote data itself comes from the extras map, looked up by
 * that code for the top line and by a DataLoadScreen mapping of the code for the bottom line.
 * Inflation sets labels and visibility that never change for the mode. Each bind fills both lines
 * and tags the top and bottom layouts with codes. Tapping a layout passes its tag to the
 * navigator's setLoading with true, and empty tags do nothing.
 */
package app.portfolio;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.storage.staticdata.DataLoadScreen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PortfolioAdapter extends BaseAdapter {
    private List<PorDataStruct> items = new ArrayList<PorDataStruct>();
    /**
     * Compared against "DTDC", "ADR" and "AH"; any other value leaves a row with only its
     * first-quote fields bound.
     */
    private String market = "";
    /**
     * Quote data keyed by code, with values cast to PorDataStruct; setExtras replaces it with a
     * copy.
     */
    private HashMap<String,Object> extras = new HashMap<String, Object>();
    /**
     * Shared by both layouts of every row; it runs only when the tapped layout's tag is a
     * non-empty code and a navigator exists.
     */
    private View.OnClickListener tagClickListener =  new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String exchange = (String) view.getTag();
            if(!TextUtils.isEmpty(exchange) && AppHelper.getNavigator() != null){
                if(!TextUtils.isEmpty(exchange)){
                    AppHelper.getNavigator().setLoading(exchange,true);
                }
            }
        }
    };


    public void setExtras(Map<String,Object> map){
        this.extras = new HashMap<String, Object>(map);
    }
    public PortfolioAdapter(String type) {
        market = type;
    }
    /**
     * Copies the list; unlike ItemListAdapter.setItems, it does not call notifyDataSetChanged
     * itself.
     */
    public void setItems(List<PorDataStruct> items) {
        this.items = new ArrayList<PorDataStruct>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // An out-of-range index throws from ArrayList.get.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        PortfolioHolder portfolioHolder;
        if (view == null) {
            view = LayoutInflater.from(AppHelper.currentActivity).inflate(ResourceIds.portfolioRow, viewGroup, false);
            portfolioHolder = new PortfolioHolder();
            portfolioHolder.altNameView = (TransTextView) view.findViewById(ViewIds.altNameText);
            portfolioHolder.nameView = (TransTextView) view.findViewById(ViewIds.nameText);
            portfolioHolder.typeView = (TransTextView) view.findViewById(ViewIds.typeText);
            portfolioHolder.premiumView = (TransTextView) view.findViewById(ViewIds.premiumText);

            portfolioHolder.layoutTop = (LinearLayout) view.findViewById(ViewIds.topLayout);
            portfolioHolder.layoutBottom = (LinearLayout) view.findViewById(ViewIds.bottomLayout);

            portfolioHolder.codeView = (TransTextView) view.findViewById(ViewIds.codeText);
            portfolioHolder.secondCodeView = (TransTextView) view.findViewById(ViewIds.secondCodeText);
            portfolioHolder.priceView = (TransTextView) view.findViewById(ViewIds.priceText);
            portfolioHolder.secondPriceView = (TransTextView) view.findViewById(ViewIds.secondPriceText);
            portfolioHolder.arrowView = (ImageView) view.findViewById(ViewIds.arrowImage);
            portfolioHolder.secondArrowView = (ImageView) view.findViewById(ViewIds.secondArrowImage);
            portfolioHolder.changeView = (TransTextView) view.findViewById(ViewIds.changeText);
            portfolioHolder.secondChangeView = (TransTextView) view.findViewById(ViewIds.secondChangeText);

            portfolioHolder.currencyView = (TransTextView) view.findViewById(ViewIds.currencyText);
            portfolioHolder.secondCurrencyView = (TransTextView) view.findViewById(ViewIds.secondCurrencyText);
            portfolioHolder.extraView = (TransTextView) view.findViewById(ViewIds.extraText);
            portfolioHolder.secondExtraView = (TransTextView) view.findViewById(ViewIds.secondExtraText);
            portfolioHolder.subtitleView = (TransTextView) view.findViewById(ViewIds.subtitleText);
            portfolioHolder.titleView = (TransTextView) view.findViewById(ViewIds.titleText);

            // Mode setup happens only at inflation, since a view is reused only by the same
            // adapter and the mode never changes.
            if (market.equals("DTDC")) {
                portfolioHolder.currencyView.setText("HKD");
                portfolioHolder.secondCurrencyView.setText("CNY");
                portfolioHolder.extraView.setText("");
                portfolioHolder.secondExtraView.setText("");
                portfolioHolder.typeView.setText(AppHelper.getString2(StringIds.dtdcTitle));
            } else if (market.equals("ADR")) {
                // In ADR mode the code and currency fields are hidden, the subtitle is shown and
                // the bottom extra reads "HKD".
                portfolioHolder.currencyView.setVisibility(View.GONE);
                portfolioHolder.secondCurrencyView.setVisibility(View.GONE);
                portfolioHolder.codeView.setVisibility(View.GONE);
                portfolioHolder.secondCodeView.setVisibility(View.GONE);
                portfolioHolder.secondExtraView.setText("HKD");
                portfolioHolder.subtitleView.setVisibility(View.VISIBLE);
                portfolioHolder.typeView.setText(AppHelper.getString2(StringIds.adrTitle));
            } else if (market.equals("AH")) {
                portfolioHolder.typeView.setText(AppHelper.getString2(StringIds.ahTitle));
            }

            // Listeners are attached once per inflated row; only the tags, set on each bind,
            // change afterwards.
            portfolioHolder.layoutTop.setOnClickListener(tagClickListener);
            portfolioHolder.layoutBottom.setOnClickListener(tagClickListener);

            view.setTag(portfolioHolder);
        } else
            portfolioHolder = (PortfolioHolder) view.getTag();

        // The arrow images are resized on every bind.
        AppHelper.resizeView(portfolioHolder.arrowView, 16, 16);
        AppHelper.resizeView(portfolioHolder.secondArrowView, 16, 16);

        // The row's code is looked up directly in extras to get the top-line quote.
        PorDataStruct firstData = (PorDataStruct) extras.get(items.get(i).getCode());
        portfolioHolder.nameView.setText(firstData.getName());
        portfolioHolder.premiumView.setText(firstData.getS_Premium());
        portfolioHolder.codeView.setText(StringUtil.padLeadingZeros(firstData.getCode(),5));
        portfolioHolder.priceView.setText(StockDisplayUtil.defaultIfEmpty(firstData.getPrice(),firstData.getFallbackPrice()));
        // The change and change percent are joined with no separator.
        portfolioHolder.changeView.setText(firstData.getChg() + firstData.getChgPercent());

        // Slot 0 of the style is the color int, slot 1 the arrow Drawable and slot 2 the
        // visibility.
        Object[] firstPriceProperty = AppHelper.buildPriceStyle(AppHelper.appContext, firstData.getChg());
        portfolioHolder.priceView.setTextColor((int) firstPriceProperty[0]);
        portfolioHolder.changeView.setTextColor((int) firstPriceProperty[0]);
        portfolioHolder.arrowView.setImageDrawable((Drawable) firstPriceProperty[1]);
        portfolioHolder.arrowView.setVisibility((int) firstPriceProperty[2]);

        if (market.equals("DTDC")) {
            // In DTDC mode the bottom quote is found under DataLoadScreen.lookupSymbolMapping of
            // the row code.
            PorDataStruct secondData = (PorDataStruct) extras.get(DataLoadScreen.lookupSymbolMapping(items.get(i).getCode()));

            portfolioHolder.secondCodeView.setText(secondData.getCode());
            portfolioHolder.secondPriceView.setText(StockDisplayUtil.defaultIfEmpty(secondData.getPrice(), secondData.getFallbackPrice()));
            portfolioHolder.secondChangeView.setText(secondData.getChg() + secondData.getChgPercent());

            Object[] secondPriceProperty = AppHelper.buildPriceStyle(AppHelper.appContext, secondData.getChg());
            portfolioHolder.secondPriceView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondChangeView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondArrowView.setImageDrawable((Drawable) secondPriceProperty[1]);
            portfolioHolder.secondArrowView.setVisibility((int) secondPriceProperty[2]);

            // Each layout's tag becomes the code passed to setLoading when that layout is tapped.
            portfolioHolder.layoutTop.setTag(firstData.getCode());
            portfolioHolder.layoutBottom.setTag(secondData.getCode());
        }else if (market.equals("AH")) {
            // In AH mode the bottom quote is found under DataLoadScreen.lookupCodeMapping of the
            // row code.
            PorDataStruct secondData = (PorDataStruct) extras.get(DataLoadScreen.lookupCodeMapping(items.get(i).getCode()));

            String code;
            // A null, empty or two-character code shows nothing; otherwise the first two
            // characters are dropped, so "A.600000" becomes "600000", and a localized prefix is
            // added when resolveMarketType returns 1 or 2.
            if (TextUtils.isEmpty(secondData.getCode()) || secondData.getCode().length()<=2) {
                code = "";
            } else {
                code = secondData.getCode().substring(2);
                if (AppHelper.resolveMarketType(code) == 1)
                    code = AppHelper.getString2(StringIds.shanghaiPrefix) + code;
                else if (AppHelper.resolveMarketType(code) == 2)
                    code = AppHelper.getString2(StringIds.shenzhenPrefix) + code;
            }

            portfolioHolder.secondCodeView.setText(code);
            // The AH bottom price is shown as stored, without a fallback price.
            portfolioHolder.secondPriceView.setText(secondData.getPrice());
            portfolioHolder.secondChangeView.setText(secondData.getChg() + secondData.getChgPercent());

            Object[] secondPriceProperty = AppHelper.buildPriceStyle(AppHelper.appContext, secondData.getChg());
            portfolioHolder.secondPriceView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondChangeView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondArrowView.setImageDrawable((Drawable) secondPriceProperty[1]);
            portfolioHolder.secondArrowView.setVisibility((int) secondPriceProperty[2]);

            portfolioHolder.layoutTop.setTag(firstData.getCode());
            // Every "A." is removed, so "A.600000" becomes "600000" and, if resolveMarketType
            // returns 1, the tag becomes "SH.600000"; an empty code switches on 0 and the tag
            // stays "".
            String marketPrefixCode = secondData.getCode() == null ? "" : secondData.getCode().replace("A.", "");
            switch (TextUtils.isEmpty(marketPrefixCode) ? 0 : AppHelper.resolveMarketType(marketPrefixCode)) {
                case 1:
                    marketPrefixCode = "SH." + marketPrefixCode;
                    break;
                case 2:
                    marketPrefixCode = "SZ." + marketPrefixCode;
                    break;
                default:
                    break;
            }
            portfolioHolder.layoutBottom.setTag(marketPrefixCode);
        } else if (market.equals("ADR")) {
            portfolioHolder.altNameView.setText(StringUtil.padLeadingZeros(firstData.getCode(), 5));
            // ADR replaces the combined change text with the percent alone and restyles the top
            // line from that percent, overriding the style set above.
            portfolioHolder.changeView.setText(firstData.getChgPercent());
            firstPriceProperty = AppHelper.buildPriceStyle(AppHelper.appContext, firstData.getChgPercent());
            portfolioHolder.priceView.setTextColor((int) firstPriceProperty[0]);
            portfolioHolder.changeView.setTextColor((int) firstPriceProperty[0]);
            portfolioHolder.arrowView.setImageDrawable((Drawable) firstPriceProperty[1]);
            portfolioHolder.arrowView.setVisibility((int) firstPriceProperty[2]);

            // The bottom line of an ADR row also comes from firstData, through its second price
            // and change; a change of "0.35" shows as "(0.35)".
            portfolioHolder.secondPriceView.setText(firstData.getSecondPrice());
            String noProp = "";
            if(!TextUtils.isEmpty(firstData.getSecondChange()))
                noProp = "(" + firstData.getSecondChange() + ")";
            portfolioHolder.secondChangeView.setText(noProp);

            Object[] secondPriceProperty = AppHelper.buildPriceStyle(AppHelper.appContext, firstData.getSecondChange());
            portfolioHolder.secondPriceView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondChangeView.setTextColor((int) secondPriceProperty[0]);
            portfolioHolder.secondArrowView.setImageDrawable((Drawable) secondPriceProperty[1]);
            portfolioHolder.secondArrowView.setVisibility((int) secondPriceProperty[2]);

            portfolioHolder.layoutTop.setTag(firstData.getCode());
            // An empty tag makes a tap on the bottom layout do nothing.
            portfolioHolder.layoutBottom.setTag("");
        }
        return view;
    }

    /**
     * Caches a row's child views; it is created once per inflated row and stored as the view's
     * tag.
     */
    private class PortfolioHolder {
        TransTextView nameView, codeView, secondCodeView, priceView, secondPriceView, changeView, secondChangeView, typeView, premiumView, subtitleView;
        TransTextView currencyView, secondCurrencyView, extraView, secondExtraView, altNameView;
        TransTextView titleView;
        ImageView arrowView, secondArrowView;
        LinearLayout layoutTop, layoutBottom;
    }
}
