package app.devices

import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.ui.UiKit
import app.vault.DeviceAuth
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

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
            // A Ref, because FetchAccountTask receives it and may change the id.
            val deviceId = Ref.IntRef()
            deviceId.element = fragment.prefs.sharedPrefs.getInt("device_id", 0)
            // A stored 0 means no device id yet; registration needs a token.
            if (deviceId.element == 0 && token != null) {
                // deviceAuth stays cleared during registration and is set again from the resulting
                // id.
                UiKit.deviceAuth = null
                try {
                    val registered = withContext(Dispatchers.IO) { RegisterDeviceTask(token)() }
                    val newId = registered.deviceId
                    // A non-positive id from the server is ignored, so the previous id stays.
                    if (newId > 0) {
                        deviceId.element = newId
                        fragment.prefs.saveDeviceId(newId)
                    }
                } catch (e: Exception) {
                    // Best effort: carry on with the current device id.
                }
            }

            // The device key is registered once, gated by the stored flag.
            if (deviceId.element > 0 &&
                !fragment.prefs.sharedPrefs.getBoolean("device_key_registered", false) &&
                token != null
            ) {
                UiKit.deviceAuth = null
                try {
                    val newId = withContext(Dispatchers.IO) { RegisterDeviceKeyTask(token)() }
                    // The id returned by key registration replaces the current one.
                    deviceId.element = newId
                    fragment.prefs.saveDeviceId(newId)
                    fragment.prefs.sharedPrefs.edit().putBoolean("device_key_registered", true).apply()
                } catch (e: Exception) {
                    // Best effort: carry on without a registered device key.
                }
            }

            val id = deviceId.element
            UiKit.deviceAuth = if (id > 0) DeviceAuth(id) else null
            val account = withContext(Dispatchers.IO) { FetchAccountTask(deviceId, token)() }
            // Re-read after the fetch, which may have changed the id through the Ref.
            val currentId = deviceId.element
            // A positive id after a successful fetch counts as registered, so the flag is set and
            // any pending registration cleared.
            if (currentId > 0) {
                fragment.prefs.saveDeviceId(currentId)
                fragment.prefs.sharedPrefs.edit().putBoolean("device_key_registered", true).apply()
                fragment.prefs.setPendingRegistration(null)
            }
            // The network work is done; screens are only shown while attached.
            if (!fragment.isAdded) return

            val prefs = fragment.prefs
            var email = account.email
            // A blank email from the server falls back to the saved one.
            if (email.isBlank()) {
                email = fragment.prefs.email
            }
            prefs.sharedPrefs.edit().putString("email", email).apply()
            // A vault without a KDF config falls through to the create screen.
            if (account.hasVault) {
                val kdfConfig = account.kdfConfig
                if (kdfConfig != null) {
                    fragment.vaultKey = kdfConfig
                    fragment.prefs.saveKdfConfig(kdfConfig)
                    fragment.showUnlockScreen(null)
                    return
                }
            }
            fragment.showCreateVault()
        } catch (error: Exception) {
            // With a saved KDF config the user can still unlock offline; otherwise a retry screen
            // replaces the current state.
            if (!fragment.isAdded) return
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
                    UiKit.icon(context, R.drawable.ic_vault_mark, 44, AppColors.GOLD)
                )
                column.addView(
                    UiKit.label(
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
                // Retry reruns openVaultIfUnlocked.
                column.addView(
                    UiKit.button(
                        context, "Retry", R.drawable.ic_refresh
                    ) { fragment.openVaultIfUnlocked() }
                )
                fragment.stateHost.removeAllViews()
                fragment.stateHost.addView(
                    column,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                )
            }
        }
    }
}
