package random

import java.io.Serializable

/**
 * A random integer generator.
 */
abstract class RandomGenerator {
    /**
     * Generates a random integer value.
     *
     * @return a random integer value.
     */
    abstract fun nextInt(): Int

    /**
     * The default implementation of this class.
     */
    companion object Default : RandomGenerator(), Serializable {
        /**
         * The default [RandomGenerator] instance.
         */
        private val defaultInstance: RandomGenerator = app.base.SuppressionHelper().getPlatform()

        /**
         * Every call forwards to the platform-supplied instance, so the companion keeps no random
         * state.
         */
        override fun nextInt(): Int = defaultInstance.nextInt()
    }
}
