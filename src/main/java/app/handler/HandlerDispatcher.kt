/*
 * Sealed base type for Handler-backed main-thread coroutine dispatchers.
 */
package app.handler

import kotlinx.coroutines.MainCoroutineDispatcher

sealed class HandlerDispatcher : MainCoroutineDispatcher()
