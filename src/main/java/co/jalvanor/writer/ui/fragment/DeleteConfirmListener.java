/*
 * Confirm handler for the delete dialog: removes the fragment's file, then asks the hosting list
 * to reload.
 */
package co.jalvanor.writer.ui.fragment;

import android.content.DialogInterface;

import org.apache.commons.io.FileUtils;

/** Deletes the dialog's file, a folder with its contents, and refreshes the list. */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final DeleteFragment fragment;

    DeleteConfirmListener(DeleteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Folders are deleted recursively, and failure is reported by returning false rather than
        // by throwing, so the refresh below runs either way.
        FileUtils.deleteQuietly(fragment.file);
        FolderRefresh.refresh(fragment.getActivity());
    }
}
