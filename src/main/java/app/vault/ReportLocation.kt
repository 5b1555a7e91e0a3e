package app.vault

import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.CancellationSignal
import android.os.Looper
import au.com.alleza.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.util.function.Consumer
import vault.util.VaultUtils
import kotlin.coroutines.cancellation.CancellationException

/**
 * Reports where this device is, so a locate request from another device gets an answer.
 * MainActivity launches it on resume once the device is paired and location is granted; it takes
 * ONE current location and posts it. Any failure is dropped: this is a background report.
 */
@Suppress("UNCHECKED_CAST")
suspend fun reportLocation(token: String, activity: MainActivity) {
    try {
        val manager = activity.getSystemService(LocationManager::class.java) ?: return
        val provider = listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)
            .firstOrNull { manager.isProviderEnabled(it) } ?: return
        val location = suspendCancellableCoroutine<Location?> { cont ->
            if (Build.VERSION.SDK_INT >= 30) {
                // Null when no fix can be had; cancelling the coroutine cancels the request.
                val signal = CancellationSignal()
                cont.invokeOnCancellation(CancelSignalHandler(signal) as (Throwable?) -> Unit)
                manager.getCurrentLocation(provider, signal, activity.mainExecutor, LocationConsumer(cont) as Consumer<Location?>)
            } else {
                val listener = LocationUpdateListener(manager, cont)
                cont.invokeOnCancellation(LocationUnregisterHandler(manager, listener) as (Throwable?) -> Unit)
                manager.requestLocationUpdates(provider, 0L, 0f, listener, Looper.getMainLooper())
            }
        } ?: return
        withContext(Dispatchers.IO) {
            VaultUtils.sendApiRequest(
                "POST", "/v1/devices/location", token,
                JSONObject().put("latitude", location.latitude).put("longitude", location.longitude)
                    .put("accuracy", location.accuracy.toDouble())
            )
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Best effort: the next resume reports again.
    }
}
