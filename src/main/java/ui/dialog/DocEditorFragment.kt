/*
 * Runs a text editor screen for one Document. onCreate picks the document from saved state or from
 * the arguments (shared text, a file URI, a content URI, or a new document in a folder) and
 * records in openedFrom how it was opened. onViewCreated binds the text to the editor view,
 * attaches the undo/redo and markdown helpers, and restores the cursor and undo history from
 * SharedPreferences. saveState, called on pause, on share and on Ctrl+S, writes the text back to
 * disk and stores the cursor and undo stack for the next visit. undoRedo and markdownHelper are
 * set in onViewCreated and read in onDestroy, so the view must have been created before the
 * fragment is destroyed.
 */
package ui.dialog

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Configuration
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.text.format.DateFormat
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager

import analytics.AnalyticsLogger
import app.view.FileUtils
import co.jalvanor.writer.R
import co.jalvanor.writer.event.EventUpdateTheme
import databinding.EditorBinding
import app.util.ExternalShareHelper
import app.util.ShareHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import listeners.ToggleClickListener
import markdown.LinkArrowMovementMethod
import markdown.MarkdownEditHelper
import markdown.UndoRedoHelper
import app.document.Document
import app.document.DocumentUtils
import org.greenrobot.eventbus.EventBus
import settings.StoragePaths
import timber.log.Timber
import org.apache.commons.io.IOUtils

import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.util.Locale

/**
 * Also listens for hardware key events on the editor view, so Ctrl shortcuts reach the same save,
 * share, undo and redo methods that the menu uses.
 */
class DocEditorFragment : Fragment(), View.OnKeyListener {
    companion object {
        /**
         * Lives in the companion, so it is shared by every instance and "use_keyboard" is logged
         * at most once while the class stays loaded.
         */
        @JvmField var keyboardLogged = false
    }
    /**
     * Set only between onCreateView and onDestroyView; reading binding outside that span fails on
     * the !! in the getter.
     */
    private var _binding: EditorBinding? = null
    val binding: EditorBinding
        get() = _binding!!
    private lateinit var undoRedo: UndoRedoHelper
    private lateinit var markdownHelper: MarkdownEditHelper
    private var undoItem: MenuItem? = null
    private var redoItem: MenuItem? = null
    private var themeItem: MenuItem? = null
    lateinit var document: Document
    /**
     * 0 means a new document or a file opened by the system, 1 means a file URI opened from inside
     * the app, and 2 means shared text or a content URI; saveState and onActivityCreated both
     * branch on it.
     */
    private var openedFrom: Int = 0
    var fontSize = 0f
    var fontFamily: String? = null
    var showWordCount = false
    private var wordCountLogged = false
    @Volatile @JvmField
    var focusChangeCount = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val activity = activity ?: return
        setHasOptionsMenu(true)

        val settings = PreferenceManager.getDefaultSharedPreferences(activity)
        fontFamily = settings.getString("editor_font_family", "serif")!!
        val defaultSize = activity.resources.getDimension(R.dimen.size_editor_font)
        // Stored and later applied in pixels (COMPLEX_UNIT_PX), which matches getDimension
        // returning the resource already converted to pixels.
        fontSize =
            PreferenceManager.getDefaultSharedPreferences(activity).getFloat("editor_font_size", defaultSize)
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        showWordCount = prefs.getBoolean("editor_words_count", false)

        // The saved document wins over the arguments, so a recreated fragment keeps the unsaved
        // state it had instead of reopening the original source.
        if (savedInstanceState != null && savedInstanceState.containsKey("key_document")) {
            document = savedInstanceState.getSerializable("key_document") as Document
            openedFrom = savedInstanceState.getInt("key_from", 0)
        } else {
            val args = arguments ?: return
            val folderPath = args.getString("folder_path", FileUtils.getAppRootDir())
            // This extra is used here as the flag that the system, not the app, opened the file.
            val fromSystem = args.getBoolean(Intent.EXTRA_NOT_UNKNOWN_SOURCE, false)
            val fileUri: Uri? = args.getParcelable("_uri")
            val doc =
                when {
                    fileUri == null -> {
                        var shared: Document? = null
                        // openedFrom is set to 2 and the share is logged even when EXTRA_TEXT is
                        // missing; in that case shared stays null and the folder fallback below
                        // supplies the document.
                        if (!fromSystem) {
                            val text = args.getString(Intent.EXTRA_TEXT)
                            if (text != null) {
                                val sharedDoc = Document.fromFolder(null)
                                sharedDoc.content = text
                                args.getString(Intent.EXTRA_SUBJECT)?.let { sharedDoc.rawTitle = it }
                                shared = sharedDoc
                            }
                            AnalyticsLogger.logEvent("doc_share", "text")
                            openedFrom = 2
                        }
                        shared
                    }

                    else -> when (fileUri.scheme) {
                        "file" -> {
                            // A file opened by the system keeps openedFrom at 0 and is then
                            // treated like a new document when saving, while a file opened from
                            // inside the app becomes 1.
                            if (fromSystem) {
                                AnalyticsLogger.logEvent("doc_open", "content")
                            } else {
                                AnalyticsLogger.logEvent("doc_open", "file")
                                openedFrom = 1
                            }
                            Document(fileUri.path!!, true)
                        }

                        "content" -> {
                            // Reads the stream line by line and appends '\n' after each line, so
                            // line endings become "\n" and a final newline is always present:
                            // "a\r\nb" is read as "a\nb\n".
                            var inputStream: InputStream? = null
                            val data = StringBuilder()
                            try {
                                val stream = FileUtils.getAppContext().contentResolver.openInputStream(fileUri)
                                inputStream = stream
                                val reader = BufferedReader(InputStreamReader(stream))
                                while (true) {
                                    val line = reader.readLine() ?: break
                                    data.append(line)
                                    data.append('\n')
                                }
                            } catch (e: Exception) {
                                Timber.d(e, "Failed to read content:")
                            } finally {
                                try {
                                    // Closing the underlying stream is enough here; the reader
                                    // only wraps it.
                                    inputStream?.close()
                                } catch (ignored: IOException) { }
                            }
                            AnalyticsLogger.logEvent("doc_share", "content")
                            Document.fromFolder(null).apply {
                                content = data.toString()
                            }.also {
                                openedFrom = 2
                            }
                        }

                        else -> null
                    }
                }
            // Any case that yields no document, including an unknown URI scheme, ends in a new
            // document in folderPath.
            document = doc ?: Document.fromFolder(folderPath)

        }
        logKeyboardUse()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = EditorBinding.inflate(inflater, container, false)
        return binding.root
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = document.getContent()

        val scrollView = binding.scrollView
        scrollView.isSmoothScrollingEnabled = true
        val fastScrollDelegate = scrollView.fastScrollDelegate
        // Thumb sizing to content is turned off before the thumb is widened below, so the bounds
        // set there are not recomputed from the content height.
        if (fastScrollDelegate.fitThumbToContent) {
            fastScrollDelegate.fitThumbToContent = false
            fastScrollDelegate.updateThumbPosition(0, false)
        }
        // Widen the scroll thumb, keeping its right edge in place.
        val delegate = scrollView.fastScrollDelegate
        val thumbBounds = delegate.bounds
        // The thumb becomes 32dp wide, converted to pixels, measured leftward from its current
        // right edge.
        thumbBounds.left = thumbBounds.right - delegate.dpToPx(32f)
        delegate.updateThumbPosition(0, false)

        binding.wordCountView.setOnClickListener(ToggleClickListener(this, 1))

        binding.contentTextView.run {
            // fontFamily is a family name such as the default "serif", resolved by
            // Typeface.create.
            typeface = Typeface.create(fontFamily, Typeface.NORMAL)
            setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize)
            setOnKeyListener(this@DocEditorFragment)
            movementMethod = LinkArrowMovementMethod.sharedMovement
        }
        binding.buttonBar.root.visibility = View.GONE
        activity?.setTitle(document.title)

        // Date and time use the device's locale formats and are joined with one space; a document
        // with no modified date shows an empty string.
        binding.dateView.text = document.modifiedDate?.let { date ->
            val context = FileUtils.getAppContext()
            val dateStr = DateFormat.getDateFormat(context).format(date)
            val timeStr = DateFormat.getTimeFormat(context).format(date)
            String.format(Locale.US, "%s %s", dateStr, timeStr)
        } ?: ""

        binding.contentTextView.setText(content)
        // Passes the character count directly; when showWordCount is on, updateWordCount ignores
        // it and counts words itself.
        updateWordCount(content.length)
        binding.contentTextView.setOnClickListener(FocusClickListener.CLEAR_FOCUS_LISTENER)

        // The stack is capped at 50 entries and cleared before any saved history is restored; each
        // change then refreshes the enabled state of the undo and redo menu items.
        undoRedo = UndoRedoHelper(binding.contentTextView).apply {
            stack.maxSize = 50
            stack.clear()
            callback = Runnable {
                updateUndoRedoState()
            }
        }
        // !TextUtils.equals("play", "play") is always false, so this flag is true only when the
        // default locale's language starts with "zh".
        markdownHelper = MarkdownEditHelper(
            binding.contentTextView,
            !TextUtils.equals("play", "play") || Locale.getDefault().language.startsWith("zh")
        ).apply {
            listener = object : MarkdownEditHelper.LengthListener {
                override fun onLengthChanged(count: Int) {
                    updateWordCount(count)
                }
            }
        }

        binding.contentTextView.onFocusChangeListener = CursorFocusListener(this)

        // A document with no file name or no path has no saved cursor or undo history, so
        // restoring stops here.
        document.file?.name?:return
        val filePath = document.filePath ?:return
        val sharedPrefs = FileUtils.getAppContext().getSharedPreferences("doc_state", Context.MODE_PRIVATE)
        val provider = sharedPrefs.getString("last_system", null) ?: "local"
        val appContext = FileUtils.getAppContext()
        val stateKey = String.format(Locale.US, "%s://%s", provider, filePath)
        val cursorPos = appContext.getSharedPreferences("doc_state", Context.MODE_PRIVATE)
            .getInt(stateKey, 0)
        // setSelection throws if the stored position is beyond the text, for example after the
        // file shrank outside the editor; that failure, or one from restoring undo history, drops
        // the saved local cursor so the bad position is not used again.
        try {
            binding.contentTextView.setSelection(cursorPos)
            val undoPrefs=FileUtils.getAppContext().getSharedPreferences("undo_redo", Context.MODE_PRIVATE)
            // Reads the undo history that saveState writes under keys starting with "undo_redo.".
            undoRedo.restore(undoPrefs,"undo_redo")
        } catch (e: Exception) {
            Timber.d(e, "Failed to restore doc state")
            val localKey = String.format(Locale.US, "%s://%s", "local", filePath)
            val editor = FileUtils.getAppContext().getSharedPreferences("doc_state", Context.MODE_PRIVATE).edit()
            editor.remove(localKey)
            editor.apply()
        }
    }

    /**
     * Runs each time the menu is shown, so the undo/redo enabled state and the night check mark
     * follow the current state.
     */
    override fun onPrepareOptionsMenu(menu:Menu) {
        updateUndoRedoState()
        themeItem?.let {theme->
            val context= FileUtils.getAppContext()
            // -1 marks the theme as not yet loaded; it is read once from preferences and then
            // cached in StoragePaths.
            if(StoragePaths.theme==-1){
                StoragePaths.theme=PreferenceManager.getDefaultSharedPreferences(context).getInt("theme",0)
            }
            // 1 is the night theme
            theme.isChecked = StoragePaths.theme == 1
        }
    }

    /**
     * Padding is reapplied from resources after a configuration change, and the hardware keyboard
     * check runs again because a keyboard may have been attached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        activity?.run {
            val verticalPadding = resources.getDimensionPixelSize(R.dimen.padding_dp_8)
            val horizontalPadding = resources.getDimensionPixelSize(R.dimen.editor_padding_dp_16)
            binding.contentTextView.setPadding(
                horizontalPadding,
                verticalPadding,
                horizontalPadding,
                verticalPadding
            )
            logKeyboardUse()
        }
    }

    // Ctrl shortcuts: F share, S save, Y redo, Z undo.
    override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
        if (event.action == KeyEvent.ACTION_DOWN) {
            val metaState = event.metaState
            // Ctrl must be held and, once the Ctrl bits are masked out, no other modifier may
            // remain, so Ctrl+Shift+Z is not handled as undo.
            if ((metaState and KeyEvent.META_CTRL_MASK) != 0 &&
                KeyEvent.metaStateHasNoModifiers(metaState and KeyEvent.META_CTRL_MASK.inv()) &&
                event.action == KeyEvent.ACTION_DOWN
            ) {
                when (keyCode) {
                    KeyEvent.KEYCODE_F -> share()
                    KeyEvent.KEYCODE_S -> saveState(false)
                    KeyEvent.KEYCODE_Y -> redo()
                    KeyEvent.KEYCODE_Z -> undo()
                    else -> return false
                }
                // Returning true consumes the key so the editor does not also insert the letter.
                return true
            }
        }
        return false
    }

    /**
     * The items are kept so updateUndoRedoState and onPrepareOptionsMenu can update them later;
     * they stay null until the menu exists, which is why those methods use safe calls.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_editor, menu)
        undoItem = menu.findItem(R.id.undo)
        redoItem = menu.findItem(R.id.redo)
        themeItem = menu.findItem(R.id.night)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.redo -> {
                redo()
                return true
            }

            R.id.undo -> {
                undo()
                return true
            }

            R.id.night -> {
                val context: Context = FileUtils.getAppContext()
                // Toggles against the current check mark: checked (night) switches to 0 and
                // unchecked switches to 1, then the choice is cached, persisted and announced
                // through EventBus.
                val theme = if (!item.isChecked) 1 else 0
                StoragePaths.theme = theme
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("theme", theme).apply()
                EventBus.getDefault().post(EventUpdateTheme())
                AnalyticsLogger.logEvent(
                    "night_mode",
                    if (StoragePaths.theme == 1) {
                        if (PreferenceManager.getDefaultSharedPreferences(context)
                            .getBoolean(
                                "key_true_black",
                                false
                            )
                        ) "BLACK" else "DARK"
                    } else
                        "LIGHT"
                )
                return true
            }

            R.id.action_font_family -> {
                val fragmentManager: FragmentManager = parentFragmentManager
                val ft = fragmentManager.beginTransaction()
                // Any earlier dialog with the same tag is removed in the same transaction, so only
                // one instance is shown; show commits the transaction.
                val prev: Fragment? = fragmentManager.findFragmentByTag("editor_style")
                if (prev != null)
                    ft.remove(prev)
                ft.addToBackStack(null)
                val dialogFragment =
                    FontSettingsDialog()
                dialogFragment.show(ft, "editor_style")
                return true
            }

            R.id.action_words_count -> {
                val fm: FragmentManager = parentFragmentManager
                val content = binding.contentTextView.text.toString()
                val ft = fm.beginTransaction()
                val prev = fm.findFragmentByTag("word_count")
                if (prev != null)
                    ft.remove(prev)
                ft.addToBackStack(null)
                // The dialog gets a snapshot of the text at the moment the item is selected.
                val dialogFragment = WordCountDialog(content)
                dialogFragment.show(ft, "word_count")
                AnalyticsLogger.log("word_count")
                return true
            }

            R.id.action_share -> {
                share()
                return true
            }
        }
        return false
    }

    /**
     * Writes the same two keys that onCreate checks when it restores; document must therefore be
     * serializable.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        outState.putSerializable("key_document", document)
        outState.putInt("key_from", openedFrom)
    }

    private fun logKeyboardUse() {
        if (!keyboardLogged &&
            resources.configuration.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO
        ) {
            keyboardLogged = true
            AnalyticsLogger.log("use_keyboard")
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val file = document.file
        // The soft keyboard is raised only for a document not yet on disk that was opened as new
        // (openedFrom 0); the 200 ms delay runs in lifecycleScope so it is dropped if the fragment
        // goes away. Otherwise the cursor is hidden.
        if ((file == null || !FileUtils.isExistingFile(file)) && openedFrom == 0)
            lifecycleScope.launch {
                delay(200)
                val imm = FileUtils.getAppContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(binding.contentTextView, 0)
            }
        else binding.contentTextView.isCursorVisible = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Listeners are detached while binding is still set, before _binding is cleared on the
        // next step.
        binding.contentTextView.run {
            setOnFocusChangeListener(null)
            setOnClickListener(null)
        }
        _binding = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removing the text watchers and the callback stops the helpers from reacting to edits or
        // touching the menu after the fragment is gone.
        undoRedo.editText.removeTextChangedListener(undoRedo.watcher)
        undoRedo.callback = null
        markdownHelper.textView.removeTextChangedListener(markdownHelper.watcher)
    }

    override fun onPause() {
        super.onPause()
        // Saves silently on every pause, which makes leaving the screen an autosave.
        saveState(false)
    }

    fun saveState(showToast: Boolean) {
        // A file opened from inside the app is written only when at least one edit is applied
        // (undo position above 0), and no undo history or cursor is stored for it.
        if (openedFrom == 1) {
            if (undoRedo.stack.position > 0) {
                saveDocument(showToast)
            }
        } else {
            var same = false

            // Shared or content-URI documents (2) skip the comparison, so they are always written;
            // others are written only if the text or the activity title differs from the document.
            if (openedFrom != 2) {
                same = TextUtils.equals(document.content, binding.contentTextView.text.toString())
                        && TextUtils.equals(document.title, activity?.title.toString())
            }
            if (!same) {
                saveDocument(showToast)
                val prefs:SharedPreferences = FileUtils.getAppContext().getSharedPreferences("undo_redo", Context.MODE_PRIVATE)
                prefs.edit {
                    // Stores a hash of the current text with the stack's size, position and
                    // entries; two entries give the keys undo_redo.0.start/before/after and
                    // undo_redo.1.start/before/after.
                    putString("undo_redo.hash", undoRedo.editText.text.toString().hashCode().toString())
                    putInt("undo_redo.maxSize", undoRedo.stack.maxSize)
                    putInt("undo_redo.position", undoRedo.stack.position)
                    putInt("undo_redo.size", undoRedo.stack.entries.size)
                    var i=0
                    undoRedo.stack.entries.forEach {entry->
                        val current="undo_redo.$i"
                        putInt("$current.start", entry.start)
                        putString ("$current.before", entry.before.toString())
                        putString ("$current.after", entry.after.toString())
                        i++
                    }
                }
            }

            // The cursor is stored even when nothing was written, always under the "local"
            // provider, in the same key format that onViewCreated reads.
            val appContext=FileUtils.getAppContext()
            val filePath: String? = document.filePath
            if (filePath != null) {
                val selectionEnd = binding.contentTextView.selectionEnd
                val docFilePrefs=appContext.getSharedPreferences("doc_state", Context.MODE_PRIVATE)
                val docFilePrefsEditor = docFilePrefs.edit()
                docFilePrefsEditor.putString("last_system", "local")
                docFilePrefsEditor.putString("last_file",filePath)
                val stateKey = String.format(Locale.US, "%s://%s", "local", filePath)
                docFilePrefsEditor.putInt(stateKey, selectionEnd)
                docFilePrefsEditor.apply()
            }

        }

    }

    fun share() {
        // Saving first makes the shared document match what is on screen.
        saveState(false)
        AnalyticsLogger.logEvent("share_clk", "editor")

        val manager = parentFragmentManager
        // The helper is created once and kept in ShareHelper.instance, with a second check inside
        // the lock so two threads do not both create it; the condition is always true, so a
        // ShareHelper is created.
        val helper = ShareHelper.instance ?: synchronized(ShareHelper::class.java) {
            ShareHelper.instance ?: (
                if (TextUtils.equals("play", "play") || TextUtils.equals("play", "amazon"))
                    ShareHelper()
                else
                    ExternalShareHelper()
            ).also { ShareHelper.instance = it }
        }
        helper.showShareDialog(manager, requireActivity(), document, binding.contentTextView)
    }

    fun undo() {
        // A failing undo is only logged, and the analytics event is still sent.
        try {
            undoRedo.undo()
        } catch (e: Exception) {
            Timber.d(e, "onRedoDoc:")
        }

        AnalyticsLogger.logEvent("doc_edit", "undo")
    }

    fun redo() {
        try {
            undoRedo.redo()
        } catch (e: Exception) {
            Timber.d(e, "onRedoDoc:")
        }
        AnalyticsLogger.logEvent("doc_edit", "redo")
    }

    fun updateUndoRedoState() {
        // position counts the applied entries: with 3 entries, position 3 allows only undo and
        // position 0 allows only redo.
        val stack = undoRedo.stack
        val canUndo = stack.position > 0
        val canRedo = stack.position < stack.entries.size
        undoItem?.isEnabled = canUndo
        redoItem?.isEnabled = canRedo
    }

    /**
     * -1 means no length was supplied, so the length is read from the editor; 0 or more is used as
     * given.
     */
    fun updateWordCount(totalLen: Int=-1) {
        val start = System.currentTimeMillis()

        val text =
            if (showWordCount) {
                val count =
                    DocumentUtils.countWords(binding.contentTextView.text.toString()).words.toInt()
                resources.getQuantityString(R.plurals.word_count, count, count)

            } else {
                val len :Int
                if (totalLen>=0){
                    len=totalLen
                }else{
                    val editable = binding.contentTextView.text
                    len = editable?.length ?: 0
                }

                resources.getQuantityString(R.plurals.word_count_length, len, len)
            }

        binding.wordCountView.text = text

        // The duration is reported at most once per fragment and only above 500 ms: 700 ms is
        // reported as "500" and 1200 ms as "1000", while a fast run leaves the flag unset so later
        // calls keep checking.
        if (!wordCountLogged) {
            val elapsed = System.currentTimeMillis() - start
            val category = when {
                elapsed > 1000 -> "1000"
                elapsed > 500 -> "500"
                else -> return
            }
            AnalyticsLogger.logEvent("word_count_slow", category)
            wordCountLogged = true
        }
    }

    fun saveDocument(showToast: Boolean) {
        val context = activity
        val content = binding.contentTextView.text.toString()
        val title = context?.title.toString()
        // With an empty activity title, the title comes from the text up to the first newline:
        // "Notes\nbody" gives "Notes"; when the text starts with a newline (index 0) the whole
        // text is passed instead.
        val validTitle: String? =
            if (!TextUtils.isEmpty(title)) {
                DocumentUtils.sanitizeTitle(title)
            } else {
                val lineEnd = content.indexOf("\n")
                val firstLine = if (lineEnd > 0) content.substring(0, lineEnd) else content
                DocumentUtils.sanitizeTitle(firstLine)
            }
        // If sanitizing leaves nothing usable, the default file name string becomes the title.
        val finalTitle = if (validTitle.isNullOrEmpty()) {
            Timber.i("Failed to generate title!!!! so use default!")
            getString(R.string.default_file_name)
        } else validTitle

        // The activity title is updated only when it changed, so later saveState comparisons see
        // the title that was actually saved.
        if (!TextUtils.equals(title, finalTitle) && context != null) {
            context.title =finalTitle
        }

        document.apply {
            rawTitle = finalTitle
            setContent(content)
            // A failure to rename the file is logged, and the content is still written to the
            // document's current file.
            try {
                updateFileName()
            } catch (e: IOException) {
                Timber.d(e, "Failed to update file: ")
                AnalyticsLogger.logEvent("file_error", "save_file", e.javaClass.simpleName)
            }
        }
        var outputStream: FileOutputStream? = null
        try {
            outputStream=FileUtils.openOutputStream(document.file!!)
            // Documents whose title comes from a header get a "# title #" line written before the
            // content; both parts are written as UTF-8.
            if (document.titleFromHeader) {
                IOUtils.write("# ${document.rawTitle} #\n", outputStream, "utf-8")
            }
            IOUtils.write(document.content, outputStream, "utf-8")
        } catch (e: IOException) {
            e.printStackTrace()
            Toast.makeText(FileUtils.getAppContext(), R.string.docs_save_failed, Toast.LENGTH_SHORT).show()
            return
        } finally {
            try {
                outputStream?.close()
            } catch (ignored: IOException) { }
        }
        if (showToast)
            // The toast shows the final title.
            Toast.makeText(context, context?.getString(R.string.docs_auto_saved, finalTitle), Toast.LENGTH_SHORT)
            .show()
    }
}
