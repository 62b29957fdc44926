/*
 * Date picker with three wheels for year, month and day, each showing a formatted number whose
 * wheel index is the value minus the adapter's deviation. When any wheel stops, scrolledListener
 * rebuilds a yyyyMMdd string and runs setWheelAdapter for that wheel's tag and the later ones. Tag
 * 1 recomputes the leap-year flag from the year, and tag 2 fits the day range to the month.
 * FMNumber keeps the last settled yyyyMMdd string, which getNumber returns.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.adapter.NumericWheelAdapter;
import com.eltalor.platform.widget.listener.OnWheelScrollListener;

import java.util.Calendar;
import java.util.Date;

public class CJDateWheelView extends LinearLayout {
	private String TAG = "DataWheel";
	private CJWheelDate yearWheel;
	private CJWheelDate monthWheel;
	private CJWheelDate dayWheel;
	private CJWheelDate[] wheels;
	private String FMNumber,str_num = "";
	private Boolean isRun = false,debug = true;
	OnFinishedListener m_listener;

	/**
	 * First year on the year wheel; the year index is the year minus this value.
	 */
	private int startYear = 2000;  //Default 2000;
	public CJDateWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater overlay = (LayoutInflater) context.getSystemService(infService);
		overlay.inflate(R.layout.datawheel, this);
		findViews();
	}

	public CJDateWheelView(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater overlay = (LayoutInflater) context.getSystemService(infService);
		overlay.inflate(R.layout.datawheel, this);
		findViews();
	}

	
	/**
	 * 获取日期
	 * @return  yyyyMMdd
	 *  */
	public String getNumber(){
		return  FMNumber;
		}
	
	private void findViews() {
		yearWheel =(CJWheelDate)findViewById(R.id.data_year);
		monthWheel =(CJWheelDate)findViewById(R.id.data_month);
		dayWheel =(CJWheelDate)findViewById(R.id.data_day);
		wheels = new CJWheelDate[]{yearWheel,monthWheel,dayWheel};
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		// Indexes: the year's offset from startYear, the zero-based month from Calendar, and the
		// day of the month minus one.
		int year = c.get(Calendar.YEAR)-startYear;
		int month =  c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH)-1;
		
		if (debug) Log.e("MyLog", "data:" +"year:"+year + "month:" + month +"day:"+ day);
		// The test runs on the offset, not on the year. Because startYear 2000 is a multiple of
		// 400, the result matches the real year for every offset from 0 to 45.
		if ((Integer.valueOf(year) % 400 == 0) || (Integer.valueOf(year) % 4 == 0 && Integer.valueOf(year) % 100 != 0))
			isRun = true;

		
		yearWheel.setStyleID(1);
		yearWheel.setFormatText("%s年");
		yearWheel.setAdapter(new NumericWheelAdapter(startYear,2045));
		yearWheel.setCurrentItem(year);
		yearWheel.setVisibleItems(5);
		yearWheel.addScrollingListener(scrolledListener);
		yearWheel.setCyclic(true);
		yearWheel.setInterpolator(new AnticipateOvershootInterpolator());
		
		monthWheel.setFormatText("%s月");
		monthWheel.setAdapter(new NumericWheelAdapter(1,12));
		monthWheel.setCurrentItem(month);
		monthWheel.setStyleID(1);
		monthWheel.setVisibleItems(5);
		monthWheel.addScrollingListener(scrolledListener);
		monthWheel.setCyclic(true);
		monthWheel.setInterpolator(new AnticipateOvershootInterpolator());
		//end month;
		
		dayWheel.setFormatText("%s日");
		dayWheel.setAdapter(new NumericWheelAdapter(1,31));
		dayWheel.setCurrentItem(day);
		dayWheel.setStyleID(1);
		dayWheel.setVisibleItems(5);
		dayWheel.addScrollingListener(scrolledListener);
		dayWheel.setCyclic(true);
		dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
		//end day
		
		str_num = "";
		for (int i = 0; i < 3; i++)
			   str_num += format(wheels[i].getCurrentItem()+wheels[i].getAdapter().getDeviation());
		FMNumber = str_num;
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(CJWheelDate wheel) {}
		
		public void onScrollingFinished(CJWheelDate wheel) {
			// The view tag is parsed as an int and used as the first tag passed to
			// setWheelAdapter. Only tags 1 and 2 have branches, so higher values do nothing.
			int tag = Integer.valueOf(wheel.getTag().toString());
			str_num = "";
			for (int i = 0; i < 3; i++)
				   str_num += format(wheels[i].getCurrentItem()+wheels[i].getAdapter().getDeviation());	
			if(!FMNumber.equals(str_num)){
				 // Each step rebuilds the string because tag 2 can move the day index. Tag 1 sets
				 // the leap flag before tag 2 reads it.
				 for (int i = tag; i < 4; i++) {
					 str_num = "";
					 for (int j = 0; j < 3; j++)
						 str_num += format(wheels[j].getCurrentItem()+wheels[j].getAdapter().getDeviation());	
					 setWheelAdapter(str_num,i);
				}
				 FMNumber=str_num;
				if(m_listener!=null)m_listener.onFinished();
			}
		}
	};
	
	private void setWheelAdapter(String value,int tag) {

		if(tag==1){
			// The year is the first four characters of the yyyyMMdd string.
			int year_last = Integer.valueOf(value.substring(0, 4));
			if ((year_last%400 == 0) || (year_last%4 == 0 && year_last%100 != 0))
				isRun = true;				
			else 
				isRun = false;
		}

		
		if(tag==2){
			// The day actually shown: index plus deviation.
			int value_last = dayWheel.getCurrentItem()+dayWheel.getAdapter().getDeviation();
			switch (Integer.parseInt(value.substring(4, 6))) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					dayWheel.setAdapter(new NumericWheelAdapter(1,31));
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					// On the 1..31 range, index 29 is day 30, so day 31 in a 30-day month falls
					// back to 30. February clamps to 29 (index 28) in leap years and to 28 (index
					// 27) otherwise.
					if(value_last>=31)dayWheel.setCurrentItem(29);
					dayWheel.setAdapter(new NumericWheelAdapter(1,30));
					break;
				case 2:
					if(isRun){
						if(value_last>=30)dayWheel.setCurrentItem(28);
						dayWheel.setAdapter(new NumericWheelAdapter(1,29));
					}else{
						if(value_last>=29)dayWheel.setCurrentItem(27);
						dayWheel.setAdapter(new NumericWheelAdapter(1,28));
					}
					break;
			}
		}
	}
	
	
	public void setOnFinishedListener (OnFinishedListener onFinishedListener){
	    m_listener = onFinishedListener;
}

	public void setAdapter() {
		// Pass one runs tag 1 then tag 2; pass two runs tag 2 only.
		for (int j = 0; j <2; j++) {
			for (int i = 1+j; i <3; i++) {
			   str_num = "";
			   for (int tag = 0; tag < 3; tag++) 
				   str_num += format(wheels[tag].getCurrentItem()+wheels[tag].getAdapter().getDeviation());
			   setWheelAdapter(str_num,i);
			}
			 FMNumber = str_num;
		}	
	}
	/**
	 * 按给定日期设置年、月、日滚轮
	 * @param date 日期
	 */
    public void setAdapter(Date date) {
    	try {
        	
        	// Date's getters: getYear counts from 1900, getMonth is zero-based, and getDate is the
        	// day of the month. After the offsets, each one matches a wheel index.
        	int year = date.getYear()+1900;
        	int month = date.getMonth();
        	int day = date.getDate()-1;
        	yearWheel.setCurrentItem(year-startYear); 
    		monthWheel.setCurrentItem(month);
    		str_num = "";
    		for (int i = 0; i < 3; i++)
    			str_num += format(wheels[i].getCurrentItem()+wheels[i].getAdapter().getDeviation());
    		// The day range is fitted to the new year and month before the day index is set, so
    		// Feb 29 in a leap year has a slot to land on.
    		setWheelAdapter(str_num,1);
    		setWheelAdapter(str_num,2);
    		dayWheel.setCurrentItem(day);
        	str_num = "";
        	for (int i = 0; i < 3; i++)
        		str_num += format(wheels[i].getCurrentItem()+wheels[i].getAdapter().getDeviation());		
        	 FMNumber=str_num;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    
  public interface OnFinishedListener {
		void onFinished();
	}
    /**
     * @param text  1 -->>  01
     */
    public  String  format( int  text){
    	// Pads one-character numbers to two characters, e.g. 9 gives "09".
    	String temp = String.valueOf(text);
    	if(temp.length()<2){
    	  temp = "0"+temp;
    	}
		return temp;
	}
   
}
