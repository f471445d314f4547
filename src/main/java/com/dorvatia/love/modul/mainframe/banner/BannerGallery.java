/*
 * A Gallery that steps forward one item every three seconds, turns each fling into a single-step
 * key move, and reports a show event for each banner index up to the total given to setTotal. A
 * Runnable reposts itself to drive the timer. On each tick it queues a message to a Handler that
 * holds the gallery weakly. That Handler scrolls and sends a D-pad key to step right, or steps
 * left at the last position. Touch hooks ask the pager view not to intercept. When fling is off, a
 * gesture that moves more than 5 px is not treated as a tap.
 */
package com.dorvatia.love.modul.mainframe.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Gallery;

import com.dorvatia.love.core.stats.EventReporter;

import java.lang.ref.WeakReference;

public class BannerGallery extends Gallery {

  private int total;

  /**
   * Count of banner indexes already reported as shown. It only grows, so each index from 0 to
   * total-1 is reported at most once per view.
   */
  private int shownCount;

  /**
   * Parent view that is asked not to intercept touches, so its own scrolling cannot take the
   * gallery's swipes. It may stay null.
   */
  private ViewGroup pager;

  private boolean flingEnabled = true;

  private boolean autoScrolling = false;

  private final Handler handler = new BannerHandler(this);

  public BannerGallery(Context context) {
    this(context, null);
  }

  public BannerGallery(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Auto-scroll starts at construction. Total is still 0 here, so no show event is reported.
    startAutoScroll();
  }

  /**
   * 设置是否允许滑动切换
   */
  public void setFling(boolean flingEnabled) {
    this.flingEnabled = flingEnabled;
  }

  private boolean hasNextItem(int selectedItemPosition) {
    return selectedItemPosition < getCount() - 1;
  }

  /**
   * A null event counts as x = 0. A fling with a missing start event and a positive end x
   * therefore reads as rightward.
   */
  private boolean isFlingRight(MotionEvent e1, MotionEvent e2) {
    float endX = e2 == null ? 0 : e2.getX();
    float startX = e1 == null ? 0 : e1.getX();
    return endX > startX;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
    if (!flingEnabled) {
      return true;
    }
    boolean toRight = isFlingRight(e1, e2);
    // A rightward swipe shows the previous item, so it maps to DPAD_LEFT. The key press moves
    // exactly one item instead of a free fling.
    int keyCode = toRight ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT;
    try {
      onKeyDown(keyCode, null);
    } catch (Exception ex) {
      ex.printStackTrace();
    }
    // Both branches return true and consume the fling, so Gallery never runs its own momentum
    // scroll.
    return true;
  }

  /**
   * 按下时的坐标，用于判断禁止滑动时是否仍为点击
   */
  private float downX = 0f;
  private float downY = 0f;

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (flingEnabled) {
      return super.onTouchEvent(event);
    } else {
      final int action = event.getAction();

      switch (action) {
        case MotionEvent.ACTION_DOWN:
          downX = event.getX();
          downY = event.getY();
          break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
          // Pressed state is cleared here, and then the case falls through, so the final event
          // gets the same 5 px check as a move.
          setPressed(false);
          //FALL THROUGH
        case MotionEvent.ACTION_MOVE:
          // Example: a touch down at (100, 40) and up at (108, 41) moves 8 px in x. The event
          // returns false, never reaches Gallery, and is not taken as a tap.
          if (Math.abs(event.getX() - downX) > 5 || Math.abs(event.getY() - downY) > 5) {
            return false;
          }
          break;
      }
      if (pager != null) {
        pager.requestDisallowInterceptTouchEvent(true);
      }
      return super.onTouchEvent(event);
    }
  }

  /**
   * 轮播间隔
   */
  private static final long SCROLL_INTERVAL = 3 * 1000;

  private static final int CLAN_BANNER_SCROLL = 598;

  /**
   * Holds the gallery weakly, so a pending scroll message does not keep a detached view in memory.
   * If the reference has been cleared, the message does nothing.
   */
  private static class BannerHandler extends Handler {

    private final WeakReference<BannerGallery> ref;

    public BannerHandler(BannerGallery gallery) {
      ref = new WeakReference<>(gallery);
    }

    @Override
    public void handleMessage(Message msg) {
      BannerGallery gallery = ref.get();
      if (gallery == null) {
        return;
      }
      switch (msg.what) {
        case CLAN_BANNER_SCROLL:

          int selectedItemPosition = gallery.getSelectedItemPosition();

          try {
            // With the adapter's large looping count, the left branch is reached only at the final
            // position or when the count is 1.
            if (gallery.hasNextItem(selectedItemPosition)) {
              gallery.onScroll(null, null, 1, 0);
              gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
            } else {
              gallery.onScroll(null, null, -1, 0);
              gallery.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
            }
          } catch (Exception e) {
            e.printStackTrace();
          }
          break;
      }
    }
  }

  private Runnable autoScrollTask = new Runnable() {
    @Override
    public void run() {
      if (!autoScrolling) {
        return;
      }
      // Any queued tick is dropped first, so at most one scroll message is pending.
      handler.removeMessages(CLAN_BANNER_SCROLL);
      handler.sendEmptyMessage(CLAN_BANNER_SCROLL);
      // Re-arms the task for the next interval, which also runs the show reporting in
      // startAutoScroll.
      startAutoScroll();
    }
  };

  public void startAutoScroll() {
    autoScrolling = true;
    // The callback is removed before posting, so repeated calls do not stack timers.
    handler.removeCallbacks(autoScrollTask);
    handler.postDelayed(autoScrollTask, SCROLL_INTERVAL);
    // Reports the item at index shownCount, not the selected item. Example: with total 3, the
    // first three calls report indexes 1, 2 and 3, and later calls report nothing.
    if (shownCount < total) {
      if (getAdapter() != null) {
        Object o = getAdapter().getItem(shownCount);
        if (o instanceof ClanBannerEntity) {
          EventReporter.reportEventWithParams("qb_banner_homepage_show",
              String.valueOf(shownCount + 1),
              String.valueOf(((ClanBannerEntity) o).bannerId));
        }
      }
      // Advances even when there is no adapter or the item is not a banner entity, so that index
      // is never reported.
      shownCount++;
    }
  }

  public void stopAutoScroll() {
    autoScrolling = false;
    // A scroll message that is already queued still moves the gallery once, because handleMessage
    // does not check the flag.
    handler.removeCallbacks(autoScrollTask);
  }

  public void setPager(ViewGroup pager) {
    this.pager = pager;
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    if (pager != null) {
      // Runs on every dispatched event, so a parent scroller cannot take over a horizontal drag
      // that began on the banner.
      pager.requestDisallowInterceptTouchEvent(true);
    }
    return super.dispatchTouchEvent(event);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) {
    if (pager != null) {
      pager.requestDisallowInterceptTouchEvent(true);
    }
    return super.onInterceptTouchEvent(event);
  }

  /**
   * 设置幻灯片总数。只有一张时直接上报曝光
   */
  public void setTotal(int total) {
    this.total = total;
    // A single banner never auto-scrolls, so its show event is sent here instead of by
    // startAutoScroll.
    if (total == 1 && shownCount < total) {
      if (getAdapter() != null) {
        Object o = getAdapter().getItem(shownCount);
        if (o instanceof ClanBannerEntity) {
          EventReporter.reportEventWithParams("qb_banner_homepage_show",
              String.valueOf(shownCount + 1),
              String.valueOf(((ClanBannerEntity) o).bannerId));
        }
      }
      shownCount++;
    }
  }
}
