/*
 * Plain holder for a row container and its name label, both supplied to the public constructor
 * without checks.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** Binding for layout folder_item: the current folder's name in the toolbar spinner. */
public final class FolderItemBinding implements ViewBinding {
    public final LinearLayout root;
    public final TextView name;

    public FolderItemBinding(LinearLayout root, TextView name) {
        this.root = root;
        this.name = name;
    }

    @Override
    public LinearLayout getRoot() {
        // Returns the container as a LinearLayout, sparing callers a cast.
        return root;
    }
}
