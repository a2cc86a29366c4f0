/*
 * Builds the addresses of in-app web pages by appending each subclass's fixed path to the base
 * URL. The application returns that base URL each time getUrl is called.
 */
package app.coin

import jp.quameto.anitrip.ButaimeguriApplication

/**
 * アプリで表示するWebページのURLを定義するsealed class
 */
sealed class WebPage {

    /**
     * ベースとなるURLを返す
     */
    private val baseUrl: String
        get() = ButaimeguriApplication.getBaseApiUrl()

    /**
     * 最終的なURLを返す（ベースURLと各パスを結合）
     */
    fun getUrl(): String = baseUrl + path

    /**
     * 各ページのパス部分
     */
    abstract val path: String

    /** コインのヘルプページ */
    open class HelpCoinPage : WebPage() {
        /**
         * getUrl joins with no separator, so the base URL must end in a slash.
         */
        override val path: String = "help-coin.html"
    }

    /** 資金決済法に基づく表示のページ */
    open class ActOnSettlementPage : WebPage() {
        override val path: String = "act-on-settlement.html"
    }
}
