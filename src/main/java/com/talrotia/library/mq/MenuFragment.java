/*
 * Builds and drives a bottom menu bar: a radio group of menu item views, a menu button, and
 * optional login and trade shortcuts. All of these are held in static fields, so the static
 * methods act on whichever instance last created its view. onAttach stores the context and
 * resources, and onCreateView inflates the layout and runs initViews. initViews loads theme
 * colors, has MenuIconManager build its menu lists, then creates one item per active menu.
 * Checking an item records the current and previous menu ids in ModuleManager and asks the
 * navigator to select that tab, while changeMenuWhenChanged rebuilds the items and theme colors
 * later.
 */
package com.talrotia.library.mq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import app.log.Logger;

import app.guide.GuideManager;
import appstatus.AppRestarter;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;
import com.talrotia.library.components.GradientTextDrawable;
import com.talrotia.library.components.IconTextDrawable;
import com.talrotia.library.components.MenuItemView;
import com.talrotia.library.components.MyRadioGroup;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.utilities.MenuStruct;

import java.util.concurrent.Executors;

import app.resources.AttrIds;
import app.resources.DrawableRes;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class MenuFragment extends Fragment {
	// UI components
	@Keep
	public static MyRadioGroup mRadiogroup;
	/**
	 * Strips above and below the items; both take iconColor as their background, and the bottom
	 * strip copies the top strip's height.
	 */
	private static View topBar, bottomBar;
	private static LinearLayout loginShortcut, tradeShortcut;
	private static ImageView menuButton;

	// Theme values
	private static int iconColor;
	/**
	 * Menu button backgrounds read from the theme; selectedIcon is used while the current menu id
	 * is among the saved shortcuts, normalIcon otherwise.
	 */
	private static Drawable normalIcon, selectedIcon;
	/**
	 * Bar height is one eleventh of AppHelper.screenDpi, and the constants below are integer
	 * fractions of it; for a value of 440 the height is 40, giving tenth 4, half 20, fifth 8,
	 * shortcut 38 and top margin 2.
	 */
	@Keep
	public static final float MENU_HEIGHT = AppHelper.screenDpi / 11;
	// Layout calculations
	public static final int
		TENTH_MENU_HEIGHT = (int) (MENU_HEIGHT / 10),
		HALF_MENU_HEIGHT = (int) (MENU_HEIGHT / 10 * 5),
		FIFTH_MENU_HEIGHT = (int) (MENU_HEIGHT / 10 * 2),
		SHORTCUT_HEIGHT = (int) (MENU_HEIGHT * 19 / 20),
		TOP_MARGIN = (int) (MENU_HEIGHT / 20);
	/**
	 * Width of one bar slot; it starts as a fifth of the screen and is recomputed by
	 * initSettledLayout from the number of visible slots.
	 */
	public static int ITEM_WIDTH = AppHelper.screenWidth / 5;

	/**
	 * Static so the static methods can reach them; they stay null until onAttach and onCreateView
	 * have run, so the static API needs a created view first.
	 */
	private static View rootView;
	private static Context context;
	private static Resources resources;

	//region Public API

	public static void updateMenuButtonIcon() {
		// A null shortcut list falls back to the normal background, as does a current menu that is
		// not a saved shortcut.
		if (SettingHelper.getMenuShortcuts() != null && SettingHelper.getMenuShortcuts().contains(ModuleManager.curMenuId)) {
			AppHelper.setBackgroundCompat(menuButton, selectedIcon);
		} else {
			AppHelper.setBackgroundCompat(menuButton, normalIcon);
		}
	}

	public static void resetMenuSelection() {
		// Only acts while some menu is current; it clears the group's selection and points the
		// secondary fragment at the primary one.
		if (ModuleManager.curMenuId != -1) {
			mRadiogroup.check(-1);
			AppHelper.secondaryFragment = AppHelper.primaryFragment;
		}
	}

	public static void checkMenu(int menuId) {
		// The selection is moved only while curMenuId is not -1, so this never selects a menu when
		// none is current.
		if (ModuleManager.curMenuId != -1) {
			mRadiogroup.check(menuId);
		}
	}

	//endregion

	//region Private initialization

	private static void initSettledLayout() {
		// Set when any invalid shortcut is dropped, so the shortened list is saved once after the
		// loop rather than on each removal.
		boolean removed = false;

		// The count is read again on every pass because invalid entries shrink it
		for (int i = 0; i < (SettingHelper.menuIconCount > 0 ? SettingHelper.menuIconCount : SettingHelper.getMenuShortcuts().size()); i++) {
			// Indexing the active list throws when it holds fewer entries than the shortcut count,
			// which happens when setMenuBar skipped ids missing from the catalogue; the shortcut
			// at that index is then removed.
			try {
				// Validate menu entry
				MenuIconManager.getActiveMenuList().get(i);
			} catch (Exception e) {
				Logger.debug("Morgan-2020_11_23", "MenuFragment initSettledLayout: invalid shortcut found, removed from list, i: " + i);
				// The next entry moves into index i, so i is checked again.
				SettingHelper.getMenuShortcuts().remove(i--);
				// Keeps the stored count in step with the list, so the loop bound shrinks along
				// with it.
				SettingHelper.menuIconCount--;
				removed = true;
			}
		}

		if (removed) {
			// Persists the shortened shortcut list through the settings helper.
			SettingHelper.changeMenuIcon(SettingHelper.getMenuShortcuts());
		}

		// Calculate item width
		// The trade shortcut, shown below for the old layout, takes a slot of its own beside the menu button's.
		int slots = SettingHelper.menuIconCount + (!AppHelper.useNewLayout && SettingHelper.settledTrade ? 1 : 0);
		// The login shortcut takes one more slot; for example, a 1080 px wide screen with 4 icons,
		// the trade slot and login shown gives 1080 / (5 + 2) = 154.
		if (SettingHelper.isShowMenuLogin()) {
			ITEM_WIDTH = AppHelper.screenWidth / (slots + 2);
		} else {
			ITEM_WIDTH = AppHelper.screenWidth / (slots + 1);
		}

		// Trade shortcut (only for old layout)
		if (!AppHelper.useNewLayout && SettingHelper.settledTrade) {
			tradeShortcut.setVisibility(View.VISIBLE);
			// Sized to one bar slot at shortcut height.
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ITEM_WIDTH, SHORTCUT_HEIGHT);
			tradeShortcut.setLayoutParams(lp);
		} else {
			tradeShortcut.setVisibility(View.GONE);
		}

		// Login shortcut
		if (SettingHelper.hasLoginShortCut && SettingHelper.isShowMenuLogin()) {
			loginShortcut.setVisibility(View.VISIBLE);
			// RadioGroup.LayoutParams is a LinearLayout.LayoutParams subclass; the shortcut gets
			// one slot's width and is lowered by TOP_MARGIN like the top bar.
			LinearLayout.LayoutParams tvlp = new RadioGroup.LayoutParams(ITEM_WIDTH, SHORTCUT_HEIGHT);
			tvlp.topMargin = TOP_MARGIN;
			loginShortcut.setLayoutParams(tvlp);

			// Both layouts use the same icon and differ only in the label string and the last
			// drawable argument.
			if (AppHelper.useNewLayout) {
				AppHelper.setBackgroundCompat(loginShortcut,
						new GradientTextDrawable(AppHelper.appContext, DrawableRes.loginShortcutIcon, AppHelper.getString2(StringIds.loginShortcutTextNewLayout), false, 6));
			} else {
				AppHelper.setBackgroundCompat(loginShortcut,
						new GradientTextDrawable(AppHelper.appContext, DrawableRes.loginShortcutIcon, AppHelper.getString2(StringIds.loginShortcutText), false, 2));
			}
		} else {
			loginShortcut.setVisibility(View.GONE);
		}
	}

	private static void createMenuItems() {
		// Must run first, because it prunes invalid shortcuts and sets ITEM_WIDTH, which the
		// params below read.
		initSettledLayout();
		// Items are rebuilt from scratch on each call, so repeated calls from
		// changeMenuWhenChanged do not stack duplicate views.
		mRadiogroup.removeAllViews();
		// A height of -1 is MATCH_PARENT, so each item fills the bar's height.
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(ITEM_WIDTH, -1);
		params.gravity = Gravity.CENTER;

		// Uses the same bound as the pruning loop in initSettledLayout, read after pruning has
		// run.
		int menuCount = SettingHelper.menuIconCount > 0 ? SettingHelper.menuIconCount : SettingHelper.getMenuShortcuts().size();
		for (int i = 0; i < menuCount; i++) {
			MenuItemView mv = new MenuItemView(context);
			MenuStruct menuStruct = MenuIconManager.getActiveMenuList().get(i);
			int menuId = menuStruct.getMenuId();

			// The view id is the menu id, so the group's checked ids and onMenuChecked's checkedId
			// are menu ids.
			mv.setId(menuId);
			mv.setContent(resources.getString(menuStruct.getNameRes()), menuStruct.getIcon(), 2, 11);
			mv.setGravity(Gravity.CENTER);

			mv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// While fragments are swapped, a click only turns off navigator refresh;
					// otherwise, clicking the menu whose fragment is already primary refreshes it
					// and scrolls it to the top, and any other menu selects its tab.
					if (AppHelper.isFragmentSwapped()) {
						AppHelper.getNavigator().setRefreshEnabled(false);
					} else {
						// Click loaded fragment to refresh
						BaseFragment targetFragment = ModuleManager.getFragment(menuId);
						if (targetFragment == AppHelper.primaryFragment) {
							AppHelper.primaryFragment.refreshBaseAndScrollTop();
						} else {
							AppHelper.getNavigator().selectTab(menuId);
						}
					}
					// Analytics are sent on every click, whichever branch ran.
					reportShortcutClick(menuId);
				}
			});
			// Inserted at index i, so the bar order follows the active menu list.
			mRadiogroup.addView(mv, i, params);
		}
	}

	private static void loadThemeAttributes() {
		TypedArray a = context.obtainStyledAttributes(
				new int[]{AttrIds.menuBarColor, AttrIds.menuButtonNormalIcon, AttrIds.menuButtonSelectedIcon});
		// Indexes follow the attribute array order; -1 (opaque white) is the fallback color when
		// the theme lacks menuBarColor.
		iconColor = a.getColor(0, -1);
		normalIcon = a.getDrawable(1);
		selectedIcon = a.getDrawable(2);
		// The TypedArray must be recycled once read; the color and drawables live on in the static
		// fields.
		a.recycle();
	}

	private static void reportShortcutClick(int menuId) {
		// Only these menu ids send an event; any other id sends nothing.
		switch (menuId) {
			case 30:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_watchlist");
				break;
			case 40:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_quote");
				break;
			case 60:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_future");
				break;
			case 70:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_news");
				break;
			case 80:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_market");
				break;
			case 90:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_calendar");
				break;
			case 92:
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_ashare");
				break;
		}
	}

	//endregion

	@Keep
	public static void changeMenuWhenChanged() {
		// Reloads theme values before applying them, so a theme change shows up in the bar colors
		// and button; all the view fields used here come from initViews, which must have run.
		loadThemeAttributes();
		createMenuItems();
		topBar.setBackgroundColor(iconColor);
		bottomBar.setBackgroundColor(iconColor);
		menuButton.setImageDrawable(new IconTextDrawable(context, DrawableRes.menuButtonIcon,
				resources.getString(StringIds.menuButtonText), -1));
		updateMenuButtonIcon();
	}

	private void initViews() {
		Logger.debug("Jordan", "MenuFragment initViews");
		loadThemeAttributes();

		// Height and margin are changed on the top bar's existing params object, and the bottom
		// bar reuses that height below.
		topBar = rootView.findViewById(ViewIds.topBar);
		LinearLayout.LayoutParams tbLp = (LinearLayout.LayoutParams) topBar.getLayoutParams();
		tbLp.height = SHORTCUT_HEIGHT;
		tbLp.topMargin = TOP_MARGIN;

		mRadiogroup = (MyRadioGroup) rootView.findViewById(ViewIds.menuRadioGroup);
		((LinearLayout.LayoutParams) rootView.findViewById(ViewIds.menuBar)
				.getLayoutParams()).height = (int) MENU_HEIGHT;

		bottomBar = rootView.findViewById(ViewIds.bottomBar);
		bottomBar.getLayoutParams().height = tbLp.height;

		menuButton = (ImageView) rootView.findViewById(ViewIds.menuButton);
		menuButton.setImageDrawable(new IconTextDrawable(context, DrawableRes.menuButtonIcon,
				resources.getString(StringIds.menuButtonText), -1));
		updateMenuButtonIcon();

		// Opening the navigation resets the button to its normal background, closing leaves the
		// background as it is, and both paths send the menu analytics event.
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MenuNavigation.isShowing()) {
					MenuNavigation.dismissNavigation();
				} else {
					AppHelper.setBackgroundCompat(menuButton, normalIcon);
					MenuNavigation.showNavigation(topBar);
				}
				AppHelper.sendAnalyticsEvent("Shortcut", "Shortcut_menu");
				GuideManager.showGuideIfNeeded(4);
			}
		});

		// Initialize all menus via MenuIconManager
		MenuIconManager.initMenus(AppHelper.useNewLayout);
		ModuleManager.initMenuMap();

		loginShortcut = (LinearLayout) rootView.findViewById(ViewIds.loginShortcut);
		loginShortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.getMenuController().init(AppHelper.currentActivity);
			}
		});

		tradeShortcut = (LinearLayout) rootView.findViewById(ViewIds.tradeShortcut);
		tradeShortcut.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppHelper.getMenuController().init(AppHelper.currentActivity);
			}
		});

		// Runs only after both shortcut views are found, since initSettledLayout sets their
		// visibility and size.
		createMenuItems();
		topBar.setBackgroundColor(iconColor);
		bottomBar.setBackgroundColor(iconColor);

		// Attached once the items exist; from here on each selection change goes to onMenuChecked.
		mRadiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onMenuChecked(checkedId);
			}
		});
	}

	public void onMenuChecked(int checkedId) {
		// The previous current id is saved before it is overwritten.
		ModuleManager.lastMenuId = ModuleManager.curMenuId;
		ModuleManager.curMenuId = checkedId;
		updateMenuButtonIcon();
		if (AppHelper.getNavigator() != null) {
			AppHelper.getNavigator().setRefreshEnabled(false);
		}
		// -1 means the selection was cleared: the button icon and refresh flag are updated, but no
		// tab is selected.
		if (checkedId == -1) {
			return;
		} else {
			// The one-thread worker pool is stopped with shutdownNow, which interrupts running
			// work and drops queued tasks, then replaced with a fresh pool before the tab switch.
			AppHelper.singlePool.shutdownNow();
			AppHelper.singlePool = Executors.newFixedThreadPool(1);
			AppHelper.getNavigator().selectTab(checkedId);
		}
		Logger.debug("MenuFragment", "\u8df3\u8f6ccheckedId=" + checkedId);
		mRadiogroup.invalidate();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Stored statically for the static builders; onAttach runs before onCreateView, so these
		// are set by the time initViews runs.
		context = activity;
		resources = activity.getResources();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(ResourceIds.menuFragment, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		// Any exception during setup relaunches the app; the inflated view is still returned.
		try {
			initViews();
		} catch (Exception e) {
			Logger.error("MenuFragment", "MenuFragment initView occur Exception and relaunch app");
			AppRestarter.relaunch();
			e.printStackTrace();
		}
		return rootView;
	}
}
