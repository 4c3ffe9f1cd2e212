/*
 * View binding for the editor activity's layout. inflate creates the view tree and hands it to
 * bind, which looks up the back button and the content frame and throws if either is absent.
 * Fields are assigned once and are never null after construction.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.jalvanor.writer.R;

/**
 * Binding of the editor activity layout (R.layout.doc_editor_activity).
 */
public final class DocEditorActivityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ImageButton backButton;
    @NonNull
    public final FrameLayout contentLayout;

    private DocEditorActivityBinding(@NonNull LinearLayout rootView, @NonNull ImageButton backButton,
            @NonNull FrameLayout contentLayout) {
        this.rootView = rootView;
        this.backButton = backButton;
        this.contentLayout = contentLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DocEditorActivityBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, for callers that set the root as their content view themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DocEditorActivityBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflates without attaching so that bind receives the new root itself; attaching through
        // the inflater would return the parent instead.
        View root = inflater.inflate(R.layout.doc_editor_activity, parent, false);
        if (attachToParent) {
            // parent must be non-null whenever attachToParent is true.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DocEditorActivityBinding bind(@NonNull View rootView) {
        // id always holds the last ID searched for, so the exception names the first required view
        // that was missing.
        int id = R.id.backButton;
        ImageButton backButton = ViewBindings.findChildViewById(rootView, id);
        if (backButton != null) {
            id = R.id.contentLayout;
            FrameLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
            if (contentLayout != null) {
                return new DocEditorActivityBinding((LinearLayout) rootView, backButton, contentLayout);
            }
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
