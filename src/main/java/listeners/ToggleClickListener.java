package listeners;

import android.content.Intent;
import android.view.View;

import androidx.navigation.Navigation;

import co.jalvanor.writer.ui.DocEditorActivity;
import co.jalvanor.writer.ui.home.HomeFragment;
import co.jalvanor.writer.ui.migration.MigrationFragment;

/**
 * The click listeners of several screens; kind picks the action and what target is.
 */
public final class ToggleClickListener implements View.OnClickListener {
    public final Object target;
    public final int kind;

    public ToggleClickListener(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 2: {
                // home FAB: a new document in the current folder
                HomeFragment fragment = (HomeFragment) target;
                Intent intent = new Intent(fragment.requireContext(), DocEditorActivity.class);
                intent.setAction(Intent.ACTION_INSERT);
                intent.putExtra("folder_path", fragment.getViewModel().currentPath());
                fragment.startActivity(intent);
                break;
            }
            case 3:
                // migration screen: copy the old external Writer folder
                ((MigrationFragment) target).getViewModel().migrateDirect();
                break;
            case 4:
                // settings toolbar: Up
                Navigation.findNavController((View) target).navigateUp();
                break;
        }
    }
}
