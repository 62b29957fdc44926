/*
 * Base for a bottom-tab host. Subclasses supply the layout, the radio button ids and the page
 * classes, matched by index. onCreate finds the buttons, checks the default tab before attaching
 * listeners, shows that page, and registers a receiver that checks the message tab on a
 * ConfigData.ACTIVITYGROUP broadcast. Checking a button replaces the container's content with that
 * page's window, started through the LocalActivityManager with the class name as its id.
 */
package com.eltalor.platform.activity;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.eltalor.platform.R;
import com.eltalor.platform.util.ConfigData;

/**
 * 底部选项卡框架：布局getLayoutResourceId()中的单选按钮getRadioButtonIds()与页面getClasses()一一对应，
 * 选中的页面装入R.id.activity_group_container。
 */
public abstract class AbsActivityGroup extends ActivityGroup implements CompoundButton.OnCheckedChangeListener {

	/** 默认选项卡：首页 */
	private static final int DEFAULT_TAB = 2;
	/** 消息中心选项卡 */
	private static final int MESSAGE_TAB = 1;

	private ViewGroup container;
	private RadioButton[] radioButtons;

	public abstract int[] getRadioButtonIds();

	public abstract Class<? extends Activity>[] getClasses();

	protected abstract int getLayoutResourceId();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(getLayoutResourceId());
		container = (ViewGroup) findViewById(R.id.activity_group_container);
		int[] ids = getRadioButtonIds();
		radioButtons = new RadioButton[ids.length];
		for (int i = 0; i < ids.length; i++) {
			radioButtons[i] = (RadioButton) findViewById(ids[i]);
		}
		// Checked before the listeners are attached, so this does not call showTab; the explicit
		// call below loads the page once. At least three buttons are needed, since index 2 is
		// used.
		radioButtons[DEFAULT_TAB].setChecked(true);
		for (int i = 0; i < ids.length; i++) {
			radioButtons[i].setOnCheckedChangeListener(this);
		}
		showTab(DEFAULT_TAB);
		registerReceiver(groupReceiver, new IntentFilter(ConfigData.ACTIVITYGROUP));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(groupReceiver);
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking the previous button in the group also fires this, so only the newly checked
		// button loads a page.
		if (isChecked) {
			for (int i = 0; i < radioButtons.length; i++) {
				if (radioButtons[i] == buttonView) {
					showTab(i);
				}
			}
		}
	}

	/**
	 * 把第index个页面装入容器，已打开过的页面保留原状态
	 */
	private void showTab(int index) {
		Class<? extends Activity> c = getClasses()[index];
		Intent intent = new Intent(this, c);
		// Clears the previous page's window first, so the container only ever holds one page.
		container.removeAllViews();
		// Reusing the class name as the id lets the manager return the page already running, which
		// keeps its state between tab switches.
		container.addView(getLocalActivityManager().startActivity(c.getName(), intent).getDecorView(),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	}

	/**
	 * 消息中心页面打开时发出此广播，底部选中消息选项卡
	 */
	private BroadcastReceiver groupReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// If this button was not checked, setChecked fires onCheckedChanged, which loads the
			// message page; if it was already checked, nothing changes.
			radioButtons[MESSAGE_TAB].setChecked(true);
		}
	};
}
