// Stand-in for AndroidX fragment's androidx.fragment.app.FragmentManager: runs committed transactions on
// the main looper and keeps each added fragment in step with its activity's state.
package androidx.fragment.app;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;

import app.belverix.OnBackDispatcher;
import d0.y_2;

public class FragmentManager {
    private final FragmentActivity mHost;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mPendingActions = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = () -> execPendingActions(true);
    private int mCurState = Fragment.INITIALIZING;
    private boolean mStateSaved;
    private boolean mStopped;
    private boolean mDestroyed;
    // Enabled only while a back stack exists; this manager keeps none, so back goes to the activity.
    public final y_2 mOnBackPressedCallback = new y_2(this);
    // Has no callbacks of its own, so a back press it is given goes to the activity's onBackPressed.
    public final OnBackDispatcher mOnBackPressedDispatcher;

    FragmentManager(FragmentActivity host) {
        mHost = host;
        mOnBackPressedDispatcher = new OnBackDispatcher(host::onBackPressed);
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    // The fragment most recently added to that container.
    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment fragment = mAdded.get(i);
            if (fragment.mContainerId == id) {
                return fragment;
            }
        }
        return null;
    }

    public boolean isStateSaved() {
        return mStateSaved || mStopped;
    }

    /**
     * This runs the pending transactions and then returns false every time, where the library pops
     * its newest back stack entry when there is one.
     */
    public boolean popBackStackImmediate() {
        execPendingActions(true);
        return false;
    }

    void enqueueAction(FragmentTransaction transaction, boolean allowStateLoss) {
        if (!allowStateLoss && isStateSaved()) {
            throw new IllegalStateException("Can not perform this action after onSaveInstanceState");
        }
        if (mDestroyed) {
            throw new IllegalStateException("FragmentManager has been destroyed");
        }
        mPendingActions.add(transaction);
        if (mPendingActions.size() == 1) {
            mHandler.post(mExecCommit);
        }
    }

    public boolean execPendingActions(boolean allowStateLoss) {
        mHandler.removeCallbacks(mExecCommit);
        boolean didSomething = false;
        while (!mPendingActions.isEmpty()) {
            FragmentTransaction transaction = mPendingActions.remove(0);
            for (FragmentTransaction.Op op : transaction.mOps) {
                // Unlike the library, every op acts as a replace, so adding a fragment also
                // removes any other fragment in the same container.
                replace(op.containerId, op.fragment);
            }
            didSomething = true;
        }
        return didSomething;
    }

    private void replace(int containerId, Fragment fragment) {
        for (Fragment old : new ArrayList<>(mAdded)) {
            if (old.mContainerId == containerId && old != fragment) {
                mAdded.remove(old);
                old.mAdded = false;
                // Unlike the library, a removed fragment is always taken down to INITIALIZING,
                // even where a back stack entry would have kept it with only its view destroyed.
                moveToState(old, Fragment.INITIALIZING);
            }
        }
        if (!mAdded.contains(fragment)) {
            fragment.mContainerId = containerId;
            fragment.mHost = mHost;
            fragment.mAdded = true;
            mAdded.add(fragment);
        }
        moveToState(fragment, mCurState);
    }

    // Steps the fragment one state at a time up or down to the target.
    private void moveToState(Fragment fragment, int target) {
        while (fragment.mState < target) {
            switch (fragment.mState) {
                case Fragment.INITIALIZING:
                    fragment.performCreate();
                    break;
                case Fragment.CREATED:
                    ViewGroup container = mHost.findViewById(fragment.mContainerId);
                    if (container == null) {
                        throw new IllegalArgumentException("No view found for id 0x" + Integer.toHexString(fragment.mContainerId) + " for fragment " + fragment);
                    }
                    fragment.performCreateView(container);
                    break;
                case Fragment.VIEW_CREATED:
                    fragment.performStart();
                    break;
                default:
                    fragment.performResume();
                    break;
            }
        }
        while (fragment.mState > target) {
            switch (fragment.mState) {
                case Fragment.RESUMED:
                    fragment.performPause();
                    break;
                case Fragment.STARTED:
                    fragment.performStop();
                    break;
                case Fragment.VIEW_CREATED:
                    fragment.performDestroyView();
                    break;
                default:
                    fragment.performDestroy();
                    break;
            }
        }
    }

    private void dispatchStateChange(int state) {
        mCurState = state;
        for (Fragment fragment : new ArrayList<>(mAdded)) {
            moveToState(fragment, state);
        }
    }

    void dispatchCreate() {
        mStateSaved = false;
        dispatchStateChange(Fragment.CREATED);
    }

    // Views are created on the first start, after the activity's onCreate has set its content.
    void dispatchStart() {
        mStateSaved = false;
        mStopped = false;
        execPendingActions(true);
        dispatchStateChange(Fragment.STARTED);
    }

    void dispatchResume() {
        mStateSaved = false;
        dispatchStateChange(Fragment.RESUMED);
    }

    void dispatchPause() {
        dispatchStateChange(Fragment.STARTED);
    }

    void noteStateSaved() {
        mStateSaved = true;
    }

    void dispatchStop() {
        mStopped = true;
        dispatchStateChange(Fragment.VIEW_CREATED);
    }

    void dispatchDestroy() {
        mDestroyed = true;
        mPendingActions.clear();
        mHandler.removeCallbacks(mExecCommit);
        dispatchStateChange(Fragment.INITIALIZING);
    }
}
