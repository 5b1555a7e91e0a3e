// Stand-in for androidx.biometric's internal CryptoObjectUtils.Api30Impl, under the name VaultUtils.kt
// uses: wraps an identity credential in the framework's BiometricPrompt.CryptoObject.
package prompt;

import android.hardware.biometrics.BiometricPrompt;
import android.security.identity.IdentityCredential;

public final class IdentityCryptoCompat {
    private IdentityCryptoCompat() {}

    public static BiometricPrompt.CryptoObject fromCredential(IdentityCredential credential) {
        return new BiometricPrompt.CryptoObject(credential);
    }
}
