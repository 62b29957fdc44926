/*
 * Places its children in rows, either as a wrapping flow (mode 0) or at most two to a row (mode
 * 1). The mode and margins come from the CJViewWall styleable. onMeasure measures the children
 * first, then makeHeight counts rows with the same mode rules to set an exact height. onLayout
 * walks the children again and places them row by row. Both passes take row height from the
 * children's measured heights, so rows line up only when the children are equally tall.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.eltalor.platform.R;

public class CJViewWall extends ViewGroup {
	private static final String TAG = "MyViewGroup";
	private static final int DEFAULT_MARGIN = 10;
	
	private int flag = 0;
	
	private int leftMargin;
	private int rightMargin;
	private int rowMargin;
	private int colMargin;

	public CJViewWall(Context context) {
		super(context);
	}

	public CJViewWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CJViewWall);
		// Styleable entries are read by position: 0 mode, 1 left margin, 2 right margin, 3 row
		// gap, 4 column gap; dimensions default to 10 px.
		flag = a.getInt(0, 0);
		leftMargin = (int) a.getDimension(1, DEFAULT_MARGIN);
		rightMargin = (int) a.getDimension(2, DEFAULT_MARGIN);
		rowMargin = (int) a.getDimension(3, DEFAULT_MARGIN);
		colMargin = (int) a.getDimension(4, DEFAULT_MARGIN);
		a.recycle();
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				makeHeight(MeasureSpec.getSize(widthMeasureSpec)),
				MeasureSpec.EXACTLY));
	}

	private int makeHeight(int parentwidth) {
		int width;
		int height = 0;
		int irow = 1; // 总行数
		// Any mode other than 0 or 1 leaves the height at 0, and onLayout then places nothing.
		switch (flag) {
		case 0:
			//计算高
			width = leftMargin + rightMargin;
			for (int index = 0; index < getChildCount(); index++) {
				View child = getChildAt(index);
				if (index == 0)
					width += child.getMeasuredWidth();
				else
					width += child.getMeasuredWidth() + colMargin;

				height = child.getMeasuredHeight();
			}

			// Rows are the total run width divided by the parent width, rounded down. For example,
			// 1000 px of children and margins in 480 px gives 2 rows, each the last child's height
			// plus rowMargin tall.
			irow = width / parentwidth;
			height = irow * (rowMargin + height);
			break;
		case 1:
			int rowcount=1;//当前列数
			for (int index = 0; index < getChildCount(); index++) 
			{
				View child = getChildAt(index);
				width = child.getMeasuredWidth();
				height = child.getMeasuredHeight();
				
				if(index!=getChildCount()-1)
				{
					// A child at most half the width minus leftMargin can share a row, but only as
					// the first in it; a second child or a wide one closes the row.
					if(width<=parentwidth/2-leftMargin&&rowcount<=1)//每行填充两个按钮的宽度，超过换行
					{					
						rowcount++;
					}
					else
					{					
						irow++;
						rowcount=1;
					}
				}
				else //判断是否在上一个换行？
				{					
					if(width>parentwidth/2-leftMargin&&rowcount>1)//如果在上一行回退
					{
						irow++;	
						rowcount=1;
					}
					else
						rowcount++;
				}
			}
			height = irow * (rowMargin + height);
			break;
		}
		return height;
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		int row = 1; // 总行数
		int lengthX = leftMargin;
		int lengthY = 0;
		switch (flag) {
		case 0:
			for (int i = 0; i < count; i++) {
				View child = getChildAt(i);
				int childW = child.getMeasuredWidth();
				int childH = child.getMeasuredHeight();
				if (i == 0) {
					lengthX += childW;
				} else {
					lengthX += colMargin + childW;

				}
				// Row tops use the current child's height, so rows are evenly spaced only when the
				// heights match.
				lengthY = (row - 1) * (rowMargin + childH) + childH;

				// Wraps when the right edge plus rightMargin passes r, the right coordinate given
				// to onLayout; the wrapped child then starts at leftMargin.
				if (rightMargin + lengthX > r) {
					lengthX = colMargin + childW + leftMargin - colMargin;
					row++;
					lengthY = (row - 1) * (rowMargin + childH) + childH;
				}

				child.layout(lengthX - childW, lengthY - childH, lengthX,
						lengthY);
			}
			
			break;
		case 1:
			int rowcount=1;//当前列数
			for (int i = 0; i < count; i++) 
			{
				View child = getChildAt(i);
				// Mode 1 skips GONE children; mode 0 places them too.
				if (child.getVisibility() != GONE) 
				{
					int childW = child.getMeasuredWidth();
					int childH = child.getMeasuredHeight();
					//处理上一行
					if(i==count-1&&childW>r/2-leftMargin&&rowcount>1)				
					{					
						row++;
						rowcount=1;
					}
					
					// The first column starts at leftMargin and the second at r/2 + leftMargin.
					if(rowcount == 1)
						lengthX=childW+leftMargin;
					else 
						lengthX = r/2+childW+leftMargin;
					
					lengthY = (row - 1) * (rowMargin + childH) + childH;
					child.layout(lengthX - childW, lengthY - childH, lengthX,
							lengthY);
					// A wide child takes a row alone, and a second child closes the row; otherwise
					// the next child joins this one.
					if(childW>r/2-leftMargin)
					{
						row++;
						rowcount=1;
					}
					else if(rowcount>1)
					{					
						row++;
						rowcount=1;
					}
					else
						rowcount++;
				}
			}
			break;
		}
	}

}
