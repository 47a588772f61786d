/*
 * Names the app's string-array resources by copying each R.array id into a static field; every
 * field name matches its resource name, with camel case and underscore styles mixed as the
 * resources are named. Renaming an array resource means changing the R reference here too.
 */
package app.resources;

import com.ettrade.ssplus.android.mib.R;

/** String arrays of the app, by the names the code uses; each field is the R id it stands for. */
public final class ArrayIds {
    public static final int brokerTabTitles = R.array.brokerTabTitles;
    public static final int company_info_tabs = R.array.company_info_tabs;
    /**
     * The simple variant is a separate array from company_info_tabs, not a subset taken in code.
     */
    public static final int company_info_tabs_simple = R.array.company_info_tabs_simple;
    public static final int constituentTabTitles = R.array.constituentTabTitles;
    public static final int constituentTabs = R.array.constituentTabs;
    public static final int dividendTabTitles = R.array.dividendTabTitles;
    public static final int etf_inline_tabs = R.array.etf_inline_tabs;
    public static final int exchangeTabs = R.array.exchangeTabs;
    public static final int extraTabTitles = R.array.extraTabTitles;
    public static final int indexTabTitles = R.array.indexTabTitles;
    public static final int indexes_tabs = R.array.indexes_tabs;
    public static final int industryTabTitles = R.array.industryTabTitles;
    public static final int industryTabs = R.array.industryTabs;
    public static final int intervalNames = R.array.intervalNames;
    public static final int ipoTabTitles = R.array.ipoTabTitles;
    /**
     * A separate extended array beside ipoTabTitles; the two are distinct resources.
     */
    public static final int ipoTabTitlesExtended = R.array.ipoTabTitlesExtended;
    /**
     * The four raldelia arrays hold tab titles for that section's market and sub pages.
     */
    public static final int raldelia_allocation_sub_tabs = R.array.raldelia_allocation_sub_tabs;
    public static final int raldelia_market_bottom_tabs = R.array.raldelia_market_bottom_tabs;
    public static final int raldelia_market_top_tabs = R.array.raldelia_market_top_tabs;
    public static final int raldelia_risk_alert_sub_tabs = R.array.raldelia_risk_alert_sub_tabs;
    public static final int rankingTabTitles = R.array.rankingTabTitles;
    public static final int rankingTypeItems = R.array.rankingTypeItems;
    /**
     * ranking_sort_options and sort_options are separate arrays, and each keeps its own resource
     * id.
     */
    public static final int ranking_sort_options = R.array.ranking_sort_options;
    public static final int sectorTabTitles = R.array.sectorTabTitles;
    public static final int sectorTabs = R.array.sectorTabs;
    public static final int sort_options = R.array.sort_options;
    public static final int sort_titles = R.array.sort_titles;
}
