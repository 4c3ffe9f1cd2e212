/*
 * Applies a submitted search: it stores the query in the fragment's view model, takes focus off
 * the search view, reloads the list and records an analytics event, with trace and timing logs
 * around the work.
 */
package app.home.actions;

import androidx.appcompat.widget.SearchView;

import co.jalvanor.writer.ui.home.HomeFragment;

import analytics.AnalyticsLogger;
import timing.MethodTimer;
import trace.TraceBuilder;

/**
 * Listens for the submitted search and refreshes the search results.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {

    public final HomeFragment fragment;

    public SearchQueryListener(HomeFragment fragment) {
        this.fragment = fragment;
    }

    // From SearchView.OnQueryTextListener
    @Override
    public final boolean onQueryTextChange(String newText) {
        // Returning false leaves each keystroke to the search view's default handling, so the list
        // changes only on submit.
        return false;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        TraceBuilder trace = new TraceBuilder("HomeFragment$setupSearchMenu$2$1", "onQueryTextSubmit");
        trace.addArgument("query", query);
        trace.log();

        final long startTime = System.currentTimeMillis();
        {
            fragment.getViewModel().setQuery(query);
            SearchView searchView = fragment.searchView;

            searchView.clearFocus();
            // The setQuery call above must run first, since refresh reloads using the stored
            // query.
            fragment.getViewModel().refresh();
            AnalyticsLogger.INSTANCE.logEvent("home_action", "search_clk", null, null, null);
        }

        MethodTimer
                .logExit("HomeFragment$setupSearchMenu$2$1", "onQueryTextSubmit", System.currentTimeMillis() - startTime, true);

        return true;
    }
}
