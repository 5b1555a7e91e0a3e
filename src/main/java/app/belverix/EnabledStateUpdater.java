/*
 * Exposes the dispatcher's enabled-state refresh as a Kotlin no-argument function object. Whatever
 * holds it can re-run the aggregation in OnBackDispatcher.updateEnabledState without knowing the
 * dispatcher type.
 */
package app.belverix;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class EnabledStateUpdater extends FunctionReferenceImpl implements Function0 {
    public final int mode;

    /**
     * The arity, receiver, owner class, name and signature go to the function-reference base, and
     * the last base argument is fixed at 0. mode is kept only to pick a branch in invoke.
     */
    public EnabledStateUpdater(int arity, Object receiver, Class cls, String name, String signature, int mode) {
        super(arity, receiver, cls, name, signature, 0);
        this.mode = mode;
    }

    // Every mode refreshes the receiving dispatcher's enabled state.
    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                ((OnBackDispatcher) receiver).updateEnabledState();
                return Unit.INSTANCE;
            default:
                ((OnBackDispatcher) receiver).updateEnabledState();
                return Unit.INSTANCE;
        }
    }
}
