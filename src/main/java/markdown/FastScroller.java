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

  public final Rect bounds;

  public final ScrollFader fadeScroller;

  // state variables
  public float lastTouchY;

  public boolean dragging;

  /**
   * Fades the thumb out: state 1 means a fade is scheduled, 2 means the alpha animation is
   * running.
   */
  public static final class ScrollFader implements Runnable {

    public View host;

    public long fadeStartTime;

    public final int scrollDefaultDelay;
    public final int fadeDuration;
    public final Interpolator interpolator;
    public int state;
    public float[] alphas;

    public ScrollFader(ViewConfiguration point, View point0) {
      Intrinsics.checkNotNullParameter(point0, "host");
      this.host = point0;

      this.scrollDefaultDelay =
          android.view.ViewConfiguration
              .getScrollDefaultDelay();

      this.fadeDuration =
          android.view
              .ViewConfiguration
              .getScrollBarFadeDuration();

      // One animated value (alpha) across two key frames.
      this.interpolator = new Interpolator(1, 2);
    }

    public static final float[] ALPHA_ON = new float[] {255f};
    public static final float[] ALPHA_OFF = new float[] {0f};

    @Override
    public void run() {
      long currentTime = AnimationUtils.currentAnimationTimeMillis();
      // A run that arrives before fadeStartTime does nothing, leaving the thumb fully visible.
      if (currentTime >= fadeStartTime) {
        // Key frame times are ints, so the millisecond clock is truncated here.
        int currentTime2 = (int) currentTime;
        Interpolator point = interpolator;
        point.setKeyFrame(0, currentTime2, ALPHA_ON);
        point.setKeyFrame(1, currentTime2 + fadeDuration, ALPHA_OFF);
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

      // ARGB: half-transparent grey normally, opaque when pressed.
      this.normalColor = 0x80808080;
      this.pressedColor = 0xff03a9f4;
    }

    /**
     * Adds 0.5 before truncating to round to the nearest pixel: 20dp at density 2.625 gives 52.5 +
     * 0.5, so 53.
     */
    public final int dpToPx(float dp) {
      return (int) (dp * density + 0.5f);
    }
  }

  public static final int[] STATE_PRESSED_SET = {android.R.attr.state_pressed};
  public static final int[] STATE_EMPTY_SET = {};


  /**
   * Pins the thumb to the right edge, or the left edge for right-to-left locales, sizes it and
   * places it along the track; a non-zero localTranslation also scrolls the content by the drag.
   * Returns false when there is nothing to scroll.
   */
  public final boolean updateThumbPosition(
      int localTranslation, boolean hasBeenPressed) {
    int thumbWidth = bounds.width(); // int
    Locale point5 = Locale.getDefault(); // Locale
    int layoutDirectionFromLocale =
        TextUtils.getLayoutDirectionFromLocale(point5); // TextUtils; int
    if (layoutDirectionFromLocale == 1) { // View.LAYOUT_DIRECTION_RTL
      Rect point6 = bounds; // Rect
      point6.right = thumbWidth;
      point6.left = 0;
    } else {
      bounds.right = view.getWidth();
      Rect point6 = bounds; // Rect
      point6.left = (point6.right - thumbWidth);
    }

    int scrollRange = host.getScrollRange(); // int
    if (scrollRange <= 0) {
      return false;
    }

    int scrollOffset = host.getScrollOffset(); // int
    int scrollExtent = host.getScrollExtent(); // int
    // Scrollable distance; zero or less means the content fits, which also keeps the division
    // below from hitting zero.
    int i = scrollRange - scrollExtent;
    if (i <= 0) {
      return false;
    }
    // Progress from 0 to 1, e.g. range 1000, extent 200, offset 400 gives i = 800 and f = 0.5.
    float f = (scrollOffset * 1f) / ((float) i);
    float f2 = (float) scrollExtent * 1f;
    // Visible share of the content: 200 / 1000 = 0.2, so a 500px view gets a 100px thumb unless
    // that is below minThumbLength.
    float mY = f2 / scrollRange; // float
    int measuredHeight = view.getHeight();
    int dpToPx2 = minThumbLength; // int

    if (fitThumbToContent) {
      dpToPx2 = Math.max(minThumbLength, MathKt.roundToInt(mY * measuredHeight));
    }

    Rect bounds2 = bounds;
    bounds2.bottom = (bounds2.top + dpToPx2);

    // Track travel: 500 - 100 = 400px, so f = 0.5 puts the thumb top at 200.
    int mL = measuredHeight - dpToPx2; // int
    float mR = 1f * mL;
    int y = MathKt.roundToInt(f * mR);
    Rect bounds3 = bounds;
    bounds3.offsetTo(bounds3.left, y);

    if (localTranslation != 0) {
      int scrollBar = (localTranslation + y);
      // A drag past the end leaves mL at the maximum; one above the top clamps to 0.
      if (scrollBar <= mL) {
        if (scrollBar < 0) {
          mL = 0;
        } else {
          mL = scrollBar;
        }
      }

      // Turns the thumb position back into a content offset and subtracts the current one: a drag
      // to 240 gives 240 / 400 * 800 = 480, so scroll by 80.
      int scrollBar2 = MathKt.roundToInt(((1f * mL) / mR) * ((float) i)) - scrollOffset;
      // AbsListView manages its own item scrolling, so it is driven through smoothScrollBy.
      if (this.view instanceof android.widget.AbsListView) {
        ((android.widget.AbsListView) this.view).smoothScrollBy(scrollBar2, 0);
      } else {
        this.view.scrollBy(0, scrollBar2);
      }
    }

    return true;
  }

  public FastScroller(
      FastScrollable point,
      int minThumbWidth,
      int minThumbLength,
      Drawable thumb,
      boolean fitThumbToContent,
      DefaultConstructorMarker point3) {
    this.thumb = thumb;
    this.fitThumbToContent = fitThumbToContent;
    this.host = point;
    this.view = point.getFastScrollableView();
    // The view's own scrollbar is turned off so only this thumb is drawn.
    view.setVerticalScrollBarEnabled(false);

    Context point2 = view.getContext();
    density = point2.getResources().getDisplayMetrics().density;
    this.minThumbLength = minThumbLength;
    bounds = new Rect(0, 0, minThumbWidth, minThumbLength);
    ViewConfiguration point4 = ViewConfiguration.get(point2);
    Intrinsics.checkNotNullExpressionValue(point4, "get(context)");
    fadeScroller = new ScrollFader(point4, view);
  }

  public final int dpToPx(float dp) {
    return (int) (dp * density + 0.5f);
  }

  /**
   * Never schedules a fade mid-drag. Any pending fade is removed first so only one is ever queued.
   * Always returns false.
   */
  public final boolean scheduleFade(long delayMillis) {
    View v = view;
    ViewCompat.postInvalidateOnAnimation(v);

    if (!dragging) {
      // While state is still 0 the delay is at least 750 ms.
      if (fadeScroller.state == 0) {
        delayMillis = Math.max(750, delayMillis);
      }
      long fadeStartTime = AnimationUtils.currentAnimationTimeMillis() + delayMillis;

      ScrollFader fade_scroller_this_ = fadeScroller;
      fade_scroller_this_.fadeStartTime = fadeStartTime;
      fade_scroller_this_.state = 1;
      view.removeCallbacks(fadeScroller);
      view.postDelayed(
          fadeScroller, fadeStartTime - AnimationUtils.currentAnimationTimeMillis());
    }

    return false;
  }

  public final boolean scheduleAutoHide() {
    // Waits four times the platform default scroll delay.
    scheduleFade(fadeScroller.scrollDefaultDelay * 4);
    return false;
  }

  public final boolean handleTouchEvent(MotionEvent e) {
    float y = e.getY();
    switch (e.getActionMasked()) {
      case MotionEvent.ACTION_DOWN:
        {
          // With state 0 the thumb is not shown, so touches pass through.
          if (fadeScroller.state == 0) {
            dragging = false;
            return false;
          }
          if (!dragging) {
            updateThumbPosition(0, false);
            float x = e.getX();
            Rect rect5 = bounds;
            // Only a touch inside the thumb bounds starts a drag.
            if (y >= rect5.top && y <= rect5.bottom && x >= rect5.left && x <= rect5.right) {
              dragging = true;
              lastTouchY = y;
              // The host gets the DOWN and then a cancelled copy, so its own gesture ends before
              // the drag takes over; the copy is recycled right away.
              host.dispatchTouchEvent(e);
              MotionEvent obtain = MotionEvent.obtain(e);
              obtain.setAction(MotionEvent.ACTION_CANCEL);
              host.dispatchTouchEvent(obtain);
              obtain.recycle();

              thumb.setState(STATE_PRESSED_SET);
              view.invalidate();
              updateThumbPosition(0, true);
              // No fade can fire while the thumb is held.
              view.removeCallbacks(fadeScroller);
            }
          }
          break;
        }
      case MotionEvent.ACTION_MOVE:
        {
          if (dragging) {
            int delta = Math.round(y - lastTouchY);
            // lastTouchY moves only on a whole-pixel change, so smaller motions build up until
            // they reach one pixel.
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
            // The thumb stays visible 1.5 s after release.
            scheduleFade(1500);
          }
          break;
        }
    }
    // During a drag the event is consumed and the parent is stopped from intercepting it.
    if (dragging) {
      view.invalidate();
      view.getParent().requestDisallowInterceptTouchEvent(true);
      return true;
    }
    return false;
  }
}
