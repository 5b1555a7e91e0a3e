// Stand-in for androidx.biometric's internal CryptoObjectUtils.Api28Impl, under the name VaultUtils.kt
// uses: wraps a cipher, signature or MAC in the framework's BiometricPrompt.CryptoObject.
package prompt;

import android.hardware.biometrics.BiometricPrompt;

import java.security.Signature;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class CryptoObjectCompat {
    private CryptoObjectCompat() {}

    public static BiometricPrompt.CryptoObject fromCipher(Cipher cipher) {
        return new BiometricPrompt.CryptoObject(cipher);
    }

    public static BiometricPrompt.CryptoObject fromSignature(Signature signature) {
        return new BiometricPrompt.CryptoObject(signature);
    }

    public static BiometricPrompt.CryptoObject fromMac(Mac mac) {
        return new BiometricPrompt.CryptoObject(mac);
    }
}
