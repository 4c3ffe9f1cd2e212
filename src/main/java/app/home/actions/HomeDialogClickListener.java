/*
 * Reacts to choices in the home screen's sort and backup dialogs: the type picks between applying
 * a new sort order and starting a backup, and both paths dismiss the dialog first. A sort change
 * is saved in the view model and in the default preferences, and the list is refreshed. A backup
 * is launched as a coroutine in the view model's scope, with a trace, a timer and an analytics
 * event around the launch.
 */
package app.home.actions;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import analytics.AnalyticsLogger;
import app.init.SortOptions;
import co.jalvanor.writer.ui.home.HomeFragment;
import androidx.lifecycle.ViewModelKt;
import timing.MethodTimer;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import trace.TraceBuilder;

public final class HomeDialogClickListener implements DialogInterface.OnClickListener {
    // 0: sort order chosen, otherwise: backup confirmed
    public final int type;
    public final HomeFragment fragment;

    public HomeDialogClickListener(HomeFragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0: {
                HomeFragment homeFragment = this.fragment;
                dialog.dismiss();
                // Picking the order already in use only closes the dialog; nothing is saved,
                // refreshed or logged.
                if (homeFragment.getViewModel().sortOrder != which) {
                    HomeViewModel homeViewModel = homeFragment.getViewModel();
                    homeViewModel.sortOrder = which;
                    Application application = homeViewModel.getApplication();
                    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(application);
                    // The choice is stored under doc_sort, and which serves both as the stored
                    // value and as the index into SORT_NAMES for the analytics event.
                    sharedPreferences.edit().putInt("doc_sort", which).apply();
                    homeViewModel.refresh();
                    AnalyticsLogger.INSTANCE.logEvent(
                            "action_sort",
                            SortOptions.SORT_NAMES.get(which),
                            null,
                            null,
                            null
                    );
                }
                return;
            }
            default: {
                HomeFragment homeFragment = this.fragment;
                dialog.dismiss();
                HomeViewModel homeViewModel = homeFragment.getViewModel();
                Context context = homeFragment.requireContext();
                TraceBuilder traceBuilder = new TraceBuilder("HomeViewModel", "backup");
                traceBuilder.addArgument("context", context);
                traceBuilder.log();
                long startTime = System.currentTimeMillis();
                // launch returns once the coroutine is scheduled, so the timer below measures
                // starting the backup, not the backup itself; the job is cancelled if the view
                // model is cleared.
                BuildersKt.launch(
                        ViewModelKt.getViewModelScope(homeViewModel),
                        EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT,
                        (scope, continuation) -> BackupCoroutineKt.backupCoroutine(context, continuation)
                );
                MethodTimer.logExit(
                        "HomeViewModel",
                        "backup",
                        System.currentTimeMillis() - startTime,
                        "void"
                );
                AnalyticsLogger.INSTANCE.logEvent(
                        "action_backup",
                        null,
                        null,
                        null,
                        null
                );
                return;
            }
        }
    }
}
