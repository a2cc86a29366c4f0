package app.util

import android.annotation.TargetApi
import android.content.ContentValues
import android.content.Context
import android.media.ExifInterface
import android.os.Build
import android.provider.MediaStore

import java.io.File
import java.io.IOException
import java.util.AbstractMap
import java.util.Date
import java.util.Locale

import kotlin.math.floor

object ExifUtils {
    /**
     * Format a date in the DateTime format of exif convention.
     * @param d the Date object to format.
     * @return formatted datetime string.
     */
    @JvmStatic
    fun formatExifDate(d: Date?): String? {
        // This can return null. buildExifEntries then returns an empty list.
        return DateUtils.formatDate(d, "yyyy:MM:dd HH:mm:ss")
    }

    /**
     * Convert GPS Latitude to DMS format (Degrees, Minutes, Seconds).
     * @param value The latitude value.
     * @return GPS location info in Exif format.
     */
    @JvmStatic
    fun formatLatitude(value: Double): String {
        // The sign is dropped here. The hemisphere is carried by latitudeRef instead.
        return convertToDms(if (value < 0) -value else value)
    }

    /**
     * Convert GPS Longitude to DMS format (Degrees, Minutes, Seconds).
     * @param value The longitude value.
     * @return GPS location info in Exif format.
     */
    @JvmStatic
    fun formatLongitude(value: Double): String {
        return convertToDms(if (value < 0) -value else value)
    }

    private fun convertToDms(value: Double): String {
        val deg = floor(value).toInt()
        val min = floor((value - deg) * 60).toInt()
        // For 35.6895: deg is 35, min is floor(0.6895*60) = 41, and sec is (35.6895-35.68333)*3600
        // ≈ 22.2, truncated to 22. The result is "35/1,41/1,22/1".
        val sec = ((value - (deg + min.toFloat() / 60)) * 3600).toInt()
        // Locale.US keeps ASCII digits whatever the default locale is. Each part is a rational
        // with denominator 1, so fractional seconds are lost.
        return String.format(Locale.US, "%d/1,%d/1,%d/1", deg, min, sec)
    }

    private fun orientationToDegrees(exifOrientation: Int): Int {
        return when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    }

    /**
     * Gets the rotation degrees that should be applied to the captured picture
     * to display the picture in the correct up right orientation.
     */
    @JvmStatic
    fun readOrientation(path: String): Int {
        var degrees = 0
        try {
            val exif = ExifInterface(path)
            val orientation = exif.getAttributeInt(
                ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_UNDEFINED,
            )
            degrees = orientationToDegrees(orientation)
        } catch (e: Exception) {
            // unreadable exif: no rotation.
        }
        return degrees
    }

    /**
     * return latitude ref (for exif)
     * N ==> North of the equator (or on it)
     * S ==> South of the equator
     * @param value latitude value
     * @return N/S
     */
    @JvmStatic
    fun latitudeRef(value: Double): String {
        return if (value >= 0) "N" else "S"
    }

    /**
     * return longitude ref (for exif)
     * E ==> East of the prime meridian (or on it)
     * W ==> West of the prime meridian
     * @param value longitude value
     * @return E/W
     */
    @JvmStatic
    fun longitudeRef(value: Double): String {
        return if (value >= 0) "E" else "W"
    }

    /**
     * Apply exif like location tag to target image file.
     * This method works with locally stored files.
     * @param path       File path of the image.
     * @param exifEntries list of entries
     */
    @JvmStatic
    @Throws(IOException::class)
    fun writeExif(path: String, exifEntries: List<AbstractMap.SimpleEntry<String, String>>?) {
        // A null or empty list leaves the file unopened and unchanged.
        if (exifEntries != null && exifEntries.size > 0) {
            val exif = ExifInterface(path)
            exifEntries.forEach {
                exif.setAttribute(it.key, it.value)
            }
            exif.saveAttributes()
        }
    }

    @JvmStatic
    fun writeExifToImage(context: Context, fileName: String, locationInfo: ExifLocationInfo?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            writeExifOverApiLevel30(context, fileName, locationInfo)
        } else {
            writeExifLegacy(fileName, locationInfo)
        }
    }

    @JvmStatic
    private fun writeExifLegacy(fileName: String, locationInfo: ExifLocationInfo?): Boolean {
        val file = File(fileName)
        // verify file path and if exist
        if (!file.exists()) {
            return false
        }
        val entries = buildExifEntries(locationInfo)
        // The list is empty only when date formatting returns null. A null location still yields
        // the two date entries.
        if (entries.isEmpty()) {
            return false
        }
        // output log.
        if (Logger.isEnabled(Logger.LogLevel.DEBUG)) {
            Logger.debug(
                "ExifUtils",
                "embed exif data.",
            )
            entries.forEach {
                Logger.debug(
                    "ExifUtils",
                    "  ${it.key}=${it.value}",
                )
            }
        }
        return try {
            writeExif(fileName, entries)
            true
        } catch (e: IOException) {
            Logger.error(
                "ExifUtils",
                "failed to write exif.",
                e,
            )
            false
        }
    }

    @JvmStatic
    @TargetApi(Build.VERSION_CODES.R)
    private fun writeExifOverApiLevel30(
        context: Context,
        fileName: String,
        locationInfo: ExifLocationInfo?,
    ): Boolean {
        Logger.debug(
            "ExifUtils",
            "writeExifOverApiLevel30 fileName: $fileName",
        )
        return try {
            val contentValues = ContentValues()
            contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
            contentValues.put(MediaStore.Images.Media.TITLE, fileName)
            contentValues.put(MediaStore.Images.Media.MIME_TYPE, "image/jpg")
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
            val resolver = context.contentResolver
            val imageCollection =
                MediaStore.Images.Media.getContentUri(
                    MediaStore.VOLUME_EXTERNAL_PRIMARY,
                )
            // This inserts a new pending MediaStore entry with fileName as its display name. The
            // tags go into that new entry's descriptor, not into a file at a path.
            val imageUri = context.contentResolver
                .insert(imageCollection, contentValues) ?: return false

            val parcelFileDescriptor =
                context.contentResolver.openFileDescriptor(
                    imageUri,
                    "rw",
                )

            // If no descriptor is available, the method returns false before IS_PENDING is
            // cleared.
            val fileDescriptor = parcelFileDescriptor?.fileDescriptor ?: return false
            parcelFileDescriptor.use {
                val exif = ExifInterface(fileDescriptor)

                // update exif tags.
                buildExifEntries(locationInfo).forEach {
                    exif.setAttribute(it.key, it.value)
                }
                exif.saveAttributes()
            }
            contentValues.clear()
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(imageUri, contentValues, null, null)
            true
        } catch (e: IOException) {
            Logger.error("ExifUtils", "failed to write exif.", e)
            false
        }
    }

    fun buildExifEntries(locationInfo: ExifLocationInfo?): ArrayList<AbstractMap.SimpleEntry<String, String>> {
        val location = locationInfo?.location
        // Date() is taken at call time, so DATETIME and DATETIME_ORIGINAL both hold the save time.
        // The list order is date tags first, then GPS pairs with each ref before its value.
        val savedTimeString = formatExifDate(Date()) ?: return ArrayList()

        val fields = ArrayList<AbstractMap.SimpleEntry<String, String>>().apply {
            add(
                AbstractMap.SimpleEntry(
                    ExifInterface.TAG_DATETIME,
                    savedTimeString,
                ),
            )
            add(
                AbstractMap.SimpleEntry(
                    ExifInterface.TAG_DATETIME_ORIGINAL,
                    savedTimeString,
                ),
            )

            // Without a location only the two date tags are produced.
            if (location != null) {
                val lat = location.latitude
                val lon = location.longitude

                // The ref carries the sign that formatLatitude drops. For example, -35.6895 gives
                // "S" with the same DMS as 35.6895.
                add(
                    AbstractMap.SimpleEntry(
                        ExifInterface.TAG_GPS_LATITUDE_REF,
                        latitudeRef(lat),
                    ),
                )
                add(
                    AbstractMap.SimpleEntry(
                        ExifInterface.TAG_GPS_LATITUDE,
                        formatLatitude(lat),
                    ),
                )

                add(
                    AbstractMap.SimpleEntry(
                        ExifInterface.TAG_GPS_LONGITUDE_REF,
                        longitudeRef(lon),
                    ),
                )
                add(
                    AbstractMap.SimpleEntry(
                        ExifInterface.TAG_GPS_LONGITUDE,
                        formatLongitude(lon),
                    ),
                )
            }
        }

        return fields
    }
}
