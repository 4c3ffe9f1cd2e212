/*
 * Static helpers for EditText; the one method recolours the text cursor.
 */
package co.jalvanor.writer.util;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

import timber.log.Timber;

/** EditText helpers. */
public final class EditTextUtils {
    private EditTextUtils() {
    }

    /**
     * Tints the text cursor. Before API 29 there is no public call, so the cursor drawable is
     * replaced through TextView's private fields; where they are missing, the cursor stays as it is.
     */
    public static void setCursorColor(EditText editText, int color) {
        try {
            // This field holds the resource ID of the view's cursor drawable, which is used to
            // load a fresh copy to tint.
            Field resField = TextView.class.getDeclaredField("mCursorDrawableRes");
            resField.setAccessible(true);
            // mutate gives this drawable its own state, so the tint does not reach other views
            // that share the same resource.
            Drawable drawable = ContextCompat.getDrawable(editText.getContext(), resField.getInt(editText)).mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
            Field editorField = TextView.class.getDeclaredField("mEditor");
            editorField.setAccessible(true);
            Object editor = editorField.get(editText);
            Field cursorField = editor.getClass().getDeclaredField("mCursorDrawable");
            cursorField.setAccessible(true);
            // The same tinted drawable fills both slots of the editor's cursor array.
            cursorField.set(editor, new Drawable[] {drawable, drawable});
        } catch (Exception e) {
            // Catching Exception also covers a null editor or a drawable that cannot be loaded;
            // each is logged as a warning.
            Timber.w(e, "Cursor colour not set");
        }
    }
}
