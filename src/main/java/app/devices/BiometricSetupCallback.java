/*
 * Receives the result of the biometric prompt used to enrol biometric unlock. On success, if the
 * vault session is unchanged, it encrypts the held secret with the prompt's authenticated cipher.
 * It then saves the Base64 ciphertext and the nonce into the vault preferences and only after that
 * turns the biometric flag on. Prompt errors and any failure along the way are shown as short
 * toasts.
 */
package app.devices;

import android.content.Context;
import android.widget.Toast;

import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

import androidx.biometric.BiometricPrompt;
import kotlin.jvm.internal.Intrinsics;
import app.vault.VaultCrypto;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class BiometricSetupCallback extends BiometricPrompt.AuthenticationCallback {
    /**
     * Session generation captured when the prompt started. It is compared on success so that a
     * result arriving after the session changed stores nothing.
     */
    public final long sessionId;
    public final byte[] secret;
    public final VaultFragment fragment;
    public final Cipher cipher;
    public final Context context;

    public BiometricSetupCallback(long j, byte[] bArr, VaultFragment vaultFragment, Cipher cipher, Context context) {
        this.sessionId = j;
        this.secret = bArr;
        this.fragment = vaultFragment;
        this.cipher = cipher;
        this.context = context;
    }

    @Override
    public final void onAuthenticationError(int errorCode, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "errString");
        // Duration 0 is Toast.LENGTH_SHORT. The prompt's error text is shown as given.
        Toast.makeText(this.context, charSequence, 0).show();
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult promptResult) {
        Context context = this.context;
        VaultFragment vaultFragment = this.fragment;
        Intrinsics.checkNotNullParameter(promptResult, "result");
        try {
            // If the session has moved on, the method ends with no write and no message.
            if (VaultSession.isCurrent(this.sessionId)) {
                BiometricPrompt.CryptoObject cryptoAuthCallback = promptResult.getCryptoObject();
                // The cipher comes back from the prompt's crypto object. If there is no object or
                // no cipher, the method returns without storing anything.
                Cipher authCipher = cryptoAuthCallback != null ? cryptoAuthCallback.getCipher() : null;
                if (authCipher != null) {
                    byte[] encrypted = authCipher.doFinal(this.secret);
                    if (encrypted == null) {
                        return;
                    }
                    VaultStore vaultStore = vaultFragment.prefs;
                    if (vaultStore == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    String encodedCiphertext = VaultCrypto.encodeBase64(encrypted);
                    vaultStore.preferences.edit().putString("biometric_ciphertext", encodedCiphertext).apply();
                    VaultStore vaultStore2 = vaultFragment.prefs;
                    if (vaultStore2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // This IV is saved as biometric_nonce. BiometricUnlockClick later feeds it
                    // into a GCMParameterSpec to decrypt.
                    byte[] iv = this.cipher.getIV();
                    Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
                    String encodedNonce = VaultCrypto.encodeBase64(iv);
                    vaultStore2.preferences.edit().putString("biometric_nonce", encodedNonce).apply();
                    VaultStore vaultStore3 = vaultFragment.prefs;
                    if (vaultStore3 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prefs");
                        throw null;
                    }
                    // Set after both values are saved. The unlock click still checks for both and
                    // clears this flag if either is missing.
                    vaultStore3.setBiometricEnabled(true);
                    Toast.makeText(context, "Biometric unlock enabled.", 0).show();
                    return;
                }
                return;
            }
        } catch (Exception e) {
            // Any exception lands here, including those from doFinal and the uninitialised-prefs
            // exception.
            Toast.makeText(context, "Biometric setup failed.", 0).show();
        }
    }
}
