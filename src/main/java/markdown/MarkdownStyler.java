package markdown;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.LineSearch;
import io.RestyleTask;
import co.jalvanor.writer.R;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class MarkdownStyler {

    /**
     * Matched against a whole line: one or more digits, a dot, and at most one more character that
     * is not a tab, e.g. "1.", "12." or "1. ".
     */
    public static final Pattern orderedListPattern = Pattern.compile("^(\\d+)\\.[^\\t]?");
    /**
     * Same as orderedListPattern but allows one leading space, so the padded " 9." form still
     * counts. It is used with find(), so only the start of the line has to match.
     */
    public static final Pattern indentedOrderedListPattern = Pattern.compile("^ ?(\\d+)\\.[^\\t]?");
    public final TextView textView;
    public RestyleTask renderer;
    public Spannable spannable;

    public MarkdownStyler(TextView textView) {
        this.textView = textView;
    }

    // Restyles the whole lines touched by the change between start and end.
    public final void restyleRange(Spannable spannable, int start, int end) {
        this.spannable = spannable;
        CharSequence startSpan = spannable.subSequence(0, start);
        CharSequence endSpan = spannable.subSequence(end, spannable.length());
        // The restyle range begins at the offset LineSearch.find returns for the text before
        // start, or at 0 when it returns -1.
        int renderStart = LineSearch.find(LineSearch.pattern, startSpan, false);
        if (renderStart == -1) {
            renderStart = 0;
        }

        int tmp = -1;
        Matcher m2 = LineSearch.pattern.matcher(endSpan);
        if (m2.find()) {
            tmp = m2.start();
        }

        // m2.start() is relative to endSpan, so end is added back; end 10 and a match at 3 give
        // renderEnd 13. Without a match the range runs to the end of the text.
        int renderEnd = tmp == -1 ? spannable.length() : tmp + end;
        // An empty range is skipped, so no spans are cleared and the renderer does not run.
        if (renderStart != renderEnd) {
            clearSpans(renderStart, renderEnd);
            RestyleTask renderer = obtainRenderer(spannable, renderStart, renderEnd);
            renderer.run();
        }

    }

    /**
     * EXCLUSIVE_EXCLUSIVE keeps the grey from spreading to text typed at either edge of the
     * marker.
     */
    public final void markGrey(Spannable spannable, int start, int end) {
        spannable.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * text is one line, and start and end are its offsets in the spannable; every offset below is
     * start plus an index into text. Edits go through the TextView's editable and are skipped
     * while isFormattingSkipped() is true. Spans go to this.spannable, which must be set.
     */
    public void applyFormatting(CharSequence text, int start, int end) {
        String rawText = text.toString();
        if (StringsKt.startsWith(rawText, ">", false)) {
            if (!isFormattingSkipped()) {
                Editable editable = this.textView.getEditableText();
                // Only a two-character line starting with ">" is rewritten: the character after
                // ">" becomes two spaces, and two more go in front. ">a" becomes "  >  a", and ">
                // " becomes "  >  ".
                if (rawText.length() == 2) {
                    if (rawText.charAt(1) != ' ') {
                        editable.insert(start + 1, "  ");
                    } else {
                        editable.replace(start + 1, start + 2, "  ");
                    }
                    Spannable spannable = this.spannable;
                    Intrinsics.checkNotNull(spannable);
                    markGrey(spannable, start, end + 1);
                    // This insert comes last, because inserting at start first would shift the
                    // offsets used above.
                    editable.insert(start, "  ");
                }
            }
        } else if (StringsKt.startsWith(rawText, "  > ", false) ||
                StringsKt.startsWith(rawText, "  >\t", false)) {
            Spannable spannable2 = this.spannable;
            Intrinsics.checkNotNull(spannable2);
            markGrey(spannable2, start, end);
        }
        if (!isFormattingSkipped()) {
            String rawText2 = text.toString();
            // A two-character bullet is normalised to the "  - " or "  + " form that
            // MarkdownEditHelper continues: "-a" becomes "  - a" and "- " becomes "  - ". "--" and
            // "++" are left alone.
            if (rawText2.length() == 2) {
                char c = rawText2.charAt(0);
                if (c == '-' || c == '+') {
                    Editable editable2 = this.textView.getEditableText();
                    char charAt = rawText2.charAt(1);
                    if (charAt == ' ') {
                        editable2.insert(start, "  ");
                    } else if (charAt != '-' && charAt != '+') {
                        // The later position goes first so that start stays valid for the second
                        // insert.
                        editable2.insert(start + 1, " ");
                        editable2.insert(start, "  ");
                    }
                }
            }
        }
        if (!isFormattingSkipped()) {
            Matcher m = orderedListPattern.matcher(text);
            if (m.matches()) {
                String l = m.group(0);
                int levelChars = l.length();
                int listStart = start;
                // The match spans the whole line, so two characters means a single digit and a
                // dot. The leading space lines it up with two-digit numbers, and listStart follows
                // the shift.
                if (levelChars == 2) {
                    this.textView.getEditableText().insert(start, " ");
                    listStart++;
                }
                String t = text.toString();
                int end2 = t.length() - 1;
                int startIndex = 0;
                boolean startFound = false;
                // Trims characters up to and including the space from both ends.
                while (startIndex <= end2) {
                    char charAt2 = t.charAt(!startFound ? startIndex : end2);
                    boolean match = Intrinsics.compare(charAt2, 32) <= 0;
                    if (!startFound) {
                        if (match) {
                            startIndex++;
                        } else {
                            startFound = true;
                        }
                    } else {
                        if (!match) {
                            break;
                        }
                        end2--;
                    }
                }
                // Only a bare "d." line gets a space after the dot, at listStart + levelChars;
                // with the leading space, "1." becomes " 1. ".
                if (t.subSequence(startIndex, end2 + 1).toString().length() == levelChars && levelChars < 3) {
                    this.textView.getEditableText().insert(listStart + levelChars, " ");
                }
            }
        }
        String preprocessedText = text.toString();
        int j = 0;
        int length = text.length();
        int levelCount = 0;
        while (j < length && preprocessedText.charAt(j) == '#') {
            levelCount++;
            j++;
        }
        RelativeSizeSpan rs = null;
        // One "#" gives 1.3 times the size, two give 1.15, and three or more 1.0 (bold only).
        if (levelCount > 2) {
            rs = new RelativeSizeSpan(1.0f);
        } else if (levelCount > 1) {
            rs = new RelativeSizeSpan(1.15f);
        } else if (levelCount > 0) {
            rs = new RelativeSizeSpan(1.3f);
        }
        if (levelCount > 0) {
            Spannable spannable3 = this.spannable;
            Intrinsics.checkNotNull(spannable3);
            Spannable spannable4 = spannable3;
            // nonHeader is the first offset after the "#" run. The hashes are greyed and the rest
            // of the line gets size and bold.
            int nonHeader = start + levelCount;
            markGrey(spannable3, start, nonHeader);
            if (nonHeader < end) {
                spannable4.setSpan(rs, nonHeader, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable4.setSpan(new StyleSpan(Typeface.BOLD), nonHeader, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // A space is inserted after the hashes unless the caret sits right there, so more "#"
            // can still be typed at the caret.
            if (!isFormattingSkipped() && nonHeader < end && text.charAt(levelCount) != ' ' && text.charAt(levelCount) != '#') {
                if (this.textView.getSelectionStart() != nonHeader) {
                    this.textView.getEditableText().insert(nonHeader, " ");
                }
            }
        }
        String text2 = text.toString();
        int len = text.length();
        int startOffset = start;
        // For a line that starts with two spaces and has a tab at index 3, the first four
        // characters are left out of the "*" scan, so a "*" marker there is not paired as italic.
        // startOffset adds the four back.
        if (len >= 4 && StringsKt.startsWith(text2, "  ", false) && text2.charAt(3) == '\t') {
            text2 = text.subSequence(4, len).toString();
            len = text2.length();
            startOffset = start + 4;
        }
        int i = 0;
        // Each pass pairs the next two "*". Adjacent stars are skipped, so "**b**" gets no italic,
        // while "a *b* c" greys offsets 2 and 4 and italicises 3.
        while (i < len) {
            int iStar = StringsKt.indexOf(text2, '*', i, false);
            i = StringsKt.indexOf(text2, '*', iStar + 1, false);
            if (iStar < 0 || i <= 0) {
                break;
            }
            if (i > iStar + 1) {
                Spannable spannable5 = this.spannable;
                Intrinsics.checkNotNull(spannable5);
                int nonBold = startOffset + iStar;
                markGrey(spannable5, nonBold, nonBold + 1);
                Spannable spannable6 = this.spannable;
                if (spannable6 != null) {
                    spannable6.setSpan(new StyleSpan(Typeface.ITALIC), nonBold + 1, startOffset + i, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Spannable spannable7 = this.spannable;
                Intrinsics.checkNotNull(spannable7);
                int end3 = startOffset + i;
                markGrey(spannable7, end3, end3 + 1);
            }
            // Resumes after the closing star so it is not reused as an opener.
            i++;
        }
        String text3 = text.toString();
        int len2 = text.length();
        int startOffset2 = 0;
        Spannable nonItalic2 = spannable;
        // Pairs "**" markers over the whole line, without the 4-character skip used for italics.
        // "**a**" greys 0–2 and 3–5 and bolds 2–3; "****" is only greyed.
        while (startOffset2 < len2) {
            int iStar2 = StringsKt.indexOf(text3, "**", startOffset2, false);
            startOffset2 = StringsKt.indexOf(text3, "**", iStar2 + 2, false);
            if (iStar2 < 0 || startOffset2 < 2) {
                break;
            }
            if (startOffset2 > iStar2) {
                Intrinsics.checkNotNull(nonItalic2);
                Spannable nonBold2 = nonItalic2;
                int nonITalic2 = start + iStar2;
                markGrey(nonItalic2, nonITalic2, nonITalic2 + 2);
                if (startOffset2 > iStar2 + 2) {
                    nonBold2.setSpan(new StyleSpan(Typeface.BOLD), nonITalic2 + 2, start + startOffset2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Spannable spannable8 = nonItalic2;
                int end5 = start + startOffset2;
                markGrey(spannable8, end5, end5 + 2);
            }
            startOffset2++;
        }
        String text4 = text.toString();
        int len3 = text.length();
        int startOffset3 = 0;
        Spannable nonInvalidated = spannable;
        // Same pairing for "~~", with strikethrough between the markers.
        while (startOffset3 < len3) {
            int iStar3 = StringsKt.indexOf(text4, "~~", startOffset3, false);
            startOffset3 = StringsKt.indexOf(text4, "~~", iStar3 + 2, false);
            if (iStar3 < 0 || startOffset3 < 2) {
                break;
            }
            if (startOffset3 > iStar3) {
                Intrinsics.checkNotNull(nonInvalidated);
                int nonStrike2 = start + iStar3;
                markGrey(nonInvalidated, nonStrike2, nonStrike2 + 2);
                if (startOffset3 > iStar3 + 2) {
                    nonInvalidated.setSpan(new StrikethroughSpan(), nonStrike2 + 2, start + startOffset3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                Spannable spannable9 = nonInvalidated;
                int end7 = start + startOffset3;
                markGrey(spannable9, end7, end7 + 2);
            }
            startOffset3++;
        }
    }

    /**
     * A single RestyleTask is kept and retargeted, so any earlier holder of the returned task now
     * sees the latest range.
     */
    public final RestyleTask obtainRenderer(Spannable spannable, int renderStart, int renderEnd) {
        RestyleTask renderer = this.renderer;
        if (renderer == null) {
            renderer = new RestyleTask(spannable, renderStart, renderEnd, this::applyFormatting);
        } else {
            renderer.spannable = spannable;
            renderer.start = renderStart;
            renderer.end = renderEnd;
        }
        this.renderer = renderer;
        return renderer;
    }

    /**
     * When set, the tag must be a Boolean; a missing tag means formatting runs.
     */
    public final boolean isFormattingSkipped() {
        Object skipsViewTag = this.textView.getTag(R.id.markdownSkipFormat);
        return skipsViewTag != null && ((Boolean) skipsViewTag).booleanValue();
    }

    /**
     * Removes every StyleSpan, RelativeSizeSpan, ForegroundColorSpan and StrikethroughSpan
     * overlapping the range, including the parts that lie outside it. Does nothing while spannable
     * is unset.
     */
    public final void clearSpans(int start, int end) {
        Spannable spannable = this.spannable;
        if (spannable == null) {
            return;
        }
        StyleSpan[] sSpans = spannable.getSpans(start, end, StyleSpan.class);
        Intrinsics.checkNotNullExpressionValue(sSpans, "spans");
        int length = sSpans.length;
        int i = 0;
        while (i < length) {
            StyleSpan s = sSpans[i];
            i++;
            spannable.removeSpan(s);
        }
        RelativeSizeSpan[] rs = spannable.getSpans(start, end, RelativeSizeSpan.class);
        Intrinsics.checkNotNullExpressionValue(rs, "rs");
        int length2 = rs.length;
        int i2 = 0;
        while (i2 < length2) {
            RelativeSizeSpan r = rs[i2];
            i2++;
            spannable.removeSpan(r);
        }
        ForegroundColorSpan[] fcs = spannable.getSpans(start, end, ForegroundColorSpan.class);
        Intrinsics.checkNotNullExpressionValue(fcs, "fcs");
        int length3 = fcs.length;
        int i3 = 0;
        while (i3 < length3) {
            ForegroundColorSpan f = fcs[i3];
            i3++;
            spannable.removeSpan(f);
        }
        for (StrikethroughSpan strike : spannable.getSpans(start, end, StrikethroughSpan.class)) {
            spannable.removeSpan(strike);
        }
    }
}
