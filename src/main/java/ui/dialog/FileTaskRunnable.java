package ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.File;
import java.util.Locale;
import java.util.Objects;

import app.util.MainHandlerHolder;
import kotlin.jvm.internal.Intrinsics;
import scheduling.ScheduleEventSection;

/**
 * Background task. Mode 0 renames a file for RenameDialog; any other mode dispatches an event to a
 * transport backend. The untyped fields are cast per mode, so constructor arguments must match the
 * mode.
 */
public final class FileTaskRunnable implements Runnable {
	public final int mode;
	public final Object owner;
	public final Object file;
	public final Object context;
	public final Object value;

	@Override
	public final void run() {

		switch (mode) {
			case 0: {
				RenameDialog fragment = (RenameDialog) owner;
				String displayName = (String) value;
				File file = (File) this.file;
				Context context = (Context) this.context;
				boolean success = true;
				Intrinsics.checkNotNullParameter(fragment, "this$0");
				Intrinsics.checkNotNullParameter(displayName, "$displayName");
				Intrinsics.checkNotNullParameter(file, "$file");
				Intrinsics.checkNotNullParameter(context, "$context");

				// Find first non-blank char (start) starting from beginning
				// Find last non-blank char (end) starting from end
				int start = 0;
				int end = displayName.length() - 1;
				boolean startFound = false;

				// Scan forward for start first, then backward for end
				// Exit early if start and end "cross paths"
				while (start <= end) {
					// Check start, or end if start has already been found
					char ch = displayName.charAt(startFound ? end : start);
					boolean whiteSpace = ch <= ' '; // control characters and space

					if (!startFound) {
						// Haven't found non-blank char yet
						if (!whiteSpace)
							startFound = true; // Mark found and don't increment
						else start++;
					} else {
						// Start already found, still looking for end
						if (!whiteSpace) break;  // Exit while loop early
						else end--;
					}
				}
				// This matches String.trim: chars up to ' ' are cut from both ends, so "  a b\n"
				// gives "a b". All-blank input gives "" and fails below.
				displayName = displayName.subSequence(start, end + 1).toString();

				if (!TextUtils.isEmpty(displayName)) {
					// Documents get the .md extension, folders keep the plain name
					if (!file.isDirectory()) displayName += ".md";


					String currentName = file.getName();
					int trimEnd = displayName.length() - 1;
					boolean trimStartFound = false;
					start = 0;

					while (start <= trimEnd) {
						int ch = displayName.charAt(trimStartFound ? trimEnd : start);
						boolean whiteSpace = ch <= ' '; // control characters and space
						if (!trimStartFound) {
							// Haven't found non-blank char yet
							if (!whiteSpace)
								trimStartFound = true; // Mark found and don't increment
							else start++;
						} else {
							// Start already found, still looking for the end
							if (!whiteSpace) break;  // Exit while loop early
							else trimEnd--;
						}
					}
					displayName = displayName.subSequence(start, trimEnd + 1).toString();
					// Renaming to the current name changes nothing and still counts as success.
					if (!TextUtils.equals(currentName, displayName)) {
						File newFile = new File(file.getParent(), displayName);
						currentName = file.getName();
						boolean caseChangeOnly = currentName == null ? false : currentName.equalsIgnoreCase(displayName);
						// A case-only change, e.g. "Notes" to "notes", is attempted even when the
						// target reports as existing, as on case-insensitive storage.
						if (caseChangeOnly || !newFile.exists()) {
							Object oldPath = file.getAbsolutePath();
							try {
								if (file.renameTo(newFile)) {
									Intrinsics.checkNotNullExpressionValue(oldPath, "oldPath");
									String stateKey = String.format(Locale.US, "%s://%s", "local", oldPath);
									Intrinsics.checkNotNullExpressionValue(stateKey, "format(locale, format, *args)");
									SharedPreferences docState = context.getSharedPreferences("doc_state", Context.MODE_PRIVATE);
									Intrinsics.checkNotNullExpressionValue(docState, "context.getSharedPrefere\u2026CE, Context.MODE_PRIVATE)");
									docState.edit().remove(stateKey).apply();
								} else success = false;
							} catch (Exception e) {
								success = false;
							}
						} else success = false;
					}
				} else success = false;

				// Posted to the main handler so the toast or refresh runs on the UI thread.
				RenameResultRunnable result = new RenameResultRunnable(success, fragment, context);
				MainHandlerHolder.mainHandler.post(result);
				break;
			}

			default: {

				scheduling.DefaultScheduler dispatcher = (scheduling.DefaultScheduler) this.owner;

				transport.TransportContext sendRequest = (transport.TransportContext) this.value;
				transportapi.TransportScheduleCallback callback = (transportapi.TransportScheduleCallback) this.file;
				transport.EventInternal event = (transport.EventInternal) this.context;

				Objects.requireNonNull(dispatcher);
				try {
					// An unregistered backend name is reported to callback as
					// IllegalArgumentException instead of being thrown.
					backends.TransportBackend backend = dispatcher.backendRegistry.get(sendRequest.getBackendName());
					if (backend == null) {
						String errMsg = String.format("Transport backend '%s' is not registered", sendRequest.getBackendName());
						dispatcher.logger.warning(errMsg);
						callback.onSchedule(new IllegalArgumentException(errMsg));
					} else {
						event = backend.decorate(event);
						// The event passes through the backend before being scheduled, and
						// callback then receives null.
						dispatcher.guard.runCriticalSection(new ScheduleEventSection(dispatcher, sendRequest, event, 1));
						callback.onSchedule(null);
					}
				} catch (Exception e) {
					dispatcher.logger.warning("Error scheduling event " + e.getMessage());
					callback.onSchedule(e);
				}
				break;
			}
		}
	}

	public FileTaskRunnable(Object owner, Object value, Object file, Object context, int mode) {
		this.mode = mode;
		this.owner = owner;
		this.value = value;
		this.file = file;
		this.context = context;
	}
}
