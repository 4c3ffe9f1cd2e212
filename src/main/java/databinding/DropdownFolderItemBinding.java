/*
 * Groups the views of one dropdown folder row: its container, icon and name, all passed in by the
 * caller.
 */
package databinding;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** Binding for layout dropdown_folder_item: one folder of the path in the spinner's list. */
public final class DropdownFolderItemBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView icon;
    public final TextView name;

    public DropdownFolderItemBinding(LinearLayout root, ImageView icon, TextView name) {
        this.root = root;
        this.icon = icon;
        this.name = name;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the row container typed as LinearLayout, so callers need no cast.
        return root;
    }
}
