/*
 * Holds one key's settings in memory in a plain section and a secure section, each persisted
 * through a PreferenceStore. A successful put marks its section dirty and queues at most one flush
 * on the scheduler. The flush copies the entries under the section lock and writes them outside
 * it. create loads both sections and the stored hash, while the bare constructor starts empty.
 */
package app.store;

import androidx.annotation.Nullable;

import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicMarkableReference;
import java.util.concurrent.atomic.AtomicReference;

import app.worker.Scheduler;

import app.storage.StorageBackend;

public class SettingsCache {
	private class CacheSection {
		final AtomicMarkableReference<EntryCache> entries;
		private final boolean secure;
		/**
		 * A non-null value means a flush is queued; compareAndSet lets only one task in at a time.
		 */
		private final AtomicReference<Callable<Void>> pendingFlush = new AtomicReference<>(null);

		public CacheSection(boolean secure) {
			this.secure = secure;
			EntryCache cache = new EntryCache(64, secure ? 0x2000 : 0x400);
			entries = new AtomicMarkableReference<>(cache, false);
		}

		/**
		 * The pending marker is cleared before flushing, so a put that lands during the write
		 * queues a new flush.
		 */
		private Void runFlush() {
			pendingFlush.set(null);
			flush();
			return null;
		}

		private void scheduleFlush() {
			Callable<Void> task = () -> runFlush();
			if (pendingFlush.compareAndSet(null, task)) {
				scheduler.schedule(task);
			}
		}

		private void flush() {
			Map<String, String> snapshot = null;
			// The snapshot and the clearing of the dirty mark share putValue's lock, so each put
			// is either in this snapshot or marks the section dirty again.
			synchronized (this) {
				if (entries.isMarked()) {
					snapshot = entries.getReference().snapshot();
					entries.set(entries.getReference(), false);
				}
			}
			if (snapshot != null) {
				store.writeAll(key, snapshot, secure);
			}
		}

		public Map<String, String> getValues() {
			return entries.getReference().snapshot();
		}

		public boolean putValue(String key, String value) {
			synchronized (this) {
				// When EntryCache.put returns false, nothing is marked or scheduled.
				if (!entries.getReference().put(key, value)) {
					return false;
				}
				entries.set(entries.getReference(), true);
			}
			scheduleFlush();
			return true;
		}
	}

	@Nullable
	public static String computeKeyHash(String key, StorageBackend backend) {
		PreferenceStore store = new PreferenceStore(backend);
		return store.readHash(key);
	}

	/**
	 * Loaded by create with the mark false.
	 */
	private final AtomicMarkableReference<String> keyHash = new AtomicMarkableReference<>(null, false);

	private final CacheSection plainCache = new CacheSection(false);
	private final CacheSection secureCache = new CacheSection(true);

	private final String key;
	private final PreferenceStore store;
	private final Scheduler scheduler;

	public static SettingsCache create(String key,
	                                   StorageBackend backend,
	                                   Scheduler scheduler) {
		PreferenceStore store = new PreferenceStore(backend);
		SettingsCache cache = new SettingsCache(key, backend, scheduler);
		// Only create loads stored values; an instance from the constructor alone starts with
		// empty sections and a null hash.
		cache.plainCache.entries.getReference().load(store.readAll(key, false));
		cache.secureCache.entries.getReference().load(store.readAll(key, true));
		cache.keyHash.set(store.readHash(key), false);
		return cache;
	}

	public SettingsCache(String key, StorageBackend backend, Scheduler scheduler) {
		this.key = key;
		this.store = new PreferenceStore(backend);
		this.scheduler = scheduler;
	}

	public Map<String, String> getPlain() {
		return plainCache.getValues();
	}

	public Map<String, String> getSecure() {
		return secureCache.getValues();
	}

	public boolean putSecure(String key, String value) {
		return secureCache.putValue(key, value);
	}
}
