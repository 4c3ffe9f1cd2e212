/*
 * Holds the views of the migration screen so code can use them as fields instead of looking each
 * one up by id: the root ConstraintLayout, an image, a progress text and bar, an action button and
 * textView2. The constructor only stores what it is given, so whoever builds the binding decides
 * which view goes in each field.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** View binding of layout/migration. */
public final class MigrationBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView image;
    public final TextView progressDescTxt;
    public final ProgressBar progressIndicator;
    public final Button fileAction;
    public final TextView textView2;

    public MigrationBinding(ConstraintLayout rootView, ImageView image, TextView progressDescTxt, ProgressBar progressIndicator, Button fileAction, TextView textView2) {
        this.rootView = rootView;
        this.image = image;
        this.progressDescTxt = progressDescTxt;
        this.progressIndicator = progressIndicator;
        this.fileAction = fileAction;
        this.textView2 = textView2;
    }

    @Override
    public View getRoot() {
        // Returns the layout root, which is the view attached as the screen's content.
        return rootView;
    }
}
