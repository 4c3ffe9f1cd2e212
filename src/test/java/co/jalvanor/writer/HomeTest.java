/*
 * Robolectric tests drive MainActivity's home list: the folder listing, navigation, opening and
 * creating documents and folders, search, sort, backup and restore, dark mode, the what's-new item
 * and settings. launch() starts the app through its launcher intent and stores the controller and
 * activity in static fields. idle() and loading() read those fields to wait until the
 * HomeFragment's view model stops loading. Row helpers force a layout of the RecyclerView so its
 * row views exist, then find rows by the title text shown. Each test resets storage and AppState
 * before it runs and forgets the cached theme and night mode afterwards.
 */
package co.jalvanor.writer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.navigation.fragment.NavHostFragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import com.kennyc.view.MultiStateView;

import co.jalvanor.writer.ui.DocEditorActivity;
import co.jalvanor.writer.ui.MainActivity;
import co.jalvanor.writer.ui.home.HomeFragment;
import settings.StoragePaths;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** The app root, as EasyApp sets it. */
    static File root() {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), "Writer");
    }

    /**
     * Creates the folder and any missing parents first, so tests can write into nested paths such
     * as Projects/Sub directly.
     */
    static File write(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.writeString(file.toPath(), text);
        return file;
    }

    /** Starts the app through its launcher intent and waits for the list to load. */
    static MainActivity launch() {
        // The same launcher intent the system would use, so the start goes through the manifest's
        // launcher entry.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("co.jalvanor.writer");
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        current = controller.get();
        idle();
        return current;
    }

    /**
     * Set by launch() and, after a rotation, by the test itself, so loading() always checks the
     * activity that is alive now.
     */
    static ActivityController<MainActivity> controller;
    static MainActivity current;

    /** Lets the background loads finish and runs what they post to the main thread. */
    static void idle() {
        // Waits at most 30 seconds of real time, because loading runs off the main thread and
        // needs wall-clock time, not only looper time.
        long end = System.currentTimeMillis() + 30_000;
        for (int i = 0; System.currentTimeMillis() < end; i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException ignored) {
            }
            // Each round sleeps 10 ms for background work, then runs 50 ms of main-looper time so
            // results posted back are delivered.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // At least six rounds (i from 0 to 5) always run, so a load that has not started yet
            // is not mistaken for one that has finished.
            if (i >= 5 && !loading()) {
                return;
            }
        }
    }

    /** Whether the home list is still loading. */
    static boolean loading() {
        // With no live activity there is nothing to wait for, so a destroyed or missing activity
        // counts as not loading.
        if (current == null || current.isDestroyed()) {
            return false;
        }
        // The HomeFragment sits among the nav host's child fragments, and its UI state's isLoading
        // flag decides whether to keep waiting.
        for (androidx.fragment.app.Fragment fragment : current.getSupportFragmentManager().findFragmentById(R.id.nav_host).getChildFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment && ((HomeFragment) fragment).getViewModel().getUiState().getValue().isLoading) {
                return true;
            }
        }
        return false;
    }

    static RecyclerView list(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A RecyclerView only creates row views when laid out, so it is measured and laid out at a
        // fixed 1080 by 4000 pixels, tall enough for every row in these tests.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    static List<TextView> titleViews(MainActivity activity) {
        RecyclerView list = list(activity);
        List<TextView> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without a textView2 are skipped, so only rows showing a title are counted.
            TextView title = list.getChildAt(i).findViewById(R.id.textView2);
            if (title != null) {
                titles.add(title);
            }
        }
        return titles;
    }

    static List<String> listedTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (TextView view : titleViews(activity)) {
            titles.add(view.getText().toString());
        }
        return titles;
    }

    static void clickRow(MainActivity activity, String title) {
        for (TextView view : titleViews(activity)) {
            // The row is the title view's grandparent, and clicking it behaves like a tap on the
            // list item.
            if (view.getText().toString().equals(title)) {
                ((View) view.getParent().getParent()).performClick();
                idle();
                return;
            }
        }
        // Fails the test with the missing title instead of returning silently.
        throw new AssertionError("no row " + title);
    }

    static void clickMenu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbarLayout);
        // Runs the toolbar item as if chosen, then waits for whatever it starts.
        toolbar.getMenu().performIdentifierAction(id, 0);
        idle();
    }

    static AlertDialog dialog() {
        // The newest dialog shown, cast to the AppCompat type used by the sort, backup and restore
        // dialogs.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Before
    public void useThisTestsStorage() {
        // the app caches the storage path in a static field, which outlives a test
        StoragePaths.externalPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Marks external storage as mounted so backup and restore can reach it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Starts every test from AppState.reset() as well.
        AppState.reset();
    }

    @After
    public void forgetTheme() {
        // the theme is cached in a static field and the night mode is process-wide: both outlive a test
        StoragePaths.theme = -1;
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void startListsTheRootFolder() throws Exception {
        new File(root(), "Trip 2024.06").mkdirs();
        write(root(), "alpha.md", "# Alpha\n");
        write(root(), "beta.md", "Beta\n");
        // A file whose name does not end in .md is left out, and a folder is listed even with a
        // dot in its name, so exactly three titles appear.
        write(root(), "notes.md.bak", "not a document\n");

        List<String> titles = listedTitles(launch());

        // Document titles are shown without the .md ending.
        assertEquals(3, titles.size());
        assertTrue(titles.containsAll(List.of("Trip 2024.06", "alpha", "beta")));
    }

    @Test
    public void emptyFolderShowsEmptyState() {
        MainActivity activity = launch();

        // An empty root switches the state view to EMPTY and hides the list itself.
        assertEquals(MultiStateView.ViewState.EMPTY, ((MultiStateView) activity.findViewById(R.id.stateView)).getViewState());
        assertEquals(View.GONE, activity.findViewById(R.id.recyclerView).getVisibility());
    }

    @Test
    public void foldersOpenAndBackReturns() throws Exception {
        // The app creates its root only as needed; writing a nested file creates Projects and Sub
        // on the way.
        write(new File(root(), "Projects/Sub"), "deep.md", "Deep\n");
        MainActivity activity = launch();

        clickRow(activity, "Projects");
        clickRow(activity, "Sub");
        assertEquals(List.of("deep"), listedTitles(activity));
        Spinner spinner = activity.findViewById(R.id.spinner);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // At depth two the spinner shows the path, with Home folder at position 0, Projects at 1
        // and Sub at 2 selected.
        assertEquals(2, spinner.getSelectedItemPosition());
        assertEquals("Home folder", ((TextView) spinner.getAdapter().getDropDownView(0, null, spinner).findViewById(R.id.name)).getText());

        // Choosing position 0 jumps straight back to the root, which hides the spinner again.
        spinner.setSelection(0);
        idle();
        assertEquals(List.of("Projects"), listedTitles(activity));
        assertEquals(View.GONE, spinner.getVisibility());

        clickRow(activity, "Projects");
        // Inside a folder, back goes up one level instead of leaving.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle();
        assertEquals(List.of("Projects"), listedTitles(activity));
        // At the root, back finishes the activity.
        activity.getOnBackPressedDispatcher().onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void documentOpensInTheEditor() throws Exception {
        File doc = write(root(), "alpha.md", "Alpha\n");
        MainActivity activity = launch();

        clickRow(activity, "alpha");

        // A document row starts the editor with ACTION_EDIT on the file's own URI.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, started.getAction());
        assertEquals(Uri.fromFile(doc), started.getData());
        assertEquals("co.jalvanor.writer.ui.DocEditorActivity", started.getComponent().getClassName());
    }

    @Test
    public void fabStartsANewDocumentInTheCurrentFolder() {
        new File(root(), "Projects").mkdirs();
        MainActivity activity = launch();
        clickRow(activity, "Projects");

        activity.findViewById(R.id.fab).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // A new document gets ACTION_INSERT and the folder path of the folder now open, not the
        // root.
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(new File(root(), "Projects").getAbsolutePath(), started.getStringExtra("folder_path"));

        // a new document shows its cursor, and left untouched it writes no file
        ActivityController<DocEditorActivity> editor = Robolectric.buildActivity(DocEditorActivity.class, started).setup();
        idle();
        EditText text = editor.get().findViewById(R.id.contentTextView);
        // The intent from the FAB is fed to the editor, whose new document shows a cursor at once.
        assertTrue(text.isCursorVisible());
        editor.get().findViewById(R.id.backButton).performClick();
        editor.pause().stop().destroy();
        // Leaving an untouched new document writes nothing, so Projects stays empty.
        assertEquals(0, new File(root(), "Projects").list().length);
    }

    @Test
    public void longPressOnFabAddsAFolder() {
        new File(root(), "Taken").mkdirs();
        MainActivity activity = launch();

        activity.findViewById(R.id.fab).performLongClick();
        idle();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edit_text);
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // A name of only spaces keeps OK disabled.
        name.setText("  ");
        assertFalse(ok.isEnabled());
        // A name that already exists is accepted by the dialog but fails when the folder is made,
        // which is reported with a toast.
        name.setText("Taken");
        ok.performClick();
        idle();
        assertEquals("Could not create the folder", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.fab).performLongClick();
        idle();
        // A rotation keeps the dialog and the folder it adds to.
        activity = current = controller.recreate().get();
        idle();
        // After the rotation the rebuilt dialog is the newest one.
        dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_text)).setText("Ideas");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(new File(root(), "Ideas").isDirectory());
        // After the folder is added the list is inside it: the spinner shows the path and the new
        // folder is empty.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.spinner).getVisibility());
        assertEquals(List.of(), listedTitles(activity));
    }

    @Test
    public void searchListsMatchesBelowTheFolderHighlighted() throws Exception {
        write(root(), "Shopping list.md", "x");
        write(new File(root(), "Projects"), "Old shopping.md", "x");
        write(root(), "Other.md", "x");
        MainActivity activity = launch();
        Toolbar toolbar = activity.findViewById(R.id.toolbarLayout);

        toolbar.getMenu().findItem(R.id.action_search).expandActionView();
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // The query matches regardless of case, * stands for any run of characters, and subfolders
        // are searched too, so both shopping files match and Other does not.
        search.setQuery("SHOP*ing", true);
        idle();

        List<TextView> titles = titleViews(activity);
        assertEquals(2, titles.size());
        CharSequence title = titles.get(0).getText();
        // The part of the title that matched is marked with exactly one background color span.
        assertEquals(1, ((Spanned) title).getSpans(0, title.length(), BackgroundColorSpan.class).length);

        toolbar.getMenu().findItem(R.id.action_search).collapseActionView();
        idle();
        // Closing the search brings back the plain root list: Shopping list, Projects and Other.
        assertEquals(3, listedTitles(activity).size());
    }

    @Test
    public void sortChoiceIsStoredAndApplied() throws Exception {
        write(root(), "b.md", "x");
        write(root(), "a.md", "x");
        write(root(), "c.md", "x");
        MainActivity activity = launch();

        clickMenu(activity, R.id.action_sort);
        // Position 1 in the sort dialog is saved as 1 under doc_sort; 2 is only the default passed
        // to the read.
        shadowOf(dialog().getListView()).performItemClick(1);
        idle();

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("doc_sort", 2));
        // Sort choice 1 lists the titles by name in descending order.
        assertEquals(List.of("c", "b", "a"), listedTitles(activity));
    }

    @Test
    public void backupThenRestoreBringsDocumentsBack() throws Exception {
        File doc = write(root(), "keep.md", "Keep me\n");
        MainActivity activity = launch();

        clickMenu(activity, R.id.action_backup);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // A backup is a zip at the root of external storage named writer_ followed by twelve
        // digits.
        File[] backups = Environment.getExternalStorageDirectory().listFiles((dir, name) -> name.matches("writer_\\d{12}\\.zip"));
        assertEquals(1, backups.length);
        assertEquals("Backup saved: " + backups[0].getName(), ShadowToast.getTextOfLatestToast());

        // The document is deleted so only the restore can bring it back.
        doc.delete();
        clickMenu(activity, R.id.action_restore);
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // Restore puts back both the content and the list entry.
        assertEquals("Keep me\n", Files.readString(doc.toPath()));
        assertEquals(List.of("keep"), listedTitles(activity));
    }

    @Test
    public void darkModeIsStoredAndAppliedAtTheNextStart() {
        MainActivity activity = launch();

        ((Toolbar) activity.findViewById(R.id.toolbarLayout)).getMenu().performIdentifierAction(R.id.toggleDarkMode, 0);

        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("theme", 0));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // the next start, in a new process, applies the stored choice
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        // Resetting the night mode and the cached theme, then calling the application's onCreate,
        // plays the part of a new process that has only the stored preference left.
        StoragePaths.theme = -1;
        RuntimeEnvironment.getApplication().onCreate();
        activity = launch();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbarLayout)).getMenu().findItem(R.id.toggleDarkMode).isChecked());
        // The stored theme checks the menu item and puts the activity's configuration in night
        // mode at start.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
    }

    @Test
    public void whatsNewShowsWithThePlayStoreAndOpensItsPage() {
        MainActivity activity = launch();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbarLayout)).getMenu();
        // With no store app installed, the what's-new item stays hidden, and expanding and
        // collapsing the search, which redraws the menu, must not show it.
        assertFalse(menu.findItem(R.id.showWhatsNewId).isVisible());
        menu.findItem(R.id.action_search).expandActionView();
        menu.findItem(R.id.action_search).collapseActionView();
        idle();
        assertFalse(menu.findItem(R.id.showWhatsNewId).isVisible());

        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        // A launcher entry for the store package lets the app find the store, so the next launch
        // shows the item.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.android.vending"), store);
        activity = launch();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbarLayout)).getMenu().findItem(R.id.showWhatsNewId).isVisible());
        clickMenu(activity, R.id.showWhatsNewId);

        // The item opens the store's details page for this app's own package.
        assertEquals(Uri.parse("market://details?id=co.jalvanor.writer"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void settingsItemOpensTheSettingsScreen() {
        MainActivity activity = launch();

        clickMenu(activity, R.id.action_settings);

        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentById(R.id.nav_host);
        // Settings is a destination of the nav host, not a separate activity.
        assertEquals(R.id.settingsFragment, host.getNavController().getCurrentDestination().getId());
    }
}
