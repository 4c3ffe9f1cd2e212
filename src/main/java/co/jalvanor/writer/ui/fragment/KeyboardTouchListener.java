/*
 * Dismisses the extension keyboard popup when a touch lands outside it.
 */
package co.jalvanor.writer.ui.fragment;

import android.view.MotionEvent;
import android.view.View;

/** A touch outside the extension keyboard's popup closes it. */
final class KeyboardTouchListener implements View.OnTouchListener {
    private final DocEditorFragment fragment;

    KeyboardTouchListener(DocEditorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns true, consuming the event, only when a popup was dismissed; other touches pass
        // through to normal handling.
        if (event.getAction() == MotionEvent.ACTION_OUTSIDE && fragment.keyboardPopup != null) {
            fragment.keyboardPopup.dismiss();
            return true;
        }
        return false;
    }
}
