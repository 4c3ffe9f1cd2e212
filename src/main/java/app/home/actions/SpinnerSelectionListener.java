package app.home.actions;

import android.view.View;
import android.widget.AdapterView;

import co.jalvanor.writer.ui.home.HomeFragment;

/**
 * Drops every folder above the selected position from the folder stack and
 * refreshes, unless the fragment asked to skip the next selection.
 */
public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public SpinnerSelectionListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    public final HomeFragment fragment;

    // From AdapterView.OnItemSelectedListener
    @Override
    public final void onItemSelected(AdapterView<?> spinner, View view, int position, long id) {
        // The flag is reset here, so only one selection is ignored per request.
        if (fragment.skipNextSelection) {
            fragment.skipNextSelection = false;
        } else {
            // Keeps position + 1 entries. With stack size 4 and position 1, two pops leave 2. A
            // stack already that small is left alone.
            while (this.fragment.getViewModel().getPathStack().size() > position + 1) {
                this.fragment.getViewModel().getPathStack().pop();
            }

            this.fragment.getViewModel().refresh();
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> spinner) {
    }
}
