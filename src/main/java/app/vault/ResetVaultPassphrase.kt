package app.vault

import android.app.Activity
import android.widget.TextView
import android.widget.Toast
import app.devices.AppColors
import au.com.alleza.RecoverVaultActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private suspend fun ResetVaultPassphrase(
    vaultKey: ByteArray,
    activity: RecoverVaultActivity,
    statusView: TextView,
    vaultId: String,
    passphrase: String,
    passphraseConfirm: String
) {
    var passwordHash: ByteArray? = null
    try {
        val newConfig = KdfConfig(
            salt = VaultCrypto.randomBytes(16),
            memMib = 0, iterations = 0, parallelism = 0,
            hashLen = 30,
            epoch = 0
        )
        passwordHash = withContext(Dispatchers.Default) {
            DeriveRecoveryProofCoroutine(vaultId, newConfig)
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
            val saved = RecoverVaultActivity.showRecoveryCodeDialog(activity, newAccountId)
            // Declining the new recovery code stops before the rewrap call, so recovery stays
            // unchanged.
            if (!saved) {
                passwordHash?.let { b1.d_2.h0(it) }
                statusView.setTextColor(AppColors.MUTED_TEXT)
                statusView.text = "Recovery was not changed."
                return
            }
            // The session is checked before the rewrap request. If the generation differs or a
            // vault key is already loaded, it stops without sending.
            val gen1 = VaultSession.generation
            if (gen1 != activity.vaultId || VaultSession.vaultKey != null) {
                passwordHash?.let { b1.d_2.h0(it) }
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
                    newWrappingKey
                )
            }
        } finally {
            // The new recovery secret is zeroed when this block exits, by return, exception or
            // success. Only its formatted code is kept.
            b1.d_2.h0(newRecoverySecret)
        }
        // The session is checked again because it may change while the request is in flight. The
        // rewrap has already been sent by this point.
        val gen2 = VaultSession.generation
        if (gen2 != activity.vaultId || VaultSession.vaultKey != null) {
            passwordHash?.let { b1.d_2.h0(it) }
            statusView.setTextColor(AppColors.RED)
            statusView.text = "The vault session changed. Start recovery again."
            return
        }
        // Local state is written only after the rewrap succeeded and both checks passed.
        val vaultSession = activity.prefs
        vaultSession.saveKdfConfig(newConfig)
        vaultSession.prefs.edit().putBoolean("has_recovery", true).apply()
        VaultSession.vaultKey = vaultKey
        // On success passwordHash becomes the cache key, so it is kept here rather than wiped as
        // on every failure path.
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
        // passwordHash is still null if derivation itself failed.
        passwordHash?.let { b1.d_2.h0(it) }
    }
}
