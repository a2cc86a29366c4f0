/*
 * Passes a label and message from log to write, whose body is empty.
 */
package app.user

object DebugLog {
    fun log(
        label: String,
        message: String
    ) {
        write(label, message)
    }

    private fun write(
        label: String,
        message: String
    ) = Unit.apply {
    }
}
