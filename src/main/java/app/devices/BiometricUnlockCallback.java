/*
 * Finishes a biometric vault unlock: once the prompt authenticates, the cipher it hands back
 * decrypts a stored key blob, and the result becomes the session vault key only if the session it
 * was started for is still waiting. The shared VaultSession fields are the state read and written
 * here. On success the fragment switches to the vault screen, and every other outcome shows a red
 * status message instead.
 */
package app.devices;

import android.widget.TextView;

import javax.crypto.Cipher;

import androidx.biometric.BiometricPrompt;
import kotlin.jvm.internal.Intrinsics;

import app.vault.VaultCrypto;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class BiometricUnlockCallback extends BiometricPrompt.AuthenticationCallback {

    public final String encryptedKey;

    /**
     * Holds the VaultSession.generation value taken when the prompt started; a different value at
     * success time means the vault moved on, and the decrypted key is discarded.
     */
    public final long sessionId;

    public final TextView statusView;

    public final VaultFragment fragment;

    public BiometricUnlockCallback(String encryptedKey, long sessionId, TextView statusView, VaultFragment fragment) {
        this.encryptedKey = encryptedKey;
        this.sessionId = sessionId;
        this.statusView = statusView;
        this.fragment = fragment;
    }

    /**
     * Cancellation, lockout and other prompt errors only show the error text from the prompt; no
     * session state changes.
     */
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence errString) {
        Intrinsics.checkNotNullParameter(errString, "errString");
        this.statusView.setTextColor(AppColors.RED);
        this.statusView.setText(errString);
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
        Intrinsics.checkNotNullParameter(result, "result");
        try {
            BiometricPrompt.CryptoObject cryptoObject = result.getCryptoObject();
            Cipher cipher = cryptoObject != null ? cryptoObject.getCipher() : null;
            if (cipher == null) {
                return;
            }
            // The cipher comes ready from the prompt, so doFinal decrypts the Base64-decoded blob
            // in one call; any exception here lands in the catch, which points the user to the
            // passphrase instead.
            byte[] doFinal = cipher.doFinal(VaultCrypto.decodeBase64(this.encryptedKey));
            if (doFinal == null) {
                return;
            }
            // Only accept the key if the vault is still waiting on this session.
            if (VaultSession.generation == this.sessionId && VaultSession.vaultKey == null) {
                VaultSession.vaultKey = doFinal;
                // cacheKey is reset each time a new vaultKey is installed here.
                VaultSession.cacheKey = null;
                VaultStore vaultStore = this.fragment.prefs;
                if (vaultStore == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                vaultStore.getEmail();
                this.fragment.showVaultScreen();
                return;
            }
            // Wipes the decrypted bytes when they are not kept, so the rejected key does not stay
            // in memory.
            java.util.Arrays.fill(doFinal, (byte) 0);
            this.statusView.setTextColor(AppColors.RED);
            this.statusView.setText("Vault locked. Try again.");
        } catch (Exception unused) {
            this.statusView.setTextColor(AppColors.RED);
            this.statusView.setText("Biometric unlock failed. Use your passphrase.");
        }
    }
}
