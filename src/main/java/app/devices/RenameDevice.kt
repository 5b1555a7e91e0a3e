/*
 * Sends the new device name on IO and reloads the list once the request returns. Any exception,
 * including one without a message, ends in a long toast.
 */
package app.devices

import android.content.Context
import android.widget.Toast
import app.vault.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun renameDevice(
    host: DevicesFragment,
    accessToken: String,
    context: Context,
    device: DeviceInfo,
    newName: String
) {
    try {
        @Suppress("UNCHECKED_CAST")
        withContext(Dispatchers.IO, RenameDeviceCoroutine(accessToken, device, newName, null) as suspend CoroutineScope.() -> Unit)
        // Runs only if the rename did not throw, so a failed rename leaves the shown list
        // unchanged.
        host.refreshDevices()
    } catch (e: Exception) {
        Toast.makeText(context, e.message ?: "Rename failed", Toast.LENGTH_LONG).show()
    }
}
