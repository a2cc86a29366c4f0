/*
 * Keeps downloaded items and tag requests in a DownloadStore in step with server data and queues
 * the downloads they still need. The save methods merge incoming badges and places with stored
 * records and write them in one batch, deleting local files of tags that need a new download. The
 * fetch methods read the store, pick records without local files and enqueue jobs whose results
 * reach callers only through the returned futures, since the listener ignores every callback. The
 * rest are read helpers over the store's lists and a clearAll that deletes local files before
 * wiping the records that hold their URIs.
 */
package app.util3;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.download.AlbumUriSource;
import app.download.CacheStoreWriter;
import app.download.DownloadStore;
import app.download.FileDownloader;
import app.download.FileUriSource;
import app.download.ItemList;
import app.download.LoadCallback;
import app.download.LoadResult;
import app.download.PlaylistDownloader;
import app.download.PlaylistUriSource;
import app.download.ResultHandler;
import app.download.TrackDownloader;
import app.download.TrackUriSource;
import app.download.UriProvider;
import app.download.model.DownloadTaskUtils;
import app.download.model.TagUtils;
import app.model.ArDetail;
import app.model.ArDetailMerger;
import app.model.DownloadRequest;
import app.model.Badge;
import app.model.Place;
import app.util.Logger;
import marker.ArItem;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import jp.quameto.anitrip.backend.DatabaseException;

import org.json.JSONException;

/**
 * Helpers for registering items and tags in the download store and enqueuing their downloads.
 */
public class ItemRegistryHelper {

    /**
     * Persist processed Badge items.
     */
    public static void saveItems(@NonNull DownloadStore store, @NonNull List<Badge> badges) {
        // An empty list returns before the store is touched.
        if (badges.isEmpty()) {
            return;
        }
        // Slot i holds the record for badge i; the loop either fills every slot or throws.
        ArDetail[] items = new ArDetail[badges.size()];
        for (int i = 0; i < badges.size(); ++i) {
            var badge = badges.get(i);
            var id = badge.getId();
            if (id == null) {
                // The checked JSONException escapes undeclared, aborting before insertItems, so
                // none of the batch is stored.
                throw sneakyThrow(new JSONException("'id' field is required"));
            }
            ArDetail rec = null;
            // A lookup failure is logged and handled like a missing record, so that badge is
            // stored as new and any stored data for it is not merged in.
            try {
                rec = store.getItem(id);
            } catch (DatabaseException e) {
                Logger.error("ItemRegistryHelper", e.getMessage(), e.getCause());
            }

            // An existing record is merged with the badge rather than replaced, so its stored
            // fields take part in the result.
            if (rec == null) {
                items[i] = new ArDetail(badge);
            } else {
                items[i] = ArDetailMerger.merge(rec, badge);
            }
        }

        store.insertItems(items);
    }

    /**
     * Persist processed tag/place definitions.
     */
    public static void saveTags(@NonNull DownloadStore store, @NonNull List<Place> places) {
        if (places.isEmpty()) {
            return;
        }

        // All stored requests are read once into a map keyed by tag id, so each place costs one
        // hash lookup.
        Map<Integer, DownloadRequest> taggedRequestsById = mapTagsById(store.loadRequests());
        DownloadRequest[] tags = new DownloadRequest[places.size()];
        for (int i = 0; i < places.size(); ++i) {
            var tagId = places.get(i).getTagId();
            if (tagId == null) {
                throw sneakyThrow(new JSONException("'Tag_id' field is required"));
            }

            boolean missingTagRecord = !taggedRequestsById.containsKey(tagId);
            // A tag with no stored record is written as built from the place, with nothing carried
            // over.
            if (missingTagRecord) {
                tags[i] = new DownloadRequest(places.get(i));
                continue;
            }

            DownloadRequest persistedTag = taggedRequestsById.get(tagId);
            DownloadRequest incomingTag = new DownloadRequest(places.get(i));
            // When the tag needs updating, its old file is deleted and the new record keeps no old
            // file URI; otherwise the stored file URI is copied so the existing download is kept.
            if (TagUtils.needsUpdateTag(persistedTag, incomingTag)) {
                deleteTagFiles(persistedTag);
            } else {
                incomingTag.setFileUri(persistedTag.getFileUri());
            }

            tags[i] = incomingTag;
        }

        store.insertRequests(tags);
    }

    private static Map<Integer, DownloadRequest> mapTagsById(@NonNull ItemList<DownloadRequest> tags) {
        var ts = tags.getItems();

        // build id -> tag map
        Map<Integer, DownloadRequest> idMap = new HashMap<>();
        for (DownloadRequest tag : ts) {
            // If two stored requests share a tag id, the later one replaces the earlier in the
            // map.
            idMap.put(tag.getTagId(), tag);
        }
        return idMap;
    }


    /**
     * Convert the stored tags into entries.
     *
     * @return data for metadata list
     */
    public static @NonNull List<ArItem> toEntries(@NonNull DownloadStore store) {
        return RealmItemFilters.toArItems(getTags(store));
    }

    /**
     * Remove all items and metadata tags.
     */
    public static void clearAll(@NonNull DownloadStore store) {
        // Each phase has its own try, so a failure loading items still lets tag files be cleared
        // and clearAll run. Files go first because their URIs come from the records clearAll
        // removes.
        try {
            var items = store.loadAll().getItems();
            for (ArDetail item : items) {
                deleteItemFiles(item);
            }
        } catch (DatabaseException e) {
            // no-op
        }

        try {
            var tags = store.loadRequests().getItems();
            for (DownloadRequest tag : tags) {
                deleteTagFiles(tag);
            }
        } catch (DatabaseException e) {
            // no-op
        }

        store.clearAll();
    }

    /**
     * Null or empty counts as already gone and returns true; a malformed URI is logged and returns
     * false; otherwise the result of File.delete is returned.
     */
    private static boolean deleteFileUri(@Nullable String file) {
        if (null == file || file.isEmpty()) {
            return true;       // file does not exist
        }

        try {

            // The File constructor accepts only an absolute hierarchical file URI and throws
            // IllegalArgumentException for others, which this catch does not handle.
            File f = new File(new URI(file));
            return f.delete();

        } catch (URISyntaxException e) {
            Logger.error("ItemRegistryHelper", e.getMessage(), e.getCause());
        }
        return false;
    }

    /**
     * The four URIs are deleted one by one and each result is discarded, so one failure does not
     * stop the rest.
     */
    private static void deleteItemFiles(@NonNull ArDetail detail) {
        deleteFileUri(detail.getFileUri());
        deleteFileUri(detail.getTempFileUri());
        deleteFileUri(detail.getThumbnailUri());
        deleteFileUri(detail.getPreviewUri());
    }

    private static void deleteTagFiles(@NonNull DownloadRequest tag) {
        deleteFileUri(tag.getFileUri());
    }

    /**
     * Enqueue download tasks for all items lacking a local file.
     *
     * @param fetcher downloader for the item files
     * @return list of futures referencing submitted jobs
     */
    public static @NonNull List<Future<LoadResult>> fetchAllItems(@NonNull DownloadStore store, @NonNull CacheStoreWriter<LoadResult> fetcher) {
        // One album job is queued for each item without a local file path; the identity handler
        // and no-op listener mean results reach the caller only through these futures.
        var futures = new ArrayList<Future<LoadResult>>();

        var items = store.loadAll().getItems();
        for (ArDetail item : items) {
            if (!(DownloadTaskUtils.hasFilePath(item))) {
                var src = new AlbumUriSource(item);
                var f = fetcher.enqueue(src, new IdentityConverter(), new NoOpListener<>());
                futures.add(f);
            }
        }

        return futures;
    }

    public static @NonNull List<Future<LoadResult>> fetchItemsDual(@NonNull DownloadStore store, @NonNull PlaylistDownloader<LoadResult> trackFetcher, @NonNull TrackDownloader<LoadResult> streamCacher) {
        var futures = new ArrayList<Future<LoadResult>>();

        var items = store.loadAll().getItems();
        for (ArDetail item : items) {
            // An item missing its temp file or thumbnail gets two jobs, playlist then track, so
            // the futures list holds them in pairs in that order.
            if (!(DownloadTaskUtils.hasTempAndThumbnail(item))) {

                var playlistSrc = new PlaylistUriSource(item);
                var playlistFuture = trackFetcher.enqueue(playlistSrc, new IdentityConverter(), new NoOpListener<>());
                futures.add(playlistFuture);

                var trackSrc = new TrackUriSource(item);
                var trackFuture = streamCacher.enqueue(trackSrc, new IdentityConverter(), new NoOpListener<>());
                futures.add(trackFuture);
            }
        }

        return futures;
    }

    /**
     * Fetch the items which have specified Id
     *
     * @param fetcher   downloader for the item files
     * @param badgeList list having badgeId to be selected
     * @return list of futures referencing submitted jobs
     */
    public static @NonNull List<Future<LoadResult>> fetchItemsById(@NonNull DownloadStore store, @NonNull CacheStoreWriter<LoadResult> fetcher, @NonNull List<Badge> badgeList) {
        var futures = new ArrayList<Future<LoadResult>>();

        for (Badge badge : badgeList) {
            // Each badge has its own try, so a database error or null pointer for one badge is
            // logged and the rest are still queued. Badges with no stored record are skipped.
            try {
                var detail = store.getItem(badge.getId());
                if (null == detail) {
                    continue;
                }

                if (!(DownloadTaskUtils.hasFilePath(detail))) {
                    var src = new AlbumUriSource(detail);
                    var f = fetcher.enqueue(src, new IdentityConverter(), new NoOpListener<>());
                    futures.add(f);
                }
            } catch (DatabaseException | NullPointerException e) {
                Logger.error("ItemRegistryHelper", e.getMessage(), e.getCause());
            }
        }

        return futures;
    }

    public static @NonNull List<Future<LoadResult>> fetchItemsDualById(@NonNull DownloadStore store, @NonNull PlaylistDownloader<LoadResult> trackFetcher, @NonNull TrackDownloader<LoadResult> streamCacher, @NonNull List<Badge> badgeList) {
        var futures = new ArrayList<Future<LoadResult>>();

        // Same per-badge handling as fetchItemsById, but queues the playlist and track pair for
        // records missing a temp file or thumbnail.
        for (Badge badge : badgeList) {
            try {
                var detail = store.getItem(badge.getId());
                if (null == detail) {
                    continue;
                }

                if (!DownloadTaskUtils.hasTempAndThumbnail(detail)) {

                    var playlistSrc = new PlaylistUriSource(detail);
                    var playlistFuture = trackFetcher.enqueue(playlistSrc, new IdentityConverter(), new NoOpListener<>());
                    futures.add(playlistFuture);

                    var trackSrc = new TrackUriSource(detail);
                    var trackFuture = streamCacher.enqueue(trackSrc, new IdentityConverter(), new NoOpListener<>());
                    futures.add(trackFuture);

                }
            } catch (DatabaseException | NullPointerException e) {
                Logger.error("ItemRegistryHelper", e.getMessage(), e.getCause());
            }
        }

        return futures;
    }

    /**
     * Enqueue download tasks for the tags that still need one.
     *
     * @param fileDownloader downloader for the tag files
     * @return list of futures referencing submitted jobs
     */
    public static @NonNull List<Future<LoadResult>> fetchTags(@NonNull DownloadStore store, @NonNull FileDownloader<LoadResult> fileDownloader) {
        var futures = new ArrayList<Future<LoadResult>>();

        var tags = getTags(store);
        for (DownloadRequest tag : tags) {
            // Tags that already have a name are skipped; each of the others gets one file job.
            if (TagUtils.hasTagName(tag)) {
                continue;
            }

            var src = new FileUriSource(tag);
            var f = fileDownloader.enqueue(src, new IdentityConverter(), new NoOpListener<>());
            futures.add(f);

        }

        return futures;
    }

    /**
     * Filter tour entries keeping only those that still have items.
     *
     * @param entries candidate tour entries
     * @return filtered list retaining entries with associated items
     */
    public static @NonNull List<ArItem> filterEntriesWithItems(@NonNull DownloadStore store, @NonNull List<ArItem> entries) {
        var filteredEntries = new ArrayList<ArItem>();
        for (ArItem entry : entries) {
            // The entry's timestamp is used as the tour id for the page lookup; entries with none
            // are dropped.
            var tourId = entry.getTimestamp();
            if (null == tourId) {
                continue;
            }

            try {
                // A database error drops only that entry after logging; an entry stays only if its
                // tour page has at least one item left after the availability filter.
                var items = getItemsForTour(store, tourId);
                boolean hasItems = !(RealmItemFilters.filterAvailable(items).isEmpty());   // has at least one item
                if (hasItems) {
                    filteredEntries.add(entry);
                }
            } catch (DatabaseException ex) {
                Logger.error("ItemRegistryHelper", ex.getMessage(), ex.getCause());
            }
        }

        return filteredEntries;
    }

    /**
     * Find registered item detail by ID.
     *
     * @param badgeId item id
     * @return item detail, or null if not stored
     */
    public static @Nullable ArDetail findItem(@NonNull DownloadStore store, long badgeId) {
        // The cast keeps only the low 32 bits of the long, so ids must fit in an int.
        return store.getItem((int) badgeId);
    }

    public static @NonNull List<ArDetail> getItemsForTour(@NonNull DownloadStore store, long tourId) {
        // The tour id is cast to int the same way before reading that page of items.
        return store.loadPage((int) tourId).getItems();
    }

    /**
     * Fetch the pending items.
     *
     * @return always non-null, possibly empty list of items
     */
    public static @NonNull List<ArDetail> getAllItems(@NonNull DownloadStore store) {
        // Returns the store's pending list, the same list hasAllItems checks.
        return store.loadPending().getItems();
    }

    /**
     * Returns the store's failed list, the same list hasRecentItems checks.
     */
    public static @NonNull List<ArDetail> getQueuedItems(@NonNull DownloadStore store) {
        return store.loadFailed().getItems();
    }

    private static @NonNull List<DownloadRequest> getTags(@NonNull DownloadStore store) {
        return store.loadRequests().getItems();
    }

    /**
     * These three checks apply the same availability filter to the full, pending and failed lists
     * and are true when at least one item passes.
     */
    public static boolean hasItems(@NonNull DownloadStore store) {
        var items = store.loadAll().getItems();
        return !(RealmItemFilters.filterAvailable(items).isEmpty());   // has at least one item
    }

    public static boolean hasAllItems(@NonNull DownloadStore store) {
        var items = store.loadPending().getItems();
        return !(RealmItemFilters.filterAvailable(items).isEmpty());   // has at least one item
    }

    public static boolean hasRecentItems(@NonNull DownloadStore store) {
        var items = store.loadFailed().getItems();
        return !(RealmItemFilters.filterAvailable(items).isEmpty());   // has at least one item
    }

    // rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at call sites and the cast is erased, so a checked
        // exception is thrown unchanged without being declared; the return type lets callers write
        // throw sneakyThrow(...).
        throw (T) thrown;
    }

    /**
     * Both callbacks do nothing; success and failure are seen only through the futures.
     */
    private static class NoOpListener<T extends UriProvider> implements LoadCallback<T, LoadResult> {
        @Override
        public void onLoaded(@NonNull T source, @Nullable LoadResult payload) {
        }

        @Override
        public void onError(@NonNull T source, @NonNull LoadResult reason) {
        }
    }

    /**
     * Passes each task result through unchanged, so every future yields exactly what the
     * downloader produced.
     */
    private static class IdentityConverter implements ResultHandler<LoadResult> {

        @Override
        public @Nullable LoadResult handle(@NonNull LoadResult taskResult) {
            return taskResult;
        }
    }
}
