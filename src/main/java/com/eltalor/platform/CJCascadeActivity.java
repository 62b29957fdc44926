/*
 * Lets the user pick a dictionary value through a chain of cascading lists, with one activity
 * instance for each level. onCreate reads the extras and then sends message 1 for an intermediate
 * level or 2 for the final level. The handler loads that level's enumeration response and fills
 * the list. At an intermediate level, a tap opens a new instance one level deeper with request 9.
 * At the final level, a tap returns the chosen record with result 1, and each parent passes it up.
 * Back returns 0.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.eltalor.platform.buz.EnumerationManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJDept;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;

public class CJCascadeActivity extends Activity {

	String value;
	Field field;
	/**
	 * Function numbers used to look up the dictionary, one for each level and indexed by
	 * curr_level - 1.
	 */
	int functionNOa[];
	ARResponse response;
	String lable;

	/**
	 * Both levels default to 1, so a caller that sends no level extras gets a single, final level.
	 */
	int sum_level = 1;
	int curr_level = 1;
	int layoutID = R.layout.cjdept;// 布局
	String mForm[] = {"name"};// 动态数组映射的字段 可配置
	int mTo[] = {R.id.title};// 动态数组映射的id 可配置

	CJHead head;
	CJDept lv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cjrowlist);
		findViews();
		initData();
		initView();
		// findViews and initData must run before the message is sent, because the handler reads
		// lv, field and functionNOa.
		if (curr_level != sum_level) {
			ActivityUtil.sendMessage(myHandler, 1);
		} else {
			ActivityUtil.sendMessage(myHandler, 2);
		}
		setListener();
	}

	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int j;
			// 当前级别超出功能号数量时使用最后一个功能号
			if (functionNOa.length < curr_level) {
				j = functionNOa[functionNOa.length - 1];
			} else {
				j = functionNOa[curr_level - 1];
			}
			// Keeps the original field name and swaps in only this level's function number.
			Field field1 = new Field(field.getFieldName(), j);
			response = EnumerationManager.getValueFieldResponse(
					CJCascadeActivity.this, field1);
			switch (msg.what) {
			case 1:
				lv.setData(CJCascadeActivity.this, response, layoutID, mForm,
						mTo, 0);
				lv.setCJDeptItemClickListener(new CJDeptItemClickListener() {

					@Override
					public void onClick(View v, int location) {
						Bundle b = new Bundle();
						response.step(location);
						String lable = response.getValue("name");
						b.putString("lable", lable);
						b.putSerializable("field", field);
						b.putString("value", value);
						// The child gets the same field, value and function numbers with
						// curr_level + 1. layoutID, mForm and mTo are not passed on, so the child
						// uses its defaults.
						b.putIntArray("functionNO", functionNOa); // 传递级联的功能号查字典
						b.putInt("sum_level", sum_level);
						b.putInt("curr_level", curr_level + 1);
						ActivityUtil.startActivityForResult(
								CJCascadeActivity.this, ConfigData.PACKAGENAME
										+ ".CJCascadeActivity", false, b, 9);
					}
				});
				break;

			case 2:
				// Counts rows until one whose ID equals the preset value. If none matches, i ends
				// at the number of rows read, and that index is then marked as checked.
				int i = 0;
				while (response.next()) {
					if (response.getValue("ID").equals(value)) {

						break;
					}
					i++;
				}
				lv.setData(CJCascadeActivity.this, response, layoutID, mForm,
						mTo, 1);
				lv.setCJDeptItemClickListener(new CJDeptItemClickListener() {

					@Override
					public void onClick(View v, int location) {

						response.step(location);
						Intent intent = new Intent();
						Bundle b = new Bundle();
						// Only the tapped record is serialized and sent back, together with the
						// field.
						b.putString(
								"response",
								ARResponseTool.getRecordResponse(response,
										location).toString());
						b.putSerializable("field", field);
						intent.putExtras(b);
						// Result code 1 means a value was chosen, and onActivityResult in each
						// parent level checks for it.
						setResult(1, intent);

						finish();
					}
				});
				lv.setChecked(i);
				lv.refresh();
				break;
			default:
				break;
			}
		}

	};

	private void findViews() {

		head = (CJHead) findViewById(R.id.cjhead);

		lv = (CJDept) findViewById(R.id.listview);

	}

	private void initData() {
		value = getIntent().getExtras().getString("value");
		lable = getIntent().getExtras().getString("lable");
		field = (Field) getIntent().getExtras().getSerializable("field");
		functionNOa = getIntent().getExtras().getIntArray("functionNO");
		// get() is tested first because getInt on a missing key returns 0, which would override
		// the default.
		sum_level = getIntent().getExtras().get("sum_level") == null ? sum_level
				: getIntent().getExtras().getInt("sum_level");
		curr_level = getIntent().getExtras().get("curr_level") == null ? curr_level
				: getIntent().getExtras().getInt("curr_level");
		layoutID = getIntent().getExtras().get("layoutID") == null ? layoutID
				: getIntent().getExtras().getInt("layoutID");
		mForm = getIntent().getExtras().get("mForm") == null ? mForm
				: getIntent().getExtras().getStringArray("mForm");
		mTo = getIntent().getExtras().get("mTo") == null ? mTo : getIntent()
				.getExtras().getIntArray("mTo");

	}

	private void initView() {
		head.setTitle(lable);

	}

	private void setListener() {
		head.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				// Result 0 with no intent tells the parent the user cancelled. The parent level
				// then stays open.
				setResult(0, null);
				finish();
				return false;
			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			setResult(0, null);
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// A result of 0 from a child leaves this level open so the user can choose again. Only a
		// non-zero result for request 9 with data present copies the extras up and finishes this
		// level.
		if (resultCode == 0) {
		} else {
			if (requestCode == 9) {
				if (data != null) {
					Intent intent = new Intent();
					Bundle b = data.getExtras();
					intent.putExtras(b);
					setResult(1, intent);
					finish();
				}
			}
		}
	}
}
