/*
 * Builds a folder entry from a path, with the directory MIME type, the whole file name as its
 * title and the folder icon.
 */
package app.document;

import co.jalvanor.writer.R;

/** A folder in the document list. */
public final class DirectoryItem extends Document {
    public DirectoryItem(String path) {
        super(path, false);
        mimeType = "vnd.android.document/directory";
        // a folder keeps its whole name: only documents lose what follows the last dot
        rawTitle = file.getName();
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_folder;
    }
}
