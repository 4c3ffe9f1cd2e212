/*
 * Lets links in a TextView respond to taps while arrow keys still move the cursor. Touch down and
 * up are mapped to a character offset. A ClickableSpan at that offset is selected on down and
 * clicked on up. Any other touch, or a tap that misses every link, goes to ArrowKeyMovementMethod.
 * The static initializer builds one instance, and sharedMovement exposes it.
 */
package markdown;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

public final class LinkArrowMovementMethod extends ArrowKeyMovementMethod {
    public static volatile LinkArrowMovementMethod sInstance;

    public static final MovementMethod sharedMovement;

    @Override
    public boolean onTouchEvent(TextView textView, Spannable spannable, MotionEvent motionEvent) {
        Intrinsics.checkNotNullParameter(textView, "widget");
        Intrinsics.checkNotNullParameter(spannable, "buffer");
        Intrinsics.checkNotNullParameter(motionEvent, "event");
        int action = motionEvent.getAction();
        // Only ACTION_DOWN and ACTION_UP are handled here; every other action gets the default
        // behaviour.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_UP) {
            return super.onTouchEvent(textView, spannable, motionEvent);
        }
        // Converts view coordinates into layout coordinates by removing padding and adding scroll.
        // A tap at x 120 with left padding 16 and scroll 0 lands at layout x 104.
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        int contentX = x - textView.getTotalPaddingLeft();
        int contentY = y - textView.getTotalPaddingTop();
        int layoutX = contentX + textView.getScrollX();
        int layoutY = contentY + textView.getScrollY();
        Layout layout = textView.getLayout();
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(layoutY), layoutX);
        ClickableSpan[] clickableSpans = spannable.getSpans(offset, offset, ClickableSpan.class);
        Intrinsics.checkNotNullExpressionValue(clickableSpans, "link");
        // Returning true on both down and up consumes the gesture, so the base class does not also
        // move the cursor. Only the first span found at the offset is used.
        if (!(clickableSpans.length == 0)) {
            if (action != MotionEvent.ACTION_DOWN) {
                if (action == MotionEvent.ACTION_UP) {
                    clickableSpans[0].onClick(textView);
                }
            } else {
                Selection.setSelection(spannable, spannable.getSpanStart(clickableSpans[0]), spannable.getSpanEnd(clickableSpans[0]));
            }
            return true;
        }
        return super.onTouchEvent(textView, spannable, motionEvent);
    }

    static {
        LinkArrowMovementMethod instance = sInstance;
        if (instance == null) {
            instance = new LinkArrowMovementMethod();
            sInstance = instance;
        }
        sharedMovement = instance;
    }
}
