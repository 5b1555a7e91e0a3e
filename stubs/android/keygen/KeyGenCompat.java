// Stand-in for a library-internal API 28 helper, under the name VaultUtils.kt uses: asks that the
// key be usable only while the device is unlocked.
package keygen;

import android.security.keystore.KeyGenParameterSpec;

public final class KeyGenCompat {
    private KeyGenCompat() {}

    public static void setUnlockedDeviceRequired(KeyGenParameterSpec.Builder builder) {
        builder.setUnlockedDeviceRequired(true);
    }
}
