package app.devices

import android.widget.Toast
import app.vault.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RemoveDeviceCoroutine(
    accessToken: String,
    device: DeviceInfo,
    fragment: DevicesFragment
) {
    try {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, DeleteDeviceCoroutine(null, accessToken, device) as suspend CoroutineScope.() -> Unit)
        // Reload only after the delete returns; an exception on the shown screen goes to the toast.
        fragment.refreshDevices()
    } catch (e: Exception) {
        // Leaving the screen cancels the request; a detached fragment has nothing to show it on.
        if (!fragment.isAlive()) return
        Toast.makeText(
            fragment.requireContext(),
            e.message ?: "Remove failed",
            Toast.LENGTH_LONG
        ).show()
    }
}
