/*
 * A two-step state machine: label is 0 before block starts, 1 while block's result is awaited and
 * 2 once that result has been delivered.
 */
package coroutine.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import coroutine.internal.ContinuationImpl

/** Like [RestrictedBlockContinuation], but runs in the given [CoroutineContext]. */
class BlockContinuation(
    completion: Continuation<Any?>,
    context: CoroutineContext,
    @JvmField val block: Function2<Any?, Continuation<Any?>, Any?>,
    @JvmField val receiver: Continuation<*>,
) : ContinuationImpl(completion, context) {
    @JvmField var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                // A failure passed to the first resume is rethrown before block ever runs.
                result.getOrThrow()
                return block(receiver, this)
            }
            1 -> {
                label = 2
                // Returns block's value, or rethrows its failure, as the final result.
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
