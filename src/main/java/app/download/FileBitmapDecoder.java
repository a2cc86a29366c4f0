/*
 * Turns a LoadResult into a Bitmap by passing its file to decodeFile, which subclasses override.
 * It stores the BitmapFactory options given at construction.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;

/**
 * {@link File}からBitmapを生成するクラスです🤔
 */
public class FileBitmapDecoder implements ResultHandler<Bitmap> {

	private final BitmapFactory.Options options;

	public FileBitmapDecoder(@Nullable BitmapFactory.Options options) {
		this.options = options;
	}

	@Nullable
	@Override
	public Bitmap handle(@NonNull LoadResult result) {
		// ファイルが指定されなかった場合は、nullを返却🙏
		File file = result.getFile();
		// A result with no file, such as a pure error result, yields null without calling
		// decodeFile.
		if (file == null) return null;
		// それ以外の場合、ファイルをBitmapに変換！
		return decodeFile(file);
	}

	/**
	 * サブクラスはこのメソッドを書いてください🙇
	 */
	@Nullable
	public Bitmap decodeFile(@NonNull File file) {
		throw null;
	}
}
