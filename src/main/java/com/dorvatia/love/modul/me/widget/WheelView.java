package com.dorvatia.love.modul.me.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

import com.dorvatia.love.modul.me.widget.wheel.ItemsRange;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelChangedListener;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelClipListener;
import com.dorvatia.love.modul.me.widget.wheel.OnWheelScrollListener;
import com.dorvatia.love.modul.me.widget.wheel.WheelRecycler;
import com.dorvatia.love.modul.me.widget.wheel.WheelScroller;
import com.dorvatia.love.modul.me.widget.wheel.WheelViewAdapter;

import java.util.LinkedList;
import java.util.List;

/**
 * Numeric wheel view. Allows setting values by rotating the wheel
 */
public class WheelView extends View {

	private static final int[] GRADIENT_COLORS = new int[] {
			0xFF111111, 0x00AAAAAA, 0x00AAAAAA
	};

	// Current value
	private int currentItem = 0;

	// Count of visible items
	private int visibleItems = 5;

	// Scrolling
	private WheelScroller scroller;
	private boolean isScrolling;
	/**
	 * Pixel offset added to the items when they are drawn. A positive value moves them down and
	 * selects lower indices.
	 */
	private int scrollOffset;

	// Cyclic
	boolean cyclic = false;

	// Items layout
    private LinearLayout itemsLayout;

	// The number of first item in layout
    private int firstItem;

    // View adapter
    private WheelViewAdapter adapter;

    // Recycle
	private WheelRecycler recycler = new WheelRecycler(this);

	// Center background drawable
	private Drawable centerDrawable;

    private Paint centerLinePaint;
    private Paint centerBackgroundPaint;

    // Listeners
	private List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new LinkedList<OnWheelScrollListener>();
	private List<OnWheelClipListener> scrollListeners = new LinkedList<OnWheelClipListener>();

	public WheelView(Context context) {
		super(context);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * Initializes class data
	 * 
	 * @param context
	 *            the context
	 */
	private void init(Context context) {
		// scrollerListener is a field initializer, so it is already set when a constructor calls
		// init.
		scroller = new WheelScroller(getContext(), scrollerListener);

        initPaints();
	}

    private void initPaints(){
        /*********** init center background paint *************/
        centerBackgroundPaint = new Paint();
        centerBackgroundPaint.setColor(0xFFFFFFFF);

        /*********** init center line paint  *************/
        centerLinePaint = new Paint();
        centerLinePaint.setColor(Color.parseColor("#EFEFEF"));
    }

    public void setCenterLineColor(int color){
        if (this.centerLinePaint != null) {
            this.centerLinePaint.setColor(color);
        }
    }

    public void setCenterBackgroundColor(int color){
        if (this.centerBackgroundPaint != null) {
            this.centerBackgroundPaint.setColor(color);
        }
    }

    // Scrolling listener
    WheelScroller.ScrollingListener scrollerListener = new WheelScroller.ScrollingListener() {
		@Override
		public void onStarted() {
			isScrolling = true;
			notifyScrollingStarted();
		}
		
		@Override
		public void onScroll(int distance) {
			doScroll(distance);
			
			int height = getHeight();
			// Clamp the offset to one view height in either direction and stop the fling.
			if (scrollOffset > height) {
                scrollOffset = height;
				scroller.stopScrolling();
			} else if (scrollOffset < -height) {
                scrollOffset = -height;
				scroller.stopScrolling();
			}
		}
		
		@Override
		public void onFinished() {
			// Listeners get one finished call per started scroll. The offset always returns to 0.
			if (isScrolling) {
				notifyScrollingFinished();
				isScrolling = false;
			}
			
			scrollOffset = 0;
			invalidate();
		}
		
		@Override
		public void onJustify() {
			// An offset of 1px or less is left alone; otherwise the wheel scrolls back by the
			// offset so an item sits centred.
			if (Math.abs(scrollOffset) > 1) {
				scroller.startScroll(scrollOffset, 0);
			}
		}
	};

	/**
	 * Sets interpolator and sets interpolator into scroller
	 * 
	 * @param interpolator
	 *            the interpolator
	 */
	public void setInterpolator(Interpolator interpolator) {
		scroller.setInterpolator(interpolator);
	}

	/**
	 * Gets count of visible items
	 * 
	 * @return the count of visible items
	 */
	public int getVisibleItems() {
		return visibleItems;
	}

	/**
	 * Sets the desired count of visible items. Default value is 5.
	 * 
	 * @param count
	 *            the desired count for visible items
	 */
	public void setVisibleItems(int count) {
		visibleItems = count;
	}

    /**
     * Gets view adapter
     *
     * @return the view adapter
     */
    public WheelViewAdapter getViewAdapter() {
        return adapter;
    }

    /**
     * Sets view adapter
     *
     * @param adapter
     *            the view adapter to set
     */
    public void setViewAdapter(WheelViewAdapter adapter) {
        // The old adapter must stop notifying this wheel. Its cached views are cleared through
        // invalidateWheel(true).
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (this.adapter != null) {
            this.adapter.registerDataSetObserver(dataObserver);
        }
        invalidateWheel(true);
    }

    /**
     * Adds wheel changing listener
     *
     * @param listener
     *            the listener
     */
    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    /**
     * Notifies changing listeners
     *
     * @param oldValue
     *            the old wheel value
     * @param newValue
     *            the new wheel value
     */
    protected void notifyChanged(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : changingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    /**
     * Adds wheel scrolling listener
     *
     * @param listener
     *            the listener
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /**
     * Notifies listeners about starting scrolling
     */
    protected void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    /**
     * Notifies listeners about ending scrolling
     */
    protected void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    protected void notifyScroll(int index) {
        for (OnWheelClipListener listener : scrollListeners) {
            listener.onClipped(this, index);
        }
    }

    /**
     * Gets current value
     *
     * @return the current value
     */
    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Sets the current item. Does nothing when index is wrong.
     *
     * @param index
     *            the item index
     * @param animated
     *            the animation flag
     */
    public void setCurrentItemAnimated(int index, boolean animated) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return; // throw?
        }

        int itemCount = adapter.getItemsCount();

        if (index < 0 || index >= itemCount) {
            if (cyclic) {
                // Wrap into range. With 10 items, -1 becomes 9 and 23 becomes 3.
                while (index < 0) {
                    index += itemCount;
                }
                index %= itemCount;
            } else{
                return; // throw?
            }
        }

        if (index != currentItem) {
            if (animated) {
                int itemsToScroll = index - currentItem;
                if (cyclic) {
                    // Go the short way round. With 10 items, moving from 1 to 8 is 7 steps forward
                    // or 3 back, so -3 is used.
                    int scroll = itemCount + Math.min(index, currentItem) - Math.max(index, currentItem);
                    if (scroll < Math.abs(itemsToScroll)) {
                        itemsToScroll = itemsToScroll < 0 ? scroll : -scroll;
                    }
                }

                scrollByItems(itemsToScroll, 0);
            } else {
                // A jump without animation drops any partial offset and notifies listeners at
                // once.
                scrollOffset = 0;

                int old = currentItem;
                currentItem = index;

                notifyChanged(old, currentItem);

                invalidate();
            }
        }
    }

    /**
     * Sets the current item (index) w/o animation. Does nothing when index is wrong.
     *
     * @param index
     *            the item index
     */
    public void setCurrentItem(int index) {
        setCurrentItemAnimated(index, false);
    }

    /**
     * Tests if wheel is cyclic
     *
     * @return true if wheel is cyclic
     */
    public boolean isCyclic() {
        return cyclic;
    }

    /**
     * Sets wheel cyclic flag
     *
     * @param cyclic
     *            the flag to set
     */
    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidateWheel(false);
    }

    // Adapter listener
    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // onChanged keeps cached views; onInvalidated discards them.
            invalidateWheel(false);
        }

        @Override
        public void onInvalidated() {
            invalidateWheel(true);
        }
    };

    /**
     * Invalidates wheel
     *
     * @param clearCaches
     *            if true then cached views will be clear
     */
    public void invalidateWheel(boolean clearCaches) {
        if (clearCaches) {
            recycler.clearAll();
            if (itemsLayout != null) {
                itemsLayout.removeAllViews();
            }
            scrollOffset = 0;
        } else if (itemsLayout != null) {
            // cache all items
            recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
        }
        invalidate();
    }

    /**
     * Calculates desired height for layout
     *
     * @return the desired layout height
     */
    private int measureHeight(LinearLayout layout) {
        if(layout != null && layout.getChildAt(0) != null){
            itemHeight = layout.getChildAt(0).getMeasuredHeight();
        }

        // Visible items minus a fifth of one item. With itemHeight 50 and 5 visible, that is 250 -
        // 10 = 240.
        return Math.max(itemHeight * visibleItems - (itemHeight * 10 / 50), getSuggestedMinimumHeight());
    }

    private int itemHeight = 0;

    /**
     * The height is cached after the first non-zero value. Before any child exists it is height /
     * visibleItems, which is 0 before the first layout.
     */
    private int getItemHeight() {
        if (itemHeight != 0) {
            return itemHeight;
        } else if (itemsLayout != null && itemsLayout.getChildAt(0) != null) {
            itemHeight = itemsLayout.getChildAt(0).getHeight();
            return itemHeight;
        }
        return getHeight() / visibleItems;
    }

    private void releaseItems(){

    }
    /**
     * Calculates desired width for layout
     *
     * @param widthSize
     *            the available width
     * @param mode
     *            the width measure mode
     * @return the desired layout width
     */
    private int measureWidth(int widthSize, int mode) {
        int width;
        int desired;

        releaseItems();

        // 20px is reserved for margins: items are laid out 20px narrower and drawn shifted right
        // by 10px.
        itemsLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // First pass: natural width of the items. Second pass: fixed to the chosen width minus the
        // margin. With AT_MOST 300 and a natural width of 200, the width is 220 and the items get
        // 200.
        itemsLayout.measure(MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        desired = itemsLayout.getMeasuredWidth();

        // Check against our minimum width
        width = widthSize;
        if (mode != MeasureSpec.EXACTLY) {
            width = desired + 20;
            width = Math.max(width, getSuggestedMinimumWidth());

            if (mode == MeasureSpec.AT_MOST && widthSize < width) {
                width = widthSize;
            }
        }

        itemsLayout.measure(MeasureSpec.makeMeasureSpec(width - 20, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return width;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // measureWidth uses itemsLayout, and buildItems makes sure it exists.
        buildItems();

        // Width and height
        int width = measureWidth(widthSize,widthMode);
        int height = 0;
        if (heightMode != MeasureSpec.EXACTLY) {
            height = measureHeight(itemsLayout);

            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, heightSize);
            }
        }else{
            height = heightSize;
        }

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        layoutItems(right - left, bottom - top);
    }

    private void layoutItems(int width, int height){
        itemsLayout.layout(0, 0, width - 20, height);
    }

    /**
     * Draws the center band and the items
     */
      @Override
      protected void onDraw(Canvas c) {
          super.onDraw(c);

          // The band is drawn first so the items appear on top of it. An empty adapter draws
          // nothing.
          if (adapter != null && adapter.getItemsCount() > 0) {
              rebuildLayoutIfNeeded();
              drawCenter(c);
              drawItems(c);
          }
      }

    /**
     * Draws items
     */
    private void drawItems(Canvas canvas) {
        // Example: currentItem 5, firstItem 3, item 50, view 250. The shift is -(100 - 100) = 0,
        // so item 5 spans 100..150, centred on 125.
        canvas.save();
        //水平方向偏移10，垂直方向使当前项居中并加上滚动偏移
         canvas.translate(10, -((currentItem - firstItem) * getItemHeight() + (getItemHeight() - getHeight()) / 2) + scrollOffset);

        itemsLayout.draw(canvas);

        canvas.restore();
    }


    /**
     * Draws click item center
     */
    private void drawCenter(Canvas canvas) {
        int center = getHeight() / 2;
        // Half of the band is 1.2 half-items. For itemHeight 50 that is 30, so the band is 60px
        // high. Integer division happens first.
        int offset = (int) (getItemHeight() / 2 * 1.2);
        if (centerDrawable != null) {
            centerDrawable.setBounds(0, center - offset, getWidth(), center + offset);
            centerDrawable.draw(canvas);
        }else{
            drawCenterBand(canvas,center,offset);
        }
    }

    private void drawCenterBand(Canvas canvas, int center, int offset) {
        //上边线条
        canvas.drawLine(0, center - offset - 1, getWidth() * 2, center - offset, centerLinePaint);
        //中间矩形+背景色
        canvas.drawRect(new Rect(0, center - offset, getWidth(), center + offset), centerBackgroundPaint);
        //下边线
        canvas.drawLine(0, center + offset, getWidth() * 2, center + offset + 1, centerLinePaint);
    }

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed while the wheel is disabled or has no adapter.
		if (!isEnabled() || getViewAdapter() == null) {
			return true;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;


            case MotionEvent.ACTION_UP:
                // A tap is rounded away from the centre to whole items. With item 50 and view 250,
                // y=200 gives (75+25)/50 = 2. Clip listeners get the index unwrapped, and the
                // current item does not change.
                if (!isScrolling) {
                    // Check if item clicked
                    int distance = ((int)event.getY()) - getHeight() / 2;
                    if (distance > 0) {
                        distance += getItemHeight() / 2;
                    }
                    else {
                        distance -= getItemHeight() / 2;
                    }
                    int items = distance / getItemHeight();
                    if (items != 0 && isItemValid(currentItem + items)) {
                        notifyScroll(currentItem + items);
                    }
                }
                break;

		}
		
		return scroller.onTouchEvent(event);
	}

	/**
	 * Scrolls the wheel
	 * 
	 * @param delta
	 *            the scrolling value
	 */
	private void doScroll(int delta) {
        scrollOffset += delta;

		int itemHeight = getItemHeight();
        // viewOffset counts whole items scrolled. A remainder over half an item moves one more
        // item. Example: item 50, current 5, offset 130 gives current 2 and offset -20.
        int viewOffset = scrollOffset / itemHeight;
		int scrollItems = currentItem - viewOffset;
		int itemCount = adapter.getItemsCount();
				
		int scrollOffset = this.scrollOffset % itemHeight;
		if (Math.abs(scrollOffset) <= itemHeight / 2) {
			scrollOffset = 0;
		}
		if (cyclic && itemCount > 0) {
			if (scrollOffset > 0) {
				scrollItems--;
				viewOffset++;
			} else if (scrollOffset < 0) {
				scrollItems++;
				viewOffset--;
			}
			while (scrollItems < 0) {
                scrollItems += itemCount;
			}
            scrollItems = scrollItems % itemCount;
		} else if (scrollItems < 0) {
            // Without cycling, the index stops at the ends, and the excess remains in the offset.
            viewOffset = currentItem;
			scrollItems = 0;
		} else if (scrollItems >= itemCount) {
            viewOffset = currentItem - itemCount + 1;
			scrollItems = itemCount - 1;
		} else if (scrollItems > 0 && scrollOffset > 0) {
				scrollItems--;
                viewOffset++;
		} else if (scrollItems < itemCount - 1 && scrollOffset < 0) {
				scrollItems++;
                viewOffset--;
		}
		
		// setCurrentItemAnimated(..., false) zeroes scrollOffset, so the value is kept and rebased
		// after the change.
		int oldOffset = this.scrollOffset;
		if (scrollItems != currentItem) {
			setCurrentItemAnimated(scrollItems, false);
		} else {
			invalidate();
		}
		
		this.scrollOffset = oldOffset - viewOffset * itemHeight;
		if (this.scrollOffset > getHeight()) {
			this.scrollOffset = this.scrollOffset % getHeight() + getHeight();
		}
	}

    /**
     * Scroll the wheel
     *
     * @param items
     *            items to scroll
     * @param time
     *            scrolling duration
     */
    public void scrollByItems(int items, int time) {
        // The current offset is subtracted so the scroll ends aligned on an item.
        int distance = items * getItemHeight() - scrollOffset;
        scroller.startScroll(distance, time);
    }

    private ItemsRange getItemsRange() {
        if (getItemHeight() == 0) {
            return null;
        }

        int first = currentItem;
        int count = 1;

        // Grow symmetrically around the current item until the view is covered. With item 50 and
        // view 240, the count goes 1, 3, 5 and first = current - 2.
        while (count * getItemHeight() < getHeight()) {
            first--;
            count += 2; // top + bottom items
        }

        // A partly scrolled wheel shows one extra item; a downward offset adds it above.
        if (scrollOffset != 0) {
            if (scrollOffset > 0) {
                first--;
            }
            count++;

            // process empty items above the first or below the second
            int emptyItems = scrollOffset / getItemHeight();
            first -= emptyItems;
            count += Math.abs(emptyItems);
        }

        return new ItemsRange(first, count);
    }

    private boolean updateItems(){
        boolean updated = false;
        ItemsRange range = getItemsRange();

        if (itemsLayout != null) {
            // Views outside the range go back to the recycler; the return value is the new first
            // index.
            int first = recycler.recycleItems(itemsLayout, firstItem, range);
            updated = firstItem != first;
            firstItem = first;
        } else {
            ensureItemsLayout();
            updated = true;
        }

        if (!updated) {
            updated = firstItem != range.getFirst() || itemsLayout.getChildCount() != range.getCount();
        }

        // If the range starts above firstItem, views are prepended until one cannot be made.
        // Otherwise the range start is adopted.
        if (firstItem > range.getFirst() && firstItem <= range.getLast()) {
            for (int i = firstItem - 1; i >= range.getFirst(); i--) {
                if (!addItemView(i, true)) {
                    break;
                }
                firstItem = i;
            }
        } else {
            firstItem = range.getFirst();
        }

        int first = firstItem;
        int count = itemsLayout.getChildCount();
        // Append views until the layout holds range.getCount() children.
        for (int i = count; i < range.getCount(); i++) {
            if (!addItemView(firstItem + i, false) && itemsLayout.getChildCount() == 0) {
                first++;
            }
        }
        firstItem = first;

        return updated;
    }

    private void rebuildLayoutIfNeeded(){
        // Measure and layout are redone only when the item set changed.
        if (updateItems()) {
            measureWidth(getWidth(),MeasureSpec.EXACTLY);
            layoutItems(getWidth(),getHeight());
        }
    }
	/**
	 * Creates item layouts if necessary
	 */
	private void ensureItemsLayout() {
		if (itemsLayout == null) {
			itemsLayout = new LinearLayout(getContext());
			itemsLayout.setOrientation(LinearLayout.VERTICAL);
		}
	}
	
	/**
	 * Builds items
     *
	 */
	private void buildItems() {
        if (itemsLayout != null) {
            recycler.recycleItems(itemsLayout, firstItem, new ItemsRange());
        } else {
            ensureItemsLayout();
        }

        // Adds visibleItems/2 items on each side, bottom up, each inserted at position 0. With 5
        // visible and current 7, items 9..5 are added and firstItem ends at 5.
        int redundantItems = visibleItems / 2;
        for (int i = currentItem + redundantItems; i >= currentItem - redundantItems; i--) {
            if (addItemView(i, true)) {
                firstItem = i;
            }
        }
	}
	
	/**
	 * Adds view for item to items layout
	 * 
	 * @param index
	 *            the item index
	 * @param first
	 *            the flag indicates if view should be first
     * @return true if corresponding item exists and is added
	 */
	private boolean addItemView(int index, boolean first) {
		// Out-of-range indices get the adapter's empty item. False means there is no adapter, it
		// is empty, or it returned no view.
		View view = getItemView(index);
        if (view != null) {
            if (first) {
                itemsLayout.addView(view, 0);
            } else {
                itemsLayout.addView(view);
            }

            return true;
        }

        return false;
	}
	
	
	/**
	 * Checks whether item index is valid
	 * 
	 * @param index
	 *            the item index
     * @return true if item index is not out of bounds or the wheel is cyclic
	 */
	private boolean isItemValid(int index) {
        // A cyclic wheel accepts any index once the adapter has items.
        return adapter != null && adapter.getItemsCount() > 0 &&
                (cyclic || index >= 0 && index < adapter.getItemsCount());
    }

	/**
	 * Returns view for specified item
	 * 
	 * @param index
	 *            the item index
	 * @return item view or empty view if index is out of bounds
	 */
	private View getItemView(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return null;
		}
		int count = adapter.getItemsCount();
        if (isItemValid(index)) {
            // Wrap negatives. With 7 items, -1 maps to 6.
            while (index < 0) {
                index += count;
            }

            int itemIndex = index % count;
			return adapter.getItem(itemIndex, recycler.getRecycledItem(), itemsLayout);
		}

        return adapter.getEmptyItem(recycler.getEmptyItem(), itemsLayout);
	}

	/**
	 * Sets drawable to be drawn center clicked item
	 * 
	 * @param drawable
	 *            the drawable resource
	 */
	public void setCenterDrawable(Drawable drawable) {
		centerDrawable = drawable;
	}

}
