/*
 * Function1 that casts its argument to String and returns Unit without changing any state.
 */
package app.vault;

import au.com.alleza.PairDeviceActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class PairResultCallback implements Function1 {
    @Override
    public final Object invoke(Object p0) {
        String it = (String) p0;
        int code = PairDeviceActivity.NONE;
        return Unit.INSTANCE;
    }
}
