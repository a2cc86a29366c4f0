/*
 * Holds a count of bytes done, a total and an optional error for one download; the two-argument
 * constructor leaves the error null.
 */
package app.download;

import androidx.annotation.Nullable;

public class DownloadProgress {
    private final Throwable error;
    private int bytesDone;
    private int bytesTotal;

    public DownloadProgress(int done, int total) {
        this(done, total, null);
    }
    public DownloadProgress(int done, int total, @Nullable Throwable e) {
        this.bytesDone = done;
        this.bytesTotal = total;
        this.error = e;
    }
}
