/*
 * Shows each guide popup at most once per preference key. showGuideIfNeeded maps a guide type to a
 * key and, for most types, a required current menu id, then sets that key to false in the
 * "guide_pref" SharedPreferences before showing the popup. showGuide first stores screen
 * coordinates in the static positions array, which GuidePopup reads for types 5 and 6, so those
 * types must go through showGuide. showPopup replaces any visible popup held in the static field
 * and waits for the current activity's decor view to lay out before showing.
 */
package app.guide;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppHelper;

public class GuideManager {
	/**
	 * Null until showGuide sets it; GuidePopup reads index 0 for type 6 and index 1 for type 5.
	 */
	public static int[] positions;// x y

	public static void showGuideIfNeeded(int type) {
		// The method goes on only while isFeatureDisabled returns true; otherwise nothing is
		// recorded or shown.
		if (!AppHelper.isFeatureDisabled()) return;

		boolean onGuideMenu = false;
		String guideName = "";
		SharedPreferences sharedPreferences = AppHelper.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);

		// Types 0, 1, 3, 5 and 6 need a matching current menu id (for example, type 1 shows only
		// on menu 40); types 2 and 4 show on any menu.
		switch (type) {
			case 0:
				guideName = "GUIDE_0";
				onGuideMenu = ModuleManager.curMenuId == 20;
				break;
			case 1:
				guideName = "GUIDE_11";
				onGuideMenu = ModuleManager.curMenuId == 40;
				break;
			case 2:
				guideName = "GUIDE_2";
				onGuideMenu = true;
				break;
			case 3:
				guideName = "GUIDE_33";
				onGuideMenu = ModuleManager.curMenuId == 30;
				break;
			case 4:
				guideName = "GUIDE_4";
				onGuideMenu = true;
				break;
			case 5:
				guideName = "GUIDE_5";
				onGuideMenu = ModuleManager.curMenuId == 80;
				break;
			case 6:
				guideName = "GUIDE_6";
				onGuideMenu = ModuleManager.curMenuId == 60;
				break;
			default:
				guideName = "";
				onGuideMenu = true;
				break;
		}

		if (!onGuideMenu) return;

		//is local setting for show of guide, and it will be set to false
		boolean needGuide = sharedPreferences.getBoolean(guideName, true);
		if (AppHelper.isFeatureDisabled() && needGuide) {
			//guide to be viewed
			sharedPreferences.edit().putBoolean(guideName, false).apply();
			showPopup(type);
		}
	}

	public static void showGuide(int type, int[] _positions) {
		// The positions must be stored first, because the GuidePopup constructor reads them.
		positions = _positions;
		showGuideIfNeeded(type);
	}

	public static GuidePopup popup;

	public static void showPopup(int type) {
		// Only one guide is kept; a visible one is dismissed, and any failure is logged and
		// ignored.
		if (popup != null && popup.isShowing()) {
			try {
				popup.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		popup = new GuidePopup(AppHelper.appContext, type);
		Activity activity = AppHelper.currentActivity;
		if (activity != null) {
			final View view = activity.getWindow().getDecorView();
			// show once the decor view has been laid out
			view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					popup.showAtLocation(view,
							Gravity.CENTER,
							0, 0);
					// Removing the listener makes the popup show once rather than on every later
					// layout pass.
					view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				}
			});
		}
	}

}
