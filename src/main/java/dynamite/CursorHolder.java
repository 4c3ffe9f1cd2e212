/*
 * Holds one mutable Cursor reference; neither constructor sets it.
 */
package dynamite;

import android.database.Cursor;

import intent.IntentUtils;

public final class CursorHolder {
    public Cursor cursor;

    public CursorHolder() {}

    public CursorHolder(IntentUtils utils) {}
}
