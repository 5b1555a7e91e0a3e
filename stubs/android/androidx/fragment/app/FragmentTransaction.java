// Stand-in for AndroidX fragment's androidx.fragment.app.FragmentTransaction: a batch of fragment
// operations, run by its FragmentManager once committed.
package androidx.fragment.app;

import java.util.ArrayList;

public class FragmentTransaction {
    static final class Op {
        final int containerId;
        final Fragment fragment;

        Op(int containerId, Fragment fragment) {
            this.containerId = containerId;
            this.fragment = fragment;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    // Animations are not played; views are swapped at once.
    public FragmentTransaction setCustomAnimations(int enter, int exit, int popEnter, int popExit) {
        return this;
    }

    // Every fragment in the container is removed and this one added in its place.
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        mOps.add(new Op(containerViewId, fragment));
        return this;
    }

    // Returns the back stack index, -1 as this transaction is not added to a back stack.
    public int commit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        mManager.enqueueAction(this, false);
        return -1;
    }
}
