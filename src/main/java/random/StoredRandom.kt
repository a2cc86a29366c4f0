/*
 * Supplies the Random held by its own RandomHolder, fetched on every access.
 */
package random

import java.util.Random

class StoredRandom : RandomSource() {
    private val storage: RandomHolder = RandomHolder()

    override val random: Random
        get() = storage.get()
}
