/*
 * Shows a date as eight single-digit wheels, four for the year and two each for month and day, and
 * keeps the month and day digits inside valid calendar ranges. When a month or day wheel stops,
 * scrolledListener rebuilds the MMdd digits and calls setWheelAdapter for that wheel's position
 * and every later one, so a change to a tens digit narrows or widens the range of the digit after
 * it. When a year wheel stops, yearscrolledListener recomputes the leap-year flag and re-checks
 * the day ones digit. FMNumber holds the last settled MMdd digits and yearNumber the year, and
 * getNumber joins the two.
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

public  class  CJDate extends LinearLayout{

	private CJWheelDate wheelView0;
	private CJWheelDate wheelView1;
	private CJWheelDate wheelView2;
	private CJWheelDate wheelView3;
	private CJWheelDate wheelView4;
	private CJWheelDate wheelView7;
	private CJWheelDate wheelView8;
	private CJWheelDate wheelView9;
	/**
	 * Four-digit year string as last read from the year wheels; a fresh read is compared against
	 * it so an unchanged scroll is skipped.
	 */
	private String yearNumber;
	/**
	 * Month and day digit wheels in order: month tens, month ones, day tens, day ones. The scroll
	 * listener reads each wheel's view tag as its index into this array.
	 */
	private CJWheelDate[] wheels;
	/**
	 * FMNumber is the MMdd digits as of the last settled scroll; setWheelAdapter reads it to learn
	 * the previous tens digits. str_num is a shared scratch string rebuilt before each use.
	 */
	private String FMNumber,str_num = "";
	/**
	 * Leap-year flag; when false, February days stop at 28.
	 */
	private Boolean isRun = false;
	Boolean debug = false;
	OnFinishedListener m_listener;
	
	public CJDate(Context context, AttributeSet attrs) {
		super(context, attrs);

		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater overlay = (LayoutInflater) context.getSystemService(infService);
		overlay.inflate(R.layout.date_layout, this);
		findViews();
	}

	public CJDate(Context context) {
		super(context);
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater overlay = (LayoutInflater) context.getSystemService(infService);
		overlay.inflate(R.layout.date_layout, this);
		findViews();
	}

	
	/**
	 * 获取日期
	 * @return  yyyyMMdd
	 *  */
	public String getNumber(){
		// Example: yearNumber "2024" and FMNumber "0229" give "20240229".
		return  this.yearNumber + FMNumber;
		}
	
	public void findViews() {
		wheelView9 =(CJWheelDate)findViewById(R.id.data_9);
		wheelView8 =(CJWheelDate)findViewById(R.id.data_8);
		wheelView7 =(CJWheelDate)findViewById(R.id.data_7);
		wheelView0 =(CJWheelDate)findViewById(R.id.data_0);
		wheelView1 =(CJWheelDate)findViewById(R.id.data_1);
		wheelView2 =(CJWheelDate)findViewById(R.id.data_2);
		wheelView3 =(CJWheelDate)findViewById(R.id.data_3);
		wheelView4 =(CJWheelDate)findViewById(R.id.data_4);
		wheels = new CJWheelDate[]{wheelView1,wheelView2,wheelView3,wheelView4};
		
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		String year = String.valueOf(c.get(Calendar.YEAR));
		String month =  format(c.get(Calendar.MONTH)+1);
		String day = format(c.get(Calendar.DAY_OF_MONTH));
		
		if (debug) {
			Log.e("MyLog", "data:" + month+day);
		}
		
		// Gregorian rule: divisible by 400, or by 4 but not by 100; 2000 is a leap year, 1900 is
		// not.
		if((Integer.valueOf(year)%400 ==0)||(Integer.valueOf(year)%4 ==0&&Integer.valueOf(year)%100 !=0)) isRun = true;

		wheelView9.setAdapter(new NumericWheelAdapter(0,9));
		// Each year wheel starts on one digit of the current year, taken by position from the
		// four-character string.
		wheelView9.setCurrentItem(Integer.valueOf(year.substring(0,1)));
		wheelView9.setVisibleItems(1);
		wheelView9.addScrollingListener(yearscrolledListener);
		wheelView9.setCyclic(true);
		wheelView9.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheelView8.setAdapter(new NumericWheelAdapter(0,9));
		wheelView8.setCurrentItem(Integer.valueOf(year.substring(1,2)));
		wheelView8.setVisibleItems(1);
		wheelView8.addScrollingListener(yearscrolledListener);
		wheelView8.setCyclic(true);
		wheelView8.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheelView7.setAdapter(new NumericWheelAdapter(0,9));
		wheelView7.setCurrentItem(Integer.valueOf(year.substring(2,3)));
		wheelView7.setVisibleItems(1);
		wheelView7.addScrollingListener(yearscrolledListener);
		wheelView7.setCyclic(true);
		wheelView7.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheelView0.setAdapter(new NumericWheelAdapter(0,9));		
		wheelView0.setCurrentItem(Integer.valueOf(year.substring(3,4)));
		wheelView0.setVisibleItems(1);
		wheelView0.addScrollingListener(yearscrolledListener);
		wheelView0.setCyclic(true);
		wheelView0.setInterpolator(new AnticipateOvershootInterpolator());
		//end year
		
		wheelView1.setAdapter(new NumericWheelAdapter(0,1));
		// Month tens can only be 0 or 1 and day tens 0 to 3; the ones ranges are narrowed later by
		// setWheelAdapter.
		wheelView1.setCurrentItem(Integer.valueOf(month.substring(0,1)));
		wheelView1.setVisibleItems(1);
		wheelView1.addScrollingListener(scrolledListener);
		wheelView1.setCyclic(true);
		wheelView1.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheelView2.setAdapter(new NumericWheelAdapter(0,9));
		wheelView2.setCurrentItem(Integer.valueOf(month.substring(1,2)));
		wheelView2.setVisibleItems(1);
		wheelView2.addScrollingListener(scrolledListener);
		wheelView2.setCyclic(true);
		wheelView2.setInterpolator(new AnticipateOvershootInterpolator());
		//end month;
		
		wheelView3.setAdapter(new NumericWheelAdapter(0,3));
		wheelView3.setCurrentItem(Integer.valueOf(day.substring(0,1)));
		wheelView3.setVisibleItems(1);
		wheelView3.addScrollingListener(scrolledListener);
		wheelView3.setCyclic(true);
		wheelView3.setInterpolator(new AnticipateOvershootInterpolator());
		
		wheelView4.setAdapter(new NumericWheelAdapter(0,9));
		wheelView4.setCurrentItem(Integer.valueOf(day.substring(1,2)));
		wheelView4.setVisibleItems(1);
		wheelView4.addScrollingListener(scrolledListener);
		wheelView4.setCyclic(true);
		wheelView4.setInterpolator(new AnticipateOvershootInterpolator());
		//end day
		
		str_num = "";
		// Seeds FMNumber with the starting MMdd digits read from the wheel indices.
		for (int i = 0; i < 4; i++)
			   str_num += wheels[i].getCurrentItem();
		FMNumber = str_num;
		yearNumber = year;
	}

	OnWheelScrollListener scrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(CJWheelDate wheel) {}
		
		public void onScrollingFinished(CJWheelDate wheel) {
			// The wheel's view tag gives its position 0 to 3 in wheels; only wheels from that
			// position onward are re-ranged.
			int tag = Integer.valueOf(wheel.getTag().toString());
			str_num = "";
			for (int i = 0; i < 4; i++)
				   str_num += wheels[i].getCurrentItem()+wheels[i].getAdapter().getDeviation();		
			// Nothing happens when the digits match the last settled value, so a scroll that lands
			// where it started changes nothing.
			if(!FMNumber.equals(str_num)){
				 // The string is rebuilt before each step because re-ranging one wheel can move
				 // the next wheel's index. Tag 3 has no branch in setWheelAdapter, so the last
				 // step does nothing.
				 for (int i = tag; i < 4; i++) {
					 str_num = "";
					 for (int j = 0; j < 4; j++)
						 str_num += wheels[j].getCurrentItem()+wheels[j].getAdapter().getDeviation();		
					 setWheelAdapter(str_num,i);
				}
				 FMNumber=str_num;
				// The listener is called here only when debug is set.
				if(debug)if(m_listener!=null)m_listener.onFinished();
			}
		}
	};
	
	/**
	 * Re-ranges the wheel after the one named by tag, using the current MMdd digits in value and
	 * the previous ones in FMNumber. The index is moved before the new adapter is set, so the
	 * shown digit stays the same or is clamped into the new range.
	 */
	private void setWheelAdapter(String value,int tag) {
		char[] values = value.toCharArray();
		if (debug) Log.e("MyLog", "tag:" + tag + "value:" + value);

		if (tag == 0) {
			int wheel_item = wheelView2.getCurrentItem();
			// Tens 0 means months 01 to 09, so the ones wheel runs 1..9. Coming from tens 1, the
			// index drops by one because the range now starts at 1. Example: 12 with tens set to 0
			// moves index 2 to 1 and shows 02.
			if (values[0] == '0') {
				if(FMNumber.charAt(0)=='1'&&wheel_item!=0)wheelView2.setCurrentItem(wheel_item-1);
				wheelView2.setAdapter(new NumericWheelAdapter(1,9));
			} else if (values[0] == '1') {
				if(FMNumber.charAt(0)=='0'){
				if(wheel_item>=2)wheelView2.setCurrentItem(2);
				else wheelView2.setCurrentItem(wheel_item+1);
				}
				wheelView2.setAdapter(new NumericWheelAdapter(0,2));
			}
		}
		
		if (tag == 1) {
			int wheel_item2 = wheelView3.getCurrentItem();
			// Month number from the two month digits, e.g. '0','2' gives 2. Only February limits
			// day tens to 0..2, which pulls index 3 back to 2.
			switch (Integer.parseInt(String.valueOf(values[0])+values[1])) {
				case 1:
				case 3:
				case 5:
				case 7:
				case 8:
				case 10:
				case 12:
					wheelView3.setAdapter(new NumericWheelAdapter(0,3));
					break;
				case 4:
				case 6:
				case 9:
				case 11:
					wheelView3.setAdapter(new NumericWheelAdapter(0,3));
					break;
				case 2:
					if (wheel_item2 == 3)  wheelView3.setCurrentItem(wheel_item2-1);
					wheelView3.setAdapter(new NumericWheelAdapter(0,2));		
					break;
			}
		}
		
		if(tag==2){
			int value_last = wheelView4.getCurrentItem();
			// Day tens 0 means days 01 to 09, so the ones range starts at 1 and the index drops by
			// one when leaving a nonzero tens.
			if (values[2] == '0') {
				if(FMNumber.charAt(2)!='0'&&value_last>0){
					wheelView4.setCurrentItem(value_last - 1);
				}
				wheelView4.setAdapter(new NumericWheelAdapter(1,9));
			}else if (values[2] == '1') {
				// Coming from tens 0, where the ones range started at 1, the index moves up by one
				// to keep the same digit.
				if(FMNumber.charAt(2)=='0'){
					wheelView4.setCurrentItem(value_last + 1);
				}
				wheelView4.setAdapter(new NumericWheelAdapter(0,9));
			}else if (values[2] == '2') {
				if(FMNumber.charAt(2)=='0'){
					wheelView4.setCurrentItem(value_last + 1);
				}
				// February in a non-leap year stops at 28, so ones runs 0..8 and index 9 is pulled
				// back to 8.
				if (Integer.parseInt(String.valueOf(values[0])+values[1]) == 2&&!isRun) {
					if (value_last == 9)wheelView4.setCurrentItem(value_last - 1);
					wheelView4.setAdapter(new NumericWheelAdapter(0,8));
				} else {
					wheelView4.setAdapter(new NumericWheelAdapter(0,9));
				}
			}else if (values[2] == '3') {
				// Months with 31 days allow ones 0 or 1, and months with 30 days allow only 0.
				// February never reaches here because its day tens range stops at 2.
				switch (Integer.parseInt(String.valueOf(values[0])+values[1])) {
					case 1:
					case 3:
					case 5:
					case 7:
					case 8:
					case 10:
					case 12:
						// Index 0 is kept only when the previous tens was nonzero and ones was 0;
						// every other case lands on 1. Examples: 29 becomes 31, 20 becomes 30, and
						// 05 becomes 31.
						if((value_last>0&&FMNumber.charAt(2)!='0')||FMNumber.charAt(2)=='0'){
							wheelView4.setCurrentItem(1);
						}else wheelView4.setCurrentItem(0);
						wheelView4.setAdapter(new NumericWheelAdapter(0,1));
						break;
					case 4:
					case 6:
					case 9:
					case 11:
						wheelView4.setCurrentItem(0);
						wheelView4.setAdapter(new NumericWheelAdapter(0,0));
						break;
				}
			}
		}
	}

	OnWheelScrollListener yearscrolledListener = new OnWheelScrollListener() {
		public void onScrollingStarted(CJWheelDate wheel) {}
		
		public void onScrollingFinished(CJWheelDate wheel) {
			str_num = "";
			// Year string from the four year wheels in order: thousands, hundreds, tens, ones.
			str_num += wheelView9.getCurrentItem();
			str_num += wheelView8.getCurrentItem();
			str_num += wheelView7.getCurrentItem()+wheelView7.getAdapter().getDeviation();
			str_num += wheelView0.getCurrentItem();
			if(!yearNumber.equals(str_num)){
				int year = Integer.valueOf(str_num);	
				if ((year%400 == 0) || (year%4 == 0 && year%100 != 0))
					isRun = true;				
				else 
					isRun = false;
				
				// Re-checks the day ones range under the new leap flag, passing FMNumber as both
				// the current and the previous digits. Example: 0229 in a non-leap year pulls the
				// ones index from 9 to 8.
				setWheelAdapter(FMNumber,2);
				yearNumber=str_num;
				// A year change notifies the listener whether or not debug is set.
				if(m_listener!=null)m_listener.onFinished();
			}
		}
	};

	/**
	 * 按 yyyyMMdd 格式的整数设置各滚轮的当前项（减去适配器偏移得到 index），再校正月、日的范围。
	 *  */
	public void setAdapter(int time) {
		
		// Splits an eight-digit yyyyMMdd value into digits; 20240229 gives 2,0,2,4, then 0,2, then
		// 2,9. The first modulo drops any digits above the eighth.
		int year_Thousandths = time%100000000/10000000;
		int year_Percentile = time%10000000/1000000;
		int year_Deciles = time%1000000/100000;
		int year_Bits = time%100000/10000;
		int month_Deciles = time%10000/1000;
		int month_Bits = time%1000/100;
		int day_Deciles = time%100/10;
		int day_Bits = time%10;
		// A wheel's index is the digit minus its adapter's deviation.
		wheelView9.setCurrentItem( year_Thousandths - wheelView9.getAdapter().getDeviation()); 
		wheelView8.setCurrentItem( year_Percentile - wheelView8.getAdapter().getDeviation());
		wheelView7.setCurrentItem( year_Deciles - wheelView7.getAdapter().getDeviation());
		wheelView0.setCurrentItem( year_Bits - wheelView0.getAdapter().getDeviation());
		wheelView1.setCurrentItem( month_Deciles - wheelView1.getAdapter().getDeviation());
		wheelView2.setCurrentItem( month_Bits - wheelView2.getAdapter().getDeviation());
		wheelView3.setCurrentItem( day_Deciles - wheelView3.getAdapter().getDeviation());
		wheelView4.setCurrentItem( day_Bits - wheelView4.getAdapter().getDeviation());
		yearNumber = String.valueOf(year_Thousandths) + year_Percentile + year_Deciles + year_Bits;
		// Same example: 20240229 % 100000000 / 10000 is 2024, which is a leap year.
		int year = time%100000000/10000;
		isRun = (year%400 == 0) || (year%4 == 0 && year%100 != 0);
        // The month and day adapters were not changed above, so setAdapter() re-ranges them for
        // the new digits.
        setAdapter();
	}
	public void setAdapter() {
		// Treats every previous digit as 1, so the tens checks in setWheelAdapter start from a
		// known nonzero state.
		FMNumber = "1111";
		// Three passes run tags 3..0, then 2..0, then 1..0, each from the highest tag down.
		// FMNumber takes each pass's result, so the next pass compares against it.
		for (int j = 0; j < 3; j++) {
			for (int i = 3-j; i > -1; i--) {
			   str_num = "";
			   for (int tag = 0; tag < 4; tag++) 
				   str_num += wheels[tag].getCurrentItem()+wheels[tag].getAdapter().getDeviation();
			   setWheelAdapter(str_num,i);
			}
			 FMNumber = str_num;
		}	
	}
	
	public void setOnFinishedListener (OnFinishedListener onFinishedListener){
		    m_listener = onFinishedListener;
	}
	
    public interface OnFinishedListener {
		void onFinished();
	}
    
    /**
     * 在第三个字符后插入 "."，并去掉开头的 "0"
     * @param text 例如 0100 -->>  10.0
     * @return 处理后的字符串
     */
    public String format(String  text) {
    	// Text needs at least three characters or substring throws. Example: "0100" becomes
    	// "010.0", then "10.0". Only one leading zero is removed.
    	String temp = text.substring(0,3)+"."+text.substring(3);
    	if(temp.startsWith("0")){
    		temp = temp.substring(1, temp.length());
    	}
		return temp;
	}
    /**
     * @param text  1 -->>  01
     */
    public  String  format( int  text) {
    	// Pads one-character numbers to two characters: 1 gives "01", and 12 stays "12".
    	String temp = String.valueOf(text);
    	if(temp.length()<2){
    	  temp = "0"+temp;
    	}
		return temp;
	}

   
}
