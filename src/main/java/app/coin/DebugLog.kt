/*
 * Routes each log call's tag and message through one private write step.
 */
package app.coin

object DebugLog {
    private fun write(tag: String, message: String) {
    }

    fun log(tag: String, message: String) {
        write(tag, message)
    }
}
