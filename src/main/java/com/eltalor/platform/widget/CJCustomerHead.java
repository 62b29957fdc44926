/*
 * Builds a header bar with a left icon, a title and a right icon, configured from XML attributes.
 * The constructor reads the display mode and both icons from the CJCustomerHead styleable, finds
 * the views, wires clicks, then applies the mode and icons. Taps on the left and right icons
 * report 0 and 1 to the ButtonClick listener. The title and icons can be changed later.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJCustomerHead extends RelativeLayout implements OnClickListener {
	/**
	 * This field belongs to each header and refers to the left icon of this
	 * instance.
	 */
	private ImageView mOne;
	private TextView mTwo;
	private ImageView mThree;
	private Drawable leftimage;
	private Drawable rightimage;
	private int showtype;

	public CJCustomerHead(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		inflater = (LayoutInflater) context.getSystemService(infService);
		inflater.inflate(R.layout.cj_addcustomer_head, this);
		// Indices 0, 1 and 2 are positions in the CJCustomerHead styleable, read as mode, right
		// icon and left icon. The mode defaults to 2, which shows both icons, and the icons
		// default to the ok and cancel drawables.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CJCustomerHead);
		showtype = a.getInt(0, 2);
		rightimage = getResources()
				.getDrawable(
						a.getResourceId(1,
								R.drawable.cj_all_icon_ok));
		leftimage = getResources().getDrawable(
				a.getResourceId(2,
						R.drawable.cj_all_icon_cancel));
		a.recycle();
		// Must run before setIconShow and the background calls, which dereference mOne and mThree.
		findViewsById();
		setListener();
		setIconShow(showtype);
		mOne.setBackgroundDrawable(leftimage);
		mThree.setBackgroundDrawable(rightimage);

	}

	private void findViewsById() {
		mOne = (ImageView) findViewById(R.id.mOne);
		mTwo = (TextView) findViewById(R.id.mTwo);
		mThree = (ImageView) findViewById(R.id.mThree);
	}

	private void setListener() {
		mOne.setOnClickListener(this);
		mThree.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mOne:
			if (listener != null) {
				listener.onClick(0);
			}
			break;
		case R.id.mThree:
			if (listener != null) {
				listener.onClick(1);
			}
			break;
		default:
			break;
		}

	}

	private ButtonClick listener;

	public void setOnBackListener(ButtonClick listener) {
		this.listener = listener;
	}

	public String getTitle() {
		return mTwo.getText().toString();
	}

	/**
	 * 设置标题
	 * 
	 * @param title
	 */
	public void setTitle(String title) {
		mTwo.setText(title);
	}

	/**
	 * 设置显示方式
	 * 
	 * @param index
	 */
	public void setIconShow(int index) {
		// 1 shows only the left icon, 2 shows both and 3 hides both. INVISIBLE keeps the icons'
		// space in the layout, and any other value leaves visibility unchanged.
		if (index == 1) {
			mOne.setVisibility(View.VISIBLE);
			mThree.setVisibility(View.INVISIBLE);
		} else if (index == 2) {
			mOne.setVisibility(View.VISIBLE);
			mThree.setVisibility(View.VISIBLE);
		} else if (index == 3) {
			mOne.setVisibility(View.INVISIBLE);
			mThree.setVisibility(View.INVISIBLE);
		}
	}

	public void setLeftImage(Drawable leftimage) {
		// Changes only the view; the leftimage field keeps the drawable that was read at
		// construction.
		mOne.setBackgroundDrawable(leftimage);
	}

	public void setRightImage(Drawable rightimage) {
		mThree.setBackgroundDrawable(rightimage);

	}

}
