/*
 * Gathers the pages' login checks into static calls. Each one reads AppHelper, AppStateFlags or
 * LoginManager at call time, so nothing is cached and the answers change as soon as those flags
 * do. The restriction checks combine the logged-in flag with a market right.
 */
package com.talrotia.library.android.util;

/**
 * The quote login's state as the pages ask for it: logged in (MainHelper.isLoggedIn, the new-layout
 * flag), the user's tier, the A-share rights the login's product ids gave (LoginManager: 7100 SH,
 * 7150 SZ) and the tier status of AppStateFlags.
 */
public class LoginState {

    public static boolean isLoggedIn() {
        return AppHelper.useNewLayout;
    }

    public static boolean isStatusTwo() {
        // The value is passed through from AppStateFlags unchanged.
        return AppStateFlags.isStatusTwo();
    }

    /** Tier 1 users are not tracked by analytics (AppHelper.sendAnalyticsEvent). */
    public static int getUserType() {
        return AppStateFlags.getTierCode();
    }

    public static boolean hasShRight() {
        return LoginManager.isQuoteEnabled();
    }

    public static boolean hasSzRight() {
        return LoginManager.isSecondaryQuoteEnabled();
    }

    /** An SH quote page is refused only to a logged-in user whose login lacks the SH right. */
    public static boolean isShRestricted() {
        return isLoggedIn() && !hasShRight();
    }

    public static boolean isSzRestricted() {
        // The same rule as isShRestricted, applied to the SZ right.
        return isLoggedIn() && !hasSzRight();
    }

    /** Real-time quotes for the quote page: a logged-in user with the real-time product. */
    public static boolean getAccountType() {
        // This reads the same product flag as hasShRight, so it is true exactly when neither
        // isShRestricted nor the logged-out case holds.
        return isLoggedIn() && LoginManager.isQuoteEnabled();
    }
}
