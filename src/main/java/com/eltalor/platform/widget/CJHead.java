/*
 * A title bar inflated from cj_head, with a back icon, a title text and an edit icon. Clicks on
 * the two icons reach a single ButtonClick listener as an index: 0 for back, 1 for edit.
 * setIconShow picks which icons are visible. There is only the AttributeSet constructor, so the
 * bar is created from XML layouts.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJHead extends RelativeLayout implements View.OnClickListener{

	private ImageView mback;
	private TextView mtitle;
	private ImageView medit;
	/**
	 * Exposes the title view so callers can style it beyond setTitle.
	 */
	public TextView getTitleTextView() {
		return mtitle;
	}

	private ButtonClick listener;
	
	public CJHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater infService =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			infService.inflate(R.layout.cj_head, this);
		findViewsById();
		setListener();
		
	}

	private void findViewsById() {
		mback = (ImageView) findViewById(R.id.head_back);
		mtitle = (TextView) findViewById(R.id.head_title);
		medit = (ImageView) findViewById(R.id.head_editIcon);
	}

	private void setListener() {
		mback.setOnClickListener(this);
		medit.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Icons are told apart by view id. Without a listener, clicks are silently dropped.
		switch (v.getId()) {
		case R.id.head_back:
			if(this.listener!=null)
				this.listener.onClick(0);
			break;
		case R.id.head_editIcon:
			if(this.listener!=null)
				this.listener.onClick(1);
			break;
		default:
			break;
		}
	}
	
	public void setOnBackListener(ButtonClick listener){
		this.listener = listener;
	}
	
	
	
	public String getTitle() {
		return mtitle.getText().toString();
	}

	public void setTitle(String title) {
		mtitle.setText(title);
	}

	/**
	 * 1 shows back only, 2 shows both icons, and any other value hides both. INVISIBLE keeps their
	 * space, so the title does not shift.
	 */
	public void setIconShow(final int index) {
		if(index == 1){
			mback.setVisibility(View.VISIBLE);
			medit.setVisibility(View.INVISIBLE);
		}else if(index == 2){
			mback.setVisibility(View.VISIBLE);
			medit.setVisibility(View.VISIBLE);
		}else{
			mback.setVisibility(View.INVISIBLE);
			medit.setVisibility(View.INVISIBLE);
		}
	}

}
