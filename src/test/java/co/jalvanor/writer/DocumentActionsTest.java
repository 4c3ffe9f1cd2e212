/*
 * Drives the home screen under Robolectric. Each test writes files under the app's root folder,
 * starts MainActivity, opens a row's overflow menu and picks an entry, then checks the dialogs,
 * toasts, files and intents that follow. Background work is awaited by running the main looper in
 * short rounds until a condition holds. Several tests recreate the activity while a dialog is
 * open, to check that the dialog still works. Rows are found by the path tag on their overflow
 * button.
 */
package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.document.Document;
import app.view.FileUtils;
import co.jalvanor.writer.ui.MainActivity;

/** The per-document menu of the home list and what each of its entries does. */
@RunWith(RobolectricTestRunner.class)
public class DocumentActionsTest {
    @Before
    public void resetLibraryState() {
        AppState.reset();
    }

    /**
     * The app's root folder; files are created there before start so the first list shows them.
     */
    private File root;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        root = new File(FileUtils.getAppRootDir());
        root.mkdirs();
    }

    @Test
    public void overflowButtonOpensDocumentMenu() throws Exception {
        File doc = write("notes.md", "# Notes");
        start();
        PopupMenu popup = openMenu(doc);
        int[] ids = {R.id.details_menu_item, R.id.share_menu_item, R.id.delete_menu_item, R.id.rename_menu_item, R.id.move_menu_item};
        // The menu must hold exactly these five items, in this order.
        assertEquals(ids.length, popup.getMenu().size());
        for (int i = 0; i < ids.length; i++) {
            assertEquals(ids[i], popup.getMenu().getItem(i).getItemId());
        }
    }

    @Test
    public void detailsListSizeDateAndLocation() throws Exception {
        File doc = write("notes.md", "hello world");
        File folder = mkdir("Folder");
        start();
        pick(doc, R.id.details_menu_item);
        ListAdapter rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // A document has three rows: index 0 holds the size, index 1 the modification date and
        // index 2 the absolute path. The size row contains "11" because "hello world" is 11 bytes.
        assertEquals(3, rows.getCount());
        assertEquals(doc.getAbsolutePath(), value(rows, 2));
        assertTrue(value(rows, 0).contains("11"));
        // Checks only the date part and the space after it, formatted with the device's date
        // format, so the check holds in any locale.
        assertTrue(value(rows, 1).startsWith(DateFormat.getDateFormat(activity).format(new Date(doc.lastModified())) + " "));
        pick(folder, R.id.details_menu_item);
        rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getAdapter();
        // A folder shows two rows, with its path last.
        assertEquals(2, rows.getCount());
        assertEquals(folder.getAbsolutePath(), value(rows, 1));
    }

    @Test
    public void deleteConfirmsRemovesFolderWithContentAndRefreshes() throws Exception {
        File folder = mkdir("Old");
        File inner = write("Old/inside.md", "x");
        File doc = write("gone.md", "y");
        prefs().edit().putInt("local://" + inner.getAbsolutePath(), 3).commit();
        start();
        pick(folder, R.id.delete_menu_item);
        // Recreating before confirming checks that the confirm dialog survives and still acts on
        // the right folder.
        rotate();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(confirm).getMessage().toString().contains("Old"));
        click(confirm, AlertDialog.BUTTON_POSITIVE);
        // Passes when the folder is gone from disk and its row is gone from the list; otherwise it
        // fails when waitFor runs out.
        waitFor(() -> !folder.exists() && row(folder) == null);
        assertFalse(prefs().contains("local://" + inner.getAbsolutePath()));

        // A document removed behind the dialog's back cannot be deleted: a toast says so.
        pick(doc, R.id.delete_menu_item);
        // Removing the file after the dialog opened makes the delete fail, which must show the
        // failure toast.
        doc.delete();
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.doc_deleteFailedMessage), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameKeepsExtensionAndRefusesTakenName() throws Exception {
        File doc = write("notes.md", "n");
        write("taken.md", "t");
        start();
        pick(doc, R.id.rename_menu_item);
        rotate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.rename_dialog_edittext);
        // The field shows the name without its extension, fully selected: "notes" spans 0 to 5.
        assertEquals("notes", field.getText().toString());
        assertEquals(0, field.getSelectionStart());
        assertEquals(5, field.getSelectionEnd());
        // The screen turned off and on: edits still enable Save.
        controller.pause().resume();
        field.setText("ideas");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // Saving "ideas" keeps the ".md" extension.
        File renamed = new File(root, "ideas.md");
        waitFor(() -> renamed.exists() && row(renamed) != null);
        assertFalse(doc.exists());

        pick(renamed, R.id.rename_menu_item);
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_dialog_edittext)).setText("taken");
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.rename_failed_message), ShadowToast.getTextOfLatestToast());
        assertTrue(renamed.exists());
    }

    @Test
    public void moveBrowsesFoldersAndRenamesOnClash() throws Exception {
        File moved = mkdir("Drafts");
        // The archive folder already holds a Drafts folder, so moving Drafts there clashes.
        mkdir("Archive.2024/Drafts");
        File doc = write("doc.md", "d");
        start();
        pick(moved, R.id.move_menu_item);
        rotate();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.list_view);
        TextView path = dialog.findViewById(R.id.path_text);
        // At the root only the archive folder is listed: neither the folder being moved nor doc.md
        // appears.
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("/", path.getText().toString());
        assertEquals("Archive.2024", title(list, 0));
        list.performItemClick(null, 0, 0);
        waitFor(() -> "/Archive.2024".contentEquals(path.getText()));
        // Inside a folder the first row is "..", which returns to the parent.
        assertEquals("..", title(list, 0));
        list.performItemClick(null, 0, 0);
        waitFor(() -> "/".contentEquals(path.getText()));
        list.performItemClick(null, 0, 0);
        waitFor(() -> "/Archive.2024".contentEquals(path.getText()));
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        // The clash is resolved by adding a "_1" suffix to the moved folder's name.
        File target = new File(root, "Archive.2024/Drafts_1");
        waitFor(() -> target.isDirectory() && row(moved) == null);
        assertFalse(moved.exists());

        pick(doc, R.id.move_menu_item);
        // Saving at once, without browsing, is refused with the conflict toast, and the document
        // stays where it was.
        click((AlertDialog) ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.document_move_conflict), ShadowToast.getTextOfLatestToast());
        assertTrue(doc.exists());
    }

    @Test
    public void shareSendsFileThroughFileProvider() throws Exception {
        File doc = write("doc.md", "# Shared");
        start();
        pick(doc, R.id.share_menu_item);
        ListView rows = shareSheet().findViewById(R.id.choose_list);
        // The sheet has four rows: row 0 sends markdown, row 1 sends plain text and row 2 is the
        // PDF row.
        assertEquals(4, rows.getAdapter().getCount());
        rows.performItemClick(null, 0, 0);
        idle();
        // The chooser wraps the real ACTION_SEND intent in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/markdown", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file is sent as a content Uri under the app's FileProvider authority, not as a file
        // path.
        assertEquals("content", uri.getScheme());
        assertEquals("co.jalvanor.writer.fileprovider", uri.getAuthority());
        // The shared file is a copy with the same text, under the share directory of the files
        // folder.
        File copy = new File(activity.getFilesDir(), "share/doc.md");
        assertEquals("# Shared", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

        pick(doc, R.id.share_menu_item);
        ((ListView) shareSheet().findViewById(R.id.choose_list)).performItemClick(null, 1, 1);
        idle();
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        // Plain text is sent as a .txt copy with the same base name.
        assertTrue(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath().endsWith("/doc.txt"));

        // The PDF row has no sender.
        pick(doc, R.id.share_menu_item);
        ((ListView) shareSheet().findViewById(R.id.choose_list)).performItemClick(null, 2, 2);
        idle();
        assertEquals(activity.getString(R.string.toast_cannot_share), ShadowToast.getTextOfLatestToast());
        // Nothing is started, so no chooser is left in the queue.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private File write(String name, String text) throws Exception {
        File file = new File(root, name);
        // Creates parent folders so nested names such as "Old/inside.md" work.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private File mkdir(String name) {
        File dir = new File(root, name);
        dir.mkdirs();
        return dir;
    }

    private android.content.SharedPreferences prefs() {
        // The "doc_state" preferences hold the per-document state that deleting a document must
        // clean up.
        return FileUtils.getAppContext().getSharedPreferences("doc_state", Context.MODE_PRIVATE);
    }

    private void start() {
        // setup runs the activity through create, start and resume. The wait then covers the
        // list's background load, until at least one row is laid out.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        waitFor(() -> recycler() != null && recycler().getChildCount() > 0);
    }

    /** Re-creates the screen, as a rotation does, with the open dialog restored. */
    private void rotate() {
        // The new instance replaces activity, so later lookups use the live screen.
        activity = controller.recreate().get();
        idle();
    }

    private RecyclerView recycler() {
        return activity.findViewById(R.id.recyclerView);
    }

    /** The overflow button of the row showing file, or null when no row shows it. */
    private View row(File file) {
        RecyclerView list = recycler();
        for (int i = 0; i < list.getChildCount(); i++) {
            View button = list.getChildAt(i).findViewById(R.id.imageButton5);
            // Only rows that are currently laid out are searched, so a row scrolled off screen
            // counts as missing.
            if (button != null && file.getAbsolutePath().equals(button.getTag())) {
                return button;
            }
        }
        return null;
    }

    private PopupMenu openMenu(File file) {
        View button = row(file);
        assertNotNull("no row for " + file, button);
        button.performClick();
        idle();
        // Robolectric records the last popup shown, which the click just opened.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void pick(File file, int itemId) {
        PopupMenu popup = openMenu(file);
        // Calls the menu's listener directly with the chosen item, without showing the popup.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    private Dialog shareSheet() {
        // The home fragment is the first child of the activity's first fragment; the share sheet
        // is its child fragment with tag "share_type".
        Fragment home = activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().getFragments().get(0);
        DialogFragment sheet = (DialogFragment) home.getChildFragmentManager().findFragmentByTag("share_type");
        // A missing sheet fails here with a NullPointerException, and a sheet without a dialog
        // fails with requireDialog's exception.
        return sheet.requireDialog();
    }

    private static void click(AlertDialog dialog, int which) {
        // Tapping the real button runs the dialog's own handler, and idle then delivers any work
        // it posted.
        dialog.getButton(which).performClick();
        idle();
    }

    private static String value(ListAdapter rows, int position) {
        // Each details row is a KeyValuePair, and only its value is compared.
        return ((app.util.KeyValuePair) rows.getItem(position)).value;
    }

    private static String title(ListView list, int position) {
        return ((Document) list.getAdapter().getItem(position)).getTitle();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including results posted by background work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background work finish: runs the main looper until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        // Up to 300 rounds with a 10 ms sleep each, about three seconds, before the assertion
        // fails; the sleep gives background threads time to post their results.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One last idle, so work posted after the final check is also delivered.
        idle();
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
