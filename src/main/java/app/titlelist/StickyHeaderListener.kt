package app.titlelist

import android.view.View

// 追従ヘッダーの設定を提供し、各種操作を行うコールバックリスナ
interface StickyHeaderListener {
    /**
     * 指定した位置のビューが追従ヘッダーかを判定
     */
    fun isStickyHeader(position: Int): Boolean

    /**
     * ヘッダに表示するビューのレイアウトを取得
     */
    fun getHeaderLayout(position: Int): Int

    /**
     * ヘッダーのビューに内容を設定
     */
    fun bindStickyHeader(view: View?, position: Int)

    /**
     * ヘッダー用レイアウトの位置を取得
     */
    fun findHeaderPosition(position: Int): Int
}
