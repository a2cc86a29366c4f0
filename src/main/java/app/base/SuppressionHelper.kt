package app.base

import java.lang.reflect.Method
import random.RandomGenerator
import random.StoredRandom

/**
 * Provides access to [Throwable]s APIs.
 */
internal open class SuppressionHelper {

    /**
     * Adds [exception] to the exceptions that were
     * **suppressed** in order to deliver [cause].
     *
     * @param cause the exception that receives the suppressed exception.
     * @param exception the exception that is added as **suppressed**.
     */
    open fun addSuppressed(cause: Throwable, exception: Throwable) {
        // When no matching method was found this call does nothing, so exception is silently
        // dropped. Errors thrown by the method itself arrive wrapped in InvocationTargetException.
        ThrowableMethods.addSuppressedMethod?.invoke(cause, exception)
    }

    /**
     * Returns the default random number generator.
     */
    open fun getPlatform(): RandomGenerator = StoredRandom()

    /**
     * Holds reflected methods of [Throwable] class.
     */
    private object ThrowableMethods {

        // Public methods, inherited ones included, looked up once when this object is first used.
        private val methods = Throwable::class.java.methods

        /**
         * [Throwable.addSuppressed] method or `null` if not exists.
         */
        @JvmField
        val addSuppressedMethod: Method? = methods.firstOrNull { method ->
            method.name == "addSuppressed" &&
                    method.parameterTypes.singleOrNull() == Throwable::class.java
        }

        /**
         * [Throwable.getSuppressed] method or `null` if not exists.
         */
        @JvmField
        val getSuppressedMethod: Method? = methods.firstOrNull { method ->
            method.name == "getSuppressed"
        }
    }
}
