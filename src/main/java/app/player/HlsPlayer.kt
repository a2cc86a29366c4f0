/*
 * Plays an HLS stream with ExoPlayer and turns its state changes into PlayerBase callbacks. load()
 * drops any previous player, builds a new one with the shared PlayerListener and starts playback
 * as soon as it is ready. PlayerListener reports start, end and errors, and rewinds the player
 * when playback ends. reset() only stops and rewinds, while release() also frees the ExoPlayer.
 */
package app.player

import android.content.Context
import android.net.Uri
import app.player.PlayerBase.PlaybackCallback
import app.util.Logger
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource
import com.google.android.exoplayer2.util.Util
import jp.quameto.anitrip.R

class HlsPlayer(context: Context, listener: PlaybackCallback) : PlayerBase(context, listener) {
    private var player: ExoPlayer? = null
    /**
     * Created once and attached to every player that load() builds.
     */
    private val playerListener: Player.Listener = PlayerListener(listener, this, context)

    fun release() {
        reset()
        if (player != null) {
            player!!.release()
        }
    }

    /**
     * In ExoPlayer, state 3 is STATE_READY and state 2 is STATE_BUFFERING.
     */
    val isReadyOrBuffering: Boolean
        /**
         * 準備完了または、バッファリング中であるかを取得します。
         * @return Boolean
         */
        get() = player != null && (player!!.playbackState == 3 || player!!.playbackState == 2)

    /**
     * プレイヤーにメディアを読込します。
     * @param url メディアファイルURL
     */
    fun load(url: String?) {
        // Frees the previous instance before a new one is built.
        release()
        val factory = DefaultHttpDataSource.Factory().setUserAgent(Util.getUserAgent(context, "Butaimeguri"))
        val source: HlsMediaSource =
            HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(url))
        player = SimpleExoPlayer.Builder(context).build()
        player?.addListener(playerListener)
        player?.setMediaSource(source)
        player?.prepare()
        // Playback then begins on its own when the ready state is reached, which triggers
        // onPlaybackStarted.
        player?.playWhenReady = true
    }

    /**
     * プレイヤーの状態を初期化します。
     */
    fun reset() {
        if (player != null) {
            player!!.stop()
            player!!.seekTo(0)
        }
    }

    class PlayerListener(
        private val listener: PlaybackCallback,
        private val player: HlsPlayer,
        private val context: Context
    ) : Player.Listener {
        public override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            // The values follow ExoPlayer's state constants: 1 idle, 2 buffering, 3 ready, 4
            // ended.
            when (playbackState) {
                1 -> {}
                2 -> {}
                3 -> if (playWhenReady) {
                    listener.onPlaybackStarted()
                }

                // The player is rewound only if it was set to play, but onPlaybackEnded fires
                // either way.
                4 -> {
                    if (playWhenReady) {
                        // 再生終了したので、プレイヤーを初期化
                        player.reset()
                    }
                    listener.onPlaybackEnded()
                }

                else -> {
                    // errorListener may be unset; in that case the unknown state is only logged.
                    player.errorListener?.onError(
                        context.getString(R.string.toast_player_error_unknown),
                        null
                    )
                    Logger.warn("ButaimeguriExoPlayer", "Unknown playback state: $playbackState")
                }
            }
        }

        public override fun onPlayerError(error: PlaybackException) {
            Logger.error("ButaimeguriExoPlayer", "onPlayerError", error)
            player.errorListener?.onPlaybackError(
                context.getString(R.string.toast_player_playing_error),
                error
            )
        }
    }

    companion object
}
