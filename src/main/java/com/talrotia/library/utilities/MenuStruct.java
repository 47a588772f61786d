/*
 * Holds one bottom-menu entry's ids and resources; only the menu id and the sub-page list change
 * after construction. The sub-page list is the fixed list given to the constructor, optionally
 * followed by one extra set from updateChildRes, which always rebuilds from the fixed part.
 */
package com.talrotia.library.utilities;

/**
 * One entry of the bottom-menu catalog (MenuIconManager, SettingHelper.registerHomeMenu): the menu
 * id that ModuleManager routes, its icon and title resources, the titles of its sub-pages, and
 * whether the user may put it on the menu bar as a shortcut.
 */
public class MenuStruct {
    private int menuId;
    private final int icon;
    private final int nameRes;
    /**
     * The constructor's sub-pages, kept apart so each updateChildRes starts again from them; never
     * null.
     */
    private final int[] baseChildsRes;
    private int[] childsRes;
    private final boolean isShortCut;

    /** A menu whose id is given later (registerHomeMenu sets 0). */
    public MenuStruct(int icon, int nameRes, int[] childsRes, boolean isShortCut) {
        // -1 marks an id not yet given until setMenuId replaces it.
        this(-1, icon, nameRes, childsRes, isShortCut);
    }

    public MenuStruct(int menuId, int icon, int nameRes, int[] childsRes, boolean isShortCut) {
        this.menuId = menuId;
        this.icon = icon;
        this.nameRes = nameRes;
        // A null list becomes an empty one, so the copies in updateChildRes and callers of
        // getChildsRes never meet null.
        this.baseChildsRes = childsRes == null ? new int[0] : childsRes;
        this.childsRes = this.baseChildsRes;
        this.isShortCut = isShortCut;
    }

    public int getMenuId() {
        return menuId;
    }

    public void setMenuId(int menuId) {
        this.menuId = menuId;
    }

    public int getIcon() {
        return icon;
    }

    public int getNameRes() {
        return nameRes;
    }

    /**
     * Returns the live array, not a copy.
     */
    public int[] getChildsRes() {
        return childsRes;
    }

    public boolean getIsShortCut() {
        return isShortCut;
    }

    /**
     * The sub-pages that follow the fixed ones (TradeUtil.updateMenuIcons: history book, E-IPO,
     * fund in/out...): they come after the sub-pages the menu was built with, each call replacing
     * the previous ones.
     */
    public void updateChildRes(int[] extraChildsRes) {
        // Example: fixed [a, b] with extra [c] gives [a, b, c]; a later call with [d] gives [a, b,
        // d], not [a, b, c, d].
        int[] all = new int[baseChildsRes.length + extraChildsRes.length];
        System.arraycopy(baseChildsRes, 0, all, 0, baseChildsRes.length);
        System.arraycopy(extraChildsRes, 0, all, baseChildsRes.length, extraChildsRes.length);
        childsRes = all;
    }
}
