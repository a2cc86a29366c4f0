/*
 * Immutable outcome of one download, holding a response code, the written file and any error.
 * Either of the last two may be null.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * サムネイルの取得の結果です。
 * 成功時は{@code File}が帰ってきます。
 * 失敗時は{@code Throwable}が帰ってきます。
 */
public class LoadResult {

	/** 応答コード */
	private final int code;
	/** 書き込み先のファイル */
	private final File file;
	/** 発生エラー */
	private final Throwable error;

	/**
	 * 成功時は、{code=0, file=ファイル, error=null}という情報を回収します。
	 */
	LoadResult(@NonNull File file) { this(0, file, null); }

	/**
	 * エラー発生時は、{code=0, file=null, error}という情報を回収します。
	 */
	LoadResult(@NonNull Throwable error) { this(0, (File) null, error); }

	/**
	 * {code=0, file=ファイル, error}という情報を回収します。
	 */
	LoadResult(@NonNull File file, @NonNull Throwable error) { this(0, file, error); }

	/**
	 * Code-specific form for success. Because the file may be null, a result can carry neither a
	 * file nor an error.
	 */
	LoadResult(int code, @Nullable File file) { this(code, file, null); }

	LoadResult(int code, @NonNull Throwable error) { this(code, (File) null, error); }

	/**
	 * Every constructor funnels here, and a result with both a file and an error set is allowed.
	 */
	LoadResult(int code, @Nullable File file, @Nullable Throwable error) {

		this.code = code; // 応答コード
		this.file = file; // 書き込み先のファイル
		this.error = error; // 発生エラー
	}

	@Nullable
	public File getFile() {
		return file;
	}

	@Nullable
	public Throwable getError() {
		return error;
	}
}
