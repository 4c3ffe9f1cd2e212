/*
 * Robolectric tests drive DocEditorActivity end to end: opening files, shared text and content
 * URIs, saving and renaming, undo history, markdown styling, sharing as an image, the counter,
 * dialogs, night mode and leaving. Every test starts editors through open(), which records each
 * controller in the static opened list so closeEditors can shut them all down afterwards. The
 * helpers type(), menu() and click() stand in for a keyboard and an options menu. After each
 * action, idle() drains the main looper so posted work such as loading and saving has run before
 * anything is asserted.
 */
package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;

import app.util.KeyValuePair;
import app.view.FileUtils;
import co.jalvanor.writer.ui.DocEditorActivity;
import settings.StoragePaths;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Runs before every test, so each test starts from AppState.reset() rather than whatever an
     * earlier test left behind.
     */
    @Before
    public void resetLibraryState() {
        AppState.reset();
    }

    /**
     * Holds every controller open() started. Tests that destroy a controller themselves remove it
     * here first, so closeEditors never tears it down twice.
     */
    private static final List<ActivityController<DocEditorActivity>> opened = new ArrayList<>();

    @After
    public void closeEditors() {
        // Night mode reaches every live activity, so none is left over for the next test.
        for (ActivityController<DocEditorActivity> controller : opened) {
            // Pause only an activity that is still resumed, and stop and destroy only one that is
            // not yet destroyed, so the lifecycle steps are always legal whatever state a test
            // left it in.
            if (controller.get().getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                controller.pause();
            }
            if (!controller.get().isDestroyed()) {
                controller.stop().destroy();
            }
        }
        opened.clear();
        // Both the cached theme and the default night mode outlive a single test, so they are put
        // back to -1 and follow-system here.
        StoragePaths.theme = -1;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static ActivityController<DocEditorActivity> open(Intent intent) {
        // An explicit component makes the intent resolve to the editor whatever action it carries.
        intent.setClassName("co.jalvanor.writer", DocEditorActivity.class.getName());
        // setup() runs create, start and resume in order; the idle() after it lets loading that
        // the activity posted finish before the test reads the views.
        ActivityController<DocEditorActivity> controller = Robolectric.buildActivity(DocEditorActivity.class, intent).setup();
        idle();
        opened.add(controller);
        return controller;
    }

    private static ActivityController<DocEditorActivity> openFile(File file) {
        // An ACTION_EDIT intent on a file URI, with EXTRA_NOT_UNKNOWN_SOURCE set to true, which is
        // how the tests open a document that already exists.
        return open(new Intent(Intent.ACTION_EDIT, Uri.fromFile(file)).putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true));
    }

    private static ActivityController<DocEditorActivity> openNew() {
        // A new document has no URI and only the folder it belongs in, so a save writes into
        // root().
        return open(new Intent().putExtra("folder_path", root().getAbsolutePath()));
    }

    private static File root() {
        // mkdirs() makes sure the tests can write files into the folder before any editor has
        // created it.
        File root = new File(FileUtils.getAppRootDir());
        root.mkdirs();
        return root;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static EditText editor(DocEditorActivity activity) {
        return activity.findViewById(R.id.contentTextView);
    }

    private static EditText title(DocEditorActivity activity) {
        // The document title is edited in the action bar's custom view, not in the body.
        return (EditText) activity.getSupportActionBar().getCustomView();
    }

    private static void type(EditText editText, String text) {
        // Inserting one character at a time at the cursor makes each character its own edit;
        // undoRedoKeepsFiftySteps counts on this when it counts one undo step per letter.
        for (char c : text.toCharArray()) {
            editText.getText().insert(editText.getSelectionEnd(), String.valueOf(c));
        }
    }

    private static Menu menu(DocEditorActivity activity) {
        // onCreatePanelMenu fills the menu and onPreparePanel sets its enabled and checked states.
        // undoRedoKeepsFiftySteps reuses one menu and still sees the undo item change, so later
        // edits update these items directly.
        Menu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        return menu;
    }

    private static void click(DocEditorActivity activity, Menu menu, int id) {
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(id));
        idle();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void opensFileSharedTextAndNewDocument() throws Exception {
        File file = new File(root(), "Notes.md");
        Files.write(file.toPath(), "Hello\nworld".getBytes(StandardCharsets.UTF_8));
        DocEditorActivity activity = openFile(file).get();
        // The title is the file name without its extension, and the body is the whole file, line
        // break included.
        assertEquals("Notes", title(activity).getText().toString());
        assertEquals("Hello\nworld", editor(activity).getText().toString());
        // The date view must show something for a file that has just been opened.
        assertNotEquals("", ((TextView) activity.findViewById(R.id.dateView)).getText().toString());
        File empty = new File(root(), "Empty.md");
        Files.write(empty.toPath(), new byte[0]);
        // A zero-byte file opens to an empty body rather than failing.
        assertEquals("", editor(openFile(empty).get()).getText().toString());
        // Only a line that is just "#title#" gives the title; any other first line stays text.
        File tips = new File(root(), "Tips.txt");
        Files.write(tips.toPath(), "# C# tips\nbody".getBytes(StandardCharsets.UTF_8));
        assertEquals("# C# tips\nbody", editor(openFile(tips).get()).getText().toString());

        // A plain-text share becomes a new document: EXTRA_SUBJECT fills the title and EXTRA_TEXT
        // the body.
        activity = open(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Shared body").putExtra(Intent.EXTRA_SUBJECT, "Subject")).get();
        assertEquals("Subject", title(activity).getText().toString());
        assertEquals("Shared body", editor(activity).getText().toString());

        Uri content = Uri.parse("content://some.app/docs/7");
        // The content resolver is given a stream for this URI, so ACTION_VIEW reads its text
        // through the resolver.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver())
                .registerInputStream(content, new ByteArrayInputStream("From elsewhere".getBytes(StandardCharsets.UTF_8)));
        activity = open(new Intent(Intent.ACTION_VIEW, content)).get();
        // trim() lets the assertion pass even if whitespace is added around content read from the
        // resolver.
        assertEquals("From elsewhere", editor(activity).getText().toString().trim());

        // With no URI and no shared text, both title and body start empty.
        activity = openNew().get();
        assertEquals("", editor(activity).getText().toString());
        assertEquals("", title(activity).getText().toString());
    }

    @Test
    public void savesRenamesAndRestoresCursorAndHistory() throws Exception {
        ActivityController<DocEditorActivity> controller = openNew();
        DocEditorActivity activity = controller.get();
        type(editor(activity), "Groceries\nmilk");
        // Ctrl+S saves at once; the title comes from the first line.
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
        // With "Groceries\nmilk" typed and no title set, the file is named Groceries.md and holds
        // the whole text, first line included.
        File saved = new File(root(), "Groceries.md");
        assertEquals("Groceries\nmilk", read(saved));

        // The title is changed and the cursor set to 3 before leaving, so the reopen below can
        // check both.
        title(activity).setText("Shopping");
        editor(activity).setSelection(3);
        // After destroy, the input method manager lets go of the editor's view.
        InputMethodManager imm = activity.getSystemService(InputMethodManager.class);
        Field served = InputMethodManager.class.getDeclaredField("mServedView");
        served.setAccessible(true);
        served.set(imm, editor(activity));
        controller.pause().stop().destroy();
        opened.remove(controller);
        // Work posted during destroy runs within these 100 ms, before mServedView is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertNull(served.get(imm));
        File renamed = new File(root(), "Shopping.md");
        // Saving under the new title moves the document: Groceries.md is gone and Shopping.md
        // holds the same text.
        assertFalse(saved.exists());
        assertEquals("Groceries\nmilk", read(renamed));

        activity = openFile(renamed).get();
        // Cursor position 3 and undo history both survive closing and reopening the file.
        assertEquals(3, editor(activity).getSelectionEnd());
        assertTrue(menu(activity).findItem(R.id.undo).isEnabled());

        // A write that fails is told, not shown as saved.
        renamed.delete();
        // Swapping the file for a directory of the same name makes the next Ctrl+S write fail.
        renamed.mkdir();
        type(editor(activity), "!");
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S, 0, KeyEvent.META_CTRL_ON));
        assertEquals(activity.getString(R.string.docs_save_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void undoRedoKeepsFiftySteps() {
        DocEditorActivity activity = openNew().get();
        Menu menu = menu(activity);
        // A fresh document has nothing to undo, so the item starts disabled.
        assertFalse(menu.findItem(R.id.undo).isEnabled());
        type(editor(activity), "abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyz0123456789");
        assertTrue(menu.findItem(R.id.undo).isEnabled());
        // 62 characters were typed and 60 undos are tried, but only 50 steps are kept: 62 minus 50
        // leaves the 12 characters "abcdefghijkl", and the spare undos do nothing.
        for (int i = 0; i < 60; i++) {
            click(activity, menu, R.id.undo);
        }
        assertEquals("abcdefghijkl", editor(activity).getText().toString());
        assertFalse(menu.findItem(R.id.undo).isEnabled());
        // One redo from the menu and one from Ctrl+Y restore two characters, 12 plus 2 giving
        // "abcdefghijklmn".
        click(activity, menu, R.id.redo);
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Y, 0, KeyEvent.META_CTRL_ON));
        assertEquals("abcdefghijklmn", editor(activity).getText().toString());
        // Ctrl+Z takes one step back again, leaving 13 characters.
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CTRL_ON));
        assertEquals("abcdefghijklm", editor(activity).getText().toString());
        // With Caps Lock on and no Ctrl, Z is a letter, not undo.
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_Z, 0, KeyEvent.META_CAPS_LOCK_ON));
        // Only startsWith is checked: whatever the Caps Lock Z inserts, the earlier text must
        // still be there and not undone.
        assertTrue(editor(activity).getText().toString().startsWith("abcdefghijklm"));
    }

    @Test
    public void stylesMarkdownContinuesListsAndOpensLinks() throws Exception {
        DocEditorActivity activity = openNew().get();
        EditText editor = editor(activity);
        // A dash at line start becomes an indented list item "  - item", and pressing Enter after
        // it starts the next item "  - " on its own.
        type(editor, "# Title\n~~gone~~\n-item\n");
        Spanned text = editor.getText();
        assertEquals("# Title\n~~gone~~\n  - item\n  - ", text.toString());
        // Offset 2 is the T of "# Title", which carries one size span for the heading.
        assertEquals(1, text.getSpans(2, 3, RelativeSizeSpan.class).length);
        // "# Title\n" covers offsets 0 to 7, so "~~gone~~" starts at 8 and offset 11 falls inside
        // "gone".
        assertTrue(text.getSpans(11, 12, StrikethroughSpan.class).length > 0);
        // Deleting offsets 14 to 16 removes the closing "~~", so the strikethrough has to be taken
        // away again.
        editor.getText().delete(14, 16);
        assertEquals(0, editor.getText().getSpans(11, 12, StrikethroughSpan.class).length);
        // Each line of an opened document is styled where it stands.
        File tags = new File(root(), "Tags.md");
        Files.write(tags.toPath(), "#todo\n#idea".getBytes(StandardCharsets.UTF_8));
        // A "#" straight before text becomes "# " on every line, not just the first.
        assertEquals("# todo\n# idea", editor(openFile(tags).get()).getText().toString());

        File file = new File(root(), "Map.md");
        Files.write(file.toPath(), "https://example.org/map?city=köln".getBytes(StandardCharsets.UTF_8));
        DocEditorActivity linked = openFile(file).get();
        editor = editor(linked);
        // Two pixels inside the padding lands on the first character, which is part of the link.
        float x = editor.getTotalPaddingLeft() + 2, y = editor.getTotalPaddingTop() + 2;
        long now = SystemClock.uptimeMillis();
        editor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        editor.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A DOWN and UP at the same spot is a tap; the link is opened as an ACTION_VIEW intent on
        // the exact text, the non-ASCII letter left as written.
        Intent view = shadowOf(linked).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.org/map?city=köln", view.getDataString());

        // Chinese indents four spaces before CJK text only, not before a dash.
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.CHINA);
        try {
            editor = editor(openNew().get());
            type(editor, "    — note");
            assertEquals("    — note", editor.getText().toString());
            // Before CJK text they become two ideographic spaces, and undo steps back through that.
            DocEditorActivity zh = openNew().get();
            type(editor(zh), "    中文");
            assertEquals("\u3000\u3000中文", editor(zh).getText().toString());
            click(zh, menu(zh), R.id.undo);
            click(zh, menu(zh), R.id.undo);
            assertEquals("    中", editor(zh).getText().toString());
        } finally {
            // The default locale is process-wide, so it is restored even when an assertion above
            // fails.
            Locale.setDefault(locale);
        }
    }

    @Test
    public void shareSendsTheTextAsAPicture() throws Exception {
        File file = new File(root(), "Pic.md");
        Files.write(file.toPath(), "A picture\nof words".getBytes(StandardCharsets.UTF_8));
        DocEditorActivity activity = openFile(file).get();
        // Ctrl+F opens the share sheet under the tag "share_type".
        editor(activity).dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_F, 0, KeyEvent.META_CTRL_ON));
        idle();
        // The share sheet's list item at position 3 is the picture choice.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_type");
        ((ListView) sheet.requireDialog().findViewById(R.id.choose_list)).performItemClick(null, 3, 3);
        idle();
        // The started activity wraps the real send intent in EXTRA_INTENT, which is what carries
        // the image type.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        // The picture is written to share/ in the app's files folder, named after the document
        // with a .png ending.
        byte[] png = Files.readAllBytes(new File(activity.getFilesDir(), "share/Pic.png").toPath());
        assertTrue(png.length > 8);
        // Bytes 0 to 3 are read as ISO-8859-1 so each byte maps to one character and can be
        // compared with the standard PNG signature start.
        assertEquals("\u0089PNG", new String(png, 0, 4, StandardCharsets.ISO_8859_1));
    }

    @Test
    public void counterSwitchesBetweenCharactersAndWords() throws Exception {
        DocEditorActivity activity = openNew().get();
        type(editor(activity), "two words");
        TextView counter = activity.findViewById(R.id.wordCountView);
        // "two words" is 9 characters counting the space.
        assertEquals("9 characters", counter.getText().toString());
        // A tap switches between counting characters and counting words, and stores the choice
        // under editor_words_count.
        counter.performClick();
        assertEquals("2 words", counter.getText().toString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("editor_words_count", false));

        File file = new File(root(), "Three.md");
        Files.write(file.toPath(), "it’s three—little words".getBytes(StandardCharsets.UTF_8));
        activity = openFile(file).get();
        // The stored choice carries over to the next editor. A count of 3 shows that neither the
        // curly apostrophe in "it’s" nor the dash in "three—little" splits a word.
        assertEquals("3 words", ((TextView) activity.findViewById(R.id.wordCountView)).getText().toString());
    }

    @Test
    public void wordCountDialogShowsStatistics() {
        ActivityController<DocEditorActivity> controller = openNew();
        DocEditorActivity activity = controller.get();
        type(editor(activity), "one two three");
        // Runs before the rotation, so the dialog has to be rebuilt by the fragment manager under
        // the tag "word_count".
        click(activity, menu(activity), R.id.action_words_count);
        // The dialog outlives a rotation.
        activity = controller.recreate().get();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("word_count");
        ListAdapter rows = ((AlertDialog) dialog.getDialog()).getListView().getAdapter();
        // For "one two three" the rows are 3 words, 11 characters without spaces (3 + 3 + 5) and
        // 13 with them; the fourth row reads 00:00:00.
        assertEquals(4, rows.getCount());
        assertEquals("3", ((KeyValuePair) rows.getItem(0)).value);
        assertEquals("11", ((KeyValuePair) rows.getItem(1)).value);
        assertEquals("13", ((KeyValuePair) rows.getItem(2)).value);
        assertEquals("00:00:00", ((KeyValuePair) rows.getItem(3)).value);
    }

    @Test
    public void fontDialogChangesEditorLiveAndOkStores() {
        DocEditorActivity activity = openNew().get();
        // The size in pixels before the dialog, so the change can be measured.
        float size = editor(activity).getTextSize();
        click(activity, menu(activity), R.id.action_font_family);
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("editor_style");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        // One press on bigger adds one display density in pixels, which is 1dp; spinner position 4
        // is the monospace family.
        alert.findViewById(R.id.font_bigger).performClick();
        ((Spinner) alert.findViewById(R.id.fonts_list)).setSelection(4);
        idle();
        float density = activity.getResources().getDisplayMetrics().density;
        // The new size reaches the editor before OK is pressed, while the dialog is still open.
        assertEquals(size + density, editor(activity).getTextSize(), 0.01f);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Only after OK are the size and family written to preferences.
        assertEquals(size + density, PreferenceManager.getDefaultSharedPreferences(activity).getFloat("editor_font_size", 0f), 0.01f);
        assertEquals("monospace", PreferenceManager.getDefaultSharedPreferences(activity).getString("editor_font_family", null));
    }

    @Test
    public void nightTogglesStoredThemeAndNightMode() {
        DocEditorActivity activity = openNew().get();
        Menu menu = menu(activity);
        // The night item starts unchecked because closeEditors put the theme and night mode back
        // after the last test.
        assertFalse(menu.findItem(R.id.night).isChecked());
        click(activity, menu, R.id.night);
        // Choosing night stores theme 1 and switches the process-wide default to MODE_NIGHT_YES.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void backLeavesAndSaves() throws Exception {
        ActivityController<DocEditorActivity> controller = openNew();
        DocEditorActivity activity = controller.get();
        type(editor(activity), "Leaving\nnow");
        // The back button only finishes the activity; the save is checked after pause.
        activity.findViewById(R.id.backButton).performClick();
        assertTrue(activity.isFinishing());
        // The pause is where the text reaches Leaving.md. The controller stays in opened, and
        // closeEditors only stops and destroys it because it is no longer resumed.
        controller.pause();
        assertEquals("Leaving\nnow", read(new File(root(), "Leaving.md")));
    }
}
