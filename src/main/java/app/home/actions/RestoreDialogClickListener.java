package app.home.actions;

import android.content.Context;
import android.content.DialogInterface;

import analytics.AnalyticsLogger;
import app.flow.MutableState;
import co.jalvanor.writer.ui.home.HomeFragment;
import coroutines2.CoroutineUtils;
import ref.SelectedFileHolder;
import trace.TraceBuilder;
import viewmodel.ViewModelScopes;

import java.util.ArrayList;

/**
 * Shared by the backup picker and the confirm button; what file holds depends on type.
 */
public final class RestoreDialogClickListener implements DialogInterface.OnClickListener {
    // 0: a backup file was picked, otherwise: restore confirmed
    public final int type;
    public final SelectedFileHolder selectedFileHolder;
    /**
     * An ArrayList of choices when type is 0, the HomeFragment otherwise; the casts in onClick
     * rely on this.
     */
    public final Object file;

    public RestoreDialogClickListener(SelectedFileHolder selectedFileHolder, Object file, int type) {
        this.type = type;
        this.selectedFileHolder = selectedFileHolder;
        this.file = file;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.type) {
            case 0: {
                SelectedFileHolder selectedFileHolder = this.selectedFileHolder;
                ArrayList<?> files = (ArrayList<?>) this.file;
                // which must index into the list. This branch does not dismiss the dialog.
                Object object = files.get(which);
                selectedFileHolder.value = object;
                return;
            }
            default: {
                SelectedFileHolder selectedFileHolder = this.selectedFileHolder;
                HomeFragment homeFragment = (HomeFragment) this.file;
                // Reads the pick stored by the type-0 listener that shares this holder; with no
                // pick it is whatever value the holder had before.
                String fileName = (String) selectedFileHolder.value;
                dialog.dismiss();
                HomeViewModel homeViewModel = homeFragment.getViewModel();
                Context context = homeFragment.requireContext();
                TraceBuilder traceBuilder = new TraceBuilder("HomeViewModel", "restore");
                traceBuilder.putArg("context", context);
                traceBuilder.putArg("fileName", fileName);
                traceBuilder.start();
                long startTime = System.currentTimeMillis();
                MutableState<HomeViewState> uiState = homeViewModel.uiState;
                // The state changes before the coroutine is launched, so observers see it first.
                uiState.setValue(HomeViewState.copy$default(uiState.getValue(), true, null, null, null, 14));
                CoroutineUtils.launch$default(
                        ViewModelScopes.getViewModelScope(homeViewModel),
                        null,
                        0,
                        new RestoreCoroutine(context, fileName, null),
                        3,
                        null
                );
                // refresh is called straight after the launch call returns, on this thread.
                homeViewModel.refresh();
                CoroutineUtils.logTiming(
                        "HomeViewModel",
                        "restore",
                        System.currentTimeMillis() - startTime,
                        "void"
                );
                AnalyticsLogger.logEvent$default(
                        AnalyticsLogger.INSTANCE,
                        "action_restore",
                        null,
                        null,
                        null,
                        null,
                        30
                );
                return;
            }
        }
    }
}
