// Stand-in for AndroidX biometric's androidx.biometric.BiometricManager: asks the framework's
// android.hardware.biometrics.BiometricManager whether the user can authenticate.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    public static final int BIOMETRIC_SUCCESS = android.hardware.biometrics.BiometricManager.BIOMETRIC_SUCCESS;

    public interface Authenticators {
        int BIOMETRIC_STRONG = android.hardware.biometrics.BiometricManager.Authenticators.BIOMETRIC_STRONG;
    }

    private final android.hardware.biometrics.BiometricManager mBiometricManager;

    private BiometricManager(Context context) {
        mBiometricManager = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    // BIOMETRIC_SUCCESS when the given authenticators can be used.
    public int canAuthenticate(int authenticators) {
        // Without the framework service this stub reports no hardware, and unlike the library it
        // never falls back to fingerprint checks.
        if (mBiometricManager == null) {
            return android.hardware.biometrics.BiometricManager.BIOMETRIC_ERROR_NO_HARDWARE;
        }
        return mBiometricManager.canAuthenticate(authenticators);
    }
}
