/*
 * Adapts a stack of folder paths for a spinner-style view. The closed view shows the selected
 * folder's last path segment. The dropdown lists every folder in the stack, with the first row
 * labelled as the home folder and shown without an icon. Row positions run opposite to the stack's
 * indices, and both view methods build their view bindings by hand when no recycled binding is
 * found.
 */
package app.home.actions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import app.document.PathStack;
import co.jalvanor.writer.R;
import databinding.DropdownFolderItemBinding;
import databinding.FolderItemBinding;
import androidx.viewbinding.ViewBindings;

public final class FolderStackAdapter extends BaseAdapter {
    public final PathStack folderStack;

    public FolderStackAdapter(PathStack folderStack) {
        this.folderStack = folderStack;
    }

    // The root comes first and the current folder last.
    @Override
    public String getItem(int position) {
        // Position p maps to index size - p - 1: with three entries, position 0 reads index 2 and
        // position 2 reads index 0.
        return this.folderStack.get(this.folderStack.size() - position - 1);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids stay stable only while the stack is unchanged.
        return position;
    }

    @Override
    public int getCount() {
        return this.folderStack.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        FolderItemBinding folderItemBinding = null;
        // A recycled view is reused only if its tag already holds a FolderItemBinding; otherwise a
        // new row is inflated.
        if (tag instanceof FolderItemBinding) {
            folderItemBinding = (FolderItemBinding) tag;
        }
        if (folderItemBinding == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.folder_item, parent, false);
            // folder name view
            TextView nameView = (TextView) ViewBindings.findChildViewById(view, R.id.name);
            // The row layout must contain a TextView with id name; without it the adapter throws
            // with that resource's name.
            if (nameView == null) {
                String resourceName = view.getResources().getResourceName(R.id.name);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            folderItemBinding = new FolderItemBinding((LinearLayout) view, nameView);
        }
        // Only the last segment of the path is shown, so /a/b/notes displays as notes.
        folderItemBinding.name.setText((new File(getItem(position))).getName());
        return folderItemBinding.root;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        Object tag = null;
        if (convertView != null) {
            tag = convertView.getTag();
        }
        DropdownFolderItemBinding dropdownFolderItemBinding = null;
        if (tag instanceof DropdownFolderItemBinding) {
            dropdownFolderItemBinding = (DropdownFolderItemBinding) tag;
        }
        if (dropdownFolderItemBinding == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dropdown_folder_item, parent, false);
            // folder icon view, then folder name view
            int missingId = R.id.icon;
            ImageView iconView = (ImageView) ViewBindings.findChildViewById(view, R.id.icon);
            if (iconView != null) {
                missingId = R.id.name;
                TextView nameView = (TextView) ViewBindings.findChildViewById(view, R.id.name);
                if (nameView != null) {
                    dropdownFolderItemBinding = new DropdownFolderItemBinding((LinearLayout) view, iconView, nameView);
                }
            }
            if (dropdownFolderItemBinding == null) {
                String resourceName = view.getResources().getResourceName(missingId);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
        }
        // Position 0 is shown with the localized home label instead of its file name, and without
        // the folder icon.
        if (position == 0) {
            dropdownFolderItemBinding.icon.setVisibility(View.GONE);
            TextView textView = dropdownFolderItemBinding.name;
            Context context = dropdownFolderItemBinding.root.getContext();
            String homeName = context.getString(R.string.home_folder);
            textView.setText(homeName);
        } else {
            // Visibility is set in both branches so a row never keeps the icon state of the other
            // case.
            dropdownFolderItemBinding.icon.setVisibility(View.VISIBLE);
            dropdownFolderItemBinding.name.setText((new File(getItem(position))).getName());
        }
        return dropdownFolderItemBinding.root;
    }
}
