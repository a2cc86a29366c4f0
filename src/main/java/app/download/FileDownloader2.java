package app.download;

import android.net.Uri;

import androidx.annotation.NonNull;

import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

/**
 * WARNING: Does not include any caching.
 */
public final class FileDownloader2
{
	private final File directory;

	/**
	 * Rejects a path that is missing or is not a directory, since File.isDirectory returns false
	 * for both.
	 */
	public FileDownloader2( final File directory)
	{
		if ( !directory.isDirectory() )
		{
			throw new IllegalArgumentException( "Supplied a path to a directory is not a directory." );
		}

		this.directory = directory;
	}

	/**
	 * Creates a LoadResult for when something has gone wrong during the download.
	 *
	 * @param file The file being downloaded.
	 * @param connection The connection for the download.
	 * @param cause The cause of the download failure.
	 * @return A LoadResult describing the error.
	 */
	@NonNull
	private LoadResult createFailureResult( @NonNull File file,  @NonNull URLConnection connection,  @NonNull Throwable cause )
	{
		// Retry the deletion up to 5 times, pausing between attempts.
		for (int i = 0; i < 5; i++)
		{
			if (file.delete())
			{
				break;
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException ignored) {
				// An interrupt stops the retries early, and the result is built anyway.
				break;
			}
		}

		if ( connection instanceof HttpURLConnection )
		{
			try
			{
				// Reading the code can fail as well; the result then carries only the file and the
				// cause.
				final int responseCode = ((HttpURLConnection)connection).getResponseCode();
				return new LoadResult(responseCode, file, cause);
			}
			catch (IOException e) { return new LoadResult(file, cause); }
		}
		return new LoadResult(file, cause);
	}

	public LoadResult downloadUri( @NonNull Uri uri, @NonNull File outputFile )
	{
		// A malformed Uri is rethrown unchecked, so this method needs no throws clause.
		try { return downloadUrl( new URL( uri.toString() ), outputFile ); }
		catch (MalformedURLException e) { throw sneakyThrow(e); }
	}

	/**
	 * WARNING: DO NOT CALL THIS ON THE MAIN THREAD.
	 * <p/>
	 * Downloads the supplied URL into the supplied file.
	 *
	 * @param downloadUrl The URL to download.
	 */
	public LoadResult downloadUrl( @NonNull URL downloadUrl, @NonNull File outputFile )
	{
		try
		{
			URLConnection urlConnection = downloadUrl.openConnection();
			try
			{
				try
				{
					BufferedInputStream inputStream = new BufferedInputStream( urlConnection.getInputStream() );
					// 4KB read buffer.
					byte[] data = new byte[4096];
					try
					{
						OutputStream fileOut = new FileOutputStream( outputFile );
						try
						{
							try
							{
								int count;
								// read returns -1 only at end of stream, so zero-length reads keep
								// the loop going.
								while ( ( count = inputStream.read( data, 0, data.length ) ) >= 0 )
								{
									// Pause on 0-byte reads, then try again.
									if ( count == 0 )
									{
										Thread.sleep( 100 );
									}

									// Checked after every chunk so that interrupting the thread
									// stops the download; interrupted() also clears the flag.
									if ( Thread.interrupted() )
									{
										throw new InterruptedException();
									}

									fileOut.write( data, 0, count );
								}
							}
							finally
							{
								inputStream.close();
							}
						}
						finally
						{
							fileOut.close();
						}
					}
					catch (final InterruptedException ie)
					{
						if (!outputFile.delete()) {
							Logger.error("FileDownloader", "File deletion failed.");
						}
						return createFailureResult(outputFile, urlConnection, ie);
					}
					catch (final IOException ioe)
					{
						try { inputStream.close(); } catch (IOException ignored) { }
						if (!outputFile.delete()) {
							Logger.error("FileDownloader", "File deletion failed.");
						}
						return createFailureResult(outputFile, urlConnection, ioe);
					}
					catch (final RuntimeException re)
					{
						// Unchecked failures still remove the partial file, then propagate.
						if (!outputFile.delete()) {
							Logger.error("FileDownloader", "File deletion failed.");
						}
						throw re;
					}
					catch (final Error e)
					{
						if (!outputFile.delete()) {
							Logger.error("FileDownloader", "File deletion failed.");
						}
						throw e;
					}

					// Report the HTTP response code with the result.
					if ( urlConnection instanceof HttpURLConnection )
					{
						int responseCode = ( (HttpURLConnection)urlConnection).getResponseCode();
						return new LoadResult(responseCode, outputFile);
					}

					return new LoadResult(outputFile);
				}
				catch (final IOException inputException)
				{
					// Reached when getInputStream fails, which HttpURLConnection does for error
					// statuses such as 404, or when reading the final code fails.
					if ( urlConnection instanceof HttpURLConnection )
					{
						int responseCode = ( (HttpURLConnection)urlConnection).getResponseCode();
						return new LoadResult(responseCode, inputException);
					}

					return new LoadResult(inputException);
				}
			}
			finally
			{
				// Runs on every exit, including rethrown exceptions and errors.
				if (urlConnection instanceof HttpURLConnection) {
					((HttpURLConnection) urlConnection).disconnect();
				}
			}
		}
		catch (IOException e)
		{
			return new LoadResult(e);
		}
	}

	/**
	 * Rethrows the supplied throwable without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
	{
		// T is inferred as RuntimeException, so callers need no handling; the return type allows
		// throw sneakyThrow(e).
		throw (T) thrown;
	}
}
