/*
 * Creates a stock-count record for one item in one storage. On start, a background Task loads the
 * form's table definition and a blank row for function 204047. It fills in a generated record
 * name, the cached storage and empty counts, and the handler then binds all this to the CJRow form
 * and attaches its listeners. Picking an item, from the list or by barcode, comes back through
 * onActivityResult, which stores the book quantities. The save button validates the form and asks
 * for confirmation. Only the dialog's result runs the save Task, and a successful save opens this
 * screen again for the next record.
 */
package com.eltalor.platform.inv;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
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
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.Date;

/**
 * 盘点单
 * 
 */
public class IKInvCheckAdd extends CJActivity implements View.OnClickListener {

	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private ImageView goBack;
	private ImageView goNavigaterFinder;
	private TextView titleTv;
	private TextView item_quantity_info;

	/**
	 * Filled by validOrderInfo inside doSave and read by the save Task on its background thread,
	 * so it must be complete before the task starts.
	 */
	private ARRequest postRequest;
	/**
	 * Computed by the load Task from the cached counter; it is written back to the cache only
	 * after a successful save.
	 */
	private int seq_no = 0;
	/**
	 * Both objects are replaced on the background thread by the load Task; the handler reads them
	 * only after that task has finished.
	 */
	private Table mainTable = new Table();
	private ARResponse mainResponse = new ARResponse();
	/**
	 * Used both to fetch the table definition and as the function number of the add request.
	 */
	int mainTableAddFunctionNo = 204047; // 盘点单的功能号
	// 基本信息
	ListParam listParam = new ListParam();

	// task
	private Handler mHandler = new Handler() {

		// Message 0 arrives after loading and message 1 after saving; both are sent from the
		// Task's onPostExecute.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mainResponse != null) {
					// The form is bound only when the loaded response has a first row, but
					// listeners are attached in every case.
					if (mainResponse.next()) {
						cjRow.setData(IKInvCheckAdd.this, mainTable, null, R.layout.cj_personaldata_item, 
								new int[] { R.id.personalItem, R.id.personalItem_detail });
						cjRow.refresh(mainTable, mainResponse);
					}
				}
				setListener();
				break;
			case 1: // 保存结果
				// A zero error number opens a fresh screen for the next record; any other number
				// shows the server's message.
				if (msg.getData().getInt(IConfig.err_no) == 0) {
					doNewOrderAdd();
				} else {
					CJDialog.toast(IKInvCheckAdd.this, msg.getData().getString(IConfig.err_info));
				}
				ProgressDialogUtil.dismissProgressDialog();
				break;
			}
		}
	};
	/**
	 * Book values of the picked item, set by doUpateNewRowData and compared with the counted
	 * values when the user saves.
	 */
	private String i_item_id = "";
	private double i_quantity = 0;				//账面正常数量
	private double i_bad_quantity = 0;				//账面报废数量
	private String i_unit_id = "";				//默认单位
	ButtonClick toolbarClickListener = new ButtonClick() {
		// The toolbar has a single button, so position 0 is the save action.
		public boolean onClick(int positon) {
			if (positon == 0) {// 保存
				// This local request is used only to run validation; doSave builds the request
				// that is actually sent.
				ARRequest postRequest = new ARRequest();
				if (validOrderInfo(postRequest)) {
					String info = "";
					
					// The difference is counted minus book, so a positive value is a surplus and a
					// negative value a shortage. For example, counted 12 and book 10 give a
					// surplus of 2, while counted 8 gives -2, shown as a shortage of 2. Both
					// operands and the difference go through decimalFormatFloat with
					// IConfig.i_scale.
					double pangdian_quantity = StringUtil.parseDouble(mainResponse.getValue("i_quantity"));
					pangdian_quantity = StringUtil.decimalFormatFloat(pangdian_quantity, IConfig.i_scale);
					pangdian_quantity -= i_quantity;
					pangdian_quantity  = StringUtil.decimalFormatFloat(pangdian_quantity, IConfig.i_scale);
					if(pangdian_quantity > 0){
						info += "正常数量盘盈:"+ pangdian_quantity + "(" + i_unit_id + ")";
					}else if(pangdian_quantity < 0){
						info += "\n正常数量盘亏:"+ (-pangdian_quantity) + "(" + i_unit_id + ")";
					}
					
					pangdian_quantity = mainResponse.getIntValue("i_bad_quantity");
					pangdian_quantity -= i_bad_quantity;
					pangdian_quantity  = StringUtil.decimalFormatFloat(pangdian_quantity, IConfig.i_scale);
					if(pangdian_quantity > 0){
						info += "\n报废数量盘盈:"+ pangdian_quantity + "(" + i_unit_id + ")";
					}else if(pangdian_quantity < 0){
						info += "\n报废数量盘亏:"+ (-pangdian_quantity) + "(" + i_unit_id + ")";
					}
					
					// The question is always appended, so when nothing differs the dialog shows
					// only the question.
					info += "\n\n您确认盘点是否正确？";
					
					// Uses request code 3; the button choice comes back in onActivityResult, where
					// result 101 runs doSave and 100 does nothing.
					ActivityUtil.showDialog(IKInvCheckAdd.this, 3, "确认提示", info, new String[] { "取  消", "保  存" });
				}
			}
			return true;
		}
	};
	
	/**
	 * Index 0 selects loading and index 1 saving; Task compares these names case-insensitively.
	 */
	private String taskSwitch[] = { "loadingInitData", "doSave" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_inv_move_add);
		// Starts the load Task before initView runs; its onPostExecute and handler message run on
		// the main thread only after onCreate returns, so the views already exist.
		getParam();
		initView();
	}

	/*
	 * 从上一个Activity传递参数
	 */
	private void getParam() {
		// 1.获取要显示的数据内容
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// listParam keeps its empty default unless the extra is really a ListParam.
			Object obj = bundle.get("listParam");// 页面中传递进来的参数
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
		}
		// 2.加载初始化数据
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), ProgressDialog.STYLE_SPINNER);
		new Task().execute(taskSwitch[0]);
	}

	/**
	 * 初始化控件信息
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(this);
		goNavigaterFinder.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.NavigaterTitle);
		titleTv.setText("创建盘点单");
		
		item_quantity_info = (TextView) findViewById(R.id.item_quantity_info);
		
		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(new String[] { "保  存" });
		cjToolBar.setOnClickListener(toolbarClickListener);
		
	}

	/**
	 * 数据初始化完后，设置数据内容style及点击事件处理
	 */
	private void setListener() {
		// 设置自定义视图
		cjRow.setViewBinder(new ViewBinder() {
			// Called for each field; only the i_item_id row is customised, and returning true for
			// it tells CJRow not to fill that row itself.
			public boolean setViewValue(View view, Object data, int positon, String textRepresentation) {
				boolean result = false;
				if (textRepresentation.equals("i_item_id")) {
					// The row is given a fixed height of 50dp so the added select/scan layout
					// fits.
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, SystemUtil.dip2px(IKInvCheckAdd.this, 50)));
					// 动态添加控件
					View v = view.findViewById(R.id.personalItem_detail);
					v.setVisibility(View.GONE);
					((RelativeLayout) view).addView(ActivityUtil.getRowLayout(IKInvCheckAdd.this, v, R.layout.ik_item_select_codebar));

					// 拿到控件的实例，并设置其点击事件处理相关
					Button select_button = (Button) view.findViewById(R.id.select_button);
					// The button keeps its layout text until the row holds a non-empty value, such
					// as the item name set after a pick.
					if (!"".equals(data)) {
						select_button.setText(data.toString());
					}
					select_button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							// updateDefaultStorageId also copies the storage into the cache; the
							// item list opens only when a storage is chosen, under request code 9.
							if (updateDefaultStorageId()) {
								ActivityUtil.startActivityForResult(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".inv.IKInvItemsInfo", false, bundle, 9);
							} else {
								CJDialog.toast(IKInvCheckAdd.this, "请选择客户名称及仓库名称。");
							}
						}
					});
					Button scan_button = (Button) view.findViewById(R.id.scan_button);
					scan_button.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							if (updateDefaultStorageId()) {
								Bundle bundle = new Bundle();
								Field field = mainTable.getField("i_company_id");
								bundle.putString("value", "");
								bundle.putSerializable("field", field);
								// The scanner is opened with request code 8 and the company field.
								// Its result comes back with result code 1, and the scanned code
								// is then looked up in the inventory.
								ActivityUtil.startActivityForResult(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle, 8);
							} else {
								CJDialog.toast(IKInvCheckAdd.this, "请选择客户名称及仓库名称。");
							}
						}
					});
					 
					// 必须为true
					result = true;
				}
				return result;
			}
		});

		// 设置CJRow行 点击事件处理
		cjRow.setCJRowListener(new CJRowListener() {

			// Tapping the item row opens the same item list as the select button; true marks the
			// tap as handled.
			public boolean activityAction(Field field, Object obj) {
				boolean result = false;
				
				if (field.getFieldName().equals("i_item_id")) {
					Bundle bundle = new Bundle();
					if (updateDefaultStorageId()) {
						ActivityUtil.startActivityForResult(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".inv.IKInvItemsInfo", false, bundle, 9);
					} else {
						CJDialog.toast(IKInvCheckAdd.this, "请选择客户名称及仓库名称。");
					}
					result = true;
				}
				
				return result;
			}

			public boolean seedAction(int position, Field field, Object obj) {
				// Returning false leaves every other row action to CJRow.
				return false;
			}

		});
	}

	/**
	 * The back arrow goes through the same unsaved-data check as the hardware back key.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NavigaterBack:
			goBackEnsure();
			break;
		case R.id.NavigaterShoppingCar:
			// ---跳转之前，保存状态
			Bundle boundle = new Bundle();
			boundle.putSerializable("listParam", listParam);
			ActivityUtil.startActivityForResult(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".iking.InfoAdd", false, boundle, 9);
			break;
		case R.id.NavigaterFinder:
			ActivityUtil.startActivity(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".om.IKOmDraftList", false);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// 3/101 is "save" from the confirm dialog and 3/100 is "cancel". Any other result code 101
		// closes the screen.
		if (requestCode == 3 && resultCode == 101) { 
			doSave();
		} else  if (!(requestCode == 3 && resultCode == 100)) { 
			if (resultCode == 101) {
				finish();
			}

			if (data != null) {
				// Result code 1 returns a field and a response; the value is read from the first
				// row under that field's name.
				if (resultCode == 1) {// 带回对应的选择框的数据信息
					Bundle bundleRes = data.getExtras();
					Field field = (Field) bundleRes.getSerializable("field");
					String key = field.getFieldName();
					ARResponse arResponse = new ARResponse();
					arResponse.setResponse(data.getExtras().getString("response"));
					String keyValue = "";
					if (arResponse.next()) {
						keyValue = arResponse.getValue(key);
					}
					// A new storage makes earlier counts meaningless, so the entered quantities
					// and the picked item are cleared first.
					if (field.getFieldName().equalsIgnoreCase("i_storage_id")) {
						resetMainResponse();
						cjRow.setValue("i_item_id", "");
					}
					cjRow.setValue(key, keyValue);
					
					// For a scan, keyValue is the barcode. A matching inventory row records the
					// book values and shows the item name; otherwise a toast names the current
					// storage.
					if(requestCode == 8){
						ARResponse arHandResponse = BZFunction.getInvResponseByBarCode(this, keyValue);
						
						if (arHandResponse.getRowNum() > 0) {
							doUpateNewRowData(arHandResponse);
							cjRow.setValue("i_item_id", arHandResponse.getValue("i_item_name"));
						} else {
							CJDialog.toast(this, BZFunction.getCurrStorageName(this) + "库存中没有找到对应的商品。");
						}
					}
				} else if (resultCode == 5) {
					// Result code 5 carries the chosen item's row, with id, book quantities, unit
					// and name.
					String strResponse = data.getExtras().getString("response");
					ARResponse infoResponse = new ARResponse();
					infoResponse.setResponse(strResponse);
					doUpateNewRowData(infoResponse);
					CJLog.d(mainResponse.toString());
					cjRow.setValue("i_item_id", infoResponse.getValue("i_item_name"));
				}
			}
		}
	}
	
	/**
	 * Clears the counted normal quantity, sets the counted scrap quantity to 0 and empties the
	 * book-quantity text.
	 */
	private void resetMainResponse() {
		mainResponse.update(0, "i_quantity", "");
		mainResponse.update(0, "i_bad_quantity", "0");
		item_quantity_info.setText("");
	}

	/**
	 * Only the first row is used. The counts are reset so values entered for the previous item
	 * don't carry over. Listeners are attached again after each refresh, as in the handler.
	 */
	private void doUpateNewRowData(ARResponse infoResponse) {
		if (infoResponse.next()) {
			resetMainResponse();
			
			i_item_id = infoResponse.getValue("i_id");
			i_quantity = StringUtil.decimalFormatFloat(StringUtil.parseDouble(infoResponse.getValue("i_quantity")), IConfig.i_scale);
			i_bad_quantity = StringUtil.decimalFormatFloat(StringUtil.parseDouble(infoResponse.getValue("i_bad_quantity")), IConfig.i_scale);
			
			System.out.println(infoResponse);
			System.out.println(infoResponse.getValue("i_bad_quantity"));
			
			// The unit is read from the column "i_unit_id_", with its trailing underscore.
			i_unit_id = infoResponse.getValue("i_unit_id_");
			
			item_quantity_info.setText(
						"\n商 品 名 称："+infoResponse.getValue("i_item_name")+
						"\n账面正常数量："+i_quantity + i_unit_id +
						"\n账面报废数量："+i_bad_quantity + i_unit_id
			);
			
			cjRow.refresh(mainTable, mainResponse);
			setListener();
		}

	}

	// 刷新表单显示
	private void doUpdatePoOrderMoney() {
		cjRow.refresh(mainTable, mainResponse);
		setListener();
	}

	/**
	 * The save Task starts only after validation succeeds, because the Task sends postRequest as
	 * validOrderInfo left it.
	 */
	private void doSave() {
		// 请求服务器数据
		postRequest = new ARRequest();
		if (validOrderInfo(postRequest)) {
			// ---在方法中填充数据后执行保存操作
			ProgressDialogUtil.showProgressDialog(IKInvCheckAdd.this, "", getString(R.string.loading), ProgressDialog.STYLE_SPINNER);
			new Task().execute(taskSwitch[1]);
		}
	}

	// 必填内容验证
	private boolean validOrderInfo(ARRequest ARRequest) {
		// 将请求方法加入到ArRequest对象中
		for (Field field : mainTable.getFieldList()) {	
			// ---功能号
			ARRequest.setFunctionNo(mainTableAddFunctionNo);
			String fieldValue = mainResponse.getValue(field.getFieldName());
	
			if (field.getFieldName().endsWith("_company_id")) {
				fieldValue = CacheManager.getValue("i_company_id");
			} else if (!field.isNullable() && field.canShow() && (fieldValue == null || fieldValue.trim().equals(""))) {
				// ---验证表单必填数据
				CJDialog.toast(IKInvCheckAdd.this, field.getLabel() + "不能为空。");
				return false;
			} else if (field.getFieldName().endsWith("_user_id")) {
				if (fieldValue == null || fieldValue.equals("")) {
					fieldValue = CacheManager.getValue("i_user_id");
				}
			} else if (field.getFieldName().endsWith("i_item_id")) {
				fieldValue = i_item_id;
			}
			
			// 验证小数类型数据
			double qt = StringUtil.parseDouble(mainResponse.getValue("i_quantity"));
			if( qt < 0){
				CJDialog.toast(IKInvCheckAdd.this, "盘点的正常数量不于0。");
				return false;
			}
			qt = StringUtil.parseDouble(mainResponse.getValue("i_bad_quantity"));
			if( qt < 0){
				CJDialog.toast(IKInvCheckAdd.this, "盘点的报废数量不小于0。");
				return false;
			}
			ARRequest.setParam(field.getFieldName(), fieldValue);
		}
		// ---成功提交 返回true
		return true;
	}

	/*
	 * 异步请求获取数据库数据
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		/**
		 * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
		 * background work completes.
		 */
		String taskFlag = "";
		// ---用于传递消息的Bundle
		private Bundle bundle = new Bundle();

		protected Void doInBackground(String... params) {
			// ---参数
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ARRequest ARRequest = new ARRequest();
				ARRequest.setFunctionNo(mainTableAddFunctionNo);

				// The table and blank row are replaced here, off the UI thread.
				mainTable = BZFunction.fn100007getTable(IKInvCheckAdd.this, mainTableAddFunctionNo);
				mainResponse = BZFunction.getAddResponse(mainTable);
				
				//生成流水号           
				seq_no = CacheManager.getIntValue("inv_seq_no") + 1; 
				// Turns a next value of 0 into 1, which happens when the cached counter is -1.
				if(seq_no == 0) seq_no += 1;
				// Adding 1000 to the last three digits and cutting characters 1 to 3 pads to three
				// digits: seq_no 7 gives "1007" and then "007", 42 gives "042", 9023 gives "1023"
				// and then "023".
				String strSeq = (seq_no % 1000 + 1000) + "";
				strSeq = strSeq.substring(1, 4);

				// The record name is the formatted current date, then "10", then the three-digit
				// sequence.
				mainResponse.update(0, "i_in_out_name" ,StringUtil.formatSimpleDate(new Date())+"10"+ strSeq);
				
				mainResponse.update(0, "i_storage_id", CacheManager.getValue("i_storage_id"));
				
				mainResponse.update(0, "i_quantity", "");
				mainResponse.update(0, "i_bad_quantity", "0");

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				postRequest.setParam("i_item_id", i_item_id);
				postRequest.flag = 2L;
				
				ARResponse arResponseSaleExeplus = ARCorrespond.add(IKInvCheckAdd.this, postRequest);
				// Only a successful save stores seq_no, so a failed save reuses the same number
				// next time.
				if (arResponseSaleExeplus.getErroNo() == 0) { // 提交成功
					CacheManager.setValue("inv_seq_no", seq_no + "");
					
					bundle.putInt(IConfig.err_no, 0);
					ActivityUtil.putBundleInfo(bundle);
				} else {
					bundle.putInt("err_no", -1);
					bundle.putString("err_info", arResponseSaleExeplus.getErrorMsg());
				}
			}
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Passes the result to the handler by task type and dismisses the progress dialog; the
		 * handler's save branch dismisses it too.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ActivityUtil.sendMessage(mHandler, 1, bundle);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation when an item is picked; other keys keep their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackEnsure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 点击返回键时，有未提交数据则先确认
	private void goBackEnsure() {
			ARResponse response = mainResponse;
			if (response.getValue(0, "i_item_id").length() > 0) {
				ActivityUtil.showDialog(IKInvCheckAdd.this, "有未提交数据，您确定返回吗？");
			} else {
				finish();
			}
	}

	/**
	 * The storage is cached first, so the new screen's load Task fills in the same storage.
	 */
	private void doNewOrderAdd() {
		// ---如果默认仓库有变化，则更新
		updateDefaultStorageId();
		ActivityUtil.startActivity(IKInvCheckAdd.this, ConfigData.PACKAGENAME + ".inv.IKInvCheckAdd", true);
	}

	/**
	 * The storage from row 0 is written to the cache even when empty; the method returns true only
	 * for a non-empty value.
	 */
	private boolean updateDefaultStorageId() {
		String defalut_storage_id = mainResponse.getValue(0, "i_storage_id");
		// ---更新默认仓库ID
		CacheManager.setValue("i_storage_id", defalut_storage_id);
		
		return !(defalut_storage_id == null || defalut_storage_id.equals(""));
	}
}
