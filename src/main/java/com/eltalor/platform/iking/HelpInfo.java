/*
 * Shows a help screen whose title and text come from row 0 of a serialized ARResponse passed in
 * the launching intent. A toolbar below offers a back button and a phone call button.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;

/** 帮助信息 */
public class HelpInfo extends CJActivity {

	private CJHead cjHead ;
	private CJToolBar cjToolBar; // 工具条
	private TextView tiltle;
	private TextView context;
	/**
	 * Button index 0 closes the screen and index 1 starts a phone call, as handled in
	 * doToolbarAction.
	 */
	private String[] btnstra = {"返  回","联系客服" };
	private ARResponse response = new ARResponse();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help_info);

		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjHead.setOnBackListener(new ButtonClick() {				// 设置返回按钮监听
			@Override
			public boolean onClick(int checkActionId) {
				HelpInfo.this.finish();
				return true;
			}
		});
		tiltle = (TextView) findViewById(R.id.help_title);
		context = (TextView) findViewById(R.id.help_context);

		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(btnstra);	// 工具条按钮名称
		// The picture array is sized to the label count, with one image per button.
		if(btnstra.length == 1)
			cjToolBar.setBtnpics(new int[] {R.drawable.cj_all_btn2 });	// 工具条按钮图片
		else if(btnstra.length == 2)
			cjToolBar.setBtnpics(new int[] {R.drawable.cj_all_btn1,R.drawable.cj_all_btn1 });	// 工具条按钮图片

		cjToolBar.setOnClickListener(doToolbarAction());			// 设置工具条按钮监听

		// The extra named response must hold the string form that setResponse accepts; without
		// extras the response stays empty.
		Bundle bundle = this.getIntent().getExtras();
		 if(bundle != null){
			 String responsestr = bundle.getString("response");
			 response.setResponse(responsestr);
		 }

		 initDate();
		
	}
	
	// 画面数据初始化操作
	private void initDate(){
		// Column 1 of row 0 becomes the header title and column 2 the body text, so the sender
		// must order its columns to match.
		cjHead.setTitle(response.getValue(0,1));
		context.setText(response.getValue(0,2));
	    
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode );


	}

	// 工具条监听事件
	private ButtonClick doToolbarAction() {
		return new ButtonClick() {
			@Override
			public boolean onClick(int checkIndex) {
				if (checkIndex == 0) {
					HelpInfo.this.finish();
				} else if(checkIndex == 1) {		// 电话联系直接跳至系统
					ActivityUtil.callPhone(HelpInfo.this, "02700000000");
				}
				// Returns true for every index, including ones with no action.
				return true;
			}
		};
	}
}
