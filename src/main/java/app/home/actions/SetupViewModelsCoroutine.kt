/*
 * Collects the home view model's state while the fragment's view is at least STARTED and pushes it
 * into the screen. A loading state is skipped, an empty list shows the empty view, and otherwise
 * the adapter gets the new documents and query. repeatOnLifecycle restarts the collection each
 * time the view returns to STARTED.
 */
package app.home.actions

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import co.jalvanor.writer.ui.adapter.DocListAdapter
import co.jalvanor.writer.ui.home.HomeFragment
import com.kennyc.view.MultiStateView
import trace.TraceBuilder
import timing.MethodTimer.logExit
import timber.log.Timber

suspend fun setupViewModelsCoroutine(fragment: HomeFragment) {
  fragment.viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
    fragment.viewModel.state.collect { viewState ->
      Timber.d("viewState: $viewState")

      // Loading state.
      if (viewState.isLoading) {
        // Returns from this emission only, so refreshLoadingState is not called while loading.
        return@collect
      }

      // Empty state.
      if (viewState.documents.isEmpty()) {
        fragment.binding.stateView.viewState = MultiStateView.ViewState.EMPTY
      } else {
        fragment.binding.stateView.viewState = MultiStateView.ViewState.CONTENT
        // The cast throws if the RecyclerView holds another adapter type.
        val adapter = fragment.binding.recyclerView.adapter as DocListAdapter
        val documents = viewState.documents
        val query = viewState.query
        // Logs the adapter update with its arguments and duration.
        val entryLog = TraceBuilder("DocListAdapter", "updateData")
        entryLog.addArgument("newData", documents)
        entryLog.addArgument("query", query)
        entryLog.log()
        val startMillis = System.currentTimeMillis()
        adapter.keyword = query
        adapter.replaceData(documents)
        logExit("DocListAdapter", "updateData", System.currentTimeMillis() - startMillis, "void")
      }

      // Loaded.
      HomeFragment.refreshLoadingState(fragment)
    }
  }
}
