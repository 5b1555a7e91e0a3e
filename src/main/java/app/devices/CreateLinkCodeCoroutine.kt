/*
 * Asks LinkCodeRequest on the IO dispatcher for a link code and its lifetime in seconds. It then
 * builds a dialog that shows the code and offers to copy it to the clipboard.
 */
package app.devices

import android.content.Context
import android.widget.Toast
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vault.util.VaultUtils

/**
 * Shows the dialog on the main thread with the resolved response, or toasts
 * an error. No-op if the fragment is gone by then.
 */
suspend fun CreateLinkCodeCoroutine(host: DevicesFragment, context: Context, accessToken: String) {
    try {
        // The destructuring needs the block to yield a Pair of code and seconds, which is why the
        // request is cast to that suspend shape.
        val (linkCode, expiresSec) = withContext(Dispatchers.IO, @Suppress("UNCHECKED_CAST") (LinkCodeRequest(accessToken, null) as suspend CoroutineScope.() -> Pair<String, Int>))
        if (!host.isAlive()) return
        // Whole minutes rounded down, never below one: 600 gives 10, 90 gives 1, and 30 gives 0,
        // which is raised to 1.
        val minutes = (expiresSec / 60).coerceAtLeast(1)
        MaterialAlertDialogBuilder(context)
            .setTitle("Link another device")
            .setMessage(
                "On the other device, open WebAuth → Vault → Pair New Device, then enter:\n\n" +
                        "$linkCode\n\nThe code expires in $minutes minutes and can be used once."
            )
            .setNegativeButton("Close", null)
            .setPositiveButton("Copy code") { _, _ ->
                VaultUtils.copyToClipboard(context, "link_code", linkCode)
            }
            .show()
    } catch (e: Exception) {
        if (host.isAlive()) {
            Toast.makeText(context, e.message ?: "Could not create a link code", Toast.LENGTH_LONG).show()
        }
    }
}
