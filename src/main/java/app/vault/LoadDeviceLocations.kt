package app.vault

import au.com.alleza.DeviceLocationActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun LoadDeviceLocations(activity: DeviceLocationActivity, deviceId: String) {
    try {
        val account = withContext(Dispatchers.IO) {
            (LoadAccountCoroutine(deviceId, null) as suspend CoroutineScope.() -> ArrayList<DeviceInfo>)(this)
        }
        // This matches on activity.deviceId, not the deviceId parameter. If nothing matches,
        // device is null and is still passed on.
        val device = account.find { it.id == activity.deviceId }
        activity.showDetail(device, null)
    } catch (e: Exception) {
        activity.showDetail(null, e.message)
    }
}
