/*
 * Lets a ListView be dragged past its ends. Each touch event goes first to a GestureDetector and
 * then to the normal ListView handling. The detector's onScroll shifts the whole view with
 * scrollBy when the list sits at its top or bottom. The outBound flag, false from construction,
 * widens those cases and enables a reset to 0,0 when neither end is visible.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class CJPullListView extends ListView{

	private int distance;
	private int firstOut;
	private Context mContext;
	private boolean outBound = false;

	public CJPullListView(Context obj) {
		super(obj);
		mContext = obj;
	}

	public CJPullListView(Context obj, AttributeSet attrs) {
		super(obj, attrs);
		mContext = obj;
	}

	public CJPullListView(Context obj, AttributeSet attrs, int defStyle) {
		super(obj, attrs, defStyle);
		mContext = obj;
	}

	GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

		public boolean onDown(MotionEvent e) {
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		// Returns true only when it shifted the view. While outBound is false, firstOut is set to
		// the current raw Y just before the top case runs, so that case computes distance 0 and
		// calls scrollBy(0, 0).
		public boolean onScroll( MotionEvent e1,MotionEvent e2, float distanceX, float distanceY) {
			boolean flag = false;
			int first = getFirstVisiblePosition();
			int last = getLastVisiblePosition();

			int totalItem = getCount();

			View v1 = null;
			View v2 = null;
			if (outBound && first != 0 && last != (totalItem -1)){
				scrollTo(0,0);
			}else{
				v1 = getChildAt(0);
				// getChildAt counts from the first visible child, so last - 1 is used as a child
				// index here, and the call yields null when that index is past the child count.
				v2 = getChildAt(last - 1);

				if (!outBound)
				firstOut = (int) e2.getRawY();
				if (v1 != null && (outBound
						|| (first == 0 && v1.getTop() == 0 && distanceY < 0))) {
					distance = (int) (firstOut - e2.getRawY());

					scrollBy(0, distance/2);
					flag = true;
				}else if (v2 == null && (outBound
						|| (last == totalItem - 1  && distanceY > 0))) {
					Log.d("bottom", "bottom");
					// Example: 11 items and raw Y 300 give (10 / 2) - 300 = -295, and the scrollBy
					// below then moves by -147 after integer division.
					distance = (int) ((totalItem - 1) / 2 - e2.getRawY());

					scrollBy(0, distance/2);
					flag = true;
				}
			}
			return flag;
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}
	});

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Exceptions thrown by the list while dispatching are swallowed; every event counts as consumed.
		gestureDetector.onTouchEvent(ev);
		try {
			super.dispatchTouchEvent(ev);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return true;
	}
}
