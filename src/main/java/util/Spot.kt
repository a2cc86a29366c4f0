package util

import kotlinx.coroutines.channels.ConflatedBroadcastChannel
import kotlinx.coroutines.channels.ReceiveChannel

/**
 * Holds the latest value; each subscription to flow starts with it and receives every later one.
 */
class Spot<T>(initial: T) {
    private val channel = ConflatedBroadcastChannel(initial)

    val value: T
        get() = channel.value

    val flow: ReceiveChannel<T>
        get() = channel.openSubscription()

    suspend fun emit(value: T) {
        channel.send(value)
    }
}
