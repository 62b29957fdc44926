/*
 * Draws a two-state slide switch from an on background, an off background and a thumb, and lets
 * the finger drag the thumb. onTouch records the press and the finger's x in NowX. On release it
 * sets the state by which half of the on image the finger left, then calls invalidate. onDraw
 * picks the background from NowX and places the thumb under the finger or at the end matching
 * NowChoose. setChecked changes the same state from code, and both paths call the
 * OnChangedListener only when the state really changes.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RemoteViews;

import com.eltalor.platform.R;

@RemoteViews.RemoteView  
public class CJSwitchView extends View implements View.OnTouchListener  
{  
	//当前状态为ON状态
	private boolean NowChoose = false;
	//当前是否按下
	private boolean OnSlip = false;
	//是否设置了监听器
	private boolean isChgLsnOn = false;
	
	//初始ON图片
	private Bitmap bg_on;
	private Bitmap bg_off;
	private Bitmap slip_btn;
	//滑动模块
	private Rect Btn_On, Btn_Off;
	//按下的位置
	private float DownX;
	//现在的位置
	private float NowX;
	
	private OnChangedListener ChgLsn;
  
    public CJSwitchView(Context context, AttributeSet attrs)  
    {  
        super(context, attrs);  
        init(context,attrs);
    }

	public CJSwitchView(Context context)
	{
		super(context);
		
		BitmapFactory.Options mOption = new BitmapFactory.Options();
		// With inScaled false each image is decoded at its file's pixel size, so the thumb
		// rectangles and the half-way test use unscaled widths.
		mOption.inScaled = false;
		//初始化
		
		bg_on = BitmapFactory.decodeResource(getResources(),  R.drawable.cj_all_pushbtn_on, mOption);
		bg_off = BitmapFactory.decodeResource(getResources(),  R.drawable.cj_all_pushbtn_off, mOption);
		slip_btn = BitmapFactory.decodeResource(getResources(),  R.drawable.cj_all_pushbtn_tops, mOption);
		//滑动到按钮 Rect位置
		Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		// Right-aligned thumb rectangle, used as the resting x for the on state: an 80 px off
		// image and a 30 px thumb give a left edge of 50.
		Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());

        setOnTouchListener(this);
	}
	
	/**
	 * Reads image ids from the attributes bgOn, bgOff and thumbPic with no namespace, and a 0 id
	 * leaves that bitmap unset. The rectangles below read slip_btn and bg_off, so the layout has
	 * to give at least thumbPic and bgOff.
	 */
	private void init(Context context,AttributeSet attrs)
	{
		//设置图片
		BitmapFactory.Options mOption = new BitmapFactory.Options();
		mOption.inScaled = false;
		//初始化
		int resId = attrs.getAttributeResourceValue(null,"bgOn",0);
		if(resId>0)
			bg_on = BitmapFactory.decodeResource(getResources(), resId, mOption);
		resId = attrs.getAttributeResourceValue(null,"bgOff",0);
		if(resId>0)
			bg_off = BitmapFactory.decodeResource(getResources(),  resId, mOption);
		resId = attrs.getAttributeResourceValue(null,"thumbPic",0);
		if(resId>0)
			slip_btn = BitmapFactory.decodeResource(getResources(),  resId, mOption);
		//滑动到按钮 Rect位置
		Btn_On = new Rect(0, 0, slip_btn.getWidth(), slip_btn.getHeight());
		Btn_Off = new Rect(bg_off.getWidth() - slip_btn.getWidth(), 0, bg_off.getWidth(), slip_btn.getHeight());

        setOnTouchListener(this);
	}
  
    @Override  
    protected void onDraw(Canvas canvas)  
    {  
        super.onDraw(canvas);  
  
        Matrix matrix = new Matrix();  
        Paint paint = new Paint();  
        float x;  
  
        paint.setAntiAlias(true);  
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
  
        // The background follows the thumb, not NowChoose: with a 100 px on image, NowX below 50
        // shows the off image, even mid-drag.
        if (NowX < (bg_on.getWidth() / 2))  
            canvas.drawBitmap(bg_off, matrix, paint);// 画出关闭时的背景  
        else  
            canvas.drawBitmap(bg_on, matrix, paint);// 画出打开时的背景  
  
        if (OnSlip) // 是否是在滑动状态,  
        {  
            if (NowX >= bg_on.getWidth())// 是否划出指定范围,不能让滑块跑到外头,必须做这个判断  
                x = bg_on.getWidth() - slip_btn.getWidth() / 2;// 减去滑块1/2的长度  
            else  
                x = NowX - slip_btn.getWidth() / 2;  
        } else  
        {// 非滑动状态  
            if (NowChoose == true)// 根据当前的状态设置滑块的x坐标  
                x = Btn_Off.left;  
            else  
  
                x = Btn_On.left;  
        }  
  
        // 对滑块的位置进行异常判断---------------  
        int space = bg_on.getWidth() - slip_btn.getWidth();  
        // Keeps the thumb inside the on image. With a 100 px image and a 40 px thumb, space is 60.
        // A drag at NowX 10 gives x -10, which becomes 0, and NowX 120 gives 80, which becomes 60.
        if (x < 0)  
            x = 0;  
        else if (x > space)  
            x = space;  
  
        // 画出滑块  
        canvas.drawBitmap(slip_btn, x, 0, paint);  
    }  
  
    @Override  
    public boolean onTouch(View v, MotionEvent event)  
    {  
        switch (event.getAction())  
        {  
        case MotionEvent.ACTION_MOVE:// 是否仍是滑动  
            NowX = event.getX();  
            break;  
        case MotionEvent.ACTION_DOWN:// 是否是按在开关上面  
            // A press outside the on image returns false before the redraw, so no drag starts and
            // the state is left as it was.
            if (event.getX() > bg_on.getWidth() || event.getY() > bg_on.getHeight())  
                return false;  
            OnSlip = true;  
            DownX = event.getX();  
            NowX = DownX;  
            break;  
        // Only the release point decides: on a 100 px image, releasing at x 50 or more turns the
        // switch on and anything less turns it off.
        case MotionEvent.ACTION_UP:// 是否松开了  
            OnSlip = false;  
            //记录之前的状态
            boolean LastChoose = NowChoose; 
            //判断位置
            if (event.getX() >= (bg_on.getWidth() / 2))  
                NowChoose = true;  
            else  
                NowChoose = false;  
  
            //若有监听器的则触发
            if (isChgLsnOn&&LastChoose!=NowChoose) 
                ChgLsn.OnChanged(NowChoose);  
            break;  
        // A cancelled gesture keeps NowChoose and moves NowX to the matching end (full width or
        // 0), so the background redraws to match the state.
        case MotionEvent.ACTION_CANCEL:
            OnSlip = false;
            NowX = NowChoose ? bg_on.getWidth() : 0;
            break;
        default:  
            break;  
        }  
  
        invalidate();  
        return true;  
    }  
  
    // 为该开关声明监听事件,当发生改变时,触发  
    public void setOnChangedListener(Object listener)  
    {  
        // The argument must implement OnChangedListener, otherwise the cast below throws
        // ClassCastException.
        isChgLsnOn = true;  
        ChgLsn = (OnChangedListener) listener;  
    }  
  
    // 供调用者设置状态值  
    public void setChecked(boolean ischecked)  
    {  
    	if(ischecked)
    	{
            // NowChoose is set before OnChanged, so a listener that calls isChecked sees the new
            // state; nothing is reported when the value is unchanged.
            if (isChgLsnOn&&NowChoose != ischecked)  
            {  
            	NowChoose = ischecked;  
                ChgLsn.OnChanged(NowChoose);  
            } 
            NowChoose = ischecked;  
            // Moving NowX to the full width keeps onDraw's background choice in step with the on
            // state; the off branch uses 0 for the same reason.
            NowX = bg_on.getWidth();
    	}
    	else
    	{
            if (isChgLsnOn&&NowChoose != ischecked)  
            {  
            	NowChoose = ischecked;  
                ChgLsn.OnChanged(NowChoose);  
            } 
            NowChoose = ischecked;  
            NowX = 0;
    	}
	  	       
        invalidate();  
    }  
  
    // 提供当前按钮的监听接口  
    public interface OnChangedListener  
    {  
        abstract void OnChanged(boolean ischanged);  
    }

	public boolean isChecked()
	{
		return NowChoose;
	}
}
