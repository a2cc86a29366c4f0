package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.DownloadProgress;
import app.download.MyItemFetcher;
import app.download.ShopItemsFragment;

import java.util.concurrent.Future;

/**
 * シーンリスト取得の共通処理を集約するユーティリティ。
 *
 * <p>タイムスタンプ指定時は {@link MyItemFetcher#load}、
 * 指定なしでは {@link MyItemFetcher#fetchAll} を呼び分ける共通ロジックを提供する。
 */
public class SceneFetchUtils {

    /**
     * シーンリストを取得する。
     *
     * @param fetcher   MyItemFetcher
     * @param updatedAt タイムスタンプ指定（null の場合は全件取得）
     * @return Future
     */
    @NonNull
    public static Future<DownloadProgress[]> fetchScenes(
            @NonNull MyItemFetcher fetcher,
            @Nullable Long updatedAt) {
        // Any non-null updatedAt, including 0, goes through load. Only null fetches
        // everything. A new ShopItemsFragment is passed on every call.
        return updatedAt != null
            ? fetcher.load(new ShopItemsFragment(), updatedAt)
            : fetcher.fetchAll(new ShopItemsFragment());
    }
}
