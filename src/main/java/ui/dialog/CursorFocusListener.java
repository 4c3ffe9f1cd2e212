package ui.dialog;

import android.view.View;

import databinding.EditorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class CursorFocusListener implements View.OnFocusChangeListener {
	public final DocEditorFragment host;

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		DocEditorFragment host = this.host;
		Intrinsics.checkNotNullParameter(host, "this$0");
		// The first focus change only increments focusChangeCount. After that, the cursor is visible
		// exactly while the edit text has focus.
		if (host.focusChangeCount > 0) {
			EditorBinding binding = host.getBinding();
			Intrinsics.checkNotNull(binding);
			binding.contentTextView.setCursorVisible(hasFocus);
		} else {
			host.focusChangeCount++;
		}
	}

	public CursorFocusListener(DocEditorFragment host) {
		super();
		this.host = host;
	}
}
