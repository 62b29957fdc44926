/*
 * Shows a one-record entry form for a client and posts the entered row as a new record. onCreate
 * reads the caller's extras, fills default function numbers when none were given, then runs Task
 * with "loaddata" to fetch the field table and an empty row; its onPostExecute sends message 1 so
 * mHandler binds that row to cjRow on the UI thread. The save button runs Task with "savedata",
 * which checks required fields, builds and posts the request, and message 0 then either returns
 * the result through forward or keeps the form open. Save and forward read table and response, so
 * both need the load to have finished first.
 */
package com.eltalor.platform.om;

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

public class AddMoney extends CJActivity{
	
	private CJHead cjHead;
	private CJRow cjRow;
	private CJToolBar cjToolBar;
	TextView focus_label;
	/**
	 * One toolbar button; the click listener ignores the position, so any button press starts the
	 * same save.
	 */
	private String[] btnstra = {"保存"};
	
	/**
	 * The single row being entered; save reads each field's value from here, so what is sent is
	 * whatever this row holds at save time.
	 */
	private ARResponse response = null;
	private Table table = null;
	private ListParam listParam = new ListParam();
	
	/**
	 * Taken from the extras; the name goes into the default title and the id is written into the
	 * row's i_client_id during load.
	 */
	String i_client_id = "" ;
	String i_client_name = "" ;
	
	
	/**
	 * what 0 carries a save result in its data bundle, what 1 means the load task has finished;
	 * both run on the thread that created the activity.
	 */
	private Handler mHandler = new Handler(){
		
		public void handleMessage(Message msg){
			switch(msg.what){
				case 0:	
					
					int err_no = msg.getData().getInt(IConfig.err_no);
					String err_info = msg.getData().getString(IConfig.err_info);
					if(err_no == 0)
					{				
						// On success err_info holds cell (0,0) of the server reply, and that value
						// is returned to the caller as i_id.
						AddMoney.this.forward(err_info);
					}
					else
					{
						cjToolBar.Refresh();
					}
					// The toast shows err_info in both cases: the returned value after a save,
					// otherwise the error text.
					CJDialog.toast(AddMoney.this, err_info);
					break;
					
				case 1:
					
					cjHead.setTitle(listParam.getTitle());
					// next() moves to the first row; the form is bound only when the load produced
					// a row, but setListener still runs either way.
					if (response != null && response.next()) {
						cjRow.setData(AddMoney.this, table, null, R.layout.cj_personaldata_item, new int[] { R.id.personalItem,R.id.personalItem_detail });
						cjRow.refresh(response);						
					}
					setListener();
					break;
					
				default:break;
			}
			
		}
		
	};
	
	/**
	 * Index 0 is the save task, index 1 the load task; Task compares against these ignoring case.
	 */
	private String[] taskSwitch = {"savedata", "loaddata"};

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cjrow);
		cjHead = (CJHead)findViewById(R.id.cjhead);
		cjToolBar = (CJToolBar)findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(btnstra);
		
		cjHead.setOnBackListener(new ButtonClick() {
			public boolean onClick(int position) {
				finish();
				return true;
			}
		});
		
		cjToolBar.setOnClickListener(new ButtonClick(){
			public boolean onClick(int position) {
				// A title of "-2" skips the post entirely and returns to the caller with i_id
				// "-1".
				if(listParam.getTitle().equals("-2")){
					forward("-1");
					return true;
				}
				else
				{
					ProgressDialogUtil.showProgressDialog(AddMoney.this, "", getString(R.string.loading), 0);
	        		new Task().execute(taskSwitch[0]);
	        		return false;
				}
			}
		});
		
		cjRow = (CJRow) findViewById(R.id.cjrow);
		focus_label = (TextView)this.findViewById(R.id.focus_label);
		
		Bundle bundle = this.getIntent().getExtras();

		// Without extras, listParam stays the empty default and the client id and name keep their
		// empty strings.
		if (bundle != null) {
			Object oListParam = bundle.get("listParam");
			if (oListParam instanceof ListParam) {
				listParam = (ListParam) oListParam;

			}
			i_client_id = bundle.getString("i_client_id");
			i_client_name = bundle.getString("i_client_name");
		}

		// A negative modify function number means the caller gave no function numbers, so fixed
		// ones are set and the title is built from the client name; only the add number is used by
		// this screen.
		if(listParam.getModFunNo() < 0){
			listParam.setQryFunNo(203006);
			listParam.setModFunNo(203005);
			listParam.setAddFunNo(203004);
			listParam.setTitle("给客户:"+i_client_name+"充值");
		}

		// The dialog is dismissed in Task.onPostExecute for both task kinds.
		ProgressDialogUtil.showProgressDialog(AddMoney.this, "", getString(R.string.loading), 0);
		new Task().execute(taskSwitch[1]);
	}
	
	private void setListener() {
		cjRow.setCJRowListener(new CJRowListener() {
			@Override
			public boolean seedAction(int position, Field field, Object data) {
				
				//根据需求加上响应动作，可以结合field的数据特征来判断从那个key值取值
				return false;
			}
			
			@Override
			public boolean activityAction(Field field, Object data) {
				
				return false;
			}
	    });
		
		// Requesting focus on this label keeps focus away from the row fields when the form first
		// appears.
		focus_label.setFocusable(true);  
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus(); 
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:"+requestCode + " resultCode:"+resultCode);
		// A screen started with request code 9 returns a Field and a reply text; the first row's
		// value for that field's name is written into the form, or an empty string when the reply
		// has no rows.
		if(requestCode == 9){
			if(data != null){
				String field_name = ((Field)data.getExtras().getSerializable("field")).getFieldName();
				String response = data.getExtras().getString("response");
				ARResponse arResponse = new ARResponse();
				arResponse.setResponse(response);
				String msg = "";
				if(arResponse.next()){
					msg = arResponse.getValue(field_name);
				}
				cjRow.setValue(field_name, msg);
			}
		}
	}
	
	/**
	 * Returns result code 8 with the row text, listParam, table and id, then closes; response must
	 * be non-null here.
	 */
	private void forward(String i_id) {
		Intent intent = new Intent();
		Bundle boundle = new Bundle();
		boundle.putSerializable("response", response.toString());
		boundle.putSerializable("listParam", listParam);
		boundle.putSerializable("table", table);
		boundle.putSerializable("i_id", i_id);
		intent.putExtras(boundle);
		setResult(8, intent);
		finish();
	}
	
	/**
	 * Each run uses a fresh Task; taskFlag is set in doInBackground and read again in
	 * onPostExecute to pick the message, and bundle carries the save result.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {

		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				
				ARRequest request = new ARRequest();
		
				for(Field field : table.getFieldList())
				{
					request.setFunctionNo(listParam.getAddFunNo()); //设置功能号 
				
					String value = response.getValue(field.getFieldName());
					
					// Stops at the first shown, non-nullable field whose value is null or blank,
					// returning err_no -1 and "<label>不能为空" without posting; hidden fields such as
					// i_client_id skip this check.
					if(!field.isNullable() && field.canShow() && (value == null || value.trim().equals("")))
					{
						bundle.putInt("err_no", -1);
						bundle.putString("err_info", field.getLabel()+"不能为空");
						return null;
					}
					// Checked after validation, so these fields take cached ids whatever the form
					// holds; for example i_company_id ends with "_company_id" and gets the cached
					// i_company_id.
					if(field.getFieldName().endsWith("_company_id"))
					{
						value = CacheManager.getValue("i_company_id");
					}
					else if(field.getFieldName().endsWith("_add_user_id"))
					{
						value = CacheManager.getValue("i_user_id");
					}
					
					request.setParam(field.getFieldName(), value);
					
				}
							
				ARResponse arResponse = BZFunction.realPost(AddMoney.this, request);
				if(arResponse.getErroNo() == 0){
						bundle.putInt(IConfig.err_no, arResponse.getErroNo()); 
						bundle.putString(IConfig.err_info, arResponse.getValue(0, 0));
				}else{
					bundle.putInt(IConfig.err_no, arResponse.getErroNo());
					bundle.putString(IConfig.err_info, arResponse.getErrorMsg());
				}
				
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				
				// Fetches the field table for the add function number and an empty row built from
				// it.
				table = BZFunction.fn100007getTable(AddMoney.this,listParam.getAddFunNo());
				response = BZFunction.getAddResponse(table); 
				
				// 如果字段为client_id，则不可修改，自动补上
				Field field = table.getField("i_client_id");
				if(field != null){
					field.setCanShow(false); 
				}
				// The id is written even when the table has no i_client_id field, but save only
				// sends names listed in the table.
				response.update(0, "i_client_id", i_client_id);
				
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
			// Runs on the UI thread after the background work, so the handler messages are what
			// touch the views.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
}
