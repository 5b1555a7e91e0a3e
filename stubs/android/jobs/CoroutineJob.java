// Stand-in for kotlinx-coroutines' AbstractCoroutine, under the name VaultUtils.kt uses: a
// coroutine's job that is also the continuation its body completes.
package jobs;

import kotlin.coroutines.Continuation;

public abstract class CoroutineJob implements Continuation<Object> {
}
