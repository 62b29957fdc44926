/*
 * Vertical index bar that gives each string an equal share of its height, draws them, and
 * highlights the one under the finger. Down and move events map the touch y to a slot and report
 * each newly entered letter once; any other action clears the highlight.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的首字母索引条，按下或滑过某字母时通知监听
 */
public class LetterListView extends View {
	private String[] letters = new String[0];
	/**
	 * Index of the highlighted letter, -1 when none is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint();
	private OnTouchingLetterChangedListener listener;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setData(String[] letters) {
		this.letters = letters;
		choose = -1;
		invalidate();
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (letters.length == 0) {
			return;
		}
		int width = getWidth();
		float itemHeight = (float) getHeight() / letters.length;
		// Text takes 80 percent of the slot height or of the width, whichever is smaller.
		paint.setTextSize(Math.min(itemHeight * 0.8f, width * 0.8f));
		for (int i = 0; i < letters.length; i++) {
			paint.setColor(i == choose ? Color.parseColor("#3399ff") : Color.GRAY);
			canvas.drawText(letters[i], width / 2f, itemHeight * i + itemHeight * 0.8f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (letters.length == 0) {
			return false;
		}
		// Proportional slot: on a 260-pixel bar with 26 letters, y 125 gives 12.5, truncated to
		// index 12.
		int index = (int) (event.getY() / getHeight() * letters.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Only a change of slot notifies, so moving within one letter reports it once; touches
			// mapping outside the bar's slots are ignored.
			if (index != choose && index >= 0 && index < letters.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(letters[index]);
				}
				invalidate();
			}
			break;
		default:
			// Up, cancel and any other action clear the highlight, so the next press on the same
			// letter reports again.
			choose = -1;
			invalidate();
			break;
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}
}
