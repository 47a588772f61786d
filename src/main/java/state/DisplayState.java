/*
 * Keeps screen state in plain static fields, so the whole process shares one copy of each.
 */
package state;

import android.app.Dialog;

/** What the screen shows right now: the dialog on top (rotation waits while it shows) and the page-refresh flags. */
public class DisplayState {
    /**
     * Null until a dialog is stored, and holding it here keeps that Dialog reachable.
     */
    public static Dialog currentDialog;
    /** Set when the current page must be rebuilt; MainHelper.refreshCurrentPage clears it. */
    public static boolean refreshPending;
    /** Set once MainHelper.dismissAllDialogs has run, cleared with refreshPending. */
    public static boolean dialogsDismissed;
}
