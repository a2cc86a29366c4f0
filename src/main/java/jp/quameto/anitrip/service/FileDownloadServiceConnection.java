/*
 * Client side of the download service connection. On connect it registers one listener and then
 * sends every pending request that has not been sent yet. A completion removes the request from
 * pendingDownloads by its key and calls onDownloadComplete, which subclasses override. Access to
 * pendingDownloads and service is synchronized on this object.
 */
package jp.quameto.anitrip.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import app.util.Logger;

import java.util.LinkedHashMap;
import java.util.Map;

public class FileDownloadServiceConnection implements ServiceConnection {

    private static final String TAG = FileDownloadServiceConnection.class.getSimpleName();

    /**
     * queued marks a request that has already been sent, so a later reconnect does not send it
     * again.
     */
    protected static class DownloadRequest {
        public String url;
        public String path;
        public int retryCount;
        public boolean queued;
    }

    protected IFileDownloadService service;
    /**
     * Keyed by the download URL, which is also the key the listener receives back; LinkedHashMap
     * sends requests in insertion order.
     */
    protected Map<String, DownloadRequest > pendingDownloads = new LinkedHashMap<>();

    @Override
    public synchronized void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Logger.debug(TAG, "onServiceConnected");
        // A direct cast instead of asInterface, which holds when the binder is the service's own
        // object in the same process.
        service = (IFileDownloadService) iBinder;
        try {
            service.registerListener(new FileDownloadCompleteListener.Stub() {
                @Override
                public void onFileDownloaded(String key, boolean success) {
                    // Callbacks arrive on binder threads, so the connection is locked before the
                    // map is touched.
                    synchronized (FileDownloadServiceConnection.this) {
                        if (pendingDownloads.remove(key) == null) {
                            Logger.warn(TAG, "unknown download has completed: " + key);
                        }
                        FileDownloadServiceConnection.this.onDownloadComplete(key, success);
                    }
                }
            });
            for (DownloadRequest dq : pendingDownloads.values()) {
                if (!dq.queued) {
                    this.service.download(dq.url, dq.path, dq.retryCount);
                    dq.queued = true;
                }
            }
        } catch (RemoteException e) {
            Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Hook for subclasses, called under this object's lock after the request has been removed from
     * the map.
     */
    protected void onDownloadComplete(String key, boolean success) {

    }

    @Override
    public synchronized void onServiceDisconnected(ComponentName componentName) {
        Logger.debug(TAG, "onServiceDisconnected");
        this.service = null;
    }
}
