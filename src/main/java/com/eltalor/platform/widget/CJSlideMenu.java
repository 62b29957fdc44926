/*
 * A ViewGroup that lays one item per label string side by side in a row. The setData overloads
 * fill items, either from a table's field labels or from field names mapped through the table,
 * then ask for a new layout. Every measure pass discards the children and rebuilds them from
 * MakeItemListener or from default buttons, so items, checkid and the listener are read afresh
 * each time. Default buttons mark the item at checkid and, when clicked, notify the
 * OnItemCheckedListener and move checkid.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;

import java.util.List;

public class CJSlideMenu extends ViewGroup{
	/**
	 * Null until a setData call, in which case getCount returns 0 and no children are built.
	 */
	private String items[];
	/**
	 * Index drawn with the selected style; only default buttons use it.
	 */
	private int checkid=0;
	Context context;
	private MakeItemListener makeItemListener;
	
	private OnItemCheckedListener checkListener;
	public CJSlideMenu(Context context)
	{
		super(context);
		this.context=context;
	}
	public CJSlideMenu(Context context, AttributeSet attributeSet) {
		
		super(context,attributeSet);
		this.context=context;
		
	}
	public void setData(String items[])
	{
		this.items=items;
		invalidate();
		requestLayout();
	}
	

	/**
	 * A null table is ignored; labels follow the order of the table's field list.
	 */
	public void setData(Table table)
	{
		if(table!=null)
		{
			List<Field> list=table.getFieldList();
			items=new String[list.size()];
			for(int i=0;i<list.size();i++)
			{
				items[i]=list.get(i).getLabel();
			}
			setData(items);
		}
	}
	/**
	 * One label per entry of froms: "name_" is looked up as "name", and when no field matches, the
	 * raw entry "name_" itself becomes the label.
	 */
	public void setData(Table t,String[] froms)
	{
		if(t!=null)
		{
			items=new String[froms.length];
			for(int i=0;i<froms.length;i++)
			{
				String fieldName=null;
				// a trailing "_" is stripped before looking up the field
				if(froms[i].endsWith("_"))
				{
					fieldName=froms[i].substring(0,froms[i].length()-1);
				}
				else
				{
					fieldName=froms[i];
				}
				Field f=t.getField(fieldName);
								
				if(f!=null)
					this.items[i]=f.getLabel();
				else
					this.items[i]=froms[i];
				
			}
			
			setData(items);
		}
	}
	public int getCount()
	{
		return (items!=null?items.length :0);
	}
	public void setMakeItemListener(MakeItemListener listener)
	{
		this.makeItemListener=listener;
	}
	public void setOnItemCheckedListener(OnItemCheckedListener listener)
	{
		checkListener=listener;
	}
	public interface MakeItemListener
	{
		public View makeItem(int index,String items[]);
	}
	public interface OnItemCheckedListener
	{
		public void onCheck(int index);
	}
	/**
	 * A new layout is requested because item styling is fixed when the items are built, and
	 * rebuilding happens only in onMeasure.
	 */
	public void setCheckId(int id)
	{
		checkid=id;
		invalidate();
		requestLayout();
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Clearing first means getChildCount is always 0 below, so children are rebuilt on every
		// measure with current widths and checkid.
		removeAllViewsInLayout();
	
		if (getChildCount() == 0 && items!=null&&items.length!=0) {

			for (int index = 0; index < items.length; index++) {
				View v = getView(index);
				// position -1 appends the child at the end
				addAndMeasureChild(v, -1);
			}
		}
			// The measure specs passed in are not consulted: width is the sum of the child widths,
			// height the first child's height.
			int specSize_Widht= measureWidth();
			int specSize_Heigth=measureHeigth();
		
		
		setMeasuredDimension(specSize_Widht, specSize_Heigth);
	}

	private int measureWidth()
	{
		int measure_size=0;
		for(int i=0;i<getChildCount();i++)
		{
			measure_size=measure_size+getChildAt(i).getMeasuredWidth();
		}
		return measure_size;
	}
	private int measureHeigth()
	{
		int measure_size=0;
		if(getChildCount()>0)
		{
			measure_size=getChildAt(0).getMeasuredHeight();
		}
		return measure_size;
	}
	/**
	 * Pixel sizes in the item's layout params (the header items built by CJSharpList) are exact
	 * sizes; WRAP_CONTENT/FILL_PARENT items are measured unbounded, as the old makeMeasureSpec(size +
	 * mode) made of them.
	 */
	private void addAndMeasureChild(View child, int viewPos) {
		
		// An item without layout params is treated as WRAP_CONTENT in both directions.
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		// addViewInLayout with true adds the child without requesting another layout while
		// measuring.
		addViewInLayout(child, viewPos, params, true);
		final int itemwidth = params.width;
		// For a width of 150 this gives EXACTLY 150; for WRAP_CONTENT (-2) it gives UNSPECIFIED
		// with size 0.
		child.measure(MeasureSpec.makeMeasureSpec(Math.max(itemwidth, 0), itemwidth < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(Math.max(params.height, 0), params.height < 0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Coordinates are relative to this view: widths 150 and 150 give children spanning x 0-150
		// and 150-300, each from y 0 to its height.
		int count = getChildCount();
		int lengthX=0;
		// children are placed side by side from the left, aligned to the top
		for (int i = 0; i < count; i++) {
			View v = getChildAt(i);
			int w=v.getMeasuredWidth();
			int h=v.getMeasuredHeight();
			int ly=h;
			lengthX=lengthX+w;
			v.layout(lengthX-w,ly-h,lengthX,ly);
		}
		

		
	}
	/**
	 * A MakeItemListener, when set, takes precedence over the default button.
	 */
	private View getView(final int index) {
		if(this.makeItemListener!=null)
			return makeItemListener.makeItem(index, items);
		else
		{
			
			return makeDefaultView(index);
		}
	}

	/**
	 * Each default item is a centred LinearLayout holding one Button, styled as selected when its
	 * index equals checkid.
	 */
	private View makeDefaultView(final int index) {
		LinearLayout l = new LinearLayout(context);
		LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		l.setGravity(Gravity.CENTER);
		l.setLayoutParams(layoutparams);
		
		l.setPadding(0, 5, 0, 5);
		Button button1 = new Button(context);

		if (index == checkid) {
			button1.setBackgroundResource(R.drawable.cj_msg_tab_bg);
			button1.setTextColor(context.getResources().getColor(
					R.color.cj_limit_menu_sel));
			button1.setShadowLayer(0.2f, 0, 1f, 0xff000000);
		} else {
			button1.setBackgroundResource(R.drawable.demo_color_btn);
			button1.setTextColor(context.getResources()
					.getColor(R.color.cj_limit_menu));
			button1.setShadowLayer(0.2f, 0, 1f, 0xff000000);
		}
		button1.setTextSize(16);
		button1.setText(items[index]);
		button1.setPadding(15, 5, 15, 5);
		ViewGroup.LayoutParams Layoutparams = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		button1.setLayoutParams(Layoutparams);

		button1.setGravity(Gravity.CENTER);
		// The listener is notified before setCheckId, which rebuilds the buttons so the highlight
		// moves to the clicked index.
		button1.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View arg0) {
				
				if(checkListener!=null)
				{
					checkListener.onCheck(index);
				}
				
				setCheckId(index);
			}
		});
		l.addView(button1);
		return l;

	}
}
