/*
 * Finishes biometric enrolment once the prompt succeeds. It encrypts the bytes given at
 * construction with the cipher returned in the prompt result, then saves the Base64 ciphertext and
 * nonce in the activity's VaultStore preferences and marks biometrics enabled. The activity's
 * biometricSwitch and refreshBiometricNote tie the outcomes together. Success leaves the switch as
 * it is and refreshes the note, while a prompt error or any exception during saving unticks the
 * switch first. The nonce is read from the cipher passed to the constructor, so that cipher and
 * the one in the result are expected to be the same object.
 */
package app.vault;

import androidx.appcompat.widget.SwitchCompat;
import androidx.biometric.BiometricPrompt;

import au.com.alleza.SecurityActivity;

import javax.crypto.Cipher;

import kotlin.jvm.internal.Intrinsics;

import vault.util.VaultUtils;

public final class BiometricEnrollCallback extends BiometricPrompt.AuthenticationCallback {
    public final SecurityActivity activity;
    public final Cipher cipher;
    public final byte[] plaintext;

    public BiometricEnrollCallback(byte[] bArr, SecurityActivity securityActivity, Cipher cipher) {
        this.plaintext = bArr;
        this.activity = securityActivity;
        this.cipher = cipher;
    }

    /**
     * Receives the error code and string. Any error unticks the switch and refreshes
     * the note.
     */
    @Override
    public final void onAuthenticationError(int errorCode, CharSequence charSequence) {
        Intrinsics.checkNotNullParameter(charSequence, "errString");
        SecurityActivity securityActivity = this.activity;
        SwitchCompat switchCompat = securityActivity.biometricSwitch;
        // If biometricSwitch was never set, this raises UninitializedPropertyAccessException
        // rather than a NullPointerException.
        if (switchCompat == null) {
            Intrinsics.throwUninitializedPropertyAccessException("biometricSwitch");
            // Never reached, because the call above always throws; it only lets the compiler see
            // that this branch ends.
            throw null;
        }
        switchCompat.setChecked(false);
        securityActivity.refreshBiometricNote();
    }

    @Override
    public final void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult authenticationResult) {
        SecurityActivity securityActivity = this.activity;
        Intrinsics.checkNotNullParameter(authenticationResult, "result");
        try {
            BiometricPrompt.CryptoObject cryptoObject = authenticationResult.getCryptoObject();
            Cipher cipher;
            // With no crypto object or no cipher the method returns quietly, leaving both the
            // switch and the note untouched.
            if (cryptoObject == null || (cipher = cryptoObject.getCipher()) == null) {
                return;
            }
            // Any exception from doFinal lands in the catch below, which unticks the switch.
            byte[] encrypted = cipher.doFinal(this.plaintext);
            if (encrypted != null) {
                VaultStore prefs = securityActivity.prefs;
                // These checks sit inside the try, so an unset prefs raises
                // UninitializedPropertyAccessException, and the catch handles it by unticking the
                // switch.
                if (prefs == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                String strEncodeBase64 = VaultCrypto.encodeBase64(encrypted);
                // The ciphertext and the nonce are written by separate edits, each committed
                // asynchronously by apply.
                prefs.preferences.edit().putString("biometric_ciphertext", strEncodeBase64).apply();
                VaultStore prefs2 = securityActivity.prefs;
                if (prefs2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                byte[] iv = this.cipher.getIV();
                Intrinsics.checkNotNullExpressionValue(iv, "getIV(...)");
                String strEncodeBase642 = VaultCrypto.encodeBase64(iv);
                prefs2.preferences.edit().putString("biometric_nonce", strEncodeBase642).apply();
                VaultStore prefs3 = securityActivity.prefs;
                if (prefs3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("prefs");
                    throw null;
                }
                // On this path the enabled flag is set only after both values have been queued for
                // storage.
                prefs3.setBiometricEnabled(true);
                securityActivity.refreshBiometricNote();
            }
        } catch (Exception e) {
            SwitchCompat switchCompat = securityActivity.biometricSwitch;
            if (switchCompat == null) {
                Intrinsics.throwUninitializedPropertyAccessException("biometricSwitch");
                throw null;
            }
            switchCompat.setChecked(false);
            securityActivity.refreshBiometricNote();
        }
    }
}
