package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * サムネイルの取得のコールバックです。
 */
public interface LoadCallback<TItem, TResult> {
	/**
	 * ロードの結果{@link LoadResult}を受け取ります。
	 */
	void onError(@NonNull TItem item, @NonNull LoadResult result);

	/**
	 * ロードしたあとに発行されます。
	 */
	void onLoaded(@NonNull TItem item, @Nullable TResult result);
}
