/*
 * Runs a folder browser screen: a toolbar with search, a path spinner and menu toggles above a
 * list of documents and folders, plus a floating action button. State lives in the activity-scoped
 * HomeViewModel. In onViewCreated the fragment collects its flows: each path emission redraws the
 * toolbar, and each file list is handed to DocListAdapter and flips the state view between empty
 * and content. Back presses unwind in order: first collapse an open search, then pop
 * viewModel.pathStack and refresh, and only at the root pass the press on to the activity.
 */
package co.jalvanor.writer.ui.home

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.text.format.Formatter
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.activity.OnBackPressedCallback
import androidx.appcompat.widget.SearchView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding

import co.jalvanor.writer.EasyApp
import co.jalvanor.writer.R
import co.jalvanor.writer.ui.adapter.DocListAdapter

import base.BaseFragment
import databinding.HomeBinding
import app.home.actions.AddFolderLongClickListener
import home.DocItemChildClickListener
import app.home.actions.FolderStackAdapter
import app.home.actions.HomeCallbacks
import app.home.actions.HomeViewModel
import app.home.actions.setupViewModelsCoroutine
import app.home.actions.SearchMenuListener
import app.home.actions.SearchQueryListener
import app.home.actions.SpinnerSelectionListener
import listeners.ToggleClickListener
import settings.StoragePaths
import app.util.KeyValuePair

import com.kennyc.view.MultiStateView

import java.io.File
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

class HomeFragment : BaseFragment() {

    /**
     * The cast holds because inflateBinding creates a HomeBinding; the !! throws if the base
     * binding is null.
     */
    val binding: HomeBinding get() = super.binding!! as HomeBinding
    /**
     * Scoped to the activity, so pathStack and the flows outlive this fragment's view and are
     * shared with the activity's other fragments.
     */
    val viewModel: HomeViewModel by activityViewModels()

    /**
     * While true, updateToolbar hides the path spinner and menu group1.
     */
    @JvmField var isSearchOpen = false
    /**
     * Raised by updateToolbar just before it selects the last spinner entry itself.
     */
    @JvmField var skipNextSelection = false
    /**
     * Built in onCreate over the same pathStack the back callback pops, so the spinner and back
     * navigation see one stack.
     */
    lateinit var folderStackAdapter: FolderStackAdapter
    lateinit var searchView: SearchView
    lateinit var searchItem: MenuItem
    /**
     * Created enabled, so it intercepts every back press while it is registered.
     */
    val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            StringBuilder().append("\u21e2 ").append("handleOnBackPressed").append("[").append("]")
            val start = System.currentTimeMillis()
            // A non-iconified SearchView is expanded, which takes priority over leaving the
            // folder.
            if (!searchView.isIconified) {
                // first, try to close SearchView on backPress
                searchView.setIconified(true);
                searchItem.collapseActionView();
                binding.toolbarLayout.toolbar.invalidate();
            } else {
                // no SearchView to close, go to parent path
                if (viewModel.pathStack.size > 1) {
                    viewModel.pathStack.pop()
                    viewModel.refresh()
                } else {
                    // we're at the root dir, close the app
                    isEnabled = false
                    requireActivity().onBackPressed()
                    EasyApp.performAsyncCleanUp()
                    isEnabled = true
                }
            }
            timing.MethodTimer.logExitSince(start, "HomeFragment\$onBackPressedCallback\$1", "handleOnBackPressed", "void")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val enterLog = trace.TraceBuilder("HomeFragment", "onCreate")
        enterLog.addArgument("savedInstanceState", savedInstanceState)
        enterLog.log()
        val start = System.currentTimeMillis()
        super.onCreate(savedInstanceState)
        // Must exist before updateToolbar runs, which can attach it to the spinner.
        folderStackAdapter = FolderStackAdapter(viewModel.pathStack)
        // Passing this ties the callback to the fragment's lifecycle; onDestroy also removes it
        // explicitly.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        timing.MethodTimer.logExit("HomeFragment", "onCreate", System.currentTimeMillis() - start, "void")
    }

    override fun onDestroy() {
        onBackPressedCallback.remove()
        super.onDestroy()
    }

    override fun onResume() {
        StringBuilder().append("\u21e2 ").append("onResume").append("[").append("]")
        val start = System.currentTimeMillis()
        super.onResume()
        // Reloads on every resume so the list reflects changes made while the screen was away.
        viewModel.refresh()
        timing.MethodTimer.logExit("HomeFragment", "onResume", System.currentTimeMillis() - start, "void")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // setup Toolbar for the entire Fragment
        val toolbarStart = System.currentTimeMillis()
        binding.toolbarLayout.toolbar.apply {
            inflateMenu(R.menu.home_menu)

            // setup SearchMenuItem
            searchItem = menu.findItem(R.id.action_search).apply {
                setOnActionExpandListener(SearchMenuListener(this@HomeFragment))
            }
            searchView = searchItem.actionView as SearchView
            searchView.setOnQueryTextListener(SearchQueryListener(this@HomeFragment))

            // handle Menu item onClick event
            setOnMenuItemClickListener(HomeCallbacks(this@HomeFragment, this, 0))

            // on "play"/"amazon" builds the item is only shown when the Play Store app is installed
            menu.findItem(R.id.showWhatsNewId).isVisible = requireContext().let { context ->
                val isStoreBuild = TextUtils.equals("play", "play") || TextUtils.equals("play", "amazon")
                var hasPlayStore = false
                if (isStoreBuild) {
                    val packageManager = context.packageManager
                    hasPlayStore = try {
                        // getLaunchIntentForPackage returns null when the store app is not
                        // installed, which hides the item.
                        packageManager.getLaunchIntentForPackage("com.android.vending") != null
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                // Both strings in the first comparison are equal literals, so isStoreBuild is true
                // and visibility depends only on the lookup above; a thrown exception also hides
                // the item.
                hasPlayStore || !isStoreBuild
            }

            menu.findItem(R.id.toggleDarkMode).also {
                val context = requireContext()
                // -1 marks the theme as not yet loaded in this process; a missing preference loads
                // as 0, and only a stored 1 checks the item.
                if (StoragePaths.theme == -1) { // load mode at appStart
                    val prefs = PreferenceManager.getDefaultSharedPreferences(context)
                    StoragePaths.theme = prefs.getInt("theme", 0)
                }
                it.isChecked = StoragePaths.theme == 1
            }
        }

        binding.toolbarLayout.run {
            // the title is shown until the path spinner is needed
            title.setText(R.string.app_name)

            // setup path spinner
            spinner.visibility = View.GONE
            // Selections made in code are skipped by this listener through skipNextSelection.
            spinner.onItemSelectedListener = SpinnerSelectionListener(this@HomeFragment)
        }
        timing.MethodTimer.logExit("HomeFragment", "setupToolbar", System.currentTimeMillis() - toolbarStart, "void")

        // setup the MasterList
        binding.recyclerView.also { nestedList ->
            nestedList.adapter = DocListAdapter().apply {
                // artificial end of list
                setFooterView(View(nestedList.context).apply {
                    visibility = View.INVISIBLE
                    // Converts 100dp to pixels for the blank footer, for example 200 px at a
                    // display density of 2.0.
                    minimumHeight = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        100f, resources.displayMetrics
                    ).toInt()
                })
            }

            // Without a layout manager the RecyclerView would lay out no rows.
            nestedList.layoutManager = LinearLayoutManager(nestedList.context)

            (nestedList.adapter as DocListAdapter).apply {
                // The cast is safe because the adapter was set to a DocListAdapter just above.
                setOnItemClickListener(HomeCallbacks(this, this@HomeFragment))
                setOnItemChildClickListener(
                    DocItemChildClickListener(
                        this,
                        nestedList,
                        this@HomeFragment,
                        0
                    )
                )
            }
        }

        // setup FAB click listeners
        binding.fab.also {
            it.setOnClickListener(ToggleClickListener(this, 2))
            it.setOnLongClickListener(AddFolderLongClickListener(this))
        }

        // setup ViewModels
        val viewModelsStart = System.currentTimeMillis()
        // The view-lifecycle scope cancels all three collectors when the view is destroyed, so
        // none of them touches binding after that; they run concurrently.
        viewLifecycleOwner.lifecycleScope.launch {
            launch {
                // Every path emission re-runs updateToolbar, keeping the spinner or title in step
                // with pathStack.
                viewModel.currentPathFlow.collect {
                    updateToolbar()
                }
            }

            launch { setupViewModelsCoroutine(this@HomeFragment) }

            launch {
                viewModel.currentFilesFlow.collect { filesAndFoldersList ->
                    (binding.recyclerView.adapter as DocListAdapter).setNewData(filesAndFoldersList)
                    // An empty list shows the EMPTY state instead of a blank list.
                    binding.stateView.viewState = if (filesAndFoldersList.isEmpty()) {
                        MultiStateView.ViewState.EMPTY
                    } else {
                        MultiStateView.ViewState.CONTENT
                    }
                }
            }
        }
        // Times only the launching of the coroutines, not the collection that follows.
        timing.MethodTimer.logExitSince(viewModelsStart, "HomeFragment", "setupViewModels", "void")
    }

    /**
     * Called by BaseFragment; the result is what the binding getter casts back to HomeBinding.
     */
    override fun inflateBinding(inflater: LayoutInflater, container: ViewGroup?): ViewBinding {
        return HomeBinding.inflate(inflater, container, false)
    }

    /**
     * Shows either the title or the path spinner, never both. A hidden spinner
     * gets no adapter.
     */
    private fun updateToolbar() {
        val start = System.currentTimeMillis()
        val toolbarLayout = binding.toolbarLayout

        // The search branch leaves the title's visibility unchanged and hides the whole menu
        // group1.
        if (isSearchOpen) {
            toolbarLayout.spinner.visibility = View.GONE
            toolbarLayout.spinner.adapter = null
            toolbarLayout.toolbar.menu.setGroupVisible(R.id.group1, false)
        } else {
            when {
                // A stack of 0 or 1 entries means the root, so the plain title is shown.
                viewModel.pathStack.size <= 1 -> {
                    toolbarLayout.title.visibility = View.VISIBLE
                    toolbarLayout.spinner.visibility = View.GONE
                    toolbarLayout.spinner.adapter = null
                }
                else -> {
                    // The selection below is the code's own: the spinner's listener skips it.
                    skipNextSelection = true

                    toolbarLayout.title.visibility = View.GONE
                    toolbarLayout.spinner.visibility = View.VISIBLE
                    toolbarLayout.spinner.adapter = folderStackAdapter
                    // Selects the last entry: with 3 entries, position 2.
                    toolbarLayout.spinner.setSelection(folderStackAdapter.count - 1)
                }
            }
            // Menu group1 is shown again whenever search is closed, whichever branch ran.
            toolbarLayout.toolbar.menu.setGroupVisible(R.id.group1, true)
        }
        timing.MethodTimer.logExitSince(start, "HomeFragment", "updateToolbar", "void")
    }

    companion object {
        /**
         * Both helpers only call the private updateToolbar, exposing it as static methods for code
         * outside the class.
         */
        @JvmStatic
        fun onSearchOpen(fragment: HomeFragment) = fragment.updateToolbar()

        @JvmStatic
        fun refreshLoadingState(fragment: HomeFragment) = fragment.updateToolbar()
    }

    /**
     * Lists a file's details as name and value rows; being inner, it uses the fragment's
     * getString, so the fragment must be attached when it is built.
     */
    inner class DetailsAdapter(context: Context, filePath: String) : BaseAdapter() {
        val inflater: LayoutInflater = LayoutInflater.from(context)
        lateinit var details: ArrayList<KeyValuePair>
        override fun getCount(): Int {
            return details.size
        }

        override fun getItem(position: Int): Any {
            return details[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            // Reuses a recycled row when one is given and inflates a two-line item only otherwise.
            var convertView = convertView
            if (convertView == null)
                convertView = inflater.inflate(
                    android.R.layout.simple_list_item_2,
                    parent, false
                )
            val item = details[position]
            (convertView!!.findViewById<View>(android.R.id.text1) as TextView).text = item.name
            (convertView.findViewById<View>(android.R.id.text2) as TextView).text = item.value
            return convertView
        }

        /**
         * details is filled once here from a single read of the file, so later changes to the file
         * do not appear.
         */
        init {
            // retrieve the metadata
            val file = File(filePath)
            val fullPath = file.absolutePath
            // For a missing file java.io.File reports 0 for both values, so the date shown is the
            // epoch.
            val millis = file.lastModified()
            val length = file.length()

            // aggregate the metadata
            details = ArrayList()
            // Directories skip the size row, so they get two rows while files get three.
            if (!file.isDirectory) details.add(
                KeyValuePair(getString(R.string.dlg_details_size),
                    Formatter.formatShortFileSize(context, length)
                )
            )
            details.add(
                KeyValuePair(getString(R.string.dlg_details_modified),
                    with(Date(millis)) {
                        // Locale.US governs only the joining pattern; the date and time parts
                        // follow the device's own formats.
                        String.format(
                            Locale.US,
                            "%s %s",
                            DateFormat.getDateFormat(context).format(this),
                            DateFormat.getTimeFormat(context).format(this)
                        )
                    }
                )
            )
            details.add(
                KeyValuePair(
                    getString(R.string.dlg_details_location),
                    fullPath
                )
            )
        }
    }
}
