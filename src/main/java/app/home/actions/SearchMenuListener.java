/*
 * Keeps the home fragment's search flag and query in step with the search action view. Expanding
 * marks search open and hands off to the fragment; collapsing marks it closed, drops the query and
 * reloads. Each callback logs a trace of its argument, times its body with the wall clock and logs
 * the elapsed time on exit.
 */
package app.home.actions;

import android.view.MenuItem;

import co.jalvanor.writer.ui.home.HomeFragment;

import timing.MethodTimer;
import trace.TraceBuilder;

/**
 * Handles the expansion and collapse of the search menu item.
 */

public final class SearchMenuListener implements MenuItem.OnActionExpandListener {

    public final HomeFragment fragment;

    public SearchMenuListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onMenuItemActionCollapse(MenuItem item) {
        TraceBuilder trace = new TraceBuilder("HomeFragment$setupSearchMenu$1", "onMenuItemActionCollapse");
        trace.addArgument("item", item);
        trace.log();

        final long startTime = System.currentTimeMillis();
        {
            fragment.isSearchOpen = false;
            // Closing the search clears the query and reloads the list
            final long searchCloseStart = System.currentTimeMillis();
            // The query is cleared before refresh, so the reload runs without the old search term.
            this.fragment.getViewModel().setQuery(null);
            this.fragment.getViewModel().refresh();
            MethodTimer.logExit("HomeFragment", "onSearchClose", System.currentTimeMillis() - searchCloseStart, "void");
        }
        MethodTimer.logExit("HomeFragment$setupSearchMenu$1", "onMenuItemActionCollapse", System.currentTimeMillis() - startTime, true);

        // Returning true lets the menu item go on to collapse; false would keep the search view
        // expanded.
        return true;
    }

    @Override
    public final boolean onMenuItemActionExpand(MenuItem item) {
        TraceBuilder trace = new TraceBuilder("HomeFragment$setupSearchMenu$1", "onMenuItemActionExpand");
        trace.addArgument("item", item);
        trace.log();

        final long startTime = System.currentTimeMillis();
        {
            fragment.isSearchOpen = true;
            HomeFragment.onSearchOpen(this.fragment);
        }
        MethodTimer.logExit("HomeFragment$setupSearchMenu$1", "onMenuItemActionExpand", System.currentTimeMillis() - startTime, true);

        return true;
    }

}
