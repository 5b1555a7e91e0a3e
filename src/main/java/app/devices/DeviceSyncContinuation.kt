/*
 * Runs device registration, device-key registration and account loading in order on the IO
 * dispatcher, passing the device id along in one mutable holder. The two registration steps catch
 * their own failures, so they never reach the outer catch. The stored device id and the registered
 * flag in fragment.prefs decide which steps run on the next call. On success the email is saved
 * and the unlock or create screen is chosen. On failure the choice between unlock and the retry
 * screen depends on whether a KDF config is saved locally.
 */
package app.devices

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import au.com.alleza.R
import app.vault.DeviceAuth
import app.vault.RemoteAccount
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import vault.util.VaultUtils as UiKit

/**
 * Registers this device and its key when needed, then loads the account and opens the unlock or
 * create screen. If the server can't be reached, falls back to the locally saved KDF config, or
 * shows a retry screen when there is nothing local to fall back on.
 */
class DeviceSyncContinuation(
    private val fragment: VaultFragment,
    private val token: String?
) {

    suspend operator fun invoke() {
        try {
            // One holder carries the id through every step; it is also passed to ResolveValueTask
            // and read again after it, so whatever value it holds then is what gets saved.
            val deviceId = Ref.IntRef()
            deviceId.element = fragment.prefs.preferences.getInt("device_id", 0)
            // A stored 0 means no id yet; registration runs only then and only with a token, so a
            // saved id of 17 skips it.
            if (deviceId.element == 0 && token != null) {
                UiKit.deviceInfo = null
                try {
                    @Suppress("UNCHECKED_CAST")
                    val registered = withContext(Dispatchers.IO, TokenTask(token, null) as suspend CoroutineScope.() -> RemoteAccount)
                    val newId = registered.deviceId
                    // A non-positive id from the server is ignored, so the holder stays 0 and key
                    // registration below is skipped.
                    if (newId > 0) {
                        deviceId.element = newId
                        fragment.prefs.saveDeviceId(newId)
                    }
                } catch (e: Exception) {
                    // Best effort: carry on with the current device id.
                }
            }

            // Runs only with a positive id, the registered flag still false and a token; once the
            // flag is true this step is skipped from then on.
            if (deviceId.element > 0 &&
                !fragment.prefs.preferences.getBoolean("device_key_registered", false) &&
                token != null
            ) {
                UiKit.deviceInfo = null
                try {
                    @Suppress("UNCHECKED_CAST")
                    val newId = withContext(Dispatchers.IO, RegisterDeviceKeyTask(token, null) as suspend CoroutineScope.() -> Int)
                    // A positive id returned by key registration replaces the current one.
                    if (newId > 0) {
                        deviceId.element = newId
                        fragment.prefs.saveDeviceId(newId)
                        // The flag is set only on a positive result, so a failure or a result of 0
                        // makes the next check try again.
                        fragment.prefs.preferences.edit().putBoolean("device_key_registered", true).apply()
                    }
                } catch (e: Exception) {
                    // Best effort: carry on without a registered device key.
                }
            }

            val id = deviceId.element
            // deviceInfo stays null for id 0, so account loading runs without a DeviceAuth.
            UiKit.deviceInfo = if (id > 0) DeviceAuth(id) else null
            @Suppress("UNCHECKED_CAST")
            val account = withContext(Dispatchers.IO, ResolveValueTask(deviceId, token, null) as suspend CoroutineScope.() -> RemoteAccount)
            val currentId = deviceId.element
            // A positive id after account loading is saved and marked registered, and any pending
            // registration is cleared.
            if (currentId > 0) {
                fragment.prefs.saveDeviceId(currentId)
                fragment.prefs.preferences.edit().putBoolean("device_key_registered", true).apply()
                fragment.prefs.setPendingRegistration(null)
            }
            // Prefs are written before this check, but the screen is only touched while the
            // fragment is added.
            if (!fragment.isAdded) return

            val prefs = fragment.prefs
            var email = account.email
            // A blank server email falls back to the stored one; the result is written back either
            // way.
            if (email.isBlank()) {
                email = fragment.prefs.email
            }
            prefs.preferences.edit().putString("email", email).apply()
            // Unlock needs both an existing account and a KDF config; an existing account with no
            // config still goes to the create screen.
            if (account.exists) {
                val kdfConfig = account.kdfConfig
                if (kdfConfig != null) {
                    fragment.vaultKey = kdfConfig
                    fragment.prefs.saveKdfConfig(kdfConfig)
                    fragment.showUnlockScreen(null)
                    return
                }
            }
            VaultFragment.showCreateScreen(fragment)
        } catch (error: Exception) {
            if (!fragment.isAdded) return
            // A locally saved KDF config still allows an offline unlock, with the error message
            // shown on the unlock screen.
            val kdfConfig = fragment.prefs.kdfConfig
            if (kdfConfig != null) {
                fragment.vaultKey = kdfConfig
                fragment.showUnlockScreen(error.message ?: "Could not reach the vault. Check your connection.")
            } else {
                val message = error.message ?: "Could not reach the vault."
                val context = fragment.requireContext()
                val column = LinearLayout(context)
                column.orientation = LinearLayout.VERTICAL
                column.gravity = Gravity.CENTER
                column.setPadding(
                    UiKit.dpToPx(context, 28),
                    UiKit.dpToPx(context, 28),
                    UiKit.dpToPx(context, 28),
                    UiKit.dpToPx(context, 28)
                )
                column.addView(
                    UiKit.createIcon(context, R.drawable.ic_vault_mark, 44, AppColors.GOLD)
                )
                column.addView(
                    UiKit.createLabel(
                        context,
                        message,
                        14f,
                        AppColors.SUBTLE_TEXT,
                        8
                    ).apply {
                        layoutParams = LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
                        ).apply { topMargin = UiKit.dpToPx(context, 14) }
                    }
                )
                // Retry reruns the device check.
                column.addView(
                    UiKit.createFilledButton(
                        context, "Retry", R.drawable.ic_refresh
                    ) { fragment.checkDevice() }
                )
                // The retry column replaces whatever the state host showed and fills it in both
                // directions.
                fragment.stateHost.removeAllViews()
                fragment.stateHost.addView(
                    column,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }
    }
}
