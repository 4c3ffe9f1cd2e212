/*
 * Navigates the move dialog's folder list. A tapped entry's title is joined to the current path,
 * or ".." steps to the parent, and the loader is then restarted to list the new folder.
 */
package ui.dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import java.io.File;

import app.document.Document;
import kotlin.jvm.internal.Intrinsics;
import trace.TraceBuilder;

public final class FolderItemClickListener implements AdapterView.OnItemClickListener {
	public final MoveFragment fragment;

	@Override
	public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		MoveFragment fragment = this.fragment;
		String it = null;
		Intrinsics.checkNotNullParameter(fragment, "this$0");
		ArrayAdapter adapter = fragment.adapter;
		if (adapter != null) {
			Object item = adapter.getItem(position);
			if (item != null) {
				it = ((Document) item).getTitle();
				if (it != null) {
					String parentFolder = fragment.currentPath;

					TraceBuilder trace = new TraceBuilder("FolderHelper", "getFolderPath");
					trace.addArgument("parentFolder", parentFolder);
					trace.addArgument("subFolderName", it);
					trace.log();

					long startTime = System.currentTimeMillis();
					String folder = null;
					// Example: with currentPath /a/b, tapping c gives /a/b/c and tapping .. gives
					// /a. At a root with no parent, .. falls through and is joined like a name.
					if (parentFolder != null && Intrinsics.areEqual(it, "..")) {
						folder = (new File(parentFolder)).getParent();
					}

					if (folder == null) {
						File file = new File(parentFolder, it);
						folder = file.getAbsolutePath();
						Intrinsics.checkNotNullExpressionValue(folder, "folder.absolutePath");
					}
					timing.MethodTimer.logExitSince(startTime, "FolderHelper", "getFolderPath", folder);

					fragment.currentPath = folder;
				}
			}
		}
		// Runs even when no item or title was found, which reloads the unchanged path.
		fragment.restartLoader();
	}

	public FolderItemClickListener(MoveFragment fragment) {
		this.fragment = fragment;
	}
}
