/*
 * Icon with a small corner badge that shows a count. setItxt stores the count; a positive value
 * shows the badge text and image with the text capped at 99+, and zero or less hides both.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;

/**
 * 带小角标的图片组件
 * 
 * 
 */
public class CJMessageBox extends RelativeLayout {
	TextView tv_corner;
	ImageView img_corner;
	ImageView img_icon;
	int itxt;
	Context context;
	String number;

	public CJMessageBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(infService);
		li.inflate(R.layout.cj_number_tip, this);
		tv_corner = (TextView) findViewById(R.id.icon_txt);
		img_corner = (ImageView) findViewById(R.id.corner_img);
		img_icon = (ImageView) findViewById(R.id.icon_img);
		// A new box starts with itxt 0, so the badge begins hidden until setItxt is called.
		if (this.itxt > 0) {
			img_corner.setVisibility(0);
			tv_corner.setVisibility(0);
			tv_corner.setText(itxt);
		} else {
			// 8 is View.GONE, so a hidden badge takes no space; the 0 used elsewhere is
			// View.VISIBLE.
			img_corner.setVisibility(8);
			tv_corner.setVisibility(8);
		}
	}

	public void setMessageBg(int id) {
		img_icon.setBackgroundResource(id);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		TextView tv = (TextView) findViewById(R.id.icon_txt);
		if (String.valueOf(this.getItxt()).length() <= 1) {
			tv.layout(tv.getLeft(), tv.getTop(), tv.getRight(), tv.getBottom());
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	public int getItxt() {
		return itxt;
	}

	public void setItxt(int itxt) {
		this.itxt = itxt;
		if (itxt > 0) {
			// Example: 7 shows 7 and 150 shows 99+, while getItxt still returns the uncapped 150.
			if (itxt >= 100) {
				number = "99+";
			} else {
				number = String.valueOf(itxt);
			}
			tv_corner.setText(number);
			img_corner.setVisibility(0);
			tv_corner.setVisibility(0);
		} else {
			img_corner.setVisibility(8);
			tv_corner.setVisibility(8);
		}
	}
}
