/*
 * Inflates a three-button bar into itself and reports each tap to one ButtonClick listener as 0, 1
 * or 2, chosen by the button's id.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.ButtonClick;

/**
 * 底部三个按钮的菜单，点击时按0、1、2通知
 */
public class CJButtomMenu extends LinearLayout implements View.OnClickListener {
	private ButtonClick listener;

	public CJButtomMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflating with this as the root attaches the layout's views as children, so the ids can
		// be found right after. The layout must define one, two and three.
		LayoutInflater.from(context).inflate(R.layout.cj_buttom_menu, this);
		findViewById(R.id.one).setOnClickListener(this);
		findViewById(R.id.two).setOnClickListener(this);
		findViewById(R.id.three).setOnClickListener(this);
	}

	/**
	 * Replaces any earlier listener. Passing null stops reports, because onClick returns early.
	 */
	public void setOnBackListener(ButtonClick listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.one:
			listener.onClick(0);
			break;
		case R.id.two:
			listener.onClick(1);
			break;
		case R.id.three:
			listener.onClick(2);
			break;
		}
	}
}
