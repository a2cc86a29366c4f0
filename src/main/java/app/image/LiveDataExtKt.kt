/*
 * Wraps a receive channel as ChannelLiveData, with an optional initial value that defaults to
 * none.
 */
package app.image

import androidx.lifecycle.LiveData
import kotlinx.coroutines.channels.ReceiveChannel

public fun <T>ReceiveChannel<out T>.toLiveData(
    onClearHooks: MutableList<() -> Unit>,
    initial: T? = null,
): LiveData<T> {
    return ChannelLiveData(initial, onClearHooks, this)
}
