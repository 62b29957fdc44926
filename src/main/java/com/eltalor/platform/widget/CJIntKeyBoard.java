/*
 * Inflates a keypad layout and turns each tapped button into one int key code for a KeyClick
 * listener. Digit buttons map by their position in DIGIT_IDS to KEYCODE_0..9. Backspace, cursor
 * left and right, enter and the optional decimal point get fixed codes. The enter code comes from
 * the constructor, so a subclass can change it.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.util.KeyboardUtil;
import com.eltalor.platform.widget.listener.KeyClick;

/**
 * 整数键盘：数字键发KeyEvent.KEYCODE_0..9，其它键发KeyboardUtil中的键值
 */
public class CJIntKeyBoard extends LinearLayout implements View.OnClickListener {
	/**
	 * Order matters: index i gives KEYCODE_0 + i.
	 */
	private static final int[] DIGIT_IDS = { R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4,
			R.id.button5, R.id.button6, R.id.button7, R.id.button8, R.id.button9 };
	private int enterCode;
	private KeyClick listener;

	public CJIntKeyBoard(Context context, AttributeSet attrs) {
		this(context, attrs, R.layout.dialpad, KeyboardUtil.key_backEnter);
	}

	/**
	 * The layout must contain all ten digit buttons plus backspace, goleft, goright and enter.
	 * Otherwise findViewById returns null and the setOnClickListener call throws.
	 */
	protected CJIntKeyBoard(Context context, AttributeSet attrs, int layout, int enterCode) {
		super(context, attrs);
		this.enterCode = enterCode;
		LayoutInflater.from(context).inflate(layout, this);
		for (int id : DIGIT_IDS) {
			findViewById(id).setOnClickListener(this);
		}
		findViewById(R.id.backspace).setOnClickListener(this);
		findViewById(R.id.goleft).setOnClickListener(this);
		findViewById(R.id.goright).setOnClickListener(this);
		findViewById(R.id.enter).setOnClickListener(this);
		View dian = findViewById(R.id.dian);
		// dian is optional, so layouts without it still load.
		if (dian != null) {
			dian.setOnClickListener(this);
		}
	}

	public void setOnKeyClickLisener(KeyClick listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		if (listener == null) {
			return;
		}
		int id = v.getId();
		// An id matching no branch leaves 0, which is still passed to the listener.
		int code = 0;
		for (int i = 0; i < DIGIT_IDS.length; i++) {
			if (DIGIT_IDS[i] == id) {
				// Android's digit key codes are consecutive, so button7 gives KEYCODE_0 + 7, which
				// is KEYCODE_7.
				code = KeyEvent.KEYCODE_0 + i;
			}
		}
		if (id == R.id.backspace) {
			code = KeyboardUtil.key_backspace;
		} else if (id == R.id.goleft) {
			code = KeyboardUtil.key_goLeft;
		} else if (id == R.id.goright) {
			code = KeyboardUtil.key_goRight;
		} else if (id == R.id.enter) {
			code = enterCode;
		} else if (id == R.id.dian) {
			code = KeyEvent.KEYCODE_PERIOD;
		}
		listener.onClick(code);
	}
}
