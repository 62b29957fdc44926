/*
 * Creates the editor views that go inside a CJPopupWindow or a wheel panel: single-line and
 * multi-line text, integer and float soft keyboards, single-choice and multiple-choice lists, and
 * date and day-of-month wheels. The text, list and CJDate views register a PopupWindowSubmit on
 * the shared manage, so the popup's OK button reads their current value. Because manage holds only
 * one listener, only the view built last is read. The keyboards and wheels instead send their own
 * results to mainHander through ActivityUtil.sendMessage, using code 1 for a value and code 2 for
 * cancel. The two choice lists take their rows from fixed ARResponse data built in this class.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.adapter.NumericWheelAdapter;
import com.eltalor.platform.adapter.PopwindowList2Adapter;
import com.eltalor.platform.adapter.PopwindowListAdapter;
import com.eltalor.platform.buz.dic.IField;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.KeyboardUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJDate;
import com.eltalor.platform.widget.CJDateWheelView;
import com.eltalor.platform.widget.CJFloatKeyBoard;
import com.eltalor.platform.widget.CJIntKeyBoard;
import com.eltalor.platform.widget.CJWheelDate;
import com.eltalor.platform.widget.listener.KeyClick;
import com.eltalor.platform.widget.listener.PopupWindowSubmit;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * 普通编辑的一些控件
 */
public class CJRowCompsFactory {
	
	/**
	 * Shared popup whose submit listener each text, list and CJDate builder replaces.
	 */
	private CJPopupWindow manage;
	
	private Handler mainHander;
	
	private LayoutInflater inflater;
	
	
	public CJRowCompsFactory(CJPopupWindow manage,LayoutInflater inflater,Handler mainHander){
		this.manage = manage;
		this.inflater = inflater;
		this.mainHander = mainHander;
	}
	
	public View makeSingleEditText(Context ct,String test){
		final EditText tv = new EditText(ct);
		tv.setText(test);
		
		// The width of 200 is in pixels, not dp, so the field's size does not scale with screen
		// density.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(200, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin= 40;
		tv.setLayoutParams(layoutParams);
		tv.setSingleLine(true);
		
		// The popup's OK button will return the text exactly as typed, with no trimming or
		// checking.
		manage.setOnSubmitListener(new PopupWindowSubmit() {
			
			public String onSubmit() {
				return tv.getText().toString();
			}
		});
		return tv;
	}
	
	public View makeRichEditText(Context ct,String test){
		final EditText tv = new EditText(ct);
		tv.setText(test);
		
		// A fixed 220 by 160 pixel box with single-line mode off lets the text wrap across several
		// lines.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(220, 160);
		layoutParams.leftMargin= 40;
		tv.setLayoutParams(layoutParams);
		tv.setSingleLine(false);
		
		manage.setOnSubmitListener(new PopupWindowSubmit() {
			
			public String onSubmit() {
				return tv.getText().toString();
			}
		});
		return tv;
	}
	
	/**
	 * 正整数数字键盘
	 * @param test
	 * @return
	 */
	public View makeIntegerSoftKeyboard(Context ct,String test){
		View view = inflater.inflate(R.layout.cj_softkeyboard_int, null); 
		CJIntKeyBoard gdp =  (CJIntKeyBoard) view.findViewById(R.id.dialpad);
		final  EditText text = (EditText) view.findViewById(R.id.editText1);
		// TYPE_NULL keeps the system keyboard from opening, so text comes only from the dialpad
		// below.
		text.setInputType(InputType.TYPE_NULL);
		text.setText(test);
		gdp.setOnKeyClickLisener(new KeyClick() {
			public void onClick(int keycode) {
				// The selection start serves as the cursor position for the delete and arrow keys.
				int start  = text.getSelectionStart();
				Editable ed = text.getText();

				// Backspace removes the one character before the cursor, and does nothing when the
				// cursor is already at 0.
				if(keycode==KeyboardUtil.key_backspace){
					if(start >0){
						ed.delete(start -1, start);
					}
				}else if(keycode==KeyboardUtil.key_goLeft){
					//向前
					if(start >0){
						text.setSelection( start  - 1);
					}
				}else if(keycode==KeyboardUtil.key_goRight){
					//向后
					if(start < text.length()){
						text.setSelection( start + 1);
					}
				}else if(keycode==KeyboardUtil.key_backEnter){
					//敲定
					ActivityUtil.sendMessage(mainHander,1,text.getText().toString());
				}
				// Each key code, including the ones handled above, is also passed to the EditText
				// as a synthetic ACTION_DOWN event.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,keycode);
				
				text.onKeyDown(keycode, keyEvent);
			}
		});
		//防止键盘事件
	    text.setOnKeyListener(new View.OnKeyListener() {
		
			// The back key is consumed here and goes no further. All other keys return false and
			// keep their normal handling.
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				v.setFocusable(true);
				if(keyCode==KeyEvent.KEYCODE_BACK){
					return true;
				}else{
					return false;
				}
			}
		});
		return view;
	}
	
	/**
	 * 浮点数数字键盘
	 * @param test
	 * @return
	 */
	public View makeFloatSoftKeyboard(Context ct,String test){
		View view = inflater.inflate(R.layout.cj_softkeyboard_float, null); 
		CJFloatKeyBoard decimalPad =  (CJFloatKeyBoard) view.findViewById(R.id.decimalpad);
		final  EditText text = (EditText) view.findViewById(R.id.editText2);
		final TextView txView = (TextView)view.findViewById(R.id.textview);
		text.setInputType(InputType.TYPE_NULL);
		text.setText(test);
		decimalPad.setOnKeyClickLisener(new KeyClick() {
			public void onClick(int keycode) {
				int start  = text.getSelectionStart();
				Editable ed = text.getText();

				if(keycode==KeyboardUtil.key_backspace){
					if(start >0){
						ed.delete(start -1, start);
					}
				}else if(keycode==KeyboardUtil.key_goLeft){
					//向前
					if(start >0){
						text.setSelection( start  - 1);
					}
				}else if(keycode==KeyboardUtil.key_goRight){
					//向后
					if(start < text.length()){
						text.setSelection( start + 1);
					}
				}else if(keycode==KeyboardUtil.key_backEnter2){
					//敲定
					Pattern p = Pattern.compile("\\d+.\\d+"); 
					Matcher m = p.matcher(ed); 
					if(ed!=null && m.matches()){
						txView.setText("");//去掉提示
						//根据请求码返回给mainhanlder
						ActivityUtil.sendMessage(mainHander,1,text.getText().toString());
					}else{
						txView.setText("请输入浮点数，重新输入!");
					}
				}
				// As in the integer pad, every key code is then passed to the EditText as a
				// key-down event.
				KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN,keycode);
				
				text.onKeyDown(keycode, keyEvent);
			}
		});
		return view;
	}
	 
	//性别基础数据测试用
	public ARResponse foundtionSexData() throws JSONException {
		String[] fieldList = {
				"ID","SEX"
		};
		// Each row holds an ID value and a label under the SEX field.
		String[] valueList1 = {"0", "男"};
		String[] valueList2 = {"1", "女"};
		
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		valueList.add(valueList1);
		valueList.add(valueList2);
		
		return ARResponseTool.toResponse(fieldList, valueList);
	}
	
	/**
	 * 单选框
	 * @param test
	 * @param field
	 * @return
	 */
	public View makeSingleList(Context ct,String test,IField field){
		ListView lvRadioButton = new ListView(ct);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(260, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.topMargin= 20;
		lvRadioButton.setLayoutParams(layoutParams);
		lvRadioButton.setCacheColorHint(0);
		lvRadioButton.setDivider(null);
		
		ARResponse response1 = null;
		
		try {
			response1 = foundtionSexData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The ID parsed from test picks which row starts out selected.
		int id = StringUtil.parseInt(test);
		
		int position = 0;
		// The loop counts rows until it finds one whose ID equals id. With test "1", the ID 0 row
		// is passed, position becomes 1, and the loop stops on the row with ID 1.
		while(response1.next()){
			int selId = response1.getIntValue("ID");
			if(selId==id){
				break;
			}
			position++;
		}
		
		// When no ID matched, position has run past the last row, so the first row is selected
		// instead.
		if(position >= response1.getRowNum()){
			position =0;
		}
		
		final PopwindowListAdapter adapter = new PopwindowListAdapter(ct, response1,position);
		lvRadioButton.setAdapter(adapter);
		
		lvRadioButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {

        
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
        		// Clicking a row moves the single selection there and redraws the list so that
        		// only that row shows as checked.
        		adapter.setmPosition(arg2);
        		adapter.notifyDataSetChanged();
        	}
        	 
        });
		
		manage.setOnSubmitListener(new PopupWindowSubmit() {
			
			public String onSubmit() {
				return adapter.getSelID();
			}
		});
		
		return lvRadioButton;
	}
	
	/**
	 * 测试
	 * @return
	 * @throws JSONException 
	 */
	public static ARResponse foundtionMenuData() throws JSONException {
		String[] fieldList = {
				"menutext","id"
		};
		// Each row holds a menu label and its id.
		String[] valueList1 = {"销量", "1"};
		String[] valueList2 = {"三月回报", "2"};
		String[] valueList3 = {"六月回报", "3"};
		String[] valueList4 = {"年回报", "4"};
		
		ArrayList<String[]> valueList = new ArrayList<String[]>();
		valueList.add(valueList1);
		valueList.add(valueList2);
		valueList.add(valueList3);
		valueList.add(valueList4);
		
		return ARResponseTool.toResponse(fieldList, valueList);
	}
	
	/**
	 * 多选框
	 * @param test
	 * @return
	 */
	public View makeMultipleList(Context ct,String test){
		ListView lvCheckBox = new ListView(ct);
		lvCheckBox.setCacheColorHint(0);
		lvCheckBox.setDivider(null);
		
		ARResponse response1 = null;
		try {
			response1 = foundtionMenuData();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		final PopwindowList2Adapter adapter2 = new PopwindowList2Adapter(ct, response1);
		lvCheckBox.setAdapter(adapter2);

		manage.setOnSubmitListener(new PopupWindowSubmit() {
			
			public String onSubmit() {
				String rlt ="";
				// The selected ids are joined with no separator. Ids 1 and 3 give "13", and no
				// selection gives "".
				for(int i:adapter2.getIdds()){
					rlt +=i;
				}
				return rlt;
			}
		});
		
		return lvCheckBox;
	}
	
	/**
	 * 日期控件
	 * @param test
	 * @return
	 */
	public View makeCJDate(Context ct,String test){
		// Dashes are removed before parsing, so "12-34" becomes the number 1234, which is passed
		// to CJDate.
		int time = StringUtil.parseInt(test.replaceAll("-",""));
		final CJDate dateview = new CJDate(ct);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin= 40;
		layoutParams.topMargin= -20;
		dateview.setLayoutParams(layoutParams);
		dateview.setAdapter(time);
		
		manage.setOnSubmitListener(new PopupWindowSubmit() {
			
			public String onSubmit() {
				return dateview.getNumber();
			}
		});
		return dateview;
	}
	
	/**
	 * 日期选择控件
	 * @param test
	 * @return
	 */
	public View makeCJDateWheelView(final Context ct,String test,final int style){
		View view = inflater.inflate(R.layout.cjpopupdatewheelview, null, false);
		final CJDateWheelView dateview = (CJDateWheelView)view.findViewById(R.id.cjdatewheelview);
		Button cancelbtn = (Button)view.findViewById(R.id.cancel_data_set);
		Button savebtn = (Button)view.findViewById(R.id.save_data_set);
		Date date = null;
		// A null or empty test skips parsing, and the wheel opens on its no-argument default.
		if(test!=null && !test.equals("")){
			date = StringUtil.StringToDate(test.replaceAll("-",""),"yyyyMMdd");
		}
		if(date!=null){
			dateview.setAdapter(date);
		}else{
			dateview.setAdapter();
		}
		savebtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				String data = dateview.getNumber();
				// Style 0 sends the wheel value unchanged. Style 1 parses it as yyyyMMdd and sends
				// it again in StringUtil's long date format. Any other style also sends it
				// unchanged.
				if(style == 0){
				}else if(style == 1){
					data = StringUtil.formatLongDate(StringUtil.StringToDate(data,"yyyyMMdd"));
				}
				ActivityUtil.sendMessage(mainHander,1,data);
			}
		});
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				ActivityUtil.sendMessage(mainHander,2,"");
			}
		});
		// The panel is 306 dp tall, converted to pixels for the current screen.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(ct, 306));
		
		view.setLayoutParams(lp);
		return view;
	}
	
	/**
	 * 日期选择控件
	 * @param test
	 * @return
	 */
		public View makeCJDateWheelView(final Context ct,String test){
			View view = inflater.inflate(R.layout.cjpopupdatewheelview, null, false);
			final CJDateWheelView dateview = (CJDateWheelView)view.findViewById(R.id.cjdatewheelview);
			Button cancelbtn = (Button)view.findViewById(R.id.cancel_data_set);
			Button savebtn = (Button)view.findViewById(R.id.save_data_set);
			Date date = null;
			// Unlike the styled overload, only null is skipped here, so an empty string still goes
			// to StringToDate.
			if(test!=null){
				date = StringUtil.StringToDate(test.replaceAll("-",""),"yyyyMMdd");
			}
			if(date!=null){
				dateview.setAdapter(date);
			}else{
				dateview.setAdapter();
			}
			savebtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ActivityUtil.sendMessage(mainHander,1,dateview.getNumber());
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ActivityUtil.sendMessage(mainHander,2,"");
				}
			});
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(ct, 306));
			
			view.setLayoutParams(lp);
			return view;
		}
		
		/**
		 * 每月日期选择控件
		 * @param test
		 * @return
		 */
		public View makeCJWheelDate(final Context ct,String test){
			View view = inflater.inflate(R.layout.cjpopupdatewheelview2, null, false);
			
			final CJWheelDate dayWheel = (CJWheelDate) view.findViewById(R.id.cjwheeldate);
			Button cancelbtn = (Button)view.findViewById(R.id.cancel_data_set);
			Button savebtn = (Button)view.findViewById(R.id.save_data_set);
			
			// -1 acts as a marker for "no day given"; a null or negative parsed value falls back
			// to today.
			int index = -1;
			if(test!=null){
				index = StringUtil.parseInt(test);
			}
			if(index < 0){
				Calendar cal = Calendar.getInstance();
				 // Wheel positions start at 0 while days start at 1, so on the 15th the index is
				 // 14.
				 index = cal.get(Calendar.DATE)-1;
			}
			
			dayWheel.setFormatText("每月%s日");
			// Every month offers days 1 to 31, whatever its real length.
			NumericWheelAdapter adapter = new NumericWheelAdapter(1, 31);
			dayWheel.setAdapter(adapter);
			dayWheel.setCurrentItem(index);
			
			dayWheel.setStyleID(1);
			dayWheel.setVisibleItems(5);
			dayWheel.setCyclic(true);
			dayWheel.setInterpolator(new AnticipateOvershootInterpolator());
			
			savebtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The sent value is the wheel position plus the adapter's deviation, formed as
					// a string.
					ActivityUtil.sendMessage(mainHander,1,dayWheel.getCurrentItem() + dayWheel.getAdapter().getDeviation()+"");
				}
			});
			cancelbtn.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ActivityUtil.sendMessage(mainHander,2,"");
				}
			});
			ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(ct, 306));
			
			view.setLayoutParams(lp);
			return view;
		}
	
}
