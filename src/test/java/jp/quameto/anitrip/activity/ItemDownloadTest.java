/*
 * Checks that the user's AR items reach the local store and that their files are downloaded and
 * kept. The first test signs in, waits for home to store item 1001 and redeems a serial-code
 * present through UrlSchemeActivity. It then runs ThumbnailTaskManager twice, compares the stored
 * files with what the BackendServer serves, and expects the second run to leave every path
 * unchanged. The second test drives FileDownloadService directly: a first download, a repeat that
 * must not rewrite the file, a file the server lacks, and a port nobody listens on. The service
 * reports each one by URL to a registered listener.
 */
package jp.quameto.anitrip.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.RemoteException;

import androidx.fragment.app.FragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import app.download.DownloadStore;
import app.download.RealmStoreFactory;
import app.download.ThumbnailTaskManager;
import app.model.ArDetail;
import backend.BackendServer;
import jp.quameto.anitrip.AppDriver;
import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.service.FileDownloadCompleteListener;
import jp.quameto.anitrip.service.FileDownloadService;
import jp.quameto.anitrip.service.IFileDownloadService;

/** J33: the user's items paged into the store, their files downloaded once, and the download service. */
@RunWith(RobolectricTestRunner.class)
public class ItemDownloadTest {
    private BackendServer server;

    @Before
    public void startServer() {
        server = AppDriver.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void itemsArePagedInAndTheirFilesDownloadedOnce() throws Exception {
        AppDriver.signIn();
        FragmentActivity top = (FragmentActivity) AppDriver.start();
        // home pages the user's AR items (myitem type 3) into the store
        AppDriver.waitFor("the user's items", () -> stored().containsKey(1001));
        // The TreeMap gives ids in sorted order, so the list comparison is stable; before the
        // present only 1001 is stored.
        assertEquals(List.of(1001), new ArrayList<>(stored().keySet()));

        // a serial-code present stores and downloads the items it gives
        UrlSchemeActivity present = AppDriver.launch(UrlSchemeActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("butaimeguri://app/present/?id=1&code=PRESENT-0001")).setClass(AppDriver.app(), UrlSchemeActivity.class));
        // The present's item name appears on screen once the code is redeemed, and only then is
        // the store read for 1002 and 3002.
        AppDriver.waitForText(present, "港町フレーム");
        assertEquals(List.of(1001, 1002, 3002), new ArrayList<>(stored().keySet()));

        // the fetch-and-download run (as after a shop exchange) downloads what is still missing
        fetchAndDownload(top);
        Map<Integer, ArDetail> first = stored();
        for (ArDetail item : first.values()) {
            assertNotNull("file of " + item.getId(), item.getFilePath());
            // The stored paths are file URIs, so file() turns them into Files. Each item's main
            // file must match its url byte for byte, and its thumbnail must match its logo-square
            // image.
            assertArrayEquals(served(item.getUrl()), Files.readAllBytes(file(item.getFilePath()).toPath()));
            assertArrayEquals(served(item.getLogoSquareUri()), Files.readAllBytes(file(item.getThumbnailPath()).toPath()));
            assertTrue(file(item.getTempPath()).isFile());
        }
        // a second run downloads nothing that is already there
        fetchAndDownload(top);
        for (ArDetail item : stored().values()) {
            assertEquals(first.get(item.getId()).getFilePath(), item.getFilePath());
            assertEquals(first.get(item.getId()).getThumbnailPath(), item.getThumbnailPath());
            assertEquals(first.get(item.getId()).getTempPath(), item.getTempPath());
        }
    }

    @Test
    public void downloadServiceFetchesUpdatesAndReportsByUrl() throws Exception {
        String url = ButaimeguriApplication.getBaseApiUrl() + "files/ar/1001.png";
        File target = new File(AppDriver.app().getFilesDir(), "dl/1001.png");
        Map<String, Boolean> reports = new HashMap<>();
        IFileDownloadService service = bind(reports);

        // The first download goes through onStartCommand with key_url and key_file extras; later
        // ones use the bound interface's download call.
        start(url, target.getPath());
        AppDriver.waitFor("the download", () -> reports.containsKey(url));
        // Reports are keyed by URL; remove clears the entry, so the next wait on the same URL sees
        // only a new report.
        assertTrue(reports.remove(url));
        assertArrayEquals(served(url), Files.readAllBytes(target.toPath()));
        // After a successful download no .tmp file is left next to the target.
        assertFalse(new File(target.getPath() + ".tmp").exists());

        // asked again, the file is up to date (If-Modified-Since) and stays as it is
        long modified = target.lastModified();
        service.download(url, target.getPath(), 0);
        AppDriver.waitFor("the second download", () -> reports.containsKey(url));
        assertTrue(reports.remove(url));
        // An unchanged modification time shows the file was not written again.
        assertEquals(modified, target.lastModified());

        // a file the server lacks fails
        String missing = ButaimeguriApplication.getBaseApiUrl() + "files/ar/9999.png";
        service.download(missing, new File(AppDriver.app().getFilesDir(), "dl/9999.png").getPath(), 0);
        AppDriver.waitFor("the failed download", () -> reports.containsKey(missing));
        assertFalse(reports.get(missing));

        // a refresh from an address that does not answer fails and keeps the file
        int closed;
        // Port 0 makes the OS pick a free port, and the socket is closed at once, so the address
        // refuses connections.
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String down = "http://127.0.0.1:" + closed + "/files/ar/1001.png";
        service.download(down, target.getPath(), 0);
        AppDriver.waitFor("the failed refresh", () -> reports.containsKey(down));
        assertFalse(reports.get(down));
        // The failed refresh leaves the earlier content of the file in place.
        assertArrayEquals(served(url), Files.readAllBytes(target.toPath()));
    }

    /**
     * Set by bind and used by start, so bind has to run first.
     */
    private ServiceController<FileDownloadService> controller;

    private IFileDownloadService bind(Map<String, Boolean> reports) throws RemoteException {
        controller = Robolectric.buildService(FileDownloadService.class).create();
        // onBind is called directly and its binder is cast to the AIDL interface, without going
        // through a service connection.
        IFileDownloadService service = (IFileDownloadService) controller.get().onBind(new Intent());
        service.registerListener(new FileDownloadCompleteListener.Stub() {
            @Override
            public void onFileDownloaded(String key, boolean success) {
                // Puts into the shared map are made under the map's lock.
                synchronized (reports) {
                    reports.put(key, success);
                }
            }
        });
        return service;
    }

    private void start(String url, String path) {
        // startCommand runs with flags 0 and start id 1.
        controller.withIntent(new Intent(AppDriver.app(), FileDownloadService.class)
                .putExtra("key_url", url).putExtra("key_file", path)).startCommand(0, 1);
    }

    private static void fetchAndDownload(FragmentActivity activity) {
        // A one-element array lets the anonymous callback set a flag that the waitFor lambda can
        // read.
        boolean[] done = new boolean[1];
        ThumbnailTaskManager manager = new ThumbnailTaskManager(activity);
        manager.start(new ThumbnailTaskManager.TaskCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(Exception e) {
                // A failure or a cancellation throws instead of setting done, so the wait below
                // never succeeds for them.
                throw new AssertionError(e);
            }

            @Override
            public void onCancelled() {
                throw new AssertionError("cancelled");
            }
        }, activity.getSupportFragmentManager());
        AppDriver.waitFor("the downloads", () -> done[0]);
        manager.release();
    }

    /** The stored items by id. */
    private static Map<Integer, ArDetail> stored() {
        Map<Integer, ArDetail> items = new TreeMap<>();
        // Each call opens a new store and closes it through try-with-resources, so every call
        // reads the store as it is now.
        try (DownloadStore store = new RealmStoreFactory(ButaimeguriApplication.getRealm()).create(AppDriver.app())) {
            for (ArDetail item : store.loadAll().getItems()) {
                items.put(item.getId(), item);
            }
        }
        return items;
    }

    private static File file(String uri) {
        // URI.create throws IllegalArgumentException on a malformed string, and File(URI) requires
        // an absolute file: URI.
        return new File(URI.create(uri));
    }

    private static byte[] served(String url) throws Exception {
        // The whole body is read so it can be compared byte for byte with the file on disk.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
