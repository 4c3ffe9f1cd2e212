/*
 * A FlowCollector whose emit and onSubscription both end by throwing NullPointerException.
 */
package app.flow

import app.flow.internal.ContextCollector
import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.flow.FlowCollector

public class SubscribedFlowCollector<T> : FlowCollector<T> {
    override suspend fun emit(value: T) {
        throw NullPointerException()
    }

    public suspend fun onSubscription() {
        val collector = ContextCollector<T>(null, coroutineContext)
        try {
            // Always fails with a NullPointerException.
            throw NullPointerException()
        } finally {
            // Runs in finally, so the ContextCollector is released even though the body throws.
            collector.release()
        }
    }
}
