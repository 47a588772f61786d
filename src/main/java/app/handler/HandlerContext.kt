/*
 * Dispatches coroutine blocks by posting them to one Android Handler. Each context is either a
 * posting context or an immediate one, which runs the block in place when the caller is already on
 * the handler's looper. Both kinds over the same handler compare equal. The posting context
 * creates its immediate twin during construction and exposes it through immediate.
 */
package app.handler

import android.os.Handler
import android.os.Looper
import kotlinx.coroutines.InternalCoroutinesApi
import kotlin.coroutines.CoroutineContext

internal class HandlerContext private constructor(
    private val handler: Handler,
    private val name: String?,
    private val invokeImmediately: Boolean,
) : HandlerDispatcher() {
    @Volatile
    private var _immediate: HandlerContext? = if (invokeImmediately) this else null
    /**
     * For a posting context, this builds the immediate twin at construction time. The twin sets
     * _immediate to itself, so it reuses itself and construction stops after one extra object.
     */
    override val immediate: HandlerContext = _immediate ?: HandlerContext(handler, name, true).also { _immediate = it }

    constructor(handler: Handler, name: String? = null) : this(handler, name, false)

    override fun dispatch(context: CoroutineContext, block: Runnable) {
        handler.post(block)
    }

    /**
     * A posting context always reports that a dispatch is needed. An immediate one reports it only
     * when the current thread's looper is not the handler's looper, and that includes threads with
     * no looper.
     */
    override fun isDispatchNeeded(context: CoroutineContext): Boolean =
        !invokeImmediately || Looper.myLooper() != handler.looper

    /**
     * Equality ignores name and invokeImmediately, so a context and its immediate twin are equal.
     */
    override fun equals(other: Any?): Boolean =
        other is HandlerContext && other.handler === handler

    /**
     * The hash uses the handler's identity, which matches the identity comparison in equals.
     */
    override fun hashCode(): Int = System.identityHashCode(handler)

    @OptIn(InternalCoroutinesApi::class)
    override fun toString(): String = toStringInternalImpl() ?: (name ?: handler.toString())
        .let { if (invokeImmediately) "$it.immediate" else it }
}
