/*
 * Uses the same two-step machine as BlockContinuation, built on RestrictedContinuationImpl, which
 * takes no context; here receiver comes before block in the constructor.
 */
package coroutine.intrinsics

import kotlin.coroutines.Continuation
import coroutine.internal.RestrictedContinuationImpl

/** Runs [block] with [receiver] on the first resume and hands back its result on the second. */
class RestrictedBlockContinuation(
    completion: Continuation<Any?>,
    @JvmField val receiver: Continuation<*>,
    @JvmField val block: Function2<Any?, Continuation<Any?>, Any?>,
) : RestrictedContinuationImpl(completion) {
    @JvmField var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                label = 1
                // Throws at once if the first resume carried a failure.
                result.getOrThrow()
                // Block gets this object as its continuation, so its outcome comes back through
                // the second step.
                return block(receiver, this)
            }
            1 -> {
                label = 2
                return result.getOrThrow()
            }
            else -> throw IllegalStateException("This coroutine had already completed")
        }
    }
}
