/*
 * Runnable that focuses a dialog's name field and raises the soft keyboard; it accepts either of
 * the two dialogs that own such a field.
 */
package co.jalvanor.writer.ui.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

/** Focuses a dialog's name field and shows the keyboard. */
final class ShowKeyboardRunnable implements Runnable {
    private final Fragment fragment;
    private final EditText nameInput;

    ShowKeyboardRunnable(AddFolderFragment fragment) {
        this.fragment = fragment;
        // The field is captured once, so the fragment's nameInput must already be set when this is
        // built; a null field makes run do nothing.
        this.nameInput = fragment.nameInput;
    }

    ShowKeyboardRunnable(RenameFragment fragment) {
        this.fragment = fragment;
        this.nameInput = fragment.nameInput;
    }

    @Override
    public void run() {
        // Skips the work when the fragment has lost its activity, as when the dialog closed before
        // this ran.
        if (nameInput != null && fragment.getActivity() != null) {
            nameInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(nameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
