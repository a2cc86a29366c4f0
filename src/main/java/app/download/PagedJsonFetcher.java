/*
 * Fetches a paged JSON list with Volley, one GET request per page, until a page comes back shorter
 * than the limit or fails. startFetch creates a FetchFuture and a shared results list, then issues
 * the first page. Each response listener hands the page's data array to onPageLoaded and appends a
 * DownloadProgress for that page. It then either requests the next offset or completes the future
 * with every page's progress. Subclasses build the URL and body and consume the data, and the
 * future lets callers wait for or cancel the whole run.
 */
package app.download;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import jp.quameto.anitrip.ButaimeguriApplication;
import jp.quameto.anitrip.backend.DatabaseException;

import app.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PagedJsonFetcher<T> implements Loader2<T> {


	/**
	 * Returns at once with only the first request queued; the future completes later from Volley's
	 * callbacks.
	 */
	@NonNull
	protected Future<DownloadProgress[]> startFetch(
			@NonNull T key, long since, int offset, int limit) {

		FetchFuture<DownloadProgress[]> future = newFuture();
		ArrayList<DownloadProgress> results = new ArrayList<>();

		PageResponseListener.fetchPage(this, key, since, offset, limit, results, future);

		return future;
	}

	@NonNull
	protected FetchFuture<DownloadProgress[]> newFuture() {
		return new FetchFuture<>();
	}

	@NonNull
	public Future<DownloadProgress[]> fetchAll(@NonNull T key) {
		// The -1 is passed through load for the subclass to interpret; MyItemFetcher omits its
		// since parameter for it.
		return load(key, -1);
	}

	@NonNull
	protected RequestQueue getRequestQueue() {
		return ButaimeguriApplication.getRequestQueue();
	}

	@NonNull
	protected abstract String buildUrl(@NonNull T key, long stableId, int offset, int limit);

	@Nullable
	protected abstract JSONObject buildBody(@NonNull T key, long stableId, int offset, int limit);

	protected abstract void onPageLoaded(int offset, @Nullable JSONArray data)
			throws IOException, JSONException, DatabaseException;

	/**
	 * A failed request ends paging. Its error is added as this page's progress, and the future
	 * completes with all pages so far, including earlier successes.
	 */
	private static final class PageErrorListener implements Response.ErrorListener {

		private final int offset;
		private final int limit;
		private final ArrayList<DownloadProgress> results;
		private final FetchFuture<DownloadProgress[]> future;

		/* (非Javadoc)
		 * @see com.android.volley.Response.ErrorListener#onErrorResponse(com.android.volley.VolleyError)
		 */
		@Override
		public void onErrorResponse(VolleyError error) {
			results.add(new DownloadProgress(offset, limit, error));
			future.complete(results.toArray(new DownloadProgress[results.size()]));
		}

		private PageErrorListener(int offset, int limit,
		                          @NonNull ArrayList<DownloadProgress> results,
		                          @NonNull FetchFuture<DownloadProgress[]> future) {
			this.offset = offset;
			this.limit = limit;
			this.results = results;
			this.future = future;
		}
	}

	/**
	 * One listener exists per page request. All pages of one fetch share the same results list and
	 * future, so the list grows in page order as each response triggers the next request.
	 */
	private static final class PageResponseListener<T> implements Response.Listener<JSONObject> {

		private final PagedJsonFetcher<T> fetcher;
		private final T key;
		private final long since;
		private final int offset;
		private final int limit;
		private final ArrayList<DownloadProgress> results;
		private final FetchFuture<DownloadProgress[]> future;

		private PageResponseListener(@NonNull PagedJsonFetcher<T> fetcher, @NonNull T key, long since,
		                             int offset, int limit, @NonNull ArrayList<DownloadProgress> results,
		                             @NonNull FetchFuture<DownloadProgress[]> future) {
			this.fetcher = fetcher;
			this.key = key;
			this.since = since;
			this.offset = offset;
			this.limit = limit;
			this.results = results;
			this.future = future;
		}

		private static <T> void fetchPage(@NonNull PagedJsonFetcher<T> fetcher, @NonNull T key,
		                            long since, int offset, int limit,
		                            @NonNull ArrayList<DownloadProgress> results,
		                            @NonNull FetchFuture<DownloadProgress[]> future) {
			RequestQueue queue = fetcher.getRequestQueue();
			String url = fetcher.buildUrl(key, since, offset, limit);
			JSONObject params = fetcher.buildBody(key, since, offset, limit);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, params,
					new PageResponseListener<>(fetcher, key, since, offset, limit, results, future),
					new PageErrorListener(offset, limit, results, future));
			// The future is rebound to each new page's request, so cancel acts on whichever page
			// is in flight.
			future.bindRequest(request);
			queue.add(request);
		}

		/* (非Javadoc)
		 * @see com.android.volley.Response.Listener#onResponse(java.lang.Object)
		 */
		@Override
		public void onResponse(JSONObject response) {

			JSONArray data;
			// Starts true so any failure below stops paging; only a full page after a successful
			// onPageLoaded sets it false.
			boolean completed = true;
			DownloadProgress download;

			try {
				// 次Requestに必要な情報を取得
				data = response.getJSONArray("data");

				try {
					// オブジェクトを処理
					fetcher.onPageLoaded(offset, data);

					// With limit 200, a page of 200 items requests offset 200 next, while a page
					// of 150 items completes the future.
					completed = (data.length() < limit);

					download = new DownloadProgress(offset, limit);
				} catch (IOException e) {
					download = new DownloadProgress(offset, limit, e);
				} catch (JSONException e) {
					download = new DownloadProgress(offset, limit, e);
				} catch (DatabaseException e) {
					download = new DownloadProgress(offset, limit, e);
				}
			} catch (JSONException e) {
				// "data"が取得できなかった場合は、ページングを終了する
				completed = true;
				// A missing "data" is recorded as an error, and paging stops.
				download = new DownloadProgress(offset, limit, e);
			}

			results.add(download);

			// 繰り返し
			if (!completed) {
				fetchPage(fetcher, key, since, offset + limit, limit, results, future);
			} else {
				future.complete(results.toArray(new DownloadProgress[results.size()]));
			}
		}
	}

	/**
	 * Completed by the response listeners rather than by its own thread. The latch releases
	 * waiters once complete runs or isCancelled detects a cancelled request, and in the latter
	 * case the result stays null.
	 */
	protected static class FetchFuture<T> implements Future<T> {

		private final AtomicReference<Request> request;
		private final AtomicBoolean done;
		private final AtomicReference<T> result;
		private final CountDownLatch latch;

		protected FetchFuture() {
			this.request = new AtomicReference<>();
			this.done = new AtomicBoolean(false);
			this.result = new AtomicReference<>();
			this.latch = new CountDownLatch(1);
		}

		@Nullable
		private T peekResult() {
			return result.get();
		}

		private void bindRequest(@Nullable Request request) {
			this.request.set(request);
		}

		protected void complete(@Nullable T result) {
			this.result.set(result);
			this.done.set(true);
			latch.countDown();
		}

		/* (非Javadoc)
		 * @see java.util.concurrent.Future#cancel(boolean)
		 */
		@Override
		public synchronized boolean cancel(boolean mayInterruptIfRunning) {
			// Throws if no request is bound yet. After cancelling the Volley request it calls
			// isCancelled, which marks the future done and releases the latch, so waiting get
			// calls return null. A second cancel returns false.
			Request request = this.request.get();
			if (request == null) {
				throw new IllegalStateException("Request has not bound to this future.");
			}
			if (request.isCanceled()) {
				// キャンセル済⚠️
				return false;
			}
			request.cancel();
			return isCancelled();
		}

		/* (非Javadoc)
		 * @see java.util.concurrent.Future#get()
		 */
		@Override
		@Nullable
		public T get() throws InterruptedException {
			// Blocks until complete runs or isCancelled sees a cancellation. It never throws
			// ExecutionException, because a failed page appears only inside the returned array.
			latch.await();
			return peekResult();
		}

		/* (非Javadoc)
		 * @see java.util.concurrent.Future#isCancelled()
		 */
		@Override
		public boolean isCancelled() {
			Request request = this.request.get();
			if (request == null) {
				throw new IllegalStateException("Request has not bound to this future.");
			}

			if (request.isCanceled()) {
				// これでラッチも解放しておく
				done.set(true);
				latch.countDown();
				return true;
			} else {
				return false;
			}
		}

		/* (非Javadoc)
		 * @see java.util.concurrent.Future#isDone()
		 */
		@Override
		public boolean isDone() {
			return done.get();
		}

		/* (非Javadoc)
		 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
		 */
		@Override
		@Nullable
		public T get(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
			// On timeout only a warning is logged, and the current result is returned instead of
			// throwing TimeoutException. That result is null if the future has not completed.
			if (!latch.await(timeout, unit)) {
				Logger.warn("BaseFetcher", "Await Failed");
			}
			return peekResult();
		}
	}
}
