package app.vault;

import au.com.alleza.SecurityActivity;

import javax.crypto.Cipher;

import vault.util.VaultUtils;

/**
 * Handles the biometric prompt result during enrollment. On success it encrypts plaintext with the
 * cipher returned by the prompt and stores the ciphertext and IV. On error the switch is turned
 * back off.
 */
public final class BiometricEnrollCallback extends VaultUtils {
    public final SecurityActivity activity;
    public final Cipher cipher;
    public final byte[] plaintext;

    public BiometricEnrollCallback(byte[] bArr, SecurityActivity securityActivity, Cipher cipher) {
        this.plaintext = bArr;
        this.activity = securityActivity;
        this.cipher = cipher;
    }

    /**
     * Despite its name, this receives the error string. Any error unticks the switch and refreshes
     * the note.
     */
    @Override
    public final void onTitleChanged(CharSequence charSequence) {
        l1.f_2.e(charSequence, "errString");
        SecurityActivity securityActivity = this.activity;
        m.V0_2 switchCompat = securityActivity.biometricSwitch;
        if (switchCompat == null) {
            l1.f_2.g("biometricSwitch");
            throw null;
        }
        switchCompat.setChecked(false);
        securityActivity.refreshBiometricNote();
    }

    @Override
    public final void onStateChanged(p.p_2 authenticationResult) {
        SecurityActivity securityActivity = this.activity;
        l1.f_2.e(authenticationResult, "result");
        try {
            B.k_2 cryptoObject = authenticationResult.a;
            Cipher cipher;
            // With no crypto object or cipher, it returns without storing anything and leaves the
            // switch as it is.
            if (cryptoObject == null || (cipher = (Cipher) cryptoObject.b) == null) {
                return;
            }
            byte[] encrypted = cipher.doFinal(this.plaintext);
            if (encrypted != null) {
                Prefs prefs = securityActivity.prefs;
                if (prefs == null) {
                    l1.f_2.g("prefs");
                    throw null;
                }
                String strEncodeBase64 = VaultCrypto.encodeBase64(encrypted);
                prefs.prefs.edit().putString("biometric_ciphertext", strEncodeBase64).apply();
                Prefs prefs2 = securityActivity.prefs;
                if (prefs2 == null) {
                    l1.f_2.g("prefs");
                    throw null;
                }
                // The IV is read from the cipher passed to the constructor. The stored nonce
                // matches the ciphertext only when that cipher is the one the prompt returned.
                byte[] iv = this.cipher.getIV();
                l1.f_2.d(iv, "getIV(...)");
                String strEncodeBase642 = VaultCrypto.encodeBase64(iv);
                prefs2.prefs.edit().putString("biometric_nonce", strEncodeBase642).apply();
                Prefs prefs3 = securityActivity.prefs;
                if (prefs3 == null) {
                    l1.f_2.g("prefs");
                    throw null;
                }
                // Biometrics are marked enabled only after both values are written, so a failure
                // before this point leaves the flag unset.
                prefs3.setBiometricEnabled(true);
                securityActivity.refreshBiometricNote();
            }
        } catch (Exception e) {
            m.V0_2 switchCompat = securityActivity.biometricSwitch;
            if (switchCompat == null) {
                l1.f_2.g("biometricSwitch");
                throw null;
            }
            switchCompat.setChecked(false);
            securityActivity.refreshBiometricNote();
        }
    }
}
