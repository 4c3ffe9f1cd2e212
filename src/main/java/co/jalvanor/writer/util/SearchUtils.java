/*
 * Builds a highlighted copy of a title for search results, marking the first match of the query
 * with a grey background and bold text.
 */
package co.jalvanor.writer.util;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.StyleSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Highlights the first match of a search query in a title, as the home list does. */
public final class SearchUtils {
    private SearchUtils() {
    }

    /** The query matches literally, ignoring case, with '*' as a wildcard. */
    public static CharSequence highlight(String title, String query) {
        String text = title == null ? "" : title;
        StringBuilder regex = new StringBuilder();
        // The -1 limit keeps empty pieces, so "a*c" gives \Qa\E.*\Qc\E and "ab*" ends in an empty
        // quoted part.
        String[] parts = query.split("\\*", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(parts[i]));
        }
        Matcher matcher = Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE).matcher(text);
        SpannableString spannable = new SpannableString(text);
        // With no match, or with a null title treated as empty text, the text comes back with no
        // spans.
        if (matcher.find()) {
            spannable.setSpan(new BackgroundColorSpan(Color.LTGRAY), matcher.start(), matcher.end(), 0);
            spannable.setSpan(new StyleSpan(Typeface.BOLD), matcher.start(), matcher.end(), 0);
        }
        return spannable;
    }
}
