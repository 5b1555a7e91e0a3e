package app.vault;

import au.com.alleza.PairDeviceActivity;

/**
 * Ignores its string argument and always returns unit.
 */
public final class PairResultCallback implements k1.l_2 {
    @Override
    public final Object e(Object p0) {
        String it = (String) p0;
        int code = PairDeviceActivity.NONE;
        return a1.h.c;
    }
}
