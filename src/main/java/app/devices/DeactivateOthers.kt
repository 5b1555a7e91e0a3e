package app.devices

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Kicks off the request on IO, then toasts the count and reloads the list
 * on the main thread. No-op if the fragment is gone by then.
 */
suspend fun deactivateOthers(host: DevicesFragment, context: Context, accessToken: String) {
    try {
        @Suppress("UNCHECKED_CAST")
        val count = withContext(Dispatchers.IO, DeactivateOthersCoroutine(accessToken, null) as suspend CoroutineScope.() -> Int)
        // The fragment may be destroyed during the request. Then skip the toast and reload.
        if (!host.isAlive()) return
        // Singular wording only for exactly one; zero uses the plural.
        Toast.makeText(
            context,
            if (count == 1) "1 other device deactivated." else "$count other devices deactivated.",
            Toast.LENGTH_SHORT
        ).show()
        host.refreshDevices()
    } catch (e: Exception) {
        if (host.isAlive()) {
            Toast.makeText(context, e.message ?: "Could not deactivate devices", Toast.LENGTH_LONG).show()
        }
    }
}
