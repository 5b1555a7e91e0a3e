/*
 * Runs the passphrase unlock off the main thread and stores the resulting key pair in the shared
 * VaultSession only if this attempt is still current. The caller passes the generation it saw when
 * the attempt began. A newer attempt, or an unlock that already set vaultKey, therefore causes
 * this result to be thrown away. On success it saves the KDF config, opens the vault screen and
 * offers biometric unlock. On any exception it re-enables the inputs and shows the error.
 */
package app.devices

import android.widget.EditText
import android.widget.TextView
import app.vault.KdfConfig
import app.vault.VaultSession
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Completes a pending unlock after the user confirms their passphrase.
 */
suspend fun ConfirmPassphraseCoroutine(
    host: VaultFragment,
    generation: Long,
    config: KdfConfig,
    submitBtn: MaterialButton?,
    passInput: EditText,
    errorView: TextView?,
    email: String,
    authHash: String
) {
    try {
        @Suppress("UNCHECKED_CAST")
        val result = withContext(Dispatchers.IO) {
            (UnlockVaultTask(email, config, authHash, null) as suspend CoroutineScope.() -> Pair<ByteArray, ByteArray>)(this)
        }
        // A result is stale if the fragment is gone, the generation moved on (captured 4, session
        // now 5), or a vault key already exists.
        if (!host.isAlive() || VaultSession.generation != generation || VaultSession.vaultKey != null) {
            // Both key arrays are zeroed before being dropped so stale key bytes do not stay in
            // memory.
            result.first.fill(0)
            result.second.fill(0)
            return
        }
        VaultSession.cacheKey = result.first
        VaultSession.vaultKey = result.second
        host.prefs.getEmail()
        host.prefs.saveKdfConfig(config)
        host.showVaultScreen()
        VaultFragment.offerBiometricUnlock(host, result.second)
    } catch (e: Exception) {
        if (host.isAlive()) {
            submitBtn?.isEnabled = true
            passInput.isEnabled = true
            errorView?.setTextColor(AppColors.RED)
            errorView?.text = e.message ?: "Wrong passphrase or network error."
        }
    }
}
