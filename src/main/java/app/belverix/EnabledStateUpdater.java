package app.belverix;

import app.util.h;

/**
 * The receiver b must be an OnBackDispatcher, or a() fails with ClassCastException whatever value
 * mode holds.
 */
public final class EnabledStateUpdater extends l1.e_2 implements k1.a_2 {
    public final int mode;

    public EnabledStateUpdater(int arity, Object receiver, Class cls, String name, String signature, int mode) {
        super(arity, receiver, cls, name, signature);
        this.mode = mode;
    }

    // Every mode refreshes the receiving dispatcher's enabled state.
    @Override
    public final Object a() {
        switch (mode) {
            case 0:
                ((OnBackDispatcher) b).updateEnabledState();
                // h.c is the result returned from both branches.
                return h.c;
            default:
                ((OnBackDispatcher) b).updateEnabledState();
                return h.c;
        }
    }
}
