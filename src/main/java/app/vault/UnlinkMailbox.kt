/*
 * Unlinks the mailbox on the IO dispatcher and then refreshes the screen; a failure leaves the
 * screen as it was and shows the message in a long toast.
 */
package app.vault

import android.widget.Toast
import au.com.alleza.MailLinkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun unlinkMailbox(activity: MailLinkActivity, token: String) {
    try {
        withContext(Dispatchers.IO, UnlinkMailbox(token, null) as suspend CoroutineScope.() -> Unit)
        // Reload the screen now that the mailbox is unlinked.
        activity.refresh()
    } catch (e: Exception) {
        Toast.makeText(activity, e.message ?: "Could not unlink the mailbox.", Toast.LENGTH_LONG).show()
    }
}
