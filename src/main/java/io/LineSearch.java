/*
 * Finds where the last line break in a text falls by running a regex matcher to the end and
 * keeping only its final match. The pattern is a parameter, and the shared field compiles a single
 * newline.
 */
package io;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds line breaks in the editor text.
 */
public final class LineSearch {
    public static final Pattern pattern = Pattern.compile("\n");

    /**
     * Returns the offset of the last match in the text, just after it, or at its start when
     * matchStart is true; -1 when there is no match. With the line break pattern this is the start
     * of the last line: "a\nbc" gives 2.
     */
    public static int find(Pattern pattern, CharSequence text, boolean matchStart) {
        // Each find continues after the previous match, so found ends at the last one. For "a\nbc"
        // with matchStart true the result is 1, and an empty text or one without breaks leaves -1.
        Matcher matcher = pattern.matcher(text);
        int found = -1;
        while (matcher.find()) {
            found = matchStart ? matcher.start() : matcher.end();
        }
        return found;
    }
}
