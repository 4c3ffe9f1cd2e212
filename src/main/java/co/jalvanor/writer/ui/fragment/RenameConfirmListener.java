/*
 * Confirm handler for the rename dialog: reads the typed name from the given field and renames the
 * fragment's targetFile within its own folder.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;

import co.jalvanor.writer.R;

/** Renames the dialog's file to the typed name, keeping its extension, and refreshes the list. */
final class RenameConfirmListener implements DialogInterface.OnClickListener {
    private final RenameFragment fragment;
    private final EditText input;
    private final Activity activity;

    RenameConfirmListener(RenameFragment fragment, EditText input, Activity activity) {
        this.fragment = fragment;
        this.input = input;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String name = input.getText().toString().trim();
        File file = fragment.targetFile;
        // A blank or whitespace-only entry, or a missing target, closes the dialog without any
        // change.
        if (TextUtils.isEmpty(name) || file == null) {
            return;
        }
        String oldName = file.getName();
        int dot = oldName.lastIndexOf('.');
        // Example: "notes.txt" renamed to "draft" becomes "draft.txt". Folders, and names like
        // ".env" or "README", get no extension.
        String extension = file.isDirectory() || dot <= 0 ? "" : oldName.substring(dot);
        File renamed = new File(file.getParentFile(), name + extension);
        if (renamed.equals(file)) {
            return;
        }
        // Refuses to overwrite an existing file. That case and a failed rename show a toast and
        // skip the refresh.
        if (renamed.exists() || !file.renameTo(renamed)) {
            Toast.makeText(activity, R.string.dlg_rename_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        FolderRefresh.refresh(activity);
    }
}
