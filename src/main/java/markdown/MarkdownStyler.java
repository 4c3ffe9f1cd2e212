/*
 * Applies Markdown-like styling and auto-formatting to the text of a TextView, one line at a time.
 * restyleRange widens an edit to whole lines, and clearSpans removes the old style spans there.
 * obtainRenderer supplies a single reused RestyleTask that is given applyFormatting as its
 * callback. applyFormatting greys markers, sizes and bolds headers, and styles italic, bold and
 * strikethrough pairs. Unless the view's skip tag is set, it also inserts spaces to normalise
 * quote, bullet, numbered-list and header prefixes. The spannable field is the target shared by
 * these steps and must be set before clearSpans or applyFormatting can act.
 */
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
     * orderedListPattern is used with matches(), so a whole line must be digits, a dot and at most
     * one non-tab character, as in "3." or "12. ". indentedOrderedListPattern is used with find()
     * and allows one leading space and any text after the match.
     */
    public static final Pattern orderedListPattern = Pattern.compile("^(\\d+)\\.[^\\t]?");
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
        CharSequence textBefore = spannable.subSequence(0, start);
        CharSequence textAfter = spannable.subSequence(end, spannable.length());
        int renderStart = LineSearch.find(LineSearch.pattern, textBefore, false);
        if (renderStart == -1) {
            renderStart = 0;
        }

        int lineBreak = -1;
        Matcher matcher = LineSearch.pattern.matcher(textAfter);
        if (matcher.find()) {
            lineBreak = matcher.start();
        }

        // matcher.start() is relative to textAfter, so end is added back; end 10 and a match at 3
        // give renderEnd 13. Without a match the range runs to the end of the text.
        int renderEnd = lineBreak == -1 ? spannable.length() : lineBreak + end;
        // Clearing before the renderer runs drops spans left by markers the edit removed. An empty
        // range does neither. The spannable stays set after this call.
        if (renderStart != renderEnd) {
            clearSpans(renderStart, renderEnd);
            RestyleTask renderer = obtainRenderer(spannable, renderStart, renderEnd);
            renderer.run();
        }

    }

    /**
     * The span is exclusive on both ends, so text typed at either edge of a marker is not greyed.
     */
    public final void markGrey(Spannable spannable, int start, int end) {
        spannable.setSpan(new ForegroundColorSpan(Color.GRAY), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Offsets are formed as start plus an index into text, so text must be the slice of
     * this.spannable that begins at start. Inserts go through the view's editable text, and later
     * steps still read the old text and offsets.
     */
    public void applyFormatting(CharSequence text, int start, int end) {
        String rawText = text.toString();
        if (StringsKt.startsWith(rawText, ">", false)) {
            if (!isFormattingSkipped()) {
                Editable editable = this.textView.getEditableText();
                // A two-character quote line is widened. ">x" becomes ">  x" and "> " becomes ">
                // ". The quote is then greyed, and two spaces go in front, giving "  >  x". Longer
                // lines starting with ">" are left as they are.
                if (rawText.length() == 2) {
                    if (rawText.charAt(1) != ' ') {
                        editable.insert(start + 1, "  ");
                    } else {
                        editable.replace(start + 1, start + 2, "  ");
                    }
                    Spannable spannable = this.spannable;
                    Intrinsics.checkNotNull(spannable);
                    markGrey(spannable, start, end + 1);
                    editable.insert(start, "  ");
                }
            }
        } else if (StringsKt.startsWith(rawText, "  > ", false) ||
                StringsKt.startsWith(rawText, "  >\t", false)) {
            Spannable spannable = this.spannable;
            Intrinsics.checkNotNull(spannable);
            markGrey(spannable, start, end);
        }
        if (!isFormattingSkipped()) {
            String line = text.toString();
            // A two-character bullet line gets the indented form: "- " becomes "  - " and "-x"
            // becomes "  - x". "--", "-+" and their + forms are left alone.
            if (line.length() == 2) {
                char bullet = line.charAt(0);
                if (bullet == '-' || bullet == '+') {
                    Editable editable = this.textView.getEditableText();
                    char next = line.charAt(1);
                    if (next == ' ') {
                        editable.insert(start, "  ");
                    } else if (next != '-' && next != '+') {
                        editable.insert(start + 1, " ");
                        editable.insert(start, "  ");
                    }
                }
            }
        }
        if (!isFormattingSkipped()) {
            Matcher matcher = orderedListPattern.matcher(text);
            if (matcher.matches()) {
                String marker = matcher.group(0);
                int levelChars = marker.length();
                int listStart = start;
                // Only a single digit and a dot, such as "3.", is two characters long. It gains a
                // leading space and, because its trimmed form equals the marker, a trailing one,
                // so "3." becomes " 3. ". "12." and "3. " are three characters long and get
                // neither.
                if (levelChars == 2) {
                    this.textView.getEditableText().insert(start, " ");
                    listStart++;
                }
                String line = text.toString();
                int trimEnd = line.length() - 1;
                int trimStart = 0;
                boolean startFound = false;
                // Trims characters up to and including the space from both ends.
                while (trimStart <= trimEnd) {
                    char current = line.charAt(!startFound ? trimStart : trimEnd);
                    boolean match = Intrinsics.compare(current, 32) <= 0;
                    if (!startFound) {
                        if (match) {
                            trimStart++;
                        } else {
                            startFound = true;
                        }
                    } else {
                        if (!match) {
                            break;
                        }
                        trimEnd--;
                    }
                }
                if (line.subSequence(trimStart, trimEnd + 1).toString().length() == levelChars && levelChars < 3) {
                    this.textView.getEditableText().insert(listStart + levelChars, " ");
                }
            }
        }
        String headerText = text.toString();
        int index = 0;
        int length = text.length();
        int levelCount = 0;
        // Counts the leading hashes. One gives size 1.3, two give 1.15, and three or more keep
        // size 1.0 but are still bolded.
        while (index < length && headerText.charAt(index) == '#') {
            levelCount++;
            index++;
        }
        RelativeSizeSpan sizeSpan = null;
        if (levelCount > 2) {
            sizeSpan = new RelativeSizeSpan(1.0f);
        } else if (levelCount > 1) {
            sizeSpan = new RelativeSizeSpan(1.15f);
        } else if (levelCount > 0) {
            sizeSpan = new RelativeSizeSpan(1.3f);
        }
        if (levelCount > 0) {
            Spannable spannable = this.spannable;
            Intrinsics.checkNotNull(spannable);
            // nonHeader is the first offset after the "#" run. The hashes are greyed and the rest
            // of the line gets size and bold.
            int nonHeader = start + levelCount;
            markGrey(spannable, start, nonHeader);
            if (nonHeader < end) {
                spannable.setSpan(sizeSpan, nonHeader, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), nonHeader, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Puts a space after the hashes, so "##Title" becomes "## Title", except while the
            // cursor sits right after them.
            if (!isFormattingSkipped() && nonHeader < end && text.charAt(levelCount) != ' ' && text.charAt(levelCount) != '#') {
                if (this.textView.getSelectionStart() != nonHeader) {
                    this.textView.getEditableText().insert(nonHeader, " ");
                }
            }
        }
        String italicText = text.toString();
        int italicLength = text.length();
        int startOffset = start;
        // For a line that starts with two spaces and has a tab at index 3, such as a tab-indented
        // bullet, the asterisk search starts after the first four characters, and startOffset
        // shifts by the same amount.
        if (italicLength >= 4 && StringsKt.startsWith(italicText, "  ", false) && italicText.charAt(3) == '\t') {
            italicText = text.subSequence(4, italicLength).toString();
            italicLength = italicText.length();
            startOffset = start + 4;
        }
        // Pairs each asterisk with the next one, and an adjacent pair is skipped. In "**b**", with
        // stars at 0, 1, 3 and 4, the pairs 0-1 and 3-4 give no italic. "*a*" greys both stars and
        // italicises index 1.
        int close = 0;
        while (close < italicLength) {
            int open = StringsKt.indexOf(italicText, '*', close, false);
            close = StringsKt.indexOf(italicText, '*', open + 1, false);
            if (open < 0 || close <= 0) {
                break;
            }
            if (close > open + 1) {
                Spannable spannable = this.spannable;
                Intrinsics.checkNotNull(spannable);
                int openStar = startOffset + open;
                markGrey(spannable, openStar, openStar + 1);
                if (spannable != null) {
                    spannable.setSpan(new StyleSpan(Typeface.ITALIC), openStar + 1, startOffset + close, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int closeStar = startOffset + close;
                markGrey(spannable, closeStar, closeStar + 1);
            }
            close++;
        }
        String boldText = text.toString();
        int boldLength = text.length();
        int boldClose = 0;
        Spannable boldTarget = spannable;
        // Bold pairs are searched in the full line from start, without the tab-prefix shift used
        // for italics. In "a **b** c" the markers are greyed as 2 to 4 and 5 to 7, and index 4 is
        // bolded. An empty pair "****" is only greyed.
        while (boldClose < boldLength) {
            int boldOpen = StringsKt.indexOf(boldText, "**", boldClose, false);
            boldClose = StringsKt.indexOf(boldText, "**", boldOpen + 2, false);
            if (boldOpen < 0 || boldClose < 2) {
                break;
            }
            if (boldClose > boldOpen) {
                Intrinsics.checkNotNull(boldTarget);
                int openMarker = start + boldOpen;
                markGrey(boldTarget, openMarker, openMarker + 2);
                if (boldClose > boldOpen + 2) {
                    boldTarget.setSpan(new StyleSpan(Typeface.BOLD), openMarker + 2, start + boldClose, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int closeMarker = start + boldClose;
                markGrey(boldTarget, closeMarker, closeMarker + 2);
            }
            boldClose++;
        }
        String strikeText = text.toString();
        int strikeLength = text.length();
        int strikeClose = 0;
        Spannable strikeTarget = spannable;
        // Same pairing as bold, with "~~" markers and a StrikethroughSpan between them.
        while (strikeClose < strikeLength) {
            int strikeOpen = StringsKt.indexOf(strikeText, "~~", strikeClose, false);
            strikeClose = StringsKt.indexOf(strikeText, "~~", strikeOpen + 2, false);
            if (strikeOpen < 0 || strikeClose < 2) {
                break;
            }
            if (strikeClose > strikeOpen) {
                Intrinsics.checkNotNull(strikeTarget);
                int openMarker = start + strikeOpen;
                markGrey(strikeTarget, openMarker, openMarker + 2);
                if (strikeClose > strikeOpen + 2) {
                    strikeTarget.setSpan(new StrikethroughSpan(), openMarker + 2, start + strikeClose, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                int closeMarker = start + strikeClose;
                markGrey(strikeTarget, closeMarker, closeMarker + 2);
            }
            strikeClose++;
        }
    }

    /**
     * A single RestyleTask is kept, and its spannable and range are overwritten on each call. A
     * task returned earlier therefore now points at the latest range.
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
     * The skip flag is a view tag. When it is absent, formatting edits are allowed, and a tag that
     * is not a Boolean makes the cast throw.
     */
    public final boolean isFormattingSkipped() {
        Object skipTag = this.textView.getTag(R.id.markdownSkipFormat);
        return skipTag != null && ((Boolean) skipTag).booleanValue();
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
        StyleSpan[] styleSpans = spannable.getSpans(start, end, StyleSpan.class);
        Intrinsics.checkNotNullExpressionValue(styleSpans, "spans");
        int length = styleSpans.length;
        int i = 0;
        while (i < length) {
            StyleSpan s = styleSpans[i];
            i++;
            spannable.removeSpan(s);
        }
        RelativeSizeSpan[] sizeSpans = spannable.getSpans(start, end, RelativeSizeSpan.class);
        Intrinsics.checkNotNullExpressionValue(sizeSpans, "rs");
        int sizeCount = sizeSpans.length;
        int j = 0;
        while (j < sizeCount) {
            RelativeSizeSpan r = sizeSpans[j];
            j++;
            spannable.removeSpan(r);
        }
        ForegroundColorSpan[] colorSpans = spannable.getSpans(start, end, ForegroundColorSpan.class);
        Intrinsics.checkNotNullExpressionValue(colorSpans, "fcs");
        int colorCount = colorSpans.length;
        int k = 0;
        while (k < colorCount) {
            ForegroundColorSpan f = colorSpans[k];
            k++;
            spannable.removeSpan(f);
        }
        for (StrikethroughSpan strike : spannable.getSpans(start, end, StrikethroughSpan.class)) {
            spannable.removeSpan(strike);
        }
    }
}
