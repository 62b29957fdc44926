/*
 * Builds Android popup windows from the cj_showdialog_content layout and fills their title, tip
 * text and content slots with the strings or views passed in. Each public makePopupWindow overload
 * first calls a private builder, which inflates the layout, sizes the window, hooks the back key
 * through getKeyDown and sets up the button row through showButton; the overload then fills the
 * slots. Button clicks pass a code and a string to ActivityUtil.sendMessage on the main Handler,
 * then close the window. Every make call overwrites pw, so close() only dismisses the most
 * recently built window.
 */
package com.eltalor.platform.widget.comps;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.listener.PopupWindowSubmit;

/**
 * popupWinow弹出框控制类。
 * 
 */
public class CJPopupWindow {
	
	/**
	 * Window from the latest make call; getKeyDown, showButton and close all act on this field, so
	 * it must be assigned before they run.
	 */
	private android.widget.PopupWindow pw;
	
	private LayoutInflater inflater;

	private Handler mainHander;
	
	/**
	 * Read only by the OK button shown when sign is 2; it must be set through setOnSubmitListener
	 * before that button is clicked.
	 */
	private PopupWindowSubmit listener;
	
	private Context context;
	
	public CJPopupWindow(Context context,Handler mainthread){
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mainHander = mainthread;
		this.context = context; 
	}
	
	public void close(){
		if(pw!=null){
			pw.dismiss();
		}
	}
	
	public PopupWindow makePopupWindow(int width,int height,View content,int sign){
		
		// A zero in either dimension drops both given sizes and uses the default 300 by 400
		// window.
		if (width!= 0 && height!=0){
			pw = this.makePopupWindow(width, height, sign);
		}else{
			pw = this.makePopupWindow(sign);
		}
		
		View vPopupWindow = pw.getContentView();
		
		TextView titles = (TextView)vPopupWindow.findViewById(R.id.title);
		// This overload has no title, so the title text is hidden and no empty heading shows.
		titles.setVisibility(View.GONE);
	
		RelativeLayout linearContent = (RelativeLayout)vPopupWindow.findViewById(R.id.linear2);
		// Clearing linear2 first removes whatever the layout or an earlier fill put there. The
		// content view must not already have a parent, or addView throws.
		linearContent.removeAllViews();
		linearContent.addView(content);
		
		return pw;
	}
	
	/**
	 * 生成弹出框
	 * @param title 标题
	 * @param content 内容
	 * @param sign 显示按钮类型
	 * @return
	 */
	public PopupWindow makePopupWindow(int width,int height,String title,View content,int sign){
		
		if (width!= 0 && height!=0){
			pw = this.makePopupWindow(width, height, sign);
		}else{
			pw = this.makePopupWindow(sign);
		}
			
		View vPopupWindow = pw.getContentView();
		
		TextView titles = (TextView)vPopupWindow.findViewById(R.id.title);
		titles.setText(title);
		
		RelativeLayout linearContent = (RelativeLayout)vPopupWindow.findViewById(R.id.linear2);
		linearContent.removeAllViews();
		linearContent.addView(content);
		
		return pw;
	}
	
public PopupWindow makePopupWindowNew(int width,int height,String title,View content,int sign){
		
		// The window takes its size straight from the content's own layout params, so content must
		// carry them. No dialog layout is inflated and showButton is not called, so this window
		// has no button row.
		pw = new PopupWindow(content, content.getLayoutParams().width,content.getLayoutParams().height);

		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setFocusable(true);
		
		this.getKeyDown();
		
		return pw;
	}
	
	/**
	 * 生成弹出框
	 * @param title 标题
	 * @param content 内容
	 * @param sign 显示按钮类型
	 * @return
	 */
	public PopupWindow makePopupWindow(int width,int height,View title,View content, int sign){
		
		if (width!= 0 && height!=0){
			pw = this.makePopupWindow(width, height, sign);
		}else{
			pw = this.makePopupWindow(sign);
		}
			
		View vPopupWindow = pw.getContentView();
		
		// Here linear1 receives a caller-built title view in place of the plain title text.
		RelativeLayout linearContent = (RelativeLayout)vPopupWindow.findViewById(R.id.linear1);
		linearContent.removeAllViews();
		linearContent.addView(title);

		RelativeLayout linearContent1 = (RelativeLayout)vPopupWindow.findViewById(R.id.linear2);
		linearContent1.removeAllViews();
		linearContent1.addView(content);
		
		return pw;
	}
	
	/**
	 * 生成弹出框
	 * @param title 标题
	 * @param sign 显示按钮类型
	 * @return
	 */
	public PopupWindow makePopupWindow(String title,int sign){
		
		pw = this.makePopupWindow(sign);
		
		View vPopupWindow = pw.getContentView();
		
		TextView titles = (TextView)vPopupWindow.findViewById(R.id.title);
		titles.setText(title);
		
		TextView tipTitle = (TextView)vPopupWindow.findViewById(R.id.tipTitle);
		// With no tip text given, the tip line is hidden rather than left blank.
		tipTitle.setVisibility(View.GONE);
		
		return pw;
	}
	
	public PopupWindow makePopupWindow(String title,String content,int sign){
		
		pw = this.makePopupWindow(sign);
		
		View vPopupWindow = pw.getContentView();
		
		TextView titles = (TextView)vPopupWindow.findViewById(R.id.title);
		titles.setText(title);
		
		TextView tipTitle = (TextView)vPopupWindow.findViewById(R.id.tipTitle);
		tipTitle.setText(content);
		
		return pw;
	}
	

	public PopupWindow makePopupWindow(int width,int height,View title,String content,int sign){
		if (width!= 0 && height!=0){
			pw = this.makePopupWindow(width, height, sign);
		}else{
			pw = this.makePopupWindow(sign);
		}
		
		View vPopupWindow = pw.getContentView();
		
		RelativeLayout linearContent = (RelativeLayout)vPopupWindow.findViewById(R.id.linear1);
		linearContent.removeAllViews();
		linearContent.addView(title);

		TextView tipTitle = (TextView)vPopupWindow.findViewById(R.id.tipTitle);
		tipTitle.setText(content);
		
		return pw;
	}
	
	private PopupWindow makePopupWindow(int width,int height,int sign){
		View vPopupWindow = inflater.inflate(R.layout.cj_showdialog_content, null, false);
		
		// Width and height are scaled against ConfigData's screen values in integer math, with the
		// multiplication done before the division. For example, with a screen width of 640 and
		// width 300, the result is 640*300/320 = 600. With a screen height of 800 and height 400,
		// the result is 800*400/400-40 = 760. The last argument makes the window focusable.
		pw = new PopupWindow(vPopupWindow, ConfigData.WINDOW_WIDTH*width/320, ConfigData.WINDOW_HEIGHT*height/400-40,true);
		
		pw.setContentView(vPopupWindow);

		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setFocusable(true);
		
		this.showButton(sign);
		
		this.getKeyDown();
		
		return pw;
	}
	
	private PopupWindow makePopupWindow(int sign){
		// These locals shadow the ConfigData names and only fix the default request at 300/320 of
		// the screen width and the full screen height minus 40.
		int WINDOW_WIDTH = 300;
		int WINDOW_HEIGHT = 400;
		View vPopupWindow = inflater.inflate(R.layout.cj_showdialog_content, null, false);
		
		pw = new PopupWindow(vPopupWindow, ConfigData.WINDOW_WIDTH*WINDOW_WIDTH/320, ConfigData.WINDOW_HEIGHT*WINDOW_HEIGHT/400-40,true);
		
		pw.setContentView(vPopupWindow);

		pw.setAnimationStyle(R.style.AnimationPreview);
		pw.setFocusable(true);
		
		this.getKeyDown();
		
		this.showButton(sign);
		
		return pw;
	}
	
	private void getKeyDown(){
		final View vPopupWindow = pw.getContentView();
		// The content view gets a background and touch-mode focus so that it can take key events
		// and the listener below sees the back key.
		vPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		vPopupWindow.setFocusable(true);
		vPopupWindow.setFocusableInTouchMode(true);
		vPopupWindow.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean res = false;
				// Back dismisses the window and consumes the event. Every other key returns false
				// and passes on.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pw.dismiss();
					res = true;
				}
				return res;
			}
		});
	}
	
	/**
	 * 设置显示的按钮和按钮响应事件
	 * @param sign
	 */
	private void showButton(int sign){
		View vPopupWindow = pw.getContentView();
		RelativeLayout linearOne = (RelativeLayout)vPopupWindow.findViewById(R.id.linearOne);
		RelativeLayout linearTwo = (RelativeLayout)vPopupWindow.findViewById(R.id.linearTwo);
		// Sign 0 hides both button rows. Sign 1 shows a single confirm row, and sign 2 shows an
		// OK/Cancel row. Any other value leaves the rows as the layout defines them.
		if(sign==0){
			linearOne.setVisibility(View.GONE);
			linearTwo.setVisibility(View.GONE);
		}
		if(sign==1){
			linearOne.setVisibility(View.VISIBLE);
			linearTwo.setVisibility(View.GONE);
			
			ImageView btnSuccess = (ImageView)vPopupWindow.findViewById(R.id.btnSuccess);
			btnSuccess.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// Code 3 marks the single confirm button. It sends an empty string, and the
					// window closes afterwards.
					ActivityUtil.sendMessage(mainHander,3,"");
					close();
				}
			});
		}
		if(sign==2){
			linearTwo.setVisibility(View.VISIBLE);
			linearOne.setVisibility(View.GONE);
			
			ImageView btnOK = (ImageView)vPopupWindow.findViewById(R.id.btnOK);
			btnOK.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// The OK click asks the listener for the chosen value and sends it with code
					// 1. Cancel sends code 2 with an empty string.
					String selItemId = listener.onSubmit();
					ActivityUtil.sendMessage(mainHander,1,selItemId);
					close();
				}
			});
			
			ImageView btnCancel = (ImageView)vPopupWindow.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					ActivityUtil.sendMessage(mainHander,2,"");
					close();
				}
			});
		}
	}
	
	public void setOnSubmitListener(PopupWindowSubmit listener){
		this.listener=listener;
	}
}
