/*
 * Provides static helpers over two private preference files. The setters write into an editor that
 * the caller supplies, so several values can be committed together, while the getters and
 * removePosition open the files themselves.
 */
package co.jalvanor.writer.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * Where the editor left off, in the same preferences as the current editor: file "doc_state" holds
 * the last source ("last_system"), the last file ("last_file") and a cursor position per
 * "source://path"; file "undo_redo" holds the undo history.
 */
public final class DocState {
    private DocState() {
    }

    public static SharedPreferences getStatePrefs(Context context) {
        return context.getSharedPreferences("doc_state", Context.MODE_PRIVATE);
    }

    public static SharedPreferences getUndoPrefs(Context context) {
        return context.getSharedPreferences("undo_redo", Context.MODE_PRIVATE);
    }

    public static void setLastSource(SharedPreferences.Editor editor, String source) {
        editor.putString("last_system", source);
    }

    public static void setLastPath(SharedPreferences.Editor editor, String path) {
        editor.putString("last_file", path);
    }

    public static String getLastSource(Context context) {
        // When nothing is saved, the last source reads as "local".
        return getStatePrefs(context).getString("last_system", "local");
    }

    public static void putPosition(SharedPreferences.Editor editor, String source, String path, int position) {
        editor.putInt(key(source, path), position);
    }

    public static int getPosition(Context context, String source, String path) {
        // A position that was never saved reads as 0.
        return getStatePrefs(context).getInt(key(source, path), 0);
    }

    public static void removePosition(Context context, String source, String path) {
        // apply() updates the values in memory at once and writes them to disk in the background.
        getStatePrefs(context).edit().remove(key(source, path)).apply();
    }

    private static String key(String source, String path) {
        return String.format(Locale.US, "%s://%s", source, path);
    }
}
