/*
 * A horizontal scroller holding one LinearLayout 35 dp high, with a CJSlideMenu followed by a
 * settings Button. Data, selection and listener setters pass straight through to the menu or the
 * button. onMeasure records how far the content overflows the viewport. onTouchEvent tracks a drag
 * offset clamped to that range and keeps it between gestures. Each touch event is still handed to
 * HorizontalScrollView for the actual scrolling.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.util.SystemUtil;

public class CJHorizontalScrollView extends HorizontalScrollView{

	/**
	 * width is the viewport and childwidth the content; both are refreshed on each measure pass.
	 */
	int width;
	int childwidth;
	
	/**
	 * xMoff is the offset kept after the last release, xMove the live offset during a drag, and
	 * xvar the x where the finger went down.
	 */
	protected float xMoff = 0;
	private float xMove = 0;
	private float xvar = 0;
	int xgraduationoffset;
	
	CJSlideMenu slidemenu;
	LinearLayout layout;
	Button button;
	
	public CJHorizontalScrollView(Context context,AttributeSet attrs) {
		super(context,attrs);
		
		layout = new LinearLayout(context);
		layout.setBackgroundResource(R.drawable.cj_msg_bg_tab0);
		LinearLayout.LayoutParams lp = 
				new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						SystemUtil.dip2px(context, 35.0F));
		 lp.gravity = Gravity.CENTER_VERTICAL;
		slidemenu = new CJSlideMenu(context);
		button = new Button(context);
		button.setBackgroundResource(R.drawable.cj_msg_btn_set);
		layout.addView(slidemenu, lp);
		layout.addView(button, lp);
		addView(layout,lp);
		
		// Fade edges are 20 px wide.
		setFadingEdgeLength(20);
	}
	
	/**
	 * 设置数据
	 * @param data
	 */
	public void setData(String[] data){
		// New items can change the menu's width, so layout is requested again to update the
		// measured overflow.
		slidemenu.setData(data);
		this.requestLayout();
		this.invalidate();
	}
	
	/**
	 * 设置选中项
	 * @param index
	 */
	public void setIndex(int index){
		slidemenu.setCheckId(index);
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setOnItemCheckedListener(CJSlideMenu.OnItemCheckedListener listener){
		this.slidemenu.setOnItemCheckedListener(listener);
	}
	
	/**
	 * 设置监听器
	 * @param listener
	 */
	public void setButtonClickListener(View.OnClickListener listener){
		this.button.setOnClickListener(listener);
	}
	
	/**
	 * 设置文字内容
	 * @param listener
	 */
	public void setMakeItemListener(CJSlideMenu.MakeItemListener listener){
		this.slidemenu.setMakeItemListener(listener);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		if(getChildCount()>0){
			childwidth = getChildAt(0).getMeasuredWidth();
			// Example: viewport 480 and content 800 give 320, the furthest the offset may go left.
			// If the content is narrower, the value is negative.
			xgraduationoffset = childwidth-width;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		switch (event.getAction()) {
		
		case MotionEvent.ACTION_DOWN:  //手指按下屏幕
	
			xvar = event.getX();
			break;
			
		case MotionEvent.ACTION_UP://手指离开屏幕
			xMoff = xMove;
			break;		
			
		case MotionEvent.ACTION_MOVE://手指在屏幕上移动
			// Example: xMoff -100, down at x=200, now x=150 gives -150. With an overflow of 320,
			// values are clamped into [-320, 0]. The int casts drop fractions before adding.
			xMove = (int)xMoff + (int)(event.getX() - xvar) ;
			if(xMove<-xgraduationoffset){
				 xMove =-xgraduationoffset;
	            }
			if(xMove > 0) {
	               xMove = 0;
	            }
			invalidate();//重绘视图
			break;
		}
		// The event is always passed on, so the default scroll and fling behaviour runs alongside
		// the offset tracking.
		return super.onTouchEvent(event);
	}

}
