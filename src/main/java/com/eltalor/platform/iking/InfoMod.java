/*
 * Shows one record of a table as editable rows and hands edits or deletions back to the calling
 * activity. onCreate reads a ListParam from the intent and starts a background Task in load mode,
 * which fetches the table definition for the modify function number. When that finishes, the
 * handler fills the rows either from a response string passed in the intent (edit) or from a blank
 * response built for the table (add). Saving runs the same Task in save mode, which validates
 * required fields, fills company and user ids from CacheManager and submits the request; its
 * outcome reaches the handler as message 0. The response, listParam and table fields are shared by
 * the handler, the task and forword, which returns them to the caller with a result code.
 */
package com.eltalor.platform.iking;

import java.util.List;

import android.app.ProgressDialog;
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
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class InfoMod extends CJActivity {
	private CJHead cjHead;
	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private ListParam listParam;
	/**
	 * Button index 0 is save and index 1 is delete, matching the checkIndex branches in
	 * doToolbarAction.
	 */
	private String[] btnstra ={ "保存", "删除" };
	/**
	 * Holds the record on screen: replaced in handler message 1, read field by field by the save
	 * task and returned as text by forword.
	 */
	private ARResponse response = new ARResponse();
	private Table table = null;
	TextView focus_label;
	/**
	 * Runs on the UI thread; message 0 carries the save outcome from Task and message 1 signals
	 * that the table definition has loaded.
	 */
	private Handler mHandler = new Handler() {// 存放响应事件

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				{
					int err_no = msg.getData().getInt("err_no");
					String err_info = msg.getData().getString("err_info");
					// Success toasts the server text and returns result 7 to the caller; any
					// failure, including the required-field check with err_no -1, keeps the screen
					// open and refreshes the toolbar.
					if (err_no==0) {
						CJDialog.toast(InfoMod.this, err_info);
						forword(7);
					}else {
						CJDialog.toast(InfoMod.this, err_info);
						cjToolBar.Refresh();
					}
				}
				break;
			case 1:

				{
					String responseStr=getIntent().getExtras().getString("response");
					// A non-empty response extra means an existing record is being edited;
					// otherwise a new one is added, so the delete button is dropped and only save
					// remains.
					if (responseStr!=null&&!responseStr.equals("")) {
						cjHead.setTitle("修改"+listParam.getTitle());
						response.setResponse(responseStr);
					}else {
						cjHead.setTitle(listParam.getTitle());
						response=BZFunction.getAddResponse(table);
						cjToolBar.setBtnNames(new String[]{"保存"});
					}
					// Rows are bound only when the response has a row; next() moves onto that
					// first row before the rows read it.
					if (response != null && response.next()) {
						cjRow.setData(
								InfoMod.this,
								table,
								null,
								R.layout.cj_personaldata_item,
								new int[] { R.id.personalItem,
										R.id.personalItem_detail });
						cjRow.refresh(response);
					} 
					setListener();
				}
				break;
			default:
				break;
			}
		}
	};

	// 任务切换开关
	private String[] taskSwitch ={ "savedata", "loaddata" };

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cjrow);
		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjHead.setOnBackListener(new ButtonClick() {
			public boolean onClick(int index) {
				finish();
				return true;
			}
		});
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(btnstra);
		if (btnstra.length==1) {
			cjToolBar.setBtnpics(new int[]{R.drawable.cj_all_btn2});
		}else if (btnstra.length==2) {
			cjToolBar.setBtnpics(new int[]{R.drawable.cj_all_btn1,R.drawable.cj_all_btn1});
		}
		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjToolBar.setOnClickListener(doToolbarAction());
		focus_label = (TextView)findViewById(R.id.focus_label);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
		}
		// listParam must have been put in the extras under "listParam", otherwise it is still null
		// here.
		if (listParam.getModFunNo() < 0) {// 未指定功能号时使用默认功能号
			listParam.setQryFunNo(204012);
			listParam.setModFunNo(204011);
			listParam.setTitle("-1");
		}
		// The spinner stays up until Task.onPostExecute dismisses it.
		ProgressDialogUtil.showProgressDialog(this,"",getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
		new Task().execute(new String[]{taskSwitch[1]});
	}

	private void setListener(){
		cjRow.setCJRowListener(new CJRowListener() {
			public boolean seedAction(int location, Field field, Object obj) {
				return false;
			}
			public boolean activityAction(Field field, Object obj) {
				return false;
			}
		});
		focus_label.setFocusable(true);
        focus_label.setFocusableInTouchMode(true);
        focus_label.requestFocus();
		
	}
	/**
	 * Request code 9 brings back one field's value, which is written into that field's row; result
	 * code 101 passes the current record on to this activity's caller as result 5.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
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
		if (resultCode==100) {
			
		}else if (resultCode==101) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("response", response.toString());
			bundle.putSerializable("listParam", listParam);
			bundle.putSerializable("table", table);
			intent.putExtras(bundle);
			setResult(5, intent);
			finish();
		}
	}

	private ButtonClick doToolbarAction() {
		return new ButtonClick() {

			public boolean onClick(int checkIndex) {
				boolean flag = true;
				if (checkIndex == 0) {// 保存
					flag = doSave();
				} else if (checkIndex == 1) {// 删除
					flag = doDel();
				}
				return flag;
			}
			// Substring match on the function number: the leading comma means a real match starts
			// at index 1 or later, so 203019 gives 1 > 0 and is special, while an unlisted number
			// gives -1; a flag below -1 is also special.
			private boolean isSpecial(){
				return (",203019,202007".indexOf(listParam.getModFunNo()+"") >0 || (listParam.getFlag()<-1));
			}
			// Special functions return result 6 at once and report false; others only open the
			// confirmation dialog and report true.
			private boolean doDel() {
				boolean flag = true;
				if (isSpecial()) {// 特殊功能不支持删除，直接返回
					forword(6);
					flag = false;
				}else {
					ActivityUtil.showDialog(InfoMod.this,"此操作不可回退，您确定删除吗?");
				}
				return flag;
			}

			// Always reports false; special functions return result 7 without submitting, others
			// start the save task.
			private boolean doSave() {
				if (isSpecial()) {// 特殊功能不提交，直接返回
					forword(7);
				} else {// 要提交修改的
					ProgressDialogUtil.showProgressDialog(InfoMod.this,"",getString(R.string.loading),ProgressDialog.STYLE_SPINNER);
					new Task().execute(new String[]{taskSwitch[0]});
				}
				return false;
			}
		};
	}

	/**
	 * A new instance serves each run: doInBackground records the task flag and fills bundle, and
	 * onPostExecute reads both on the UI thread to pick the handler message.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";// 执行什么任务标识
		private Bundle bundle = new Bundle(); // 声明Bundle对象

		@Override
		protected Void doInBackground(String... task) {
			taskFlag = task[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ARRequest request = new ARRequest();
				// Validation stops at the first visible, non-nullable field whose value is null or
				// blank; a field labelled X yields err_no -1 and "X不能为空" without calling the
				// server.
				List<Field> filedList = table.getFieldList();
				for (Field field : filedList) {
					request.setFunctionNo(listParam.getModFunNo());
					String fieldValue=response.getValue(field.getFieldName());
					if (!field.isNullable() && field.canShow()&&(fieldValue==null||fieldValue.trim().equals(""))) {
						bundle.putInt("err_no", -1);
						bundle.putString("err_info", field.getLabel()+"不能为空");
						return null;
					}
					// These ids come from the cache rather than the record: names ending in
					// _company_id take i_company_id, names ending in mod_user_id take i_user_id.
					if (field.getFieldName().endsWith("_company_id")) {
						fieldValue=CacheManager.getValue("i_company_id");
					}else if(field.getFieldName().endsWith("mod_user_id")){
						fieldValue=CacheManager.getValue("i_user_id");
					}
					// 功能 102080 使用当前登录用户的 i_user_id
					if(listParam.getModFunNo()==102080&&(field.getFieldName().endsWith("i_user_id"))){
						fieldValue=CacheManager.getValue("i_user_id");
					}
					request.setParam(field.getFieldName(),fieldValue);
				}
				// On success err_info is the value at row 0, column 1 of the reply, otherwise the
				// reply's error message.
				ARResponse arResponse = ARCorrespond
						.mod(InfoMod.this, request);
				bundle.putInt("err_no", arResponse.getErroNo());
				if (arResponse.getErroNo() == 0) {
					bundle.putString("err_info",
							arResponse.getValue(0, 1));
				} else {
					bundle.putString("err_info", arResponse.getErrorMsg());
				}
				return null;
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				// Load mode only fills table; the rows are built later in handler message 1.
				table = BZFunction.fn100007getTable(InfoMod.this,listParam.getModFunNo());
			}
			return null;
		}
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				mHandler.sendEmptyMessage(1);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}

	}

	/**
	 * Packs the record as text, listParam and table into the result intent under result_id and
	 * closes; this class uses 6 for delete on special functions and 7 for a finished or skipped
	 * save.
	 */
	private void forword(int result_id) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("response", response.toString());
		bundle.putSerializable("listParam", listParam);
		bundle.putSerializable("table", table);
		intent.putExtras(bundle);
		setResult(result_id, intent);
		finish();
	}
}
