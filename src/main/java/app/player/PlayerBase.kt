package app.player

import android.content.Context

/**
 * This holds the context and the callback shared by player subclasses.
 */
public abstract class PlayerBase(context: Context, listener: PlaybackCallback) {
    val context: Context
    private val listener: PlaybackCallback
    /**
     * Null until a user of the player sets it, so readers must handle null.
     */
    var errorListener: ErrorCallback? = null

    init {
        this.context = context
        //　通知用オブジェクトを受け取る
        this.listener = listener
    }

    /**
     * エラー発生時の処理を記述するインタフェース
     */
    interface ErrorCallback {
        /**
         * プレイヤーエラー発生時にコールする
         * @param msg エラーメッセージ
         * @param e　実際発生したExceptionオブジェクト
         */
        fun onError(msg: String?, e: Exception?)

        /**
         * プレイヤーエラー発生時にコールする
         * @param msg エラーメッセージ
         * @param e 　実際発生したExceptionオブジェクト
         */
        fun onPlaybackError(msg: String?, e: Exception?)
    }

    /**
     * 再生時の通知の処理を記述するインタフェース
     */
    interface PlaybackCallback {
        /**
         * プレイヤーの再生開始時にコールする
         */
        fun onPlaybackStarted()

        /**
         * プレイヤーの再生終了後にコールする
         */
        fun onPlaybackEnded()
    }
}
