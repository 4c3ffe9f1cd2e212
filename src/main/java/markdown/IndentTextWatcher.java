/*
 * Extends MarkdownStyler's formatting pass: after the base styling, if the text starts with four
 * spaces followed by a character in one of the listed CJK ranges, and formatting is not skipped,
 * those spaces are replaced in the text view's editable.
 */
package markdown;

import android.widget.TextView;

import kotlin.text.StringsKt;

public final class IndentTextWatcher extends MarkdownStyler {
  @Override
  public void applyFormatting(CharSequence input, int start, int count) {
    super.applyFormatting(input, start, count);
    String line = input.toString();
    // A length over 4 guarantees that charAt(4) exists.
    if (line.length() > 4) {
      if (StringsKt.startsWith(line, "    ", false)) {
        boolean isCjkChar;

        char next = line.charAt(4);
        // Each range includes its lower bound and excludes its upper bound.
        if (('\u2e80' <= next && next < '\ua4d0')
            || ('\uf900' <= next && next < '\ufb00')
            || ('\ufe30' <= next && next < '\ufe50')
            || ('\uff00' <= next && next < '\ufff0')
            || ('\u1100' <= next && next < '\u1200')
            || ('\uac00' <= next && next < '\ud7a4')) {
          isCjkChar = true;
        } else {
          isCjkChar = false;
        }

        // Four leading spaces before CJK text become two ideographic spaces.
        if (isCjkChar && !isFormattingSkipped()) {
          textView.getEditableText().replace(start, start + 4, "\u3000\u3000");
        }
      }
    }
  }

  public IndentTextWatcher(TextView view) {
    super(view);
  }
}
