/*
 * Exposes one accent color, parsed once when the class loads.
 */
package app.theme;

import app.color.Color2;

public final class ThemeColors {

    private static final Color2 accentColor = Color2.Companion.parse("000000ffff");

    public static final Color2 getAccentColor() {
        return accentColor;
    }
}
