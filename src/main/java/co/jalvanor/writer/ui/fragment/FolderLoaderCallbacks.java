/*
 * Loads the move dialog's folder list off the main thread and pours it into the fragment's
 * adapter. onCreateLoader builds a FolderLoader from the fragment's parentPath and moved file at
 * creation time, so a new path needs a fresh or restarted loader. onLoadFinished replaces the
 * adapter contents, toggles the empty view and updates the path text. onLoaderReset only empties
 * the adapter.
 */
package co.jalvanor.writer.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import app.view.FileUtils;

/**
 * Lists the subfolders of the move dialog's folder (without the file being moved), sorted by the
 * list's sort order, after ".." unless the folder is the root.
 */
final class FolderLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<File>> {
    private final MoveFragment fragment;
    private final Context context;
    private final int sortMode;

    FolderLoaderCallbacks(MoveFragment fragment, Context context, int sortMode) {
        this.fragment = fragment;
        this.context = context;
        this.sortMode = sortMode;
    }

    @Override
    public Loader<List<File>> onCreateLoader(int id, Bundle args) {
        return new FolderLoader(context, new File(fragment.parentPath), fragment.file, sortMode);
    }

    @Override
    public void onLoadFinished(Loader<List<File>> loader, List<File> folders) {
        fragment.adapter.clear();
        fragment.adapter.addAll(folders);
        fragment.adapter.notifyDataSetChanged();
        // The list counts as empty when nothing was found or when the only row is the parent entry
        // added by the loader; for example, a leaf folder lists just "..".
        boolean empty = folders.isEmpty() || folders.size() == 1 && folders.get(0).getAbsolutePath().equals(new File(fragment.parentPath).getParent());
        fragment.emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        fragment.setPathText(fragment.parentPath);
    }

    @Override
    public void onLoaderReset(Loader<List<File>> loader) {
        fragment.adapter.clear();
        fragment.adapter.notifyDataSetChanged();
    }

    static final class FolderLoader extends AsyncTaskLoader<List<File>> {
        private final File folder;
        private final File moved;
        private final int sortMode;

        FolderLoader(Context context, File folder, File moved, int sortMode) {
            super(context);
            this.folder = folder;
            this.moved = moved;
            this.sortMode = sortMode;
        }

        @Override
        protected void onStartLoading() {
            // Loads anew on every start instead of delivering a cached result, so returning to the
            // dialog re-reads the disk.
            forceLoad();
        }

        @Override
        public List<File> loadInBackground() {
            List<File> folders = new ArrayList<>();
            // Null when the folder cannot be read or is not a directory; the list then holds at
            // most the parent entry.
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    // Leaves out the item being moved, so a moved folder is never offered as its
                    // own destination.
                    if (file.isDirectory() && !file.equals(moved)) {
                        folders.add(file);
                    }
                }
            }
            Comparator<File> byName = (a, b) -> a.getName().compareToIgnoreCase(b.getName());
            // Mode 1 sorts by name descending and mode 2 newest first by lastModified. Any other
            // value sorts by name ascending, ignoring case.
            if (sortMode == 1) {
                byName = Collections.reverseOrder(byName);
            } else if (sortMode == 2) {
                byName = (a, b) -> Long.compare(b.lastModified(), a.lastModified());
            }
            Collections.sort(folders, byName);
            // The parent is added after sorting so it stays first. The root check stops navigation
            // above the app's root folder.
            if (!folder.getAbsolutePath().equals(new File(FileUtils.getAppRootDir()).getAbsolutePath()) && folder.getParentFile() != null) {
                folders.add(0, folder.getParentFile());
            }
            return folders;
        }
    }
}
