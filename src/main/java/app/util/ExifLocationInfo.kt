/*
 * Bundles a location that may be null with request and availability data, and ExifUtils reads only
 * the location for its GPS tags.
 */
package app.util

import android.location.Location

import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationRequest

data class ExifLocationInfo(
    val location: Location?,
    private val locationRequest: LocationRequest?,
    private val locationAvailability: LocationAvailability?,
)
