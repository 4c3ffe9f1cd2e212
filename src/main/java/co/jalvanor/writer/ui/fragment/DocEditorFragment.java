/*
 * Hosts the text editor for one document that comes from a file path, a content Uri, shared text
 * or a new empty document in a folder. onCreate decides the source from the arguments,
 * onCreateView fills the views, applies the theme, attaches the undo and markdown helpers and
 * restores the saved cursor position and undo history. Edits are written back by autoSave, which
 * runs on pause and on Ctrl+S, choosing between saving the document and storing cursor and undo
 * state in SharedPreferences. Menu items and Ctrl shortcuts share the same undo, redo, share and
 * save methods, and helper listener classes are given this fragment to call back into it.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import org.apache.commons.io.IOUtils;
import markdown.MarkdownEditHelper;
import markdown.UndoRedoHelper;
import timber.log.Timber;
import app.view.FileUtils;
import co.jalvanor.writer.R;
import analytics.AnalyticsLogger;
import settings.StoragePaths;
import app.document.Document;
import co.jalvanor.writer.data.DocState;
import co.jalvanor.writer.data.EditorTheme;
import co.jalvanor.writer.util.EditTextUtils;
import co.jalvanor.writer.util.ImageUtils;
import co.jalvanor.writer.util.DateFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment hosting the document editor.
 */
public class DocEditorFragment extends Fragment implements View.OnKeyListener {
    
    private static final String logTag = "JalvaNor." + DocEditorFragment.class.getSimpleName();

    /**
     * Static, so the hardware keyboard event is logged once per process rather than once per
     * editor.
     */
    private static boolean keyboardHintShown = false;

    /**
     * Root of the editable area; null until onCreateView runs, which applyTheme checks for.
     */
    private View editableArea;

    private EditorTheme theme;

    // Content
    private EditText editText;

    // View for current time
    private TextView timeView;

    // View for word/char count
    private TextView wordCountView;

    // Loaded document
    private Document document;

    /**
     * Extended key row; onCreateView hides it right after inflation.
     */
    private View keyboardExtView;

    // The keyboard popup
    PopupWindow keyboardPopup;

    // True if opened from intent
    private boolean fromIntent;

    // True if opened from file
    private boolean fromFile;

    // Undo manager
    private UndoRedoHelper undoManager;

    // Action icons
    MenuItem undoItem, redoItem;
    /**
     * Kept so the checked state can be synced with the current theme each time the menu is
     * prepared.
     */
    private MenuItem nightItem;

    /**
     * Created in onCreateView and detached from the text field in onDestroy.
     */
    private MarkdownEditHelper markdownHelper;

    /**
     * Both listeners are built once per fragment and receive this fragment so they can call
     * insertText and keyboardLayoutFor.
     */
    private View.OnClickListener clickListener = new KeyboardClickListener(this);

    private View.OnTouchListener touchListener = new KeyboardTouchListener(this);

    /**
     * Each pattern captures the text after the marker in group 1; they are tried in order and,
     * without the MULTILINE flag, ^ only matches at the very start of the string.
     */
    private static final String[] markdownPatterns = new String[] {
            "^#{1,3}[ \t](.*)", // HEADLINE:  # or ## or ### text...,
            "^ ?[+-][ \t](.*)", // LIST:      - text...
            "^ ?\\d+\\.[ \t](.*)" // OL_LIST: 1. text...
    };

    /**
     * Maps a key-row button id to the layout of its key set; unknown ids give -1.
     */
    int keyboardLayoutFor(View v) {
        int layout;
        switch (v.getId()) {
            case R.id.ext_1:
                layout = R.layout.keys_1;
                break;

            case R.id.ext_2:
                layout = R.layout.keys_2;
                break;

            case R.id.ext_3:
                layout = R.layout.keys_3;
                break;

            case R.id.ext_4:
                layout = R.layout.keys_4;
                break;

            case R.id.ext_5:
                layout = R.layout.keys_5;
                break;

            default:
                layout = -1;
                break;
        }
        return layout;
    }

    /**
     * Build a share intent
     * @param subject Subject of the shared text
     * @param defaultText Body of the shared text
     */
    private static Intent buildShareIntent(Context context, String subject, String defaultText) {

        // Plain text ACTION_SEND; the chooser or target app is resolved by startActivity in
        // shareDocument.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        // Before Lollipop the deprecated clear-when-task-reset flag is used; from Lollipop on the
        // shared activity opens as a new document.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            //noinspection deprecation
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        }

        // A null text yields an empty body, not a missing extra; otherwise the app name is
        // appended, e.g. "Hi" becomes "Hi\n (by AppName)".
        final StringBuilder body = new StringBuilder();
        if (defaultText != null) {
            body.append(defaultText);
            body.append("\n (by ").append(context.getString(R.string.app_name)).append(")");
        }
        intent.putExtra(Intent.EXTRA_TEXT, body.toString());
        // The subject extra is set only for a non-empty subject.
        if (TextUtils.isEmpty(subject) == false) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        return intent;
    }

    /**
     * Extract markdown-like headline from the start of a string.
     * @param text A String with multiple lines
     * @return Cleaned title Text
     */
    private String extractTitle(String text) {

        // Stays null for null or empty input, which is the only case where null is returned.
        String headline = null;

        if (!TextUtils.isEmpty(text)) {
            // A compiled Pattern is built per call; the first pattern that matches wins.
            for (String pattern : markdownPatterns) {
                Matcher m = Pattern.compile(pattern).matcher(text);
                if (m.find()) {
                    headline = m.group(1);
                    break;
                }
            }

            // Without a markdown marker the whole text is used as the title.
            String title = headline != null ? headline : text;

            // Removes characters that cannot appear in file names, including dots; "## My
            // notes.v2" becomes "My notesv2".
            title = title.replaceAll("[\\\\/*?<>:\"|\\.]", "").trim();
            // Caps the title at 64 characters; shorter titles are kept whole.
            title = title.substring(0, Math.min(title.length(), 64) /* max title length */);

            return title;
        }
        return headline;
    }

    /**
     * Resolve title from string
     * @param title The title string
     * @param content The content string containing a first line that correspond to a Title
     * @return resolve the title or null if there aren't a title to resolve
     */
    private String resolveTitle(String title, String content) {
        // A non-empty given title is cleaned and returned, ignoring the content.
        if (!TextUtils.isEmpty(title)) {
            return extractTitle(title);
        } else { // Guess a title
            // titleEnd is -1 for one-line content and 0 when the content starts with a newline;
            // both use the whole content.
            final int titleEnd = content.indexOf("\n");
            final String firstLine = titleEnd > 0 ? content.substring(0, titleEnd) : content;
            // Get filename from first line of document
            return extractTitle(firstLine);
        }
    }

    /**
     * Update the character count View
     * @param count Current character count
     */
    void updateCharCount(long count) {
        if (wordCountView != null) {
            // Only counts above 1 use the plural text, so 0 and 1 both use char_count.
            int resId = count > 1 ? R.string.char_count_multi : R.string.char_count;
            String text = getString(resId, String.valueOf(count));
            wordCountView.setText(text);
        }
    }

    /**
     * Save current document state
     */
    private void saveDocState(Context context) {

        // Documents without a file path, such as shared text, have no state saved.
        final String filePath = document.getFilePath();
        if (filePath == null) {
            return;
        }

        // The selection end is stored as the cursor position restored by restoreDocState.
        final int position = editText.getSelectionEnd();

        // Write (async)
        final SharedPreferences.Editor editor = DocState.getStatePrefs(context).edit();
        // The source is recorded as "local", and restoreDocState reads the position back under the
        // last source.
        DocState.setLastSource(editor, "local");
        DocState.setLastPath(editor, filePath); // Last path
        DocState.putPosition(editor, "local", filePath, position); // Position
        
        // apply writes in the background, so this does not block the pause.
        editor.apply();
    }

    /**
     * Load content from a "content://" Uri
     * @param args The arguments bundle
     */
    private void loadContentFromUri(Bundle args) {

        // The Uri is read again from the same "_uri" argument that onCreate checked.
        final Uri uri = args.getParcelable("_uri");
        final StringBuilder builder = new StringBuilder();

        // Read content
        InputStream is = null;
        BufferedReader reader;
        try {
            is = getActivity().getContentResolver().openInputStream(uri);
            reader = new BufferedReader(new InputStreamReader(is));
            // Lines are rejoined with '\n', so every line, including the last, ends with a newline
            // and original CRLF endings become LF.
            String line = reader.readLine();
            while (line != null) {
                builder.append(line).append('\n');
                line = reader.readLine();
            }
        } catch (Exception e) {
            // On a read failure whatever was read so far is kept and still becomes the document
            // content.
            Timber.tag(logTag).e(e, "Failed to read content:");
        } finally {
            IOUtils.closeQuietly(is);
        }
        // The new document has no folder, so it has no file path until saved.
        document = Document.fromFolder(null);
        document.setContent(builder.toString());
        // Record action
        AnalyticsLogger.INSTANCE.logEvent("doc_share", "content", null, null, null);
    }

    /**
     * Inserts text at the selection only while the editor has focus, then moves the cursor by
     * offset, e.g. inserting "()" with offset -1 leaves it between the brackets.
     */
    void insertText(String text, int offset) {

        final EditText text_area = editText.isFocused() ? editText : null;

        // Insert text into text area
        if (text_area != null) {
            // Compares against the two characters backslash and t, the form a key definition
            // passes for Tab.
            if (text.equals("\\t")) {
                handleTab();
            } else {
                // Insert text directly into Editable
                final int start = text_area.getSelectionStart();
                final int end = text_area.getSelectionEnd();
                final Editable editable = text_area.getText();
                // min and max order the ends, since selecting backwards gives a start after the
                // end.
                editable.replace(Math.min(start, end), Math.max(start, end), text);
                // The move is skipped if it would put the cursor before the start of the text.
                if (text_area.getSelectionEnd() + offset >= 0) {
                    text_area.setSelection(text_area.getSelectionEnd() + offset);
                }
            }
        }
    }

    private void setNightMode(boolean night) {
        // The theme is stored, logged and applied immediately; the menu check mark follows on the
        // next onPrepareOptionsMenu.
        theme = night ? EditorTheme.DARK : EditorTheme.LIGHT;
        StoragePaths.setState(getActivity(), night);
        AnalyticsLogger.INSTANCE.logEvent("night_mode", theme.name(), null, null, null);
        applyTheme();
    }

    void updateUndoRedo() {
        // Undo is possible while the stack position is above 0; redo while entries remain past it.
        // undoItem and redoItem are set in onCreateOptionsMenu, so this must run after it.
        undoItem.setEnabled(undoManager.stack.position > 0);
        redoItem.setEnabled(undoManager.stack.position < undoManager.stack.entries.size());
    }

    /**
     * Save undo history
     */
    private void saveUndoState(Context context) {
        // Write (async)
        final SharedPreferences.Editor editor = DocState.getUndoPrefs(context).edit();
        // Save undo-state
        // Flattened as the editor's restore reads it: the text hash, then each entry.
        editor.putString("undo_redo.hash", String.valueOf(editText.getText().toString().hashCode()));
        // Keys are flat: "undo_redo.size" gives the count and entry i uses "undo_redo.i.start",
        // ".before" and ".after".
        editor.putInt("undo_redo.maxSize", undoManager.stack.maxSize);
        editor.putInt("undo_redo.position", undoManager.stack.position);
        editor.putInt("undo_redo.size", undoManager.stack.entries.size());
        for (int i = 0; i < undoManager.stack.entries.size(); i++) {
            UndoRedoHelper.Entry entry = undoManager.stack.entries.get(i);
            editor.putInt("undo_redo." + i + ".start", entry.start);
            editor.putString("undo_redo." + i + ".before", entry.before.toString());
            editor.putString("undo_redo." + i + ".after", entry.after.toString());
        }
        editor.apply();
    }

    private void loadFromIntent(Bundle args) {
        // Get text from intent
        final String text = args.getString(Intent.EXTRA_TEXT);
        final String subject = args.getString(Intent.EXTRA_SUBJECT);
        // With no EXTRA_TEXT no document is created here, and onCreate falls back to a new one in
        // the folder.
        if (text != null) {
            document = Document.fromFolder(null);
            document.setContent(text);
            // The subject becomes the raw title only when present.
            if (subject != null) {
                document.rawTitle = subject;
            }
        }
        // Record action
        AnalyticsLogger.INSTANCE.logEvent("doc_share", "text"/* from external app */, null, null, null);
    }

    /**
     * Replace the selection with a pattern and re-insert the selected text at an offset
     * from the end of the pattern
     * @param prefix Pattern that replaces the selection
     * @param offset A countdown from end of pattern, for placing the cursor properly
     */
    final void wrapSelection(String prefix, int offset) {

        // Works only while the editor has focus. Example: with "bold" selected, prefix "****" and
        // offset -2, the selection becomes "****", the cursor sits after it, position is two
        // characters back, and inserting "bold" there gives "**bold**" with the cursor after
        // "bold".
        EditText text_area = editText.isFocused() ? editText : null;

        // Insert text into text area
        if (text_area != null) {

            final int sel_start = text_area.getSelectionStart();
            final int sel_end = text_area.getSelectionEnd();
            // The selected text is captured before the replace removes it.
            final String selection = text_area.getText().toString().substring(Math.min(sel_start, sel_end),
                    Math.max(sel_start, sel_end));
            // Insert text directly into Editable
            final Editable editable = text_area.getText();
            // Put cursor at start of selection and remove old text
            editable.replace(Math.min(sel_start, sel_end), Math.max(sel_start, sel_end), prefix);
            // After the replace the selection normally sits just past the prefix, so offset counts
            // back from its end.
            final int position = Math.max(text_area.getSelectionStart(), text_area.getSelectionEnd()) + offset;

            // Put cursor at end of pattern
            if (position >= 0) {
                // Replace old text at end of pattern selection with content
                editable.replace(position, position, selection);
                // Adjust selection to end of pattern
                text_area.setSelection(position + selection.length());
            }
        }
    }

    private void checkHardKeyboard() {
        final Resources res = getResources();
        // The hint is only logged when a hardware keyboard is attached and not hidden.
        if (keyboardHintShown == false && res.getConfiguration().hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            keyboardHintShown = true;
            AnalyticsLogger.INSTANCE.log("use_keyboard");
        }
    }

    /**
     * Restore previous position (if this document has been previously edited) and the undo
     * state stored under "undo_redo".
     *
     * @param context A Context used to retrieve state
     */
    private void restoreDocState(Context context) {

        // Documents without a file, such as shared text, have no stored state.
        if (document.file == null) {
            return;
        }

        final String filePath = document.getFilePath();
        if (filePath == null) {
            return;
        }

        // The position is looked up under the last recorded source, which saveDocState always
        // writes as "local".
        final int position = DocState.getPosition(context,
                DocState.getLastSource(context),
                filePath);
        // If the stored position no longer fits the text, setSelection throws and the undo history
        // is not restored either.
        try {
            editText.setSelection(position);
            undoManager.restore(DocState.getUndoPrefs(context), "undo_redo");
        } catch (Exception e) {
            Timber.tag(logTag).e(e, "Failed to restore doc state");
            // assume file has been changed => clear preference
            DocState.removePosition(context, "local", filePath);
        }
    }

    // Tab insertion does nothing yet
    private void handleTab() {
        if (!editText.isFocused()) {
        }
    }

    private void saveAsImage() {
        // Renders the editor text into a bitmap and adds a 2 pixel blue border.
        final Bitmap bitmap = ImageUtils.addBorder(ImageUtils.textToBitmap(getEditorText(), 30.0F, 5.0F,
                Color.BLACK, Typeface.DEFAULT, 400), 2, Color.BLUE);

        // The image is named after the document title and saved in the app root directory,
        // replacing any image with that name.
        final String filePath = FileUtils.getAppRootDir() + "/"
                + document.getTitle() + ".png";
        ImageUtils.saveBitmap(bitmap, filePath, Bitmap.CompressFormat.PNG, 100);
        Toast.makeText(getActivity(), "Saved as: " + filePath, Toast.LENGTH_SHORT)
                .show();
    }

    private void applyTheme() {

        // Theme changes before onCreateView only update the field; the colors are applied once the
        // views exist.
        if (editableArea == null) {
            return;
        }

        editableArea.setBackgroundColor(getResources().getColor(theme.getBackgroundColorRes()));

        int textColor = getResources().getColor(theme.getTextColorRes());
        int hintColor = getResources().getColor(theme.getHintColorRes());

        editText.setTextColor(textColor);
        editText.setHintTextColor(hintColor);
        timeView.setTextColor(hintColor);
        wordCountView.setTextColor(hintColor);

        // Cursor color is set this way only on API 16 to 20.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            int cursorColor = getResources().getColor(theme.getCursorColorRes());
            EditTextUtils.setCursorColor(editText, cursorColor);
        }
    }

    private void showWordCount() {
        // Counting is left to WordCountFragment, which gets a copy of the current text.
        WordCountFragment.showWordCountDialog(getParentFragmentManager(), editText.getText().toString());
        AnalyticsLogger.INSTANCE.log("word_count");
    }

    private void redo() {
        // Errors from the undo helper are logged and dropped so a menu tap or shortcut never
        // crashes the editor; the event is logged either way.
        try {
            undoManager.redo();
        } catch (Exception e) {
            Timber.tag(logTag).e(e, "onRedoDoc:");
        }
        AnalyticsLogger.INSTANCE.logEvent("doc_edit", "redo", null, null, null);
    }

    private void undo() {
        try {
            undoManager.undo();
        } catch (Exception e) {
            Timber.tag(logTag).e(e, "onRedoDoc:");
        }
        AnalyticsLogger.INSTANCE.logEvent("doc_edit", "undo", null, null, null);
    }

    private void autoSave() {
        // Files opened from a file Uri are saved only after at least one recorded edit, and their
        // position and undo state are not stored.
        if (fromFile) {
            // Save a file opened from outside only if it has been edited.
            if (undoManager.stack.position > 0) {
                saveDocument();
            }
        } else {
            // Save documents from an external intent or with changed content or title.
            if (fromIntent || hasChanges()) {
                saveDocument();
                // Save Undo history for return to doc editor at same state
                saveUndoState(getActivity());
            }
            // Store last used document for return to doc editor
            saveDocState(getActivity());
        }
    }

    /**
     * Save the current document
     */
    private void saveDocument() {
        // The title comes from the activity title first, then the first line of the text, then the
        // default file name.
        final String text = editText.getText().toString();
        //noinspection ConstantConditions
        final String resolved = resolveTitle(getActivity().getTitle().toString(), text);
        // When no title can be derived, the default name is used, so the text is still saved.
        final String title = TextUtils.isEmpty(resolved) ? getString(R.string.default_file_name) : resolved;
        // Only reached when the default file name resource is empty.
        if (TextUtils.isEmpty(title)) {
            Timber.tag(logTag).w("Failed to generate title!!!!");
        } else {
            // The document takes the new title and text before updateFileName derives the file
            // from them.
            document.rawTitle = title;
            document.setContent(text);
            // The file name follows the title; a title read from a "#title#" header is written back.
            document.updateFileName();
            OutputStream out = null;
            try {
                // The file is opened after updateFileName so the write goes to the name matching
                // the title.
                out = FileUtils.openOutputStream(document.file);
                // A header title is written back as a "# title #" line before the body.
                if (document.titleFromHeader) {
                    IOUtils.write("# " + document.rawTitle + " #\n", out, "utf-8");
                }
                IOUtils.write(document.getContent(), out, "utf-8");
            } catch (IOException e) {
                Timber.tag(logTag).e(e, "Failed to save");
                Toast.makeText(FileUtils.getAppContext(), R.string.docs_save_failed, Toast.LENGTH_SHORT).show();
                // On failure the success toast is skipped.
                return;
            } finally {
                IOUtils.closeQuietly(out);
            }
            Context context = getActivity();
            Toast.makeText(context, context.getString(R.string.toast_saved, title), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Reports a change when either the text or the activity title differs from what the document
     * holds.
     */
    private boolean hasChanges() {
        final String originalContent = document.getContent();
        final String currentContent = getEditorText();
        final String originalTitle = document.getTitle();
        //noinspection ConstantConditions
        final String currentTitle = getActivity().getTitle().toString();
        return !TextUtils.equals(originalContent, currentContent)
                || !TextUtils.equals(originalTitle, currentTitle);
    }

    private String getEditorText() {
        return editText.getText().toString();
    }

    private void saveAndShare() {
        saveDocument();
        shareDocument();
    }

    private void shareDocument() {
        Activity context = getActivity();
        final String text = getEditorText();
        // The document title becomes the share subject and the editor text the body.
        final Intent intent = buildShareIntent(context, document.getTitle(), text);
        if (intent != null) {
            // Errors from startActivity, such as no app handling text, are ignored; the share is
            // still logged.
            try {
                startActivity(intent);
            } catch (Exception ignored) {
            }
            AnalyticsLogger.INSTANCE.logEvent("share_clk", "editor", null, null, null);
        }
    }

    public final boolean hasUnsavedChanges() {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        final Activity context = getActivity();
        final Resources res = context.getResources();
        final int padTop = res.getDimensionPixelSize(R.dimen.activity_vertical_margin);
        final int padSide = res.getDimensionPixelSize(R.dimen.activity_horizontal_margin);
        editText.setPadding(padSide, padTop, padSide, padTop);

        // Padding is reapplied from resources after a configuration change, and the keyboard check
        // runs again.
        checkHardKeyboard();
    }

    /**
     * Load document on activity creation
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Activity activity = getActivity();

        setHasOptionsMenu(true);

        // Arguments are required; the source is chosen from "_uri", EXTRA_NOT_UNKNOWN_SOURCE and
        // "folder_path".
        final Bundle args = getArguments();
        final Uri uri = args.getParcelable("_uri");
        final boolean nonStorageIntent = args.getBoolean(Intent.EXTRA_NOT_UNKNOWN_SOURCE, false);
        // Without a folder argument new documents go to the app root directory.
        final String folder = args.getString("folder_path", FileUtils.getAppRootDir());

        // No Uri and no non-storage flag means the text arrived in the intent extras.
        if (uri == null) {
            if (nonStorageIntent == false) {
                // Load from external intent
                loadFromIntent(args);
                fromIntent = true;
            }
        } else {
            final String scheme = uri.getScheme();
            // File Uris are opened directly; they count as opened from a file only without the
            // non-storage flag.
            if ("file".equals(scheme)) {
                // Delegate file Io to document
                document = new Document(uri.getPath(), true);
                if (nonStorageIntent) {
                    AnalyticsLogger.INSTANCE.logEvent("doc_open", "content", null, null, null);
                } else {
                    AnalyticsLogger.INSTANCE.logEvent("doc_open", "file", null, null, null);
                    fromFile = true;
                }
            } else if ("content".equals(scheme)) {
                // Load from external intent
                loadContentFromUri(args);
                fromIntent = true;
            }
        }
        // Covers a new document and any source that produced nothing, such as an intent without
        // text or an unknown Uri scheme.
        if (document == null) {
            // Create new doc
            document = Document.fromFolder(folder);
        }

        checkHardKeyboard();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.doc_editor, menu);
        undoItem = menu.findItem(R.id.action_undo);
        redoItem = menu.findItem(R.id.action_redo);
        nightItem = menu.findItem(R.id.action_night);
        // The theme is set in onCreateView, so a menu created earlier would show light mode.
        boolean night = theme == EditorTheme.DARK;
        nightItem.setChecked(night);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Prepare the document content handling
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup group, final Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_doc_editor, group, false);
        editableArea = root.findViewById(R.id.editable_area);

        // Live updating char/word count
        wordCountView = (TextView) root.findViewById(R.id.words);

        // Live updating time
        timeView = (TextView) root.findViewById(R.id.time);

        // Document text
        editText = (EditText) root.findViewById(R.id.text);

        // Extended keyboard
        keyboardExtView = root.findViewById(R.id.keyboard_ext);

        // A stored state of 1 selects the dark theme; any other value gives light.
        theme = StoragePaths.getState(getActivity()) == 1 ? EditorTheme.DARK : EditorTheme.LIGHT;

        applyTheme();

        // The extended key row starts hidden whatever its layout sets.
        keyboardExtView.setVisibility(View.GONE);

        if (document != null) {
            //noinspection ConstantConditions
            getActivity().setTitle(document.getTitle());
            // A document without a modified date shows no time.
            timeView.setText(document.modifiedDate != null ? DateFormatter.format(getActivity(), document.modifiedDate) : "");
            String content = document.getContent();
            editText.setText(content);
            // Shows the initial count before the markdown helper starts updating it.
            updateCharCount(content.length());
        }

        editText.setOnKeyListener(this);

        // Created after setText, so loading the content is not in the undo history.
        undoManager = new UndoRedoHelper(editText);
        // History is limited to 50 entries.
        undoManager.stack.maxSize = 50;
        undoManager.callback = new UndoStateListener(this);

        markdownHelper = new MarkdownEditHelper(editText, false);
        markdownHelper.listener = new CharCountListener(this);

        // Runs last because it needs both the loaded text and the undo helper.
        restoreDocState(getActivity());

        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Detaches the text watchers so the field no longer calls into helpers that are released
        // here.
        if (undoManager != null) {
            editText.removeTextChangedListener(undoManager.watcher);
            undoManager.callback = null;
            undoManager = null;
        }

        if (markdownHelper != null) {
            editText.removeTextChangedListener(markdownHelper.watcher);
            markdownHelper = null;
        }
    }

    @Override
    public boolean onKey(View v, final int keyCode, final KeyEvent event) {

        boolean handled = false;

        // Only key-down events are handled; key-up events pass through unhandled.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            final int metaState = event.getMetaState();

            // Shortcuts only with Ctrl held and no other modifier
            if ((metaState & KeyEvent.META_CTRL_MASK) != 0 && (KeyEvent.metaStateHasNoModifiers(metaState & ~KeyEvent.META_CTRL_MASK)
                    && event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Ctrl alone with F saves and shares, S saves, Y redoes and Z undoes; other keys
                // fall through so the field handles them.
                switch (keyCode) {
                    case KeyEvent.KEYCODE_F:
                        // Save and share
                        saveAndShare();
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_S:
                        // Save
                        autoSave();
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_Y:
                        // Redo
                        redo();
                        handled = true;
                        break;

                    case KeyEvent.KEYCODE_Z:
                        // Undo
                        undo();
                        handled = true;
                        break;

                    default:
                        break;
                }
            }
        }
        return handled;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every listed item is consumed; other ids go to the superclass.
        boolean retValue = true;
        switch (item.getItemId()) {
            case R.id.action_undo:
                // Undo
                undo();
                break;

            case R.id.action_redo:
                // Redo
                redo();
                break;

            case R.id.action_share:
                // Send to...
                saveAndShare();
                break;

            // The new mode is the opposite of the current check mark.
            case R.id.action_night:
                // Night mode
                setNightMode(!item.isChecked());
                break;

            case R.id.action_word_count:
                // Show word count
                showWordCount();
                break;

            case R.id.action_image:
                saveAsImage();
                break;

            default:
                retValue = super.onOptionsItemSelected(item);
                break;
        }
        return retValue;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the editor always triggers the save rules in autoSave.
        autoSave();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Refreshes undo and redo availability and the night check mark each time the menu is
        // shown.
        updateUndoRedo();
        boolean night = theme == EditorTheme.DARK;
        nightItem.setChecked(night);
        // The image export item is always hidden.
        menu.findItem(R.id.action_image).setVisible(false);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
