/*
 * Bound and started Android service that downloads URLs to files on a fixed pool of eight
 * maximum-priority threads and reports each outcome to registered listeners. Work enters through
 * BinderImpl.download, either from a bound client or from onStartCommand with two retries, and
 * download queues downloadFile on the executor. downloadFile writes into a .tmp sibling, renames
 * it over the target, and on failure re-enters download with one fewer retry. notifyComplete then
 * broadcasts the key and success flag to the listeners. Request headers are taken from the bind
 * intent and apply to every download after that.
 */
package jp.quameto.anitrip.service;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import app.util.AppUtils;
import app.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FileDownloadService extends Service {
    private static final String TAG = FileDownloadService.class.getSimpleName();

    /**
     * One binder is returned to every client, so all clients share one listener list.
     */
    protected final BinderImpl binder = new BinderImpl();
    /**
     * Headers added to every connection; this is written in onBind and read by pool threads, and
     * null means no extra headers.
     */
    protected Map<String, String> requestProperties;
    /**
     * Created in onCreate and set to null once shutdown completes; download depends on it still
     * accepting tasks.
     */
    protected ExecutorService executor;

    protected class BinderImpl extends IFileDownloadService.Stub {
        /**
         * RemoteCallbackList drops listeners whose process dies and matches unregister calls by
         * binder.
         */
        protected final RemoteCallbackList<FileDownloadCompleteListener> listeners = new RemoteCallbackList<>();

        @Override
        public void registerListener(FileDownloadCompleteListener listener) {
            listeners.register(listener);
        }

        @Override
        public void unregisterListener(FileDownloadCompleteListener listener) {
            listeners.unregister(listener);
        }

        @Override
        public void download(String key, String file, int retryCount) {
            // Validates on the caller's thread and returns at once, and the transfer runs on the
            // pool. Debuggable builds append "?debug" to the URL, while listeners still receive
            // the original key.
            try {
                if (key == null) {
                    throw new NullPointerException("key_url is required");
                }
                URL url = new URL(key + (AppUtils.isDebuggable(FileDownloadService.this) ? "?debug" : ""));
                if (file == null) {
                    throw new NullPointerException("key_file is required");
                }
                final File file0 = new File(file);
                final File file1 = new File(file + ".tmp");
                // The lambda passes key and path along so that a retry can resubmit through this
                // same method.
                executor.submit(() -> downloadFile(url, file0, file, retryCount, key, file1));
            } catch (MalformedURLException e) {
                // A malformed key is rethrown unchecked, and no listener is notified for it.
                throw new RuntimeException(e);
            }
        }

        /**
         * Runs on a pool thread; file is the target, file2 the .tmp staging file, and path the
         * target path kept for retries. Each attempt ends either in notifyComplete or in a
         * resubmission, so retryCount 2 allows at most three attempts: two 500 responses followed
         * by a 200 give one success notification.
         */
        private void downloadFile(URL url, File file, String path, int retryCount, String key, File file2) {
            Logger.debug(TAG, "downloading " + url + " to " + file);
            // This stays false unless the attempt hands over to a retry, and only then does the
            // finally block skip deleting the staging file.
            boolean retrying = false;
            try {
                boolean downloaded = false;
                URLConnection con = url.openConnection();
                // Both timeouts are 10 seconds; a timeout throws and the catch block treats it as
                // a failed attempt.
                con.setConnectTimeout(10000);
                con.setReadTimeout(10000);
                if (requestProperties != null) {
                    for (Map.Entry<String, String> entry : requestProperties.entrySet()) {
                        con.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                }
                if (con instanceof HttpURLConnection) {
                    HttpURLConnection con1 = (HttpURLConnection) con;
                    int responseCode;
                    // For an existing target, the request is made conditional on the file's
                    // modification time, which earlier downloads took from the server; a 304
                    // leaves the file as it is and counts as success.
                    if (file.exists()) {
                        con1.setIfModifiedSince(file.lastModified());
                        if ((responseCode = con1.getResponseCode()) == 304) {
                            Logger.debug(TAG, "already up to date: " + file);
                            notifyComplete(key, true);
                            return;
                        }
                    } else {
                        responseCode = con1.getResponseCode();
                    }
                    if (responseCode != 200) {
                        Logger.warn(TAG, "unexpected response code: " + responseCode + ": " + url);
                        // A 404 is final whatever retryCount is: the stale local copy is removed
                        // and no retry is made.
                        if (responseCode == 404) {
                            if (file.exists()) {
                                if(!file.delete()) {
                                    Logger.error(TAG, "Delete directory failed.");
                                }
                            }
                            notifyComplete(key, false);
                            return;
                        }
                        // Other non-200 codes retry while retryCount is above zero.
                        if (retryCount == 0) {
                            notifyComplete(key, false);
                            return;
                        }
                        retrying = true;
                        download(key, path, retryCount - 1);
                        return;
                    }
                }
                // Both non-HTTP connections and HTTP 200 responses reach this point.
                try (InputStream in = con.getInputStream()) {
                    if(!file.getParentFile().exists()) {
                        if(!file.getParentFile().mkdirs()) {
                            Logger.error(TAG, "Make directry failed.");
                        }
                    }
                    int n;
                    int size = 0;
                    byte[] buf = new byte[8192];
                    // Bytes go to the staging file, so a transfer that breaks off never overwrites
                    // the existing target.
                    try (OutputStream out = new FileOutputStream(file2)) {
                        while ((n = in.read(buf)) != -1) {
                            size += n;
                            out.write(buf, 0, n);
                        }
                    }
                    Logger.debug(TAG, "downloaded " + size + " bytes to " + file);
                    long lastModified = con.getLastModified();
                    // the rename below carries the server time over to the target file
                    if (lastModified != 0 && !file2.setLastModified(lastModified)) {
                        Logger.error(TAG, "Setting last modified time failed");
                    }
                }
                // renameTo reports failure only by returning false, so the failure is turned into
                // an exception and the catch block cleans up and retries.
                downloaded = file2.renameTo(file);
                if (!downloaded) {
                    throw new Exception("failed to rename " + file2 + " to " + file);
                }
                notifyComplete(key, true);
            } catch (Throwable e) {
                Logger.error(TAG, e.getMessage(), e);
                if (file2.exists() && !file2.delete()) {
                    Logger.error(TAG, "File deletion failed.");
                }
                if (retryCount == 0) {
                    notifyComplete(key, false);
                    return;
                }
                retrying = true;
                download(key, path, retryCount - 1);
            } finally {
                // Removes a staging file left over on the success and final-failure paths.
                if(!retrying && file2.exists()) {
                    if(!file2.delete()) {
                        Logger.error(TAG, "Delete directory failed.");
                    }
                }
            }
        }

        /**
         * Synchronized because broadcasts on one RemoteCallbackList cannot overlap and pool
         * threads finish at the same time. Listeners are walked from the last index down, and each
         * RemoteException is logged so that one dead listener does not stop the rest.
         */
        protected void notifyComplete(String key, boolean success) {
            synchronized (listeners) {
                final int numListeners = listeners.beginBroadcast();
                try {
                    for (int i = numListeners - 1; i >= 0; i--) {
                        try {
                            listeners.getBroadcastItem(i).onFileDownloaded(key, success);
                        } catch (RemoteException e) {
                            Logger.error(TAG, e.getMessage(), e);
                        }
                    }
                } finally {
                    listeners.finishBroadcast();
                }
            }
        }
    }

    /**
     * Thread factory for the pool; it gives each worker maximum priority.
     */
    private static Thread newThread(Runnable runnable) {
        final Thread thread = new Thread(runnable);
        thread.setPriority(Thread.MAX_PRIORITY);
        return thread;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Headers are replaced only when the bind intent has extras. The cast is unchecked, so
        // "reqProps" has to hold a map of strings.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            requestProperties = (Map<String, String>) extras.get("reqProps");
        }
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.debug(TAG, "starting 8 threads");
        executor = Executors.newFixedThreadPool(8, FileDownloadService::newThread);
    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "initiating shutdown");
        // shutdown lets queued downloads finish, and the wait runs on its own thread so that
        // onDestroy returns immediately.
        executor.shutdown();
        new Thread() {
            @Override
            public void run() {
                try {
                    executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
                    Logger.debug(TAG, "completed shutdown");
                } catch (InterruptedException e) {
                    Logger.error(TAG, e.getMessage(), e);
                } finally {
                    executor = null;
                }
            }
        }.start();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Entry point for startService: a missing extras bundle throws, and a missing key_url or
        // key_file throws inside download.
        final Bundle extras = intent.getExtras();
        if (extras == null) {
            throw new NullPointerException("extras");
        }
        final String key = extras.getString("key_url");
        final String file = extras.getString("key_file");
        // Two retries means up to three attempts, and START_NOT_STICKY keeps the system from
        // restarting the service to redeliver this request.
        binder.download(key, file, 2);
        return START_NOT_STICKY;
    }
}
