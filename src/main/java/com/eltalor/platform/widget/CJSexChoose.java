/*
 * Two-option radio picker inflated from a layout: the constructor checks the first button when
 * checked is 0 and the second for any other value, then reports each later change to the
 * ChooseListener as 0 or 1.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.eltalor.platform.R;

/**
 * 二选一（默认“男/女”）：第一项为0，第二项为1
 */
public class CJSexChoose extends LinearLayout implements RadioGroup.OnCheckedChangeListener {
	private RadioButton male;
	private RadioButton female;
	private ChooseListener listener;

	/**
	 * The starting check is made before the group listener is attached, so it never reaches a
	 * ChooseListener.
	 */
	public CJSexChoose(Context context, int checked) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.cj_singelchoose, this);
		male = (RadioButton) findViewById(R.id.male);
		female = (RadioButton) findViewById(R.id.female);
		if (checked == 0) {
			male.setChecked(true);
		} else {
			female.setChecked(true);
		}
		((RadioGroup) findViewById(R.id.radiogroup)).setOnCheckedChangeListener(this);
	}

	/**
	 * 两项的显示文字
	 */
	public void setShowText(String first, String second) {
		male.setText(first);
		female.setText(second);
	}

	public void setOnChooseListener(ChooseListener listener) {
		this.listener = listener;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (listener != null) {
			// Any checked id other than the first button's maps to 1.
			listener.onChoosed(checkedId == R.id.male ? 0 : 1, this);
		}
	}

	public interface ChooseListener {
		public void onChoosed(int checked, View v);
	}
}
