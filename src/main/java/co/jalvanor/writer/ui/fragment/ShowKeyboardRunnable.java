package co.jalvanor.writer.ui.fragment;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/** Focuses the new folder's name field and shows the keyboard. */
final class ShowKeyboardRunnable implements Runnable {
    private final AddFolderFragment fragment;

    ShowKeyboardRunnable(AddFolderFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.nameInput != null && fragment.getActivity() != null) {
            fragment.nameInput.requestFocus();
            InputMethodManager imm = (InputMethodManager) fragment.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(fragment.nameInput, InputMethodManager.SHOW_IMPLICIT);
        }
    }
}
