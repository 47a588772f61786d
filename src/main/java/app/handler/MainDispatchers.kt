/*
 * Builds the main-thread dispatcher from an asynchronous Handler on the main looper. main is null
 * if building it throws.
 */
package app.handler

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Choreographer
import androidx.annotation.VisibleForTesting

internal object MainDispatchers {
    @JvmField val main: HandlerDispatcher? = runCatching { HandlerContext(createHandler(Looper.getMainLooper(), true)) }.getOrNull()

    @Volatile
    private var choreographer: Choreographer? = null

    @VisibleForTesting
    fun createHandler(looper: Looper, async: Boolean): Handler {
        // For API 28 and up, this calls Handler.createAsync through reflection. Older releases use
        // the three-argument constructor with async true, and a plain Handler if that constructor
        // is missing. Exceptions other than NoSuchMethodException propagate to the caller, and at
        // main that is runCatching.
        return if (!async) Handler(looper) else if (Build.VERSION.SDK_INT >= 28) {
            Handler::class.java.getDeclaredMethod("createAsync", Looper::class.java).invoke(null, looper) as Handler
        } else {
            try {
                Handler::class.java.getDeclaredConstructor(Looper::class.java, Handler.Callback::class.java, Boolean::class.javaPrimitiveType)
                    .newInstance(looper, null, true)
            } catch (e: NoSuchMethodException) {
                Handler(looper)
            }
        }
    }
}
