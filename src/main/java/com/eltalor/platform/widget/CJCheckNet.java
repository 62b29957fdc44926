/*
 * Shows a network notice with two alternative panels and a loading GIF. The panel views are held
 * in static fields, so the static setNetOneCheck and setNetTwoCheck switch the panels of the most
 * recently constructed instance from anywhere, and do nothing before one exists. Tapping the
 * notice reports 0 to the ButtonClick listener.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import com.ant.liao.GifView;
import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJCheckNet extends RelativeLayout implements OnClickListener {
	/**
	 * These are static, so each new instance overwrites the references that the previous one
	 * stored.
	 */
	private static RelativeLayout mCheckNet;
	private static RelativeLayout one;
	private static RelativeLayout two;
	private GifView checkload;

	public CJCheckNet(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		inflater = (LayoutInflater) context.getSystemService(infService);
		inflater.inflate(R.layout.cj_net_tip, this);

		findViewsById();
		setListener();
	}

	private void findViewsById() {
		mCheckNet = (RelativeLayout) findViewById(R.id.rNetWork);
		one = (RelativeLayout) findViewById(R.id.one);
		two = (RelativeLayout) findViewById(R.id.two);
		checkload = (GifView) findViewById(R.id.checkload);
		checkload.setGifImage(R.drawable.loding);
	}
	
	public static void setNetTwoCheck(){
		// Skips the call when no instance has been inflated yet. GONE also removes panel one's
		// space from the layout.
		if(two!=null&& one!=null){
			two.setVisibility(View.VISIBLE);
			one.setVisibility(View.GONE);
			
		}
	}
	public static void setNetOneCheck(){
		if(two!=null&& one!=null){
			two.setVisibility(View.GONE);
			one.setVisibility(View.VISIBLE);
			
		}
	}

	private void setListener() {
		mCheckNet.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rNetWork:
			if (listener != null) {
				listener.onClick(0);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Null until setOnBackListener is called, and taps are ignored while it is null.
	 */
	private ButtonClick listener;

	public void setOnBackListener(ButtonClick listener) {
		this.listener = listener;
	}
}
