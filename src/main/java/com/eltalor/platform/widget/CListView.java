/*
 * Stacks a title view above a list in a white vertical LinearLayout. The title gets its content
 * height and the list gets the rest through weight 1. Views appear in the order they are added, so
 * setTitle has to come before setListView.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

public class CListView extends LinearLayout
{
	
    /**
     * Static and shared, so every title or list in all instances gets this same LayoutParams
     * object.
     */
    private static LayoutParams FILL_FILL_LAYOUTPARAMS=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1.0f);
    private static LayoutParams WAP_WAP_LAYOUTPARAMS=new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
	public CListView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);

	}
	public CListView(Context context,AttributeSet attrs) 
	{
		super(context,attrs);
		setOrientation(LinearLayout.VERTICAL);
		setBackgroundColor(Color.WHITE);
	}

	public void setTitle(View titlev)
	{		
		titlev.setLayoutParams(WAP_WAP_LAYOUTPARAMS);
		this.addView(titlev);		
	}
	public void setListView(ListView list)
	{			
		list.setLayoutParams(FILL_FILL_LAYOUTPARAMS);
		this.addView(list);	
	}
	public void refreshListView(ListView list)
	{
        // Removing and re-adding moves the list to the last position.
        this.removeView(list);
		list.setLayoutParams(FILL_FILL_LAYOUTPARAMS);
        this.addView(list);	
		this.invalidate();
	}
}
