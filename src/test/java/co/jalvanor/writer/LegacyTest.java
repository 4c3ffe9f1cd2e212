/*
 * Drives the older home screen DirListActivity and the older SettingsActivity under Robolectric,
 * acting through rows, menus, popups and dialogs, then checking both the files on disk and the
 * rows shown. Each test calls start(), which writes a fixed tree under the app's files dir, builds
 * the activity and keeps its controller in a static field so the restore test can save its state.
 * Helpers such as clickRow, rowMenu and typeAndOk act on the UI and then call idle(), so that
 * posted and background work has finished before any assertion. AppState, the night mode and
 * StoragePaths.theme are static and outlive the activity, so they are reset around every test.
 */
package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.text.format.DateFormat;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.document.Document;
import app.util.KeyValuePair;
import co.jalvanor.writer.ui.DirListActivity;
import co.jalvanor.writer.ui.DocEditorActivity;
import co.jalvanor.writer.ui.SettingsActivity;
import settings.StoragePaths;

/** The older home screen (DirListActivity with DirListFragment and its dialogs) and the older SettingsActivity. */
@RunWith(RobolectricTestRunner.class)
public class LegacyTest {
    @Before
    public void resetLibraryState() {
        // Runs before every test so that library state left by an earlier test cannot change what
        // start() lists or opens.
        AppState.reset();
    }

    /** The night mode is process-wide: put it back for the tests that follow. */
    @After
    public void resetNightMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Cleared together with the night mode, because both are static and would otherwise carry
        // a theme chosen by nightEntrySwitchesNightMode into the next test.
        StoragePaths.theme = -1;
    }

    static File root() {
        // A folder named "Writer" under the app's files dir. It is the folder DirListActivity
        // lists on start, as listsTheRoot shows, and start() and every file assertion must use
        // this same path.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Writer");
    }

    /** A root with a folder "Projects" (holding plan.md) and two documents. */
    static DirListActivity start() throws Exception {
        File projects = new File(root(), "Projects");
        projects.mkdirs();
        Files.writeString(new File(projects, "plan.md").toPath(), "Plan\n");
        Files.writeString(new File(root(), "alpha.md").toPath(), "Alpha\n");
        Files.writeString(new File(root(), "beta.md").toPath(), "Beta\n");
        // The tree must be on disk before the activity is built, because setup() runs the
        // lifecycle through resume and the first listing is taken from what exists then.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirListActivity.class);
        controller = Robolectric.buildActivity(DirListActivity.class, intent).setup();
        // Lets the first listing finish, so callers can read rows at once.
        idle();
        return controller.get();
    }

    /**
     * Overwritten by every start(). opensFolderThenDocumentInEditor needs it to call
     * saveInstanceState on the live activity.
     */
    static ActivityController<DirListActivity> controller;

    static void idle() {
        // Six rounds of a 50 ms sleep followed by draining the main looper, about 300 ms in all.
        // The sleeps give work running off the main thread time to post its results, and each
        // drain then runs what was posted. Work slower than this would leave the list stale when
        // assertions run.
        for (int i = 0; i < 6; i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException ignored) {
            }
            ShadowLooper.idleMainLooper();
        }
    }

    static ListView list(DirListActivity activity) {
        ListView list = activity.findViewById(R.id.list);
        // Measures and lays out the list at a fixed 1080 by 4000 px. Without a layout pass the
        // ListView creates no child views, and rowMenu's getChildAt would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<String> titles(DirListActivity activity) {
        // Every row except the footer is cast to Document, so a row of any other type would throw
        // here. For an empty folder getCount() is 1, only the footer, and the result is empty.
        ListAdapter adapter = list(activity).getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount() - 1; i++) { // the last row is the padding footer
            titles.add(((Document) adapter.getItem(i)).getTitle());
        }
        return titles;
    }

    static int position(DirListActivity activity, String title) {
        // Gives -1 for a title that is not shown, and clickRow or rowMenu would then pass -1 on as
        // a position.
        return titles(activity).indexOf(title);
    }

    static void clickRow(DirListActivity activity, String title) {
        // Clicks by adapter position, so the row needs no child view for this call, unlike
        // rowMenu.
        shadowOf(list(activity)).performItemClick(position(activity, title));
        idle();
    }

    /** Taps a row's overflow icon, then the given entry of its menu. */
    static void rowMenu(DirListActivity activity, String title, int itemId) {
        ListView list = list(activity);
        // getChildAt counts only the visible children, so the first visible position is
        // subtracted. For example, a row at adapter position 5 with position 2 first on screen is
        // child 3. The overflow icon's click shows that row's PopupMenu.
        list.getChildAt(position(activity, title) - list.getFirstVisiblePosition()).findViewById(R.id.icon_overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's item listener directly with the entry found by id, so the row action
        // runs without the popup being drawn.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
        idle();
    }

    static MenuItem menuItem(DirListActivity activity, int id) {
        // The options menu is inflated into the appcompat toolbar that has the action_bar id, so
        // items are looked up there.
        Toolbar toolbar = activity.findViewById(androidx.appcompat.R.id.action_bar);
        return toolbar.getMenu().findItem(id);
    }

    static void clickMenu(DirListActivity activity, int id) {
        // Delivering the item through onMenuItemSelected with FEATURE_OPTIONS_PANEL takes the same
        // path as a tap on the options menu.
        activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menuItem(activity, id));
        idle();
    }

    static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static void typeAndOk(String text) {
        AlertDialog dialog = dialog();
        // The rename and new-folder dialogs both use android.R.id.text1 for their text field, so
        // one helper serves both.
        EditText input = dialog.findViewById(android.R.id.text1);
        input.setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listsTheRoot() throws Exception {
        List<String> titles = titles(start());
        // One folder and two documents. Document titles appear without their .md extension.
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("Projects", "alpha", "beta")));
    }

    @Test
    public void grantedStorageOnFirstStartOpensTheWelcomeDocument() throws Exception {
        DirListActivity activity = start();
        // start() has already asked for storage access. That request is answered here as granted,
        // which is what the welcome step waits for.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        File welcome = new File(root(), "Welcome.md");
        // The copy must match the asset byte for byte. The asset is read relative to the test's
        // working directory.
        assertEquals(Files.readString(new File("src/main/assets/welcome.md").toPath()), Files.readString(welcome.toPath()));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(welcome), started.getData());
    }

    @Test
    public void opensFolderThenDocumentInEditor() throws Exception {
        DirListActivity activity = start();
        clickRow(activity, "Projects");
        // A tap on a folder row replaces the list with that folder's contents.
        assertEquals(List.of("plan"), titles(activity));
        clickRow(activity, "plan");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(DocEditorActivity.class.getName(), started.getComponent().getClassName());
        // Documents open for editing, with the absolute file path in the data URI.
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(new File(root(), "Projects/plan.md").getAbsolutePath(), started.getData().getPath());
        // Back from a subfolder returns to its parent, so the root's three rows show again.
        activity.onBackPressed();
        idle();
        assertEquals(3, titles(activity).size());

        // Enters Projects again, so the saved state names that folder.
        clickRow(activity, "Projects");
        // Brought back after the process was gone: the saved state comes through a parcel.
        Bundle state = new Bundle();
        controller.saveInstanceState(state);
        Parcel parcel = Parcel.obtain();
        // Writing the bundle to a parcel and reading it back keeps only parcelable values, much as
        // when the process is recreated. The rebuilt activity must therefore reopen Projects from
        // saved state alone.
        state.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        DirListActivity restored = Robolectric.buildActivity(DirListActivity.class).setup(Bundle.CREATOR.createFromParcel(parcel)).get();
        idle();
        assertEquals(List.of("plan"), titles(restored));
    }

    @Test
    public void searchFindsDocumentsInSubfolders() throws Exception {
        DirListActivity activity = start();
        MenuItem search = menuItem(activity, R.id.action_search);
        // The SearchView exists only once the action view is expanded. Submitting "plan" must also
        // find the document inside Projects, while the folder row itself does not match.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("plan", true);
        idle();
        assertEquals(List.of("plan"), titles(activity));
    }

    @Test
    public void sortByTitleReversed() throws Exception {
        DirListActivity activity = start();
        clickMenu(activity, R.id.action_sort);
        // Picks the second entry of the sort dialog. It is stored as doc_sort 1, and the list then
        // puts beta before alpha, which reverses title order.
        dialog().getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("doc_sort", -1));
        List<String> titles = titles(activity);
        assertTrue(titles.indexOf("beta") < titles.indexOf("alpha"));
    }

    @Test
    public void rowMenuDetailsListsSizeModifiedAndLocation() throws Exception {
        DirListActivity activity = start();
        rowMenu(activity, "alpha", R.id.menu_details);
        ListAdapter rows = dialog().getListView().getAdapter();
        File alpha = new File(root(), "alpha.md");
        // The details dialog shows size, last modified and location. "Alpha\n" is 6 bytes, hence
        // "6 B".
        assertEquals(3, rows.getCount());
        assertEquals("6 B", ((KeyValuePair) rows.getItem(0)).value);
        // The modified row starts with the locale's date format and a space, with more text after
        // it, so only its prefix is compared.
        assertTrue(((KeyValuePair) rows.getItem(1)).value.startsWith(DateFormat.getDateFormat(activity).format(new Date(alpha.lastModified())) + " "));
        assertEquals(alpha.getAbsolutePath(), ((KeyValuePair) rows.getItem(2)).value);
    }

    @Test
    public void rowMenuShareOpensTheShareSheet() throws Exception {
        DirListActivity activity = start();
        rowMenu(activity, "alpha", R.id.menu_share);
        // The share sheet is a DialogFragment tagged "share_type". Its first entry sends the
        // document as markdown, and the started intent is a chooser wrapping a SEND whose stream
        // is a content URI from the app's file provider.
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("share_type");
        ((ListView) sheet.requireDialog().findViewById(R.id.choose_list)).performItemClick(null, 0, 0);
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/markdown", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("co.jalvanor.writer.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("/alpha.md"));
    }

    @Test
    public void rowMenuDeleteRemovesTheDocument() throws Exception {
        DirListActivity activity = start();
        rowMenu(activity, "beta", R.id.menu_delete);
        // Deletion waits for the confirmation dialog's positive button.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(root(), "beta.md").exists());
        assertFalse(titles(activity).contains("beta"));
    }

    @Test
    public void rowMenuRenameKeepsTheExtension() throws Exception {
        DirListActivity activity = start();
        rowMenu(activity, "beta", R.id.menu_rename);
        // Only the bare name is typed, and the .md from the old file name is kept.
        typeAndOk("gamma");
        assertTrue(new File(root(), "gamma.md").exists());
        assertTrue(titles(activity).contains("gamma"));
    }

    @Test
    public void rowMenuMoveIntoAFolder() throws Exception {
        DirListActivity activity = start();
        rowMenu(activity, "alpha", R.id.menu_move);
        AlertDialog dialog = dialog();
        ListView folders = dialog.findViewById(R.id.list);
        shadowOf(folders).performItemClick(0); // Projects
        idle();
        // The positive button moves the file into the folder picked above, and the current list
        // then no longer shows it.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(root(), "Projects/alpha.md").exists());
        assertFalse(titles(activity).contains("alpha"));
    }

    @Test
    public void newDocumentButtonOpensTheEditorForTheFolder() throws Exception {
        DirListActivity activity = start();
        // A short tap starts the editor with ACTION_INSERT and passes the current folder's
        // absolute path as the folder_path extra.
        activity.findViewById(R.id.floating_action_button).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(root().getAbsolutePath(), started.getStringExtra("folder_path"));
    }

    @Test
    public void longPressAddsAFolder() throws Exception {
        DirListActivity activity = start();
        // Consumed, so the release does not also open a new document.
        assertTrue(activity.findViewById(R.id.floating_action_button).performLongClick());
        // The long press shows a name dialog, and OK creates the folder and lists it.
        idle();
        typeAndOk("Ideas");
        assertTrue(new File(root(), "Ideas").isDirectory());
        assertTrue(titles(activity).contains("Ideas"));
    }

    @Test
    public void nightEntrySwitchesNightMode() throws Exception {
        DirListActivity activity = start();
        clickMenu(activity, R.id.action_night);
        // The choice is also saved as the theme preference, which the @After night reset does not
        // clear.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getInt("theme", 0));
    }

    @Test
    public void lockEntryOffersTheLockerApp() throws Exception {
        DirListActivity activity = start();
        // A file in the cache that is not the locker app is not handed to the installer.
        Files.write(new File(activity.getExternalCacheDir(), "co.jalvanor.writer.locker.apk").toPath(), new byte[] {1, 2, 3});
        // With the cached file not accepted, confirming the locker dialog opens the store page for
        // the locker app.
        clickMenu(activity, R.id.action_lock);
        DialogFragment locker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("locker");
        ((AlertDialog) locker.requireDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("market://details?id=co.jalvanor.writer.locker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void donateEntryHiddenWhileBillingIsUnavailable() throws Exception {
        DirListActivity activity = start();
        // No billing service is available in the test run, so the donate item stays hidden.
        assertFalse(menuItem(activity, R.id.action_donate).isVisible());
    }

    @Test
    public void settingsOpensAndItsEntriesAct() throws Exception {
        DirListActivity home = start();
        clickMenu(home, R.id.action_settings);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // The settings screen is built from the exact intent the home screen started, so it
        // receives the same extras.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        idle();
        // This screen uses the framework PreferenceFragment, not the androidx one, and finds it by
        // the tag "settings-fragment".
        android.preference.PreferenceFragment fragment = (android.preference.PreferenceFragment) settings.getFragmentManager().findFragmentByTag("settings-fragment");
        String[] keys = {"key_about", "key_rate", "key_share", "key_help"};
        // The about entry is checked by target class and the others by intent action. The loop
        // picks which field to compare by index.
        String[] expected = {"co.jalvanor.writer.ui.AboutActivity", Intent.ACTION_VIEW, Intent.ACTION_CHOOSER, Intent.ACTION_VIEW};
        for (int i = 0; i < keys.length; i++) {
            android.preference.Preference pref = fragment.findPreference(keys[i]);
            // A listener that returns true has handled the click itself, and each click must start
            // exactly one activity.
            assertTrue(pref.getOnPreferenceClickListener().onPreferenceClick(pref));
            Intent next = shadowOf(settings).getNextStartedActivity();
            assertEquals(expected[i], i == 0 ? next.getComponent().getClassName() : next.getAction());
        }
    }
}
