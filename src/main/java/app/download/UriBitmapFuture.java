/*
 * Wraps a Bitmap future and keeps the Uri of the item it loads beside it. Every Future method
 * forwards unchanged to the wrapped future, so cancellation, waiting and errors behave as the
 * delegate's do.
 */
package app.download;

import android.graphics.Bitmap;
import android.net.Uri;

import androidx.annotation.NonNull;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class UriBitmapFuture implements Future<Bitmap> {

	private final Future<Bitmap> delegate;
	private final Uri uri;

	/**
	 * The constructor is protected, so outside the package only subclasses can create one.
	 * BitmapLoader.load passes either a submitted local decode or an enqueued download as the
	 * delegate.
	 */
	protected UriBitmapFuture(@NonNull Future<Bitmap> delegate, @NonNull Uri uri) {
		this.delegate = delegate;
		this.uri = uri;
	}

	/* (非Javadoc)
	 * @see java.util.concurrent.Future#cancel(boolean)
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		return delegate.cancel(mayInterruptIfRunning);
	}

	/* (非Javadoc)
	 * @see java.util.concurrent.Future#get()
	 */
	@Override
	public Bitmap get() throws InterruptedException, ExecutionException {
		return delegate.get();
	}

	/* (非Javadoc)
	 * @see java.util.concurrent.Future#get(long, java.util.concurrent.TimeUnit)
	 */
	@Override
	public Bitmap get(long timeout, TimeUnit unit)
			throws InterruptedException, ExecutionException, TimeoutException {
		return delegate.get(timeout, unit);
	}

	/* (非Javadoc)
	 * @see java.util.concurrent.Future#isCancelled()
	 */
	@Override
	public boolean isCancelled() {
		return delegate.isCancelled();
	}

	/* (非Javadoc)
	 * @see java.util.concurrent.Future#isDone()
	 */
	@Override
	public boolean isDone() {
		return delegate.isDone();
	}
}
