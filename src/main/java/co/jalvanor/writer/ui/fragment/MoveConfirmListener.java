/*
 * Confirm handler for the move dialog: relocates the file into the dialog's current folder by
 * renaming it, and reports failures with a toast.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.Toast;

import java.io.File;

import co.jalvanor.writer.R;

/** Moves the dialog's file into the folder it shows and refreshes the list. */
final class MoveConfirmListener implements DialogInterface.OnClickListener {
    private final MoveFragment fragment;
    private final Activity activity;

    MoveConfirmListener(MoveFragment fragment, Activity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        File file = fragment.file;
        File target = new File(fragment.getParentPath(), file.getName());
        // Confirming in the file's own folder leaves the file in place, with no toast and no
        // refresh.
        if (target.equals(file)) {
            return;
        }
        // An existing name is never overwritten. That case and a failed rename both show the toast
        // and skip the refresh.
        if (target.exists() || !file.renameTo(target)) {
            Toast.makeText(activity, R.string.dlg_move_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        FolderRefresh.refresh(activity);
    }
}
