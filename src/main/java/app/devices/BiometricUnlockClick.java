/*
 * Click handler for the biometric unlock button. When biometric unlock was enabled, it loads the
 * stored ciphertext and nonce and prepares an AES-GCM decrypt cipher with the biometric key. It
 * then shows a strong-biometric prompt whose result goes to BiometricUnlockCallback. In every
 * other case it writes a status message into the given TextView instead.
 */
package app.devices;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import androidx.biometric.BiometricManager;

import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import kotlin.jvm.internal.Intrinsics;
import vault.util.VaultUtils;
import app.vault.VaultCrypto;
import app.vault.VaultSession;
import app.vault.VaultStore;

public final class BiometricUnlockClick implements View.OnClickListener {
    /**
     * Whether biometric unlock was enabled when the listener was built. The click does not re-read
     * it.
     */
    public final boolean enabled;
    public final VaultFragment fragment;
    public final TextView statusView;

    public BiometricUnlockClick(boolean z, VaultFragment vaultFragment, TextView textView) {
        this.enabled = z;
        this.fragment = vaultFragment;
        this.statusView = textView;
    }

    @Override
    public final void onClick(View view) {
        boolean z = this.enabled;
        VaultFragment vaultFragment = this.fragment;
        TextView textView = this.statusView;
        if (z) {
            Context context = vaultFragment.requireContext();
            VaultStore vaultStore = vaultFragment.prefs;
            if (vaultStore == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            String ciphertext = vaultStore.preferences.getString("biometric_ciphertext", null);
            VaultStore vaultStore2 = vaultFragment.prefs;
            if (vaultStore2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            String nonce = vaultStore2.preferences.getString("biometric_nonce", null);
            // Both stored values are required. If either is null, the code below switches the
            // stored flag off and tells the user to use the passphrase.
            if (ciphertext != null && nonce != null) {
                // Generation read now and handed to the callback, as the enrolment path does with
                // its session id.
                long sessionId = VaultSession.generation;
                Cipher cipher;
                try {
                    byte[] nonceBytes = VaultCrypto.decodeBase64(nonce);
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // 128 is the GCM tag length in bits, and the nonce is the IV saved at
                    // enrolment. Base64, algorithm and key failures all go to the catch below.
                    cipher.init(Cipher.DECRYPT_MODE, VaultUtils.getOrCreateBiometricKey(), new GCMParameterSpec(128, nonceBytes));
                } catch (Exception e) {
                    textView.setTextColor(AppColors.RED);
                    textView.setText("Biometric unlock failed. Use your passphrase.");
                    return;
                }
                // The main executor makes the callback run on the UI thread, where it can update
                // textView.
                BiometricPrompt prompt = new BiometricPrompt(vaultFragment.requireActivity(), ContextCompat.getMainExecutor(context), new BiometricUnlockCallback(ciphertext, sessionId, textView, vaultFragment));
                BiometricPrompt.PromptInfo.Builder promptInfoBuilder = new BiometricPrompt.PromptInfo.Builder();
                promptInfoBuilder.setTitle("Unlock Northvale vault");
                promptInfoBuilder.setNegativeButtonText("Cancel");
                // Only strong biometrics are allowed. With no device-credential fallback, the
                // prompt builder requires the negative button text set above.
                promptInfoBuilder.setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG);
                // Wrapping the cipher in a CryptoObject lets the authentication unlock it for the
                // callback.
                prompt.authenticate(promptInfoBuilder.build(), new BiometricPrompt.CryptoObject(cipher));
                return;
            }
            VaultStore vaultStore3 = vaultFragment.prefs;
            if (vaultStore3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("prefs");
                throw null;
            }
            vaultStore3.setBiometricEnabled(false);
            textView.setTextColor(AppColors.RED);
            textView.setText("Biometric unlock is not set up. Use your passphrase.");
            return;
        }
        // Reached when the listener was built disabled: a neutral hint colour, not the error red.
        textView.setTextColor(AppColors.MUTED_TEXT);
        textView.setText("Unlock with your passphrase first to enable biometric unlock.");
    }
}
