/*
 * Holds a coroutine context as a left-leaning list, where each node adds one element to a left
 * context that is another node or, at the far end, a single element. Lookup, removal and size walk
 * leftward from the newest element, while fold and toString visit elements oldest first.
 */
package coroutines

import java.io.Serializable
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

class ContextChain (
        val left: CoroutineContext,
        val element: CoroutineContext.Element
    ) : CoroutineContext, Serializable {

    override fun equals(other: Any?): Boolean {

        if (this === other) {

            return true
        }

        if (other is ContextChain) {

            // With equal sizes, finding every element of this chain in other under its key makes
            // the two equal, whatever their order.
            if (other.size != size) {

                return false
            }

            var current = this

            while (true) {

                if (other[current.element.key] != current.element) {

                    return false
                }

                val next = current.left

                if (next !is ContextChain) {

                    // The far end is taken to be a single element; any other context there throws
                    // ClassCastException.
                    val last = next as CoroutineContext.Element

                    return other[last.key] == last
                }

                current = next
            }
        }

        return false
    }

    /**
     * Starts at 2 for a node's element plus a non-chain left and adds one per nested node, so
     * ContextChain(ContextChain(a, b), c) gives 3.
     */
    val size:Int
        get() {

            var size = 2

            var current = this

            while (true) {

                val next = current.left

                if (next !is ContextChain) {

                    return size
                }

                current = next

                size++
            }
        }

    /**
     * Left is folded before element, so the operation sees elements oldest first.
     */
    override fun <R> fold(initial: R, operation: (R, CoroutineContext.Element) -> R): R =
        operation(left.fold(initial, operation), element)

    override fun <E : CoroutineContext.Element> get(key: CoroutineContext.Key<E>): E? {

        var current = this

        while (true) {

            // The newest element is checked first, so when two elements share a key the rightmost
            // one wins.
            val next = current.element[key]

            if (next != null) {

                return next
            }

            val nextContext = current.left

            if (nextContext !is ContextChain) {

                return nextContext[key]
            }

            current = nextContext
        }
    }

    override fun hashCode(): Int {

        return left.hashCode() + element.hashCode()
    }

    /**
     * If this node holds the key, only left remains; otherwise removal recurses left, returning
     * this when nothing changed and the bare element when left becomes empty.
     */
    override fun minusKey(key: CoroutineContext.Key<*>): CoroutineContext {

        if (element[key] != null) {

            return left
        }

        val next = left.minusKey(key)

        return when {

            next === left -> {

                return this
            }

            next === EmptyCoroutineContext -> {

                return element
            }

            else -> ContextChain(next, element)
        }
    }


    override fun plus(context: CoroutineContext): CoroutineContext {

        return super.plus(context)
    }

    override fun toString(): String {

        // Elements are joined with commas in fold order, giving for example [a, b, c].
        val result = fold("") { acc, item ->

            if (acc.isEmpty()) {

                item.toString()

            } else {

                "$acc, $item"
            }
        }

        return "[$result]"
    }
}
