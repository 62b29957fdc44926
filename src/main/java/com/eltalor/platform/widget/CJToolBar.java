/*
 * Builds and lays out one centred horizontal row of TextView buttons from button names or
 * background pictures. When onMeasure finds no children, it creates one button per name, or per
 * picture when there are no names. It adds each button with addViewInLayout and measures it to a
 * fixed size from the screen width, the button count and the resolution flag. It then takes the
 * offered width, a height from the first button plus margins, and a centring left margin, which
 * onLayout uses to place the buttons. The setters clear children or request layout so the row is
 * rebuilt.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.util.AttrsUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJToolBar extends ViewGroup
{

	private String[] btnNames;
	/**
	 * Per-button background resources; when non-null, every button uses btnPics[index] instead of
	 * btnPic.
	 */
	private int[] btnPics;

	// 自定义的XML属性
	private static final String NAMESPACE = "com.eltalor.platform.widget.cjtoolbar";

	private static final String TAG = "CJToolBar";
	private static final int DEFAULT_VIEW_TOP_MARGIN = 9;
	private static final int DEFAULT_VIEW_BETWEEN_MARGIN = 10;

	private int view_top_margin;// 顶部空白
	private int view_left_margin;// 左边空白
	private int view_between_margin; // 中间空白

	private int btnPic;
	private int textSize;
	private int[]textColor;
	/**
	 * Per-button text shown when a click is not accepted; it is read at click time, so setTips
	 * also affects buttons that already exist.
	 */
	private String[]btnTips;
	private ButtonClick clickListener;
	private Context context;
	/**
	 * Divisor for each button's width. Only setBtnNames and setBtnpics change it, so names or
	 * pictures given in XML keep it at 1.
	 */
	private int btCount = 1;

	public CJToolBar(Context context)
	{
		super(context);
		this.context = context;
		init();
	}

	public CJToolBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		/*
		 * 从xml中解析参数控制布局
		 * 
		 * */
		view_top_margin = AttrsUtil.getIntValue(context, NAMESPACE, attrs, "viewTopMargin", DEFAULT_VIEW_TOP_MARGIN);
		view_between_margin = AttrsUtil.getIntValue(context, NAMESPACE, attrs, "viewBetweenMargin",
				DEFAULT_VIEW_BETWEEN_MARGIN);
		btnNames = AttrsUtil.getStringArrayValue(context, NAMESPACE, attrs, "btnNames", null);
		btnPics = AttrsUtil.getIntArrayValue(context, NAMESPACE, attrs, "btnPics", null);
		int resId = attrs.getAttributeResourceValue(NAMESPACE, "btnPic", 0);
		if (resId != 0)
		{
			btnPic = resId;
		}
		else
			btnPic = R.drawable.cj_all_btn1;
		textSize=SystemUtil.dip2px(context, 10);

	}

	private void init()
	{
		view_top_margin = 9;
		view_between_margin = 10;
		btnPic = R.drawable.cj_all_btn1;
		textSize=SystemUtil.dip2px(context, 10);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		/*
		 * 没有子控件时按名称或图片创建按钮
		 * 
		 * */
		if (getChildCount() == 0)
		{
			// Buttons are built only while there are no children, which is why setBtnNames and
			// Refresh remove them. Names take priority over pictures.
			if (btnNames != null && btnNames.length != 0)
			{
				for (int i = 0; i < btnNames.length; i++)
				{
					View child = getView(i);
					addAndMeasureChild(child, -1);
				}
			}
			else if (btnPics != null && btnPics.length != 0)
			{
				for (int i = 0; i < btnPics.length; i++)
				{
					View child = getView(i);
					addAndMeasureChild(child, -1);
				}
			}
		}

		int specSize_Widht = measureWidth(widthMeasureSpec);
		int specSize_Heigth = measureHeigth();
		setMeasuredDimension(specSize_Widht, specSize_Heigth);

		setLeftMargin();
	}

	private int measureWidth(int measureSpec)
	{
		int mSpecMode = MeasureSpec.getMode(measureSpec);
		int mSpecSize = MeasureSpec.getSize(measureSpec);
		int measure_size = 0;
		measure_size = mSpecSize;

		return measure_size;
	}

	private int measureHeigth()
	{
		int measure_size = 0;

		if (getChildCount() > 0)
		{
			// The first button's height plus view_top_margin above and below, for example 75 + 2 *
			// 9 = 93; with no buttons the height is 0.
			measure_size = getChildAt(0).getMeasuredHeight() + view_top_margin * 2;
		}

		return measure_size;
	}
	private void setLeftMargin()
	{
		int count = getChildCount();
		int width = 0;

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			width += child.getMeasuredWidth();
		}
		if (count > 0)
		{
			// Centres the row using the constant gap of 10: a 480 px toolbar with three 100 px
			// buttons gives (480 - 300 - 20) / 2 = 80.
			view_left_margin = (this.getMeasuredWidth() - width - (count - 1) * DEFAULT_VIEW_BETWEEN_MARGIN)
					/ 2;
		}
	}

	private void addAndMeasureChild(View child, int viewPos)
	{
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null)
		{
			params = new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		addViewInLayout(child, viewPos, params, true);
		child.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
		int width = 0;
		// Each button gets an exact size from ConfigData.RESOLUTION_WIDTH * 0.73, split by btCount
		// and by a divisor chosen from the resolution flag. For example, a width of 480, three
		// buttons and flag 0 give 350.4 / 3 / 1.75 = 66 px wide and 75 px high.
		double allwidth=ConfigData.RESOLUTION_WIDTH*0.73;
		int heigth = 0;
		double allheigth=75;
		int flag=SystemUtil.getResolutionFlag();
		if(flag==0)
		{
			width = MeasureSpec.makeMeasureSpec((int) (allwidth/btCount/1.75), MeasureSpec.EXACTLY);
			heigth = MeasureSpec.makeMeasureSpec((int) (allheigth/1.0), MeasureSpec.EXACTLY);
		}
		else if(flag==1)
		{
			width = MeasureSpec.makeMeasureSpec((int) (allwidth/btCount/1.35), MeasureSpec.EXACTLY);
			heigth = MeasureSpec.makeMeasureSpec((int) (allheigth/1.0/1.35), MeasureSpec.EXACTLY);
		}
		else
		{
			width = MeasureSpec.makeMeasureSpec((int) (allwidth/btCount), MeasureSpec.EXACTLY);
			heigth = MeasureSpec.makeMeasureSpec((int) (allheigth/2), MeasureSpec.EXACTLY);
		}
		child.measure(width, heigth);
	}

	private View getView(int num)
	{

		TextView bt = new TextView(context);
		bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		bt.setGravity(Gravity.CENTER);
		// When textColor is set, the button uses textColor[num], so the array needs an entry for
		// each button. Otherwise the text is white and bold with a black shadow.
		if(textColor!=null)
			bt.setTextColor(textColor[num]);
		else
		{
			bt.setTextColor(Color.WHITE);
			bt.setShadowLayer(1f,0f,-2f, Color.BLACK);
			bt.getPaint().setFakeBoldText(true);
		}

		// Without pictures, every button takes btnPic and its name, so btnNames must then cover
		// num; with pictures, the name is optional.
		if (btnPics == null)
		{
			bt.setBackgroundResource(btnPic);
			bt.setText(btnNames[num]);
		}
		else
		{
			bt.setBackgroundResource(btnPics[num]);
			if (btnNames != null&&btnNames.length>num)
				bt.setText(btnNames[num]);
		}
		final int index=num;
		bt.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v)
			{
				boolean isOK=false;
				if (clickListener != null)
				{
				    isOK=clickListener.onClick(index);
				}
				// When the listener does not accept the click, or there is no listener, the button
				// shows its tip if one is non-empty and is disabled. Nothing here enables it
				// again.
				if(!isOK)
				{
					if(btnTips!=null&&btnTips.length>index&&!btnTips[index].equals(""))
						((TextView)v).setText(btnTips[index]);
					v.setEnabled(isOK);
				}
			}
		});
		return bt;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		int lengthX = 0;
		int lengthY = 0;

		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			int childW = child.getMeasuredWidth();
			int childH = child.getMeasuredHeight();
			lengthX += childW;

			// Every child after the first is preceded by one view_between_margin gap.
			if (i > 0)
				lengthX += view_between_margin;
			lengthY = childH + view_top_margin;

			if (i == 0)
			{
				// The centring margin is added once, before the first button: with margin 80,
				// width 100 and gap 10, the buttons span 80 to 180 and 190 to 290.
				lengthX += view_left_margin;
			}

			child.layout(lengthX - childW, lengthY - childH, lengthX, lengthY);
		}
	}
	public void setOnClickListener(ButtonClick listener)
	{
		clickListener = listener;
	}
	//手动触发点击事件
	public void doClick(int index)
	{
		// Calls the listener directly and skips the tip and disable handling of a real click.
		if(clickListener!=null)
		{
			clickListener.onClick(index);
		}
	}
	//获得按钮名称
	public String[] getBtnNames()
	{
		return btnNames;
	}
	//设置名称
	public void setBtnNames(String[] names)
	{
        // names must not be null; removing the children makes the next measure rebuild the buttons
        // from them.
        this.btCount=names.length;
		this.btnNames = names;
		removeAllViews();
		invalidate();
		requestLayout();
	}
	//设置图片
	public void setBtnpics(int[]pics)
	{
		// Existing buttons are kept; the new pictures appear only after Refresh or setBtnNames
		// removes the buttons.
		if(pics!=null)
		{
			this.btCount=pics.length;
			this.btnPics=pics;
			invalidate();
			requestLayout();
		}
	}
	//刷新
	public void Refresh()
	{
		// Clearing the children inside layout makes the requested layout rebuild the buttons from
		// the current names and pictures.
		removeAllViewsInLayout();
		requestLayout();
	}
	//设置字体颜色
	public void setTextColor(int[]color)
	{
		textColor=color;
	}
    public void setTips(String[]tips)
    {
    	btnTips=tips;
    }
    //设置字体大小
    public void setTextSize(int size)
    {
    	textSize=size;
		invalidate();
		requestLayout();
    }
}
