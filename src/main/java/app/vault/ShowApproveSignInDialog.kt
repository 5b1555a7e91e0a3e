package app.vault

import androidx.lifecycle.lifecycleScope
import app.devices.AppColors
import au.com.alleza.ApproveSignInActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun showApproveSignInDialog(
    activity: ApproveSignInActivity,
    code: String,
    requestId: String
) {
    try {
        // Look up what the browser should be showing, so the user can compare it
        // with the code before approving.
        val deviceName = withContext(Dispatchers.IO) {
            (LookupDeviceNameCoroutine(requestId, code, null) as suspend CoroutineScope.() -> String)(this)
        }
        // This function never sets verified to true. It is cleared here and on failure.
        activity.verified = false
        // The activity may have started closing while the lookup ran. In that case no dialog is
        // shown.
        if (!activity.isFinishing) {
            val builder = MaterialAlertDialogBuilder(activity)
            val params = builder.P
            params.mTitle = "Approve this sign-in?"
            params.mMessage = "Only approve if the browser shows \"$deviceName\" and the code $code."
            builder.setNegativeButton("Deny", null)
            // Approval runs in the activity's lifecycle scope, so it is cancelled if the activity
            // is destroyed.
            builder.setPositiveButton("Approve") { _, _ ->
                activity.lifecycleScope.launch {
                    ApproveSignInRequest(activity, code, requestId)
                }
            }
            builder.show()
        }
    } catch (e: CancellationException) {
        // A destroyed activity cancels the lookup; there is no status line left to write to.
        throw e
    } catch (e: Exception) {
        activity.verified = false
        activity.statusView.setTextColor(AppColors.RED)
        activity.statusView.text = e.message ?: "That code is not valid."
    }
}
