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
import zentazo.AtrZentaZo
import zentazo.BollZentaZo
import zentazo.EmaZentaZo
import zentazo.EnvelopeZentaZo
import zentazo.MainZentaZo
import zentazo.ObvConfig
import zentazo.RocConfig
import zentazo.RsiConfig
import zentazo.SARZentaZo
import zentazo.SMAZentaZo
import zentazo.StatefulZentaZo
import zentazo.STCFastZentaZo
import zentazo.STCSlowZentaZo
import zentazo.VOLZentaZo
import zentazo.WillPRZentaZo
import zentazo.WMAZentaZo
import com.google.gson.typeadapters.RuntimeTypeAdapterFactory as SubtypeAdapterFactory

/**
 * Main and sub indicator settings share one private preferences file, "TI_OPTION", under separate
 * keys.
 */
object ZentaZoStorage {
    private fun getPreferences(context: Context): SharedPreferences {
        return context.getSharedPreferences("TI_OPTION", Context.MODE_PRIVATE)
    }

    object MainZentaZoStorage {
        private val createGson: Gson
            get() = GsonBuilder()
                .serializeNulls()
                .setLenient()
                .excludeFieldsWithoutExposeAnnotation()
                .registerTypeAdapterFactory(
                    SubtypeAdapterFactory
                        .of(MainZentaZo::class.java, "key")
                        .registerSubtype(SMAZentaZo::class.java, "SMA")
                        .registerSubtype(WMAZentaZo::class.java, "WMA")
                        .registerSubtype(BollZentaZo::class.java, "EMA")
                        .registerSubtype(AtrZentaZo::class.java, "BB")
                        .registerSubtype(SARZentaZo::class.java, "SAR")
                )
                .create()

        /**
         * Returns null when nothing has been stored yet, or when the stored version is not 1.
         * Callers cannot tell these two cases apart.
         */
        private fun loadMainTiOptions(context: Context): List<MainZentaZo<*>?>? {
            val preferences = getPreferences(context)
            val json = preferences.getString("MAIN_TI_OPTION", null) ?: return null

            Log.d("MainChartZentaZoStorageHelper", "loaded: $json")
            // only the current stored format version is accepted
            return createGson
                .fromJson(json, MainZentaZoData::class.java)
                ?.takeIf { it.getVersion() == 1 }
                ?.mainZentaZoList
        }

        @JvmStatic
        fun getMainTiOptions(context: Context): List<MainZentaZo<*>?>? {
            // Any exception during parsing, such as malformed JSON or an unknown subtype tag, is
            // swallowed. Corrupt data is then reported as null, the same as no data.
            return runCatching { loadMainTiOptions(context) }.getOrNull()
        }

        @JvmStatic
        fun saveMainTiOptions(context: Context, mainZentaZoList: List<MainZentaZo<*>?>) {
            // The version written here must match the value checked in loadMainTiOptions.
            // Otherwise the saved data would be ignored on the next load.
            val json = createGson
                .toJson(MainZentaZoData(1, mainZentaZoList))

            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so a read straight after this save sees the new value.
            getPreferences(context)
                .edit()
                .putString("MAIN_TI_OPTION", json)
                .apply()

            Log.d("MainChartZentaZoStorageHelper", "saved: $json")
        }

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
        class MainZentaZoData(
            @field:Expose @field:SerializedName("version") private val version: Int,
            @field:Expose @field:SerializedName("main_ti") private val mainTiOptions: List<MainZentaZo<*>?>
        ) : Serializable {

            val mainZentaZoList: List<MainZentaZo<*>?>
                get() = mainTiOptions

            fun getVersion(): Int {
                return version
            }

            /**
             * Equality compares the version and the list contents, which matches hashCode below.
             */
            override fun equals(o: Any?): Boolean {
                if (o === this) return true
                if (o !is MainZentaZoData) return false
                if (this.version != o.version) return false
                if (this.mainTiOptions != o.mainTiOptions) return false
                return true
            }

            override fun hashCode(): Int {
                return 31 * version.hashCode() + mainTiOptions.hashCode()
            }

            override fun toString(): String {
                return "InternalData(version=" + version + ", mainZentaZoList=" + mainTiOptions + ")"
            }
        }
    }

    object SubZentaZoStorage {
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
                        .of(StatefulZentaZo::class.java, "key")
                        .registerSubtype(AdxConfig::class.java, "DMI")
                        .registerSubtype(EmaZentaZo::class.java, "KDJ")
                        .registerSubtype(EnvelopeZentaZo::class.java, "MACD")
                        .registerSubtype(ObvConfig::class.java, "OBV")
                        .registerSubtype(RocConfig::class.java, "ROC")
                        .registerSubtype(RsiConfig::class.java, "RSI")
                        .registerSubtype(STCFastZentaZo::class.java, "STC_FAST")
                        .registerSubtype(STCSlowZentaZo::class.java, "STC_SLOW")
                        .registerSubtype(VOLZentaZo::class.java, "VOL")
                        .registerSubtype(WillPRZentaZo::class.java, "WILL_R")
                )
                .create()

        /**
         * Returns null when nothing is stored or when the stored version is not 1.
         */
        private fun loadSubTiOptions(context: Context): List<StatefulZentaZo<*>?>? {
            val preferences = getPreferences(context)
            val json = preferences.getString("SUB_TI_OPTION", null) ?: return null
            Log.d("SubChartZentaZoStorageHelper", "loaded: $json")
            // only the current stored format version is accepted
            return createGson
                .fromJson(json, SubZentaZoData::class.java)
                ?.takeIf { it.getVersion() == 1 }
                ?.subZentaZoList
        }

        @JvmStatic
        fun getSubTiOptions(context: Context): List<StatefulZentaZo<*>?>? {
            // Parse failures come back as null instead of an exception.
            return runCatching { loadSubTiOptions(context) }.getOrNull()
        }

        @JvmStatic
        fun getSelectedSubTi(context: Context): List<String> {
            // The selection is stored as one comma-separated string of indicator keys.
            return StockDisplayUtil.splitToList(
                getPreferences(context).getString("SUB_TI_SELECTED", null),
                ","
            )
        }

        @JvmStatic
        fun saveSubTiOptions(context: Context, subZentaZoList: List<StatefulZentaZo<*>?>) {
            val json = createGson.toJson(SubZentaZoData(1, subZentaZoList))
            getPreferences(context)
                .edit()
                .putString("SUB_TI_OPTION", json)
                .apply()

            Log.d("SubChartZentaZoStorageHelper", "saved: $json")
        }

        @JvmStatic
        fun toggleSubTi(context: Context, changeTi: StatefulZentaZo<*>) {
            // The selection is rebuilt from the stored string on every call, then written back
            // whole.
            val selectedTiList = StockDisplayUtil.splitToList(
                getPreferences(context)
                    .getString("SUB_TI_SELECTED", null),
                ","
            )

            val key = changeTi.getName()

            // The key is removed before it may be added again. An active indicator therefore moves
            // to the end of the order, and this path never adds the key twice.
            if (selectedTiList.contains(key)) {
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
            getPreferences(context)
                .edit()
                .putString("SUB_TI_SELECTED", StockDisplayUtil.joinWithComma(selectedTiList))
                .apply()
        }

        /**
         * The serialized names "version" and "sub_ti" form the stored JSON layout for sub-chart
         * options.
         */
        class SubZentaZoData(
            @field:Expose @field:SerializedName("version") private val version: Int,
            @field:Expose @field:SerializedName("sub_ti")
            private val subTiOptions: List<StatefulZentaZo<*>?>
        ) : Serializable {

            val subZentaZoList: List<StatefulZentaZo<*>?>
                get() = subTiOptions

            fun getVersion(): Int {
                return version
            }

            override fun equals(o: Any?): Boolean {
                if (this === o) return true
                if (o !is SubZentaZoData) return false

                if (version != o.version) return false
                if (subTiOptions != o.subTiOptions) return false

                return true
            }

            override fun hashCode(): Int {
                return 31 * version.hashCode() + subTiOptions.hashCode()
            }

            override fun toString(): String {
                return "InternalData(version=$version, subZentaZoList=$subTiOptions)"
            }
        }
    }
}
