// Stand-in for AndroidX biometric's androidx.biometric.BiometricManager: asks the framework's
// android.hardware.biometrics.BiometricManager whether the user can authenticate.
package androidx.biometric;

import android.content.Context;

public class BiometricManager {
    private final android.hardware.biometrics.BiometricManager mBiometricManager;

    private BiometricManager(Context context) {
        mBiometricManager = context.getSystemService(android.hardware.biometrics.BiometricManager.class);
    }

    public static BiometricManager from(Context context) {
        return new BiometricManager(context);
    }

    // 0 (BIOMETRIC_SUCCESS) when the given authenticators can be used; 12 when there is no hardware.
    public int canAuthenticate(int authenticators) {
        if (mBiometricManager == null) {
            return 12;
        }
        return mBiometricManager.canAuthenticate(authenticators);
    }
}
