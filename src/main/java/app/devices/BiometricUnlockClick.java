package app.devices;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

import biometric.PromptInfoBuilder;
import compat.ServiceLocator;
import cryptoauth.CryptoAuthCallback;
import fragments.BiometricPromptBuilder;
import internal.Checks;
import vault.util.VaultUtils;
import vault.VaultCrypto;
import vault.VaultSession;
import app.vault.VaultStore;

/**
 * Biometric unlock button. enabled is fixed at construction; when it is false, the click only
 * shows a hint to unlock with the passphrase.
 */
public final class BiometricUnlockClick implements View.OnClickListener {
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
                Checks.throwUninitialized("prefs");
                throw null;
            }
            String ciphertext = vaultStore.prefs.getString("biometric_ciphertext", null);
            VaultStore vaultStore2 = vaultFragment.prefs;
            if (vaultStore2 == null) {
                Checks.throwUninitialized("prefs");
                throw null;
            }
            String nonce = vaultStore2.prefs.getString("biometric_nonce", null);
            // Both ciphertext and nonce must be stored. With either missing, the biometric flag is
            // cleared so that it matches the stored data.
            if (ciphertext != null && nonce != null) {
                AtomicLong atomicLong = VaultSession.sequence;
                // Passed to the callback with the ciphertext, which ties the result to the session
                // that was current at click time.
                long sessionId = VaultSession.currentId;
                Cipher cipher;
                try {
                    byte[] nonceBytes = VaultCrypto.decodeBase64(nonce);
                    cipher = Cipher.getInstance("AES/GCM/NoPadding");
                    // Mode 2 is Cipher.DECRYPT_MODE. The stored nonce must be the IV from setup,
                    // and the GCM tag is 128 bits. Any failure here, such as an unusable key,
                    // falls back to the passphrase.
                    cipher.init(2, VaultUtils.biometricKey(), new GCMParameterSpec(128, nonceBytes));
                } catch (Exception e) {
                    textView.setTextColor(AppColors.RED);
                    textView.setText("Biometric unlock failed. Use your passphrase.");
                    return;
                }
                BiometricPromptBuilder prompt = new BiometricPromptBuilder(vaultFragment.requireActivity(), ServiceLocator.mainExecutor(context), new BiometricUnlockCallback(ciphertext, sessionId, textView, vaultFragment));
                PromptInfoBuilder promptInfoBuilder = new PromptInfoBuilder();
                promptInfoBuilder.title = "Unlock Northvale vault";
                promptInfoBuilder.negativeButtonText = "Cancel";
                promptInfoBuilder.allowedAuthenticators = 15;
                // The cipher goes through the prompt's crypto object, so the callback gets it back
                // after authentication.
                prompt.authenticate(promptInfoBuilder.build(), new CryptoAuthCallback(cipher));
                return;
            }
            VaultStore vaultStore3 = vaultFragment.prefs;
            if (vaultStore3 == null) {
                Checks.throwUninitialized("prefs");
                throw null;
            }
            vaultStore3.setBiometricEnabled(false);
            textView.setTextColor(AppColors.RED);
            textView.setText("Biometric unlock is not set up. Use your passphrase.");
            return;
        }
        textView.setTextColor(AppColors.MUTED_TEXT);
        textView.setText("Unlock with your passphrase first to enable biometric unlock.");
    }
}
