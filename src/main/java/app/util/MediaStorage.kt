/*
 * Finds, names and publishes photo files on shared storage. getPhotoDir and newPhotoPath give a
 * directory and a fresh JPEG path on releases before Android 11; from Android 11 on, newPhotoPath
 * returns only a bare file name. saveToDownloads copies a finished file into the Downloads
 * collection through MediaStore. getRealPathFromUri maps a document image URI back to a file path
 * through the images table. scanMediaFile asks the media scanner to index a path so that other
 * apps can see it.
 */
package app.util

import android.annotation.TargetApi
import android.app.Activity
import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import androidx.core.os.EnvironmentCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import java.util.Date
import java.util.Locale
import jp.quameto.anitrip.helper.FatalIOException

object MediaStorage {
    private val TAG = MediaStorage::class.java.simpleName

    @JvmStatic
    fun getPhotoDir(): File {
        // Every failed check throws FatalIOException rather than returning null. The returned
        // subfolder is not created here.
        val photoStorage = Environment.getExternalStorageDirectory()
            ?: throw FatalIOException("No photo storage is found.")
        if (!isStorageMounted(photoStorage)) {
            throw FatalIOException("Photo storage is not mounted.")
        }
        if (!photoStorage.isDirectory) {
            throw FatalIOException("Photo storage is not a directory.")
        }
        return File(photoStorage, "Butaimeguri")
    }

    /**
     * Returns null when no image row matches the document's id.
     */
    fun getRealPathFromUri(activity: Activity, contentUri: Uri): String? {
        var retValue: String?
        val contentResolver: ContentResolver = activity.contentResolver
        val proj: Array<String> = arrayOf(MediaStore.Images.Media.DATA)
        retValue = queryImagePath(contentUri, contentResolver, proj)
        return retValue
    }

    /**
     * Takes the text after the last dot: "a.tar.gz" gives "gz", "name" gives null and "x." gives
     * an empty string.
     */
    fun getFileExtension(fileName: String?): String? {
        if (fileName == null) return null
        val point: Int = fileName.lastIndexOf(".")
        return if (point != -1) {
            fileName.substring(point + 1)
        } else null
    }

    fun isStorageMounted(path: File): Boolean {
        val status: String =
            EnvironmentCompat.getStorageState(path)
        return (status == Environment.MEDIA_MOUNTED)
    }

    fun newPhotoPath(mediaDir: File): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val timestamp: String? = DateUtils.formatDate(
                Date(System.currentTimeMillis()),
                "yyyyMMddHHmmss"
            )
            // On these releases mediaDir is not used and the result has no directory part. If the
            // timestamp cannot be formatted, the result is an empty string.
            return if (timestamp == null) "" else "$timestamp.jpg"
        }

        val time: Date = Calendar.getInstance().time
        val date: String? = DateUtils.formatDate(time, "yyyyMMdd")
        val prefix: String = mediaDir.absolutePath + File.separator + date

        var path: String
        var index: Int = 1
        // Tries three-digit suffixes in order until a name is free. For example, if <date>_001.jpg
        // and <date>_002.jpg exist, the path of <date>_003.jpg is returned. The name is free only
        // at the moment it is checked.
        while (true) {
            path = String.format(Locale.JAPAN, "%s_%03d.jpg", prefix, index)
            if (!File(path).exists()) {
                break
            }
            ++index
        }
        return path
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private fun queryImagePath(contentUri: Uri, contentResolver: ContentResolver,
                               proj: Array<String>): String? {

        // Document ids are expected in "type:id" form. Without a colon, ids[1] throws
        // ArrayIndexOutOfBoundsException.
        val wholeID: String = DocumentsContract.getDocumentId(contentUri)

        // Use ':' separate
        val ids: Array<String> = Regex(":")
            .split(wholeID, 0).toTypedArray()

        val id: String = ids[1]

        val sel: String = MediaStore.Images.Media._ID + "=?"

        // Matches only the row whose _ID equals the parsed id. A null cursor fails here with a
        // NullPointerException.
        val cursor: Cursor = contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            proj, sel, arrayOf(id), null)!!

        val columnIndex: Int
        var retValue: String? = null

        if (cursor.moveToFirst()) {
            // Only one column was requested, so index 0 is the DATA column.
            columnIndex = 0
            retValue = cursor.getString(columnIndex)
        }

        cursor.close()
        return retValue
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.Q)
    fun scanMediaFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path),
            null, null)
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.Q)
    fun saveToDownloads(context: Context, inputFile: File, fileName: String): Uri? {
        try {
            val values = ContentValues()
            values.put(MediaStore.Downloads.TITLE, fileName)
            values.put(MediaStore.Downloads.DISPLAY_NAME, fileName)
            values.put(MediaStore.Downloads.MIME_TYPE, "image/jpeg")
            values.put(MediaStore.Downloads.DATE_ADDED, System.currentTimeMillis() / 1000)
            values.put(MediaStore.Downloads.RELATIVE_PATH,
                Environment.DIRECTORY_DOWNLOADS + "/Butaimeguri")
            // Kept pending until the content has been written
            values.put(MediaStore.Downloads.IS_PENDING, 1)

            val contentResolver = context.contentResolver
            val uri = contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
                ?: return null

            val descriptor = contentResolver.openFileDescriptor(uri, "w", null)
            // If no descriptor is returned, nothing is copied, but the item is still marked not
            // pending and its URI is returned.
            if (descriptor != null) {
                descriptor.use { fd ->
                    inputFile.inputStream().use { inputStream ->
                        FileOutputStream(fd.fileDescriptor).use { output ->
                            val b = ByteArray(1024)
                            // Copies 1024 bytes at a time until read returns -1 at the end of the
                            // stream.
                            while (true) {
                                val read = inputStream.read(b)
                                if (read <= 0) {
                                    break
                                }
                                output.write(b, 0, read)
                            }
                            output.flush()
                            output.close()
                        }
                    }
                }
            }

            // Clearing first makes the update change only IS_PENDING, which makes the finished
            // item visible to other apps.
            values.clear()
            values.put(MediaStore.Downloads.IS_PENDING, 0)
            contentResolver.update(uri, values, null, null)
            return uri
        } catch (e: IOException) {
            Logger.error(TAG, "failed to save File: $fileName", e)
            return null
        }
    }
}
