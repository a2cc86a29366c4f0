/*
 * Reports whether any network currently offers validated internet access, caching the answer in
 * connected for isConnected to return. startMonitoring runs one check and then registers
 * networkCallback, whose every event reruns the full scan. stopMonitoring unregisters that
 * callback, so it must follow a startMonitoring call.
 */
package jp.quameto.anitrip.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.ConnectivityManager.NetworkCallback
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build
import androidx.annotation.RequiresApi
import app.util.Logger

class NetworkReachability(private val context: Context) {
    private val connectivityManager: ConnectivityManager
    private var connected = false

    /**
     * Each event ignores the network it is given and rescans all networks, so losing one network
     * still leaves connected true while another validated network remains.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private val networkCallback: NetworkCallback = object : NetworkCallback() {
        override fun onAvailable(network: Network) {
            checkConnection()
        }

        override fun onCapabilitiesChanged(network: Network, networkCapabilities: NetworkCapabilities) {
            checkConnection()
        }

        override fun onLost(network: Network) {
            checkConnection()
        }

        override fun onUnavailable() {
            checkConnection()
        }
    }

    private val networkReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            checkConnection()
        }
    }

    init {
        connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    }

    fun checkConnection() {
        Logger.debug("NetworkReachability", "checkConnection")
        val networkCapabilitiesList = mutableListOf<NetworkCapabilities>()
        for (network in connectivityManager.allNetworks) {
            connectivityManager.getNetworkCapabilities(network)?.let { capabilities ->
                networkCapabilitiesList.add(capabilities)
            }
        }
        // Example: a validated Wi-Fi network plus an unvalidated cellular one leaves one entry, so
        // connected becomes true; two unvalidated networks leave none and it becomes false.
        val activeNetworkCapabilitiesList = networkCapabilitiesList.filter { capabilities ->
            capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                    capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        }
        Logger.debug("NetworkReachability", activeNetworkCapabilitiesList.toString())
        connected = activeNetworkCapabilitiesList.isNotEmpty()
        Logger.debug("NetworkReachability", connected.toString())
    }

    /**
     * Returns the cached result from the last scan without rescanning; false until checkConnection
     * first runs.
     */
    val isConnected: Boolean
        get() = connected

    fun startMonitoring() {
        // Sets connected at once, because the callback reports only later changes.
        checkConnection()
        val builder = NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)

        // Unregistering a callback that was never registered throws, so stopMonitoring is only
        // valid after this call.
        connectivityManager.registerNetworkCallback(builder.build(), networkCallback)
    }

    fun stopMonitoring() {
        connectivityManager.unregisterNetworkCallback(networkCallback)
    }


}
