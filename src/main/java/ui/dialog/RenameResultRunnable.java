/*
 * Reports a rename outcome: success refreshes the HomeViewModel held by the rename dialog, and
 * failure shows a short toast using the stored context. FileTaskRunnable posts it to the main
 * handler once the rename has run.
 */
package ui.dialog;

import android.content.Context;
import android.widget.Toast;

import app.home.actions.HomeViewModel;
import co.jalvanor.writer.R;
import kotlin.jvm.internal.Intrinsics;

public final class RenameResultRunnable implements Runnable {
	public final boolean success;
	public final RenameDialog owner;
	public final Context context;

	@Override
	public final void run() {
		boolean success = this.success;
		RenameDialog owner = this.owner;
		Context context = this.context;
		Intrinsics.checkNotNullParameter(owner, "this$0");
		Intrinsics.checkNotNullParameter(context, "$context");
		if (success) {
			owner.getViewModel().refresh();
		} else {
			Toast.makeText(context, R.string.rename_failed_message, Toast.LENGTH_SHORT).show();
		}
	}

	public RenameResultRunnable(boolean success, RenameDialog owner, Context context) {
		this.success = success;
		this.owner = owner;
		this.context = context;
	}
}
