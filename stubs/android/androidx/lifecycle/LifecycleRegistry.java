// Stand-in for AndroidX lifecycle-runtime's androidx.lifecycle.LifecycleRegistry: the Lifecycle that
// activities, fragments, fragment views and the process owner move through their states.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
    private State state = State.INITIALIZED;
    private boolean syncing;
    private boolean resync;

    public LifecycleRegistry(LifecycleOwner provider) {
        owner = provider;
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    public void handleLifecycleEvent(Event event) {
        state = event.getTargetState();
        sync();
    }

    // A new observer is brought up to the current state at once, one event at a time.
    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer)) {
            return;
        }
        ObserverWithState entry = new ObserverWithState(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        observers.put(observer, entry);
        sync();
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    /**
     * Moves every observer step by step to the current state: up in the order they were added, down
     * in the reverse order. Events sent from inside an observer are picked up by the running pass.
     */
    private void sync() {
        if (syncing) {
            resync = true;
            return;
        }
        syncing = true;
        try {
            do {
                resync = false;
                List<ObserverWithState> entries = new ArrayList<>(observers.values());
                boolean down = false;
                for (ObserverWithState entry : entries) {
                    down |= entry.state.compareTo(state) > 0;
                }
                if (down) {
                    Collections.reverse(entries);
                }
                for (ObserverWithState entry : entries) {
                    while (entry.state != state && observers.get(entry.observer) == entry && !resync) {
                        Event event = entry.state.compareTo(state) < 0 ? Event.upFrom(entry.state) : Event.downFrom(entry.state);
                        if (event == null) {
                            break;
                        }
                        entry.dispatchEvent(owner, event);
                    }
                }
            } while (resync);
        } finally {
            syncing = false;
        }
    }

    private static final class ObserverWithState {
        final LifecycleObserver observer;
        final LifecycleEventObserver target;
        State state;

        ObserverWithState(LifecycleObserver observer, State initialState) {
            this.observer = observer;
            this.target = Lifecycling.lifecycleEventObserver(observer);
            this.state = initialState;
        }

        void dispatchEvent(LifecycleOwner owner, Event event) {
            State next = event.getTargetState();
            target.onStateChanged(owner, event);
            state = next;
        }
    }
}
