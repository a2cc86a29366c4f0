/*
 * Publishes the device's location fixes, each passed through LocationOverride, and start-up errors
 * as LiveData for a screen. startLocationUpdates picks GPS or network from the priority and
 * registers one shared listener; stopLocationUpdates removes it, and onCleared calls it so no
 * registration outlives the ViewModel.
 */
package app.player2

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Looper
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.util.LocationOverride
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationSettingsStatusCodes

/**
 * Location updates of the device for a screen: the latest fix, or the error that stopped them
 */
class LocationViewModel(context: Context) : ViewModel() {

    private val locationManager =
        context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    private val locationData = MutableLiveData<Location?>()
    private val errorData = MutableLiveData<Exception?>()

    val location: LiveData<Location?> = locationData
    val error: LiveData<Exception?> = errorData

    /**
     * One listener instance, so removeUpdates can unregister exactly what requestLocationUpdates
     * registered.
     */
    private val listener = LocationListener { locationData.value = LocationOverride.getLocationOrOverride(it) }

    /**
     * Starts the updates with the accuracy priority (LocationRequest.PRIORITY_*) and interval.
     * High accuracy uses GPS, any other the network provider.
     */
    @SuppressLint("MissingPermission")
    fun startLocationUpdates(priority: Int, intervalMillis: Long) {
        stopLocationUpdates()
        val provider = if (priority == LocationRequest.PRIORITY_HIGH_ACCURACY) {
            LocationManager.GPS_PROVIDER
        } else {
            LocationManager.NETWORK_PROVIDER
        }
        try {
            if (!locationManager.isProviderEnabled(provider)) {
                // A disabled provider is reported as SETTINGS_CHANGE_UNAVAILABLE and nothing is
                // registered.
                errorData.value = ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE))
                return
            }
            // The main looper is needed because the listener sets LiveData.value, which must run
            // on the main thread; a distance of 0 means fixes come by time alone.
            locationManager.requestLocationUpdates(provider, intervalMillis, 0f, listener, Looper.getMainLooper())
            // The last known fix, if any, is shown at once instead of after the first interval.
            LocationOverride.getLocationOrOverride(locationManager.getLastKnownLocation(provider))?.let { locationData.value = it }
        } catch (e: SecurityException) {
            // Thrown without the location permission; reported like a disabled provider.
            errorData.value = ApiException(Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE))
        }
    }

    fun stopLocationUpdates() {
        locationManager.removeUpdates(listener)
    }

    override fun onCleared() {
        stopLocationUpdates()
    }
}
