// Stand-in for AndroidX fragment's androidx.fragment.app.FragmentActivity: an android.app.Activity that
// is a LifecycleOwner and hosts fragments through getSupportFragmentManager().
package androidx.fragment.app;

import android.app.Activity;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;

/**
 * Unlike the library, this extends Activity directly rather than ComponentActivity, so it has no
 * OnBackPressedDispatcher, ViewModelStore or activity result registry of its own.
 */
public class FragmentActivity extends Activity implements LifecycleOwner {
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    final FragmentManager mFragments = new FragmentManager(this);

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProcessLifecycleOwner.init(this);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        mFragments.dispatchCreate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.dispatchStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.dispatchResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        mFragments.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This only marks the state as saved; unlike the library, no fragment state is written to
        // outState.
        mFragments.noteStateSaved();
    }

    @Override
    protected void onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        mFragments.dispatchStop();
        super.onStop();
    }

    // Fragment views go first, so their lifecycleScope jobs stop with them; then the activity's own.
    @Override
    protected void onDestroy() {
        mFragments.dispatchDestroy();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }
}
