package app.devices

import android.widget.Toast
import app.vault.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun UpdateDeviceCoroutine(
    accessToken: String,
    device: DeviceInfo,
    fragment: DevicesFragment
) {
    try {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, EnableDeviceRequest(null, accessToken, device) as suspend CoroutineScope.() -> Unit)
        // Refresh only after the enable request returns; on failure the old list stays and a long
        // toast shows while the screen does.
        fragment.refreshDevices()
    } catch (e: Exception) {
        // Leaving the screen cancels the request; a detached fragment has nothing to show it on.
        if (!fragment.isAlive()) return
        Toast.makeText(
            fragment.requireContext(),
            e.message ?: "Could not update device",
            Toast.LENGTH_LONG
        ).show()
    }
}
