/*
 * One OnClickListener class serves five unrelated buttons: kind selects the branch, and target is
 * cast to the type that branch needs. That type is the editor activity, the editor fragment, the
 * home fragment, the migration fragment or a View. A target of the wrong type throws
 * ClassCastException on the first click, and a kind outside 0 to 4 does nothing.
 */
package listeners;

import android.content.Intent;
import android.view.View;

import androidx.navigation.Navigation;

import co.jalvanor.writer.ui.DocEditorActivity;
import co.jalvanor.writer.ui.home.HomeFragment;
import androidx.preference.PreferenceManager;
import ui.dialog.DocEditorFragment;
import co.jalvanor.writer.ui.migration.MigrationFragment;

/**
 * The click listeners of several screens; kind picks the action and what target is.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ToggleClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0: {
                // editor back button: leaves the editor, which saves on pause
                ((DocEditorActivity) target).onBackPressed();
                break;
            }
            case 1: {
                // editor counter: switches between characters and words and remembers the choice
                DocEditorFragment fragment = (DocEditorFragment) target;
                // The toggle comes first so the saved preference and the redraw both see the new
                // choice; apply writes the preference in the background.
                fragment.setShowWordCount(!fragment.getShowWordCount());
                PreferenceManager.getDefaultSharedPreferences(fragment.requireContext()).edit()
                        .putBoolean("editor_words_count", fragment.getShowWordCount()).apply();
                fragment.updateWordCount(-1);
                break;
            }
            case 2: {
                // home FAB: a new document in the current folder
                HomeFragment fragment = (HomeFragment) target;
                Intent intent = new Intent(fragment.requireContext(), DocEditorActivity.class);
                intent.setAction(Intent.ACTION_INSERT);
                // The folder is read from the view model at click time, so it follows any
                // navigation made after the listener was created.
                intent.putExtra("folder_path", fragment.getViewModel().currentPath());
                intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
                fragment.startActivity(intent);
                break;
            }
            case 3:
                // migration screen: copy the old external Writer folder
                ((MigrationFragment) target).getViewModel().migrateDirect();
                break;
            case 4:
                // settings toolbar: Up
                Navigation.findNavController((View) target).navigateUp();
                break;
        }
    }
}
