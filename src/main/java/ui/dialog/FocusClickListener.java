/*
 * Click listener whose behavior is fixed by the mode given at construction.
 */
package ui.dialog;

import android.view.View;

public final class FocusClickListener implements View.OnClickListener {
	public static final FocusClickListener CLEAR_FOCUS_LISTENER = new FocusClickListener(0);
	public static final FocusClickListener ID_LOGGER_LISTENER = new FocusClickListener(1);
	public final int mode;

	public FocusClickListener(int mode) {
		this.mode = mode;
	}

	@Override
	public final void onClick(View view) {

		switch (mode) {
			case 0: {
				// Clearing and then requesting focus lets a focusable view's focus listeners see
				// it lose and regain focus.
				view.clearFocus();
				view.requestFocus();
				break;
			}
			default: {
				view.getId();
			}


		}
	}
}
