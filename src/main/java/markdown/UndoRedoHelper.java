/*
 * Keeps an undo history for an EditText by watching every text change. For each change it records
 * where the change started, the text it removed and the text it inserted. undo and redo move a
 * position through that list and replay the reverse or forward replacement, with the changing flag
 * set so the watcher does not record the replay. callback runs after each recorded edit, each
 * replay and each restore, and restore reloads a saved history only when it belongs to the same
 * text.
 */
package markdown;

import android.content.SharedPreferences;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import co.jalvanor.writer.R;

/**
 * Records every edit of the text view so it can be undone and redone. While an undo or redo runs,
 * the markdownSkipFormat tag keeps the styler from editing the text.
 */
public final class UndoRedoHelper {
    public final EditText editText;
    public final EditWatcher watcher;
    public final EditStack stack;
    public Runnable callback;
    /**
     * True only inside apply, while a replay edits the text, so the watcher leaves the history
     * untouched.
     */
    public boolean changing;

    public UndoRedoHelper(EditText editText) {
        this.editText = editText;
        this.stack = new EditStack();
        this.watcher = new EditWatcher();
        editText.addTextChangedListener(watcher);
    }

    public void undo() {
        if (stack.position <= 0) {
            return;
        }
        Entry entry = stack.entries.get(--stack.position);
        // Undo replaces what the edit inserted with what it removed: typing "x" at 5 recorded (5,
        // "", "x"), so 5..6 becomes "" again and position steps back.
        apply(entry.start, entry.start + entry.after.length(), entry.before);
    }

    public void redo() {
        if (stack.position >= stack.entries.size()) {
            return;
        }
        Entry entry = stack.entries.get(stack.position++);
        // Redo does the opposite: for that entry, 5..5 becomes "x" and position moves past it.
        apply(entry.start, entry.start + entry.before.length(), entry.after);
    }

    private void apply(int start, int end, CharSequence text) {
        Editable editable = editText.getEditableText();
        changing = true;
        editText.setTag(R.id.markdownSkipFormat, Boolean.TRUE);
        try {
            // The finally block clears the tag and the flag even when replace throws, so later
            // typing is recorded again.
            editable.replace(start, end, text);
        } finally {
            editText.setTag(R.id.markdownSkipFormat, Boolean.FALSE);
            changing = false;
        }
        // Puts the cursor at the end of the replayed text.
        Selection.setSelection(editable, start + text.length());
        changed();
    }

    private void changed() {
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * Reads the history saved under prefix. It is used only when the saved hash matches the current
     * text; returns whether it was used.
     */
    public boolean restore(SharedPreferences prefs, String prefix) {
        // String.hashCode of the whole text stands for the text. A missing hash never matches, so
        // a history saved for other text, or no history at all, is ignored and the current one is
        // kept.
        String hash = String.valueOf(editText.getText().toString().hashCode());
        if (!hash.equals(prefs.getString(prefix + ".hash", null))) {
            return false;
        }
        stack.clear();
        stack.maxSize = prefs.getInt(prefix + ".maxSize", stack.maxSize);
        int size = prefs.getInt(prefix + ".size", 0);
        for (int i = 0; i < size; i++) {
            String key = prefix + "." + i;
            stack.entries.add(new Entry(prefs.getInt(key + ".start", 0),
                    prefs.getString(key + ".before", ""), prefs.getString(key + ".after", "")));
        }
        // Without a stored position, all restored entries count as done.
        stack.position = prefs.getInt(prefix + ".position", size);
        changed();
        return true;
    }

    public static final class Entry {
        public final int start;
        public final CharSequence before;
        public final CharSequence after;

        public Entry(int start, CharSequence before, CharSequence after) {
            this.start = start;
            this.before = before;
            this.after = after;
        }
    }

    /**
     * entries up to position are done; those after it can be redone until a new edit drops them.
     */
    public static final class EditStack {
        /**
         * -1 means unlimited; restore may replace it with the saved value.
         */
        public int maxSize = -1;
        public int position;
        public final List<Entry> entries = new ArrayList<>();

        public void clear() {
            position = 0;
            entries.clear();
        }

        public void add(Entry entry) {
            // A new edit drops every redo entry: with [a,b,c] and position 1, adding d leaves
            // [a,d].
            while (entries.size() > position) {
                entries.remove(entries.size() - 1);
            }
            entries.add(entry);
            position++;
            // The oldest edits are dropped beyond maxSize; -1 keeps them all.
            if (maxSize >= 0) {
                // Trims from the front and moves position with it. With maxSize 3 and [a,b,c] all
                // done, adding d leaves [b,c,d] at position 3; maxSize 0 keeps nothing.
                while (entries.size() > maxSize) {
                    entries.remove(0);
                    position--;
                }
            }
        }
    }

    public final class EditWatcher implements TextWatcher {
        private CharSequence before;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!changing) {
                // The removed text is copied to a String now, because the sequence will hold the
                // new text once onTextChanged runs.
                before = s.subSequence(start, start + count).toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (!changing) {
                // this.before names the field; the parameter of the same name is only the removed
                // length.
                stack.add(new Entry(start, this.before, s.subSequence(start, start + count).toString()));
                changed();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
