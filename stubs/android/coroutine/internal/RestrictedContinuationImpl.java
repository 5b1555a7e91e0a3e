// Stand-in under the code's name for kotlin-stdlib's
// kotlin.coroutines.jvm.internal.RestrictedContinuationImpl, which is internal to Kotlin and so open to
// Kotlin subclasses only through this Java class.
package coroutine.internal;

import kotlin.coroutines.Continuation;

public abstract class RestrictedContinuationImpl extends kotlin.coroutines.jvm.internal.RestrictedContinuationImpl {
    public RestrictedContinuationImpl(Continuation<Object> completion) {
        super(completion);
    }
}
