package app.devices

import android.widget.TextView
import app.vault.KdfConfig
import app.vault.VaultCrypto
import app.vault.VaultSession
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Creates the vault keys off the main thread, then caches them for the session, or steps back
 * to the unlock screen if the session changed while we worked.
 *
 * [sessionId] is captured before the work starts; it lets us detect a lock or sign-out that
 * happened mid-create.
 */
class VaultCreateContinuation(
    private val fragment: VaultFragment,
    private val sessionId: Long,
    private val button: MaterialButton?,
    private val status: TextView,
    private val email: String,
    private val passphrase: String
) {

    suspend operator fun invoke() {
        try {
            fragment.prefs.email
            // Each create draws a fresh 16-byte random salt.
            val kdfConfig = KdfConfig(VaultCrypto.randomBytes(16), 0, 0, 0, 30, 0)
            @Suppress("UNCHECKED_CAST")
            val result = withContext(Dispatchers.IO) {
                (CreateAccountTask(email, kdfConfig, sessionId, passphrase, null) as suspend CoroutineScope.() -> Triple<ByteArray, ByteArray, KdfConfig>)(this)
            }
            // Keys are cached only if the session generation is still the captured one and no
            // vault key is cached yet.
            if (VaultSession.generation == sessionId && VaultSession.vaultKey == null) {
                // Detached fragment: both key arrays are zeroed so they don't stay in memory.
                if (!fragment.isAdded) {
                    result.first.fill(0)
                    result.second.fill(0)
                    return
                }
                VaultSession.cacheKey = result.first
                VaultSession.vaultKey = result.second
                fragment.prefs.saveKdfConfig(result.third)
                fragment.vaultKey = result.third
                fragment.showVaultScreen()
                VaultFragment.offerBiometricUnlock(fragment, result.second)
                return
            }
            // Session changed or a key is already cached: the new keys are wiped, but the KDF
            // config is still saved so the new passphrase can unlock.
            result.first.fill(0)
            result.second.fill(0)
            if (!fragment.isAdded) return
            fragment.prefs.saveKdfConfig(result.third)
            fragment.vaultKey = result.third
            fragment.showUnlockScreen("Vault created. Unlock with your new passphrase.")
        } catch (e: Exception) {
            // Views are touched only while attached; the button is re-enabled so the create can be
            // retried.
            if (fragment.isAdded) {
                button?.isEnabled = true
                status.setTextColor(AppColors.RED)
                status.text = e.message ?: "Could not create the vault."
            }
        }
    }
}
