/*
 * Builds a grid of menu entries once and shows it in a popup that covers the screen above the
 * shortcut bar, four entries to a row. The entries are the catalog menus followed by settings and
 * the notification centre. A tap closes the popup and switches the main menu through
 * ModuleManager. Two static fields carry state between calls: popupMenu caches the built grid
 * across shows, and navigationPop holds whichever window was created last. The anchor passed to
 * showNavigation supplies the context for building and the window that the popup is shown over.
 */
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

import com.ettrade.ssplus.android.mib.R;

import java.util.ArrayList;
import java.util.List;

import app.log.AppFacade;

/**
 * The navigation of every menu in the catalog (MenuIconManager.getTotalMenuMap), opened by the menu
 * button of the bottom bar (MenuFragment) above the shortcut bar; a tap opens that menu through
 * ModuleManager.changeMainMenu, as do the two entries after them: settings (99; the menu shown is kept in
 * ModuleManager.beforeSetting, which MainActivity opens beneath settings after a language switch) and the
 * notification centre (100). popupMenu holds the built content until a language or theme change drops it.
 */
public class MenuNavigation {
    /**
     * showNavigation creates a new window on every call, so this holds only the latest one;
     * isShowing and dismissNavigation look at nothing else.
     */
    public static PopupWindow navigationPop;
    /**
     * While this is non-null the same grid, with its click listeners, is reused. Labels and icons
     * therefore stay as they were resolved when it was first built.
     */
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
            // The catalog values are copied, so appending settings and the notification centre
            // leaves the catalog map untouched; those two always come last.
            List<MenuStruct> menus = new ArrayList<>(MenuIconManager.getTotalMenuMap().values());
            menus.add(new MenuStruct(ModuleManager.SETTING, R.drawable.menu99_icon, R.string.setting_title, null, false));
            menus.add(new MenuStruct(ModuleManager.NOTIFICATION_CENTER, R.drawable.menu100_icon, R.string.notification_centre_title, null, false));
            for (final MenuStruct menu : menus) {
                TextView item = new TextView(context);
                // each entry takes a quarter of the width, a cell of its own
                GridLayout.LayoutParams cell = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED), GridLayout.spec(GridLayout.UNDEFINED, 1f));
                // A width of 0 with weight 1 lets the four columns share the width equally. Ten
                // entries, for example, fill rows of four, four and two.
                cell.width = 0;
                item.setLayoutParams(cell);
                item.setText(menu.getNameRes());
                item.setGravity(Gravity.CENTER);
                item.setCompoundDrawablesWithIntrinsicBounds(0, menu.getIcon(), 0, 0);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the menu changes, whatever entry was tapped.
                        dismissNavigation();
                        // Tapping settings while already in settings leaves beforeSetting as it
                        // was, so it never records SETTING itself.
                        if (menu.getMenuId() == ModuleManager.SETTING && ModuleManager.curMenuId != ModuleManager.SETTING) {
                            // the chat room shows over the menu it was opened from
                            ModuleManager.beforeSetting = ModuleManager.curMenuId == ModuleManager.CHAT ? ModuleManager.lastMenuId : ModuleManager.curMenuId;
                        }
                        ModuleManager.changeMainMenu(menu.getMenuId());
                    }
                });
                grid.addView(item);
            }
            popupMenu = grid;
        }
        // A view can have only one parent, and the cached grid may still sit in an earlier popup's
        // container; without this, adding it to the new window would throw.
        if (popupMenu.getParent() instanceof ViewGroup) {
            ((ViewGroup) popupMenu.getParent()).removeView(popupMenu);
        }
        // The height leaves MenuFragment.SHORTCUT_HEIGHT uncovered at the bottom. The last
        // argument makes the window focusable.
        navigationPop = new PopupWindow(popupMenu, AppFacade.getScreenWidth(),
                AppFacade.getScreenHeight() - MenuFragment.SHORTCUT_HEIGHT, true);
        // A touch outside the content dismisses the popup.
        navigationPop.setOutsideTouchable(true);
        navigationPop.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, 0);
    }

    /**
     * Does nothing when no popup was created yet or it is already closed.
     */
    public static void dismissNavigation() {
        if (navigationPop != null && navigationPop.isShowing()) {
            navigationPop.dismiss();
        }
    }
}
