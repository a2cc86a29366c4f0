/*
 * Plays an HLS stream for one Badge item through ExoPlayer and exposes its state to the UI as
 * LiveData. Every change runs in a coroutine on the main-looper dispatcher, so player calls and
 * Spot emissions happen one after another on the main thread. configure picks the item, resetting
 * when it changes, then play either resumes the existing player or builds a new one.
 * updateTimeTask polls the player to refresh the elapsed text, remaining text and percent
 * progress. Reaching the end rewinds and pauses, and onCleared releases the player, stops polling
 * and runs the collected cleanup actions.
 */
package app.player2

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.image.toLiveData
import app.model.Badge
import app.util.Logger
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.android.asCoroutineDispatcher
import kotlinx.coroutines.launch
import util.Spot

class VoicePlayerViewModel : ViewModel() {

    companion object {
        private val TAG = VoicePlayerViewModel::class.java.simpleName
    }

    private var player: ExoPlayer? = null

    /**
     * Passed to every toLiveData call and invoked one by one in onCleared.
     */
    private val cleanupActions = mutableListOf<() -> Unit>()
    private val job = SupervisorJob()
    /**
     * SupervisorJob keeps one failing launched coroutine from cancelling the others. The
     * main-looper dispatcher means the player is built and used on the same thread.
     */
    private val scope = CoroutineScope(Handler(Looper.getMainLooper()).asCoroutineDispatcher() + job)

    private val itemState = Spot<Badge?>(null)
    private val positionText = Spot<String>("00:00")
    private val durationText = Spot<String>("00:00")
    private val progressState = Spot<Int>(0)
    private val playbackState = Spot<PlayerState>(PlayerState.IDLE)
    private val errorState = Spot<PlaybackException?>(null)

    val itemLive: LiveData<Badge?> = itemState.flow.toLiveData(cleanupActions)
    val positionTextLive = positionText.flow.toLiveData(cleanupActions)
    val durationTextLive = durationText.flow.toLiveData(cleanupActions)
    val progressLive = progressState.flow.toLiveData(cleanupActions)
    val stateLive = playbackState.flow.toLiveData(cleanupActions)
    val errorLive: LiveData<PlaybackException?> = errorState.flow.toLiveData(cleanupActions)

    // Private

    private fun formatTime(time: Long, append: Boolean): String {
        val value: String

        // time is in seconds. Zero or negative gives "00:00" without the dash, even when append is
        // true. For example, 125 gives "02:05", or "–02:05" when appended, and 6000 gives
        // "100:00".
        if (time <= 0) {
            return "00:00"
        } else {
            val min = abs(time / 60)
            val sec = abs(time % 60)
            value = if (min < 100)
                String.format("%02d:%02d", min.toInt(), sec.toInt())
            else
                String.format("%d:%02d", min.toInt(), sec.toInt())
        }

        return if (append)
            "\u2013$value"
        else value
    }

    // Public

    val isPlaying: Boolean
        get() = playbackState.value == PlayerState.PLAYING

    private fun releasePlayer() {
        player?.stop()
        player?.release()
        // Nulling the player makes the next play build a fresh player instead of resuming.
        player = null
    }

    private fun clearPlayer() =
            scope.launch {
                releasePlayer()
                playbackState.emit(PlayerState.DISPOSE)
            }

    private val playerListener = object : Player.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, state: Int) {
            when(state) {
                Player.STATE_ENDED -> {
                    // At the end of the stream the player pauses and rewinds, so the next play
                    // resumes the same item from the start.
                    seekToZero()
                }
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.error(TAG, "onPlayerError", error)
            scope.launch {
                errorState.emit(error)
            }
        }
    }

    fun configure(item: Badge, context: Context) = scope.launch {
        // join waits for the release, so play then finds no player and builds one for the new
        // item's uri. The same item keeps its player.
        if (itemState.value != item) reset().join()
        itemState.emit(item)
        play(context)
    }

    fun pause() = scope.launch {
        player?.playWhenReady = false
        playbackState.emit(PlayerState.IDLE)
    }

    /**
     * Resumes an existing player instead of building a new one. Does nothing if it is already
     * playing or if the item has no itemUri.
     */
    fun play(context: Context) = scope.launch {
        if (player?.isPlaying == true) {
            return@launch
        }

        // This resume path keeps the current position and does not start a second polling loop.
        if (player != null) {
            player?.playWhenReady = true
            playbackState.emit(PlayerState.PLAYING)
            return@launch
        }

        // If there is no item or it has a null itemUri, nothing is built and the state is left
        // unchanged.
        itemState.value?.itemUri?.let {
            val dataSourceFactory = DefaultHttpDataSource.Factory().setUserAgent(
                    Util.getUserAgent(context, "Butaimeguri")
            )
            val uri = Uri.parse(it)
            val hlsMediaSource = HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri)

            player = SimpleExoPlayer.Builder(context).build()
            player?.setMediaSource(hlsMediaSource)
            player?.prepare()
            player?.addListener(playerListener)
            player?.playWhenReady = true

            playbackState.emit(PlayerState.PLAYING)

            // reset and onCleared remove this callback before dropping the handler.
            handler = Handler(Looper.getMainLooper())
            handler?.post(updateTimeTask)
        }
    }

    fun reset() = scope.launch {
        releasePlayer()
        positionText.emit("00:00")
        durationText.emit("00:00")
        progressState.emit(0)
        playbackState.emit(PlayerState.IDLE)
        handler?.removeCallbacks(updateTimeTask)
        handler = null
    }

    private var handler: Handler? = null

    fun seek(toProgress: Int) = scope.launch {
        player?.run {
            // toProgress is a percent. With a duration of 200000 ms, 25 maps to 50000 ms, which
            // shows "00:50" elapsed and "–02:30" remaining.
            val newPosition = toProgress * (duration.toFloat() / 100) // milliseconds
            val position = formatTime(((duration / 1000) - (newPosition / 1000)).toLong(), true)
            val newPositionString = formatTime(newPosition.toLong() / 1000, false)
            positionText.emit(newPositionString)
            durationText.emit(position)
            seekTo(newPosition.toLong())
        }
    }

    override fun onCleared() {
        super.onCleared()
        clearPlayer()
        // clearPlayer only launches the release, but polling stops immediately here.
        handler?.removeCallbacks(updateTimeTask)
        handler = null
        cleanupActions.forEach {
            it()
        }
    }

    private fun seekToZero() = scope.launch {
        pause()
        seek(0)
        // This is set separately because seek updates only the two texts, not the progress.
        progressState.emit(0)
    }

    // Refreshes the elapsed time, remaining time and progress every 100 ms while playing.
    private val updateTimeTask = object : Runnable {
        override fun run() {
            scope.launch {
                // The update is skipped while paused, but the repost below sits outside the
                // coroutine, so polling continues until the handler is removed.
                if (player?.isPlaying != true) return@launch

                val position = player?.currentPosition ?: 0L
                val duration = player?.duration ?: 0L
                val positionInSec = position / 1000
                val durationInSec = duration / 1000

                // For example, 30000 ms of 120000 ms gives 25.
                val newProgress = (((position.toFloat() / duration) * 100).toInt())
                positionText.emit(formatTime(positionInSec, false))
                durationText.emit(formatTime(durationInSec - positionInSec, true))
                progressState.emit(newProgress)
            }
            handler?.postDelayed(this, 100)
        }
    }

}
