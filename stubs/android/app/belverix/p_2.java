// Stand-in for an R8-merged Function0 lambda class of AndroidX activity, under its minified
// name: c is the captured object; with an OnBackDispatcher captured, mode 0 and mode 2 (API 33) are
// "back invoked" and mode 1 is "back cancelled", which that dispatcher has no handling for.
package app.belverix;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class p_2 implements Function0<Unit> {
    private final int mode;
    public final Object c;

    public p_2(int mode, Object captured) {
        this.mode = mode;
        this.c = captured;
    }

    @Override
    public Unit invoke() {
        if (mode != 1) {
            ((OnBackDispatcher) c).dispatchBackPressed();
        }
        return Unit.INSTANCE;
    }
}
