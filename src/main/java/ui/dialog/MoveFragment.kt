/*
 * Shows a dialog for browsing folders and picking where a file or folder should be moved, and
 * holds the move helpers that moveFileOrFolder calls. The item to move arrives through the
 * arguments. onCreateDialog builds the list, the adapter and the loader callbacks, and each
 * onResume restarts the loader. FolderLoader lists a directory on a background thread, keeping
 * only subfolders in folder mode. ParentFolderLoader puts a ".." row first except at the app root.
 * The move helpers choose a free name in the destination and drop stored document state through
 * the caller's editor before moving on disk.
 */
package ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.activityViewModels
import androidx.loader.app.LoaderManager
import androidx.loader.content.AsyncTaskLoader
import androidx.preference.PreferenceManager
import app.view.FileUtils
import app.document.DirectoryItem
import app.document.Document
import app.document.DocumentUtils
import app.home.actions.HomeViewModel
import androidx.viewbinding.ViewBindings
import co.jalvanor.writer.R
import timber.log.Timber
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Comparator
import java.util.Locale

/**
 * Fields such as adapter, pathView and emptyView stay null until onCreateDialog has built the
 * views.
 */
internal class MoveFragment() : DialogFragment() {

    /** The file or folder to move; the arguments keep it for a re-created dialog. */
    lateinit var folder: File

    constructor(folder: File) : this() {
        arguments = Bundle().apply { putSerializable("folder", folder) }
    }

    /**
     * Scoped to the activity, so this is the home screen's own view model; moveFileOrFolder
     * refreshes it after a successful move.
     */
    val viewModel: HomeViewModel by activityViewModels()

    @JvmField var currentPath: String? = null

    private lateinit var loaderCallbacks: LoaderManager.LoaderCallbacks<MutableList<Document>>
    @JvmField var adapter: ArrayAdapter<Document>? = null
    @JvmField var pathView: TextView? = null
    @JvmField var emptyView: View? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        folder = requireArguments().getSerializable("folder") as File
        // Browsing starts in the folder that already holds the item.
        currentPath = folder.parent
        // Without an activity no list can be built, so the plain base dialog is returned and the
        // list fields stay unset.
        val activity = activity ?: return super.onCreateDialog(savedInstanceState)
        adapter = FolderAdapter(activity)
        val preferences = PreferenceManager.getDefaultSharedPreferences(activity)
        // Sort choice stored under doc_sort, defaulting to 2 when never set, and passed on to
        // MoveLoaderCallbacks.
        val sortIndex = preferences.getInt("doc_sort", 2)
        loaderCallbacks = MoveLoaderCallbacks(this, activity, sortIndex)
        val dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_move_folder, null, false)

        // The first view that cannot be found is reported by its resource name
        var missingId = R.id.empty_view
        val emptyText = ViewBindings.findChildViewById<View>(dialogView, R.id.empty_view) as TextView?
        if (emptyText != null) {
            // Each view that is found moves missingId on to the next one checked, so the error
            // names the first absent view.
            missingId = R.id.path_text
            val pathContainer = ViewBindings.findChildViewById<View>(dialogView, R.id.path_text)
            if (pathContainer != null) {
                val pathText = pathContainer as TextView
                val listView = ViewBindings.findChildViewById<View>(dialogView, R.id.list_view) as ListView?
                if (listView != null) {
                    val root = dialogView as RelativeLayout
                    pathView = pathText
                    emptyView = emptyText
                    listView.adapter = adapter
                    listView.setOnItemClickListener(FolderItemClickListener(this))

                    return AlertDialog.Builder(activity)
                        .setTitle(R.string.move_document)
                        .setView(root)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.move, ActionClickListener(this, 2))
                        .create()
                }
                missingId = R.id.list_view
            }
        }
        // Reached only when a view is missing; for example, when both text views exist but the
        // list does not, this names list_view.
        val resourceName = dialogView.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: $resourceName")
    }

    fun removeDocumentState(editor: SharedPreferences.Editor, file: File) {
        val key = String.format(Locale.US, "%s://%s", "local", file.absolutePath)
        editor.remove(key)
    }

    fun copyFileToFolder(editor: SharedPreferences.Editor, file: File, destFolder: String): Boolean {
        val baseName = DocumentUtils.stripExtension(file.name)
        val name = file.name
        val dotIndex = name.lastIndexOf('.')
        // The extension keeps its dot and is taken only when the dot is not the first character,
        // so a name such as .hidden gets no extension.
        val extension = if (dotIndex > 0) name.substring(dotIndex) else ""
        var newName = "$baseName$extension"
        // With base name notes and extension .txt, where notes.txt and notes_1.txt both exist, the
        // loop tries notes_1.txt and then settles on notes_2.txt.
        var index = 1
        // Append a counter until the name is free in the destination folder
        while (FileUtils.isExistingFile(File(destFolder, newName))) {
            newName = "${baseName}_$index$extension"
            index++
        }
        // State is removed under the current path before the move, because the key is built from
        // the path the file has now.
        removeDocumentState(editor, file)
        FileUtils.moveFile(file, File(destFolder, newName))
        return true
    }

    fun moveFolderTo(editor: SharedPreferences.Editor, file: File, destFolder: String): Boolean {
        var name = file.name
        // If the folder already sits in destFolder, its name is kept, so the destination equals
        // the source and the exists check below throws; moveFileOrFolder returns before calling
        // here in that case.
        if (!TextUtils.equals(file.parent, destFolder)) {
            var newName = name
            var index = 1
            while (FileUtils.isExistingFile(File(destFolder, newName))) {
                // Moving drafts where a drafts folder already exists yields drafts_1, or drafts_2
                // if that is taken too.
                newName = "${name}_$index"
                index++
            }
            name = newName
        }
        // State removal walks the source tree first, so a source that cannot be listed throws
        // IOException from there before the checks below run.
        removeFolderState(editor, file)
        val destination = File(destFolder, name)
        if (!file.exists()) {
            throw FileNotFoundException("Source '$file' does not exist")
        }
        if (!file.isDirectory) {
            throw IOException("Source '$file' is not a directory")
        }
        if (destination.exists()) {
            throw IOException("Destination '$destination' already exists")
        }
        // Fall back to copy and delete when a plain rename is not possible
        if (!file.renameTo(destination)) {
            FileUtils.copyDirectory(file, destination)
            FileUtils.deleteDirectory(file)
            // The copy and delete are judged only by this exists test; a source left behind is
            // reported as an IOException.
            if (file.exists()) {
                throw IOException("Failed to delete original directory '$file' after copy to '$destination'")
            }
        }
        return true
    }

    fun restartLoader() {
        Timber.d("Current folder: $currentPath")
        // The fixed id 99 makes each call replace the previous load rather than run beside it, so
        // a changed currentPath is listed afresh.
        LoaderManager.getInstance(this).restartLoader(99, null, loaderCallbacks)
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume picks up folders that were created or removed while the dialog
        // was hidden.
        restartLoader()
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog ?: return
        // Content width with full height gives the folder list the whole screen height to scroll
        // in.
        dialog.window?.setLayout(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
    }

    /**
     * Recurses through subfolders and removes the key of every regular file. An unlistable
     * subfolder throws partway through, and keys already removed stay removed in the editor.
     */
    fun removeFolderState(editor: SharedPreferences.Editor, folder: File) {
        val files = folder.listFiles() ?: throw IOException("Failed to list contents of $folder")
        for (child in files) {
            if (child.isDirectory) {
                removeFolderState(editor, child)
            } else {
                removeDocumentState(editor, child)
            }
        }
    }

    /**
     * Always lists in folder mode with no sort key, so only subfolders appear below the ".." row.
     */
    class ParentFolderLoader(
        context: Context,
        folder: File,
        comparator: Comparator<Document>
    ) : FolderLoader(
        context, FILE_TYPE_FOLDER, null, folder, comparator
    ) {
        private val folderPath = folder.absolutePath

        override fun deliverResult(values: MutableList<Document>?) {
            // At the app root no ".." row is added. Elsewhere the row carries the current folder's
            // own path, and only its title is "..".
            if (!TextUtils.equals(folderPath, FileUtils.getAppRootDir())) {
                val document = Document(folderPath, false)
                document.rawTitle = ".."
                // Inserted at index 0 after loadInBackground has sorted, so it always heads the
                // list.
                values?.add(0, document)
            }
            super.deliverResult(values)
        }
    }

    private class FolderAdapter(context: Context) : ArrayAdapter<Document>(
        context, android.R.layout.simple_list_item_1
    ) {
        private val inflater = LayoutInflater.from(context)
        private val folderIcon: Drawable?
        private val itemHeight: Int

        init {
            folderIcon = ContextCompat.getDrawable(context, R.drawable.ic_file_folder)
            // setCompoundDrawables draws nothing without bounds, so the icon's minimum size is
            // applied once here.
            folderIcon?.setBounds(0, 0, folderIcon.minimumWidth, folderIcon.minimumHeight)

            val typedValue = TypedValue()
            context.theme.resolveAttribute(
                android.R.attr.listPreferredItemHeight, typedValue, true
            )
            val metrics = context.resources.displayMetrics
            // Resolves the theme's preferred list item height into pixels, which becomes each new
            // row's minimum height.
            itemHeight = TypedValue.complexToDimension(typedValue.data, metrics).toInt()
        }

        override fun getView(position: Int, view: View?, parent: ViewGroup): View {
            val holder: ViewHolder
            val row: View
            if (view != null) {
                row = view
                // Recycled rows reuse their holder, so the icon, padding and height set at
                // inflation carry over.
                holder = view.tag as ViewHolder
            } else {
                row = inflater.inflate(
                    android.R.layout.simple_list_item_1, parent, false
                )
                row.minimumHeight = itemHeight
                holder = ViewHolder()
                val textView = row.findViewById<TextView>(android.R.id.text1)
                holder.label = textView
                if (textView != null) {
                    // The icon goes on the right for right-to-left locales; the direction comes
                    // from the default locale, not from the view.
                    val direction = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    if (direction == View.LAYOUT_DIRECTION_RTL) {
                        textView.setCompoundDrawables(null, null, folderIcon, null)
                    } else {
                        textView.setCompoundDrawables(folderIcon, null, null, null)
                    }
                    textView.compoundDrawablePadding = textView.resources
                        .getDimension(R.dimen.document_compound_drawable_padding)
                        .toInt()
                }
                row.tag = holder
            }
            val item = getItem(position)
            if (item != null) {
                // Only the title is bound for each position; everything else was fixed when the
                // row was inflated.
                holder.label?.text = item.title
            }
            return row
        }

        private class ViewHolder(var label: TextView? = null)
    }

    /**
     * Caches the last delivered list, so a restart hands it over again without reloading until the
     * loader is reset.
     */
    open class FolderLoader(
        context: Context,
        private val mode: Int,
        private val sortKey: String?,
        private val folder: File,
        private var comparator: Comparator<Document>
    ) : AsyncTaskLoader<MutableList<Document>>(context) {

        private var result: MutableList<Document>? = null

        override fun loadInBackground(): MutableList<Document> {
            // A folder that cannot be listed yields an empty list instead of an error.
            val files = folder.listFiles() ?: return mutableListOf()
            return files
                .filter { mode != FILE_TYPE_FOLDER || it.isDirectory }
                .map { if (it.isDirectory) DirectoryItem(it.absolutePath) else Document(it.absolutePath, false) }
                .sortedWith(comparator)
                .toMutableList()
        }

        protected override fun onReset() {
            cancelLoad()
            // Dropping the cache makes the next start run a fresh load.
            result = null
        }

        protected override fun onStartLoading() {
            // A cached list is delivered at once; otherwise forceLoad starts loadInBackground.
            val values = result
            if (values != null) {
                deliverResult(values)
            } else {
                forceLoad()
            }
        }

        protected override fun onStopLoading() {
            cancelLoad()
        }

        override fun deliverResult(values: MutableList<Document>?) {
            // Stored even while the loader is stopped, so the next onStartLoading can hand it
            // over.
            result = values
            if (isStarted) {
                super.deliverResult(values)
            }
        }
    }

    companion object {
        private const val UNSET: Int = 0
        /**
         * The mode value that limits listings to directories; ParentFolderLoader always passes it.
         */
        private const val FILE_TYPE_FOLDER: Int = 1
    }
}
