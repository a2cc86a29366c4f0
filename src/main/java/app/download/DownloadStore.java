/*
 * Declares persistent storage for download requests and their ArDetail records: batches go in
 * through array inserts, come back as ItemList collections (all, by page, failed or pending), and
 * single records are edited field by field by int id.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.model.ArDetail;
import app.model.DownloadRequest;

import java.io.Closeable;

public interface DownloadStore extends Closeable {

    public @NonNull ItemList<DownloadRequest> loadRequests();
    public void insertRequests(@NonNull DownloadRequest[] requests);
    public void insertItems(@NonNull ArDetail[] arDetails);

    public void setPath(int id, @Nullable String path);
    public void setName(int id, @Nullable String name);
    public void setDescription(int id, @Nullable String description);

    public @NonNull ItemList<ArDetail> loadAll();
    public @NonNull
    ItemList<ArDetail> loadPage(int page);
    public @NonNull ItemList<ArDetail> loadFailed();
    public @NonNull ItemList<ArDetail> loadPending();

    public Long getMaxId();

    /**
     * Overriding close without a throws clause lets callers close a store without handling the
     * IOException that Closeable declares.
     */
    @Override
    public void close();

    @Nullable
    public ArDetail getItem(int id);
    public void clearAll();
}
