/*
 * Shows a record read-only with a single back button. onCreate reads the ListParam, then hands the
 * intent extras to the handler as message 1, which loads the table definition for the modify
 * function number, passes it through getReadOnlyTable and fills the rows from the extras' response
 * string. The header back button and the toolbar button both close the activity, and a result with
 * request code 9 writes one returned field value into the rows.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class InfoReview extends CJActivity implements ButtonClick {
	private CJHead cjHead;
	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private ListParam listParam;
	private String[] btnstra ={ "返回" };
	/**
	 * Set in handler message 1 from the "response" string of the extras bundle.
	 */
	private ARResponse response = null;
	private Table table = null;
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ARRequest request = new ARRequest();
				request.setFunctionNo(listParam.getModFunNo());
				// Loaded on the UI thread inside the handler, then replaced by the result of
				// getReadOnlyTable so the rows are built from the read-only form.
				table = BZFunction.fn100007getTable(InfoReview.this,listParam.getModFunNo());
				table = BZFunction.getReadOnlyTable(table);
				cjHead.setTitle("查看" + listParam.getTitle());
				response = new ARResponse();
				response.setResponse(msg.getData().getString("response"));
				cjRow.setData(InfoReview.this, table, null,
						R.layout.cj_personaldata_item, new int[] {
								R.id.personalItem, R.id.personalItem_detail });
				cjRow.refresh(response);
				setListener();
				break;
			default:
				break;
			}
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cjrow);
		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(btnstra);
		cjRow = (CJRow) findViewById(R.id.cjrow);
		Bundle bundle = getIntent().getExtras();
		getParam();
		// The extras bundle becomes the message data, which is where case 1 reads the response
		// string.
		ActivityUtil.sendMessage(myHandler, 1, bundle);
		cjHead.setOnBackListener(this);
		cjToolBar.setOnClickListener(new ButtonClick() {
			public boolean onClick(int checkIndex) {
				finish();
				return false;
			}
		});
	}

	/**
	 * Serves as the header back listener; closes the activity and reports the click as handled.
	 */
	public boolean onClick(int index) {
		finish();
		return true;
	}

	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
		}
		// Same defaults as InfoMod; listParam must be in the extras, otherwise it is still null
		// here.
		if (listParam.getModFunNo() < 0) {// 未指定功能号时使用默认功能号
			listParam.setQryFunNo(204012);
			listParam.setModFunNo(204011);
			listParam.setTitle("-1");
		}
	}
	/**
	 * Both callbacks return false for every row action.
	 */
	private void setListener(){
		cjRow.setCJRowListener(new CJRowListener() {
			public boolean seedAction(int location, Field field, Object obj) {
				return false;
			}
			public boolean activityAction(Field field, Object obj) {
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Writes the returned field's first-row value into its row, or an empty string when the
		// returned response has no row.
		if (requestCode == 9) {

			if (data != null) {
				Field field = (Field) data.getExtras()
						.getSerializable("field");
				String name = field.getFieldName();
				String responseStr = data.getExtras().getString("response");
				ARResponse response = new ARResponse();
				response.setResponse(responseStr);
				String Value = "";
				if (response.next()) {
					Value = response.getValue(name);
				}
				cjRow.setValue(name, Value);
			}
		}
	}
}
