/*
 * Downloader that, when a download finishes, writes the downloaded file's URI under the item's id
 * in a store it opens for that one write.
 */
package app.download;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

import app.model.ArDetail;

public class CacheStoreWriter<T> extends AbstractDownloader<AlbumUriSource, T> {

	private final DownloadStoreFactory editorFactory;

	public CacheStoreWriter(@NonNull Context context,
	                        @NonNull DownloadStoreFactory editorFactory) {
		super(context);
		this.editorFactory = editorFactory;
	}

	@Override
	protected void onDownloadComplete(AlbumUriSource source, LoadResult result) {
		// The store is opened for each completion and closed by try-with-resources. A result
		// without a regular file stores null as the name.
		try (DownloadStore editor = editorFactory.create(getContext())) {
			ArDetail item = new ArDetail(source.getSource());
			File file = result.getFile();
			Uri uri = (file != null && file.isFile() ? Uri.fromFile(file) : null);
			editor.setName(item.getId(), (uri != null ? uri.toString() : null));
		}
	}
}
