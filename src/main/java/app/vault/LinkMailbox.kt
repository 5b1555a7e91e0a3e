/*
 * Links a mailbox by running LinkMailbox on the IO dispatcher, then returns to the caller's thread
 * to clear the password field and show the linked card.
 */
package app.vault

import app.devices.AppColors
import au.com.alleza.MailLinkActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun linkMailbox(
    activity: MailLinkActivity,
    token: String,
    mailbox: String,
    appPassword: String,
) {
    try {
        val linked = withContext(Dispatchers.IO, LinkMailbox(token, mailbox, appPassword, null) as suspend CoroutineScope.() -> String)
        activity.mailboxPasswordField?.text?.clear()
        // Skip the redraw if the user has already left the screen.
        if (!activity.isFinishing) MailLinkActivity.showLinkedCard(activity, linked)
    } catch (e: Exception) {
        // Any failure, including one from the screen updates after the request, re-enables the
        // link button and shows the message in red.
        activity.linkButton?.isEnabled = true
        activity.statusView?.setTextColor(AppColors.RED)
        activity.statusView?.text = e.message ?: "Could not link the mailbox."
    }
}
