/*
 * Attaches the second exception to the first as suppressed, using Throwable.addSuppressed.
 */
package app.error

import app.platform.PlatformStrategy

internal open class SuppressingStrategy : PlatformStrategy() {
    override fun addSuppressed(cause: Throwable, exception: Throwable) {
        cause.addSuppressed(exception)
    }
}
