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

				// Find first non-blank char (x) starting from beginning
				// Find last non-blank char (y) starting from end
				int x = 0;
				int y = displayName.length() - 1;
				boolean foundX = false;

				// Scan forward for x first, then backward for y
				// Exit early if x and y "cross paths"
				while (x <= y) {
					// Check x, or y if x has already been found
					char ch = displayName.charAt(foundX ? y : x);
					boolean whiteSpace = ch <= ' '; // control characters and space

					if (!foundX) {
						// Haven't found non-blank char yet
						if (!whiteSpace)
							foundX = true; // Mark found and don't increment
						else x++;
					} else {
						// X already found, still looking for Y
						if (!whiteSpace) break;  // Exit while loop early
						else y--;
					}
				}
				// This matches String.trim: chars up to ' ' are cut from both ends, so "  a b\n"
				// gives "a b". All-blank input gives "" and fails below.
				displayName = displayName.subSequence(x, y + 1).toString();

				if (!TextUtils.isEmpty(displayName)) {
					// Documents get the .md extension, folders keep the plain name
					if (!file.isDirectory()) displayName += ".md";


					String currentName = file.getName();
					int n = displayName.length() - 1;
					boolean b = false;
					x = 0;

					while (x <= n) {
						int ch = displayName.charAt(b ? n : x);
						boolean whiteSpace = ch <= ' '; // control characters and space
						if (!b) {
							// Haven't found non-blank char yet
							if (!whiteSpace)
								b = true; // Mark found and don't increment
							else x++;
						} else {
							// X already found, still looking for Y
							if (!whiteSpace) break;  // Exit while loop early
							else n--;
						}
					}
					displayName = displayName.subSequence(x, n + 1).toString();
					// Renaming to the current name changes nothing and still counts as success.
					if (!TextUtils.equals(currentName, displayName)) {
						File newFile = new File(file.getParent(), displayName);
						currentName = file.getName();
						boolean caseChangeOnly = currentName == null ? false : currentName.equalsIgnoreCase(displayName);
						// A case-only change, e.g. "Notes" to "notes", is attempted even when the
						// target reports as existing, as on case-insensitive storage.
						if (caseChangeOnly || !newFile.exists()) {
							Object value = file.getAbsolutePath();
							try {
								if (file.renameTo(newFile)) {
									Intrinsics.checkNotNullExpressionValue(value, "oldPath");
									String pathRecents = String.format(Locale.US, "%s://%s", "local", value);
									Intrinsics.checkNotNullExpressionValue(pathRecents, "format(locale, format, *args)");
									SharedPreferences recentsPreferences = context.getSharedPreferences("doc_state", Context.MODE_PRIVATE);
									Intrinsics.checkNotNullExpressionValue(recentsPreferences, "context.getSharedPrefere\u2026CE, Context.MODE_PRIVATE)");
									recentsPreferences.edit().remove(pathRecents).apply();
								} else success = false;
							} catch (Exception e) {
								success = false;
							}
						} else success = false;
					}
				} else success = false;

				// Posted to the main handler so the toast or refresh runs on the UI thread.
				RenameResultRunnable runnableSuccess = new RenameResultRunnable(success, fragment, context);
				MainHandlerHolder.mainHandler.post((Runnable) runnableSuccess);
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
