package ui.dialog;

import android.content.Context;
import android.widget.Toast;

import app.home.actions.HomeViewModel;
import app.eventloop.y;

/**
 * Posted to the main handler by the rename task. Success refreshes the activity-shared
 * HomeViewModel; failure shows a short toast.
 */
public final class RenameResultRunnable implements Runnable {
	public final boolean success;
	public final RenameDialog owner;
	public final Context context;

	@Override
	public final void run() {
		boolean success = this.success;
		RenameDialog owner = this.owner;
		Context context = this.context;
		y.j(owner, "this$0");
		y.j(context, "$context");
		if (success) {
			((HomeViewModel) owner.viewModel.getValue()).refresh();
		} else {
			Toast.makeText(context, 2131951861, Toast.LENGTH_SHORT).show();
		}
	}

	public RenameResultRunnable(boolean success, RenameDialog owner, Context context) {
		this.success = success;
		this.owner = owner;
		this.context = context;
	}
}
