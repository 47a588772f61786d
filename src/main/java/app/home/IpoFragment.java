/*
 * Shows upcoming listings on the home page as a looping pager with two cards on each page.
 * sendRequest fetches a string feed from a URL in string resources plus a language code, parses it
 * with ListParser and, when the result is non-empty, posts it as message 3. _refreshUI then stores
 * the list in items, rebuilds the page indicator and LoopPagerAdapter, and binds page 0. Only
 * three row views are ever built, in initViews, and bindPage refills the row for pageIndex % 3
 * whenever a page is selected. An empty response shows the no-data text and leaves the pager as it
 * was.
 */
package app.home;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.feed.ListParser;
import app.resources.AttrIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import app.widget.LoopPagerAdapter;
import app.widget.PageIndicator;
import app.widget.PageSelectListener;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class IpoFragment extends RefreshContentFragment {

    private final int itemsPerPage = 3;
    private View rootView;
    private LayoutInflater inflater;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;

    /**
     * Each map is read through the keys code, nameeng, namechi, listdate and offerp; page p shows
     * entries 2p and 2p + 1.
     */
    ArrayList<HashMap<String, Object>> items;
    private TextView emptyText;

    private LoopPagerAdapter pagerAdapter;
    /**
     * The three row views, in row-index order; the same list is handed to each new
     * LoopPagerAdapter.
     */
    private List<View> pages;

    private PageIndicator pageIndicator;
    /**
     * Number of pages, half the item count rounded up.
     */
    private int pageCount;

    private final int rowCount = 3;
    /**
     * Height passed to AppHelper.resizeView for each row container and for the empty text.
     */
    private final int itemHeight = 100;
    private IpoItemHolder[] itemHolders;

    public IpoFragment() {
    }

    /**
     * Needs inflater and pages to be set already, which onCreateView and initViews do first. Each
     * row holds two cards plus an empty card, and both cards in a row share one GradientDrawable.
     */
    private void buildItemViews() {
        itemHolders = new IpoItemHolder[3];

        for (int i = 0; i < 3; i++) {
            itemHolders[i] = new IpoItemHolder();
            View row = inflater.inflate(ResourceIds.ipoRowItem, null, false);

            itemHolders[i].container = (LinearLayout) row.findViewById(ViewIds.ipoRowContainer);
            AppHelper.resizeView(itemHolders[i].container, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

            itemHolders[i].firstCard = row.findViewById(ViewIds.ipoFirstCard);
            itemHolders[i].secondCard = row.findViewById(ViewIds.ipoSecondCard);
            itemHolders[i].emptyCard = row.findViewById(ViewIds.ipoEmptyCard);

            itemHolders[i].nameText1 = (TransTextView) itemHolders[i].firstCard.findViewById(ViewIds.ipoName);
            itemHolders[i].listDate1 = (TransTextView) itemHolders[i].firstCard.findViewById(ViewIds.ipoListDate);
            itemHolders[i].offerPrice1 = (TransTextView) itemHolders[i].firstCard.findViewById(ViewIds.ipoOfferPrice);

            itemHolders[i].nameText2 = (TransTextView) itemHolders[i].secondCard.findViewById(ViewIds.ipoName);
            itemHolders[i].listDate2 = (TransTextView) itemHolders[i].secondCard.findViewById(ViewIds.ipoListDate);
            itemHolders[i].offerPrice2 = (TransTextView) itemHolders[i].secondCard.findViewById(ViewIds.ipoOfferPrice);

            // Indexes 0 and 1 follow the order of this attribute array; each falls back to white
            // when the theme does not set it, and the array is recycled once both colors are read.
            TypedArray t = AppHelper.appContext.obtainStyledAttributes(new int[]{AttrIds.cardBackground, AttrIds.cardBorder});
            GradientDrawable drawable = new GradientDrawable();
            // One unit scaled by font scale and density, e.g. 1 × 1.0 × 3.0 gives a 3 px stroke.
            int strokeWidth = (int) (1 * AppHelper.getFontScale() * AppHelper.density);
            drawable.setStroke(strokeWidth, t.getColor(1, Color.WHITE));
            drawable.setColor(t.getColor(0, Color.WHITE));
            t.recycle();

            AppHelper.setBackgroundCompat(itemHolders[i].firstCard, drawable);
            AppHelper.setBackgroundCompat(itemHolders[i].secondCard, drawable);

            // Both cards in every row go to the same menu (90, child 0), whatever item they show.
            itemHolders[i].firstCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.sendAnalyticsEvent("Click", "Home_click");
                    ModuleManager.changeMainMenuByChild(90, 0);
                }
            });

            itemHolders[i].secondCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppHelper.sendAnalyticsEvent("Click", "Home_click");
                    ModuleManager.changeMainMenuByChild(90, 0);
                }
            });
            // Rows are added in index order, which is what lets bindPage find a page's row by
            // pageIndex % 3.
            pages.add(row);
        }
    }

    private void initViews() {
        emptyText = rootView.findViewById(ViewIds.ipoEmptyText);
        AppHelper.resizeView(emptyText, ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
        viewPager = rootView.findViewById(ViewIds.ipoViewPager);
        indicatorLayout = rootView.findViewById(ViewIds.ipoIndicator);
        // pages and items must exist before buildItemViews, which adds rows to pages.
        pages = new ArrayList<>();
        items = new ArrayList<>();

        buildItemViews();

        // Two units scaled the same way as the card stroke, applied on all four sides of the
        // pager.
        int pagePadding = (int) (2 * AppHelper.getFontScale() * AppHelper.density);
        viewPager.setPadding(pagePadding, pagePadding, pagePadding, pagePadding);
    }

    // each page shows two items; the three row views are reused in turn
    private void bindPage(int pageIndex) {
        // Example: page 4 uses row 1 and items 8 and 9. An index below pageCount keeps 2p inside
        // the list.
        int rowIndex = pageIndex % 3;
        HashMap<String, Object> first = items.get(pageIndex * 2);
        // A null or empty map is skipped, so the reused row keeps the first-card text of the page
        // it showed before.
        if (first != null && first.size() != 0) {
            String code = (String) first.get("code");
            // The name comes from nameeng when the language is English and from namechi otherwise;
            // appending "" turns the object into a String.
            String name = ((SettingHelper.checkLan(SettingHelper.ENG)) ? (first.get("nameeng")) : (first.get("namechi"))) + "";
            itemHolders[rowIndex].nameText1.setText(code + "   " + name);
            itemHolders[rowIndex].listDate1.setText(first.get("listdate") + "");

            String offer = (String) first.get("offerp");
            // An empty or missing offer price clears the text the reused row showed for an earlier
            // page.
            if (!TextUtils.isEmpty(offer)) {
                itemHolders[rowIndex].offerPrice1.setText(offer);
            } else {
                itemHolders[rowIndex].offerPrice1.setText("");
            }
        }

        // With an odd count, the last page has no second item, so the empty card takes its place;
        // e.g. 5 items give 3 pages, and page 2 shows only item 4.
        if ((pageIndex * 2 + 1) >= items.size()) {
            itemHolders[rowIndex].secondCard.setVisibility(View.GONE);
            itemHolders[rowIndex].emptyCard.setVisibility(View.VISIBLE);
        } else {
            // Both visibilities are set on every bind because the row may have shown the empty
            // card for an earlier page.
            itemHolders[rowIndex].emptyCard.setVisibility(View.GONE);
            itemHolders[rowIndex].secondCard.setVisibility(View.VISIBLE);

            HashMap<String, Object> second = items.get(pageIndex * 2 + 1);
            if (second != null && second.size() != 0) {
                String code2 = (String) second.get("code");
                String name2 = ((SettingHelper.checkLan(SettingHelper.ENG)) ? (second.get("nameeng")) : (second.get("namechi"))) + "";
                itemHolders[rowIndex].nameText2.setText(code2 + "   " + name2);
                itemHolders[rowIndex].listDate2.setText(second.get("listdate") + "");

                String offer2 = (String) second.get("offerp");
                if (!TextUtils.isEmpty(offer2)) {
                    itemHolders[rowIndex].offerPrice2.setText(offer2);
                } else {
                    itemHolders[rowIndex].offerPrice2.setText("");
                }
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 3 is posted only by sendRequest, with the parsed list in obj; a null obj becomes
        // an empty list.
        if (msg.what == 3) {
            emptyText.setVisibility(View.GONE);
            ArrayList<HashMap<String, Object>> list = (msg.obj == null) ? new ArrayList<>() : (ArrayList<HashMap<String, Object>>) msg.obj;
            items = list;

            // Rounds up, e.g. 5 items give 3 pages and 4 items give 2.
            pageCount = (items.size() + 1) / 2;
            // The old indicator is detached and its bitmaps are recycled before it is replaced, so
            // it receives no further page changes.
            viewPager.setOnPageChangeListener(null);
            if (pageIndicator != null) pageIndicator.recycleBitmaps();
            // The indicator is given 0 pages when there is at most one page; selecting a page
            // rebinds that page's row.
            pageIndicator = new PageIndicator(pageCount > 1 ? pageCount : 0, new PageSelectListener() {
                @Override
                public void onPageSelected(int page) {
                    bindPage(page);
                }
            }, indicatorLayout, null);
            viewPager.setOnPageChangeListener(pageIndicator);
            pagerAdapter = new LoopPagerAdapter(pages, pageCount);
            viewPager.setAdapter(pagerAdapter);
            // Page 0 is bound here so that the first page shows data before any page selection.
            bindPage(0);

            // Posted so the height is set after layout has attached params to the pager; 104 units
            // are scaled by font scale and density, like the row height.
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
                    // Example: 104 × 1.0 × 2.0 sets a 208 px pager height.
                    int pagerHeight = (int) (104 * AppHelper.getFontScale() * AppHelper.density);
                    layoutParams.height = pagerHeight;
                    viewPager.setLayoutParams(layoutParams);
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for buildItemViews, which inflates the three rows.
        this.inflater = inflater;
        rootView = inflater.inflate(ResourceIds.fragmentHomeIpo, null);
        initViews();
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is detached and the bitmaps are recycled when the view goes, which mirrors
        // the cleanup in _refreshUI.
        viewPager.setOnPageChangeListener(null);
        if (pageIndicator != null) pageIndicator.recycleBitmaps();
    }

    @Override
    public void sendRequest() {
        // The request URL is the string resource with a lang parameter from SettingHelper
        // appended.
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Loading and refreshing are cleared on every successful response, before the
                // result is parsed.
                setLoadingVisibility(false);
                isRefreshing = false;
                ArrayList<HashMap<String, Object>> list = ListParser.parseListingItems(response);
                // For an empty list no message is sent, so the pager keeps whatever pages it had
                // and the no-data text is shown at 16.0F.
                if (list.size() == 0) {
                    emptyText.setVisibility(View.VISIBLE);
                    AppHelper.applyTextSize(emptyText, 16.0F);
                    emptyText.setText(AppHelper.getString2(StringIds.noData));
                } else {
                    // The list reaches _refreshUI as message 3 through mHandler rather than being
                    // bound here.
                    Message msg = Message.obtain();
                    msg.what = 3;
                    msg.obj = list;
                    mHandler.sendMessage(msg);
                }
            }
        }, new AppHelper.RefreshErrorListener(!AppHelper.useNewLayout), AppHelper.getString2(StringIds.ipoRequestUrl) + "&lang="
                + SettingHelper.getNotificationLanCode(), "");
    }

    /**
     * Holds the views of one reused row: the first and second card texts and the empty card that
     * stands in for a missing second item.
     */
    private class IpoItemHolder {
        LinearLayout container;
        View firstCard, secondCard, emptyCard;
        TransTextView nameText1, listDate1, offerPrice1;
        TransTextView nameText2, listDate2, offerPrice2;
    }
}
