package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import androidx.fragment.app.k_2;

import java.io.File;
import java.util.concurrent.Executors;

import analytics.AnalyticsLogger;
import app.eventloop.y;

/**
 * One dialog click handler shared by several dialogs. The mode picks the action, and owner must be
 * the fragment type that mode casts to, or the cast throws ClassCastException.
 */
public final class ActionClickListener implements DialogInterface.OnClickListener {
	public final int mode;
	public final Object owner;

	public ActionClickListener(k_2 dialog, int mode) {
		this.mode = mode;
		this.owner = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {

		// Modes 0 to 3 add, delete, move and rename. Any other mode saves font settings.
		switch (mode) {
			case 0: {
				AddFolderFragment fragment = (AddFolderFragment) owner;
				EditText editText = fragment.editText;
				if (editText != null) {
					String title = editText.getText().toString();
					String folder = fragment.parentPath;
					b4.e_2.q(g4.b_2.o(fragment), null, 0,
							new AddFolderTask(fragment, folder, title, null),
							3, null);

					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "folder_action", "add", null, null, null, 28);
					return;
				} else {
					// A null editText ends here with an exception, so nothing is added or logged.
					y.C("editText");
					throw null;
				}
			}

			case 1: {
				DeleteDialogFragment fragment = (DeleteDialogFragment) owner;
				File file = fragment.file;
				b4.e_2.q(g4.b_2.o(fragment), null, 0,
						new DeleteFileTask(fragment, file, null),
						3, null);

				// The analytics category is chosen after the task is handed off: folder_action for
				// directories, doc_action for files.
				if (fragment.file.isDirectory()) {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "folder_action", "del", null, null, null, 28);
					return;
				} else {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "doc_action", "del", null, null, null, 28);

					return;
				}
			}

			case 2: {
				MoveDialogFragment fragment = (MoveDialogFragment) owner;

				String currentPath = fragment.currentPath;
				// With no currentPath no move task is created, but the move event is still logged
				// below.
				if (currentPath != null) {
					File file = fragment.folder;
					b4.e_2.q(g4.b_2.o(fragment), null, 0,
							new MoveFileCoroutine(fragment, file, currentPath, null),
							3, null);
				}
				if (fragment.folder.isDirectory()) {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "folder_action", "move", null, null, null, 28);
					return;
				} else {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "doc_action", "move", null, null, null, 28);
					return;
				}
			}

			case 3: {
				RenameDialog fragment = (RenameDialog) owner;
				String newName = fragment.editText.getText().toString();
				File file = fragment.folder;
				// Rename goes to a new single-thread executor, while the other modes hand a task
				// object to the same helper.
				final Context context = fragment.m0();
				Executors.newSingleThreadExecutor().execute(new FileTaskRunnable(fragment,
						newName, file, context, 0));

				if (fragment.folder.isDirectory()) {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "folder_action", "rename", null, null, null, 28);
					return;
				} else {
					AnalyticsLogger.logEvent(AnalyticsLogger.INSTANCE, "doc_action", "rename", null, null, null, 28);
					return;
				}
			}

			default:
				FontSettingsDialog fragment = (FontSettingsDialog) owner;
				fragment.saveSettings();
		}

	}
}
