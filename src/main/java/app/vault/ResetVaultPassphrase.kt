/*
 * Sets a new passphrase after recovery. A fresh KDF config yields a new password hash that
 * re-wraps the vault key, and a fresh recovery secret yields a replacement code the user must
 * confirm saving. The server is updated before the session and preferences take the new keys. The
 * session is checked both before and after the server call. The password hash is zeroed on every
 * exit except success, where it becomes the session's cache key.
 */
package app.vault

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import app.devices.AppColors
import au.com.alleza.RecoverVaultActivity
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Suppress("UNCHECKED_CAST")
suspend fun resetVaultPassphrase(
    vaultKey: ByteArray,
    activity: RecoverVaultActivity,
    statusView: TextView,
    vaultId: String,
    passphrase: String,
    passphraseConfirm: String
) {
    var passwordHash: ByteArray? = null
    try {
        // Argon2id with 65536 KiB, 3 iterations, 1 lane and a 32-byte hash.
        val newConfig = KdfConfig(
            VaultCrypto.randomBytes(16),
            65536, 3, 1,
            32
        )
        // Default rather than IO because the key derivation is CPU-bound.
        passwordHash = withContext(Dispatchers.Default) {
            (DeriveRecoveryProofCoroutine(vaultId, newConfig, null) as suspend CoroutineScope.() -> ByteArray)(this)
        }
        val newAuthKey = VaultCrypto.deriveAuthKey(passwordHash)
        val newWrappingKey = VaultCrypto.encryptAesGcm(
            passwordHash,
            vaultKey,
            "webauth-vault-vk-v1".toByteArray()
        )
        val newRecoverySecret = VaultCrypto.randomBytes(32)
        var newAccountId: String? = null
        try {
            val newRecoveryKeyBytes = VaultCrypto.deriveRecoveryProof(newRecoverySecret)
            val newRecoveryWrappingKey = VaultCrypto.encryptAesGcm(
                newRecoverySecret,
                vaultKey,
                "webauth-vault-recovery-v1".toByteArray()
            )
            newAccountId = VaultCrypto.formatRecoveryKey(newRecoverySecret)
            // Suspends with the raw continuation until the dialog resumes it with whether the code
            // was saved. Because the resume is not intercepted, the status writes below depend on
            // it happening on the main thread.
            val saved = suspendCoroutineUninterceptedOrReturn<Boolean> { RecoverVaultActivity.showReplacementCodeDialog(activity, newAccountId, it) }
            // Declining stops before the server call, so neither the server nor the preferences
            // are touched.
            if (!saved) {
                passwordHash?.let { it.fill(0) }
                statusView.setTextColor(AppColors.MUTED_TEXT)
                statusView.text = "Recovery was not changed."
                return
            }
            val gen1 = VaultSession.generation
            // Proceeds only if the session generation still equals the activity's vaultId and no
            // vault key is loaded.
            if (gen1 != activity.vaultId || VaultSession.vaultKey != null) {
                passwordHash?.let { it.fill(0) }
                statusView.setTextColor(AppColors.RED)
                statusView.text = "The vault session changed. Start recovery again."
                return
            }
            withContext(Dispatchers.IO) {
                RewrapVaultCoroutine(
                    passphrase,
                    passphraseConfirm,
                    newRecoveryKeyBytes,
                    newRecoveryWrappingKey,
                    newConfig,
                    newAuthKey,
                    newWrappingKey, null
                ).let { (it as suspend CoroutineScope.() -> Unit)(this) }
            }
        } finally {
            // Zeroes the raw recovery secret whether the rewrap succeeds or throws; the formatted
            // code in newAccountId is kept.
            newRecoverySecret.fill(0)
        }
        val gen2 = VaultSession.generation
        // Repeated after the network call because the session can change while it runs.
        if (gen2 != activity.vaultId || VaultSession.vaultKey != null) {
            passwordHash?.let { it.fill(0) }
            statusView.setTextColor(AppColors.RED)
            statusView.text = "The vault session changed. Start recovery again."
            return
        }
        val vaultSession = activity.vaultSession
        vaultSession.saveKdfConfig(newConfig)
        vaultSession.preferences.edit().putBoolean("has_recovery", true).apply()
        VaultSession.vaultKey = vaultKey
        // Ownership of passwordHash passes to the session here, which is why the success path does
        // not zero it.
        VaultSession.cacheKey = passwordHash
        vaultSession.getEmail()
        VaultSession.accountId = newAccountId ?: ""
        activity.wiped = true
        Toast.makeText(
            activity,
            "Vault recovered. Keep the new recovery code offline.",
            Toast.LENGTH_LONG
        ).show()
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    } catch (e: Exception) {
        statusView.setTextColor(AppColors.RED)
        statusView.text = e.message ?: "Could not set the new passphrase."
        passwordHash?.let { it.fill(0) }
    }
}
