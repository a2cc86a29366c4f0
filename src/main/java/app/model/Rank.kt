/*
 * Defines three rank variants that fix the levels 1, 2 and 3; the companion holds one instance of
 * each in a private list.
 */
package app.model

sealed class Rank {
    abstract val level: Int

    open class RankOne : Rank() {
        override val level: Int = 1
    }

    open class RankTwo : Rank() {
        override val level: Int = 2
    }

    open class RankThree : Rank() {
        override val level: Int = 3
    }

    companion object {
        private val ranks = listOf(RankOne(), RankTwo(), RankThree())
    }
}
