package com.talrotia.library.components;

import android.widget.PopupWindow;

/**
 * The quote page's menu popup; the page only closes it (isShowing/dismiss) when it leaves.
 */
public class MenuPopup extends PopupWindow {
}
