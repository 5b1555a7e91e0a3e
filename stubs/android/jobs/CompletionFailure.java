// Stand-in for kotlinx-coroutines' internal CompletedExceptionally, under the name VaultUtils.kt
// uses: the final state of a coroutine that failed with cause.
package jobs;

public class CompletionFailure {
    public final Throwable cause;

    public CompletionFailure(Throwable cause, boolean handled) {
        this.cause = cause;
    }
}
