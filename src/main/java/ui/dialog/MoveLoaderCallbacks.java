/*
 * Feeds the move dialog's folder list through the support LoaderManager. onCreateLoader builds a
 * ParentFolderLoader for the fragment's currentPath, sorted by the comparator chosen by loaderId.
 * onLoadFinished filters the result, refills the fragment's adapter, updates the path label and
 * toggles the empty view, while onLoaderReset empties the adapter. Every callback works on views
 * held by the fragment, so setting currentPath and restarting the loader is how a new folder is
 * shown. Each callback also logs a trace entry and its duration.
 */
package ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.io.File;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import app.document.Document;
import app.document.DocumentUtils;
import app.view.FileUtils;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import kotlin.jvm.internal.Intrinsics;
import trace.TraceBuilder;

public final class MoveLoaderCallbacks implements LoaderManager.LoaderCallbacks<List<Document>> {
	public final MoveFragment fragment;
	public final Context context;
	/**
	 * Selects the sort order through DocumentUtils.comparatorFor.
	 */
	public final int loaderId;

	@Override
	public void onLoaderReset(Loader loader) {
		TraceBuilder trace = new TraceBuilder("MoveFragment$createLoaderCallbacks$1", "onLoaderReset");
		trace.addArgument("loader", loader);
		trace.log();
		long startTime = System.currentTimeMillis();
		Intrinsics.checkNotNullParameter(loader, "loader");
		ArrayAdapter adapter = this.fragment.adapter;
		if (adapter != null) {
			// Clearing the adapter drops the old entries once the loader's data is no longer
			// valid.
			adapter.clear();
			adapter.notifyDataSetChanged();
		}
		timing.MethodTimer.logExitSince(startTime, "MoveFragment$createLoaderCallbacks$1", "onLoaderReset", "void");
	}

	@Override
	public Loader<List<Document>> onCreateLoader(int id, Bundle args) {
		TraceBuilder trace = new TraceBuilder("MoveFragment$createLoaderCallbacks$1", "onCreateLoader");
		trace.addArgument("id", id);
		trace.addArgument("args", args);
		trace.log();
		long startTime = System.currentTimeMillis();

		String currentPath = this.fragment.currentPath;
		// currentPath must be set before the loader is created; a null throws NullPointerException
		// here.
		Intrinsics.checkNotNull(currentPath);
		File currentDir = new File(currentPath);

		Context cp = (this).context;
		Comparator newComparator = DocumentUtils.comparatorFor(this.loaderId);

		MoveFragment.ParentFolderLoader loader = new MoveFragment.ParentFolderLoader(cp, currentDir, newComparator);
		timing.MethodTimer.logExit("MoveFragment$createLoaderCallbacks$1", "onCreateLoader",
				System.currentTimeMillis() - startTime, loader);
		return loader;
	}

	@Override
	public void onLoadFinished(Loader loader, List data) {
		long startTime = System.currentTimeMillis();
		List list = (List) data;
		TraceBuilder trace = new TraceBuilder("MoveFragment$createLoaderCallbacks$1", "onLoadFinished");
		trace.addArgument("loader", loader);
		trace.addArgument("data", list);
		trace.log();
		long innerStartTime = System.currentTimeMillis();
		Intrinsics.checkNotNullParameter(loader, "loader");
		// Hide the folder being moved from the target list
		if (this.fragment.folder.isDirectory() && list != null) {
			String movedPath = this.fragment.folder.getAbsolutePath();
			Iterator iterator = list.iterator();
			while (iterator.hasNext()) {
				Object o = iterator.next();
				Document doc = (Document) o;
				if (TextUtils.equals(doc.getFilePath(), movedPath)) {
					iterator.remove();
					// Only the first entry whose path equals the moved folder is removed, so it is
					// not offered as its own destination.
					break;
				}
			}

		}

		ArrayAdapter adapter = this.fragment.adapter;
		if (adapter != null) {
			adapter.clear();
			if (list != null) adapter.addAll(list);
			adapter.notifyDataSetChanged();
		}

		String folderPath = this.fragment.currentPath;
		if (folderPath != null) {
			TextView pathView = this.fragment.pathView;
			if (pathView != null) {
				TraceBuilder pathTrace = new TraceBuilder("FolderHelper", "getFolderPathWithoutRootDir");
				pathTrace.addArgument("folderPath", folderPath);
				pathTrace.log();

				long pathStartTime = System.currentTimeMillis();
				String rootDir = FileUtils.getAppRootDir();
				// Paths under the app root are shown relative to it. Example: with root
				// /data/files, /data/files/notes shows as /notes and the root itself as /. Other
				// paths are shown whole.
				if (folderPath.startsWith(rootDir)) {
					folderPath = folderPath.substring(rootDir.length());

					Intrinsics.checkNotNullExpressionValue(folderPath, "this as java.lang.String).substring(startIndex)");

					if (TextUtils.isEmpty(folderPath)) {
						folderPath = "/";
					}
				}
				long dur = System.currentTimeMillis() - pathStartTime;
				timing.MethodTimer.logExit("FolderHelper", "getFolderPathWithoutRootDir", dur, folderPath);
				pathView.setText(folderPath);
			}
		}
		View emptyView = this.fragment.emptyView;
		if (emptyView != null) {
			// A null or empty list shows the empty view; INVISIBLE keeps its layout space when
			// entries exist.
			int visibility = list == null || list.isEmpty() ? View.VISIBLE : View.INVISIBLE;
			emptyView.setVisibility(visibility);
		}
		timing.MethodTimer.logExit("MoveFragment$createLoaderCallbacks$1", "onLoadFinished",
				System.currentTimeMillis() - innerStartTime, "void");
		// The first exit log times from innerStartTime, after the trace setup, and this one from
		// startTime, before it, so they differ by that setup time.
		timing.MethodTimer.logExit("MoveFragment$createLoaderCallbacks$1", "onLoadFinished",
				System.currentTimeMillis() - startTime, "void");
	}


	public MoveLoaderCallbacks(MoveFragment fragment, Context context, int loaderId) {
		super();
		this.fragment = fragment;
		this.context = context;
		this.loaderId = loaderId;
	}
}
