package markdown;

import android.widget.TextView;

import app.document.DocumentUtils;

import kotlin.text.StringsKt;

public final class IndentTextWatcher extends MarkdownStyler {
  @Override
  public void applyFormatting(CharSequence input, int start, int count) {
    super.applyFormatting(input, start, count);
    String txt = input.toString();
    // A fifth character must exist to be tested, so text of four characters or fewer is left
    // untouched.
    if (txt.length() > 4) {
      if (StringsKt.startsWith(txt, "    ", false)) {
        boolean isCjkChar;

        DocumentUtils point0 = DocumentUtils.INSTANCE;
        char charAt = txt.charAt(4);
        // Only the character right after the four spaces decides; every range excludes its upper
        // bound.
        if (('\u2e80' <= charAt && charAt < '\ua4d0')
            || ('\uf900' <= charAt && charAt < '\ufb00')
            || ('\ufe30' <= charAt && charAt < '\ufe50')
            || ('\uff00' <= charAt && charAt < '\ufff0')
            || ('\u1100' <= charAt && charAt < '\u1200')
            || ('\uac00' <= charAt && charAt < '\ud7a4')) {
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
