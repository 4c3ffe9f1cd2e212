/*
 * Keeps the home screen's document listing in a StateFlow and reloads it whenever the folder or
 * search query changes. A PathStack seeded with the app root supplies the current folder:
 * openFolder pushes onto it, and refresh reloads that folder, running a search load when query is
 * non-empty. Each load marks the state as loading, cancels any earlier job, lists and sorts
 * documents on the IO dispatcher, and then publishes the list, path and query. Derived flows
 * expose the folder only when it changes and the file list only once loading ends. The sort order
 * comes from preferences at construction, and the first load runs from init.
 */
package app.home.actions

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.preference.PreferenceManager
import app.view.FileUtils
import app.document.Document
import app.document.DocumentUtils
import app.document.PathStack
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import timing.MethodTimer
import trace.TraceBuilder
import java.util.Comparator

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    val uiState = MutableStateFlow(HomeViewState())

    var query: String? = null
    /**
     * Defaults to 2 here and as the preference fallback; each load rebuilds the comparator from
     * it, so a new value only takes effect at the next refresh.
     */
    @JvmField var sortOrder = 2
    private var loadJob: Job? = null
    /**
     * Declared above init because init reads it through currentPath(), which would otherwise see
     * an uninitialized stack.
     */
    val pathStack = PathStack().apply {
        push(FileUtils.getAppRootDir())
    }
    val state get() = uiState
    /**
     * Because of distinctUntilChanged, reloading the same folder, for example to run a new search,
     * does not emit the path again.
     */
    val currentPathFlow get() = uiState.map { it.folder }.distinctUntilChanged()
    /**
     * Loading states are skipped, so collectors receive only finished lists; reloading the same
     * folder still emits the new list.
     */
    val currentFilesFlow get() = uiState.filter { !it.isLoading }.map { it.documents }

    init {
        sortOrder = PreferenceManager.getDefaultSharedPreferences(application).getInt("doc_sort", 2)
        loadDocuments(1, currentPath(), null, sortComparator())
    }

    fun refresh() {
        // Entry trace text, built without being logged
        StringBuilder().append("\u21e2 ").append("refresh").append("[").append("]")
        val startTime = System.currentTimeMillis()
        // A null or empty query gives a plain listing (type 1); any other text runs a search load
        // (type 2) in the same folder.
        if (query.isNullOrEmpty()) {
            loadDocuments(1, currentPath(), null, sortComparator())
        } else {
            loadDocuments(2, currentPath(), query, sortComparator())
        }
        MethodTimer.logExit("HomeViewModel", "refresh", System.currentTimeMillis() - startTime, "void")
    }

    fun openFolder(folderPath: String) {
        val trace = TraceBuilder("HomeViewModel", "openFolder")
        trace.addArgument("folderPath", folderPath)
        trace.log()
        val startTime = System.currentTimeMillis()

        // The push comes before refresh so that currentPath() already returns the new folder.
        pathStack.push(folderPath)
        refresh()
        MethodTimer.logExit("HomeViewModel", "openFolder", System.currentTimeMillis() - startTime, "void")
    }

    private fun sortComparator(): Comparator<Document> = DocumentUtils.comparatorFor(sortOrder) as Comparator<Document>

    fun currentPath(): String = pathStack.peek() ?: FileUtils.getAppRootDir()

    private fun loadDocuments(type: Int, rootDir: String?, query: String?, comparator: Comparator<Document>) {
        val trace = TraceBuilder("HomeViewModel", "loadDocuments")
        trace.addArgument("type", type)
        trace.addArgument("rootDir", rootDir)
        trace.addArgument("query", query)
        trace.addArgument("comparator", comparator)
        trace.log()
        val startTime = System.currentTimeMillis()

        // Marking the state as loading first holds back currentFilesFlow until the new list is
        // published.
        uiState.value = HomeViewState.copy(uiState.value, true, null, null, null, 14)
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            // A null rootDir lists the app root.
            val path = rootDir ?: FileUtils.getAppRootDir()
            val list = withContext(Dispatchers.IO) {
                loadDocumentsCoroutine(path, type, query, comparator)
            }

            // A newer load cancels this one, so an earlier, slower load never sets the state.
            uiState.value = HomeViewState(false, list, path, query)
        }
        MethodTimer.logExit("HomeViewModel", "loadDocuments", System.currentTimeMillis() - startTime, "void")
    }
}
