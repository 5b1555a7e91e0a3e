// Stand-in for an R8-merged Function1 lambda class of AndroidX activity, under its minified
// name: built with an OnBackDispatcher and a mode (0 "back started", 1 "back progressed"), given the
// platform's BackEvent; that dispatcher has no handling for either, so it only returns.
package app.belverix;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class o_2 implements Function1<Object, Unit> {
    public o_2(Object captured, int mode) {
    }

    @Override
    public Unit invoke(Object backEvent) {
        return Unit.INSTANCE;
    }
}
