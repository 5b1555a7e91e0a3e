// Stand-in under the code's name for kotlin-stdlib's kotlin.coroutines.jvm.internal.ContinuationImpl,
// which is internal to Kotlin and so open to Kotlin subclasses only through this Java class.
package coroutine.internal;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;

public abstract class ContinuationImpl extends kotlin.coroutines.jvm.internal.ContinuationImpl {
    public ContinuationImpl(Continuation<Object> completion, CoroutineContext context) {
        super(completion, context);
    }
}
