// Stand-in (rule 4) for an R8-merged Function1 lambda class of AndroidX activity, under its minified
// name: with an OnBackDispatcher captured, mode 0 is "back started" and mode 1 "back progressed",
// given the platform's BackEvent; that dispatcher has no handling for either, so both only return.
package app.belverix;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class o_2 implements Function1<Object, Unit> {
    private final Object captured;
    private final int mode;

    public o_2(Object captured, int mode) {
        this.captured = captured;
        this.mode = mode;
    }

    @Override
    public Unit invoke(Object backEvent) {
        return Unit.INSTANCE;
    }
}
