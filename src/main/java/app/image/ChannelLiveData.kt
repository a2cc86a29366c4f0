/*
 * Turns a coroutine channel into LiveData: a coroutine on the main looper posts each received
 * element as the new value, and a hook that cancels this coroutine is added to the caller's list.
 */
package app.image

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

public class ChannelLiveData<T>(
    initialValue: T?,
    onClearHooks: MutableList<() -> Unit>,
    channel: ReceiveChannel<out T>,
) : LiveData<T>(), CoroutineScope {
    private val scope = GlobalScope

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        // A null initial value leaves the LiveData unset until the first element arrives.
        if (initialValue != null) {
            value = initialValue
        }
        val job = launch(Handler(Looper.getMainLooper()).asCoroutineDispatcher()) {
            // The loop runs until the channel closes or a hook cancels the job.
            for (m in channel) {
                emitValue(m)
            }
        }
        onClearHooks.add {
            job.cancel()
        }
    }

    private fun emitValue(value: T) {
        postValue(value)
    }
}
