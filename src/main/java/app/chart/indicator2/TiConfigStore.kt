/*
 * Keeps the default main (five) and sub (nine) indicator configs built by create(), and loads the
 * user's versions through TiConfigStorage. When storage holds no list, a one-time migration runs.
 * It reads legacy chart preferences into the default state objects, applies the legacy selection,
 * saves both lists and deletes the legacy keys, and then the load reads storage again. Every
 * fallback hands out copies of the defaults, so copies carry migrated values only when taken after
 * the migration. The casts and indices in the migration depend on the list order fixed in
 * create().
 */
package app.chart.indicator2

import android.content.Context
import app.chart.indicator2.TiConfigStorage.MainTiConfigStorage
import app.chart.indicator2.TiConfigStorage.SubTiConfigStorage
import app.chart4.ChartSettings
import app.indicator2.BollingerState
import app.indicator2.DmiState
import app.indicator2.EmaState
import app.indicator2.MacdState
import app.indicator2.ObvState
import app.indicator2.RocState
import app.indicator2.RsiState
import app.indicator2.SarState
import app.indicator2.SmaState
import app.indicator2.StcFastState
import app.indicator2.StcSlowState
import app.indicator2.VolState
import app.indicator2.WillPrState
import app.indicator2.WmaState
import com.talrotia.library.android.util.AppHelper
import zentazo.AdxConfig
import zentazo.BollingerConfig
import zentazo.EmaConfig
import zentazo.MacdConfig
import zentazo.MainTiConfig
import zentazo.ObvConfig
import zentazo.RocConfig
import zentazo.RsiConfig
import zentazo.SARConfig
import zentazo.SMAConfig
import zentazo.StatefulTiConfig
import zentazo.STCFastConfig
import zentazo.STCSlowConfig
import zentazo.VOLConfig
import zentazo.WillPRConfig
import zentazo.WMAConfig

/**
 * Owns the technical-indicator option lists plus the persistence and
 * customization of them.
 *
 * The default option lists are given at construction; [copyMainOptions] and
 * [copySubOptions] hand out copies of them.
 *
 * [customized] drives [getActiveSubOptions]; it is `false` by default, so that
 * function returns an empty list until it is set.
 */
class TiConfigStore(
        defaultMainTiConfigList: List<MainTiConfig<*>>,
        defaultSubTiConfigList: List<StatefulTiConfig<*>>
) {

    /**
     * The migration writes into the state objects of these lists, so copies made after it reflect
     * the migrated values.
     */
    private val mainOptions: List<MainTiConfig<*>> = defaultMainTiConfigList

    /**
     * Like mainOptions, this is the list passed in, kept without copying, and the migration writes
     * into its state objects.
     */
    private val subOptions: List<StatefulTiConfig<*>> = defaultSubTiConfigList

    /**
     * Read only by getActiveSubOptions. Nothing in this class sets it, so a caller must set it to
     * true before that function returns anything.
     */
    var customized: Boolean = false

    /**
     * Compared with getName() in getActiveSubOptions, where matching options are the ones kept.
     */
    private val excludedIds: Array<String> = arrayOf("VOL", "OBV")

    /**
     * Callers get copies so their edits do not reach the default lists held here.
     */
    fun copyMainOptions(): List<MainTiConfig<*>> = mainOptions.map { it.copy() }

    /**
     * Each element is replaced by its own copy(), and the list order of create() is kept.
     */
    fun copySubOptions(): List<StatefulTiConfig<*>> = subOptions.map { it.copy() }

    /**
     * Migrates legacy `PREFIX + key` preference entries to the new storage format.
     */
    private fun restoreFromPreferences(context: Context) {
        // Every legacy key below is this prefix followed by a field name, for example pref +
        // "MA_ma1" for the first SMA period.
        val pref = ChartSettings.chartPrefix(PREFIX)
        // Without chart preferences nothing is migrated or saved, and the load functions fall back
        // to default copies.
        val prefs = AppHelper.getChartPrefs() ?: return
        // The same predicate picks the keys to delete at the end. Every prefixed key and both
        // selection keys are removed, including ones not read below.
        val filteredIds: (String) -> Boolean = {
            it.startsWith(pref) ||
                    it == "whichChartUpTiSelect" ||
                    it == "whichChartDownTiSelectOld"
        }
        // Nothing to migrate when no key carries the chart prefix and neither legacy selection key
        // exists. The new storage is then left untouched, and the callers fall back to default
        // copies.
        if (prefs.all?.keys?.filter(filteredIds).isNullOrEmpty()) return

        // The fixed indices and casts rely on the list order built in create(). A different order
        // or type throws ClassCastException or IndexOutOfBounds, which the load functions catch
        // before returning defaults.
        val smaState = mainOptions[0].state as SmaState
        // Each read falls back to the state's current value. A missing legacy key therefore keeps
        // the default, and the default state object itself is overwritten with the migrated value.
        smaState.timePeriod1 = prefs.getInt("${pref}MA_ma1", smaState.timePeriod1)
        smaState.timePeriod2 = prefs.getInt("${pref}MA_ma2", smaState.timePeriod2)
        smaState.timePeriod3 = prefs.getInt("${pref}MA_ma3", smaState.timePeriod3)
        smaState.timePeriod4 = prefs.getInt("${pref}MA_ma4", smaState.timePeriod4)
        // Each read expects the stored key's type. A legacy value of another type makes getInt or
        // getBoolean throw ClassCastException, and the states already set keep their new values.
        smaState.isShowLine1 = prefs.getBoolean("${pref}MA_en_ma1", smaState.isShowLine1)
        smaState.isShowLine2 = prefs.getBoolean("${pref}MA_en_ma2", smaState.isShowLine2)
        smaState.isShowLine3 = prefs.getBoolean("${pref}MA_en_ma3", smaState.isShowLine3)
        smaState.isShowLine4 = prefs.getBoolean("${pref}MA_en_ma4", smaState.isShowLine4)

        // EMA and WMA use the same eight-key layout as SMA, with EMA_ and WMA_ in place of MA_.
        val emaState = mainOptions[1].state as EmaState
        emaState.timePeriod1 = prefs.getInt("${pref}EMA_ma1", emaState.timePeriod1)
        emaState.timePeriod2 = prefs.getInt("${pref}EMA_ma2", emaState.timePeriod2)
        emaState.timePeriod3 = prefs.getInt("${pref}EMA_ma3", emaState.timePeriod3)
        emaState.timePeriod4 = prefs.getInt("${pref}EMA_ma4", emaState.timePeriod4)
        emaState.isShowLine1 = prefs.getBoolean("${pref}EMA_en_ma1", emaState.isShowLine1)
        emaState.isShowLine2 = prefs.getBoolean("${pref}EMA_en_ma2", emaState.isShowLine2)
        emaState.isShowLine3 = prefs.getBoolean("${pref}EMA_en_ma3", emaState.isShowLine3)
        emaState.isShowLine4 = prefs.getBoolean("${pref}EMA_en_ma4", emaState.isShowLine4)

        val wmaState = mainOptions[2].state as WmaState
        wmaState.timePeriod1 = prefs.getInt("${pref}WMA_ma1", wmaState.timePeriod1)
        wmaState.timePeriod2 = prefs.getInt("${pref}WMA_ma2", wmaState.timePeriod2)
        wmaState.timePeriod3 = prefs.getInt("${pref}WMA_ma3", wmaState.timePeriod3)
        wmaState.timePeriod4 = prefs.getInt("${pref}WMA_ma4", wmaState.timePeriod4)
        wmaState.isShowLine1 = prefs.getBoolean("${pref}WMA_en_ma1", wmaState.isShowLine1)
        wmaState.isShowLine2 = prefs.getBoolean("${pref}WMA_en_ma2", wmaState.isShowLine2)
        wmaState.isShowLine3 = prefs.getBoolean("${pref}WMA_en_ma3", wmaState.isShowLine3)
        wmaState.isShowLine4 = prefs.getBoolean("${pref}WMA_en_ma4", wmaState.isShowLine4)

        val bollState = mainOptions[3].state as BollingerState
        bollState.timePeriod = prefs.getInt("${pref}BB_interval", bollState.timePeriod)
        // Legacy values were stored as Float. The Double is narrowed for the default and widened
        // back, so a migrated value carries only Float precision.
        bollState.standardDeviation = prefs.getFloat("${pref}BB_noStdDev", bollState.standardDeviation.toFloat()).toDouble()

        val sarState = mainOptions[4].state as SarState
        // Both SAR factors pass through Float the same way as the Bollinger deviation.
        sarState.accelerationFactor = prefs.getFloat("${pref}SAR_minSpeed", sarState.accelerationFactor.toFloat()).toDouble()
        sarState.maxAccelerationFactor = prefs.getFloat("${pref}SAR_maxSpeed", sarState.maxAccelerationFactor.toFloat()).toDouble()

        // Sub states are cast in create()'s sub order, and the DMI keys fill the state of
        // AdxConfig.
        val dmiState = subOptions[0].state as DmiState
        dmiState.timePeriod = prefs.getInt("${pref}DMI_interval", dmiState.timePeriod)
        dmiState.showAdxr = prefs.getBoolean("${pref}DMI_showAdxr", dmiState.showAdxr)

        val macdState = subOptions[1].state as MacdState
        macdState.timePeriod1 = prefs.getInt("${pref}MACD_macd1", macdState.timePeriod1)
        macdState.timePeriod2 = prefs.getInt("${pref}MACD_macd2", macdState.timePeriod2)
        macdState.diff = prefs.getInt("${pref}MACD_diff", macdState.diff)

        val obvState = subOptions[2].state as ObvState
        obvState.useWeightedClosingPrice = prefs.getBoolean("${pref}OBV_bwc", obvState.useWeightedClosingPrice)

        val rocState = subOptions[3].state as RocState
        rocState.timePeriod = prefs.getInt("${pref}ROC_interval", rocState.timePeriod)

        val rsiState = subOptions[4].state as RsiState
        rsiState.timePeriod = prefs.getInt("${pref}RSI_interval", rsiState.timePeriod)
        rsiState.timePeriodSma = prefs.getInt("${pref}RSI_sma", rsiState.timePeriodSma)

        // STC_ keys fill the fast stochastic state at index 5, and STCL_ keys the slow one at
        // index 6.
        val stcState = subOptions[5].state as StcFastState
        stcState.periodK = prefs.getInt("${pref}STC_K", stcState.periodK)
        stcState.periodD = prefs.getInt("${pref}STC_D", stcState.periodD)

        val stclState = subOptions[6].state as StcSlowState
        stclState.periodK = prefs.getInt("${pref}STCL_K", stclState.periodK)
        stclState.periodD = prefs.getInt("${pref}STCL_D", stclState.periodD)

        val volState = subOptions[7].state as VolState
        volState.timePeriodSma = prefs.getInt("${pref}VOL_sma", volState.timePeriodSma)

        val willState = subOptions[8].state as WillPrState
        willState.timePeriod = prefs.getInt("${pref}WILL_interval", willState.timePeriod)
        willState.timePeriodSma = prefs.getInt("${pref}WILL_sma", willState.timePeriodSma)

        // New config objects wrap the same migrated state objects, so the saved lists and the
        // default lists share states.
        val newMainOptionList =
                listOf<MainTiConfig<*>>(
                        SMAConfig(smaState),
                        EmaConfig(emaState),
                        WMAConfig(wmaState),
                        BollingerConfig(bollState),
                        SARConfig(sarState)
                )
        // The order matches create(), which the sub indices in applySavedSelection rely on.
        val newSubOptionList =
                listOf<StatefulTiConfig<*>>(
                        AdxConfig(dmiState),
                        MacdConfig(macdState),
                        ObvConfig(obvState),
                        RocConfig(rocState),
                        RsiConfig(rsiState),
                        STCFastConfig(stcState),
                        STCSlowConfig(stclState),
                        VOLConfig(volState),
                        WillPRConfig(willState)
                )

        // Selection is applied before saving so the active flags set there are part of the
        // persisted lists.
        applySavedSelection(context, newMainOptionList, newSubOptionList)
        // Both lists are written with version 1, so the next load reads them and does not migrate
        // again.
        saveMainOptions(context, newMainOptionList)
        saveSubOptions(context, newSubOptionList)

        val edit = prefs.edit()
        // Removing the legacy keys after the new storage is written makes the migration run only
        // once. Later loads return at the empty-key check above.
        prefs.all.keys.filter(filteredIds).forEach { edit.remove(it) }
        // apply() makes the removals visible at once, so a second load in the same run finds no
        // legacy keys.
        edit.apply()
    }

    /**
     * Applies the legacy main/sub indicator selection stored in preferences to
     * the given lists and saves it to the new storage.
     */
    private fun applySavedSelection(
            context: Context,
            mainTiConfigList: List<MainTiConfig<*>>,
            subTiConfigList: List<StatefulTiConfig<*>>
    ) {
        val prefs = AppHelper.getChartPrefs()
        // A missing main selection key leaves every active flag as it came from the defaults.
        prefs.getString("whichChartUpTiSelect", null)?.let { mainKey ->
            val selectedTiList = mutableListOf<String>()
            // Only the exact lowercase keys map, so "sma" picks index 0 and "SMA" picks none.
            val index = when (mainKey) {
                "sma" -> 0
                "ema" -> 1
                "wma" -> 2
                "bb" -> 3
                "sar" -> 4
                else -> -1
            }
            // An unrecognised key maps to -1 and changes nothing, so no main option is saved as
            // selected.
            if (index != -1) {
                // For "ema", EMA is set active and its name becomes the saved main selection. The
                // loop below then turns the other four off.
                mainTiConfigList[index].state.isActive = true
                selectedTiList.add(mainTiConfigList[index].getName())
                MainTiConfigStorage.saveSelectedTi(context, mainTiConfigList[index].getName())
            }
            // Other options are switched off only when a known key matched. With an unknown key
            // the default active flags stay as they are.
            if (selectedTiList.isNotEmpty()) {
                for (option in mainTiConfigList) {
                    if (!selectedTiList.contains(option.getName())) {
                        option.state.isActive = false
                    }
                }
            }
        }

        // An empty string is skipped entirely, so no sub selection is saved for it.
        prefs.getString("whichChartDownTiSelectOld", null)
                ?.takeIf { it.isNotEmpty() }
                ?.let { subKeys ->
                    val subTiNameList = subKeys.split(",")
                    val selectedSubTiList = mutableListOf<String>()
                    for (subKey in subTiNameList) {
                        val subIndex = when (subKey) {
                            "dmi" -> 0
                            "macd" -> 1
                            "obv" -> 2
                            "roc" -> 3
                            "rsi" -> 4
                            "stc" -> 5
                            "stcl" -> 6
                            "vol" -> 7
                            "will" -> 8
                            else -> -1
                        }
                        if (subIndex != -1) {
                            subTiConfigList[subIndex].state.isActive = true
                            // Names are added in the legacy string's order, and a key listed twice
                            // is added twice.
                            selectedSubTiList.add(subTiConfigList[subIndex].getName())
                        }
                    }
                    // Deactivation runs only after every key has been read, so each listed option
                    // stays active.
                    if (selectedSubTiList.isNotEmpty()) {
                        for (option in subTiConfigList) {
                            if (!selectedSubTiList.contains(option.getName())) {
                                option.state.isActive = false
                            }
                        }
                    }
                    // This is reached for any non-empty legacy string, even when no entry matched.
                    // In that case an empty selection is saved.
                    SubTiConfigStorage.saveSelectedSubTi(context, selectedSubTiList)
                }
    }

    /**
     * Null elements in the stored list are dropped before use.
     */
    fun loadMainOptions(context: Context): List<MainTiConfig<*>> =
        try {
                // A null from storage means nothing is stored in the new format yet. The code
                // migrates, then reads again, and uses default copies if the second read is still
                // null.
                MainTiConfigStorage.getMainTiOptions(context)?.filterNotNull() ?: run {
                restoreFromPreferences(context)
                MainTiConfigStorage.getMainTiOptions(context)?.filterNotNull() ?: copyMainOptions()
            }
        } catch (e: Exception) {
            // Reached when the migration throws, since the storage reads already turn parse errors
            // into null. States changed before the throw stay in the defaults that these copies
            // come from.
            e.printStackTrace()
            copyMainOptions()
        }

    fun loadSubOptions(context: Context): List<StatefulTiConfig<*>> =
        try {
                // This mirrors loadMainOptions. Whichever load runs first performs the migration
                // for both lists.
                SubTiConfigStorage.getSubTiOptions(context)?.filterNotNull() ?: run {
                // If the main load already migrated and removed the legacy keys, this call returns
                // at its empty-key check. Only a sub list that is still missing then falls back to
                // default copies.
                restoreFromPreferences(context)
                SubTiConfigStorage.getSubTiOptions(context)?.filterNotNull() ?: copySubOptions()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            copySubOptions()
        }

    /**
     * The order is that of the stored selection string, which both toggling and the migration
     * write.
     */
    fun getSubOrderNames(context: Context): List<String> =
            SubTiConfigStorage.getSelectedSubTi(context)

    /**
     * A fresh list is returned on every call. It stays empty while customized is false, and no
     * storage is read then.
     */
    fun getActiveSubOptions(context: Context): List<StatefulTiConfig<*>> {
        val subOptions = arrayListOf<StatefulTiConfig<*>>()
        if (customized) {
            // Only options whose name appears in excludedIds are kept.
            loadSubOptions(context).filterTo(subOptions) { excludedIds.contains(it.getName()) }
        }
        return subOptions
    }

    fun saveMainOption(context: Context, option: MainTiConfig<*>?) {
        // A null option is ignored and nothing is written.
        option?.let { MainTiConfigStorage.saveSelectedTi(context, it.getName()) }
    }

    /**
     * Writes the whole list with version 1 and leaves the stored selection as it is.
     */
    fun saveMainOptions(context: Context, mainTiConfigList: List<MainTiConfig<*>>) {
        MainTiConfigStorage.saveMainTiOptions(context, mainTiConfigList)
    }

    fun saveSubOption(context: Context, option: StatefulTiConfig<*>?) {
        // A null option is ignored. Otherwise the selection state of that option is toggled in
        // storage.
        option?.let { SubTiConfigStorage.toggleSubTi(context, it) }
    }

    /**
     * Like saveMainOptions, this replaces the stored sub list but not the comma-joined selection.
     */
    fun saveSubOptions(context: Context, subTiConfigList: List<StatefulTiConfig<*>>) {
        SubTiConfigStorage.saveSubTiOptions(context, subTiConfigList)
    }

    companion object DefaultsFactory {

        /**
         * This prefix is passed through ChartSettings.chartPrefix to form the start of every
         * legacy key read during migration.
         */
        private const val PREFIX = "TI-Chart1"

        /**
         * Each call builds fresh configs and states, so stores from separate calls share no state
         * objects.
         */
        fun create(): TiConfigStore {
            // This order fixes the indices used by the migration and by the legacy selection keys:
            // sma 0, ema 1, wma 2, bb 3, sar 4.
            val mainOptionList =
                    listOf<MainTiConfig<*>>(
                            SMAConfig(SmaState.Factory.create(true)),
                            EmaConfig(),
                            WMAConfig(),
                            BollingerConfig(),
                            SARConfig()
                    )

            // This order fixes the sub indices: dmi 0, macd 1, obv 2, roc 3, rsi 4, stc 5, stcl 6,
            // vol 7, will 8.
            val subOptionList =
                    listOf<StatefulTiConfig<*>>(
                            AdxConfig(),
                            MacdConfig(),
                            ObvConfig(),
                            RocConfig(),
                            RsiConfig(RsiState.Factory.create(true)),
                            STCFastConfig(),
                            STCSlowConfig(),
                            VOLConfig(VolState.Factory.create(true)),
                            WillPRConfig()
                    )
            return TiConfigStore(mainOptionList, subOptionList)
        }
    }
}
