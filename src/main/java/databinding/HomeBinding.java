/*
 * Inflates the home layout and resolves its views in the private constructor: the toolbar through
 * its own binding, then the list, the button and the state view by ID.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kennyc.view.MultiStateView;

import co.jalvanor.writer.R;

/** Binding for layout home: toolbar, the document list in its state view, and the FAB. */
public final class HomeBinding implements ViewBinding {
    /**
     * Kept private and exposed only through getRoot, typed as CoordinatorLayout.
     */
    private final CoordinatorLayout rootView;
    public final ToolbarLayoutBinding toolbarLayout;
    public final RecyclerView recyclerView;
    public final FloatingActionButton fab;
    public final MultiStateView stateView;

    private HomeBinding(CoordinatorLayout rootView) {
        this.rootView = rootView;
        // Lookups are unchecked: missing views leave null fields, and the toolbar view is passed
        // on exactly as found.
        toolbarLayout = ToolbarLayoutBinding.bind(rootView.findViewById(R.id.toolbarLayout));
        recyclerView = rootView.findViewById(R.id.recyclerView);
        fab = rootView.findViewById(R.id.fab);
        stateView = rootView.findViewById(R.id.stateView);
    }

    @Override
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    public static HomeBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // With attachToParent false, the inflater returns the inflated CoordinatorLayout root
        // itself.
        View root = inflater.inflate(R.layout.home, parent, attachToParent);
        return new HomeBinding((CoordinatorLayout) root);
    }
}
