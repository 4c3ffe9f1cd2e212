/*
 * Wraps the toolbar layout so the toolbar, its title and its spinner can be used as fields.
 * Instances come only from bind, because the constructor is private, and getRoot returns the
 * Toolbar itself rather than a plain View.
 */
package databinding;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.jalvanor.writer.R;

/** Binding for layout toolbar_layout: the toolbar with its title and path spinner. */
public final class ToolbarLayoutBinding implements ViewBinding {
    public final Toolbar toolbar;
    public final TextView title;
    public final Spinner spinner;

    private ToolbarLayoutBinding(Toolbar toolbar, TextView title, Spinner spinner) {
        this.toolbar = toolbar;
        this.title = title;
        this.spinner = spinner;
    }

    @Override
    public Toolbar getRoot() {
        return toolbar;
    }

    public static ToolbarLayoutBinding bind(View rootView) {
        // The root must itself be the Toolbar, or the cast throws. findChildViewById returns null
        // for an id it does not find, so title and spinner may be null when the layout lacks them.
        return new ToolbarLayoutBinding((Toolbar) rootView,
                ViewBindings.findChildViewById(rootView, R.id.title),
                ViewBindings.findChildViewById(rootView, R.id.spinner));
    }
}
