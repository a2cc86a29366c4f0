/*
 * Supplies the calling thread's ThreadLocalRandom, looked up anew on every access of random.
 */
package random.local

import random.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class CurrentRandom : RandomSource() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
