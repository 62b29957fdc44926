/*
 * Wraps the cj_static_map layout, showing a map bitmap sized to three fifths of this view's width
 * and an optional address text.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;

public class CJStaticMap extends RelativeLayout {
	
	private ImageView mImageView;
	private TextView mTextView;

	public CJStaticMap(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
		li.inflate(R.layout.cj_static_map, this);		
        findViewsById();
	}
	
	private void findViewsById() {
		mImageView = (ImageView)findViewById(R.id.static_map);
		mTextView = (TextView)findViewById(R.id.address_str);
	} 
	
	
	/**
	 * Integer division: width 500 gives height 300. Before the first layout getWidth is 0, so the
	 * image gets zero height.
	 */
	public void setStaticImage(Bitmap bitmap) {
		int width = getWidth();
		int height = width * 3 / 5;
		
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.height = height;
		mImageView.setLayoutParams(params);

		mImageView.setImageBitmap(bitmap);
	} 
	
	public void setAddress(String address) {
		// Empty input hides the address, and later non-empty text shows it again.
		if (address == null || address.equals("")) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setVisibility(View.VISIBLE);
			mTextView.setText(address);
		}
	}
	

	/**
	 * Clears only the background; a bitmap set by setStaticImage stays.
	 */
	public void DefaultImg(){
		mImageView.setBackgroundResource(0);
	}	
	
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}

}
