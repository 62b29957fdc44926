/*
 * Draws a row of step labels in equal columns, each with a bar image under its text marking steps
 * before, at or after the current one. setData and step only store state, remove every child and
 * request layout; onMeasure then builds the columns from items when none exist, or re-measures the
 * existing ones to the column size, and onLayout places them left to right along the top. A
 * column's colour and bar picture come from comparing its index with stepIndex, so any index
 * change needs that rebuild to show.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;

public class CJStep extends ViewGroup {
	private static final int DEFAULT_IMAGE_TOP_MARGIN = 10;
	private int height;
	private int width;
	private String[] items;
	private int stepIndex;
	Context context;
	private int image_top_margin;
	private Drawable stepOnePic;
	private Drawable stepSecPic;
	private Drawable stepThdPic;
	
	public CJStep(Context context){
		super(context);
		this.context = context;
		stepOnePic  = context.getResources().getDrawable(R.drawable.cj_account_pic_1);
		stepSecPic  = context.getResources().getDrawable(R.drawable.cj_account_pic_2);
		stepThdPic  = context.getResources().getDrawable(R.drawable.cj_account_pic_3);
		image_top_margin = DEFAULT_IMAGE_TOP_MARGIN;
	}
	
	
	public CJStep(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Both constructors load the step pictures.
		stepOnePic  = context.getResources().getDrawable(R.drawable.cj_account_pic_1);
		stepSecPic  = context.getResources().getDrawable(R.drawable.cj_account_pic_2);
		stepThdPic  = context.getResources().getDrawable(R.drawable.cj_account_pic_3);
		image_top_margin = DEFAULT_IMAGE_TOP_MARGIN;
	}
	
	public void setData(String[] items){
		this.items = items;
		removeAllViews();
		invalidate();
		requestLayout();
	}
	
	public void step(int stepIndex){
		this.stepIndex = stepIndex;
		removeAllViews();
		invalidate();
		requestLayout();
	}
	
	/**
	 * Advances with no upper bound; past the last item every column shows the completed picture
	 * and none is highlighted.
	 */
	public void step(){
		this.stepIndex++;
		removeAllViews();
		invalidate();
		requestLayout();
	}
	
	public int getStepIndex(){
		return this.stepIndex;
	}
	
	/**
	 * Requires setData to have run first, since it reads items.length.
	 */
	public int getStepNum(){
		return items.length;
	}
	

	/**
	 * With no items, or an empty array, no children are built or measured. Example: measured width
	 * 600 with three items gives columns 200 wide, each the full measured height.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int specSize_Widht = measureWidth(widthMeasureSpec);
		int specSize_Heigth = measureHeigth(heightMeasureSpec);
		setMeasuredDimension(specSize_Widht, specSize_Heigth);
		if(this.getChildCount()==0 && items != null && items.length > 0){
		width = this.getMeasuredWidth()/items.length;
		height = this.getMeasuredHeight();
		for(int index = 0; index < items.length;index++){
			View child = null;
			child = getView(index);
			addAndMeasureChild(child, -1);
		}
	} else if(items != null && items.length > 0){
		width = this.getMeasuredWidth()/items.length;
		height = this.getMeasuredHeight();
		for(int index = 0; index < getChildCount(); index++){
			getChildAt(index).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
	}
			
	private int measureWidth(int widthMeasureSpec) {
		int measure_mode = MeasureSpec.getMode(widthMeasureSpec);
		int measure_size = MeasureSpec.getSize(widthMeasureSpec);
		return measure_size;
	} 

	/**
	 * EXACTLY keeps the given size, AT_MOST becomes a fixed 40 pixels, and UNSPECIFIED falls
	 * through with the spec's own size.
	 */
	private int measureHeigth(int heigthMeasureSpec) {
		int measure_mode = MeasureSpec.getMode(heigthMeasureSpec);
		int measure_size = MeasureSpec.getSize(heigthMeasureSpec);
		if (measure_mode == MeasureSpec.EXACTLY) {
		} else if (measure_mode == MeasureSpec.AT_MOST){
			measure_size = 40;
		}
		return measure_size;
	}
	
	/**
	 * Adds with the request-layout flag set, since this runs inside onMeasure, then forces the
	 * column to exactly width by height.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	/**
	 * lengthY is reset rather than summed, so every column starts at top 0 and extends to its own
	 * height, while lengthX accumulates so the columns sit side by side with no gaps.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int count = this.getChildCount();
			

			int lengthX = 0;
			int lengthY = 0;

			for (int i = 0; i < count; i++) {
				View child = this.getChildAt(i);
				int width = child.getMeasuredWidth();
				int height = child.getMeasuredHeight();
			
					lengthX += width;
					lengthY = height ;
					child.layout(lengthX - width, lengthY - height, lengthX,
							lengthY);
			}
	}
	
	  /**
	   * Builds one column: a RelativeLayout holding the label and a 7-dip bar placed under it by
	   * the BELOW rule, which needs the text view's id; the fixed id 1 suffices because each
	   * column is its own RelativeLayout.
	   */
	  private View getView(int index) {
          RelativeLayout layout = new RelativeLayout(context);
          
          RelativeLayout.LayoutParams  layoutparams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
          layout.setLayoutParams(layoutparams);
          
          TextView textView = new TextView(context) ;
          textView.setId(1);
  		  textView.setText(items[index]);
          textView.setTextSize(18f);
          LayoutParams params1 = new LayoutParams(
                  LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT) ;
          textView.setLayoutParams(params1) ;
          textView.setGravity(Gravity.CENTER) ;
            if(index == stepIndex)
            	textView.setTextColor(context.getResources().getColor(R.color.cj_yykh_hs));
            else
            	textView.setTextColor(
            			context.getResources().getColor(R.color.cj_limit_menu));
          layout.addView(textView);
          
          ImageView iv = new ImageView(context);
          RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, dip2px(7));
          params2.addRule(RelativeLayout.BELOW, textView.getId());
          params2.leftMargin = 1;
          params2.topMargin = 5;
          iv.setLayoutParams(params2);
          // With stepIndex 1: column 0 gets cj_account_pic_1, column 1 cj_account_pic_2 and column
          // 2 cj_account_pic_3.
          if(index > stepIndex)
        	  iv.setBackgroundDrawable(stepThdPic);
          else if(index == stepIndex)
        	  iv.setBackgroundDrawable(stepSecPic);
          else 
        	  iv.setBackgroundDrawable(stepOnePic);
          layout.addView(iv);
          
          return layout;
          
  }
	  /**
	   * Adding 0.5 before truncating rounds to the nearest pixel: 7 dip at density 1.5 gives 10.5
	   * + 0.5, so 11.
	   */
	  public  int dip2px(float dipValue) {
		    final float scale = context.getResources().getDisplayMetrics().density;
		    return (int) (dipValue * scale + 0.5f);
		  }

		  /**
		   * Rounds the same way: 30 pixels at density 1.5 give 20 + 0.5, truncated to 20.
		   */
		  public  int px2dip(float pxValue) {
		    final float scale = context.getResources().getDisplayMetrics().density;
		    return (int) (pxValue / scale + 0.5f);
		  }
}
