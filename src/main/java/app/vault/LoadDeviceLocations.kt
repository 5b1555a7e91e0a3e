/*
 * Fetches the device list on IO and picks the entry matching the activity's device id. It
 * reverse-geocodes that entry's coordinates to at most one place and hands the result to
 * showDetail. A failure in the fetch reaches showDetail as a null device with the error message.
 */
package app.vault

import android.location.Geocoder
import au.com.alleza.DeviceLocationActivity
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST", "DEPRECATION")
suspend fun loadDeviceLocations(activity: DeviceLocationActivity, deviceId: String) {
    try {
        val account = withContext(Dispatchers.IO) {
            (LoadAccountCoroutine(deviceId, null) as suspend CoroutineScope.() -> ArrayList<DeviceInfo>)(this)
        }
        // No match leaves device null, so showDetail gets (null, null) rather than an error.
        val device = account.find { it.id == activity.deviceId }
        val latitude = device?.latitude
        val longitude = device?.longitude
        // The geocoder may wait on the network, so the place is looked up here on IO; without one,
        // showDetail keeps the coordinates.
        if (latitude != null && longitude != null) {
            activity.places = withContext(Dispatchers.IO) {
                try {
                    Geocoder(activity, Locale.getDefault()).getFromLocation(latitude, longitude, 1)
                } catch (e: Exception) {
                    null
                }
            }
        }
        activity.showDetail(device, null)
    } catch (e: Exception) {
        activity.showDetail(null, e.message)
    }
}
