/*
 * Static helpers for documents: counting words and characters, turning a heading line into a
 * file-name-safe title, stripping an extension, choosing a sort comparator by mode, and finding a
 * free ".md" name in a folder. COLLATOR is shared with the title orders of DocumentComparator. The
 * sort constants wrap DocumentComparator instances, and the newest-first one is built in the
 * second static block.
 */
package app.document;

import android.text.TextUtils;

import java.io.File;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.view.FileUtils;
import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class DocumentUtils {
    public static final DocumentUtils INSTANCE = null;
    /**
     * sanitizeTitle tries these in order, each anchored at the start of the string. Group 1 is the
     * text after the marker: "## Plan" gives "Plan", "- item" gives "item" and "12. Step" gives
     * "Step".
     */
    public static final String[] HEADING_PATTERNS = new String[]
            {"^#{1,3}[ \t](.*)", "^ ?[+-][ \t](.*)", "^ ?\\d+\\.[ \t](.*)"};
    public static final Collator COLLATOR;

    static {
        Collator collator = Collator.getInstance();
        // SECONDARY strength weighs accents but not case, so "plan" and "Plan" compare equal and
        // the title orders return 0 for them.
        collator.setStrength(Collator.SECONDARY);
        COLLATOR = collator;
    }

    /**
     * Works in a single pass. A word ends at a space separator or a line break, and trailing text
     * with no terminator also counts. Example: "ab cd\n" gives 2 words, 5 characters and 4
     * non-whitespace characters.
     */
    public static final WordCount countWords(String str) {
        int totalWords = 0;
        int length = str.length();
        int totalWhiteSpaces = 0;
        int lastWordStart = -1;
        int totalLineBreaks = 0;
        for (int i = 0; i < length; i++) {
            char ch = str.charAt(i);
            // isSpaceChar covers Unicode space separators but not tabs, so a tab joins the text
            // around it into one word. Runs of spaces add no words.
            if (Character.isSpaceChar(ch)) {
                totalWhiteSpaces++;
                if (lastWordStart == -1) {
                    continue;
                }
            } else if (ch == '\n' || ch == '\r') {
                totalLineBreaks++;
                if (lastWordStart == -1) {
                    continue;
                }
            } else if ((ch >= 11904 && ch <= 42191) || ((ch >= 65280 && ch <= 65519) || ((ch >= 4352 && ch <= 4607) || (ch >= 44032 && ch <= 55203)))) {
                // Each character of these scripts counts as a word of its own
                if (lastWordStart != -1) {
                    // A word already in progress is closed first, so letters directly followed by
                    // one of these characters count as two words.
                    totalWords++;
                    lastWordStart = -1;
                }
                totalWords++;
                continue;
            } else {
                if (lastWordStart == -1) {
                    lastWordStart = i;
                }
                continue;
            }
            totalWords++;
            lastWordStart = -1;
        }
        if (lastWordStart != -1) {
            totalWords++;
        }
        WordCount counter = new WordCount();
        counter.words = totalWords;
        // Line breaks are left out of the character count, and "\r\n" removes two.
        counter.characters = length - totalLineBreaks;
        counter.nonWhitespaceCharacters = counter.characters - totalWhiteSpaces;
        return counter;
    }
    /**
     * A null title fails the parameter check, and an empty one returns null. Otherwise, the first
     * matching heading pattern supplies the text, or the whole title is kept. Forbidden characters
     * are then removed, whitespace is trimmed and the result is cut to 64 characters. Example: "##
     * Plan: A/B " gives "Plan AB", and "# " gives "".
     */
    public static final String sanitizeTitle(String title) {
        Matcher matcher;
        Intrinsics.checkNotNullParameter(title, "title");
        String result = null;
        if (TextUtils.isEmpty(title)) {
            return null;
        }
        String[] patternArray = HEADING_PATTERNS;
        int i = 0;
        int len = patternArray.length;
        while (true) {
            if (i >= len) {
                break;
            }
            matcher = Pattern.compile(patternArray[i]).matcher(title);
            if (!matcher.find()) {
                i++;
            } else {
                result = matcher.group(1);
                break;
            }
        }
        if (result == null) {
            result = title;
        }

        // Remove characters that are not allowed in file names
        Pattern pattern = Pattern.compile("[\\\\/*?<>:\"|]");
        Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
        CharSequence cleaned = pattern.matcher(result).replaceAll("");
        Intrinsics.checkNotNullExpressionValue(cleaned, "nativePattern.matcher(in…).replaceAll(replacement)");

        int length = cleaned.length() - 1;
        int start = 0;
        boolean foundStart = false;
        while (start <= length) {
            boolean whiteSpace = Intrinsics.compare(cleaned.charAt((!foundStart ? start : length)), ' ') <= 0 ? true : false;
            if (foundStart) {
                if (!whiteSpace) {
                    break;
                }
                length--;
            } else {
                if (whiteSpace) {
                    start++;
                } else {
                    foundStart = true;
                }
            }
        }
        CharSequence subSequence = cleaned.subSequence(start, length + 1);
        String fileName = subSequence.toString();

        int maxFileNameLength = 64;
        String truncated = fileName.substring(0, Math.min(fileName.length(), maxFileNameLength));
        Intrinsics.checkNotNullExpressionValue(truncated, "this as java.lang.String…ing(startIndex, endIndex)");
        return truncated;
    }
    /**
     * Only a dot after the first character counts. So ".note" stays whole, "a.b.md" gives "a.b",
     * "plan" is returned unchanged and null gives null.
     */
    public static final String stripExtension(String filePath) {
        if (filePath == null) {
            return null;
        }
        int dotIndex = StringsKt.lastIndexOf(filePath, '.', StringsKt.getLastIndex(filePath), false);
        if (dotIndex > 0) {
            String baseName = filePath.substring(0, dotIndex);
            Intrinsics.checkNotNullExpressionValue(baseName, "this as java.lang.String…ing(startIndex, endIndex)");
            return baseName;
        }
        return filePath;
    }
    /**
     * Mode 1 sorts by title descending, 2 puts the newest first, and 0 or any other value sorts by
     * title ascending.
     */
    public static final Comparator comparatorFor(int mode) {
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    return TITLE_COMPARATOR;
                }
                return MODIFIED_TIME_REVERSE_COMPARATOR;
            }
            return TITLE_REVERSE_COMPARATOR;
        }
        return TITLE_COMPARATOR;
    }
    public static final Comparator<Document> TITLE_COMPARATOR = DocumentComparator.TITLE_ORDER;
    public static final Comparator<Document> TITLE_REVERSE_COMPARATOR = DocumentComparator.TITLE_REVERSE_ORDER;
    public static final Comparator<Document> MODIFIED_TIME_REVERSE_COMPARATOR;
    /**
     * Tries "base.md", then "base_1.md", "base_2.md" and so on, and returns the first name that
     * FileUtils reports as absent. Example: with "Plan.md" and "Plan_1.md" present, it returns
     * "Plan_2.md".
     */
    public static final String uniqueFileName(File parentFolder, String baseName) {
        String uniqueFileName =
                String.format(Locale.US, "%s.%s", new Object[]{baseName, "md"});
        Intrinsics.checkNotNullExpressionValue(uniqueFileName, "format(locale, format, *args)");
        int fileIndex = 1;
        while (FileUtils.isExistingFile(new File(parentFolder, uniqueFileName))) {
            uniqueFileName = String.format(Locale.US, "%s_%d.%s", new Object[]{
                    baseName, Integer.valueOf(fileIndex), "md"});
            Intrinsics.checkNotNullExpressionValue(uniqueFileName, "format(locale, format, *args)");
            fileIndex++;
        }
        return uniqueFileName;
    }

    static {
        // Reversing the ascending modified-time order puts the most recently modified documents
        // first.
        Comparator reverseOrder = Collections.reverseOrder(DocumentComparator.MODIFIED_TIME_ORDER);
        Intrinsics.checkNotNullExpressionValue(reverseOrder, "reverseOrder<Document> {…turn@reverseOrder 0\n    }");
        MODIFIED_TIME_REVERSE_COMPARATOR= reverseOrder;
    }

    public static final class WordCount {
        public long words;
        public long characters;
        public long nonWhitespaceCharacters;
    }
}
