// Stand-in for kotlinx-coroutines' internal resumeCancellableWith, under the name VaultUtils.kt
// uses: resumes a continuation (an intercepted one goes through its dispatcher) with a value.
package dispatch;

import kotlin.coroutines.Continuation;

public final class DispatchedResume {
    private DispatchedResume() {
    }

    public static <T> void resumeCancellable(Continuation<? super T> continuation, T value) {
        continuation.resumeWith(value);
    }
}
