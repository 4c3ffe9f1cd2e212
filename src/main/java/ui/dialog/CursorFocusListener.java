package ui.dialog;

import android.view.View;

import databinding.EditorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class CursorFocusListener implements View.OnFocusChangeListener {
	public final DocEditorFragment host;

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		DocEditorFragment host = this.host;
		boolean logged = DocEditorFragment.keyboardLogged;
		Intrinsics.checkNotNullParameter(host, "this$0");
		// The first focus change only increments syncCount. After that, the cursor is visible
		// exactly while the edit text has focus.
		if (host.syncCount > 0) {
			EditorBinding viewBinding = host.getBinding();
			Intrinsics.checkNotNull(viewBinding);
			viewBinding.contentTextView.setCursorVisible(hasFocus);
		} else {
			host.syncCount++;
		}
	}

	public CursorFocusListener(DocEditorFragment host) {
		super();
		this.host = host;
	}
}
