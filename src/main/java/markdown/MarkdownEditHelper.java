/*
 * Keeps the Markdown styling of an editable TextView current as the user types. The constructor
 * picks a MarkdownStyler, or IndentTextWatcher when indentedLists is set, registers a watcher and
 * styles the whole text once. On each edit, the watcher records the changed range in
 * onTextChanged. Then, in afterTextChanged, it continues or ends list items when a single line
 * break was typed, asks the styler to restyle the touched lines, and reports the new length to an
 * optional LengthListener.
 */
package markdown;

import android.text.Editable;
import android.text.Spannable;
import android.text.TextWatcher;
import android.widget.TextView;

import java.util.regex.Matcher;

import io.LineSearch;
import timber.log.Timber;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class MarkdownEditHelper {
    public LengthListener listener;
    public final TextView textView;
    public final MarkdownTextWatcher watcher;
    public MarkdownStyler styler;

    public MarkdownEditHelper(TextView textView, boolean indentedLists) {
        this.textView = textView;
        this.watcher = new MarkdownTextWatcher();
        textView.addTextChangedListener(this.watcher);
        this.styler = indentedLists ? new IndentTextWatcher(this.textView) : new MarkdownStyler(this.textView);

        // The styler's spannable is set only for this first full pass and reset to null
        // afterwards. A TextView with no editable text fails the not-null check, and the failure
        // is only logged.
        try {
            Spannable spannable = this.textView.getEditableText();
            Intrinsics.checkNotNullExpressionValue(spannable, "mTextView.editableText");
            this.styler.spannable = spannable;
            int end = spannable.length();
            this.styler.clearSpans(0, end);
            this.styler.obtainRenderer(spannable, 0, end).run();
            this.styler.spannable = null;
        } catch (Exception e) {
            Timber.d(e, "Format failed.");
        }
    }

    /**
     * Edits made inside afterTextChanged run this watcher again before the outer call finishes, so
     * changeStart and changeEnd then hold the nested edit's range.
     */
    public final class MarkdownTextWatcher implements TextWatcher {
        public int changeStart;
        public int deleteEnd = -1;
        public int changeEnd;
        public int deleteStart = -1;

        @Override
        public void beforeTextChanged(CharSequence text, int start, int before, int end) {
            Intrinsics.checkNotNullParameter(text, "s");
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int end) {
            Intrinsics.checkNotNullParameter(text, "s");
            changeStart = start;
            // The last argument is the count of inserted characters, so changeEnd is an exclusive
            // end. Typing one character at 7 gives 7 and 8.
            changeEnd = start + end;
        }

        @Override
        public void afterTextChanged(Editable text) {
            Intrinsics.checkNotNullParameter(text, "s");

            if (MarkdownEditHelper.this.styler != null) {
                // Only a single inserted character qualifies, and only a line break triggers list
                // handling. Pastes and deletions go straight to restyling.
                if ((changeStart + 1 == changeEnd)) {
                    boolean isBreakNewLine = text.charAt(changeStart) == '\n';
                    if (isBreakNewLine) {
                        // The search runs over the text before the new break. Its result is used
                        // as the start of the line just ended, with -1 meaning the text's first
                        // line.
                        int lineStart = LineSearch.find(LineSearch.pattern, text.subSequence(0, changeStart), false);
                        if (lineStart == -1) {
                            lineStart = 0;
                        }

                        // Nothing is done when the ended line is empty. The delete range covers
                        // that line plus the one character before it, so removing it leaves the
                        // newly typed break in its place.
                        if (changeStart > lineStart) {
                            int lineEnd = changeStart;
                            deleteStart = 0;
                            if (lineStart > 0) {
                                deleteStart = lineStart - 1;
                            }
                            deleteEnd = lineEnd;


                            MarkdownStyler markdownStyler = MarkdownEditHelper.this.styler;
                            Intrinsics.checkNotNull(markdownStyler);

                            boolean removeSelf = false;
                            // Continues a list item on the new line, or removes the line break after an empty item.
                            listContinuation:
                            if (!markdownStyler.isFormattingSkipped()) {
                                String plusPrefix = "  + ";
                                String minusPrefix = "  - ";
                                String previousLine = text.subSequence(lineStart, lineEnd).toString();
                                Matcher orderedListMatch = MarkdownStyler.indentedOrderedListPattern.matcher(previousLine);
                                if (orderedListMatch.find()) {
                                    int number;
                                    try {
                                        // A digit run too long for an int makes parsing throw,
                                        // which ends list handling without changes.
                                        number = Integer.valueOf(orderedListMatch.group(1));
                                    } catch (Exception e) {
                                        break listContinuation;
                                    }
                                    int level = orderedListMatch.group(1).length();
                                    int trimEnd = previousLine.length() - 1;
                                    int trimStart = 0;
                                    boolean startFound = false;
                                    // Trims characters up to and including the space from both ends.
                                    while (trimStart <= trimEnd) {
                                        char current = previousLine.charAt(!startFound ? trimStart : trimEnd);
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
                                    // A trimmed line no longer than the digits plus the dot, such
                                    // as " 3.", is an empty item and is removed. Otherwise the
                                    // next number goes right after the new break, padded to two
                                    // characters below 10, so " 3. milk" yields " 4. " and "12. x"
                                    // yields "13. ".
                                    if (!(previousLine.subSequence(trimStart, trimEnd + 1).toString().length() > level + 1)) {
                                        removeSelf = true;
                                    } else {
                                        int nextLevel = number + 1;
                                        Editable editableText = markdownStyler.textView.getEditableText();
                                        StringBuilder stringBuilder = new StringBuilder();
                                        if (nextLevel < 10) {
                                            stringBuilder.append(' ');
                                        }
                                        editableText.insert(lineEnd + 1, stringBuilder.append(nextLevel).append(". ").toString());

                                    }
                                } else {
                                    // A bulleted item continues with the same prefix. A line that
                                    // is only the prefix, such as "  - ", is an empty item and is
                                    // removed.
                                    String[] prefixes = {minusPrefix, plusPrefix, "  -\t ", "  +\t "};
                                    int i = 0;
                                    int length = 4;

                                    while (i < length) {
                                        String current = prefixes[i];
                                        boolean isListItem = StringsKt.startsWith(previousLine, current, false);
                                        if (isListItem) {
                                            if (previousLine.length() > current.length()) {
                                                markdownStyler.textView.getEditableText().insert(lineEnd + 1, current);
                                            } else {
                                                removeSelf = true;
                                            }
                                            break;
                                        }
                                        i++;
                                    }
                                }
                            }

                            if (removeSelf) {
                                MarkdownEditHelper.this.textView.getEditableText().delete(deleteStart, deleteEnd);
                            }
                        }
                    }
                }

                try {
                    MarkdownStyler markdownStyler = MarkdownEditHelper.this.styler;
                    Intrinsics.checkNotNull(markdownStyler);
                    // Restyling failures are swallowed so that the length listener below still
                    // runs for every edit.
                    markdownStyler.restyleRange(text, changeStart, changeEnd);
                } catch (Exception e) {
                }
            }

            LengthListener listener = MarkdownEditHelper.this.listener;
            if (listener != null) {
                listener.onLengthChanged(text.length());
            }
        }
    }

    /**
     * Receives the full text length after every change, whether or not a styler is set.
     */
    public interface LengthListener {
        public void onLengthChanged(int length);
    }
}
