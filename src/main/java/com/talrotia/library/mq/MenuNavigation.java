package com.talrotia.library.mq;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.utilities.MenuStruct;

import app.log.AppFacade;

/**
 * The navigation of every menu in the catalog (MenuIconManager.getTotalMenuMap), opened by the menu
 * button of the bottom bar (MenuFragment) above the shortcut bar; a tap opens that menu through
 * ModuleManager.changeMainMenu. popupMenu holds the built content until a language change drops it.
 */
public class MenuNavigation {
    public static PopupWindow navigationPop;
    public static View popupMenu;

    public static boolean isShowing() {
        return navigationPop != null && navigationPop.isShowing();
    }

    public static void showNavigation(View anchor) {
        Context context = anchor.getContext();
        if (popupMenu == null) {
            GridLayout grid = new GridLayout(context);
            grid.setColumnCount(4);
            // The popup has no background of its own: the grid takes the theme's, so the page beneath doesn't show through.
            TypedArray background = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            grid.setBackgroundColor(background.getColor(0, Color.WHITE));
            background.recycle();
            for (final MenuStruct menu : MenuIconManager.getTotalMenuMap().values()) {
                TextView item = new TextView(context);
                item.setText(menu.getNameRes());
                item.setGravity(Gravity.CENTER);
                item.setCompoundDrawablesWithIntrinsicBounds(0, menu.getIcon(), 0, 0);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissNavigation();
                        ModuleManager.changeMainMenu(menu.getMenuId());
                    }
                });
                grid.addView(item);
            }
            popupMenu = grid;
        }
        if (popupMenu.getParent() instanceof ViewGroup) {
            ((ViewGroup) popupMenu.getParent()).removeView(popupMenu);
        }
        navigationPop = new PopupWindow(popupMenu, AppFacade.getMinValue(),
                AppFacade.getDisplayValue() - MenuFragment.SHORTCUT_HEIGHT, true);
        navigationPop.setOutsideTouchable(true);
        navigationPop.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    public static void dismissNavigation() {
        if (navigationPop != null && navigationPop.isShowing()) {
            navigationPop.dismiss();
        }
    }
}
