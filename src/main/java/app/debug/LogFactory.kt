/*
 * Builds tags of the form simple class name, '@', unsigned hex hash code, and hands out Loggers
 * that write to Android Log only while isDebug is true.
 */
package app.debug

import android.util.Log

object LogFactory {

    @JvmStatic
    val isDebug: Boolean = false

    fun describe(any: Any?): String = objectTag(any)

    /**
     * A null argument gives the tag "null".
     */
    fun objectTag(any: Any?): String {
        return any?.run {
            "${this::class.java.simpleName}@${this.hashCode().toUInt().toString(16)}"
        } ?: "null"
    }

    class Logger(private val tag: String){
        constructor(any: Any?) : this(objectTag(any))

        fun debug(msg: String){
            if(isDebug) Log.d(tag, msg)
        }

        fun error(msg: String){
            if(isDebug) Log.e(tag, msg)
        }

        fun log(msg: String) = debug(msg)

        fun withTag(name: String): Logger = child(name)

        fun createLogger(name: String): Logger = child(name)

        /**
         * Joins the tags with '_': tag "Foo@1a" and name "net" give "Foo@1a_net". withTag and
         * createLogger return the same result.
         */
        fun child(name: String): Logger {
            return Logger(buildString {
                append(this@Logger.tag)
                append('_')
                append(name)
            })
        }
    }
}
