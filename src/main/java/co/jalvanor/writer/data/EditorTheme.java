/*
 * Each constant stores four colour resource ids, for background, text, hint and cursor. The
 * getters return those ids, not resolved colours, so callers still have to resolve them against a
 * Context.
 */
package co.jalvanor.writer.data;

import androidx.annotation.ColorRes;

import co.jalvanor.writer.R;

/** The older editor's two colour sets. */
public enum EditorTheme {
    /**
     * The arguments follow the constructor's order: background, text, hint, then cursor.
     */
    DARK(R.color.editor_dark_background, R.color.editor_dark_text, R.color.editor_dark_hint, R.color.editor_dark_cursor),
    LIGHT(R.color.editor_light_background, R.color.editor_light_text, R.color.editor_light_hint, R.color.editor_light_cursor);

    private final int backgroundColorRes;
    private final int textColorRes;
    private final int hintColorRes;
    private final int cursorColorRes;

    EditorTheme(int backgroundColorRes, int textColorRes, int hintColorRes, int cursorColorRes) {
        this.backgroundColorRes = backgroundColorRes;
        this.textColorRes = textColorRes;
        this.hintColorRes = hintColorRes;
        this.cursorColorRes = cursorColorRes;
    }

    @ColorRes
    public int getBackgroundColorRes() {
        return backgroundColorRes;
    }

    @ColorRes
    public int getTextColorRes() {
        return textColorRes;
    }

    @ColorRes
    public int getHintColorRes() {
        return hintColorRes;
    }

    @ColorRes
    public int getCursorColorRes() {
        return cursorColorRes;
    }
}
