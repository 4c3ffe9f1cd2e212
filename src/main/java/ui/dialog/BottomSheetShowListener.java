/*
 * Opens a bottom sheet dialog fully expanded as soon as it is shown, by finding the Material sheet
 * container inside the dialog and setting its behavior's state.
 */
package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import co.jalvanor.writer.R;
import kotlin.jvm.internal.Intrinsics;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

	public final Dialog dialog;

	@Override
	public final void onShow(DialogInterface dialogInterface) {

		Dialog dialog = this.dialog;
		Intrinsics.checkNotNullParameter(dialog, "$dialog");

		BottomSheetBehavior behavior = BottomSheetBehavior.from(dialog.findViewById(R.id.design_bottom_sheet));

		behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
	}

	public BottomSheetShowListener(Dialog dialog) {
		this.dialog = dialog;
	}
}
