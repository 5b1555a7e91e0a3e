/*
 * Turns a typed recovery secret back into the vault key. The proof derived from the secret fetches
 * the wrapped key from the server, and the secret then decrypts it locally. The results are stored
 * on the activity before the new-passphrase form opens, and errors go to the status line in red.
 */
package app.vault

import android.widget.TextView
import app.devices.AppColors
import au.com.alleza.RecoverVaultActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun recoverVaultKey(
    secret: ByteArray,
    recoverActivity: RecoverVaultActivity,
    statusView: TextView,
    code: String
) {
    try {
        val recoveryKey = VaultCrypto.deriveRecoveryProof(secret)
        val material = withContext(Dispatchers.IO) {
            (RecoverAccountCoroutine(code, recoveryKey, null) as suspend CoroutineScope.() -> RecoveryMaterial)(this)
        }
        val vaultKey = VaultCrypto.decryptAesGcm(
            secret,
            material.wrappedVaultKey,
            material.wrappedVaultKeyNonce,
            "webauth-vault-recovery-v1".toByteArray()
        )
        recoverActivity.recoveryKeyBytes = recoveryKey
        recoverActivity.passphrase = material.ticket
        recoverActivity.vaultKeyBytes = vaultKey
        RecoverVaultActivity.showNewPassphraseForm(recoverActivity)
    } catch (e: Exception) {
        statusView.setTextColor(AppColors.RED)
        statusView.text = e.message ?: "Recovery failed. Check the code and try again."
    } finally {
        // Runs on every exit, so the caller's secret array is zeroed and cannot be reused
        // afterwards.
        secret.fill(0)
    }
}
