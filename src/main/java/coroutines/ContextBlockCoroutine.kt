/*
 * Uses the same two-step state machine as BlockCoroutine, but it is built on ContinuationImpl with
 * an explicit context, so the block runs under that context.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.ContinuationImpl

class ContextBlockCoroutine(

        completion: Continuation<Any?>, context: CoroutineContext,

        val block: (Any?, Continuation<Any?>) -> Any?, val receiver: Any?

) : ContinuationImpl(completion, context) {

    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {

        // In state 0 getOrThrow rethrows a failure delivered before the block starts; in state 1
        // it returns the block's resumed value or rethrows its exception.
        when (state) {

            0 -> {

                state++

                result.getOrThrow()

                return block(receiver, this)
            }

            1 -> {

                state++

                return result.getOrThrow()
            }

            else -> error("This coroutine had already completed")
        }
    }
}
