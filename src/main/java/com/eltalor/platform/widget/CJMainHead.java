/*
 * Home-screen title bar that inflates cj_hometitle into itself and forwards taps on its logo,
 * search icon, shopping box and message box to a single HomeTitleClick listener as codes 0 to 3.
 * It also shows the login name, a version label with an online or offline suffix, and the counts
 * on its two CJMessageBox badges.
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
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.util.InstallUtil;
import com.eltalor.platform.widget.listener.HomeTitleClick;

/**
 * 首页标题组件
 * 
 */

public class CJMainHead extends RelativeLayout implements View.OnClickListener {
	private ImageView mLogo;
	private ImageView homeSearch;
	private CJMessageBox homeShopping;
	private CJMessageBox homeMessage;
	private Context context;
	private TextView myloginInfo;
	private HomeTitleClick listener;
	private TextView version;

	public CJMainHead(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(infService);
		// Inflating with this as root attaches the layout's children to this view, so
		// findViewsById must come after it.
		li.inflate(R.layout.cj_hometitle, this);

		findViewsById();
		setListener();
	}

	/**
	 * 
	 * 控件赋值. <功能详细描述>
	 */
	private void findViewsById() {
		mLogo = (ImageView) findViewById(R.id.mLogo);
		homeSearch = (ImageView) findViewById(R.id.homeSearch);
		homeShopping = (CJMessageBox) findViewById(R.id.homeShopping);
		myloginInfo = (TextView) findViewById(R.id.myloginInfo);
		version = (TextView) findViewById(R.id.version);
		homeMessage = (CJMessageBox) findViewById(R.id.homeMessage);
		// The shopping box's icon is set from code rather than by the shared badge layout.
		homeShopping.setMessageBg(R.drawable.cj_all_btn_shopping);
	}

	/**
	 * 
	 * 事件注册. <功能详细描述>
	 */
	private void setListener() {
		mLogo.setOnClickListener(this);
		homeSearch.setOnClickListener(this);
		homeShopping.setOnClickListener(this);
		homeMessage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Codes are logo 0, shopping 1, message 2 and search 3; the listener must be set through
		// setOnClickListener(HomeTitleClick) before the first tap.
		switch (v.getId()) {
		case R.id.mLogo:
			listener.publicClick(0);
			break;
		case R.id.homeMessage:
			listener.publicClick(2);
			break;
		case R.id.homeSearch:
			listener.publicClick(3);
			break;
		case R.id.homeShopping:
			listener.publicClick(1);
			break;
		}
	}

	/**
	 * Overloads View.setOnClickListener with a HomeTitleClick parameter; it stores the callback
	 * that onClick uses and does not change this view's own click listener.
	 */
	public void setOnClickListener(HomeTitleClick listener) {
		this.listener = listener;
	}

	// 设置消息数
	public void setMessageCount(int i) {
		homeMessage.setItxt(i);
	}

	// 设置购物车数量
	public void setShoppingCount(int i) {
		homeShopping.setItxt(i);
	}

	public int getShoppingCount() {
		return homeShopping.getItxt();
	}

	// 获取登陆名
	public String getLogName() {
		return myloginInfo.getText().toString();
	}

	// 设置登陆显示名称
	public void setLogName(String string) {
		myloginInfo.setText(string);
		// The label is set to white only in the online branch; offline it keeps its existing
		// colour.
		if (CacheManager.isOfflineModel()) {
			version.setText("v" + InstallUtil.getVersionName(context) + "离线");
		} else {
			version.setText("v" + InstallUtil.getVersionName(context) + "在线");
			version.setTextColor(getResources().getColor(R.color.white));
		}
	}

	public void setIcon() {
		homeShopping
				.setBackgroundResource(R.drawable.cj_all_tab_financial_set);
	}

	public void setIconLocation(int top) {
		// The cast relies on the shopping box sitting in a RelativeLayout inside cj_hometitle; top
		// is a margin in pixels.
		RelativeLayout.LayoutParams reParams = (RelativeLayout.LayoutParams) homeShopping
				.getLayoutParams();
		reParams.topMargin = top;
		homeShopping.setLayoutParams(reParams);
	}
}
