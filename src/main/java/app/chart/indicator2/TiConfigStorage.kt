/*
 * Stores technical-indicator settings as JSON in one SharedPreferences file. The main list goes
 * under MAIN_TI_OPTION and the chosen main name under MAIN_SELECTED_TI. The sub list goes under
 * SUB_TI_OPTION and the sub selection, as a comma-joined string, under SUB_TI_SELECTED. Each list
 * is wrapped in a data object that carries version 1. It is written through a Gson that tags each
 * config with its subtype in a "key" field, so it reads back as the right class. Loads return null
 * for a missing key, another version or any parse failure, and the caller picks the defaults.
 */
package app.chart.indicator2

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.talrotia.library.android.util.StockDisplayUtil
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import zentazo.AdxConfig
import zentazo.BollingerConfig
import zentazo.EmaConfig
import zentazo.KdjConfig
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
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory as SubtypeAdapterFactory

/**
 * Main and sub indicator settings share one private preferences file, "TI_OPTION", under separate
 * keys.
 */
object TiConfigStorage {
    /**
     * Android returns the same SharedPreferences object for a given name within a process, so
     * every helper here reads and writes one shared store.
     */
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("TI_OPTION", Context.MODE_PRIVATE)
    }

    object MainTiConfigStorage {
        private val createGson: Gson
            get() = GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    SubtypeAdapterFactory
                        .of(MainTiConfig::class.java, "key")
                        .registerSubtype(SMAConfig::class.java, "SMA")
                        .registerSubtype(WMAConfig::class.java, "WMA")
                        .registerSubtype(EmaConfig::class.java, "EMA")
                        .registerSubtype(BollingerConfig::class.java, "BB")
                        .registerSubtype(SARConfig::class.java, "SAR")
                )
                .create()

        /**
         * Returns null when nothing has been stored yet, or when the stored version is not 1.
         * Callers cannot tell these two cases apart.
         */
        private fun loadMainTiOptions(context: Context): List<MainTiConfig<*>?>? {
            val preferences = getPreferences(context)
            // Null is passed as the default, so an absent key returns early without reaching Gson.
            val json = preferences.getString("MAIN_TI_OPTION", null) ?: return null

            // The whole stored JSON goes to the debug log.
            Log.d("MainChartZentaZoStorageHelper", "loaded: $json")
            // only the current stored format version is accepted
            return createGson
                .fromJson(json, MainTiConfigData::class.java)
                ?.takeIf { it.getVersion() == 1 }
                ?.mainTiConfigList
        }

        @JvmStatic
        fun getMainTiOptions(context: Context): List<MainTiConfig<*>?>? {
            // Any exception during parsing, such as malformed JSON or an unknown subtype tag, is
            // swallowed. Corrupt data is then reported as null, the same as no data.
            return runCatching { loadMainTiOptions(context) }.getOrNull()
        }

        @JvmStatic
        fun saveMainTiOptions(context: Context, mainTiConfigList: List<MainTiConfig<*>?>) {
            // The version written here must match the value checked in loadMainTiOptions.
            // Otherwise the saved data would be ignored on the next load.
            val json = createGson
                .toJson(MainTiConfigData(1, mainTiConfigList))

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight after this save sees the new value.
            getPreferences(context)
                .edit()
                .putString("MAIN_TI_OPTION", json)
                .apply()

            // This is logged after apply(), so the line follows the in-memory update.
            Log.d("MainChartZentaZoStorageHelper", "saved: $json")
        }

        /**
         * Only the name is written, under its own key. Saving the option list does not change it,
         * and it does not change the option list.
         */
        @JvmStatic
        fun saveSelectedTi(context: Context, selectedTi: String) {
            getPreferences(context)
                .edit()
                .putString("MAIN_SELECTED_TI", selectedTi)
                .apply()
        }

        /**
         * The serialized names "version" and "main_ti" form the stored JSON layout. Changing them
         * makes existing saved data unreadable.
         */
        class MainTiConfigData(
            @field:Expose @field:SerializedName("version") private val version: Int,
            @field:Expose @field:SerializedName("main_ti") private val mainTiOptions: List<MainTiConfig<*>?>
        ) : Serializable {

            /**
             * Returns the deserialised list itself, not a copy. Its elements can be null when the
             * JSON held nulls.
             */
            val mainTiConfigList: List<MainTiConfig<*>?>
                get() = mainTiOptions

            fun getVersion(): Int {
                return version
            }

            /**
             * Equality compares the version and the list contents, which matches hashCode below.
             */
            override fun equals(o: Any?): Boolean {
                // Identity is checked first as a shortcut, and an object of another type is never
                // equal.
                if (o === this) return true
                if (o !is MainTiConfigData) return false
                if (this.version != o.version) return false
                if (this.mainTiOptions != o.mainTiOptions) return false
                return true
            }

            override fun hashCode(): Int {
                // Follows the List hashCode contract: version 1 with an empty list gives 31 × 1 +
                // 1 = 32.
                return 31 * version.hashCode() + mainTiOptions.hashCode()
            }

            override fun toString(): String {
                return "InternalData(version=" + version + ", mainZentaZoList=" + mainTiOptions + ")"
            }
        }
    }

    object SubTiConfigStorage {
        /**
         * The same rules apply as for the main options. These tags are stored in the "key" field,
         * and the DMI tag maps to AdxConfig.
         */
        private val createGson: Gson
            get() = GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    SubtypeAdapterFactory
                        .of(StatefulTiConfig::class.java, "key")
                        .registerSubtype(AdxConfig::class.java, "DMI")
                        .registerSubtype(KdjConfig::class.java, "KDJ")
                        .registerSubtype(MacdConfig::class.java, "MACD")
                        .registerSubtype(ObvConfig::class.java, "OBV")
                        .registerSubtype(RocConfig::class.java, "ROC")
                        .registerSubtype(RsiConfig::class.java, "RSI")
                        .registerSubtype(STCFastConfig::class.java, "STC_FAST")
                        .registerSubtype(STCSlowConfig::class.java, "STC_SLOW")
                        .registerSubtype(VOLConfig::class.java, "VOL")
                        .registerSubtype(WillPRConfig::class.java, "WILL_R")
                )
                .create()

        /**
         * Returns null when nothing is stored or when the stored version is not 1.
         */
        private fun loadSubTiOptions(context: Context): List<StatefulTiConfig<*>?>? {
            val preferences = getPreferences(context)
            val json = preferences.getString("SUB_TI_OPTION", null) ?: return null
            Log.d("SubChartZentaZoStorageHelper", "loaded: $json")
            // only the current stored format version is accepted
            return createGson
                .fromJson(json, SubTiConfigData::class.java)
                ?.takeIf { it.getVersion() == 1 }
                ?.subTiConfigList
        }

        @JvmStatic
        fun getSubTiOptions(context: Context): List<StatefulTiConfig<*>?>? {
            // Parse failures come back as null instead of an exception.
            return runCatching { loadSubTiOptions(context) }.getOrNull()
        }

        /**
         * Unlike the option list, the selection has no version and is not parsed with Gson.
         */
        @JvmStatic
        fun getSelectedSubTi(context: Context): List<String> {
            // The selection is stored as one comma-separated string of indicator keys.
            return StockDisplayUtil.splitToList(
                getPreferences(context).getString("SUB_TI_SELECTED", null),
                ","
            )
        }

        @JvmStatic
        fun saveSubTiOptions(context: Context, subTiConfigList: List<StatefulTiConfig<*>?>) {
            // The 1 written here is the only version loadSubTiOptions accepts. The selection
            // string is stored separately and is not touched.
            val json = createGson.toJson(SubTiConfigData(1, subTiConfigList))
            getPreferences(context)
                .edit()
                .putString("SUB_TI_OPTION", json)
                .apply()

            Log.d("SubChartZentaZoStorageHelper", "saved: $json")
        }

        @JvmStatic
        fun toggleSubTi(context: Context, changeTi: StatefulTiConfig<*>) {
            // The selection is rebuilt from the stored string on every call, then written back
            // whole.
            val selectedTiList = StockDisplayUtil.splitToList(
                getPreferences(context)
                    .getString("SUB_TI_SELECTED", null),
                ","
            )

            // The selection holds getName() values, which the store's filters also compare
            // against. With "A,B" stored, toggling an active A gives "B,A", and toggling an
            // inactive B gives "A".
            val key = changeTi.getName()

            // The key is removed before it may be added again. An active indicator therefore moves
            // to the end of the order, and this path never adds the key twice.
            if (selectedTiList.contains(key)) {
                // List.remove(Object) removes only the first match, so a key stored twice keeps
                // one copy.
                selectedTiList.remove(key)
            }

            // An inactive indicator is only removed, so toggling one that is not selected leaves
            // the list unchanged.
            if (changeTi.state.isActive) {
                selectedTiList.add(key)
            }

            getPreferences(context)
                .edit()
                .putString("SUB_TI_SELECTED", StockDisplayUtil.joinWithComma(selectedTiList))
                .apply()
        }

        /**
         * Replaces the whole stored selection, keeping the order of the given list.
         */
        @JvmStatic
        fun saveSelectedSubTi(context: Context, selectedTiList: List<String>) {
            // The list is joined as given, so any duplicates in it are stored too.
            getPreferences(context)
                .edit()
                .putString("SUB_TI_SELECTED", StockDisplayUtil.joinWithComma(selectedTiList))
                .apply()
        }

        /**
         * The serialized names "version" and "sub_ti" form the stored JSON layout for sub-chart
         * options.
         */
        class SubTiConfigData(
            @field:Expose @field:SerializedName("version") private val version: Int,
            @field:Expose @field:SerializedName("sub_ti")
            private val subTiOptions: List<StatefulTiConfig<*>?>
        ) : Serializable {

            /**
             * Returns the held list itself, not a copy.
             */
            val subTiConfigList: List<StatefulTiConfig<*>?>
                get() = subTiOptions

            fun getVersion(): Int {
                return version
            }

            override fun equals(o: Any?): Boolean {
                if (this === o) return true
                if (o !is SubTiConfigData) return false

                if (version != o.version) return false
                // Kotlin's != on lists compares their elements in order, as List.equals does.
                if (subTiOptions != o.subTiOptions) return false

                return true
            }

            override fun hashCode(): Int {
                // Version 1 with an empty list gives 31 × 1 + 1 = 32, which matches equals.
                return 31 * version.hashCode() + subTiOptions.hashCode()
            }

            override fun toString(): String {
                return "InternalData(version=$version, subZentaZoList=$subTiOptions)"
            }
        }
    }
}
