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
        while (lineStart <= text.length()) {
            int lineEnd = text.indexOf('\n', lineStart);
            if (lineEnd < 0) {
                lineEnd = text.length();
            }
            callback.onLine(text.subSequence(lineStart, lineEnd), rangeStart + lineStart, rangeStart + lineEnd);
            lineStart = lineEnd + 1;
        }
    }

    public interface LineCallback {
        void onLine(CharSequence line, int start, int end);
    }
}
