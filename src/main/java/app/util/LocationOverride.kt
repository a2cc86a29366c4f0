/*
 * Holds a debug-only location that replaces real fixes. Reads and writes of the override do
 * nothing unless ButaimeguriApplication.isDebugMode() is true, so getLocationOrOverride returns
 * the real location otherwise.
 */
package app.util

import android.location.Location
import android.location.LocationManager
import jp.quameto.anitrip.ButaimeguriApplication

object LocationOverride {

    @JvmStatic
    var overrideLocation: Location? = null
        get() = if (!ButaimeguriApplication.isDebugMode()) null else field
        set(newValue: Location?) {
            if (!ButaimeguriApplication.isDebugMode()) return
            field = newValue
        }

    @JvmStatic
    fun getLocationOrOverride(location: Location?): Location? {
        return if (overrideLocation != null) overrideLocation else location
    }

    @JvmStatic
    fun createLocation(latitude: Double?, longitude: Double?): Location {
        val location = Location(LocationManager.GPS_PROVIDER)
        // Null coordinates become 0.0, so a missing value gives a point at zero latitude or
        // longitude instead of failing.
        location.latitude = latitude ?: 0.0
        location.longitude = longitude ?: 0.0
        return location
    }
}
