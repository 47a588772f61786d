/*
 * Holds a chart palette as public ARGB color ints that drawing code reads directly. The field
 * initializers form the dark palette with themeMode 1; fromName builds a new instance and, only
 * for the exact string "Light", overwrites the fields with the light palette and sets themeMode to
 * 0. Many fields repeat a small set of colors, so changing one field leaves the others that share
 * its value untouched.
 */
package app.chart4;

import android.graphics.Color;

public class ColorTheme {
    /**
     * 1 marks the dark palette set by these initializers, 0 the light one set by applyLightTheme.
     */
    public int themeMode = 1;
    public int background = Color.rgb(26, 26, 26);
    public int panel = Color.rgb(10, 15, 30);
    public int grid = Color.rgb(153, 153, 153);
    public int text = Color.WHITE;
    public int title = Color.rgb(35, 81, 121);
    public int axis = Color.rgb(255, 255, 255);
    public int label = Color.rgb(255, 255, 255);
    public int highlightOrange = Color.rgb(255, 125, 0);
    public int danger = Color.rgb(255, 27, 86);
    public int primaryBlue = Color.rgb(0, 180, 211);
    public int tealA = Color.rgb(162, 252, 233);
    public int greenA = Color.rgb(70, 255, 20);
    public int purple = Color.rgb(204, 90, 255);
    public int yellow = Color.rgb(255, 216, 0);
    public int orangeB = Color.rgb(255, 125, 0);
    public int tealB = Color.rgb(0, 180, 220);
    /**
     * Alpha 160 of 255 makes this about 63 percent opaque; faintTeal below uses alpha 16, about 6
     * percent.
     */
    public int translucentTeal = Color.argb(160, 0, 100, 145);
    public int faintTeal = Color.argb(16, 0, 100, 145);
    public int dangerB = Color.rgb(255, 125, 0);
    public int primaryBlueB = Color.rgb(204, 90, 255);
    public int yellowB = Color.rgb(255, 216, 0);
    public int greenB = Color.rgb(70, 255, 20);
    public int blueC = Color.rgb(0, 180, 211);
    public int dangerC = Color.rgb(255, 27, 86);
    public int greenC = Color.rgb(70, 255, 20);
    public int dangerD = Color.rgb(255, 27, 86);
    public int blueD = Color.rgb(0, 180, 211);
    public int greenD = Color.rgb(70, 255, 20);
    public int blueE = Color.rgb(0, 180, 211);
    public int dangerE = Color.rgb(255, 27, 86);
    /**
     * Becomes black, rgb(0, 0, 0), in the light palette.
     */
    public int white = Color.rgb(255, 255, 255);
    public int dangerF = Color.rgb(255, 27, 86);
    public int blueF = Color.rgb(0, 180, 211);
    public int blueG = Color.rgb(0, 180, 211);
    public int dangerG = Color.rgb(255, 27, 86);
    public int blueH = Color.rgb(0, 180, 211);
    public int dangerH = Color.rgb(255, 27, 86);
    public int blueI = Color.rgb(0, 180, 211);
    public int dangerI = Color.rgb(255, 27, 86);
    public int blueJ = Color.rgb(0, 180, 211);
    public int rocZeroLine = Color.WHITE;
    public int blueK = Color.rgb(0, 180, 211);
    public int dangerJ = Color.rgb(255, 27, 86);
    public int yellowC = Color.rgb(255, 216, 0);
    public int greenE = Color.rgb(70, 255, 20);
    public int blueL = Color.rgb(0, 180, 211);
    public int blueM = Color.rgb(0, 180, 211);
    public int dangerK = Color.rgb(255, 27, 86);
    public int pinkAccent = Color.rgb(188, 34, 132);
    public int skyAccent = Color.rgb(38, 139, 198);
    public int goldAccent = Color.rgb(220, 168, 42);

    /**
     * Any value other than exactly "Light", including null or "light", keeps the dark defaults;
     * equals is called on the literal, so a null mode is accepted.
     */
    public static ColorTheme fromName(String mode) {
        ColorTheme theme = new ColorTheme();
        if ("Light".equals(mode)) {
            theme.applyLightTheme();
        }
        return theme;
    }

    /**
     * Mutates this instance in place; it is private, so fromName is the only way to get the light
     * palette. title, label, highlightOrange and goldAccent keep their dark values, while white
     * and rocZeroLine both become black.
     */
    private void applyLightTheme() {
        this.themeMode = 0;
        this.background = Color.rgb(230, 230, 230);
        this.panel = Color.rgb(255, 255, 255);
        this.grid = Color.rgb(204, 204, 204);
        this.text = Color.rgb(48, 48, 48);
        this.title = Color.rgb(35, 81, 121);
        this.axis = Color.rgb(125, 125, 125);
        this.label = Color.rgb(255, 255, 255);
        this.highlightOrange = Color.rgb(255, 125, 0);
        this.danger = Color.rgb(204, 0, 0);
        this.primaryBlue = Color.rgb(16, 84, 169);
        this.tealA = Color.rgb(0, 161, 189);
        this.greenA = Color.rgb(125, 168, 0);
        this.purple = Color.rgb(70, 43, 167);
        this.yellow = Color.rgb(244, 121, 32);
        this.orangeB = Color.rgb(124, 90, 22);
        this.tealB = Color.rgb(0, 161, 189);
        this.translucentTeal = Color.argb(160, 0, 161, 189);
        this.faintTeal = Color.argb(16, 0, 161, 189);
        this.dangerB = Color.rgb(204, 0, 0);
        this.primaryBlueB = Color.rgb(16, 84, 169);
        this.yellowB = Color.rgb(244, 121, 32);
        this.greenB = Color.rgb(125, 168, 0);
        this.blueC = Color.rgb(16, 84, 169);
        this.dangerC = Color.rgb(204, 0, 0);
        this.greenC = Color.rgb(125, 168, 0);
        this.dangerD = Color.rgb(204, 0, 0);
        this.blueD = Color.rgb(16, 84, 169);
        this.greenD = Color.rgb(125, 168, 0);
        this.blueE = Color.rgb(16, 84, 169);
        this.dangerE = Color.rgb(204, 0, 0);
        this.white = Color.rgb(0, 0, 0);
        this.dangerF = Color.rgb(204, 0, 0);
        this.blueF = Color.rgb(16, 84, 169);
        this.blueG = Color.rgb(16, 84, 169);
        this.dangerG = Color.rgb(204, 0, 0);
        this.blueH = Color.rgb(16, 84, 169);
        this.dangerH = Color.rgb(204, 0, 0);
        this.blueI = Color.rgb(16, 84, 169);
        this.dangerI = Color.rgb(204, 0, 0);
        this.blueJ = Color.rgb(16, 84, 169);
        this.rocZeroLine = Color.BLACK;
        this.blueK = Color.rgb(16, 84, 169);
        this.dangerJ = Color.rgb(204, 0, 0);
        this.yellowC = Color.rgb(244, 121, 32);
        this.greenE = Color.rgb(125, 168, 0);
        this.blueL = Color.rgb(16, 84, 169);
        this.blueM = Color.rgb(16, 84, 169);
        this.dangerK = Color.rgb(204, 0, 0);
        this.pinkAccent = Color.rgb(205, 57, 209);
        this.skyAccent = Color.rgb(29, 140, 252);
        this.goldAccent = Color.rgb(220, 168, 42);
    }
}
