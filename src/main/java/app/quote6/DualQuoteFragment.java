/*
 * Shows two quotes side by side. Each panel hosts a child fragment chosen from its stock code:
 * codes starting with SH or SZ get a DualQuoteDetailFragment, and other codes of up to five
 * characters get StockDetailFragment or StockDetailFragment2, depending on
 * LoginManager.isForceLogout(). The static firstCode and secondCode choose the first children in
 * initFragments. Tapping a header row opens a search popup that swaps that row's panel and saves
 * the code to preferences. fillMapData formats a field map into a DualQuoteDataStruct and a depth
 * map, and bindRowData writes a struct into a header row. A pull refresh sets isRefreshing and
 * fans requests out through refreshAll; fillMapData then posts message 102, and _refreshUI clears
 * the flag on that message.
 */
package app.quote6;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.quote7.DataItem;
import k4.TransactionQueue;
import k4.VcmData;
import app.model.DepthEntry;
import app.model.DepthSlots;
import app.model.ActionList;
import k4.OrderEntry;
import app.model.VwapValue;
import app.model.RangeValue;
import app.model.RatioValue;
import app.resources.DrawableRes;
import app.resources.LayoutIds;
import app.resources.StockSearchPopup;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StockDisplayUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomToast;
import com.talrotia.library.components.IToast;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteRefreshFragment;
import com.talrotia.library.mq.quote.DualQuoteDataStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dual quote fragment — displays two stock detail panels.
 * Users can search and change codes independently for each panel.
 */
public class DualQuoteFragment extends RefreshContentFragment
{

// Classes

    //================================================================================
    //Inner class definition
    //================================================================================

    class PriceRow
    {
        /**
         * Holds the views of one header row. initViews builds two of these: index 0 sits above the
         * first panel and index 1 above the second. The same index is used as activeRowIndex and
         * as the row argument of bindRowData.
         */
        LinearLayout container;
        /**
         * Tapping this area opens the search popup for its row. bindRowData makes it visible.
         */
        LinearLayout clickArea;
        /**
         * bindRowQuote writes the padded stock code into this view and sets its text size from the
         * market type.
         */
        TransTextView priceText;
        /**
         * Shown with a market label for market types 1 and 2, and hidden for type 0.
         */
        TransTextView changeText;
        /**
         * Shows a status icon for status C or E. Tapping it switches the main menu using the menu
         * and child indices stored for this row.
         */
        ImageView leftIcon;
        /**
         * Driven by the struct's getStatus. Tapping it always requests menu 1, child 2.
         */
        ImageView rightIcon;
        /**
         * Shows the instrument name. setRowName adds the prefix rules.
         */
        TransTextView nameText;
    }

// Methods

    //================================================================================
    //Override methods
    //================================================================================

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        // Inflated without a parent. createView wraps the root afterwards, and the static instance
        // then points at the most recently created fragment.
        this.rootView = inflater.inflate(LayoutIds.dualQuote, null);
        instance = this;

        // initViews must run before initFragments. attachFragment hands this.swipe to every child,
        // and swipe is only assigned inside initViews.
        initViews();
        initFragments();

        return createView(this.rootView);
    }

    @Override
    public void onDestroyView()
    {
        // Dismisses the search popup along with the view and resets popupShowing, which is set
        // when a row's code area is tapped.
        super.onDestroyView();
        showPopupBar(false);
        this.popupShowing = false;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Hides the parent screen's menu icons each time this screen comes back. The analytics
        // screen name is sent on every resume, not just the first.
        refreshMainMenuVisibility();
        AppHelper.sendScreenView("Quote_Dual Quote");
    }

    @Override
    public void _refresh(List<DataItem> list)
    {
        // Passes the same list to every child that exists. Each of the four fields is checked on
        // its own, so any mix of panel types receives the update.
        if (this.singleFragmentCode1 != null)
            this.singleFragmentCode1._refresh(list);

        if (this.fragmentCode3 != null)
            this.fragmentCode3._refresh(list);

        if (this.fragmentCode2 != null)
            this.fragmentCode2._refresh(list);

        if (this.fragmentCode4 != null)
            this.fragmentCode4._refresh(list);
    }

    @Override
    public void _refreshUI(final Message msg)
    {
        switch (msg.what)
        {
            // fillMapData posts this while a pull refresh is active. Clearing the flag here stops
            // later data maps from posting it again.
            case 102:
                if (this.isRefreshing)
                    this.isRefreshing = false;
                break;
            // Messages 777 and 666 rebuild the second and first panel with a new stock detail
            // fragment, kept in fragmentCode4 and fragmentCode3.
            case 777:
                this.fragmentCode4 = null;
                // A forced-logout flag selects the older StockDetailFragment, otherwise
                // StockDetailFragment2. This is the same choice initFragments and the search popup
                // make.
                if (LoginManager.isForceLogout())
                    this.fragmentCode4 = new StockDetailFragment();
                else
                    this.fragmentCode4 = new StockDetailFragment2();

                // Loading is shown first so the new panel starts in its loading state.
                // attachFragment sets the "code4" argument and the pull layout before
                // replaceChildFragment adds the fragment, since fragment arguments can only be set
                // before the fragment is added.
                this.fragmentCode4.setLoadingVisibility(true);
                attachFragment(this.fragmentCode4, "code4");
                AppHelper.replaceChildFragment(this, ViewIds.secondPanel, this.fragmentCode4);
                break;

            case 666:
                this.fragmentCode3 = null;
                if (LoginManager.isForceLogout())
                    this.fragmentCode3 = new StockDetailFragment();
                else
                    this.fragmentCode3 = new StockDetailFragment2();

                // Same sequence as the second panel, using the "code3" tag and the first panel
                // container.
                this.fragmentCode3.setLoadingVisibility(true);
                attachFragment(this.fragmentCode3, "code3");

                AppHelper.replaceChildFragment(this, ViewIds.firstPanel, this.fragmentCode3);

                break;
        }
    }

    @Override
    public void sendRequest()
    {
        // The panels fetch their own data, so this fragment only hides its loading state.
        // setLoadingVisibility below has an empty body, so the call changes nothing visible here.
        this.setLoadingVisibility(false);
    }

    @Override
    public void setLoadingVisibility(final boolean show)
    {

    }

    //================================================================================
    //Public methods
    //================================================================================

    public void saveSearchCode(final String key, final String value)
    {
        // Called with the keys searchCode1 and searchCode2 after a code is chosen. commit writes
        // the preference synchronously before returning.
        AppHelper.getAppPrefs().edit().putString(key, value).commit();
    }

    public void removeFragment(final QuoteRefreshFragment fragment)
    {
        getChildFragmentManager().beginTransaction().remove(fragment);
    }

    public void attachFragment(final QuoteRefreshFragment fragment, final String name)
    {
        // Stores the panel tag under the "hkSsFrag" argument; this class uses code1 to code4.
        // Because arguments must be set before a fragment is added, every caller runs this before
        // replaceChildFragment.
        Bundle map = new Bundle();
        map.putString("hkSsFrag", name);
        fragment.setArguments(map);
        // The three instanceof checks are independent. The stock detail types receive the pull
        // layout through setSwipeLayout, and DualQuoteDetailFragment through setSwipe.
        if (fragment instanceof StockDetailFragment2)
        {
            StockDetailFragment2 fragment2 = (StockDetailFragment2) fragment;
            fragment2.setSwipeLayout(this.swipe);
        }
        if (fragment instanceof StockDetailFragment)
        {
            StockDetailFragment fragment2 = (StockDetailFragment) fragment;
            fragment2.setSwipeLayout(this.swipe);
        }
        if (fragment instanceof DualQuoteDetailFragment)
        {
            DualQuoteDetailFragment fragment2 = (DualQuoteDetailFragment) fragment;
            fragment2.setSwipe(this.swipe);
        }
    }

    public void bindRowData(final String code, final int row, final DualQuoteDataStruct struct, final String fragmentTag)
    {
        // Any row passed in gets its code area shown, but only rows 0 and 1 go through
        // bindRowQuote. Row 0 is the first panel's header and row 1 the second's.
        this.rows[row].clickArea.setVisibility(View.VISIBLE);
        String prefix = "";
        if (row == 0)
            this.bindRowQuote(0, code, struct);

        if (row == 1)
            this.bindRowQuote(1, code, struct);

        // The prefix is read after bindRowQuote has run. The name is written only when non-empty,
        // so an empty name leaves the row's previous text in place.
        prefix = struct.getPrefix();
        if (!TextUtils.isEmpty(struct.getName()))
            setRowName(fragmentTag, struct.getName(), row, prefix);
    }

    public void fillMapData(final Map<String, Object> map, final int panel, final DualQuoteDataStruct struct, final String code, final int fieldGroup, final Map<String, String> displayValues, final ConcurrentHashMap<Integer, DepthEntry> depthMap)
    {
        String text = "";
        // Posting message 102 happens before the empty-map check. Even a null or empty map
        // therefore ends a pending pull refresh.
        if (this.swipe.getPullable() && this.isRefreshing)
            this.mHandler.sendEmptyMessage(102);

        // A null or empty map stops here and leaves both struct and depthMap as they were.
        if (map != null && map.size() > 0)
        {
            DualQuoteDataStruct quoteData = null;
            // Panel 0 formats prices to 2 decimals and panel 1 to 3. fillQuoteFields writes into
            // the struct it is given and returns it, so quoteData is the same object as struct.
            if (panel == 0)
                quoteData = fillQuoteFields(map, struct, 2, displayValues);
            else
                quoteData = fillQuoteFields(map, struct, 3, displayValues);

            // This applies to both panels. In panel 0, a RangeValue under "158" is set afterwards
            // and replaces this one.
            if (map.containsKey("87") && map.get("87") != null && (map.get("87") instanceof RangeValue))
                quoteData.setDetail((RangeValue) map.get("87"));

            // Shared index for the two 10-level depth loops below.
            int i;
            if (panel == 0)
            {
                // Fields read only for panel 0. The keys 325, 59, 326, 18, 318, 315 and 438 read
                // here all appear in fieldIdsWarrant.
                if (map.containsKey("438"))
                    quoteData.setExtraTextA(StockDisplayUtil.getMapString(map, "438"));

                if (map.containsKey("158") && map.get("158") != null && (map.get("158") instanceof RangeValue))
                    quoteData.setDetail((RangeValue) map.get("158"));

                // A present key with a null value stores an empty string, while an absent key
                // leaves the struct's old value. Most fields below follow the same rule.
                if (map.containsKey("325"))
                {
                    if (map.get("325") == null)
                        quoteData.setHighLimit("");
                    else
                        quoteData.setHighLimit(StringUtil.formatFixed4(map.get("325"), 2));
                }

                if (map.containsKey("59"))
                {
                    if (map.get("59") == null)
                        quoteData.setRemark("");
                    else
                        quoteData.setRemark(StringUtil.formatFixed4(map.get("59"), 2));
                }

                if (map.containsKey("324S1"))
                {
                    // The value under "324S1" is cast to VwapValue. Its value is multiplied by
                    // 100, so 0.0125 becomes 1.25 before being formatted to three decimals with a
                    // trailing percent sign.
                    VwapValue percentItem = (VwapValue) map.get("324S1");
                    if (percentItem != null)
                    {
                        String percentText = StringUtil.formatFixed4(percentItem.getValue() * 100.0, 3) + "%";
                        if (!TextUtils.isEmpty(percentText))
                            quoteData.setPercentText(percentText);
                    }
                }

                if (map.containsKey("326"))
                {
                    // text is the empty string, so a null value stores an empty low limit.
                    String labelText = text;
                    if (map.get("326") != null)
                        labelText = StringUtil.formatFixed4(map.get("326"), 2);
                    quoteData.setLowLimit(labelText);
                }

                // OrderRatioAH is cast to RatioValue. Its ratio is formatted to two decimals, with
                // the sign flag passed as true.
                if (map.containsKey("OrderRatioAH") && map.get("OrderRatioAH") != null)
                    quoteData.setOrderRatioText(StringUtil.formatDecimalWithSign(((RatioValue) map.get("OrderRatioAH")).getRatio(), 2, true));

                // The value under "18" is cast to Double and passed to formatAbbreviatedUnits with
                // two decimals.
                if (map.containsKey("18"))
                    quoteData.setMarketCap(StringUtil.formatAbbreviatedUnits((Double) map.get("18"), 2));

                // stripTrailingTwo receives the whole map, not only the "315" value.
                if (map.containsKey("315"))
                    quoteData.setPrefix(StockDisplayUtil.stripTrailingTwo(map));

                // Levels 0 to 9 are merged one at a time, and levels the update lacks are skipped,
                // so they keep their earlier entries in depthMap. setSuspended(true) is called
                // whenever this depth data is present.
                if (map.containsKey("318") && map.get("318") != null && (map.get("318") instanceof DepthSlots))
                {
                    DepthSlots orderBookData = (DepthSlots) map.get("318");
                    i = 0;
                    for (; i < 10; ++i)
                    {
                        if (orderBookData.hasLevel(i))
                            this.mergeOrderBook(depthMap, i, orderBookData.getLevel(i));
                    }
                    quoteData.setSuspended(true);
                }
            }
            else if (panel == 1)
            {
                // Panel 1 first reads the common fields, then one of four groups chosen by
                // fieldGroup. A fieldGroup outside 0 to 3 gets only the common fields.
                if (map.containsKey("437"))
                    quoteData.setExtraTextB(StockDisplayUtil.getMapString(map, "437"));

                if (map.containsKey("39"))
                {
                    String text3 = "";
                    if (map.get("39") != null)
                        text3 = map.get("39").toString();
                    quoteData.setCategory(text3);
                }

                // Example "A|B": the bar becomes a slash and the split gives [A, B]. The result is
                // B, a slash, then A, each formatted to three decimals, so the two parts swap
                // places. A single part becomes "/" followed by it. Three or more parts keep the
                // slash-joined text unformatted, and a null value stores "".
                if (map.containsKey("86"))
                {
                    String dateDisplay = "";
                    if (map.get("86") != null)
                    {
                        dateDisplay = ((String) map.get("86")).replace("|", "/");
                        String[] strArr = dateDisplay.split("/");
                        int length = strArr.length;
                        if (length == 2)
                            dateDisplay = StringUtil.formatFixed4(strArr[1], 3) + "/" + StringUtil.formatFixed4(strArr[0], 3);
                        else if (length == 1)
                            dateDisplay = "/" + StringUtil.formatFixed4(strArr[0], 3);
                    }
                    quoteData.setTickSize(dateDisplay);
                }

                if (map.containsKey("84"))
                {
                    String unitText = "";
                    if (map.get("84") != null)
                        unitText = map.get("84").toString();
                    quoteData.setLotSize(unitText);
                }

                // The currency comes from getMapStringStripped, not from the plain string form.
                if (map.containsKey("85"))
                    quoteData.setCurrency(StockDisplayUtil.getMapStringStripped(map, "85"));

                if (map.containsKey("223"))
                {
                    if (map.get("223") != null)
                        StockDisplayUtil.formatDividendSummary(StockDisplayUtil.getMapString(map, "223"));
                    // The dividend stored is the map string from getMapString.
                    quoteData.setDividend(StockDisplayUtil.getMapString(map, "223"));
                }

                // Same 10-level merge as panel 0, but the depth levels come from key "241".
                if (map.containsKey("241") && map.get("241") != null && (map.get("241") instanceof DepthSlots))
                {
                    DepthSlots orderBookData = (DepthSlots) map.get("241");
                    i = 0;
                    for (; i < 10; i++)
                    {
                        if (!orderBookData.hasLevel(i))
                            continue;
                        mergeOrderBook(depthMap, i, orderBookData.getLevel(i));
                    }
                    quoteData.setSuspended(true);
                }

                // The group 0 keys 43, 55, 44, 78, 420 and 419 all appear in fieldIdsFull.
                if (fieldGroup == 0)
                {
                    if (map.containsKey("43"))
                    {
                        if (map.get("43") == null)
                            quoteData.setPeRatio("");
                        else
                            quoteData.setPeRatio(StringUtil.formatFixed4(map.get("43"), 2));
                    }

                    if (map.containsKey("55"))
                    {
                        if (map.get("55") == null)
                            quoteData.setYield("");
                        else
                            quoteData.setYield(StringUtil.formatFixed4(map.get("55"), 2) + "%");
                    }

                    if (map.containsKey("44"))
                    {
                        if (map.get("44") == null)
                            quoteData.setAvgPrice("");
                        else
                            quoteData.setAvgPrice(StringUtil.formatFixed4(map.get("44"), 3));
                    }

                    // "78" fills two fields: a count, cast to Long and abbreviated to two
                    // decimals, and the raw toString value, which is empty when null.
                    if (map.containsKey("78"))
                    {
                        if (map.get("78") == null)
                            quoteData.setVolumeCount("");
                        else
                            quoteData.setVolumeCount(StringUtil.formatAbbreviatedUnits((Long) map.get("78"), 2));
                        String volumeRaw = "";
                        if (map.get("78") != null)
                            volumeRaw = map.get("78").toString();
                        quoteData.setVolumeRaw(volumeRaw);
                    }

                    // Unlike group 1, this reads "227" only when its value is non-null, whether or
                    // not the key check would pass.
                    if (map.get("227") != null)
                    {
                        String countStr = map.get("227").toString();
                        quoteData.setDayCount(StockDisplayUtil.formatTimeSuffix(countStr));
                    }

                    // In this group the rating text is the value's plain string. Group 1 casts the
                    // same key to Long and abbreviates it instead.
                    if (map.containsKey("420"))
                    {
                        if (map.get("420") == null)
                            quoteData.setRatingText("");
                        else
                            quoteData.setRatingText(map.get("420").toString());
                    }

                    // Stored as the plain string here, or the empty text when null. Group 1
                    // formats the same key to two decimals with a percent sign.
                    if (map.containsKey("419"))
                    {
                        String ratingValue = text;
                        if (map.get("419") != null)
                            ratingValue = map.get("419").toString();
                        quoteData.setRatingPercent(ratingValue);
                    }
                }
                else if (fieldGroup == 1)
                {

                    if (map.containsKey("289"))
                    {
                        // Uses formatRounded with three decimals rather than formatFixed4.
                        if (map.get("289") == null)
                            quoteData.setNav("");
                        else
                            quoteData.setNav(StringUtil.formatRounded(map.get("289"), 3));
                    }

                    if (map.containsKey("421"))
                    {
                        if (map.get("421") == null)
                            quoteData.setYieldText("");
                        else
                            quoteData.setYieldText(StringUtil.formatDecimalWithSign(map.get("421"), 2, true) + "%");
                    }

                    if (map.containsKey("436"))
                    {
                        if (map.get("436") == null)
                            quoteData.setYieldAmount("");
                        else
                            quoteData.setYieldAmount(StringUtil.formatFixed4(map.get("436"), 2));
                    }

                    if (map.containsKey("78"))
                    {
                        if (map.get("78") == null)
                            quoteData.setVolumeCount("");
                        else
                            quoteData.setVolumeCount(StringUtil.formatAbbreviatedUnits((Long) map.get("78"), 2));
                    }

                    // Here "227" is converted with toString whenever the key exists.
                    if (map.containsKey("227"))
                    {
                        String countStr = map.get("227").toString();
                        quoteData.setDayCount(StockDisplayUtil.formatTimeSuffix(countStr));
                    }

                    if (map.containsKey("420"))
                    {
                        if (map.get("420") != null)
                            map.get("420").toString();
                        if (map.get("420") == null)
                            quoteData.setRatingText("");
                        else
                            quoteData.setRatingText(StringUtil.formatAbbreviatedUnits((Long) map.get("420"), 2));
                    }

                    if (map.containsKey("419"))
                    {
                        if (map.get("419") != null)
                            map.get("419").toString();
                        // A null value falls back to text, the empty string, with no percent sign.
                        quoteData.setRatingPercent(map.get("419") != null ? StringUtil.formatFixed4(map.get("419"), 2) + "%" : text);
                    }

                }
                else if (fieldGroup == 2)
                {
                    // Groups 2 and 3 share fillMetaFields for keys 20, 79, 75, 76, 22, 80 and 70,
                    // which both fieldIdsStock and fieldIdsIndex carry. Group 2 then adds 200, 64,
                    // 66 and 68.
                    this.fillMetaFields(map, quoteData);

                    if (map.containsKey("200"))
                    {
                        if (map.get("200") == null)
                            quoteData.setBasicText("");
                        else
                            quoteData.setBasicText(StringUtil.formatDecimalWithSign(map.get("200"), 2, true) + "%");
                    }

                    if (map.containsKey("64"))
                    {
                        if (map.get("64") == null)
                            quoteData.setImpliedVol("");
                        else
                            quoteData.setImpliedVol(StringUtil.formatFixed4(map.get("64"), 2) + "%");
                    }

                    if (map.containsKey("66"))
                    {
                        if (map.get("66") == null)
                            quoteData.setDiff("");
                        else
                            quoteData.setDiff(StringUtil.formatDecimalWithSign(map.get("66"), 2, true));
                    }

                    if (map.containsKey("68"))
                    {
                        // text is empty, so a null value stores an empty percent.
                        String diffValue = text;
                        if (map.get("68") != null)
                            diffValue = StringUtil.formatFixed4(map.get("68"), 3);
                        quoteData.setDiffPercent(diffValue);
                    }

                }
                else if (fieldGroup == 3)
                {
                    // After the shared fields, group 3 adds 234, 203, 28, 202 and 67, all of which
                    // are in fieldIdsIndex.
                    this.fillMetaFields(map, quoteData);

                    if (map.containsKey("234"))
                        quoteData.setQualifier(StockDisplayUtil.getMapString(map, "234"));

                    if (map.containsKey("203"))
                    {
                        if (map.get("203") == null)
                            quoteData.setStrikeText("");
                        else
                            quoteData.setStrikeText(StringUtil.formatFixed4(map.get("203"), 3));
                    }

                    if (map.containsKey("28"))
                    {
                        if (map.get("28") == null)
                            quoteData.setConversionRatio("");
                        else
                            quoteData.setConversionRatio(StringUtil.formatFixed4(map.get("28"), 3));
                    }

                    if (map.containsKey("202"))
                    {
                        if (map.get("202") == null)
                            quoteData.setPremiumText("");
                        else
                            quoteData.setPremiumText(StringUtil.formatDecimalWithSign(map.get("202"), 2, true) + "%");
                    }

                    if (map.containsKey("67"))
                    {
                        String premiumValue = text;
                        if (map.get("67") != null)
                            premiumValue = StringUtil.formatFixed4(map.get("67"), 3);
                        quoteData.setPremiumValue(premiumValue);
                    }

                }

            }

        }
    }

    public void refreshAll()
    {
        // For each existing child, propagateRefresh runs before sendRequest. That way the child's
        // refreshing flag or loading view is already set when its request starts.
        if (this.fragmentCode3 != null)
        {
            this.propagateRefresh(this.fragmentCode3);
            this.fragmentCode3.sendRequest();
        }

        if (this.fragmentCode4 != null)
        {
            this.propagateRefresh(this.fragmentCode4);
            this.fragmentCode4.sendRequest();
        }

        if (this.singleFragmentCode1 != null)
        {
            this.propagateRefresh(this.singleFragmentCode1);
            this.singleFragmentCode1.sendRequest();
        }

        if (this.fragmentCode2 != null)
        {
            this.propagateRefresh(this.fragmentCode2);
            this.fragmentCode2.sendRequest();
        }

    }

    //================================================================================
    //Helper methods
    //================================================================================

    private void bindRowQuote(final int row, final String code, final DualQuoteDataStruct struct)
    {
        // resolveMarketType is called up to three times. Types 1 and 2 pad the code to 6 with text
        // size 16; type 0 pads to 5 with size 18. Any other type leaves the code text and left
        // icon unchanged, and only the right icon logic below runs.
        if (AppHelper.resolveMarketType(code) == 1)
        {
            this.rows[row].priceText.setTextSize(16.0f);
            String statusCode = struct.getTradingStatus();
            // Type 1 stores menu 0, child 1 for this row. switchMenuChild receives these when the
            // left icon is tapped.
            this.storeRowIndices(row, 0, 1);
            if (!TextUtils.isEmpty(statusCode))
            {
                if (statusCode.equals("C"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    this.rows[row].leftIcon.setImageResource(DrawableRes.iconStatusC);
                }
                else if (statusCode.equals("E"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    this.rows[row].leftIcon.setImageResource(DrawableRes.iconStatusE1);
                }
            }

            this.rows[row].changeText.setVisibility(View.VISIBLE);
            this.rows[row].changeText.setText(AppHelper.getString2(StringIds.marketLabel1));
            this.rows[row].priceText.setText(StringUtil.padLeadingZeros(code, 6));
        }
        else if (AppHelper.resolveMarketType(code) == 0)
        {
            this.rows[row].priceText.setTextSize(18.0f);
            String statusCode = struct.getTradingStatus();
            // Type 0 stores menu 1, child 1. Its icons come through AppHelper.getDrawableRes
            // rather than a plain resource id.
            this.storeRowIndices(row, 1, 1);
            if (!TextUtils.isEmpty(statusCode))
            {
                if (statusCode.equals("C"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    this.rows[row].leftIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.iconStatusC));
                }
                else if (statusCode.equals("E"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    this.rows[row].leftIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.iconStatusE0));
                }
            }

            // Type 0 hides the market label that types 1 and 2 show.
            this.rows[row].changeText.setVisibility(View.GONE);
            this.rows[row].priceText.setText(StringUtil.padLeadingZeros(code, 5));
        }
        else if (AppHelper.resolveMarketType(code) == 2)
        {
            this.rows[row].priceText.setTextSize(16.0f);
            String optionType = struct.getWarrantType();
            String statusCode = struct.getTradingStatus();
            // Type 2 stores menu 0, child 2. The warrant type chooses between two icons for status
            // C.
            this.storeRowIndices(row, 0, 2);
            if (!TextUtils.isEmpty(statusCode))
            {
                if (statusCode.equals("C"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    // Any warrant type other than "P", including empty, gets the plain icon.
                    if (TextUtils.isEmpty(optionType) || !optionType.equals("P"))
                        this.rows[row].leftIcon.setImageResource(DrawableRes.iconStatusC2);
                    else
                        this.rows[row].leftIcon.setImageResource(DrawableRes.iconStatusC2Put);
                }
                else if (statusCode.equals("E"))
                {
                    this.rows[row].leftIcon.setVisibility(View.VISIBLE);
                    this.rows[row].leftIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.iconStatusE2));
                }
            }

            this.rows[row].changeText.setVisibility(View.VISIBLE);
            this.rows[row].changeText.setText(AppHelper.getString2(StringIds.marketLabel2));
            this.rows[row].priceText.setText(StringUtil.padLeadingZeros(code, 6));
        }

        // The right icon follows getStatus, not getTradingStatus, and behaves the same for every
        // market type, including types resolved to none of the branches above.
        String marketStatus = struct.getStatus();
        if (!TextUtils.isEmpty(marketStatus))
        {
            if (marketStatus.equals("C"))
            {
                this.rows[row].rightIcon.setVisibility(View.VISIBLE);
                this.rows[row].rightIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.iconStatusC2));
            }
            else if (marketStatus.equals("E"))
            {
                this.rows[row].rightIcon.setVisibility(View.VISIBLE);
                this.rows[row].rightIcon.setImageDrawable(AppHelper.getDrawableRes(DrawableRes.iconRightE));
            }
        }

    }

    private void refreshMainMenuVisibility()
    {
        // Acts only when the primary fragment is a QuoteFragment2. The refresh button is shown
        // under the same updateType 0 condition that makes the pull layout pullable in initViews.
        if (!(AppHelper.primaryFragment instanceof QuoteFragment2))
            return;
        QuoteFragment2 quoteFragment2 = (QuoteFragment2) AppHelper.primaryFragment;
        quoteFragment2.optionIcon.setVisibility(View.GONE);
        quoteFragment2.refresh.setVisibility(SettingHelper.updateType == 0 ? View.VISIBLE : View.GONE);
        quoteFragment2.search.setVisibility(View.GONE);
        quoteFragment2.badgeIcon.setVisibility(View.GONE);
    }

    private void switchMenuChild(final int menuIndex, final int childIndex)
    {
        // Child 1 is blocked when panel mode zero is set, and every other child is blocked when
        // session mode zero is set. A tap then does nothing.
        if (childIndex == 1)
        {
            if (AppStateFlags.isPanelModeZero())
                return;
        }
        else if (AppStateFlags.isSessionModeZero())
            return;

        // If menu 92 is already current, navigator refresh is turned off and the child changes
        // only when it differs. pendingMenuIndex is written before the switch so it is in place
        // when the change runs. Otherwise the main menu itself moves to 92 with the requested
        // child.
        if (ModuleManager.curMenuId == 92)
        {
            AppHelper.getNavigator().setRefreshEnabled(false);
            if (AppHelper.primaryFragment.currentChildIndex != childIndex)
            {
                AppHelper.pendingMenuIndex = menuIndex;
                AppHelper.primaryFragment.changeMenu(childIndex);
            }
        }
        else
        {
            AppHelper.pendingMenuIndex = menuIndex;
            ModuleManager.changeMainMenuByChild(92, childIndex);
        }
    }

    private void setRowName(final String tag, final String name, final int row, final String prefix)
    {
        // code1 and code2 are the DualQuoteDetailFragment tags. With prefix "P" and name "N" the
        // result is "P  N" in English and "PN" otherwise. Without a prefix the name gets one
        // leading space. The code3 and code4 stock detail tags show the bare name.
        if (tag.equals("code1") || tag.equals("code2"))
        {
            if (!TextUtils.isEmpty(prefix))
                this.rows[row].nameText.setText(prefix + (SettingHelper.checkLan(SettingHelper.ENG) ? "  " : "") + name);
            else
                this.rows[row].nameText.setText(" " + name);
        }
        else
            this.rows[row].nameText.setText(name);
    }

    private void propagateRefresh(final RefreshContentFragment fragment)
    {
        // During a pull refresh, the child is only marked refreshing. Otherwise its loading view
        // is shown.
        if (this.isRefreshing)
            fragment.isRefreshing = true;
        else
            fragment.setLoadingVisibility(true);
    }

    private void fillMetaFields(final Map<String, Object> map, final DualQuoteDataStruct struct)
    {
        // A key that is absent leaves its field untouched, and a key present with null stores "".
        // The rule holds for every key in this method.
        if (map.containsKey("20"))
        {
            if (map.get("20") == null)
                struct.setStrikePrice("");
            else
                struct.setStrikePrice(StringUtil.formatFixed4(map.get("20"), 3));
        }

        if (map.containsKey("79"))
        {
            if (map.get("79") == null)
                struct.setPremiumRate("");
            else
                struct.setPremiumRate(StringUtil.formatDecimalWithSign(map.get("79"), 2, true) + "%");
        }

        if (map.containsKey("75"))
        {
            if (map.get("75") == null)
                struct.setOutstanding("");
            else
                struct.setOutstanding(StringUtil.formatAbbreviatedUnits((Long) map.get("75"), 2));
        }

        if (map.containsKey("76"))
        {
            if (map.get("76") == null)
                struct.setCirculation("");
            else
                struct.setCirculation(StringUtil.formatFixed4(map.get("76"), 2) + "%");
        }

        // Formatted with zero decimals.
        if (map.containsKey("22"))
        {
            if (map.get("22") == null)
                struct.setRatio("");
            else
                struct.setRatio(StringUtil.formatFixed4(map.get("22"), 0));
        }

        // Adds a space and a localized unit string after the raw value.
        if (map.containsKey("80"))
        {
            if (map.get("80") == null)
                struct.setExpiryText("");
            else
                struct.setExpiryText(map.get("80") + " " + AppHelper.getString2(StringIds.expiryUnit));
        }

        // Reads a dd/MM/yy date and rewrites it as dd/MM/yyyy. SimpleDateFormat places a two-digit
        // year within 80 years before and 20 years after the moment the formatter was created. If
        // parsing fails, including for a null turned into "", the stack trace is printed and the
        // text is stored unchanged.
        if (map.containsKey("70"))
        {
            String text4 = "";
            if (map.get("70") != null)
                text4 = map.get("70").toString();
            // applyPattern changes this formatter in place, so a new instance is made on each
            // call.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yy");
            try
            {
                Date date = simpleDateFormat.parse(text4);
                simpleDateFormat.applyPattern("dd/MM/yyyy");
                text4 = simpleDateFormat.format(date);
            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            struct.setExpiryDate(text4);
        }
    }

    private DualQuoteDataStruct fillQuoteFields(final Map<String, Object> map, final DualQuoteDataStruct struct, final int decimals, final Map<String, String> displayValues)
    {
        // Empty default for the six display fields copied into displayValues below.
        String text = "";
        // The value under "422" is cast to VcmData. Its status becomes the auction flag "1" or
        // "0".
        if (map.containsKey("422") && map.get("422") != null)
        {
            VcmData auctionData = (VcmData) map.get("422");
            if (auctionData.getStatus())
                struct.setAuctionFlag("1");
            else
                struct.setAuctionFlag("0");
        }

        // selectByLanguage picks the name from keys 2, 3 and 4 when any one is present. Missing
        // keys are passed to it as null.
        if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4"))
        {
            struct.setName(AppHelper.selectByLanguage(map.get("2"), map.get("3"), map.get("4")));
        }

        if (map.containsKey("286"))
        {
            struct.setNote(StockDisplayUtil.getMapString(map, "286"));
        }

        // decimals, 2 for panel 0 and 3 for panel 1, applies to bid, ask, nominal, change, day
        // high and low, bid and ask volume, week high and low, open and previous close. Change
        // percent, turnover and volume always use 2.
        if (map.containsKey("53"))
        {
            if (map.get("53") == null)
                struct.setBid("");
            else
                struct.setBid(StringUtil.formatFixed4(map.get("53"), decimals));
        }

        if (map.containsKey("52"))
        {
            if (map.get("52") == null)
                struct.setAsk("");
            else
                struct.setAsk(StringUtil.formatFixed4(map.get("52"), decimals));
        }

        // Nominal has no null branch; the value goes straight to formatRounded.
        if (map.containsKey("34"))
        {
            struct.setNominal(StringUtil.formatRounded(map.get("34"), decimals));
        }

        if (map.containsKey("40"))
        {
            if (map.get("40") == null)
                struct.setChg("");
            else
                struct.setChg(StringUtil.formatDecimalWithSign(map.get("40"), decimals, true));
        }

        // The signed two-decimal value and a percent sign are wrapped in parentheses.
        if (map.containsKey("36"))
        {
            if (map.get("36") == null)
                struct.setChgPercent("");
            else
                struct.setChgPercent("(" + StringUtil.formatDecimalWithSign(map.get("36"), 2, true) + "%)");
        }

        // Keys 41, 42, 9, 10, 11 and 12 are also copied into displayValues under the same key, as
        // the formatted string or "" for null. This lets the caller read them without going
        // through the struct.
        if (map.containsKey("41"))
        {
            String bidPrice = text;
            if (map.get("41") == null)
            {
                struct.setDayHigh("");
            }
            else
            {
                bidPrice = StringUtil.formatRounded(map.get("41"), decimals);
                struct.setDayHigh(bidPrice);
            }

            displayValues.put("41", bidPrice);
        }

        if (map.containsKey("42"))
        {
            String askPrice = text;
            if (map.get("42") == null)
            {
                struct.setDayLow("");
            }
            else
            {
                askPrice = StringUtil.formatRounded(map.get("42"), decimals);
                struct.setDayLow(askPrice);
            }

            displayValues.put("42", askPrice);
        }

        if (map.containsKey("9"))
        {
            String bidVolume = text;
            if (map.get("9") == null)
            {
                struct.setBidVolume("");
            }
            else
            {
                bidVolume = StringUtil.formatFixed4(map.get("9"), decimals);
                struct.setBidVolume(bidVolume);
            }

            displayValues.put("9", bidVolume);
        }

        if (map.containsKey("10"))
        {
            String askVolume = text;
            if (map.get("10") == null)
            {
                struct.setAskVolume("");
            }
            else
            {
                askVolume = StringUtil.formatFixed4(map.get("10"), decimals);
                struct.setAskVolume(askVolume);
            }

            displayValues.put("10", askVolume);
        }

        if (map.containsKey("11"))
        {
            String openPrice = text;
            if (map.get("11") == null)
            {
                struct.setWeekHigh("");
            }
            else
            {
                openPrice = StringUtil.formatFixed4(map.get("11"), decimals);
                struct.setWeekHigh(openPrice);
            }

            displayValues.put("11", openPrice);
        }

        if (map.containsKey("12"))
        {
            String closePrice = text;
            if (map.get("12") == null)
            {
                struct.setWeekLow("");
            }
            else
            {
                closePrice = StringUtil.formatFixed4(map.get("12"), decimals);
                struct.setWeekLow(closePrice);
            }

            displayValues.put("12", closePrice);
        }

        if (map.containsKey("37"))
        {
            if (map.get("37") == null)
                struct.setTurnover("");
            else
                struct.setTurnover(StringUtil.formatAbbreviatedUnits((Long) map.get("37"), 2));
        }

        if (map.containsKey("54"))
        {
            if (map.get("54") == null)
                struct.setOpen("");
            else
                struct.setOpen(StringUtil.formatRounded(map.get("54"), decimals));
        }

        if (map.containsKey("49"))
        {
            if (map.get("49") == null)
                struct.setPrevClose("");
            else
                struct.setPrevClose(StringUtil.formatRounded(map.get("49"), decimals));
        }

        if (map.containsKey("38"))
        {
            if (map.get("38") == null)
                struct.setVolume("");
            else
                struct.setVolume(StringUtil.formatAbbreviatedUnits((Long) map.get("38"), 2));
        }

        // Stored as the value's plain string, or empty when null.
        if (map.containsKey("319"))
        {
            String currency = text;
            if (map.get("319") != null)
                currency = map.get("319").toString();
            struct.setMarket(currency);
        }

        // Entries are walked from the end of the vector. With 30 entries, indices 29 down to 10
        // are kept; with 5 entries, all five are kept in reverse order. An empty vector leaves the
        // struct's legs unchanged.
        if (map.containsKey("82S1") && map.get("82S1") != null && (map.get("82S1") instanceof TransactionQueue))
        {
            TransactionQueue brokerQueue = (TransactionQueue) map.get("82S1");
            if (brokerQueue != null && brokerQueue.getEntries() != null)
            {
                List<OrderEntry> shortList = new ArrayList<OrderEntry>();
                Vector<OrderEntry> longEntries = brokerQueue.getEntries();
                if (longEntries != null)
                {
                    // Keep at most the 20 latest entries, newest first
                    int count = 0;
                    for (int i = longEntries.size() - 1; i >= 0; i--)
                    {
                        shortList.add(longEntries.get(i));
                        if (++count == 20)
                            break;
                    }
                    if (shortList.size() > 0)
                        struct.setLegs(shortList);
                }
            }
        }

        if (map.containsKey("535"))
        {
            // Cast to ActionList. A present key with a null value stores null.
            struct.setExtra((ActionList) map.get("535"));
        }

        // A flag becomes "1" only when the value's string is exactly "1", and "0" otherwise. An
        // absent key leaves the flag untouched.
        if (map.containsKey("525"))
        {
            if ("1".equals(StockDisplayUtil.getMapString(map, "525")))
                struct.setFlagA("1");
            else
                struct.setFlagA("0");
        }

        if (map.containsKey("435"))
        {
            if ("1".equals(StockDisplayUtil.getMapString(map, "435")))
                struct.setFlagB("1");
            else
                struct.setFlagB("0");
        }

        return struct;
    }

    protected void showPopupBar(final boolean show)
    {
        // The popup is built once and reused. The first show goes straight to showAtLocation,
        // while later shows call showWithTab first. Hiding does nothing if the popup was never
        // built.
        if (show)
        {
            if (this.keyboard == null)
                this.keyboard = new StockSearchPopup.Builder().setListener(new StockSearchPopup.SearchListener() {
                    @Override
                    public void onCodeSelected(final String code)
                    {
                        // Every selection is logged before validation, including rejected codes.
                        AppHelper.sendAnalyticsEvent("Quote", "DualQuote_ChgCode");
                        // A market type of -1 counts as invalid. A centered toast is shown and no
                        // panel or code changes.
                        if (AppHelper.resolveMarketType(code) == -1)
                        {
                            IToast mToast = CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.invalidCode), 0L);
                            mToast.setGravity(Gravity.CENTER, 0, 0);
                            mToast.show();
                            return;
                        }

                        // With neither session nor panel mode two, SZ and SH codes are refused.
                        // With only panel mode two, SZ is refused; with only session mode two, SH
                        // is refused; with both, any valid code passes. Example: with only panel
                        // mode two set, an SZ code shows the SZ toast and returns.
                        if (!AppStateFlags.isSessionModeTwo() && !AppStateFlags.isPanelModeTwo())
                        {
                            if (code.startsWith("SZ") || code.startsWith("SH"))
                            {
                                IToast mToast3 = CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.mainlandNotAllowed), 0L);
                                mToast3.setGravity(Gravity.CENTER, 0, 0);
                                mToast3.show();
                                return;
                            }
                        }
                        else if (AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo())
                        {
                            if (code.startsWith("SZ"))
                            {
                                if (!AppStateFlags.isSessionModeTwo())
                                {
                                    IToast mToast2 = CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.szNotAllowed), 0L);
                                    mToast2.setGravity(Gravity.CENTER, 0, 0);
                                    mToast2.show();
                                }
                                return;
                            }
                        }
                        else if (!AppStateFlags.isPanelModeTwo() && AppStateFlags.isSessionModeTwo() && code.startsWith("SH"))
                        {
                            if (!AppStateFlags.isPanelModeTwo())
                            {
                                IToast mToast2 = CustomToast.makeText(AppHelper.appContext, AppHelper.getString2(StringIds.shNotAllowed), 0L);
                                mToast2.setGravity(Gravity.CENTER, 0, 0);
                                mToast2.show();
                            }
                            return;
                        }

                        // activeRowIndex comes from the row tapped to open the popup. While it is
                        // still -1, neither branch runs and no panel changes.
                        QuoteRefreshFragment stockDetailFragment = null;
                        if (DualQuoteFragment.this.activeRowIndex == 0)
                        {
                            // Both status icons are hidden for the new code. bindRowQuote only
                            // turns them back on for status C or E.
                            DualQuoteFragment.this.rows[DualQuoteFragment.this.activeRowIndex].leftIcon.setVisibility(View.GONE);
                            DualQuoteFragment.this.rows[DualQuoteFragment.this.activeRowIndex].rightIcon.setVisibility(View.GONE);
                            DualQuoteFragment.firstCode = code;
                            // code and firstCode are equal here. A non-SH/SZ code of at most five
                            // characters puts a new stock detail fragment in the first panel as
                            // fragmentCode3, whichever child was there before. Longer codes change
                            // no fragment but are still stored and saved.
                            if (!code.startsWith("SH") && !DualQuoteFragment.firstCode.startsWith("SZ"))
                            {
                                if (DualQuoteFragment.firstCode.length() <= 5)
                                {
                                    if (DualQuoteFragment.this.singleFragmentCode1 != null)
                                    {
                                        DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.singleFragmentCode1);
                                        DualQuoteFragment.this.singleFragmentCode1 = null;
                                        if (LoginManager.isForceLogout())
                                        {
                                            stockDetailFragment = new StockDetailFragment();
                                        }
                                        else
                                            stockDetailFragment = new StockDetailFragment2();
                                        DualQuoteFragment.this.fragmentCode3 = stockDetailFragment;
                                        DualQuoteFragment.this.fragmentCode3.setLoadingVisibility(true);
                                        DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode3, "code3");
                                        AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.firstPanel, DualQuoteFragment.this.fragmentCode3);
                                    }

                                    if (DualQuoteFragment.this.fragmentCode3 != null)
                                    {
                                        DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode3);
                                        DualQuoteFragment.this.fragmentCode3 = null;
                                        if (LoginManager.isForceLogout())
                                        {
                                            stockDetailFragment = new StockDetailFragment();
                                        }
                                        else
                                            stockDetailFragment = new StockDetailFragment2();
                                        DualQuoteFragment.this.fragmentCode3 = stockDetailFragment;
                                        DualQuoteFragment.this.fragmentCode3.setLoadingVisibility(true);
                                        DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode3, "code3");
                                        AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.firstPanel, DualQuoteFragment.this.fragmentCode3);
                                    }
                                }
                            }
                            else
                            {
                                // SH and SZ codes put a new DualQuoteDetailFragment in the first
                                // panel as singleFragmentCode1, replacing whichever child was
                                // there.
                                if (DualQuoteFragment.this.singleFragmentCode1 != null)
                                {
                                    DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.singleFragmentCode1);
                                    DualQuoteFragment.this.singleFragmentCode1 = null;
                                    DualQuoteFragment.this.singleFragmentCode1 = new DualQuoteDetailFragment();
                                    DualQuoteFragment.this.singleFragmentCode1.setLoadingVisibility(true);
                                    DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.singleFragmentCode1, "code1");
                                    AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.firstPanel, DualQuoteFragment.this.singleFragmentCode1);
                                }
                                if (DualQuoteFragment.this.fragmentCode3 != null)
                                {
                                    DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode3);
                                    DualQuoteFragment.this.fragmentCode3 = null;
                                    DualQuoteFragment.this.singleFragmentCode1 = new DualQuoteDetailFragment();
                                    DualQuoteFragment.this.singleFragmentCode1.setLoadingVisibility(true);
                                    DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.singleFragmentCode1, "code1");
                                    AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.firstPanel, DualQuoteFragment.this.singleFragmentCode1);
                                }
                            }

                            // Persisted under searchCode1 after the panel swap, whether or not a
                            // fragment changed.
                            DualQuoteFragment.this.saveSearchCode("searchCode1", DualQuoteFragment.firstCode);
                        } else if (DualQuoteFragment.this.activeRowIndex == 1) {
                            // Mirrors the first-panel logic for the second panel, using
                            // fragmentCode4 for stock detail, fragmentCode2 for
                            // DualQuoteDetailFragment, secondCode and the searchCode2 key.
                            DualQuoteFragment.this.rows[DualQuoteFragment.this.activeRowIndex].leftIcon.setVisibility(View.GONE);
                            DualQuoteFragment.this.rows[DualQuoteFragment.this.activeRowIndex].rightIcon.setVisibility(View.GONE);
                            DualQuoteFragment.secondCode = code;
                            if (!code.startsWith("SH") && !DualQuoteFragment.secondCode.startsWith("SZ")) {
                                if (DualQuoteFragment.secondCode.length() <= 5) {
                                    if (DualQuoteFragment.this.fragmentCode2 != null) {
                                        DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode2);
                                        DualQuoteFragment.this.fragmentCode2 = null;
                                        if (LoginManager.isForceLogout()) {
                                            stockDetailFragment = new StockDetailFragment();
                                        } else {
                                            stockDetailFragment = new StockDetailFragment2();
                                        }
                                        DualQuoteFragment.this.fragmentCode4 = stockDetailFragment;
                                        DualQuoteFragment.this.fragmentCode4.setLoadingVisibility(true);
                                        DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode4, "code4");
                                        AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.secondPanel, DualQuoteFragment.this.fragmentCode4);
                                    }

                                    if (DualQuoteFragment.this.fragmentCode4 != null) {
                                        DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode4);
                                        DualQuoteFragment.this.fragmentCode4 = null;
                                        if (LoginManager.isForceLogout()) {
                                            stockDetailFragment = new StockDetailFragment();
                                        } else {
                                            stockDetailFragment = new StockDetailFragment2();
                                        }
                                        DualQuoteFragment.this.fragmentCode4 = stockDetailFragment;
                                        DualQuoteFragment.this.fragmentCode4.setLoadingVisibility(true);
                                        DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode4, "code4");
                                        AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.secondPanel, DualQuoteFragment.this.fragmentCode4);
                                    }
                                }
                            } else {
                                if (DualQuoteFragment.this.fragmentCode2 != null) {
                                    DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode2);
                                    DualQuoteFragment.this.fragmentCode2 = null;
                                    DualQuoteFragment.this.fragmentCode2 = new DualQuoteDetailFragment();
                                    DualQuoteFragment.this.fragmentCode2.setLoadingVisibility(true);
                                    DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode2, "code2");
                                    AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.secondPanel, DualQuoteFragment.this.fragmentCode2);
                                }
                                if (DualQuoteFragment.this.fragmentCode4 != null) {
                                    DualQuoteFragment.this.removeFragment(DualQuoteFragment.this.fragmentCode4);
                                    DualQuoteFragment.this.fragmentCode4 = null;
                                    DualQuoteFragment.this.fragmentCode2 = new DualQuoteDetailFragment();
                                    DualQuoteFragment.this.fragmentCode2.setLoadingVisibility(true);
                                    DualQuoteFragment.this.attachFragment(DualQuoteFragment.this.fragmentCode2, "code2");
                                    AppHelper.replaceChildFragment(DualQuoteFragment.this, ViewIds.secondPanel, DualQuoteFragment.this.fragmentCode2);
                                }
                            }

                            DualQuoteFragment.this.saveSearchCode("searchCode2", DualQuoteFragment.secondCode);
                        }
                    }

                    @Override
                    public void onDismiss() {
                        // Dismissal is routed back through showPopupBar(false), which dismisses
                        // the popup it built.
                        DualQuoteFragment.this.showPopupBar(false);
                    }
                }).setShowToggle(true).setUsBlocked(true).build();
            else
                this.keyboard.showWithTab();
            // Anchored to this fragment's view, with zero offsets.
            this.keyboard.showAtLocation(getView(), 80, 0, 0);
        }
        else
        {
            if (this.keyboard == null)
                return;
            this.keyboard.dismiss();
        }
    }

    private void initViews()
    {
        // Pulling is enabled only when SettingHelper.updateType is 0, and the refresh listener is
        // registered only in that case. A pull sets isRefreshing before refreshAll, so
        // propagateRefresh marks each child refreshing instead of showing its loading view.
        PullToRefreshLayout pullLayout = (PullToRefreshLayout) this.rootView.findViewById(ViewIds.pullToRefreshLayout);
        this.swipe = pullLayout;
        if (SettingHelper.updateType == 0)
            pullLayout.setPullable(true);
        else
            pullLayout.setPullable(false);

        if (this.swipe.getPullable()) {
            this.swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    DualQuoteFragment.this.isRefreshing = true;
                    DualQuoteFragment.this.refreshAll();
                }
            });
        }
        this.frameContainer = (FrameLayout) this.rootView.findViewById(ViewIds.firstPanel);
        this.firstRowContainer = (LinearLayout) this.rootView.findViewById(ViewIds.firstRow);
        this.secondRowContainer = (LinearLayout) this.rootView.findViewById(ViewIds.secondRow);
        // Both rows use the same child view ids, so each lookup is scoped to its own row
        // container.
        LinearLayout[] rowContainers = { this.firstRowContainer, this.secondRowContainer };
        this.rows = new PriceRow[] { new PriceRow(), new PriceRow() };
        for (int j = 0; j < 2; j++)
        {
            LinearLayout rowView = rowContainers[j];
            this.rows[j].clickArea = (LinearLayout) rowView.findViewById(ViewIds.codeArea);
            this.rows[j].priceText = (TransTextView) rowView.findViewById(ViewIds.codeText);
            this.rows[j].changeText = (TransTextView) rowView.findViewById(ViewIds.marketLabel);
            this.rows[j].nameText = (TransTextView) rowView.findViewById(ViewIds.nameText);
            this.rows[j].leftIcon = (ImageView) rowView.findViewById(ViewIds.leftIcon);
            this.rows[j].rightIcon = (ImageView) rowView.findViewById(ViewIds.rightIcon);
            // capturedRow keeps this pass's index for the click listeners, which run after the
            // loop has finished.
            int capturedRow = j;
            this.rows[j].leftIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Uses the indices bindRowQuote stored for that row. Before any binding they
                    // hold the int default 0.
                    if (capturedRow == 0)
                        DualQuoteFragment.this.switchMenuChild(DualQuoteFragment.this.menuIndexRow0, DualQuoteFragment.this.childIndexRow0);
                    else
                        DualQuoteFragment.this.switchMenuChild(DualQuoteFragment.this.menuIndexRow1, DualQuoteFragment.this.childIndexRow1);
                }
            });
            this.rows[j].rightIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    DualQuoteFragment.this.switchMenuChild(1, 2);
                }
            });
            AppHelper.resizeView(this.rows[j].rightIcon, 0, 20);
            AppHelper.resizeView(this.rows[j].leftIcon, 0, 20);
            this.rows[j].container = (LinearLayout) rowView.findViewById(ViewIds.rowHeader);

            AppHelper.resizeView(this.rows[j].container, -1, 32);
            AppHelper.applyTextSize(this.rows[j].nameText, 16.0f);
            this.rows[j].clickArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // Records which row the popup edits before showing it, so onCodeSelected
                    // updates that row's panel.
                    DualQuoteFragment.this.popupShowing = true;
                    DualQuoteFragment.this.activeRowIndex = capturedRow;
                    DualQuoteFragment.this.showPopupBar(true);
                }
            });
        }
    }

    private void initFragments() {
        // The static codes give four layouts. Two SH/SZ codes give two DualQuoteDetailFragments;
        // two codes of at most five characters give two stock detail fragments; and the two mixed
        // cases pair one of each. Branch order matters: two short SH/SZ codes take the first
        // branch. With the defaults "1" and "5" the second branch runs. Codes matching none of the
        // four leave both panels without a child.
        if ((firstCode.startsWith("SH") || firstCode.startsWith("SZ"))
                && (secondCode.startsWith("SH") || secondCode.startsWith("SZ"))) {
            this.singleFragmentCode1 = new DualQuoteDetailFragment();
            attachFragment(this.singleFragmentCode1, "code1");
            AppHelper.replaceChildFragment(this, ViewIds.firstPanel, this.singleFragmentCode1);
            this.fragmentCode2 = new DualQuoteDetailFragment();
            attachFragment(this.fragmentCode2, "code2");
            AppHelper.replaceChildFragment(this, ViewIds.secondPanel, this.fragmentCode2);
        } else if (firstCode.length() <= 5 && secondCode.length() <= 5) {
            this.fragmentCode3 = LoginManager.isForceLogout() ? new StockDetailFragment() : new StockDetailFragment2();
            attachFragment(this.fragmentCode3, "code3");
            AppHelper.replaceChildFragment(this, ViewIds.firstPanel, this.fragmentCode3);
            this.fragmentCode4 = LoginManager.isForceLogout() ? new StockDetailFragment() : new StockDetailFragment2();
            attachFragment(this.fragmentCode4, "code4");
            AppHelper.replaceChildFragment(this, ViewIds.secondPanel, this.fragmentCode4);
        } else if ((firstCode.startsWith("SH") || firstCode.startsWith("SZ"))
                && secondCode.length() <= 5) {
            this.singleFragmentCode1 = new DualQuoteDetailFragment();
            attachFragment(this.singleFragmentCode1, "code1");
            AppHelper.replaceChildFragment(this, ViewIds.firstPanel, this.singleFragmentCode1);
            this.fragmentCode4 = LoginManager.isForceLogout() ? new StockDetailFragment() : new StockDetailFragment2();
            attachFragment(this.fragmentCode4, "code4");
            AppHelper.replaceChildFragment(this, ViewIds.secondPanel, this.fragmentCode4);
        } else if ((secondCode.startsWith("SH") || secondCode.startsWith("SZ"))
                && firstCode.length() <= 5) {
            this.fragmentCode3 = LoginManager.isForceLogout() ? new StockDetailFragment() : new StockDetailFragment2();
            attachFragment(this.fragmentCode3, "code3");
            AppHelper.replaceChildFragment(this, ViewIds.firstPanel, this.fragmentCode3);
            this.fragmentCode2 = new DualQuoteDetailFragment();
            attachFragment(this.fragmentCode2, "code2");
            AppHelper.replaceChildFragment(this, ViewIds.secondPanel, this.fragmentCode2);
        }
    }

    /**
     * An existing slot is updated field by field, and only non-null fields of newEntry overwrite
     * it. Example: with slot bid 10 and ask 11, an update with bid 10.5 and no ask leaves bid 10.5
     * and ask 11. A missing slot stores newEntry itself, or an empty DepthEntry when newEntry is
     * null.
     */
    private void mergeOrderBook(final Map<Integer, DepthEntry> orderBookMap, final int index, final DepthEntry newEntry) {
        DepthEntry slot = orderBookMap.get(index);
        if (slot != null) {
            if (newEntry.getBidPrice() != null) {
                slot.setBidPrice(newEntry.getBidPrice());
            }

            if (newEntry.getAskPrice() != null) {
                slot.setAskPrice(newEntry.getAskPrice());
            }

            if (newEntry.getBidVolume() != null) {
                slot.setBidVolume(newEntry.getBidVolume());
            }

            if (newEntry.getAskVolume() != null) {
                slot.setAskVolume(newEntry.getAskVolume());
            }

            if (newEntry.getBidCount() != null) {
                slot.setBidCount(newEntry.getBidCount());
            }

            if (newEntry.getAskCount() != null) {
                slot.setAskCount(newEntry.getAskCount());

            }

        } else {
            orderBookMap.put(index, (newEntry == null ? new DepthEntry() : newEntry));

        }

    }

    /**
     * Only rows 0 and 1 are stored; any other row index is ignored.
     */
    private void storeRowIndices(final int rowIndex, final int menuIndex, final int childIndex) {
        if (rowIndex == 0) {
            this.menuIndexRow0 = menuIndex;
            this.childIndexRow0 = childIndex;
        }

        if (rowIndex == 1) {
            menuIndexRow1 = menuIndex;
            childIndexRow1 = childIndex;
        }

    }

// Variables

    // Codes currently shown in the first and second panel
    public static String firstCode = "1";
    /**
     * Static, so the codes outlive this fragment. initFragments reads them in every onCreateView,
     * and onCodeSelected updates them.
     */
    public static String secondCode = "5";
    public static DualQuoteFragment instance;

    private View rootView;
    private LinearLayout firstRowContainer;
    private LinearLayout secondRowContainer;
    /**
     * The first panel holds either fragmentCode3, a stock detail fragment, or singleFragmentCode1,
     * a DualQuoteDetailFragment. The second panel likewise holds fragmentCode4 or fragmentCode2.
     */
    public QuoteRefreshFragment fragmentCode3;
    public DualQuoteDetailFragment singleFragmentCode1;
    public DualQuoteDetailFragment fragmentCode2;
    public QuoteRefreshFragment fragmentCode4;
    public PriceRow[] rows;
    public String[] currentFieldIds;
    /**
     * Stays -1 until a row's code area is tapped.
     */
    public int activeRowIndex = -1;

    /**
     * Assigned the first panel's FrameLayout in initViews.
     */
    public FrameLayout frameContainer;

    /**
     * Menu and child indices per row. storeRowIndices writes them, and the left icon click
     * listeners read them.
     */
    private int menuIndexRow0;
    private int menuIndexRow1;
    private int childIndexRow0;
    private int childIndexRow1;
    /**
     * Set to true when a code area is tapped, and back to false in onDestroyView.
     */
    public boolean popupShowing = false;

    // Request field id groups
    public String[] fieldIdsFull = new String[] { "227", "2", "3", "4", "34", "40", "36", "41", "42", "37", "54", "49", "38", "39",
            "86", "43", "9", "10", "84", "85", "55", "44", "78", "53", "52", "223", "319", "11", "12", "286", "87", "422",
            "319", "437", "419", "420", "435", "525" };
    /**
     * Carries keys 289, 421 and 436, which fillMapData reads for field group 1.
     */
    public String[] fieldIdsCompact = new String[] { "227", "2", "3", "4", "34", "40", "36", "41", "42", "37", "54", "49", "38",
            "39", "86", "84", "85", "289", "9", "10", "421", "56", "78", "11", "12", "53", "52", "223", "319", "286", "87", "422",
            "319", "437", "436", "419", "420" };
    /**
     * Carries the fillMetaFields keys plus group 2's 200, 64, 66 and 68.
     */
    public String[] fieldIdsStock = new String[] { "2", "3", "4", "34", "40", "36", "41", "42", "37", "54", "49", "38", "39", "86",
            "84", "85", "20", "200", "79", "75", "64", "66", "68", "76", "22", "80", "70", "9", "10", "11", "12", "53", "52", "223",
            "319", "286", "87", "422", "319", "437" };
    /**
     * Carries the fillMetaFields keys plus group 3's 203, 28, 202, 67 and 234.
     */
    public String[] fieldIdsIndex = new String[] { "2", "3", "4", "34", "40", "36", "41", "42", "37", "54", "49", "38", "39", "86",
            "84", "85", "20", "203", "79", "75", "28", "202", "67", "76", "22", "80", "70", "9", "10", "11", "12", "53", "52", "223",
            "319", "234", "286", "87", "422", "319", "437" };
    /**
     * Carries the panel 0 keys 325, 59, 326, 18, 318, 315 and 438, along with the common quote
     * keys.
     */
    public String[] fieldIdsWarrant = new String[] { "85", "2", "3", "4", "34", "40", "36", "41", "42", "37", "54", "49", "38",
            "325", "59", "9", "10", "326", "18", "11", "12", "53", "52", "318", "315", "319", "286", "422", "319", "438", "435",
            "525" };
    /**
     * Only keys 34, 36 and 40, which fillQuoteFields formats as nominal, change percent and
     * change.
     */
    public String[] fieldIdsMinimal = new String[] { "34", "36", "40" };

}
