/*
 * Lets dialogs reload the directory list behind them without knowing which activity hosts them.
 */
package co.jalvanor.writer.ui.fragment;

import android.app.Activity;

import co.jalvanor.writer.ui.DirListActivity;

/** After a dialog changed a file, the list behind it shows the change. */
final class FolderRefresh {
    private FolderRefresh() {
    }

    static void refresh(Activity activity) {
        // Any other host, or a null activity once the fragment is detached, is ignored.
        if (activity instanceof DirListActivity) {
            ((DirListActivity) activity).refreshFolderView();
        }
    }
}
