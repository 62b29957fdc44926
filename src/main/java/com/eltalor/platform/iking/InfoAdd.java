/*
 * Shows a form for adding one record and sends it to the server. onCreate reads a ListParam from
 * the extras and runs a Task in loaddata mode, which fetches the field table and a blank response
 * off the UI thread. mHandler message 1 then binds them into cjRow. The save button either returns
 * at once when the title is "-2" or runs Task in savedata mode, whose outcome comes back as
 * message 0. forward hands the response, listParam, table and the new id back to the caller with
 * result code 8.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class InfoAdd extends CJActivity {
	
	private CJHead cjHead;
	private CJToolBar cjToolBar;
	private CJRow cjRow;

	/**
	 * This is the only toolbar button, so the click position is ignored.
	 */
	private String[] btnstra = { "保存" };
	
	/**
	 * Receives focus after the form is bound, so no input field takes it first.
	 */
	TextView focus_label; // 使光标定点在当前页面
	/**
	 * Built by loaddata from table; savedata reads each field's value from it, and forward returns
	 * its string form.
	 */
	private ARResponse response = null;
	private Table table = null;
	private ListParam listParam = new ListParam();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cjrow);
		
		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		
		cjToolBar.setBtnNames(btnstra);
		
		cjHead.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int position) {
				InfoAdd.this.finish();
				return true;
			}
		});
		
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int position) {
				// Title "-2" skips the server and returns the unsaved response with i_id "-1";
				// otherwise the save runs in the background and the click returns false.
				if(listParam.getTitle().equals("-2")){
					forward("-1");
				}else{
					ProgressDialogUtil.showProgressDialog(InfoAdd.this, "", getString(R.string.loading), 0);
					new Task().execute(new String[] { taskSwitch[0] });
					return false;
				}
				return true;
			}
		});
		
		cjRow = (CJRow) findViewById(R.id.cjrow);
		
		focus_label = (TextView) findViewById(R.id.focus_label);
		
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) 
				listParam = (ListParam) obj;
		}
		// When modFunNo is negative, the query and modify function numbers and the title "-1" are
		// set before loading.
		if(listParam.getModFunNo() < 0){
			listParam.setQryFunNo(204012);
			listParam.setModFunNo(204011);
			listParam.setTitle("-1");
		}
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		new Task().execute(new String[] { taskSwitch[1] });
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
					// Message 0 carries the save outcome. On err_no 0, err_info is passed to
					// forward as i_id; otherwise the toolbar's Refresh is called and the form
					// stays open.
					int err_no = msg.getData().getInt(IConfig.err_no);
					String err_info = msg.getData().getString(IConfig.err_info);
					if(err_no == 0){
						forward(err_info);
					}else{
						cjToolBar.Refresh();
					}
					// The toast shows add_info (column 1 of the reply) on success and the error
					// text on failure.
					CJDialog.toast(InfoAdd.this, msg.getData().getString(err_no == 0 ? "add_info" : IConfig.err_info));
				}
				break;
			// Runs after loaddata. The row is bound only when the response has a first record, but
			// the listener and focus are set either way.
			case 1:{
				//设置标题
				cjHead.setTitle("增加"+listParam.getTitle());
				
				//显示行
				if(response != null)
					if(response.next()){
						cjRow.setData(InfoAdd.this, table, null, R.layout.cj_personaldata_item, new int[]{R.id.personalItem, R.id.personalItem_detail});
						cjRow.refresh(response);
					}
				//设置事件监听
				setListener();
				break;
			}
			}
		}
	};

	/**
	 * Index 0 selects saving and index 1 selects loading; Task compares the flag
	 * case-insensitively.
	 */
	private String[] taskSwitch = { "savedata", "loaddata" };

	private void setListener() {
		
		
		cjRow.setCJRowListener(new CJRowListener() {
			
			@Override
			public boolean seedAction(int location, Field field, Object value) {
				
				return false;
			}
			
			@Override
			public boolean activityAction(Field field, Object value) {
				
				return false;
			}
		});
		
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();
	}

	/**
	 * Each execute uses a fresh Task, so taskFlag and bundle hold only that run's outcome.
	 * doInBackground fills them off the UI thread, and onPostExecute reports through mHandler and
	 * then closes the progress dialog.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ARRequest request = new ARRequest();
				// savedata relies on table and response from the earlier loaddata run. Fields are
				// checked in table order, and the first required, visible field that is null or
				// blank stops the loop with err_no -1 and a "不能为空" message, so nothing is sent.
				for(Field field : table.getFieldList()){
					request.setFunctionNo(listParam.getAddFunNo());
					String value = response.getValue(field.getFieldName());
					if(!field.isNullable() && field.canShow() && (value == null || value.trim().equals(""))){
						bundle.putInt("err_no", -1);
						bundle.putString("err_info", field.getLabel()+"不能为空");
						return null;
					}else if(field.getFieldName().endsWith("_company_id")){
						value = CacheManager.getValue("i_company_id");
					}else if(field.getFieldName().endsWith("_add_user_id")){
						value = CacheManager.getValue("i_user_id");
					}
					request.setParam(field.getFieldName(), value);
				}
				ARResponse arResponse = ARCorrespond.add(InfoAdd.this, request);
				bundle.putInt(IConfig.err_no, arResponse.getErroNo());
				// On success, column 0 of the first reply row becomes err_info; add_info is read
				// from column 1 in either case.
				if(arResponse.getErroNo() == 0)
					bundle.putString(IConfig.err_info, arResponse.getValue(0, 0));
				else
					bundle.putString(IConfig.err_info, arResponse.getErrorMsg());
				bundle.putString("add_info", arResponse.getValue(0, 1));
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				// loaddata fetches the field table for addFunNo and builds a blank add response
				// from it.
				table = BZFunction.fn100007getTable(InfoAdd.this, listParam.getAddFunNo());
				response = BZFunction.getAddResponse(table);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Request 9 returns a picked record. The value under the same field name is read from its
		// first row, or "" if it has no rows, and written into cjRow; e.g. a reply row with that
		// field set to 12 puts 12 into the form.
		if (requestCode == 9 && data != null) {
			Field field = (Field) data.getExtras().getSerializable("field");
			String defName = field.getFieldName();
			String responseStr = data.getExtras().getString("response");
			ARResponse response = new ARResponse();
			response.setResponse(responseStr);
			String value = "";
			if(response.next()){
				value = response.getValue(defName);
			}
			cjRow.setValue(defName, value);
		}
	}
	
	
	private void forward(String i_id){
		Intent intent = new Intent();
		Bundle boundle = new Bundle();
		boundle.putSerializable("response", response.toString());
		boundle.putSerializable("listParam", listParam);
		boundle.putSerializable("table", table);
		boundle.putSerializable("i_id", i_id);
		intent.putExtras(boundle);
		setResult(8, intent);
		InfoAdd.this.finish();
	}
}
