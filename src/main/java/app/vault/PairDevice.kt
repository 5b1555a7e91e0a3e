/*
 * Enrollment runs on the IO dispatcher. Only after it returns are the token, device id,
 * registration flag and email stored and the shared device info set, so a failed request stores
 * none of these and leaves the screen open with the error showing.
 */
package app.vault

import android.widget.Toast
import app.devices.AppColors
import au.com.alleza.PairDeviceActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.vault.VaultStore as Prefs
import vault.util.VaultUtils

/** Pair this device with the given code, store the result and close the screen. */
@Suppress("UNCHECKED_CAST")
suspend fun pairDevice(activity: PairDeviceActivity, code: String, deviceName: String) {
    try {
        val enrolled = withContext(Dispatchers.IO, EnrollDevice(code, deviceName, null) as suspend CoroutineScope.() -> EnrolledDevice)
        val store = Prefs(activity, 1)
        val preferences = store.preferences
        val token = enrolled.deviceToken
        val deviceId = enrolled.deviceId
        store.saveToken(token)
        store.saveDeviceId(deviceId)
        // An id above zero marks the device key as registered and builds a DeviceAuth on the next
        // line; zero or less stores false and clears the device info.
        preferences.edit().putBoolean("device_key_registered", deviceId > 0).apply()
        VaultUtils.deviceInfo = if (deviceId > 0) DeviceAuth(deviceId) else null
        preferences.edit().putString("email", enrolled.email).apply()
        Toast.makeText(activity, "Device paired.", Toast.LENGTH_SHORT).show()
        activity.finish()
    } catch (e: Exception) {
        activity.codeSubmitted = false
        activity.expiryNote.setTextColor(AppColors.RED)
        activity.expiryNote.text = e.message ?: "Pairing failed. Check the code and try again."
    }
}
