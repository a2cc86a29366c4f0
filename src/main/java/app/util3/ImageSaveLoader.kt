/*
 * Downloads an image over HTTP GET into a named file on the loader's background thread and reports
 * the outcome as a LoadResult. From Android R, loadInBackground writes the bytes into a Photos
 * folder under the app's files directory and then hands the file to MediaStorage.saveToDownloads.
 * On older versions it writes straight into MediaStorage's photo directory. Each route asks
 * MediaStorage to scan the finished file when a path is available, and it logs
 * FileNotFoundException and IOException and returns FAILURE instead of throwing them.
 */
package app.util3

import android.annotation.TargetApi
import android.content.Context
import android.os.Build
import androidx.loader.content.AsyncTaskLoader
import app.util.Logger
import app.util.MediaStorage
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL

open class ImageSaveLoader(context: Context, private val imageUrl: String, private val fileName: String) : AsyncTaskLoader<ImageSaveLoader.LoadResult>(context) {
    companion object {
        private  val logTag:String = ImageSaveLoader::class.java.name
    }
    /**
     * Outcome passed to the loader's callbacks; the two download routes in this class return only
     * SUCCESS or FAILURE.
     */
    enum class LoadResult {
        SUCCESS,
        FAILURE,
        FATAL_FAILURE
    }
    /**
     * Pre-R route: the target is fileName inside the photo directory, which is created if missing;
     * an existing file with that name is overwritten because FileOutputStream opens it without
     * append.
     */
    private fun downloadToCache(url: String, fileName: String): LoadResult {
        val root = MediaStorage.getPhotoDir()
        var sdImageMainDirectory: File?
        if (!root.exists()) {
            Logger.info(logTag,"directory does not exist.")
            root.mkdir()
            sdImageMainDirectory = File(root, fileName)
        } else {
            sdImageMainDirectory = File(root, fileName)
        }
        Logger.info(logTag, sdImageMainDirectory!!.path)
        var outstream: FileOutputStream? = null
        var connection: HttpURLConnection? = null
        var inputs: InputStream? = null
        try {
            val imageUrl1 = URL(url)
            connection = imageUrl1.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()
            inputs = connection.inputStream
            outstream = FileOutputStream(sdImageMainDirectory)
            val buffer = ByteArray(1024)
            // Copies in 1024-byte chunks; read returns -1 at end of stream, which ends the loop.
            while (true) {
                val size: Int = inputs.read(buffer)
                if (size <= 0) {
                    break
                }
                outstream.write(buffer, 0, size)
            }
            // Closing before the scan puts every byte on disk before the scanner reads the file;
            // the second close in finally then has no effect.
            outstream.close()
            MediaStorage.scanMediaFile(context, sdImageMainDirectory.path)
            return LoadResult.SUCCESS
        } catch (e: FileNotFoundException) {
            Logger.error(logTag, "FileNotFound", e)
        } catch (e: IOException) {
            Logger.error(logTag, "IOException", e)
        } finally {
            // Runs after success and failure alike, so the streams and the connection are released
            // even after an exception; an error while closing is only logged.
            try {
                outstream?.close()
                inputs?.close()
            } catch (e: IOException) {
                Logger.error(logTag, "IOException", e)
            }
            connection?.disconnect()
        }
        // Reached only when one of the exceptions above was caught.
        return LoadResult.FAILURE
    }

    /**
     * Android R and later: writes into filesDir/Photos, which mkdirs creates along with any
     * missing parents, then copies the file out through saveToDownloads.
     */
    @TargetApi(Build.VERSION_CODES.R)
    private fun downloadToFilesDir(url: String, fileName: String): LoadResult {
        val sdImageMainDirectory: File
        try {
            val files = File(context.filesDir, "Photos") //just the directory
            sdImageMainDirectory = File(files, fileName)
            files.mkdirs()
            val imageUrl1 = URL(url)
            val connection = imageUrl1.openConnection() as HttpURLConnection
            connection.requestMethod = "GET"
            connection.connect()
            val inputs = connection.inputStream
            try {
                // use closes the output stream even if a read or write throws; the outer finally
                // then closes the input and disconnects before the copy to Downloads starts.
                FileOutputStream(sdImageMainDirectory).use { stream ->
                    val buffer = ByteArray(1024)
                    while (true) {
                        val size: Int = inputs.read(buffer)
                        if (size <= 0) {
                            break
                        }
                        stream.write(buffer, 0, size)
                    }
                    stream.flush()
                    stream.close()
                }
            } finally {
                inputs.close()
                connection.disconnect()
            }
            val response = MediaStorage.saveToDownloads(context, sdImageMainDirectory, fileName)
            // A null response means the save to Downloads failed; a response without a path still
            // counts as SUCCESS, just without a media scan.
            if (response != null) {
                val path = response.path
                if (path != null) {
                    MediaStorage.scanMediaFile(context, path)
                }
            } else {
                return LoadResult.FAILURE
            }
            return LoadResult.SUCCESS
        } catch (e: FileNotFoundException) {
            Logger.error(logTag, "FileNotFound", e)
        } catch (e: IOException) {
            Logger.error(logTag, "IOException", e)
        }
        return LoadResult.FAILURE
    }

    /**
     * Runs off the main thread; SDK_INT at or above R (API 30) takes the files-dir route, anything
     * lower takes the direct photo-dir route.
     */
    override fun loadInBackground(): LoadResult {
        Logger.info(logTag, "saveImage -> imageUrl: $imageUrl, fileName: $fileName")
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return downloadToFilesDir(imageUrl, fileName)
        } else {
            return downloadToCache(imageUrl, fileName)
        }
    }

    /**
     * Every start forces a new download; no earlier result is kept and delivered again.
     */
    override fun onStartLoading() {
        forceLoad()
    }
}
