// Stand-in for kotlinx-coroutines' internal ScopeCoroutine, under the name VaultUtils.kt uses:
// a coroutine that takes a block's outcome as its proposed final state through resume.
package dispatch;

import kotlin.coroutines.Continuation;

public abstract class ScopedTask implements Continuation<Object> {
    // Offers the outcome as the final state; returns that state, or JobStateMarkers.UNDECIDED while
    // children are still running.
    public abstract Object resume(Object proposedUpdate);
}
