/*
 * Creates a recovery kit. It draws a random recovery secret, derives the proof sent to the server,
 * and wraps the vault key under that secret. It submits both with an auth key derived from the
 * passphrase hash. It then shows the secret, formatted as the kit code, and records in preferences
 * that recovery exists. The raw secret is not passed to the submit call.
 */
package app.vault

import android.widget.Toast
import au.com.alleza.RecoveryKitActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.vault.VaultStore as Prefs
import vault.util.VaultUtils

@Suppress("UNCHECKED_CAST")
suspend fun createRecoveryKit(
    vaultKey: ByteArray,
    passphraseHash: ByteArray,
    prefs: Prefs,
    activity: RecoveryKitActivity,
    toastContext: RecoveryKitActivity,
    kitName: String
) {
    val p = prefs.preferences
    try {
        val recoverySecret = VaultCrypto.randomBytes(32)
        val recoveryKeyBytes = VaultCrypto.deriveRecoveryProof(recoverySecret)
        // The same label is passed when recoverVaultKey decrypts this wrap, so the two must change
        // together.
        val recoveryWrap = VaultCrypto.encryptAesGcm(
            recoverySecret,
            vaultKey,
            "webauth-vault-recovery-v1".toByteArray()
        )
        val passwordAuthKey = VaultCrypto.deriveAuthKey(passphraseHash)
        withContext(Dispatchers.IO) {
            (SubmitRecoveryCoroutine(kitName, passwordAuthKey, recoveryKeyBytes, recoveryWrap, null) as suspend CoroutineScope.() -> Unit)(this)
        }
        val code = VaultCrypto.formatRecoveryKey(recoverySecret)
        VaultSession.accountId = code
        VaultSession.sessionToken = VaultUtils.currentTimestamp()
        p.edit().putBoolean("has_recovery", true).apply()
        p.edit().putString("recovery_created_at", VaultSession.sessionToken).apply()
        activity.refreshStatus()
        activity.showKitDialog(code, "Recovery kit created.")
    } catch (e: Exception) {
        Toast.makeText(
            toastContext,
            e.message ?: "Could not create a recovery kit.",
            Toast.LENGTH_LONG
        ).show()
    } finally {
        // Cleared whether the submit succeeds or throws.
        activity.recoveryFlag = false
    }
}
