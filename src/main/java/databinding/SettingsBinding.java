/*
 * Groups the settings screen's views: its RelativeLayout root, the nested toolbar binding and the
 * FrameLayout container. Like the migration binding, it only stores the views passed to its
 * constructor.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewbinding.ViewBinding;

/** View binding of layout/settings. */
public final class SettingsBinding implements ViewBinding {
    public final RelativeLayout rootView;
    /**
     * This is a binding of its own whose getRoot is the Toolbar, so the toolbar's title and
     * spinner are reached through it.
     */
    public final ToolbarLayoutBinding toolbarLayout;
    public final FrameLayout container;

    public SettingsBinding(RelativeLayout rootView, ToolbarLayoutBinding toolbarLayout, FrameLayout container) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.container = container;
    }

    @Override
    public View getRoot() {
        return rootView;
    }
}
