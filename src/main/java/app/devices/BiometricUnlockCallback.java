package app.devices;

import android.widget.TextView;

import javax.crypto.Cipher;

import app.vault.VaultCrypto;
import app.vault.VaultSession;
import app.vault.VaultStore;

/**
 * Handles the biometric prompt outcome by decrypting the stored vault key with the authenticated
 * cipher.
 */
public final class BiometricUnlockCallback extends n.e_2 {

    public final String encryptedKey;

    public final long sessionId;

    public final TextView statusView;

    public final VaultFragment fragment;

    public BiometricUnlockCallback(String encryptedKey, long sessionId, TextView statusView, VaultFragment fragment) {
        this.encryptedKey = encryptedKey;
        this.sessionId = sessionId;
        this.statusView = statusView;
        this.fragment = fragment;
    }

    @Override
    public final void y(CharSequence errString) {
        l1.f_2.e(errString, "errString");
        this.statusView.setTextColor(AppColors.RED);
        this.statusView.setText(errString);
    }

    @Override
    public final void z(p.p_2 result) {
        l1.f_2.e(result, "result");
        try {
            B.k_2 cryptoObject = result.a;
            Cipher cipher = cryptoObject != null ? (Cipher) cryptoObject.b : null;
            // With no cipher in the result there is nothing to decrypt, so it returns and leaves
            // the status text unchanged.
            if (cipher == null) {
                return;
            }
            byte[] doFinal = cipher.doFinal(VaultCrypto.decodeBase64(this.encryptedKey));
            if (doFinal == null) {
                return;
            }
            // Only accept the key if the vault is still waiting on this session.
            if (VaultSession.sessionId == this.sessionId && VaultSession.vaultKey == null) {
                VaultSession.vaultKey = doFinal;
                VaultSession.cacheKey = null;
                VaultStore vaultStore = this.fragment.prefs;
                if (vaultStore == null) {
                    l1.f_2.g("prefs");
                    throw null;
                }
                vaultStore.getEmail();
                this.fragment.showVaultScreen();
                return;
            }
            // Reached when the session changed or a key is already set. The decrypted bytes go to
            // b1.d_2.h0 and are not stored.
            b1.d_2.h0(doFinal);
            this.statusView.setTextColor(AppColors.RED);
            this.statusView.setText("Vault locked. Try again.");
        } catch (Exception unused) {
            this.statusView.setTextColor(AppColors.RED);
            this.statusView.setText("Biometric unlock failed. Use your passphrase.");
        }
    }
}
