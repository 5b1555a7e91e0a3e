/*
 * Holds a coroutine context as a left-leaning chain: each node pairs one element with everything
 * added before it, and the chain ends in a single element. Lookups walk from the newest element
 * leftward, fold visits the oldest first, and plus and minusKey rebuild the chain so each key
 * appears once.
 */
package coroutine.context

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element
import kotlin.coroutines.CoroutineContext.Key as Key2
import kotlin.coroutines.EmptyCoroutineContext

class CombinedContext(
    @JvmField val left: CoroutineContext,
    @JvmField val element: Element,
) : CoroutineContext, Serializable {

    override fun <E : Element> get(key: Key2<E>): E? {
        var current = this
        while (true) {
            // This node's element is checked first, so lookups run from newest to oldest.
            current.element[key]?.let { return it }
            val next = current.left
            if (next !is CombinedContext) return next[key]
            current = next
        }
    }

    override fun <R> fold(initial: R, operation: (R, Element) -> R): R {
        return operation(left.fold(initial, operation), element)
    }

    override fun minusKey(key: Key2<*>): CoroutineContext {
        element[key]?.let {
            return left
        }
        val newLeft = left.minusKey(key)
        return when {
            // When the key was absent, the same instance is kept and no chain is copied.
            newLeft === left -> this
            // If removing the key empties the left side, the remaining element stands alone
            // instead of being wrapped with an empty context.
            newLeft === EmptyCoroutineContext -> element
            else -> CombinedContext(newLeft, element)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is CombinedContext) {
            if (other.size() == size()) {
                // Same length, so equal when every element of this chain is found in the other.
                var current = this
                while (true) {
                    if (other[current.element.key] != current.element) return false
                    val next = current.left
                    if (next !is CombinedContext) {
                        // The chain must end in a single element; anything else fails this cast.
                        next as Element
                        return other[next.key] == next
                    }
                    current = next
                }
            }
        }
        return false
    }

    override fun hashCode(): Int = left.hashCode() + element.hashCode()

    override fun plus(context: CoroutineContext): CoroutineContext = when {
        context === EmptyCoroutineContext -> this
        else -> context.fold<CoroutineContext>(this) { acc, element ->
            val removed = acc.minusKey(element.key)
            when {
                removed === EmptyCoroutineContext -> element
                else -> CombinedContext(removed, element)
            }
        }
    }

    private fun size(): Int {
        // Starts at two because even the shortest chain holds its own element plus one element on
        // the left.
        var size2 = 2
        var current = this
        while (true) {
            current = (current.left as? CombinedContext)
                ?: break
            ++size2
        }
        return size2
    }

    override fun toString() = "[" + fold("") { a, b ->
        when {
            a.isEmpty() -> b.toString()
            else -> a + ", " + b
        }
    } + "]"
}
