/*
 * A counter widget: two equally wide ImageViews act as the increment and decrement buttons, with a
 * centred TextView on top showing an int. Their drawables come from the plusDrawable and
 * minusDrawable attributes in NAMESPACE, falling back to built-in icons. Each tap changes the
 * count by one, notifies the optional OnAutoClickListener and refreshes the text. setText changes
 * the count without notifying the listener.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;

public class CJIntScanf extends RelativeLayout implements View.OnClickListener{

	private Context mContext;
	private LinearLayout layout;
	private ImageView add_btn;
	private ImageView minus_btn;
	private TextView tv;
	private int text;
	private LayoutParams relativeLayoutparams;
	private LinearLayout.LayoutParams layoutlayoutparams;
	private OnAutoClickListener listener;
	/**
	 * Custom attributes are looked up under this exact namespace URI, so the XML must declare it
	 * with the same string.
	 */
	private static final String NAMESPACE = "com.eltalor.platform.widget.cjauto";
	private int plusDrawableResourceId;
	private int minusDrawableResourceId;
	private Drawable minusDrawable;
	private Drawable plusDrawable;

	public CJIntScanf(Context context) {
		super(context);
		mContext = context;
		minusDrawable = getResources().getDrawable(R.drawable.cj_etf_icon_left);
		plusDrawable = getResources().getDrawable(R.drawable.cj_etf_icon_right);
		init();
	}
	
	public CJIntScanf(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		// A missing attribute yields 0, which selects the built-in drawable.
		plusDrawableResourceId =attrs.getAttributeResourceValue(NAMESPACE, "plusDrawable", 0);
		if(plusDrawableResourceId != 0){
			plusDrawable =getResources().getDrawable(plusDrawableResourceId);
		}else{
			plusDrawable = getResources().getDrawable(R.drawable.cj_etf_icon_right);
		}
		minusDrawableResourceId =attrs.getAttributeResourceValue(NAMESPACE, "minusDrawable", 0);
		if(minusDrawableResourceId != 0){
			minusDrawable =getResources().getDrawable(minusDrawableResourceId);
		}else{
			minusDrawable = getResources().getDrawable(R.drawable.cj_etf_icon_left);
		}
		init();
	}

	private void init(){
		// Weight 1 on a shared params object gives each image half the row; add_btn is added
		// first, so it takes the left half.
		layoutlayoutparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,1);
		add_btn = new ImageView(mContext); 
		add_btn.setLayoutParams(layoutlayoutparams); 
		add_btn.setOnClickListener(this);
		add_btn.setBackgroundDrawable(this.plusDrawable);
		minus_btn = new ImageView(mContext);
		minus_btn.setLayoutParams(layoutlayoutparams); 
		minus_btn.setOnClickListener(this);
		minus_btn.setBackgroundDrawable(this.minusDrawable);
		relativeLayoutparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		layout = new LinearLayout(mContext);
		layout.setLayoutParams(relativeLayoutparams);
		layout.addView(add_btn);
		layout.addView(minus_btn);
		addView(layout);
		// The TextView is added after the row, so it is drawn over the two images.
		relativeLayoutparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT); 
		tv = new TextView(mContext);
		tv.setLayoutParams(relativeLayoutparams);
		tv.setGravity(Gravity.CENTER_HORIZONTAL);
		// text starts at 0, so the widget first shows "0".
		tv.setText(text+"");
		addView(tv);
	}
	
	@Override
	public void onClick(View v) {
		// There is no bound: the count can go negative, and past Integer.MAX_VALUE it wraps
		// around.
		if(v == add_btn){
			text++;
			if(listener != null){
				listener.plus();
			}
		}
		if(v == minus_btn){
			text--;
			if(listener != null){
				listener.minus();
			}
		}
		// Runs for every click, so the display always matches text after a tap.
		tv.setText(text+"");
	}
	
	public void setOnAutoClickListener(OnAutoClickListener listener){
		this.listener = listener;
	}
	
	public interface OnAutoClickListener{
		
		public void plus();
		
		public void minus();
		
	}

	public int getText() {
		return text;
	}

	/**
	 * Updates the display but does not call plus or minus.
	 */
	public void setText(int text) {
		this.text = text;
		tv.setText(text+"");
	}
	
}
