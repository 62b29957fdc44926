/*
 * Wraps the cj_static_image layout, exposing its image, description text and seek bar, and sizes
 * the image either from a bitmap or from device metrics. The two-argument constructor precomputes
 * a width and a 0.618-proportioned height that callers read back and can overwrite through the
 * setters. Progress calls are posted to the view's message queue, so they run on the UI thread
 * after the call returns.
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltalor.platform.FAMobileApp;
import com.eltalor.platform.R;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.SystemUtil;

public class CJStaticImage extends RelativeLayout {
	
	private ImageView mImageView;
	private TextView mTextView;
	
	private SeekBar mSeekBar;
	
	public static final int TYPE_IMAGE = 0;
	public static final int TYPE_MAP = 1;
	
	public int type = TYPE_IMAGE;
	public boolean loadAddress = true;
	public String location;
	private int width,height;
	
	public CJStaticImage(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
		li.inflate(R.layout.cj_static_image, this);	
		findViewsById();
	}

	public CJStaticImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater)context.getSystemService(infService);
		li.inflate(R.layout.cj_static_image, this);
			
        findViewsById();
        // Device width minus 120 minus 80 scaled by density: width 1080 at density 3 gives 720,
        // and 0.618 * 720 = 444.96 is truncated to 444. The one-argument constructor leaves both
        // fields at 0.
        float imgWidth = FAMobileApp.getDeviceWidth()-120 - 80*FAMobileApp.getDensity();
        width = (int)imgWidth;
        height = (int)(0.618f*imgWidth);
	}
	
	private void findViewsById() {
		mImageView = (ImageView)findViewById(R.id.static_map);
		mTextView = (TextView)findViewById(R.id.description);
		mSeekBar = (SeekBar)findViewById(R.id.seekBar);
	}
	

	public void DefaultImg(){
		mImageView.setBackgroundResource(0);
	}	
	
	/**
	 * Height is three fifths of the current width in integer pixels, so 500 gives 300; before the
	 * first layout getWidth is 0 and the image gets height 0.
	 */
	@Deprecated
	public void setStaticImage(Bitmap bitmap) {
		int width = getWidth();
		int height = width * 3 / 5;
		
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.height = height;
		mImageView.setLayoutParams(params);

		mImageView.setImageBitmap(bitmap);
	} 
	
	/**
	 * The view takes the bitmap's own pixel size, so the bitmap must be non-null.
	 */
	public void setScaleImage(Bitmap bitmap){
		ViewGroup.LayoutParams params = mImageView.getLayoutParams();
		params.width = bitmap.getWidth();
		params.height = bitmap.getHeight();

		mImageView.setLayoutParams(params);

		mImageView.setImageBitmap(bitmap);
	}
	
	/**
	 * The device-based width is only logged; the result is a fixed 108 passed through
	 * SystemUtil.dip2px, the only use of the context.
	 */
	public static float getImageViewWidth(Context context) {
		float width = FAMobileApp.getDeviceWidth()-120 - 80*FAMobileApp.getDensity();
		CJLog.d("getDeviceWidth width:" + FAMobileApp.getDeviceWidth());
		CJLog.d("getDensity width:" + FAMobileApp.getDensity());
		CJLog.d("getdefault width:" + width);
		return SystemUtil.dip2px(context, 108f);
	}
	
	public int getImageViewWidth() {
		return width;
	}
	public void setWidth(int w) {
		width=w;
	}
	public void setHeigh(int h) {
		height = h;
	}
	/**
	 * Built on that fixed width, so it also ignores the device width.
	 */
	public static float getImageViewHeight(Context context) {
		return getImageViewWidth(context) * 0.618f;
	}
	
	public int getImageViewHeight() {
		return height;
	}
	
	/**
	 * Blank or whitespace-only text hides the view with GONE so it takes no space.
	 */
	public void setDescription(String description) {
		if (description == null || description.trim().equals("")) {
			mTextView.setVisibility(View.GONE);
		} else {
			mTextView.setText(description);
			mTextView.setVisibility(View.VISIBLE);
		}
	}
 	
	public void setTextColor(int color) {
		mTextView.setTextColor(color);
	}
	
	/**
	 * Posting allows calls from other threads; a hidden bar is shown first, so any progress update
	 * also reveals it.
	 */
	public void setProgress (final int progress) {
		this.post(new Runnable() {

			@Override
			public void run() {
				if (mSeekBar.getVisibility() != View.VISIBLE) {
					mSeekBar.setVisibility(View.VISIBLE);
				}
				mSeekBar.setProgress(progress);
			}
		});
	}
	
	public void showProgress() {
		showProgress(true);
	}
	
	/**
	 * GONE rather than INVISIBLE, so hiding also frees the bar's space.
	 */
	public void showProgress(final boolean show) {
		this.post(new Runnable() {

			@Override
			public void run() {
				mSeekBar.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}
}
