/*
 * Shows the detail screen for a message. The Msg passed as "info" is stored, but only the "tag"
 * text is displayed. The back arrow and the hardware back key both start the activity named in
 * className through ActivityUtil.
 */
package com.eltalor.platform;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ActivityUtil;

public class CJDetailActivity extends CJActivity implements View.OnClickListener{
	Msg field;
	ARResponse response;
	String tag;
	ImageView mback;
	TextView mTag,mTitle,mDate,mSender,mContent;
	String className ="com.eltalor.platform.CJMessageActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cj_detailmessage);
		field=(Msg)getIntent().getSerializableExtra("info");		
		// The tag extra is required. When it is missing, getStringExtra returns null and the
		// toString call throws NullPointerException.
		tag= getIntent().getStringExtra("tag").toString();
		findViews();
		initView();
		setListener();
	}

	private void findViews() {
		mback= (ImageView) findViewById(R.id.detailback);
		mTag=(TextView)findViewById(R.id.detailtag);	
		mTitle=(TextView)findViewById(R.id.detailtitle);	
		mDate=(TextView)findViewById(R.id.detaildate);	
		mSender=(TextView)findViewById(R.id.detailsender);	
		mContent=(TextView)findViewById(R.id.detailcontent);	
	}

	private void initView() {
		mTag.setText(tag);

	}

	private void setListener() {
		mback.setOnClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode ==KeyEvent.KEYCODE_BACK) {
			// Uses the same navigation as the back arrow's onClick, and super.onKeyDown still runs
			// afterwards.
			ActivityUtil.startActivity(this, className,true);
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		ActivityUtil.startActivity(this, className,true);
	}

}
