/*
 * Handles the confirm button of several dialogs, choosing the action by mode: 0 adds a folder, 1
 * deletes a file, 2 moves a file or folder, 3 renames, and any other value saves font settings.
 * The owner is cast to the dialog type for that mode, so the mode and owner given to the
 * constructor must agree or onClick throws ClassCastException. Modes 0 to 2 launch their file work
 * as a coroutine, rename runs on a one-off executor thread, and each file action then logs an
 * analytics event.
 */
package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LifecycleOwnerKt;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import analytics.AnalyticsLogger;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActionClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final Object owner;

	public ActionClickListener(DialogFragment dialog, int mode) {
		this.mode = mode;
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		switch (mode) {
			case 0: {
				AddFolderFragment fragment = (AddFolderFragment) owner;
				EditText editText = fragment.editText;
				if (editText != null) {
					String title = editText.getText().toString();
					String folder = fragment.parentPath;
					// The activity's lifecycle scope is used, so the job keeps running after this
					// dialog is dismissed and is cancelled only when the activity is destroyed.
					BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.requireActivity()), EmptyCoroutineContext.INSTANCE,
							CoroutineStart.DEFAULT, (scope, continuation) -> new AddFolderTask(fragment, folder, title).invoke(continuation));

					AnalyticsLogger.INSTANCE.logEvent("folder_action", "add", null, null, null);
					return;
				} else {
					// Reached when editText was never set. This throws
					// UninitializedPropertyAccessException naming the property, so the throw null
					// after it never runs.
					Intrinsics.throwUninitializedPropertyAccessException("editText");
					throw null;
				}
			}

			case 1: {
				DeleteDialogFragment fragment = (DeleteDialogFragment) owner;
				File file = fragment.file;
				BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.requireActivity()), EmptyCoroutineContext.INSTANCE,
						CoroutineStart.DEFAULT, (scope, continuation) -> new DeleteFileTask(fragment, file).invoke(continuation));

				// Logged as folder_action for a directory and doc_action otherwise, whether or not
				// the delete later succeeds.
				if (fragment.file.isDirectory()) {
					AnalyticsLogger.INSTANCE.logEvent("folder_action", "del", null, null, null);
					return;
				} else {
					AnalyticsLogger.INSTANCE.logEvent("doc_action", "del", null, null, null);

					return;
				}
			}

			case 2: {
				MoveFragment fragment = (MoveFragment) owner;

				String currentPath = fragment.currentPath;
				// Only a known destination path starts the move, but the event below is logged
				// either way.
				if (currentPath != null) {
					File file = fragment.folder;
					BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(fragment.requireActivity()), EmptyCoroutineContext.INSTANCE,
							CoroutineStart.DEFAULT, (scope, continuation) -> MoveFileCoroutineKt.moveFileOrFolder(fragment, file, currentPath, continuation));
				}
				if (fragment.folder.isDirectory()) {
					AnalyticsLogger.INSTANCE.logEvent("folder_action", "move", null, null, null);
					return;
				} else {
					AnalyticsLogger.INSTANCE.logEvent("doc_action", "move", null, null, null);
					return;
				}
			}

			case 3: {
				RenameDialog fragment = (RenameDialog) owner;
				String newName = fragment.editText.getText().toString();
				File file = fragment.folder;
				final Context context = fragment.requireContext();
				// Created now, while the dialog is attached: the result is posted after it is gone.
				fragment.getViewModel();
				ExecutorService executor = Executors.newSingleThreadExecutor();
				executor.execute(new FileTaskRunnable(fragment,
						newName, file, context, 0));
				// Its thread ends once the rename has run.
				executor.shutdown();

				if (fragment.folder.isDirectory()) {
					AnalyticsLogger.INSTANCE.logEvent("folder_action", "rename", null, null, null);
					return;
				} else {
					AnalyticsLogger.INSTANCE.logEvent("doc_action", "rename", null, null, null);
					return;
				}
			}

			// Any mode other than 0 to 3 lands here and expects the owner to be a
			// FontSettingsDialog.
			default:
				FontSettingsDialog fragment = (FontSettingsDialog) owner;
				fragment.saveSettings();
		}

	}
}
