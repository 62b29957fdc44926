/*
 * Uses the integer keypad's logic with the decimalpad layout and the key_backEnter2 enter code.
 * The base constructor wires the optional dian key whenever the layout has one.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.eltalor.platform.R;
import com.eltalor.platform.util.KeyboardUtil;

/**
 * 浮点数键盘：整数键盘加小数点，确认键值为key_backEnter2
 */
public class CJFloatKeyBoard extends CJIntKeyBoard {

	public CJFloatKeyBoard(Context context, AttributeSet attrs) {
		super(context, attrs, R.layout.decimalpad, KeyboardUtil.key_backEnter2);
	}
}
