// Stand-in for kotlinx-coroutines' internal IncompleteStateBox, under the name VaultUtils.kt
// uses: wraps an incomplete state that a coroutine returns as its result.
package jobs;

public final class IncompleteBox {
    public final Object state;

    public IncompleteBox(Object state) {
        this.state = state;
    }
}
