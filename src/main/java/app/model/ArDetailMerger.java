package app.model;

import androidx.annotation.NonNull;

import app.download.model.DownloadTaskUtils;

/**
 * Merges a fresh "myitem" entry into the stored row of the same id.
 */
public class ArDetailMerger {

    /**
     * The server's fields come from the new badge. The stored item file is kept unless its URL
     * changed, and the temp and thumbnail files unless the logos changed; changed files are
     * deleted, so their paths stay empty and the files download again.
     */
    @NonNull
    public static ArDetail merge(@NonNull ArDetail old, @NonNull Badge incoming) {
        ArDetail merged = new ArDetail(incoming);
        if (!DownloadTaskUtils.deleteIfUrlChanged(old, merged)) {
            merged.setLocalPath(old.getLocalPath());
        }
        if (!DownloadTaskUtils.deleteIfChanged(old, merged)) {
            merged.setTempPath(old.getTempPath());
            merged.setPreviewPath(old.getThumbnailPath());
        }
        merged.setSelected(old.isSelected());
        return merged;
    }
}
