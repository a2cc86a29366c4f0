/*
 * Saves bitmaps as JPEG or PNG and prepares them for display. saveJpegWithExif picks a route by
 * API level. From Android 11 it writes into shared storage through MediaStore and tags the same
 * item with EXIF. Earlier versions write a plain file by path and then pass it to ExifUtils to
 * tag. cropToSquare and rotateByExif return new bitmaps, and rotateByExif reads the EXIF
 * orientation from a file path. The save methods log failures and return false instead of
 * throwing, except savePng.
 */
package app.util

import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.ParcelFileDescriptor
import android.provider.MediaStore

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import kotlin.math.min

object BitmapUtils {

    @JvmStatic
    fun saveJpegWithExif(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        locationInfo: ExifLocationInfo?,
    ): Boolean {
        // On Android 11 and later the file name becomes the MediaStore display name, not a
        // filesystem path.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            saveJpegToPictures(context, bitmap, fileName, locationInfo)
        } else {

            val saved = saveJpegToFile(bitmap, fileName)
            // On older versions the result also depends on the EXIF write, so false can come back
            // even though the JPEG was written, for example when ExifUtils builds no entries.
            if (saved) {
                // embed exif location info.
                ExifUtils.writeExifToImage(context, fileName, locationInfo)
            } else {
                saved
            }
        }
    }

    @JvmStatic
    fun saveJpegToFile(bitmap: Bitmap, fileName: String): Boolean {
        val f = File(fileName)
        var out: FileOutputStream? = null
        try {
            out = FileOutputStream(f)
            // Quality is fixed at 85, and the Boolean that compress returns is not checked, so
            // true only means no IOException was thrown.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
            return true
        } catch (e: IOException) {
            Logger.error("BitmapUtils", "failed to save Jpeg File: $fileName", e)
        } finally {
            // A failure while closing is logged but does not change the true already returned from
            // the try block.
            if (out != null) {
                try {
                    out.close()
                } catch (e: Exception) {
                    Logger.error("BitmapUtils", e.message, e.cause)
                }
            }
        }
        return false
    }

    @JvmStatic
    @TargetApi(29)
    fun saveJpegToPictures(
        context: Context,
        bitmap: Bitmap,
        fileName: String,
        locationInfo: ExifLocationInfo?,
    ): Boolean {
        Logger.debug(
            "BitmapUtils",
            "saveJpegToPicturesFolder fileName: $fileName",
        )
        try {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Images.Media.TITLE, fileName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            // DATE_ADDED is in seconds, so the millisecond clock is divided by 1000.
            contentValues.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            // IS_PENDING 1 keeps the new item hidden from other apps until it is reset to 0 at the
            // end.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
            var imageUri: Uri? = null
            var parcelFileDescriptor: ParcelFileDescriptor? = null

            val collection = MediaStore.Images.Media.getContentUri(
                MediaStore.VOLUME_EXTERNAL_PRIMARY,
            )
            val resolver = context.contentResolver
            imageUri = resolver.insert(collection, contentValues)
            if (imageUri == null) {
                return false
            }
            parcelFileDescriptor =
                resolver.openFileDescriptor(imageUri!!, "rw", null)

            parcelFileDescriptor?.use {
                val fos = FileOutputStream(
                    it.fileDescriptor,
                )
                fos.use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos)
                }
            }

            // The first descriptor was closed by use after compression, so a fresh read-write
            // descriptor is opened, because ExifInterface must read the existing JPEG and rewrite
            // it in place.
            parcelFileDescriptor =
                context.contentResolver.openFileDescriptor(
                    imageUri!!,
                    "rw",
                )
            parcelFileDescriptor?.use { pfd ->
                val fd = pfd.fileDescriptor
                if (fd != null) {
                    val exif = ExifInterface(fd)
                    // update exif tags.
                    ExifUtils.buildExifEntries(locationInfo).forEach {
                        exif.setAttribute(it.key, it.value)
                    }
                    exif.saveAttributes()
                }
            }
            // Clearing first means the update changes only IS_PENDING, which publishes the
            // finished image.
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(imageUri!!, contentValues, null, null)
            return true
        } catch (e: IOException) {
            Logger.error("BitmapUtils", "failed to save Jpeg File: $fileName", e)
        }
        return false
    }

    @JvmStatic
    fun saveJpeg(bitmap: Bitmap, fileName: String): Boolean {
        // Writes the JPEG without any EXIF tags.
        return saveJpegToFile(bitmap, fileName)
    }

    fun cropToSquare(image: Bitmap): Bitmap {
        val width = image.width
        val height = image.height
        val shortLength = min(width, height)
        val x = (width - shortLength) / 2
        val y = (height - shortLength) / 2
        // Example: a 1920x1080 image gives shortLength 1080, x 420, y 0, w 480 and a scale of
        // about 0.444, so the result is a centred 480x480 bitmap. Sides of 480 or less get scale
        // 1, so the image is never enlarged.
        val w = min(shortLength, 480)
        val scale = w.toFloat() / shortLength
        val matrix = Matrix().apply {
            postScale(scale, scale)
        }
        return Bitmap.createBitmap(image, x, y, shortLength, shortLength, matrix, true)
    }

    fun rotateByExif(inputBitmap: Bitmap, filepath: String): Bitmap {
        val orientation = ExifUtils.readOrientation(filepath)
        val matrix = Matrix()
        // The orientation is always 0, 90, 180 or 270. The input bitmap is recycled unless it is
        // itself returned, so callers must use only the returned bitmap.
        matrix.postRotate(orientation.toFloat())
        // For 90 or 270 degrees the returned bitmap has its width and height swapped.
        val outputBitmap = Bitmap.createBitmap(
            inputBitmap,
            0,
            0,
            inputBitmap.width,
            inputBitmap.height,
            matrix,
            true,
        )
        if (outputBitmap !== inputBitmap) {
            inputBitmap.recycle()
        }
        return outputBitmap
    }

    @Throws(FileNotFoundException::class)
    fun savePng(filePath: String, image: Bitmap): String {
        val outFile = File(filePath)
        // PNG is lossless, so the quality value 100 has no effect, and a FileNotFoundException
        // from opening the stream reaches the caller.
        FileOutputStream(outFile).use { out ->
            image.compress(Bitmap.CompressFormat.PNG, 100, out)
        }
        return filePath
    }
}
