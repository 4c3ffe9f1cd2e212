/*
 * Long-pressing the add-folder control opens the add-folder dialog for the folder the home view
 * model currently shows, replacing any such dialog that is already open.
 */
package app.home.actions;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import co.jalvanor.writer.ui.home.HomeFragment;
import ui.dialog.AddFolderFragment;

public final class AddFolderLongClickListener
        implements View.OnLongClickListener {
    public final HomeFragment fragment;

    public AddFolderLongClickListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onLongClick(View v) {
        HomeFragment homeFragment = this.fragment;
        FragmentManager fragManager = homeFragment.getChildFragmentManager();
        String currentPath = homeFragment.getViewModel().currentPath();
        androidx.fragment.app.FragmentTransaction transaction = fragManager.beginTransaction();
        // Any dialog already tagged "add_folder" is removed in the same transaction that shows the
        // new one, so only one remains.
        androidx.fragment.app.Fragment previous = fragManager.findFragmentByTag("add_folder");
        if (previous != null) {
            transaction.remove(previous);
        }
        transaction.addToBackStack(null);
        new AddFolderFragment(currentPath).show(transaction, "add_folder");
        // Returning true consumes the long press.
        return true;
    }
}
