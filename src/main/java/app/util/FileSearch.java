/*
 * Searches a folder tree for files whose names contain a query, ignoring letter case. findFiles
 * trims the query and cuts it down to letters, digits, spaces and apostrophes, with * as a
 * wildcard. It then turns each letter into a two-case class and wraps the result in .* on both
 * sides. collectMatches walks every subfolder and adds each entry whose whole name matches,
 * folders included.
 */
package app.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class FileSearch {
    public static final FileSearch.Companion Companion = new FileSearch.Companion((DefaultConstructorMarker) null);

    /**
     * Static bridge so callers need not go through Companion.
     */
    public static ArrayList<File> findFiles(File folder, String query) {
        return Companion.findFiles(folder, query);
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
        }

        public final ArrayList<File> findFiles(File folder, String query) {
            Intrinsics.checkNotNullParameter(folder, "folder");
            Intrinsics.checkNotNullParameter(query, "query");
            ArrayList<File> result = new ArrayList<>();

            // trim characters up to ' ' from both ends of the query
            int startIndex = 0;
            boolean foundStart = false;
            int endIndex = query.length() - 1;

            while (startIndex <= endIndex) {
                boolean whitespace;
                // One cursor check serves both phases: it tests the front until the first
                // non-blank character and then tests the back. Any character up to code 32 counts
                // as blank, so for "  ab " startIndex stops at 2 and endIndex drops from 4 to 3.
                if (Intrinsics.compare(query.charAt(!foundStart ? startIndex : endIndex), 32) <= 0) {
                    whitespace = true;
                } else {
                    whitespace = false;
                }

                if (!foundStart) {
                    if (whitespace) {
                        ++startIndex;
                    } else {
                        foundStart = true;
                    }
                } else {
                    if (!whitespace) {
                        break;
                    }

                    --endIndex;
                }
            }

            String regex;
            // A blank query gives an empty regex, which matches() accepts only for an empty name.
            if (query.subSequence(startIndex, endIndex + 1).toString().length() == 0) {
                regex = "";
            } else {
                // Cleaning runs over the untrimmed query, so surrounding spaces survive. For
                // example, " a*b." becomes " a.*b", and the dot is dropped.
                StringBuilder sb = new StringBuilder(query.length());
                int index = 0;

                for (int length = query.length(); index < length; ++index) {
                    char current = query.charAt(index);
                    if (Character.isLetterOrDigit(current)) {
                        sb.append(current);
                    } else if (current == ' ') {
                        sb.append(current);
                    } else if (current == '\'') {
                        sb.append(current);
                    } else if (current == '*') {
                        // * is the only wildcard. Every other symbol is dropped, so no other regex
                        // metacharacter reaches the pattern.
                        sb.append(".*");
                    }
                }

                String cleaned = sb.toString();
                Intrinsics.checkNotNullExpressionValue(cleaned, "sb.toString()");
                Locale locale = Locale.ROOT;
                Intrinsics.checkNotNullExpressionValue(locale, "ROOT");
                String lower = cleaned.toLowerCase(locale);
                Intrinsics.checkNotNullExpressionValue(lower, "this as java.lang.String).toLowerCase(locale)");
                String upper = cleaned.toUpperCase(locale);
                Intrinsics.checkNotNullExpressionValue(upper, "this as java.lang.String).toUpperCase(locale)");
                StringBuffer caseless = new StringBuffer();
                int position = 0;

                // each letter becomes a class matching both cases, e.g. [aA]
                for (int length = lower.length(); position < length; ++position) {
                    char lowerChar = lower.charAt(position);
                    char upperChar = upper.charAt(position);
                    // Characters without case, such as digits, spaces and the ".*" from a
                    // wildcard, are copied unchanged.
                    if (lowerChar != upperChar) {
                        String letterClass = String.format("[%s%s]",
                                Arrays.copyOf(new Object[]{Character.valueOf(lowerChar), Character.valueOf(upperChar)}, 2));
                        Intrinsics.checkNotNullExpressionValue(letterClass, "format(format, *args)");
                        caseless.append(letterClass);
                    } else {
                        caseless.append(lowerChar);
                    }
                }

                // For example, the query "Ab" yields .*[aA][bB].*, which matches a name like
                // "cab.txt".
                regex = String.format("%s%s%s", Arrays.copyOf(new Object[]{".*", caseless.toString(), ".*"}, 3));
                Intrinsics.checkNotNullExpressionValue(regex, "format(format, *args)");
            }

            collectMatches(folder, regex, result);
            return result;
        }

        /**
         * Recurses into a subdirectory before testing that directory's own name, so a folder's
         * matching contents are added ahead of the folder itself.
         */
        public final void collectMatches(File folder, String pattern, ArrayList<File> result) {

            File[] files = folder.listFiles();
            // listFiles gives null for a path that is not a directory or cannot be read, and such
            // a path adds nothing.
            if (files != null) {
                int i = 0;

                for (int count = files.length; i < count; ++i) {
                    if (files[i].isDirectory()) {
                        File subFolder = files[i];
                        Intrinsics.checkNotNullExpressionValue(subFolder, "files[i]");
                        collectMatches(subFolder, pattern, result);
                    }

                    String name = files[i].getName();
                    Intrinsics.checkNotNullExpressionValue(name, "files[i].name");
                    Intrinsics.checkNotNullParameter(pattern, "pattern");
                    // matches() requires the whole name to fit, which the leading and trailing .*
                    // allow.
                    Pattern namePattern = Pattern.compile(pattern);
                    Intrinsics.checkNotNullExpressionValue(namePattern, "compile(pattern)");
                    if (namePattern.matcher(name).matches()) {
                        result.add(files[i]);
                    }
                }

            }
        }
    }
}
