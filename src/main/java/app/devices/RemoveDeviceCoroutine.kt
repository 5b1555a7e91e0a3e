package app.devices

import android.widget.Toast
import app.vault.DeviceInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RemoveDeviceCoroutine(
    accessToken: String,
    device: DeviceInfo,
    fragment: DevicesFragment
) {
    try {
        withContext(Dispatchers.IO) { DeleteDeviceCoroutine(accessToken, device) }
        // Reload only after the delete returns; any exception goes to the toast instead.
        fragment.reloadDevices()
    } catch (e: Exception) {
        Toast.makeText(
            fragment.requireContext(),
            e.message ?: "Remove failed",
            Toast.LENGTH_LONG
        ).show()
    }
}
