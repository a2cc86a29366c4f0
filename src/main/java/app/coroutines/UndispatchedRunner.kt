/*
 * Runs suspend blocks straight on the calling thread instead of through a dispatcher, using
 * kotlinx.coroutines internals, hence the suppressed visibility checks. startUndispatched reports
 * the outcome to a completion continuation, while runUndispatched returns the outcome or
 * COROUTINE_SUSPENDED to its own caller.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.coroutines

import kotlinx.coroutines.COMPLETING_WAITING_CHILDREN
import kotlinx.coroutines.CompletedExceptionally
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlinx.coroutines.internal.restoreThreadContext
import kotlinx.coroutines.internal.updateThreadContext
import kotlinx.coroutines.unboxState
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

object UndispatchedRunner {
    /**
     * Starts [block] immediately in the current thread, without dispatching,
     * within the context of [completion].
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <R, T> startUndispatched(
        block: suspend R.() -> T,
        receiver: R,
        completion: Continuation<T>
    ) {
        val curContinuation = probeCoroutineCreated(completion)
        val result = try {
            val context: CoroutineContext = completion.context
            // Installs the completion context's thread-bound elements for the synchronous part of
            // block; the finally below restores the old ones even when block throws.
            val oldValue: Any? = updateThreadContext(context, null)
            try {
                (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, curContinuation)
            } finally {
                restoreThreadContext(context, oldValue)
            }
        } catch (e: Throwable) {
            // The failure goes to the continuation and is not rethrown, unlike in
            // CoroutineStarter.
            curContinuation.resumeWith(Result.failure(e))
            return
        }
        // COROUTINE_SUSPENDED means block will resume curContinuation itself later; any other
        // value is the finished result, delivered right now.
        if (result !== COROUTINE_SUSPENDED) {
            curContinuation.resumeWith(Result.success(result as T))
        }
    }

    /**
     * Runs [block] in [scope] without dispatching and returns its result,
     * or [COROUTINE_SUSPENDED] while it or its children are still running.
     */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T, R> runUndispatched(
        scope: ScopeCoroutine<T>,
        receiver: R,
        block: suspend R.() -> T
    ): Any? {
        val state = try {
            (block as Function2<R, Continuation<T>, Any?>).invoke(receiver, scope)
        } catch (e: Throwable) {
            CompletedExceptionally(e)
        }
        return when {
            state === COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
            else -> {
                // If child coroutines are still running, the scope finishes later and the caller
                // gets COROUTINE_SUSPENDED; an exceptional final state is rethrown, and anything
                // else is unboxed and returned.
                val result = scope.makeCompletingOnce(state)
                when {
                    result === COMPLETING_WAITING_CHILDREN -> COROUTINE_SUSPENDED
                    result is CompletedExceptionally -> throw result.cause
                    else -> result.unboxState()
                }
            }
        }
    }
}
