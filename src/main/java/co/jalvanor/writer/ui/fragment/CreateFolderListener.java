/*
 * Runs when the dialog button is clicked: it trims the typed name, creates the folder under
 * fragment.folderPath and refreshes through FolderRefresh. An empty name does nothing, and a
 * folder that already exists or cannot be created shows a toast.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import co.jalvanor.writer.R;

/** Creates the typed folder in the dialog's folder and refreshes the list. */
final class CreateFolderListener implements DialogInterface.OnClickListener {
    private final AddFolderFragment fragment;
    private final EditText input;
    private final Activity activity;

    CreateFolderListener(AddFolderFragment fragment, EditText input, Activity activity) {
        this.fragment = fragment;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Trimming turns "  Notes " into "Notes", and a name made only of spaces counts as empty,
        // so the method returns without any message.
        String name = input.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            return;
        }
        File folder = new File(fragment.folderPath, name);
        // mkdirs also creates missing parents, so a name such as "a/b" creates two levels.
        if (folder.exists() || !folder.mkdirs()) {
            Toast.makeText(activity, R.string.home_addFolderFailedMessage, Toast.LENGTH_SHORT).show();
            return;
        }
        FolderRefresh.refresh(activity);
    }
}
