/*
 * Shows a dialog-style screen whose title, content, notice and buttons come from a DialogInfo
 * passed as the "info" extra. Tapping button i sets result i+100 and closes, so the second button
 * returns 101.
 */
package com.eltalor.platform.iking;

import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.iking.model.DialogInfo;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;

public class IKDialog extends CJActivity {
	private TextView titleTv,contentTv,noticeTv;
	private CJToolBar cjToolBar;
	private DialogInfo info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);				
		setContentView(R.layout.cj_dialog_input_tip);
		// Views must be found and the extra read before initData fills them.
		findViewById();
		getData();
		initData();
	}
	
	/**
	 * An overload with no arguments, separate from Activity.findViewById(int).
	 */
	private void findViewById(){
		titleTv = (TextView) findViewById(R.id.title);
		contentTv = (TextView) findViewById(R.id.content);
		noticeTv = (TextView) findViewById(R.id.notice);
		cjToolBar = (CJToolBar) findViewById(R.id.toolbarBtn);
	}
	
	private void getData(){
		Object object = getIntent().getSerializableExtra("info");
		// A missing extra or one of another type leaves info null; the views keep their layout
		// text, but the buttons still close the screen.
		if(object instanceof DialogInfo){
			info = (DialogInfo) object;
		}
	}
	
	private void initData(){
		if(info != null){
			titleTv.setText(info.getTitle());
			contentTv.setText(info.getContent());
			noticeTv.setText(info.getNotice());
			cjToolBar.setBtnNames(info.getNames());
			cjToolBar.setBtnpics(info.getImageIds());
		}
		cjToolBar.setOnClickListener(new ButtonClick() {
			
			@Override
			public boolean onClick(int buttonIndex) {
				// Offsetting by 100 keeps button results apart from RESULT_CANCELED (0) and
				// RESULT_OK (-1).
				setResult(buttonIndex + 100);
				finish();
				return false;
			}
		});
	}
	


}
