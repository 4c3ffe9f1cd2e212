/*
 * Holds a lazily created task queue and a packed use count, with no locking of its own. enqueue
 * and runNextTask share the same array and indices, and decrementUseCount calls shutdown once uses
 * run out after a request.
 */
package app.eventloop

import kotlinx.coroutines.internal.ArrayQueue

abstract class EventLoopBase : EventLoop() {

    @JvmField
    var taskQueue: ArrayQueue<Task<*>>? = null

    /**
     * Each unconfined use adds 2^32 and each other use adds 1, so the two counts share one Long.
     */
    @JvmField
    var unprocessedCount: Long = 0
    @JvmField
    var shutdownRequested = false

    fun enqueue(task: Task<*>) {
        val queue = taskQueue ?: ArrayQueue<Task<*>>().also {
            taskQueue = it
        }
        // Append at the tail of the circular buffer, doubling its capacity when full
        val elements = queue.a
        val tail = queue.c
        elements[tail] = task
        // Masking wraps the index only while the array length is a power of two, and doubling
        // keeps it one.
        val newTail = (tail + 1) and (elements.size - 1)
        queue.c = newTail
        val head = queue.b
        // If tail meets head, the array is full. For example, with size 4 and head 2, slots 2..3
        // move to grown 0..1 and slots 0..1 move to grown 2..3, leaving head 0 and tail 4.
        if (newTail == head) {
            val size = elements.size
            val grown = arrayOfNulls<Any>(size shl 1)
            elements.copyInto(grown, startIndex = head)
            elements.copyInto(grown, destinationOffset = size - head, endIndex = head)
            queue.a = grown
            queue.b = 0
            queue.c = size
        }
    }

    fun runNextTask(): Boolean {
        val tq = taskQueue ?: return false
        // Take the head of the circular buffer, if any
        val head = tq.b
        var next: Any? = null
        if (head != tq.c) {
            val elements = tq.a
            next = elements[head]
            elements[head] = null
            tq.b = (head + 1) and (elements.size - 1)
        }
        val queue = next as Task<*>? ?: return false
        queue.run()
        return true
    }

    fun incrementUseCount(unconfined: Boolean) {
        unprocessedCount += incrementDelta(unconfined)
        if (!unconfined) shutdownRequested = true
    }

    open fun shutdown() {}

    fun incrementDelta(unconfined: Boolean) = if (unconfined) 1L shl 32 else 1L

    fun decrementUseCount(unconfined: Boolean) {
        unprocessedCount -= incrementDelta(unconfined)
        when {
            // shutdown runs only when the count is zero or below and shutdownRequested is set.
            unprocessedCount > 0 -> return
            !shutdownRequested -> return
            else -> shutdown()
        }
    }

    /**
     * True while any unconfined use is counted, provided the other count stays under 2^32.
     */
    val isUnconfinedActive: Boolean
        get() = unprocessedCount >= incrementDelta(unconfined = true)
}
