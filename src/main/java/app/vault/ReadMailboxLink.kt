/*
 * Fetches the mail-link status on the IO dispatcher and, unless the screen is finishing, shows
 * either the linked card or a muted note that no account is linked.
 */
package app.vault

import android.widget.TextView
import app.devices.AppColors
import au.com.alleza.MailLinkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun readMailboxLink(activity: MailLinkActivity, statusView: TextView, token: String) {
    try {
        val status = withContext(Dispatchers.IO, FetchMailLinkStatus(token, null) as suspend CoroutineScope.() -> MailLinkStatus)
        if (activity.isFinishing) return
        if (status.linked) MailLinkActivity.showLinkedCard(activity, status.mailbox)
        else {
            statusView.text = "No mail account linked."
            statusView.setTextColor(AppColors.MUTED_TEXT)
        }
    } catch (e: Exception) {
        // Only the text changes on error; the view keeps whatever color it had.
        statusView.text = e.message ?: "Could not read the mailbox link."
    }
}
