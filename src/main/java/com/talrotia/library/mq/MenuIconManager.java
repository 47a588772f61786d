/*
 * Builds a catalogue of menu entries keyed by menu id, and derives from it an ordered display list
 * and the active list shown in the menu bar. initMenus resets the catalogue and display list and
 * fills the catalogue with one of four builders, chosen by AppHelper.isFeatureDisabled and the
 * layout flag. It copies the catalogue into the display list in ascending id order, inserts menus
 * saved in settings, then calls setMenuBar with the saved shortcut ids. setMenuBar refills the
 * active list in place, and MenuFragment reads that list by index. All state is static and shared
 * across the process.
 */
package com.talrotia.library.mq;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.android.util.AppStateFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import app.resources.DrawableRes;
import app.resources.StringIds;

/**
 * Handles menu list building, menuBar management, and shortcut icons.
 */
public class MenuIconManager {

	//region Menu lists and maps

	/**
	 * Active menu items displayed in menu bar.
	 */
	private static ArrayList<MenuStruct> activeMenuList;

	/**
	 * All available menu items (catalog).
	 */
	private static TreeMap<Integer, MenuStruct> totalMenuMap;

	/**
	 * Complete menu list for display.
	 */
	private static ArrayList<MenuStruct> displayMenuList;

	//endregion

	//region Special menu entries

	private static MenuStruct loginMenu;
	/**
	 * Set through setSettledTradeMenu with its id forced to 0; the full and basic builders store
	 * it at key 0 when SettingHelper.settledTrade is set.
	 */
	private static MenuStruct settledTradeMenu;

	// Menu icon IDs for different configurations
	private static final Integer[] defaultShortcutIds = new Integer[]{20, 30, 40, 70, 80, 85, 90};
	private static final Integer[] extendedShortcutIds = new Integer[]{20, 30, 40, 50, 60, 70, 80, 85, 90, 95};

	//endregion

	//region Private menu building (internal)

	/**
	 * Adds saved menu items from settings to display list.
	 *
	 * <p>Each item is inserted before the menu found at its saved position,
	 * or appended to the end when the position is out of range.
	 */
	private static void addMenusToDisplay() {
		// Each key is a position into one of the id arrays above; the cast assumes the settings
		// map holds Integer keys and ArrayList<MenuStruct> values.
		Iterator itr = SettingHelper.getMenuStructs().entrySet().iterator();
		while (itr.hasNext()) {
			Entry<Integer, ArrayList<MenuStruct>> entry = (Entry<Integer, ArrayList<MenuStruct>>) itr.next();
			int key = entry.getKey();
			ArrayList<MenuStruct> menus = entry.getValue();

			for (MenuStruct iterator : menus) {
				// Shortcut entries are placed in either layout, non-shortcut ones only in the new
				// layout; both kinds still enter the catalogue below.
				if (iterator.getIsShortCut()) {
					// For example, key 2 picks id 40, so the saved entry goes just before entry 40
					// in the display list and pushes it one place right.
					if (key < defaultShortcutIds.length) {
						int id = defaultShortcutIds[key];
						int fix;
						// When a login entry exists at 10, it is used as the target instead of 20,
						// so the item lands before the login entry, which sorts ahead of 20.
						if (id == 20 && totalMenuMap.containsKey(10)) {
							fix = displayMenuList.indexOf(totalMenuMap.get(10));
						} else {
							fix = displayMenuList.indexOf(totalMenuMap.get(id));
						}
						// If the target id was not built, indexOf gives -1 and the entry is left
						// out of the display list.
						if (fix != -1) {
							displayMenuList.add(fix, iterator);
						}
					} else {
						// Keys past the end of the array append the entry at the end instead.
						displayMenuList.add(displayMenuList.size(), iterator);
					}
				} else if (AppHelper.useNewLayout) {
					if (key < extendedShortcutIds.length) {
						int id = extendedShortcutIds[key];
						int fix;
						if (id == 20 && totalMenuMap.containsKey(10)) {
							fix = displayMenuList.indexOf(totalMenuMap.get(10));
						} else {
							fix = displayMenuList.indexOf(totalMenuMap.get(id));
						}
						if (fix != -1) {
							displayMenuList.add(fix, iterator);
						}
					} else {
						displayMenuList.add(displayMenuList.size(), iterator);
					}
				}
				// Added or replaced by menu id whether or not it was displayed, so setMenuBar can
				// still resolve it.
				totalMenuMap.put(iterator.getMenuId(), iterator);
			}
		}
	}

	/**
	 * Gets menu IDs from saved settings.
	 */
	private static ArrayList<Integer> getSettledMenuIds() {
		// Passes SettingHelper's saved shortcut ids straight through.
		return SettingHelper.getMenuShortcuts();
	}

	//endregion

	//region Full menu building

	/**
	 * Builds full menu map for the new layout.
	 */
	private static void buildFullMenuMap() {
		// The login entry goes in at key 10 only when settings are initialized and a login menu
		// exists, and the trade entry goes at key 0, so both sort ahead of id 20.
		if (SettingHelper.isInitialized() && loginMenu != null) {
			totalMenuMap.put(10, loginMenu);
		}
		if (SettingHelper.settledTrade) {
			totalMenuMap.put(0, settledTradeMenu);
		}

		// Id 20's title is also its only child label.
		int[] id20 = new int[]{StringIds.menu20Title};
		totalMenuMap.put(20, new MenuStruct(20, DrawableRes.menu20Icon, id20[0], id20, true));

		// Watchlist (30)
		int[] id30;
		if (AppStateFlags.isStatusThree()) {
			id30 = new int[]{StringIds.watchlistTab1, StringIds.watchlistTab2};
		} else {
			id30 = new int[]{StringIds.watchlistTab1, StringIds.watchlistTab2};
		}
		totalMenuMap.put(30, new MenuStruct(30, DrawableRes.watchlistIcon, StringIds.watchlistTitle, id30, true));

		// Quote (40)
		int[] id40;
		// Status three adds a middle quote tab, giving three children instead of two.
		if (AppStateFlags.isStatusThree()) {
			id40 = new int[]{StringIds.quoteTitle, StringIds.quoteTab2, StringIds.quoteTab3};
		} else {
			id40 = new int[]{StringIds.quoteTitle, StringIds.quoteTab3};
		}
		totalMenuMap.put(40, new MenuStruct(40, DrawableRes.quoteIcon, id40[0], id40, true));

		// In this builder, ids 50 and 95 appear only in status three, while the reduced builder
		// always adds them.
		if (AppStateFlags.isStatusThree()) {
			int[] id50 = new int[]{StringIds.menu50Tab1, StringIds.menu50Tab2};
			totalMenuMap.put(50, new MenuStruct(50, DrawableRes.menu50Icon, StringIds.menu50Title, id50, false));
		}

		// Futures (60)
		if (LoginManager.isQuoteEnabled()) {
			int[] id60;
			if (LoginManager.isSecondaryQuoteEnabled()) {
				id60 = new int[]{StringIds.futureTab1, StringIds.futureTab2, StringIds.futureTab3, StringIds.futureTab4};
			} else {
				id60 = new int[]{StringIds.futureTab1, StringIds.futureTab2, StringIds.futureTab4};
			}
			totalMenuMap.put(60, new MenuStruct(60, DrawableRes.futureIcon, StringIds.futureTitle, id60, false));
		}

		// A-shares (92)
		if (!AppStateFlags.isPanelReady()) {
			int[] id92 = new int[]{StringIds.ashareTab1, StringIds.ashareTab2, StringIds.ashareTab4, StringIds.ashareTab5, StringIds.ashareTab6, StringIds.ashareTab7, StringIds.ashareTab8};
			totalMenuMap.put(92, new MenuStruct(92, DrawableRes.ashareIcon, StringIds.ashareTitle, id92, true));
		}

		// News (70)
		int[] id70 = new int[]{StringIds.newsTab1, StringIds.newsTab2, StringIds.newsTab3, StringIds.newsTab4, StringIds.newsTab5};
		totalMenuMap.put(70, new MenuStruct(70, DrawableRes.newsIcon, StringIds.newsTitle, id70, true));

		// Market (80)
		int[] id80 = new int[]{StringIds.marketTab1, StringIds.marketTab2, StringIds.marketTab3, StringIds.marketTab4, StringIds.marketTab5, StringIds.marketTab6};
		totalMenuMap.put(80, new MenuStruct(80, DrawableRes.marketIcon, StringIds.marketTitle, id80, true));

		// Id 85 is added only with the login flag.
		if (AppStateFlags.isLoginFlag()) {
			int[] id85 = new int[]{StringIds.menu85Tab};
			totalMenuMap.put(85, new MenuStruct(85, DrawableRes.menu85Icon, StringIds.menu85Title, id85, true));
		}

		// Calendar (90)
		int[] id90 = new int[]{StringIds.calendarTab1, StringIds.calendarTab2};
		totalMenuMap.put(90, new MenuStruct(90, DrawableRes.calendarIcon, StringIds.calendarTitle, id90, true));

		// Id 93 reuses several A-share tab labels and appears in no other builder.
		if (AppStateFlags.isModeSet()) {
			int[] id93 = new int[]{StringIds.ashareTab4, StringIds.ashareTab6, StringIds.menu93Tab3, StringIds.menu93Tab4, StringIds.ashareTab8};
			totalMenuMap.put(93, new MenuStruct(93, DrawableRes.menu93Icon, StringIds.menu93Title, id93, true));
		}

		if (AppStateFlags.isStatusThree()) {
			int[] id95 = new int[]{StringIds.menu95Tab1, StringIds.menu95Tab2};
			totalMenuMap.put(95, new MenuStruct(95, DrawableRes.menu95Icon, StringIds.menu95Title, id95, false));
		}
	}

	//endregion

	//region Reduced menu building

	/**
	 * Builds reduced menu map for new layout.
	 */
	private static void buildReducedMenuMap() {
		// Unlike the full and basic builders, this one never adds a login (10) or settled trade
		// (0) entry.
		int[] id20 = new int[]{StringIds.menu20Title};
		totalMenuMap.put(20, new MenuStruct(20, DrawableRes.menu20Icon, id20[0], id20, true));

		// Watchlist (30) - extra submenu for quote-enabled panel or session mode two
		int[] id30;
		// Six watchlist tabs when either panel mode two or session mode two holds, five otherwise.
		if (!AppStateFlags.isPanelModeTwo() && !AppStateFlags.isSessionModeTwo()) {
			id30 = new int[]{StringIds.watchlistReducedTab1, StringIds.watchlistReducedTab2, StringIds.watchlistReducedTab3, StringIds.watchlistReducedTab4, StringIds.watchlistReducedTab5};
		} else {
			id30 = new int[]{StringIds.watchlistReducedTab1, StringIds.watchlistReducedTab2, StringIds.watchlistReducedTab3, StringIds.watchlistReducedTab4, StringIds.watchlistReducedTab5, StringIds.watchlistReducedTab6};
		}
		totalMenuMap.put(30, new MenuStruct(30, DrawableRes.watchlistIcon, StringIds.watchlistTitle, id30, true));

		// Quote (40)
		int[] id40 = new int[]{StringIds.quoteTitle, StringIds.quoteTab2, StringIds.quoteTab3};
		totalMenuMap.put(40, new MenuStruct(40, DrawableRes.quoteIcon, id40[0], id40, true));

		int[] id50 = new int[]{StringIds.menu50Tab1, StringIds.menu50Tab2};
		totalMenuMap.put(50, new MenuStruct(50, DrawableRes.menu50Icon, StringIds.menu50Title, id50, false));

		// Futures (60)
		int[] id60;
		// Four futures tabs need both quote flags, otherwise three; unlike the full builder,
		// futures is always built here.
		if (LoginManager.isQuoteEnabled() && LoginManager.isSecondaryQuoteEnabled()) {
			id60 = new int[]{StringIds.futureTab1, StringIds.futureTab2, StringIds.futureTab3, StringIds.futureTab4};
		} else {
			id60 = new int[]{StringIds.futureTab1, StringIds.futureTab2, StringIds.futureTab4};
		}
		totalMenuMap.put(60, new MenuStruct(60, DrawableRes.futureIcon, StringIds.futureTitle, id60, true));

		// News (70)
		int[] id70 = new int[]{StringIds.newsTab1, StringIds.newsTab2, StringIds.newsTab3, StringIds.newsTab4, StringIds.newsTab5};
		totalMenuMap.put(70, new MenuStruct(70, DrawableRes.newsIcon, StringIds.newsTitle, id70, true));

		// Market (80)
		int[] id80 = new int[]{StringIds.marketTab1, StringIds.marketTab2, StringIds.marketTab3, StringIds.marketTab4, StringIds.marketTab5, StringIds.marketTab6};
		totalMenuMap.put(80, new MenuStruct(80, DrawableRes.marketIcon, StringIds.marketTitle, id80, true));

		// Calendar (90)
		int[] id90 = new int[]{StringIds.calendarTab1, StringIds.calendarTab2};
		totalMenuMap.put(90, new MenuStruct(90, DrawableRes.calendarIcon, StringIds.calendarTitle, id90, true));

		// A-shares (92)
		if (!AppStateFlags.isPanelReady()) {
			int[] id92 = new int[]{StringIds.ashareTab1, StringIds.ashareTab2, StringIds.ashareTab3, StringIds.ashareTab4, StringIds.ashareTab5, StringIds.ashareTab6, StringIds.ashareTab7, StringIds.ashareTab8};
			totalMenuMap.put(92, new MenuStruct(92, DrawableRes.ashareIcon, StringIds.ashareTitle, id92, true));
		}

		int[] id95 = new int[]{StringIds.menu95Tab1, StringIds.menu95Tab2};
		totalMenuMap.put(95, new MenuStruct(95, DrawableRes.menu95Icon, StringIds.menu95Title, id95, false));
	}

	//endregion

	//region Basic menu building

	/**
	 * Builds basic menu map for the old layout.
	 */
	private static void buildBasicMenuMap() {
		// Uses the same login and trade keys as the full builder, but has no 50, 60, 93 or 95
		// entries.
		if (SettingHelper.isInitialized() && loginMenu != null) {
			totalMenuMap.put(10, loginMenu);
		}
		if (SettingHelper.settledTrade) {
			totalMenuMap.put(0, settledTradeMenu);
		}

		int[] id20 = new int[]{StringIds.menu20Title};
		totalMenuMap.put(20, new MenuStruct(20, DrawableRes.menu20Icon, id20[0], id20, true));

		// Watchlist (30)
		int[] id30 = new int[]{StringIds.watchlistTab1, StringIds.watchlistTab2};
		totalMenuMap.put(30, new MenuStruct(30, DrawableRes.watchlistIcon, StringIds.watchlistTitle, id30, true));

		// Quote (40)
		int[] id40 = new int[]{StringIds.quoteTitle, StringIds.quoteTab3};
		totalMenuMap.put(40, new MenuStruct(40, DrawableRes.quoteIcon, id40[0], id40, true));

		// News (70)
		int[] id70 = new int[]{StringIds.newsTab1, StringIds.newsTab2, StringIds.newsTab3, StringIds.newsTab4, StringIds.newsTab5};
		totalMenuMap.put(70, new MenuStruct(70, DrawableRes.newsIcon, StringIds.newsTitle, id70, true));

		// Market (80)
		int[] id80 = new int[]{StringIds.marketTab1, StringIds.marketTab2, StringIds.marketTab3, StringIds.marketTab4, StringIds.marketTab5, StringIds.marketTab6};
		totalMenuMap.put(80, new MenuStruct(80, DrawableRes.marketIcon, StringIds.marketTitle, id80, true));

		if (AppStateFlags.isLoginFlag()) {
			int[] id85 = new int[]{StringIds.menu85Tab};
			totalMenuMap.put(85, new MenuStruct(85, DrawableRes.menu85Icon, StringIds.menu85Title, id85, true));
		}

		// Calendar (90)
		int[] id90 = new int[]{StringIds.calendarTab1, StringIds.calendarTab2};
		totalMenuMap.put(90, new MenuStruct(90, DrawableRes.calendarIcon, StringIds.calendarTitle, id90, true));

		// A-shares (92)
		if (!AppStateFlags.isPanelReady()) {
			int[] id92 = new int[]{StringIds.ashareTab1, StringIds.ashareTab2, StringIds.ashareTab4, StringIds.ashareTab5, StringIds.ashareTab6, StringIds.ashareTab7, StringIds.ashareTab8};
			totalMenuMap.put(92, new MenuStruct(92, DrawableRes.ashareIcon, StringIds.ashareTitle, id92, true));
		}
	}

	//endregion

	//region Minimal menu building

	/**
	 * Builds minimal menu map when feature is disabled.
	 */
	private static void buildMinimalMenuMap() {
		// A fixed set with no flag checks: ids 20, 30, 40, 60, 70, 80, 90 and 92.
		int[] id20 = new int[]{StringIds.menu20Title};
		totalMenuMap.put(20, new MenuStruct(20, DrawableRes.menu20Icon, id20[0], id20, true));

		// Watchlist (30)
		int[] id30 = new int[]{StringIds.watchlistReducedTab1, StringIds.watchlistReducedTab2, StringIds.watchlistReducedTab3, StringIds.watchlistReducedTab4};
		totalMenuMap.put(30, new MenuStruct(30, DrawableRes.watchlistIcon, StringIds.watchlistTitle, id30, true));

		// Quote (40)
		int[] id40 = new int[]{StringIds.quoteTitle, StringIds.quoteTab3};
		totalMenuMap.put(40, new MenuStruct(40, DrawableRes.quoteIcon, id40[0], id40, true));

		// Futures (60)
		int[] id60 = new int[]{StringIds.futureTab1, StringIds.futureTab2, StringIds.futureTab4};
		totalMenuMap.put(60, new MenuStruct(60, DrawableRes.futureIcon, StringIds.futureTitle, id60, true));

		// News (70)
		int[] id70 = new int[]{StringIds.newsTab1, StringIds.newsTab2, StringIds.newsTab3, StringIds.newsTab4, StringIds.newsTab5};
		totalMenuMap.put(70, new MenuStruct(70, DrawableRes.newsIcon, StringIds.newsTitle, id70, true));

		// Market (80)
		int[] id80 = new int[]{StringIds.marketTab1, StringIds.marketTab2, StringIds.marketTab3, StringIds.marketTab4, StringIds.marketTab5, StringIds.marketTab6};
		totalMenuMap.put(80, new MenuStruct(80, DrawableRes.marketIcon, StringIds.marketTitle, id80, true));

		// Calendar (90)
		int[] id90 = new int[]{StringIds.calendarTab1, StringIds.calendarTab2};
		totalMenuMap.put(90, new MenuStruct(90, DrawableRes.calendarIcon, StringIds.calendarTitle, id90, true));

		// A-shares (92)
		int[] id92 = new int[]{StringIds.ashareTab1, StringIds.ashareTab2, StringIds.ashareTab3, StringIds.ashareTab4, StringIds.ashareTab5, StringIds.ashareTab6, StringIds.ashareTab7, StringIds.ashareTab8};
		totalMenuMap.put(92, new MenuStruct(92, DrawableRes.ashareIcon, StringIds.ashareTitle, id92, true));
	}

	//endregion

	//region Public API

	/**
	 * Gets active menu list for display.
	 */
	static ArrayList<MenuStruct> getActiveMenuList() {
		// Returns the list object itself; setMenuBar clears and refills that same object, so a
		// held reference sees each rebuild.
		return activeMenuList;
	}

	/**
	 * Gets display menu list.
	 */
	@Keep
	public static ArrayList<MenuStruct> getDisplayMenuList() {
		// Null until initMenus first runs.
		return displayMenuList;
	}

	/**
	 * Gets total menu map.
	 */
	@Keep
	public static TreeMap<Integer, MenuStruct> getTotalMenuMap() {
		return totalMenuMap;
	}

	/**
	 * Gets settled trade menu.
	 */
	public static MenuStruct getSettledTradeMenu() {
		return settledTradeMenu;
	}

	/**
	 * Check if active menus are available.
	 */
	public static boolean hasActiveMenus() {
		return activeMenuList != null && !activeMenuList.isEmpty();
	}

	/**
	 * Check if total menu map is available.
	 */
	public static boolean hasTotalMenus() {
		return totalMenuMap != null && !totalMenuMap.isEmpty();
	}

	/**
	 * Initializes menu lists based on layout type.
	 *
	 * @param useNewLayout true for new layout, false for old layout
	 */
	public static void initMenus(boolean useNewLayout) {
		// The catalogue and display list are recreated on each call, so entries from an earlier
		// layout do not carry over; the active list object is reused.
		totalMenuMap = new TreeMap<>();
		displayMenuList = new ArrayList<>();

		// Select menu configuration based on feature flags and layout
		if (AppHelper.isFeatureDisabled()) {
			if (useNewLayout) {
				buildReducedMenuMap();
			} else {
				buildMinimalMenuMap();
			}
		} else if (useNewLayout) {
			buildFullMenuMap();
		} else {
			buildBasicMenuMap();
		}

		// Add all menus to display list
		for (Map.Entry<Integer, MenuStruct> entry : totalMenuMap.entrySet()) {
			displayMenuList.add(entry.getValue());
		}

		// Must follow the copy, since insert positions come from indexOf on the display list, and
		// must precede setMenuBar so saved menus are in the catalogue.
		addMenusToDisplay();
		setMenuBar(getSettledMenuIds());
	}

	/**
	 * Clears active menu list.
	 */
	private static void clearActiveMenus() {
		// Clearing in place keeps references returned by getActiveMenuList valid.
		if (activeMenuList == null) {
			activeMenuList = new ArrayList<>();
		} else {
			activeMenuList.clear();
		}
	}

	/**
	 * Sets settled trade menu.
	 */
	public static void setSettledTradeMenu(MenuStruct settledTradeMenu) {
		// The passed entry itself is changed: its id becomes 0, the key the builders store it
		// under.
		settledTradeMenu.setMenuId(0);
		MenuIconManager.settledTradeMenu = settledTradeMenu;
	}

	/**
	 * Updates settled trade menu icons.
	 */
	public static void updateSettledTradeIcons(int[] newIcons) {
		// An empty array is ignored; otherwise the icons are applied only while settledTrade is
		// set, and the entry is put back at key 0.
		if (newIcons.length <= 0) {
			return;
		}
		if (SettingHelper.settledTrade) {
			settledTradeMenu.updateChildRes(newIcons);
			totalMenuMap.put(0, settledTradeMenu);
		}
	}

	/**
	 * Sets menu bar.
	 *
	 * @param menuList list of menu IDs to display
	 */
	@Keep
	public static void setMenuBar(ArrayList<Integer> menuList) {
		// Order follows menuList, and ids with no catalogue entry are skipped, so the active list
		// can be shorter than the saved shortcuts; MenuFragment.initSettledLayout detects that by
		// index. A repeated id adds the same entry twice.
		clearActiveMenus();
		for (int i = 0; i < menuList.size(); i++) {
			MenuStruct menuStruct = totalMenuMap.get(menuList.get(i));
			if (menuStruct != null) {
				activeMenuList.add(menuStruct);
			}
		}
	}

	//endregion
}
