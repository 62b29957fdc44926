/*
 * Gallery that passes every touch event to an optional TouchListener first and then lets the
 * Gallery handle it as usual, so the listener sees touches without consuming them.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 广告栏画廊，触摸事件先交给TouchListener（暂停/恢复自动翻页）
 */
public class MyGallery extends Gallery {
	private TouchListener touchListener;

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchListener(TouchListener touchListener) {
		this.touchListener = touchListener;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (touchListener != null) {
			touchListener.onTouch(event);
		}
		return super.onTouchEvent(event);
	}

	public interface TouchListener {
		public void onTouch(MotionEvent e);
	}
}
