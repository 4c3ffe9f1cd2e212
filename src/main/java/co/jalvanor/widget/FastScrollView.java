/*
 * Connects a FastScroller to this view through the inner Host adapter, which supplies scroll
 * metrics and raw touch handling. Each scroll change moves the thumb and, when that call reports
 * true, schedules auto-hide. Touches reach the scroller first, both when intercepting and when
 * handling them, and draw paints the thumb over the content while it is shown or being dragged.
 */
package co.jalvanor.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import markdown.FastScroller;

/**
 * A ScrollView with a draggable fast-scroll thumb, shown while scrolling and faded out after.
 */
public final class FastScrollView extends ScrollView {
    public final FastScroller fastScrollDelegate;

    public FastScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // Two dp sizes become pixels rounded to the nearest: at density 2.625, 20 dp gives 52.5 +
        // 0.5 = 53 px and 32 dp gives 84 px.
        fastScrollDelegate = new FastScroller(new Host(), (int) (20 * density + 0.5f),
                (int) (32 * density + 0.5f), new ColorDrawable(0x80808080), true, null);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (fastScrollDelegate.updateThumbPosition(0, false)) {
            fastScrollDelegate.scheduleAutoHide();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When the scroller claims an event here, the rest of the gesture goes to this view's
        // onTouchEvent instead of its children.
        return fastScrollDelegate.handleTouchEvent(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return fastScrollDelegate.handleTouchEvent(ev) || super.onTouchEvent(ev);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // State 1 is a shown thumb; once the fade has started it is no longer drawn.
        if (fastScrollDelegate.fadeScroller.state == 1 || fastScrollDelegate.dragging) {
            canvas.save();
            // The canvas is in scrolled content coordinates, so shifting it by scrollY keeps the
            // thumb bounds fixed to the visible area; save and restore keep the shift away from
            // later drawing.
            canvas.translate(0, getScrollY());
            fastScrollDelegate.thumb.setBounds(fastScrollDelegate.bounds);
            fastScrollDelegate.thumb.draw(canvas);
            canvas.restore();
        }
    }

    private final class Host implements FastScroller.FastScrollable {
        @Override
        public int getScrollRange() {
            return computeVerticalScrollRange();
        }

        @Override
        public void dispatchTouchEvent(MotionEvent motionEvent) {
            // Calls ScrollView's own handler and skips this class's override, so the event does
            // not loop back into the scroller.
            FastScrollView.super.onTouchEvent(motionEvent);
        }

        @Override
        public int getScrollExtent() {
            return computeVerticalScrollExtent();
        }

        @Override
        public int getScrollOffset() {
            return computeVerticalScrollOffset();
        }

        @Override
        public View getFastScrollableView() {
            return FastScrollView.this;
        }
    }
}
