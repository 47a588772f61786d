/*
 * Builds per-chart sets of indicator parameters and fills them from SharedPreferences.
 * loadIndicatorSet is the entry point. First, createIndicators allocates every settings object and
 * seeds a few defaults. Then chartPrefix turns the set name into a key prefix, and loadIndicators
 * overwrites each parameter from that prefix plus a fixed suffix. Every read passes the current
 * value as its default, so a key that was never saved leaves the seeded or constructor value in
 * place; nothing here writes to the preferences, and each call returns a new IndicatorSet.
 */
package app.chart4;

import android.content.SharedPreferences;

import settings.CountSetting;
import settings.FiveIntSettings;
import settings.FlagSetting;
import settings.MultiParamSettings;
import settings.RatioSettings;
import settings.SizeFlagSettings;
import settings.SizeWeightSettings;
import settings.ThreeValueSettings;
import settings.ThreeValueSettingsB;
import settings.TripleIntSettings;
import settings.WidthHeightFlagSettings;

public class ChartSettings {
    /**
     * Holds one settings object per indicator so that a whole chart set can be loaded at once. The
     * fields stay null until createIndicators assigns them, and loadIndicators dereferences all of
     * them, so a set built any other way must fill every field first.
     */
    public static class IndicatorSet {
        public MultiParamSettings emaSettings;
        public MultiParamSettings maSettings;
        public MultiParamSettings wmaSettings;
        public FiveIntSettings stochasticSettings;
        public FiveIntSettings stochasticLSettings;
        public SizeWeightSettings bollingerSettings;
        public SizeFlagSettings dmiSettings;
        public TripleIntSettings macdSettings;
        public FlagSetting obvSettings;
        public RatioSettings sarSettings;
        public ThreeValueSettings rsiSettings;
        public ThreeValueSettingsB volumeSettings;
        public WidthHeightFlagSettings williamsSettings;
        public CountSetting rocSettings;

        /**
         * Protected, so code outside this package and its subclasses cannot construct one and
         * obtains it through createIndicators instead.
         */
        protected IndicatorSet() {}
    }

    /**
     * Each parameter is read on its own, so the order of reads does not matter, but the stored
     * type does: SharedPreferences getInt, getFloat and getBoolean throw ClassCastException if a
     * key holds a value of another type. With base "Chart Day Ti-", the first lookup is "Chart Day
     * Ti-MA_Type".
     */
    private static void loadIndicators(String base, IndicatorSet indicators, SharedPreferences prefs) {
        // MA, EMA and WMA share the MultiParamSettings layout: the Type key goes to valueF, the
        // four ma keys go to valueA through valueD, and the four en_ma keys go to flagA through
        // flagD.
        indicators.maSettings.setValueF(prefs.getInt(base + "MA_Type", indicators.maSettings.getValueF()));
        indicators.maSettings.setValueA(prefs.getInt(base + "MA_ma1", indicators.maSettings.getValueA()));
        indicators.maSettings.setValueB(prefs.getInt(base + "MA_ma2", indicators.maSettings.getValueB()));
        indicators.maSettings.setValueC(prefs.getInt(base + "MA_ma3", indicators.maSettings.getValueC()));
        indicators.maSettings.setValueD(prefs.getInt(base + "MA_ma4", indicators.maSettings.getValueD()));
        indicators.maSettings.setFlagA(prefs.getBoolean(base + "MA_en_ma1", indicators.maSettings.getFlagA()));
        indicators.maSettings.setFlagB(prefs.getBoolean(base + "MA_en_ma2", indicators.maSettings.getFlagB()));
        indicators.maSettings.setFlagC(prefs.getBoolean(base + "MA_en_ma3", indicators.maSettings.getFlagC()));
        indicators.maSettings.setFlagD(prefs.getBoolean(base + "MA_en_ma4", indicators.maSettings.getFlagD()));
        indicators.emaSettings.setValueF(prefs.getInt(base + "EMA_Type", indicators.emaSettings.getValueF()));
        indicators.emaSettings.setValueA(prefs.getInt(base + "EMA_ma1", indicators.emaSettings.getValueA()));
        indicators.emaSettings.setValueB(prefs.getInt(base + "EMA_ma2", indicators.emaSettings.getValueB()));
        indicators.emaSettings.setValueC(prefs.getInt(base + "EMA_ma3", indicators.emaSettings.getValueC()));
        indicators.emaSettings.setValueD(prefs.getInt(base + "EMA_ma4", indicators.emaSettings.getValueD()));
        indicators.emaSettings.setFlagA(prefs.getBoolean(base + "EMA_en_ma1", indicators.emaSettings.getFlagA()));
        indicators.emaSettings.setFlagB(prefs.getBoolean(base + "EMA_en_ma2", indicators.emaSettings.getFlagB()));
        indicators.emaSettings.setFlagC(prefs.getBoolean(base + "EMA_en_ma3", indicators.emaSettings.getFlagC()));
        indicators.emaSettings.setFlagD(prefs.getBoolean(base + "EMA_en_ma4", indicators.emaSettings.getFlagD()));
        indicators.wmaSettings.setValueF(prefs.getInt(base + "WMA_Type", indicators.wmaSettings.getValueF()));
        indicators.wmaSettings.setValueA(prefs.getInt(base + "WMA_ma1", indicators.wmaSettings.getValueA()));
        indicators.wmaSettings.setValueB(prefs.getInt(base + "WMA_ma2", indicators.wmaSettings.getValueB()));
        indicators.wmaSettings.setValueC(prefs.getInt(base + "WMA_ma3", indicators.wmaSettings.getValueC()));
        indicators.wmaSettings.setValueD(prefs.getInt(base + "WMA_ma4", indicators.wmaSettings.getValueD()));
        indicators.wmaSettings.setFlagA(prefs.getBoolean(base + "WMA_en_ma1", indicators.wmaSettings.getFlagA()));
        indicators.wmaSettings.setFlagB(prefs.getBoolean(base + "WMA_en_ma2", indicators.wmaSettings.getFlagB()));
        indicators.wmaSettings.setFlagC(prefs.getBoolean(base + "WMA_en_ma3", indicators.wmaSettings.getFlagC()));
        indicators.wmaSettings.setFlagD(prefs.getBoolean(base + "WMA_en_ma4", indicators.wmaSettings.getFlagD()));
        indicators.bollingerSettings.setSize(prefs.getInt(base + "BB_interval", indicators.bollingerSettings.getSize()));
        // getFloat needs a float default, so the current weight is narrowed to float; whichever
        // value wins is handed to setWeight as a float.
        indicators.bollingerSettings.setWeight(prefs.getFloat(base + "BB_noStdDev", (float) indicators.bollingerSettings.getWeight()));
        indicators.sarSettings.setDecay(prefs.getFloat(base + "SAR_minSpeed", (float) indicators.sarSettings.getDecay()));
        indicators.sarSettings.setRate(prefs.getFloat(base + "SAR_maxSpeed", (float) indicators.sarSettings.getRate()));
        indicators.dmiSettings.setSize(prefs.getInt(base + "DMI_interval", indicators.dmiSettings.getSize()));
        indicators.dmiSettings.setEnabled(prefs.getBoolean(base + "DMI_showAdxr", indicators.dmiSettings.getEnabled()));
        indicators.macdSettings.setAlpha(prefs.getInt(base + "MACD_macd1", indicators.macdSettings.getAlpha()));
        indicators.macdSettings.setBeta(prefs.getInt(base + "MACD_macd2", indicators.macdSettings.getBeta()));
        indicators.macdSettings.setGamma(prefs.getInt(base + "MACD_diff", indicators.macdSettings.getGamma()));
        indicators.obvSettings.setEnabled(prefs.getBoolean(base + "OBV_bwc", indicators.obvSettings.getEnabled()));
        indicators.rocSettings.setCount(prefs.getInt(base + "ROC_interval", indicators.rocSettings.getCount()));
        indicators.rsiSettings.setWidth(prefs.getInt(base + "RSI_interval", indicators.rsiSettings.getWidth()));
        indicators.rsiSettings.setDepth(prefs.getInt(base + "RSI_sma", indicators.rsiSettings.getDepth()));
        // Only the first and second values of stochasticSettings and the fourth and fifth values
        // of stochasticLSettings are read, so the third value of stochasticSettings keeps the 1
        // set in createIndicators.
        indicators.stochasticSettings.setFirst(prefs.getInt(base + "STC_K", indicators.stochasticSettings.getFirst()));
        indicators.stochasticSettings.setSecond(prefs.getInt(base + "STC_D", indicators.stochasticSettings.getSecond()));
        indicators.stochasticLSettings.setFourth(prefs.getInt(base + "STCL_K", indicators.stochasticLSettings.getFourth()));
        indicators.stochasticLSettings.setFifth(prefs.getInt(base + "STCL_D", indicators.stochasticLSettings.getFifth()));
        // Only the depth of volumeSettings is loaded; its other values keep whatever its
        // constructor set.
        indicators.volumeSettings.setDepth(prefs.getInt(base + "VOL_sma", indicators.volumeSettings.getDepth()));
        indicators.williamsSettings.setWidth(prefs.getInt(base + "WILL_interval", indicators.williamsSettings.getWidth()));
        indicators.williamsSettings.setHeight(prefs.getInt(base + "WILL_sma", indicators.williamsSettings.getHeight()));
    }

    /**
     * Allocates every field so that loadIndicators never meets a null. The three
     * MultiParamSettings start with valueF 0, 1 and 2 respectively, and keep those values after
     * loading unless the set's Type key was saved with another value.
     */
    public static IndicatorSet createIndicators() {
        IndicatorSet inds = new IndicatorSet();
        inds.maSettings = new MultiParamSettings();
        inds.maSettings.setValueF(0);
        inds.emaSettings = new MultiParamSettings();
        inds.emaSettings.setValueF(1);
        inds.wmaSettings = new MultiParamSettings();
        inds.wmaSettings.setValueF(2);
        inds.bollingerSettings = new SizeWeightSettings();
        inds.sarSettings = new RatioSettings();
        inds.dmiSettings = new SizeFlagSettings();
        inds.macdSettings = new TripleIntSettings();
        inds.obvSettings = new FlagSetting();
        inds.rocSettings = new CountSetting();
        inds.rsiSettings = new ThreeValueSettings();
        inds.stochasticSettings = new FiveIntSettings();
        inds.stochasticSettings.setThird(1);
        inds.stochasticLSettings = new FiveIntSettings();
        inds.volumeSettings = new ThreeValueSettingsB();
        inds.williamsSettings = new WidthHeightFlagSettings();
        return inds;
    }

    /**
     * Plain concatenation: "Day" gives "Chart Day Ti-", and a null name yields "Chart null Ti-"
     * rather than an exception.
     */
    public static String chartPrefix(String setName) {
        return "Chart " + setName + " Ti-";
    }

    /**
     * Each call reads the preferences afresh, so values saved since the previous call are picked
     * up.
     */
    public static IndicatorSet loadIndicatorSet(String setName, SharedPreferences prefs) {
        IndicatorSet inds = createIndicators();
        String base = chartPrefix(setName);
        loadIndicators(base, inds, prefs);
        return inds;
    }

}
