package app.vault

import android.widget.Toast
import au.com.alleza.DeviceLocationActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Asks the server for a location check of the screen's device, then reloads its location card. */
@Suppress("UNCHECKED_CAST")
suspend fun requestLocation(activity: DeviceLocationActivity, token: String) {
    try {
        withContext(Dispatchers.IO, LocateDeviceCoroutine(activity, null, token) as suspend CoroutineScope.() -> Unit)
        Toast.makeText(activity, "Location check requested.", Toast.LENGTH_SHORT).show()
    } catch (e: CancellationException) {
        // The screen went away: nothing to tell.
        throw e
    } catch (e: Exception) {
        Toast.makeText(activity, e.message ?: "Could not request a location check.", Toast.LENGTH_LONG).show()
        return
    } finally {
        // The button was disabled when the request started, so a failed request can be retried.
        activity.requestButton?.isEnabled = true
    }
    loadDeviceLocations(activity, token)
}
