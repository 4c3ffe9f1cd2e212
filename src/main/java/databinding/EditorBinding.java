/*
 * View binding for the editor layout. inflate builds the view tree and hands it to bind, which
 * finds each required view in a fixed order, nests a ButtonBarBinding for the included bar and
 * throws if any view is absent. The resulting fields are final and non-null, so the editor can use
 * contentTextView, scrollView and the date and word-count labels without checks.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import co.jalvanor.widget.FastScrollView;
import co.jalvanor.widget.WriterEditText;
import co.jalvanor.writer.R;

/**
 * Binding of the editor layout (R.layout.editor).
 */
public final class EditorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;
    @NonNull
    public final ButtonBarBinding buttonBar;
    @NonNull
    public final WriterEditText contentTextView;
    @NonNull
    public final TextView dateView;
    @NonNull
    public final FastScrollView scrollView;
    @NonNull
    public final TextView wordCountView;

    private EditorBinding(@NonNull LinearLayout rootView, @NonNull ButtonBarBinding buttonBar,
            @NonNull WriterEditText contentTextView, @NonNull TextView dateView,
            @NonNull FastScrollView scrollView, @NonNull TextView wordCountView) {
        this.rootView = rootView;
        this.buttonBar = buttonBar;
        this.contentTextView = contentTextView;
        this.dateView = dateView;
        this.scrollView = scrollView;
        this.wordCountView = wordCountView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static EditorBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflates detached and attaches afterwards, so the inflater always returns the new root
        // that bind expects. parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.editor, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static EditorBinding bind(@NonNull View rootView) {
        // id tracks the lookup in progress; on failure it still holds the ID that came back null,
        // so the message names that view.
        int id = R.id.buttonBar;
        View buttonBar = ViewBindings.findChildViewById(rootView, id);
        if (buttonBar != null) {
            // The included bar's root must be a LinearLayout, or ButtonBarBinding.bind throws
            // ClassCastException before the other views are checked.
            ButtonBarBinding buttonBarBinding = ButtonBarBinding.bind(buttonBar);
            id = R.id.contentTextView;
            WriterEditText contentTextView = ViewBindings.findChildViewById(rootView, id);
            if (contentTextView != null) {
                id = R.id.dateView;
                TextView dateView = ViewBindings.findChildViewById(rootView, id);
                if (dateView != null) {
                    id = R.id.scrollView;
                    FastScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
                    if (scrollView != null) {
                        id = R.id.wordCountView;
                        TextView wordCountView = ViewBindings.findChildViewById(rootView, id);
                        if (wordCountView != null) {
                            return new EditorBinding((LinearLayout) rootView, buttonBarBinding,
                                    contentTextView, dateView, scrollView, wordCountView);
                        }
                    }
                }
            }
        }
        // Example: a layout lacking only dateView fails here with the resource name of
        // R.id.dateView, because the earlier lookups succeeded and the later ones never ran.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
