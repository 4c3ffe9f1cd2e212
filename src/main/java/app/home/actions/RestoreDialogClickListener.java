/*
 * Handles the restore dialog's list rows and its confirm button. Picking a row stores that
 * backup's name in a holder shared with the confirm button's listener, and confirming reads the
 * name back and starts the restore. The restore updates the view state first, runs as a coroutine
 * in the view model's scope and refreshes the list when that coroutine ends.
 */
package app.home.actions;

import android.content.Context;
import android.content.DialogInterface;

import analytics.AnalyticsLogger;
import androidx.lifecycle.ViewModelKt;
import co.jalvanor.writer.ui.home.HomeFragment;
import timing.MethodTimer;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Ref;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.flow.MutableStateFlow;
import trace.TraceBuilder;

import java.util.ArrayList;

public final class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    // 0: a backup file was picked, otherwise: restore confirmed
    public final int type;
    /**
     * Shared with the other listener of the same dialog; it holds the chosen backup file name as a
     * String.
     */
    public final Ref.ObjectRef<Object> selectedFileHolder;
    public final Object argument;

    public RestoreDialogClickListener(Ref.ObjectRef<Object> selectedFileHolder, Object argument, int type) {
        this.type = type;
        this.selectedFileHolder = selectedFileHolder;
        this.argument = argument;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0: {
                Ref.ObjectRef<Object> selectedFileHolder = this.selectedFileHolder;
                ArrayList<?> files = (ArrayList<?>) this.argument;
                // which is the tapped row's index into the names list, in the order listFiles
                // returned the files.
                Object object = files.get(which);
                selectedFileHolder.element = object;
                return;
            }
            default: {
                Ref.ObjectRef<Object> selectedFileHolder = this.selectedFileHolder;
                HomeFragment homeFragment = (HomeFragment) this.argument;
                // Holds the name stored by the row listener, or the first name if no row was
                // tapped.
                String fileName = (String) selectedFileHolder.element;
                dialog.dismiss();
                HomeViewModel homeViewModel = homeFragment.getViewModel();
                Context context = homeFragment.requireContext();
                TraceBuilder traceBuilder = new TraceBuilder("HomeViewModel", "restore");
                traceBuilder.addArgument("context", context);
                traceBuilder.addArgument("fileName", fileName);
                traceBuilder.log();
                long startTime = System.currentTimeMillis();
                MutableStateFlow<HomeViewState> uiState = homeViewModel.getUiState();
                // The state's first field is set to true on a copy before the coroutine starts, so
                // observers see the change without waiting for the restore.
                uiState.setValue(HomeViewState.copy(uiState.getValue(), true, null, null, null, 14));
                // The job's completion handler runs on success, failure or cancellation alike, so
                // a refresh follows every outcome.
                BuildersKt.launch(
                        ViewModelKt.getViewModelScope(homeViewModel),
                        EmptyCoroutineContext.INSTANCE,
                        CoroutineStart.DEFAULT,
                        (scope, continuation) -> RestoreCoroutineKt.restore(context, fileName, continuation)
                ).invokeOnCompletion(cause -> {
                    // the list reloads once the restore has finished
                    homeViewModel.refresh();
                    return Unit.INSTANCE;
                });
                // As on the backup path, the timer covers only launching the restore.
                MethodTimer.logExit(
                        "HomeViewModel",
                        "restore",
                        System.currentTimeMillis() - startTime,
                        "void"
                );
                AnalyticsLogger.INSTANCE.logEvent(
                        "action_restore",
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
