/*
 * Overlays a draggable scroll thumb on a view supplied by a FastScrollable host, which reports
 * scroll range, extent and offset. updateThumbPosition turns those values into the thumb rectangle
 * kept in bounds, and when given a drag delta it scrolls the view to match. handleTouchEvent
 * starts a drag on a press inside that rectangle, feeds move deltas into it and ends it on release
 * or cancel. ScrollFader shares a state number with the scroller: scheduleFade sets it to 1 and
 * posts the fader, whose run sets 2 and loads a fade-out into its interpolator, while a state of 0
 * lets presses pass through.
 */
package markdown;

import android.content.Context;
import android.graphics.Interpolator;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;

import kotlin.jvm.internal.Intrinsics;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.math.MathKt;

import androidx.core.view.ViewCompat;

import java.util.Locale;
import java.util.WeakHashMap;

public final class FastScroller {

  public final FastScrollable host;

  public final View view; // FastScrollable view

  public final Drawable thumb;

  public boolean fitThumbToContent;

  public final float density;

  public int minThumbLength;

  /**
   * Thumb rectangle in view coordinates, rewritten by updateThumbPosition and read by the hit test
   * in handleTouchEvent.
   */
  public final Rect bounds;

  public final ScrollFader fadeScroller;

  // state variables
  public float lastTouchY;

  /**
   * Set only by a press inside the thumb; while true, touch events are consumed and no fade is
   * scheduled.
   */
  public boolean dragging;

  /**
   * Posted to the view; once fadeStartTime has come, it keys a fade from alpha 255 to 0 over
   * fadeDuration and redraws the host.
   */
  public static final class ScrollFader implements Runnable {

    public View host;

    public long fadeStartTime;

    public final int scrollDefaultDelay;
    public final int fadeDuration;
    public final Interpolator interpolator;
    /**
     * scheduleFade sets 1 and run sets 2; handleTouchEvent lets presses through while it is 0.
     */
    public int state;
    public float[] alphas;

    public ScrollFader(ViewConfiguration configuration, View host) {
      Intrinsics.checkNotNullParameter(host, "host");
      this.host = host;

      this.scrollDefaultDelay =
          android.view.ViewConfiguration
              .getScrollDefaultDelay();

      this.fadeDuration =
          android.view
              .ViewConfiguration
              .getScrollBarFadeDuration();

      // One value per frame and two frames: full alpha at the start time and zero alpha
      // fadeDuration later.
      this.interpolator = new Interpolator(1, 2);
    }

    public static final float[] ALPHA_ON = new float[] {255f};
    public static final float[] ALPHA_OFF = new float[] {0f};

    @Override
    public void run() {
      long currentTime = AnimationUtils.currentAnimationTimeMillis();
      if (currentTime >= fadeStartTime) {
        int frameTime = (int) currentTime;
        interpolator.setKeyFrame(0, frameTime, ALPHA_ON);
        interpolator.setKeyFrame(1, frameTime + fadeDuration, ALPHA_OFF);
        state = 2;
        host.invalidate();
      }
    }
  }

  public interface FastScrollable {

    int getScrollRange();

    void dispatchTouchEvent(MotionEvent motionEvent);

    int getScrollExtent();

    int getScrollOffset();

    public View getFastScrollableView();
  }

  public static final class Style {

    public final FastScrollable host;
    public final float density;

    public int minThumbLength;
    public int minThumbWidth;
    public boolean enabled;

    public int normalColor;
    public int pressedColor;

    public Drawable thumb; // null

    public Style(FastScrollable host) {
      this.host = host;

      this.density = host.getFastScrollableView().getContext().getResources().getDisplayMetrics().density;

      this.minThumbWidth = dpToPx(20f);
      this.minThumbLength = dpToPx(32f);
      this.enabled = true;

      this.normalColor = 0x80808080;
      this.pressedColor = 0xff03a9f4;
    }

    public final int dpToPx(float dp) {
      // Adding 0.5 before the int cast rounds non-negative values: 20dp at density 2.625 is 52.5,
      // plus 0.5 gives 53.
      return (int) (dp * density + 0.5f);
    }
  }

  public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
  public static final int[] STATE_EMPTY_SET = {};


  /**
   * Returns false when the range or the scrollable length is not positive, leaving the thumb only
   * moved sideways. A nonzero localTranslation is a drag delta in pixels; it shifts the computed
   * top, is clamped, and is turned back into a scroll of the view.
   */
  public final boolean updateThumbPosition(
      int localTranslation, boolean hasBeenPressed) {
    int thumbWidth = bounds.width();
    int layoutDirection =
        TextUtils.getLayoutDirectionFromLocale(Locale.getDefault());
    // Right-to-left locales put the thumb at the left edge, others at the right edge, keeping its
    // width.
    if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
      bounds.right = thumbWidth;
      bounds.left = 0;
    } else {
      bounds.right = view.getWidth();
      bounds.left = (bounds.right - thumbWidth);
    }

    int scrollRange = host.getScrollRange();
    if (scrollRange <= 0) {
      return false;
    }

    int scrollOffset = host.getScrollOffset();
    int scrollExtent = host.getScrollExtent();
    int scrollable = scrollRange - scrollExtent;
    if (scrollable <= 0) {
      return false;
    }
    // Progress from 0 to 1, e.g. range 1000, extent 200, offset 400 gives scrollable = 800 and
    // progress = 0.5.
    float progress = (scrollOffset * 1f) / ((float) scrollable);
    float extent = (float) scrollExtent * 1f;
    float visibleShare = extent / scrollRange;
    int measuredHeight = view.getHeight();
    int thumbLength = minThumbLength;

    if (fitThumbToContent) {
      // Extent 200 of range 1000 on a 500px view gives 100px, kept unless it is below
      // minThumbLength.
      thumbLength = Math.max(minThumbLength, MathKt.roundToInt(visibleShare * measuredHeight));
    }

    // Height is fixed first because offsetTo moves the rectangle without resizing it.
    bounds.bottom = (bounds.top + thumbLength);

    // Track travel: 500 - 100 = 400px, so progress 0.5 puts the thumb top at 200.
    int thumbTop = measuredHeight - thumbLength;
    float track = 1f * thumbTop;
    int y = MathKt.roundToInt(progress * track);
    bounds.offsetTo(bounds.left, y);

    if (localTranslation != 0) {
      int draggedTop = (localTranslation + y);
      // A drag past the end leaves thumbTop at the maximum; one above the top clamps to 0.
      if (draggedTop <= thumbTop) {
        if (draggedTop < 0) {
          thumbTop = 0;
        } else {
          thumbTop = draggedTop;
        }
      }

      // With track 400, scrollable 800 and offset 400, a drag to top 250 gives 250 / 400 * 800 =
      // 500, so the view scrolls by 100.
      int scrollBy = MathKt.roundToInt(((1f * thumbTop) / track) * ((float) scrollable)) - scrollOffset;
      if (this.view instanceof AbsListView) {
        ((AbsListView) this.view).smoothScrollBy(scrollBy, 0);
      } else {
        this.view.scrollBy(0, scrollBy);
      }
    }

    return true;
  }

  public FastScroller(
      FastScrollable host,
      int minThumbWidth,
      int minThumbLength,
      Drawable thumb,
      boolean fitThumbToContent,
      DefaultConstructorMarker marker) {
    this.thumb = thumb;
    this.fitThumbToContent = fitThumbToContent;
    this.host = host;
    this.view = host.getFastScrollableView();
    // Hides the view's own vertical scroll bar so only this thumb is drawn.
    view.setVerticalScrollBarEnabled(false);

    Context context = view.getContext();
    density = context.getResources().getDisplayMetrics().density;
    this.minThumbLength = minThumbLength;
    bounds = new Rect(0, 0, minThumbWidth, minThumbLength);
    ViewConfiguration configuration = ViewConfiguration.get(context);
    Intrinsics.checkNotNullExpressionValue(configuration, "get(context)");
    fadeScroller = new ScrollFader(configuration, view);
  }

  public final int dpToPx(float dp) {
    return (int) (dp * density + 0.5f);
  }

  /**
   * Always posts a redraw and returns false. Unless dragging, it replaces any pending fader with
   * one starting delayMillis from now, at least 750 ms while state is 0.
   */
  public final boolean scheduleFade(long delayMillis) {
    ViewCompat.postInvalidateOnAnimation(view);

    if (!dragging) {
      if (fadeScroller.state == 0) {
        delayMillis = Math.max(750, delayMillis);
      }
      long fadeStartTime = AnimationUtils.currentAnimationTimeMillis() + delayMillis;

      fadeScroller.fadeStartTime = fadeStartTime;
      fadeScroller.state = 1;
      view.removeCallbacks(fadeScroller);
      view.postDelayed(
          fadeScroller, fadeStartTime - AnimationUtils.currentAnimationTimeMillis());
    }

    return false;
  }

  public final boolean scheduleAutoHide() {
    scheduleFade(fadeScroller.scrollDefaultDelay * 4);
    return false;
  }

  public final boolean handleTouchEvent(MotionEvent e) {
    float y = e.getY();
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        {
          // State 0 means the thumb cannot be grabbed, so the press passes on.
          if (fadeScroller.state == 0) {
            dragging = false;
            return false;
          }
          if (!dragging) {
            updateThumbPosition(0, false);
            float x = e.getX();
            if (y >= bounds.top && y <= bounds.bottom && x >= bounds.left && x <= bounds.right) {
              dragging = true;
              lastTouchY = y;
              // The host sees the down and then a cancel copy, so its own gesture handling ends
              // while the scroller owns the touch.
              host.dispatchTouchEvent(e);
              MotionEvent cancel = MotionEvent.obtain(e);
              cancel.setAction(MotionEvent.ACTION_CANCEL);
              host.dispatchTouchEvent(cancel);
              cancel.recycle();

              thumb.setState(STATE_PRESSED_SET);
              view.invalidate();
              updateThumbPosition(0, true);
              // Removing the pending fader keeps the thumb shown for the whole drag.
              view.removeCallbacks(fadeScroller);
            }
          }
          break;
        }
      case MotionEvent.ACTION_MOVE:
        {
          if (dragging) {
            int delta = Math.round(y - lastTouchY);
            // lastTouchY advances only when the rounded delta is nonzero, so moves under half a
            // pixel add up instead of being dropped.
            if (delta != 0) {
              updateThumbPosition(delta, false);
              lastTouchY = y;
            }
          }
          break;
        }
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        {
          if (dragging) {
            thumb.setState(STATE_EMPTY_SET);
            view.invalidate();
            dragging = false;
            scheduleFade(1500);
          }
          break;
        }
    }
    // The parent is told not to intercept, so it cannot take over the gesture mid-drag.
    if (dragging) {
      view.invalidate();
      view.getParent().requestDisallowInterceptTouchEvent(true);
      return true;
    }
    return false;
  }
}
