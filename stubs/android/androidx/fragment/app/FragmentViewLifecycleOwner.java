// Stand-in for AndroidX fragment's androidx.fragment.app.FragmentViewLifecycleOwner: the lifecycle of
// a fragment's view, from onViewCreated to onDestroyView.
package androidx.fragment.app;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

class FragmentViewLifecycleOwner implements LifecycleOwner {
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    void handleLifecycleEvent(Lifecycle.Event event) {
        mLifecycleRegistry.handleLifecycleEvent(event);
    }
}
