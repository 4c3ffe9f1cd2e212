/*
 * Holds the views of the about screen, which are supplied ready-made to the public constructor
 * rather than looked up from a layout.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;

/** View binding of layout/about. */
public final class AboutBinding implements ViewBinding {
    public final ScrollView rootView;
    public final LinearLayout secondLayout;
    public final LinearLayout firstLayout;
    public final TextView versionText;

    /**
     * Nothing checks the arguments, so any field may be null if the caller passes one.
     */
    public AboutBinding(ScrollView rootView, LinearLayout secondLayout, LinearLayout firstLayout, TextView versionText) {
        this.rootView = rootView;
        this.secondLayout = secondLayout;
        this.firstLayout = firstLayout;
        this.versionText = versionText;
    }

    @Override
    public View getRoot() {
        // Returns the ScrollView, the layout's outermost view.
        return rootView;
    }
}
