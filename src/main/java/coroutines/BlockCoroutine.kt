/*
 * Runs a suspend block as a two-step continuation state machine on RestrictedContinuationImpl,
 * which has no coroutine context of its own.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package coroutines

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl

class BlockCoroutine(

        completion: Continuation<Any?>,

        val block: (Any?, Continuation<Any?>) -> Any?, val receiver: Any?

) : RestrictedContinuationImpl(completion) {

    var state: Int = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {

        // State 0 calls block with receiver and this continuation; a later resume enters state 1
        // and returns the result; a third call fails.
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
