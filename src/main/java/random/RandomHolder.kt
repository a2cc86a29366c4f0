package random

import java.util.Random

/**
 * Gives each thread its own [Random], made on that thread's first [get].
 */
class RandomHolder : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
