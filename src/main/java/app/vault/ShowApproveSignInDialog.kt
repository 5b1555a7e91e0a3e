package app.vault

import androidx.lifecycle.lifecycleScope
import app.devices.AppColors
import au.com.alleza.ApproveSignInActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private suspend fun ShowApproveSignInDialog(
    activity: ApproveSignInActivity,
    code: String,
    requestId: String
) {
    try {
        // Look up what the browser should be showing, so the user can compare it
        // with the code before approving.
        val deviceName = withContext(Dispatchers.IO) {
            LookupDeviceNameCoroutine(requestId, code)
        }
        // This function never sets verified to true. It is cleared here and on failure.
        activity.verified = false
        // The activity may have started closing while the lookup ran. In that case no dialog is
        // shown.
        if (!activity.isFinishing) {
            val builder = C0.f_2(activity)
            val params = builder.b as g.b_2
            params.d = "Approve this sign-in?"
            params.f = "Only approve if the browser shows \"$deviceName\" and the code $code."
            builder.b("Deny", null)
            // Approval runs in the activity's lifecycle scope, so it is cancelled if the activity
            // is destroyed.
            builder.c("Approve") { _, _ ->
                activity.lifecycleScope.launch {
                    ApproveSignInRequest(activity, code, requestId)
                }
            }
            builder.d()
        }
    } catch (e: Exception) {
        activity.verified = false
        activity.status.setTextColor(AppColors.RED)
        activity.status.text = e.message ?: "That code is not valid."
    }
}
