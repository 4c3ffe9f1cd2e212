/*
 * Navigates the move dialog into the tapped row's folder by repointing parentPath and reloading.
 */
package co.jalvanor.writer.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

/** Opens the tapped folder (or "..", the parent) in the move dialog. */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final MoveFragment fragment;

    ItemClickListener(MoveFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The ".." row holds the parent File itself, so the same assignment moves up a level.
        File folder = (File) parent.getItemAtPosition(position);
        fragment.parentPath = folder.getAbsolutePath();
        fragment.reloadFiles();
    }
}
