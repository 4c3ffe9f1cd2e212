/*
 * Serves both the extension buttons and the keys inside their popups. A view that has a keyboard
 * layout opens it, and any other text view types its text.
 */
package co.jalvanor.writer.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The extension keyboard: an extension button opens its row of keys in a popup; a key types its
 * text into the editor and closes the popup.
 */
final class KeyboardClickListener implements View.OnClickListener {
    private final DocEditorFragment fragment;

    KeyboardClickListener(DocEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // -1 marks a view with no keyboard layout, meaning a key rather than an extension button.
        int layout = fragment.keyboardLayoutFor(v);
        if (layout != -1) {
            ViewGroup keys = (ViewGroup) LayoutInflater.from(v.getContext()).inflate(layout, null);
            for (int i = 0; i < keys.getChildCount(); i++) {
                // Keys reuse this listener, so their taps come back here and take the typing
                // branch.
                keys.getChildAt(i).setOnClickListener(this);
            }
            // Stored on the fragment so that a key tap and the outside-touch listener can dismiss
            // the open popup.
            fragment.keyboardPopup = new PopupWindow(keys, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            fragment.keyboardPopup.setOutsideTouchable(true);
            fragment.keyboardPopup.showAsDropDown(v);
        } else if (v instanceof TextView) {
            fragment.insertText(((TextView) v).getText().toString(), 0);
            if (fragment.keyboardPopup != null) {
                fragment.keyboardPopup.dismiss();
            }
        }
    }
}
