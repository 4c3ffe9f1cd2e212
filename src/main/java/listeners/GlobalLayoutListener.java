/*
 * Decides on each layout pass whether the editor's button bar is shown. It measures the gap the
 * visible frame leaves at the bottom of the window and treats a large gap as the soft keyboard. It
 * combines that with the activity's action mode and orientation before setting the bar's
 * visibility.
 */
package listeners;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import co.jalvanor.writer.ui.DocEditorActivity;
import ui.dialog.DocEditorFragment;

/**
 * Shows the editor's button bar while the soft keyboard is open in portrait, outside action
 * modes, and hides it otherwise.
 */
public final class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DocEditorActivity activity;

    public GlobalLayoutListener(DocEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        DocEditorFragment fragment = activity.getFragment();
        // Layout passes can come before the editor fragment exists or has a view; the bar cannot
        // be reached then, so nothing changes.
        if (fragment == null || fragment.getView() == null) {
            return;
        }
        View root = activity.getBinding().getRoot();
        Rect visible = new Rect();
        root.getWindowVisibleDisplayFrame(visible);
        // The root view's height is the window height. With 2000 px and a visible frame ending at
        // 1200, the 800 px gap exceeds 500, so the keyboard counts as open.
        int height = root.getRootView().getHeight();
        // The keyboard is taken as open when it covers more than a quarter of the window.
        boolean keyboardOpen = height - visible.bottom > height / 4;
        boolean show = keyboardOpen && !activity.getInActionMode()
                && activity.getOrientation() == Configuration.ORIENTATION_PORTRAIT;
        // GONE rather than INVISIBLE, so the hidden bar takes no space in the layout.
        fragment.getBinding().buttonBar.getRoot().setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
