/*
 * A verification-code widget built like the barcode widget: an EditText plus a button that starts
 * a 120-second lock. On a click the optional CodeListener decides whether to proceed. If it does,
 * the button is made unclickable and a worker thread sends one message per second to myHandler.
 * The handler runs on the Looper of the thread that built the view and rewrites the button label.
 * A final message restores the label and clickability. Text changes and focus gain are forwarded
 * to the optional listeners in the same way as the barcode widget.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.FocusChangedListener;
import com.eltalor.platform.widget.listener.TextChangedListener;

import java.util.Timer;

public class CJGetCode extends RelativeLayout{

	private EditText code;
	private Button getCode;
	private Context mContext;
	
	private CodeListener codelistener;
	
	public CJGetCode(Context context) {
		super(context);
		mContext = context;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cj_getcode, this);
		findViewsById();
		setListener();
	}

	public CJGetCode(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		mContext = context;
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.cj_getcode, this);
		findViewsById();
		setListener();
	}

	private void findViewsById() {
		code = (EditText) findViewById(R.id.code);
		getCode = (Button) findViewById(R.id.getcode);
	}

	private void setListener() {
		getCode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no CodeListener the countdown always starts; a listener returning false
				// cancels it and the button stays enabled.
				if(codelistener==null || codelistener.onCodeChange()){
					// Disabling clicks first stops a second tap from starting a parallel countdown
					// thread.
					getCode.setClickable(false);
					
					// 倒计时120秒后恢复按钮
					Thread t = new Thread(new Runnable(){

						@Override
						public void run() {
							// i runs 120, 119 … 1, so the label counts down to 1 second and never
							// shows 0.
							for(int i = 120;i>0;i--){
								Message msg = new Message();
								msg.arg1 = i;
								msg.what = 1;
								// The worker never touches the Button; sending a message lets the
								// handler update it on its own thread.
								myHandler.sendMessage(msg);
								try {
									// If the sleep is interrupted, the trace is printed and the
									// loop just continues, so that step is shorter than a second.
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							// Sent once, after all 120 ticks, so the button is re-enabled roughly
							// two minutes after the click.
							myHandler.sendEmptyMessage(2);
						}
					});
					t.start();
				}
			}
		});
		//输入框内容变化监听
		code.addTextChangedListener(new TextWatcher() {
			// 文本变化中
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// 文本变化前
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			// 输入后
			@Override
			public void afterTextChanged(Editable s) {
				if(mlistener!=null){
					mlistener.onChange(""+s);
				}
			}
		});
		
		code.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus==true){
					focusListener.onChange((View)v.getParent());
				}
			}
		});
	}
	
	public void setCodeListener(CodeListener listener){
		codelistener = listener;
	}
	
	public void setTextChangedListener(TextChangedListener listener){
		mlistener = listener;
	}

	public void setFocusChangedListener(FocusChangedListener listener){
		focusListener = listener;
	}

	private Timer timer = new Timer();
	
	// 在主界面中定义Handler对象，
    Handler myHandler = new Handler() {  
          // 用于处理倒计时线程与UI间通讯
          @Override
          public void handleMessage(Message msg) {  
                 // what 1 shows the seconds left from arg1; what 2 restores the default label and
                 // makes the button clickable again; other codes are ignored.
                 switch (msg.what) {  
                     case 1:  
                    	 getCode.setText("请等待 "+msg.arg1+"秒");
                         break;  
                     case 2:  
                    	 getCode.setText("获取手机验证码");
                    	 getCode.setClickable(true);
                         break; 
                     default:
                         break;  
             }  
        }  
 
    };  

	private FocusChangedListener focusListener;
	private TextChangedListener mlistener;

	/**
	 * Asked on each tap; returning true starts the countdown.
	 */
	public interface CodeListener{
		public boolean onCodeChange();
	}
	
}
