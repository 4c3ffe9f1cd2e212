/*
 * Brings up the soft keyboard on a field by focusing the field and then asking the input method
 * manager.
 */
package ui.dialog;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/** Keyboard helper of the dialogs. */
public final class KeyboardUtils {
    /** Focuses the field and asks for the soft keyboard. */
    public static void showKeyboard(EditText editText) {
        // showSoftInput acts on the focused view, so focus comes first. SHOW_IMPLICIT lets the
        // system decline the request, and a missing manager simply skips it.
        editText.requestFocus();
        InputMethodManager manager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
