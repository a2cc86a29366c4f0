/*
 * Starts coroutines through kotlinx's internal resumeCancellableWith, which needs the opt-in
 * above, so the first step runs via the context's interceptor and respects cancellation. If
 * starting throws, the failure is handed to the completion continuation and then rethrown to the
 * caller.
 */
@file:OptIn(InternalCoroutinesApi::class)

package app.coroutines

import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.internal.resumeCancellableWith
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted

object CoroutineStarter {
    @JvmStatic
    fun startCoroutine(
        continuation: Continuation<Unit>,
        completion: Continuation<*>
    ) {
        try {
            continuation.intercepted().resumeCancellableWith(Result.success(Unit))
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    @JvmStatic
    fun <R, T> startCoroutineCancellable(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>,
        onCancellation: ((Throwable) -> Unit)? = null
    ) {
        try {
            block.createCoroutineUnintercepted(receiver, completion)
                .intercepted()
                .resumeCancellableWith(Result.success(Unit), onCancellation)
        } catch (e: Throwable) {
            resumeWithException(completion, e)
        }
    }

    /**
     * Reports a failure while starting to [completion] and rethrows it.
     */
    private fun resumeWithException(completion: Continuation<*>, e: Throwable) {
        // Completion is resumed first so that whatever waits on it learns of the failure, and the
        // rethrow still reaches the caller.
        completion.resumeWith(Result.failure(e))
        throw e
    }
}
