/*
 * Wraps an already-inflated button bar view. It exposes only its root, and instances come only
 * from bind.
 */
package databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of the editor's button bar (R.layout.button_bar), included in the editor layout.
 */
public final class ButtonBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    private ButtonBarBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ButtonBarBinding bind(@NonNull View rootView) {
        // The explicit null check fails fast with the parameter name, since @NonNull is not
        // enforced at runtime.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // A root that is not a LinearLayout throws ClassCastException.
        return new ButtonBarBinding((LinearLayout) rootView);
    }
}
