/*
 * Fetches the device list through LoadDevicesCoroutine on IO, then fills the fragment only if it
 * is still alive. On failure it swaps the list contents for a red error label.
 */
package app.devices

import app.vault.DeviceInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vault.util.VaultUtils

/**
 * Fetches the device list on IO, then binds the banner + rows on the main
 * thread.
 */
suspend fun loadDevices(host: DevicesFragment, accessToken: String) {
    try {
        @Suppress("UNCHECKED_CAST")
        val devices = withContext(Dispatchers.IO, LoadDevicesCoroutine(accessToken, null) as suspend CoroutineScope.() -> List<DeviceInfo>)
        if (!host.isAlive()) return
        val current = devices.firstOrNull { it.isCurrent }
        // The second argument is true when no entry is marked current or the current one is not
        // disabled. A missing current device therefore passes null with true.
        host.showThisDevice(true, current == null || !current.disabled, current)
        DevicesFragment.renderDeviceList(host, devices)
    } catch (e: Exception) {
        if (host.isAlive()) {
            // Clearing first makes the error label replace the old rows instead of appearing
            // beneath them.
            host.listContainer.removeAllViews()
            host.listContainer.addView(
                VaultUtils.createLabel(
                    host.requireContext(),
                    e.message ?: "Could not load devices.",
                    14f,
                    AppColors.RED,
                    24
                )
            )
        }
    }
}
