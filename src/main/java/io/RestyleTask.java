/*
 * Walks a range of a Spannable line by line and hands each line with its current offsets to a
 * callback, which does the styling. It is a Runnable so it can run later, and its fields are
 * public and mutable, so the spannable and range can change until run starts.
 */
package io;

import android.text.Spannable;

/**
 * Styles the lines between start and end one by one, through the callback.
 */
public final class RestyleTask implements Runnable {
    public Spannable spannable;
    public int start;
    public int end;
    public final LineCallback callback;

    public RestyleTask(Spannable spannable, int start, int end, LineCallback callback) {
        this.spannable = spannable;
        this.start = start;
        this.end = end;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The range and text are copied first, because the callback may edit the spannable and
        // retarget this task.
        int rangeStart = start;
        String text = spannable.subSequence(rangeStart, end).toString();
        int lineStart = 0;
        Spannable target = spannable;
        int length = target.length();
        // Using <= runs once more after a trailing newline, so an empty last line is also passed.
        // For "ab\n" starting at 10, the callback gets "ab" at 10..12 and "" at 13..13; an empty
        // range gives one empty line.
        while (lineStart <= text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            // Edits to earlier lines move this one by the change in length.
            int shift = target.length() - length;
            // For text "ab\nc" at 10, if styling the first line inserted two characters, the line
            // "c" is passed as 15..16 instead of 13..14.
            callback.onLine(text.subSequence(lineStart, lineEnd), rangeStart + lineStart + shift, rangeStart + lineEnd + shift);
            // Skips the newline itself; past the last line this exceeds the text length and ends
            // the loop.
            lineStart = lineEnd + 1;
        }
    }

    public interface LineCallback {
        void onLine(CharSequence line, int start, int end);
    }
}
