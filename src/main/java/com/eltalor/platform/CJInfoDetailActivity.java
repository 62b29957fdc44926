/*
 * Shows one information item built from five string extras. The category becomes the header title,
 * and the title, the date and time joined by a space, and the indented content fill the text
 * views. Back on the header or the hardware key finishes the activity.
 */
package com.eltalor.platform;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;

/**
 * 讯息详情
 * 
 * 
 */
public class CJInfoDetailActivity extends CJActivity {

	private CJHead cjHead;
	// 系统消息标题，投资引导消息标题，资讯信息标题
	private TextView title;
	// 系统消息时间，投资引导消息时间,资讯信息时间
	private TextView datetime;
	// 系统消息内容，投资引导消息内容，资讯信息内容
	private TextView content;
	// 系统消息（投资引导消息，资讯信息）分类
	private String categoryStr;
	// 系统消息（投资引导消息，资讯信息）标题
	private String titleStr;
	// 系统消息（投资引导消息，资讯信息）时间
	private String dateStr, timeStr;
	// 系统消息（投资引导消息，资讯信息）消息内容
	private String contentStr;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cj_detail_info);
		categoryStr = getIntent().getStringExtra("category");
		titleStr = getIntent().getStringExtra("title");
		// The content is read under the key "cotent", so senders must use exactly that spelling.
		contentStr = getIntent().getStringExtra("cotent");
		dateStr = getIntent().getStringExtra("date");
		timeStr = getIntent().getStringExtra("time");

		findView();
		setData();
	}

	private void findView() {
		cjHead = (CJHead) findViewById(R.id.info_detailback);
		title = (TextView) findViewById(R.id.info_title);
		datetime = (TextView) findViewById(R.id.info_datetime);
		content = (TextView) findViewById(R.id.info_content);
	}

	private void setData() {
		cjHead.setTitle(categoryStr);
		cjHead.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				finish();
				return true;
			}
		});
		title.setText(titleStr);
		// String concatenation prints a missing extra as "null", for example a missing date gives
		// "null 10:30".
		datetime.setText(dateStr + " " + timeStr);
		// The five leading spaces indent the first line of the content.
		content.setText("     " + contentStr);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
