package app.vault

import android.widget.Toast
import app.devices.AppColors
import au.com.alleza.ApproveSignInActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ApproveSignInRequest(
    activity: ApproveSignInActivity,
    code: String,
    requestId: String
) {
    // A failure is shown on the status line and leaves the activity open. Only success finishes
    // it.
    try {
        val accountId = withContext(Dispatchers.IO) {
            ApproveLinkCoroutine(code, requestId)
        }
        Toast.makeText(activity, "Approved: $accountId", Toast.LENGTH_LONG).show()
        activity.finish()
    } catch (e: Exception) {
        activity.status.setTextColor(AppColors.RED)
        activity.status.text = e.message ?: "Approval failed."
    }
}
