/*
 * Labels the rows of the move dialog's folder list. It reads the fragment's current parentPath on
 * every draw, so the labels follow navigation without the adapter being rebuilt.
 */
package co.jalvanor.writer.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;

/** The move dialog's folders; the parent of the shown folder reads "..". */
final class FolderListAdapter extends ArrayAdapter<File> {
    private final MoveFragment fragment;

    FolderListAdapter(MoveFragment fragment, Context context) {
        super(context, android.R.layout.simple_list_item_1);
        this.fragment = fragment;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        File folder = getItem(position);
        // Example: with parentPath /a/b this is /a, so the row holding /a reads ".." while /a/b/c
        // reads "c". At a path with no parent this is null and no row matches.
        String shownParent = new File(fragment.parentPath).getParent();
        view.setText(folder.getAbsolutePath().equals(shownParent) ? ".." : folder.getName());
        return view;
    }
}
