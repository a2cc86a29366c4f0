package random

import java.util.Random

/**
 * A [RandomGenerator] that draws every value from the [Random] its subclass supplies.
 */
abstract class RandomSource : RandomGenerator() {
    abstract val random: Random

    override fun nextInt(): Int = random.nextInt()
}
