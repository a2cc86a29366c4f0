/*
 * Binds BitmapLoader to ArDetail items: the download key is an AlbumUriSource built from the item,
 * and the local file comes from the item's image file URI.
 */
package app.download;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ArDetail;

public class ItemBitmapLoader extends BitmapLoader<ArDetail, AlbumUriSource> {

	public ItemBitmapLoader(@NonNull AbstractDownloader<AlbumUriSource, Bitmap> loader) {
		super(loader);
	}

	@NonNull
	@Override
	protected AlbumUriSource createKey(@NonNull ArDetail item) {
		return new AlbumUriSource(item);
	}

	@Nullable
	@Override
	protected String getFilePath(@NonNull ArDetail item) {
		return item.getImageFileUri();
	}
}
