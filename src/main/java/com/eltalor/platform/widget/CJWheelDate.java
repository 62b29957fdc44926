/*
 * Draws a vertical wheel of adapter items and turns drags and flings into changes of currentItem
 * plus a pixel offset smaller than one item. Drags feed doScroll directly through the
 * GestureDetector. Flings and snapping run on a Scroller, and computeScroll turns its positions
 * into deltas for doScroll. When motion stops with no finger down, justify animates to the nearest
 * whole item, and finishScrolling then tells every scroll listener. onScrollingStarted fires on
 * the first drag or fling of a gesture and onScrollingFinished after the snap.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.eltalor.platform.adapter.WheelAdapter;
import com.eltalor.platform.widget.listener.OnWheelScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 单个滚轮：上下拖动或快速滑动选择条目，停下后对齐到条目并通知onScrollingFinished。
 * 条目文字为String.format(formatText, adapter.getItem(i))；styleID为1时中间条目加底色。
 */
public class CJWheelDate extends View {
	/**
	 * Used only when measuring a height that is not exact; drawing divides the real height by
	 * visibleItems instead.
	 */
	private static final int ITEM_HEIGHT_DP = 36;
	private static final int JUSTIFY_DURATION = 400;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean cyclic = false;
	private String formatText = "%s";
	private int styleID = 0;

	private Scroller scroller;
	private GestureDetector gestureDetector;
	/**
	 * Last Scroller y already applied, so each computeScroll step passes only the change since the
	 * previous frame.
	 */
	private int lastScrollY;
	/** 当前条目相对中心的偏移（像素），正值表示内容向下移 */
	private int scrollingOffset;
	/**
	 * True from the first drag or fling until finishScrolling; it gates computeScroll and the
	 * listener callbacks.
	 */
	private boolean isScrolling;
	/**
	 * True while the snap animation runs, so the Scroller ending then means the gesture is done
	 * rather than that a new snap is needed.
	 */
	private boolean isJustifying;
	/**
	 * Held from down until up or cancel, so a fling that ends under the finger does not snap yet.
	 */
	private boolean isTouching;
	private Paint paint = new Paint();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	public CJWheelDate(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		scroller = new Scroller(context);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch during motion stops the fling or snap where it is; isScrolling stays
				// true so the later up event can justify.
				if (isScrolling) {
					scroller.forceFinished(true);
					isJustifying = false;
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				startScrolling();
				// distanceY is the previous y minus the current one, so negating it moves the
				// content with the finger.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				startScrolling();
				// The fling starts from 0, so lastScrollY is reset to make computeScroll's first
				// delta the fling's own movement.
				lastScrollY = 0;
				isJustifying = false;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -0x7FFFFFFF, 0x7FFFFFFF);
				invalidate();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		// A shorter new adapter pulls currentItem to its last item; an empty one leaves
		// currentItem at -1.
		if (adapter != null && currentItem >= adapter.getItemsCount()) {
			currentItem = adapter.getItemsCount() - 1;
		}
		invalidate();
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			if (cyclic) {
				// Cyclic wheels wrap any index, e.g. -1 with 10 items gives 9; non-cyclic ones
				// ignore an index out of range. With no adapter the index is stored unchecked.
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				return;
			}
		}
		currentItem = index;
		scrollingOffset = 0;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public void setFormatText(String formatText) {
		this.formatText = formatText;
	}

	public void setStyleID(int styleID) {
		this.styleID = styleID;
	}

	public void setInterpolator(Interpolator interpolator) {
		scroller.forceFinished(true);
		// The interpolator is fixed when a Scroller is built, so a new one is made; the old one is
		// stopped first.
		scroller = new Scroller(getContext(), interpolator);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingStarted(this);
			}
		}
	}

	private int getItemHeight() {
		// Both max calls keep the result at least 1, so doScroll never divides by zero, even
		// before layout.
		return Math.max(1, getHeight() / Math.max(1, visibleItems));
	}

	/**
	 * 内容移动delta像素，整条目的移动换算成currentItem的变化
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		scrollingOffset += delta;
		// Whole items contained in the offset: with itemHeight 40 and offset 95, steps is 2,
		// currentItem drops by 2 and 15 pixels remain. Division truncates toward zero, so offset
		// -95 gives steps -2 and leaves -15.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		if (cyclic) {
			pos = (pos % count + count) % count;
		} else if (pos < 0) {
			pos = 0;
		} else if (pos >= count) {
			pos = count - 1;
		}
		scrollingOffset -= steps * itemHeight;
		currentItem = pos;
		// At the first item the content may not move further down, and at the last item not
		// further up, so the leftover offset is dropped there.
		if (!cyclic && ((pos == 0 && scrollingOffset > 0) || (pos == count - 1 && scrollingOffset < 0))) {
			scrollingOffset = 0;
		}
		invalidate();
	}

	/**
	 * 对齐到最近的条目
	 */
	private void justify() {
		int itemHeight = getItemHeight();
		// With itemHeight 40, offset 25 snaps by +15, which makes doScroll step one item back with
		// offset 0; offset -10 snaps by +10 to the current item.
		int dy = -scrollingOffset;
		if (scrollingOffset > itemHeight / 2) {
			dy = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2) {
			dy = -itemHeight - scrollingOffset;
		}
		lastScrollY = 0;
		isJustifying = true;
		if (dy != 0) {
			scroller.startScroll(0, 0, 0, dy, JUSTIFY_DURATION);
			invalidate();
		} else {
			// Already aligned, so listeners are told at once without an animation.
			finishScrolling();
		}
	}

	private void finishScrolling() {
		isJustifying = false;
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}

	@Override
	public void computeScroll() {
		// The framework calls this hook on every draw; an idle wheel skips it.
		if (!isScrolling) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			postInvalidate();
		} else if (isJustifying) {
			// The snap animation has ended, so the gesture is complete.
			finishScrolling();
		} else if (!isTouching) {
			// A fling ended with no finger down: snap to the nearest item.
			justify();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getParent() != null) {
			// Keeps a scrolling parent from taking vertical drags away from the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isTouching = true;
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			isTouching = false;
		}
		boolean fling = gestureDetector.onTouchEvent(event);
		// After a plain drag the Scroller is idle and the detector reports no fling, so the snap
		// has to start here; after a fling, computeScroll snaps when the fling ends.
		if (event.getAction() == MotionEvent.ACTION_UP && isScrolling && scroller.isFinished() && !fling) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int itemHeight = (int) (ITEM_HEIGHT_DP * getResources().getDisplayMetrics().density);
		// An exact height is kept; otherwise the wheel asks for visibleItems rows of 36dp, e.g. 5
		// rows at density 2 give 360 pixels. An unspecified width becomes two rows' height.
		int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec)
				: itemHeight * Math.max(1, visibleItems);
		int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? itemHeight * 2
				: MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		int itemHeight = getItemHeight();
		int centerY = getHeight() / 2;
		if (styleID == 1) {
			paint.setColor(Color.parseColor("#DDEEFF"));
			canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
		}
		paint.setTextSize(itemHeight * 0.5f);
		// One extra row on each side, so rows scrolled partly into view are drawn too; with 5
		// visible items k runs from -3 to 3.
		int half = visibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			int index = currentItem + k;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				continue;
			}
			// Row k sits k item heights from the center, shifted by the current pixel offset.
			float y = centerY + k * itemHeight + scrollingOffset;
			paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of descent plus ascent centers the glyphs vertically on y.
			canvas.drawText(String.format(formatText, adapter.getItem(index)), getWidth() / 2f,
					y - (paint.descent() + paint.ascent()) / 2, paint);
		}
	}
}
