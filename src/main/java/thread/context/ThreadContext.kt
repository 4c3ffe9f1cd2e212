package thread.context

import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.ThreadContextElement

/**
 * Returned by updateThreadContext when the context has no ThreadContextElement, so restore can
 * return at once.
 */
private val NO_THREAD_ELEMENTS = Symbol("NO_THREAD_ELEMENTS")

/**
 * Updates context of the current thread, if it presents in the new context,
 * and return previous value, that should be passed to [restoreThreadContext].
 */
internal fun updateThreadContext(context: CoroutineContext, oldState: Any?): Any? {
  var _oldState = oldState
  if (_oldState == null) {
    // Counts the thread context elements; a single element is kept as the element itself.
    _oldState = context.fold<Any?>(0) { countOrElement, element ->
      if (element is ThreadContextElement<*>) {
        // Fold encoding: start at 0, the first element replaces 0, the second turns it into 2 (1 +
        // 1), and then 3 and so on. So one element yields the element, three yield 3.
        val count = countOrElement as? Int ?: 1
        if (count == 0) element else count + 1
      } else countOrElement
    }
  }
  // No thread context elements, so there is nothing to update.
  if (_oldState == 0) return NO_THREAD_ELEMENTS
  return if (_oldState is Int) {
    // slow-path -- saves the old values of several elements
    context.fold(
        ThreadState(context, _oldState),
        ThreadState::updateState
    )
  } else {
    (_oldState as ThreadContextElement<Any?>).updateThreadContext(context)
  }
}

/**
 * Fills the arrays in fold order, advancing index once per ThreadContextElement only.
 */
private fun ThreadState.updateState(element: CoroutineContext.Element): ThreadState {
  if (element is ThreadContextElement<*>) {
    val oldValue = element.updateThreadContext(context)
    values[index] = oldValue
    elements[index] = element as ThreadContextElement<Any?>
    index++
  }
  return this
}

/**
 * Restores thread context that was previously updated with [updateThreadContext].
 */
internal fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
  @Suppress("NAME_SHADOWING")
  if (oldState === NO_THREAD_ELEMENTS) return // very fast path when thread-locals we not used or touched
  if (oldState is ThreadState) { // slow path to recover state from previous thread elements
    // Undo in reverse so the element updated last is restored first.
    for (index in oldState.elements.size - 1 downTo 0) // Do it in reverse from the last element
      oldState.elements[index]!!.restoreThreadContext(context, oldState.values[index])
  } else { // fast path to recover state of a single element
    @Suppress("UNCHECKED_CAST")
    val element = context.fold<ThreadContextElement<*>?>(null) { result, element ->
      if (result == null && element is ThreadContextElement<*>) {
        element
      } else result
    }!! as ThreadContextElement<Any?>
    element.restoreThreadContext(context, oldState)
  }
}
