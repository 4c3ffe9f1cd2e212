package ui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import kotlin.jvm.internal.Intrinsics;

public final class BottomSheetShowListener implements DialogInterface.OnShowListener {

	public final Dialog dialog;

	@Override
	public final void onShow(DialogInterface dialogInterface) {

		Dialog dialog = this.dialog;
		Intrinsics.checkNotNullParameter(dialog, "$dialog");

		// Runs in onShow, after the dialog's views exist, so findViewById can locate the sheet
		// view.
		BottomSheetBehavior behaviorDoc = BottomSheetBehavior.from(dialog.findViewById(2131361969));

		behaviorDoc.setState(3);
	}

	public BottomSheetShowListener(Dialog dialog) {
		this.dialog = dialog;
	}
}
