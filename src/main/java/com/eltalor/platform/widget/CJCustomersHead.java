/*
 * Builds a title bar with three mutually exclusive tab icons and a search icon. Each tap reports
 * its index to the ButtonClick listener set with setOnBackListener: 0 to 2 for the tabs in
 * declaration order and 3 for search. A tapped tab then takes its selected drawable while the
 * other two return to their normal ones. Search only reports its tap.
 */
package com.eltalor.platform.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltalor.platform.R;
import com.eltalor.platform.widget.listener.ButtonClick;

public class CJCustomersHead extends RelativeLayout implements OnClickListener {
	private ImageView mCustomer,mCustomerGroup,mPerson,mSearch;


	public CJCustomersHead(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		inflater = (LayoutInflater) context.getSystemService(infService);
		inflater.inflate(R.layout.cj_mycustomerstitle, this);
		

		findViewsById();
		setListener();
		
	}

	private void findViewsById() {
		mCustomer = (ImageView) findViewById(R.id.mCustomer);
		mCustomerGroup = (ImageView) findViewById(R.id.mCustomerGroup);
		mPerson = (ImageView) findViewById(R.id.mPerson);
		mSearch = (ImageView) findViewById(R.id.mSearch);
	}

	private void setListener() {
		mCustomer.setOnClickListener(this);
		mCustomerGroup.setOnClickListener(this);
		mPerson.setOnClickListener(this);
		mSearch.setOnClickListener(this);
	}
	
	/**
	 * GONE, so the search icon also gives up its space in the layout.
	 */
	public void hidemSearch(){
		if(mSearch!=null){
			mSearch.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// Each tab case sets all three tab backgrounds, so exactly one tab is highlighted whatever
		// was selected before.
		switch (v.getId()) {
		case R.id.mCustomer:
			if (listener != null) {
				listener.onClick(0);
			}
			mCustomer.setBackgroundResource(R.drawable.cj_all_icon_myclients_sel);
			mCustomerGroup.setBackgroundResource(R.drawable.cj_all_center_myclients);
			mPerson.setBackgroundResource(R.drawable.cj_all_icon_mycolleague);
			
			break;
		case R.id.mCustomerGroup:
			if (listener != null) {
				listener.onClick(1);
			}
			mPerson.setBackgroundResource(R.drawable.cj_all_icon_mycolleague);
			mCustomerGroup.setBackgroundResource(R.drawable.cj_all_center_myclients_sel);
			mCustomer.setBackgroundResource(R.drawable.cj_all_icon_myclients);
			
			break;
		case R.id.mPerson:
			if (listener != null) {
				listener.onClick(2);
			}
			// For example, tapping mPerson after mCustomer gives mPerson the mycolleague_sel
			// drawable and returns mCustomer to myclients.
			mPerson.setBackgroundResource(R.drawable.cj_all_icon_mycolleague_sel);
			mCustomer.setBackgroundResource(R.drawable.cj_all_icon_myclients);
			mCustomerGroup.setBackgroundResource(R.drawable.cj_all_center_myclients);
			break;
		// Search leaves the tab highlight as it was.
		case R.id.mSearch:
			if (listener != null) {
				listener.onClick(3);
			}
			
			break;
		default:
			break;
		}

	}
	
	/**
	 * Null until set. A tap still moves the highlight but reports nothing.
	 */
	private ButtonClick listener;
	public void setOnBackListener(ButtonClick listener) {
		this.listener = listener;
	}
	

}
