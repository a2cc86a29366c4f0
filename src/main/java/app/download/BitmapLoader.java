/*
 * Delivers a Bitmap for an item to a ResultListener on the main thread, either by decoding a local
 * file or by enqueuing a download through the wrapped downloader. Subclasses supply the download
 * key and an optional file URI string. load tries the local file first and falls back to the
 * download. Both paths return a future tagged with the key's Uri.
 */
package app.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

abstract class BitmapLoader<T, U extends UriProvider> {

	private final AbstractDownloader<U, Bitmap> loader;

	protected BitmapLoader(@NonNull AbstractDownloader<U, Bitmap> loader) {
		this.loader = loader;
	}

	@NonNull
	protected abstract U createKey(@NonNull T item);

	@Nullable
	protected abstract String getFilePath(@NonNull T item);

	/**
	 * Decoding bounds only reads the header and allocates no pixels. BitmapFactory leaves outWidth
	 * and outHeight at -1 when the file is not a readable image, and an IOException while
	 * resolving the path also counts as invalid.
	 */
	private boolean isValidImage(@NonNull File file) {
		// サイズだけをデコードして、画像として読めるか確認する
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		try {
			BitmapFactory.decodeFile(file.getCanonicalPath(), options);
		} catch (IOException e) {
			return false;
		}
		return options.outHeight != -1 && options.outWidth != -1;
	}

	private static void notifyError(ResultListener listener, Throwable e) {
		listener.onError(e);
	}

	private static void notifyResult(ResultListener listener, Bitmap result) {
		listener.onResult(result);
	}

	@NonNull
	public UriBitmapFuture load(@NonNull Context context, @NonNull T item,
	                            @NonNull FileBitmapDecoder decoder,
	                            @NonNull ResultListener listener) {

		final Handler mainHandler = new Handler(context.getMainLooper());
		U key = createKey(item);
		String path = getFilePath(item);

		if (path != null) {
			// 📁ローカルにファイルがあれば直接アクセス
			try {
				// The string must be a URI, such as a file: URI. One that fails to parse goes
				// straight to the download below, and a path that is not a valid image file is
				// deleted first.
				File file = new File(new URI(path));
				if (file.isFile() && isValidImage(file)) {
					return new UriBitmapFuture(loader.submit(() -> decodeAndNotify(decoder, file, mainHandler, listener)), key.getUri());
				} else {
					file.delete();
				}
			} catch (URISyntaxException e) {
			}
		}
		return new UriBitmapFuture(loader.enqueue(key, decoder, new LoadCallback<U, Bitmap>() {

			private static void notifyError(ResultListener listener, Throwable e) {
				listener.onError(e);
			}

			private static void notifyResult(ResultListener listener, Bitmap result) {
				listener.onResult(result);
			}

			@Override
			public void onError(@NonNull U source, @NonNull LoadResult result) {
				Throwable e = result.getError();
				// An error result that carries no Throwable is not forwarded to the listener.
				if (e != null) {
					mainHandler.post(() -> notifyError(listener, e));
				}
			}

			@Override
			public void onLoaded(@NonNull U source, @Nullable Bitmap result) {
				mainHandler.post(() -> notifyResult(listener, result));
			}
		}), key.getUri());
	}

	/**
	 * On failure the listener gets onError and then onResult(null), and the Throwable is rethrown
	 * so the submitted future fails. On success the bitmap is posted and also returned as the
	 * future's value.
	 */
	private static Bitmap decodeAndNotify(FileBitmapDecoder decoder, File file,
	                                      Handler handler, ResultListener listener) {
		// ⚠️handler.post()の引数を見ると分かる通り、ハンドラはRunnableをメッセージとしてキューに入れるだけです。つまりRunnableはまだ実行されていません！
		final Bitmap bitmap;
		try {
			bitmap = decoder.decodeFile(file);
		} catch (Throwable e) {
			try {
				// ロードエラー時はそちらを通知
				handler.post(() -> notifyError(listener, e));
				throw e;
			} finally {
				// エラー時も結果としてnullを通知
				handler.post(() -> notifyResult(listener, null));
			}
		}
		// デコード済みのBitmapを通知
		handler.post(() -> notifyResult(listener, bitmap));
		return bitmap;
	}
}
