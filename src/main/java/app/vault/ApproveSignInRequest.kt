package app.vault

import android.widget.Toast
import app.devices.AppColors
import au.com.alleza.ApproveSignInActivity
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
internal suspend fun ApproveSignInRequest(
    activity: ApproveSignInActivity,
    code: String,
    requestId: String
) {
    // A failure is shown on the status line and leaves the activity open. Only success finishes
    // it.
    try {
        val accountId = withContext(Dispatchers.IO) {
            // The body takes the device token first, then the code.
            (ApproveLinkCoroutine(requestId, code, null) as suspend CoroutineScope.() -> String)(this)
        }
        Toast.makeText(activity, "Approved: $accountId", Toast.LENGTH_LONG).show()
        activity.finish()
    } catch (e: CancellationException) {
        // A destroyed activity cancels the approval; there is no status line left to write to.
        throw e
    } catch (e: Exception) {
        activity.statusView.setTextColor(AppColors.RED)
        activity.statusView.text = e.message ?: "Approval failed."
    }
}
