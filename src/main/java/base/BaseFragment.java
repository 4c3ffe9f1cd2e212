/*
 * Subclasses supply inflateBinding and read binding, cast to their own binding type, between
 * onCreateView and onDestroyView.
 */
package base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewbinding.ViewBinding;

/** A fragment whose view comes from the binding that inflateBinding makes; binding is set while the view exists. */
public abstract class BaseFragment extends Fragment {
    public ViewBinding binding;

    public abstract ViewBinding inflateBinding(LayoutInflater inflater, ViewGroup container);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = inflateBinding(inflater, container);
        return binding.getRoot();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after super, so the fragment, which can outlive its view, does not keep the
        // destroyed view hierarchy alive.
        binding = null;
    }
}
