/*
 * Builds a new purchase order on one screen: a header record (mainTable and mainResponse) shown in
 * two CJRow widgets, and a list of item rows (detailResponse) shown in a CJSharpList. getParam
 * starts the background Task "loadCJrow", which loads the header table and a blank record. Handler
 * message 1 then binds the rows and starts "loadingInitData", whose result, as message 0, sets up
 * the list columns. Item rows arrive through onActivityResult from pickers, barcode scans,
 * templates and edit screens, and each change recomputes the totals in doUpdatePoOrderMoney.
 * Submitting validates the order, may ask whether it is paid, then runs "doSave", which posts the
 * header and then each item row and reports back as message 2.
 */
package com.eltalor.platform.po;

import android.content.Intent;
import android.graphics.Paint;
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
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.InfoManager;
import com.eltalor.platform.iking.buz.ItemManager;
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
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.io.Serializable;
import java.util.Date;

/**
 * View clicks from the navigation bar images come here; the two toolbars use their own ButtonClick
 * listeners below.
 */
public class IKPoOrderAdd extends CJActivity implements View.OnClickListener {
	private ImageView goBack; 
	private ImageView goNavigaterFinder;
	private TextView titleTv;
	
	private CJRow cjRow,cjrow_money;
	private CJToolBar cjToolBar,mdtoolbar;
	/**
	 * Set in the loadCJrow task to the cached po_seq_no plus one; its last three digits end the
	 * generated order name, and it is cached again after a successful submit or a draft, so the
	 * next order gets the next number.
	 */
	private int seq_no = 0 ; //当前单据序号
	
	/**
	 * Loaded in the loadingInitData task from listParam's modify function number, and used for
	 * blank item rows, list columns and the edit screen; the add structure is fetched lazily in
	 * doSave the first time it is empty.
	 */
	private Table detailModTable = new Table(); // 修改用表结构
	private Table detailAddTable = new Table(); // 新增用表结构
	
	private ARResponse detailResponse = new ARResponse(); // 从表详细
	/**
	 * Filled once per order, before doSave deletes posted rows one at a time, so the printer
	 * screen still receives every row.
	 */
	private ARResponse detailResponseClone = new ARResponse(); // 提交前的从表副本，用于打印
	
	private Table mainTable = new Table();// 采购单主表结构
	private ARResponse mainResponse = new ARResponse();// 采购单主表详细
	/**
	 * Empty means the header has not been added yet; doSave fills it from the server reply and
	 * reuses it on a later submit, and doNewOrderAdd clears it.
	 */
	private String i_order_id = ""; //采购单主表ID
	private String i_vendor_id ; //商品供应商	
	/**
	 * Set to 1 or 0 by the submit button or the payment dialog result, then sent as the i_is_pay
	 * parameter of the header request.
	 */
	private int i_is_pay = 0;  //供应商是否已付款
	
	int mainTableAddFunctionNo = 202004; //采购单新增 functionNo 
	
	/**
	 * Replaced by the "listParam" extra when one is passed; its rowno is set when a list row is
	 * tapped and read when the edit or delete result returns.
	 */
	ListParam listParam = new ListParam();

	private TextView focus_label;
	private CJSharpList orderqueryList;


	/**
	 * Column names and matching view ids built by loadingInitData; the right-hand arrays point to
	 * the same arrays and the left-hand ones stay empty.
	 */
	private String[] mFrom = new String[0];
	private int[] mTo = new int[0];
	
	String[] mleftfrom = new String[0];
	int[] mleftto = new int[0];
	String[] mrightfrom = new String[0];
	int[] mrightto = new int[0];
	
	/**
	 * Number of shown item columns; it also picks the row layout as an offset from
	 * ik_sharplis_flexible_item_01.
	 */
	int item_count = 0;
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;

	/**
	 * Keys for Task: index 0 loads the item structure, 1 loads the header structure and a blank
	 * record, 2 submits; they are compared ignoring case.
	 */
	private String[] taskSwitch = {"loadingInitData", "loadCJrow", "doSave"};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getParam starts the first task before initView runs, but onPostExecute runs on this same
		// main thread, so it cannot run until onCreate has returned and the views are found.
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_order_add);	
		getParam();
		initView();
	}

	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if(obj instanceof ListParam){
				listParam = (ListParam)obj;
			}			
		}
		
		
		// With no usable listParam, or one whose modify function number is negative, fixed
		// function numbers, a flag and a title are filled in.
		if(listParam == null || listParam.getModFunNo() < 0 ){
			listParam.setAddFunNo(202007);
			listParam.setModFunNo(202007);
			listParam.setQryFunNo(202009);
			listParam.setFlag(-2L);
			listParam.setTitle("采购单明细");
		}
		
		
		// Dismissed in Task.onPostExecute when the loadCJrow task ends.
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		new Task().execute(taskSwitch[1]);
		
	}

	private void initView() {
		
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		
		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.NavigaterTitle);
		titleTv.setText("创建商品采购单");
		
		cjRow = (CJRow)findViewById(R.id.cjrow);		
		cjrow_money = (CJRow)findViewById(R.id.cjrow_money);
		
		cjToolBar = (CJToolBar)findViewById(R.id.cjtoolbar);		
		// Button indexes 0, 1 and 2 map to submit, draft and reset in toolbarClickListener.
		cjToolBar.setBtnNames(new String[]{"提  交","挂  单", "重  置" });		
		cjToolBar.setOnClickListener(toolbarClickListener);
		
		mdtoolbar = (CJToolBar)findViewById(R.id.mdtoolbar);		
		// Index 0 opens the template list with request code 2; any other index saves the current
		// items as a template.
		mdtoolbar.setBtnNames(new String[]{"调用模板","存为模板" });
		mdtoolbar.setBtnpics(new int[]{R.drawable.cj_all_btn14,R.drawable.cj_all_btn14});
		mdtoolbar.setOnClickListener(mdToolbarClickListener);
		
		focus_label = (TextView)findViewById(R.id.focus_label);
		
		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
	}

	/**
	 * Re-run after every header refresh, from handler message 1 and from doUpdatePoOrderMoney.
	 */
	private void setListener() {
		cjRow.setViewBinder(new ViewBinder() {
			
			@Override
			public boolean setViewValue(View view, Object data, int position,
					String from) {
				
				// Only the i_company_id row, which the loadCJrow task relabels and makes shown, is
				// customised: its detail text is hidden and select and scan buttons are added.
				if(from.equals("i_company_id")){
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, SystemUtil.dip2px(IKPoOrderAdd.this,50)));
					View v = view.findViewById(R.id.personalItem_detail);
					v.setVisibility(8);// 名称不需要显示
					((RelativeLayout)view).addView(ActivityUtil.getRowLayout(IKPoOrderAdd.this, v,	R.layout.ik_item_select));
					
					Button select_button = (Button)view.findViewById(R.id.select_button);
					Button scan_button = (Button)view.findViewById(R.id.scan_button);
					
					select_button.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {						
							Bundle bundle = new Bundle();
							// updateDefaultStorageId caches the storage and vendor ids that the
							// picker and the barcode lookup read back from CacheManager; both
							// buttons refuse to open until a storage is chosen.
							if(updateDefaultStorageId() ){
								ActivityUtil.startActivityForResult(IKPoOrderAdd.this,ConfigData.PACKAGENAME + ".po.IKPoItemsInfo", false, bundle, 9);
							}else {
								CJDialog.toast(IKPoOrderAdd.this, "请选择仓库名称。");
							}
						}
					});
					
					scan_button.setOnClickListener( new View.OnClickListener(){

						@Override
						public void onClick(View v) {
							if(updateDefaultStorageId() ){
								Bundle bundle = new Bundle();		
								Field field = mainTable.getField("i_company_id");
								bundle.putString("value", "");
								bundle.putSerializable("field", field);
								// The scanner's result returns with request code 8, and its text
								// is then looked up as a barcode.
								ActivityUtil.startActivityForResult(IKPoOrderAdd.this, ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle, 8);
								
							}else {
								CJDialog.toast(IKPoOrderAdd.this, "请选择仓库名称。");
							}
						}
					});
					
					return true;
				}
				return false;
			}
		});
		
		// Both callbacks return false and do no work.
		cjRow.setCJRowListener(new CJRowListener() {
			
			@Override
			public boolean seedAction(int location, Field field, Object obj) {
				return false;
			}
			
			@Override
			public boolean activityAction(Field field, Object obj) {
				return false;
			}
		});
		
		// The label takes focus and later shows either the shopping hint or the running totals.
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();	
		focus_label.setText(IConfig.g_shopping_car_info);
	}
	
	/**
	 * 事件监听
	 * */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NavigaterBack:			
			goBackEnsure(); //goBack.			
			break;
		case R.id.NavigaterShoppingCar:
			Bundle bundle = new Bundle();
			bundle.putSerializable("listParam", listParam);
			ActivityUtil.startActivityForResult(IKPoOrderAdd.this,
					ConfigData.PACKAGENAME + ".iking.InfoAdd", false, bundle, 9);
			break;
		// Opens the list of locally stored drafts that doDraft writes.
		case R.id.NavigaterFinder:
			ActivityUtil.startActivity(this, ConfigData.PACKAGENAME + ".po.IKPoDraftList", false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);		
		
		if (requestCode == 2) {// 模板确认选择
			// An empty vendor on the header is replaced by the template's infoid, so a template
			// can also set the vendor.
			String vendorId = mainResponse.getValue(0, "i_vendor_id"); //用于判断是否是制定商家下的
			if (data != null && data.getExtras() != null) {
				String responseStr = data.getExtras().getString("response");
				ARResponse addResponse = new ARResponse();
				addResponse.setResponse(responseStr);
				
				if(vendorId.equals("") ){
					vendorId = addResponse.getValue(0, "infoid");
					mainResponse.update(0, "i_vendor_id", vendorId );
				}
				CacheManager.setValue("i_vendor_id", vendorId);
				String ids = addResponse.getValue(0, "details");
				String storageId = mainResponse.getValue(0, "i_storage_id");
				CacheManager.setValue("i_storage_id", storageId);
				// The template's item ids are rebuilt into rows for the cached vendor and storage,
				// then appended like picked items.
				addResponse = ItemManager.getPoTemplate(this ,ids, vendorId, storageId );
				doUpateNewRowData(addResponse);
			}
		} else if (requestCode == 3 && resultCode == 101) { //已付款
			i_is_pay = 1;
			doSave();
		} else if (requestCode == 3 && resultCode == 100) { //未付款
			i_is_pay = 0;
			doSave();
		}else {
			// A 101 result from any request other than 3 closes the screen.
			if(resultCode == 101){
				finish();
			}
			
			if (data != null) {
				if (resultCode == 1) { // 成功返回数据
					// The child reports which field it served; the value comes from that column of
					// the first returned row, or stays empty when no row came back.
					String name = ((Field) data.getExtras().getSerializable(
							"field")).getFieldName();
					String responseStr = data.getExtras().getString("response");
					ARResponse response = new ARResponse();
					response.setResponse(responseStr);
					String content = "";
					if (response.next()) {
						content = response.getValue(name);
					}
					// Code 9 writes the value into the header row, while code 8 treats it as a
					// barcode and appends the matching stock item rows.
					if (requestCode == 9) {
						cjRow.setValue(name, content);						
					} else if (requestCode == 8) {// 扫描二维码返回BARCODE
							ARResponse addResponse = BZFunction.getPoResponseByBarCode(this, content);
						if(addResponse.getRowNum() > 0){
							doUpateNewRowData(addResponse);
						}else {
							CJDialog.toast(this, BZFunction.getCurrStorageName(this)
									+ "库存中没有找到" + BZFunction.getCurrVendorName(this) +"的对应的商品。");
						}
					}
				} else if (resultCode == 5) {// 新增商品返回
					// Result 5 returns new item rows that are appended with count 1.
					String responseStr = data.getExtras().getString("response");					
					ARResponse addResponse = new ARResponse();
					addResponse.setResponse(responseStr);
					doUpateNewRowData(addResponse);
					
				} else if (resultCode == 7) {// 从表修改后返回
					// Result 5 was an add; result 7 returns the edited record for the row stored
					// in listParam.rowno, and every field of the returned table is copied into
					// that row.
					ARResponse newResponse = new ARResponse();
					Table table = new Table();
					String responseStr = data.getExtras().getString("response");
					newResponse.setResponse(responseStr);
					Serializable obj = data.getExtras().getSerializable("table");
					if(obj instanceof Table){
						table = (Table)obj;
					}
					if (newResponse.next()) {
	
						for (Field field : table.getFieldList()) {
							String value = newResponse.getValue(field.getFieldName());
							// For id fields, the display name is found by matching column 0 of the
							// field's enumeration list and taking column 1, and it is written to
							// the "<name>_" column; an unmatched id gives an empty name.
							if (field.getFieldName().endsWith("_id")) {// 有ID必有Name
								String value_ = "";
								ARResponse responsed = BZFunction.getEnumeration(this, field.getFunctionNo());
								while (responsed.next()) {
									if (responsed.getValue(0).equals(value)) {
										value_ = responsed.getValue(1);
										break;
									}
								}
								detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex(field.getFieldName() + "_"), value_);
							}
							detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex(field.getFieldName()), value);
						}// end 替换新加数据
	
						// 更新 i_price i_count 字段, 若是负数转为正数
						double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_price")), IConfig.i_scale);
						double i_count = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_count")), IConfig.i_scale);										
						// A price of -2.5 with a count of 4 becomes 2.5 and 4, so the row money is
						// 10 formatted to i_scale.
						if(i_price < 0)
							i_price = -i_price;
						if(i_count < 0)
							i_count = -i_count;					
						detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_price"), i_price+"");
						detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_count"), i_count+"");
	
						detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_money"),
								StringUtil.decimalFormatStr(i_count * i_price, IConfig.i_scale));
	
						// 更新主表金额等情况
						doUpdatePoOrderMoney();
						
						// The list is redrawn only after the totals are recomputed, so the header
						// and the rows agree.
						orderqueryList.notifyDataSetChanged(detailResponse);
	
						return;
					}
					
				}else  if (resultCode == 6) { //删除从表返回
					// Result 6 removes the tapped row, and the totals are then recomputed.
					detailResponse =ARResponseTool.getDelResponse(detailResponse, listParam.getRowno());
					// 更新总计金额
					doUpdatePoOrderMoney();										
					orderqueryList.notifyDataSetChanged(detailResponse);
				}
			}
		}
	}

	/**
	 * Each returned row becomes a new item row with its name, id and price, a count of 1, money
	 * equal to the price, and the cached storage with its name; an empty reply only shows a toast.
	 */
	private void doUpateNewRowData(ARResponse addResponse) {
		if(addResponse.getRowNum() >= 1){
			while(addResponse.next()){
				// The first row is built from detailModTable's blank layout, and later rows are
				// appended, so the new row is always the last index.
				if(detailResponse.getRowNum() < 1 ){
					detailResponse = ARResponseTool.getBlankRowResponse(detailModTable);
				}else {
					detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);
				}

				int rowno = detailResponse.getRowNum() - 1;				
				detailResponse.update(rowno, "i_item_id_", addResponse.getValue("i_item_name"));
				detailResponse.update(rowno, "i_item_id", addResponse.getValue("i_id"));
				
				float price =StringUtil.parseFloat(addResponse.getValue("i_price"));
				detailResponse.update(rowno, "i_price", price + "");
				detailResponse.update(rowno, "i_count", 1);
				detailResponse.update(rowno, "i_money", price + "");
				
				String storage_id = CacheManager.getValue("i_storage_id");
				detailResponse.update(rowno, "i_storage_id", storage_id);
				detailResponse.update(rowno, "i_storage_id_", BZFunction.getStorageName(this, storage_id));
				
				//采购单更新主表
				doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);
			}
		}else {
			CJDialog.toast(this, BZFunction.getCurrStorageName(this) + "库存中没有找到供应商：" + BZFunction.getCurrVendorName(this) +"对应的商品。");
		}
	}
	/**
	 * Moves the cursor before the first row so the next() loop visits every row, sums money and
	 * count, and stamps each row with i_order_id by position.
	 */
	private void doUpdatePoOrderMoney() {
		detailResponse.step(-1);
		
		total_money = 0;
		total_count = 0;
		int row = 0;
		while (detailResponse.next()) {
			total_money += StringUtil.parseFloat(detailResponse.getValue("i_money"));//采购单金额
			total_count += StringUtil.parseFloat(detailResponse.getValue("i_count"));//采购单数量
			detailResponse.update(row, "i_order_id", i_order_id);//更新采购单id
			row++;			
		}
		
		// For example, rows with money 10 and 5.5 and counts 4 and 1 give 15.5 and 5, rounded to
		// i_scale.
		total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
		total_count = StringUtil.decimalFormatFloat(total_count, IConfig.i_scale);
		mainResponse.update(0, "i_money", total_money+"");
		// Setting the received money to the full total means the submit check treats the order as
		// paid unless that value is lowered before submitting.
		mainResponse.update(0, "i_recieve_money", total_money+"");//采购单金额
		// Locks the vendor field once any item row exists.
		changeEditAble("i_vendor_id","i_storage_id");

		cjrow_money.refresh(mainResponse);
		cjRow.refresh(mainTable, mainResponse);		

		setListener();
		// With rows, the label shows the totals; with none, it shows the shopping hint again.
		if(detailResponse.getRowNum() > 0 ){
			focus_label.setText("总计金额" + total_money + "    总计数量："+total_count );
		}else {
			focus_label.setText(IConfig.g_shopping_car_info);
		}	
	}
	/*
	 * 改变可否编辑的属性
	 * */
	private void changeEditAble(String defaultVendorId,String defaultStorageId) {
		// The vendor field is editable only while the item list is empty, which keeps all items
		// tied to one vendor.
		boolean isEditable = detailResponse.getRowNum()== 0;//无购物车修改商户
		Field vendor_field = mainTable.getField(defaultVendorId);
		vendor_field.setEditable(isEditable);//如果购物车有记录，则不允许切换商户
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed here so unsent rows trigger the confirmation instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 按下的如果是BACK
			goBackEnsure(); //goBack.
			return true;
		}
		// Other keys go to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	private void goBackEnsure() {
		if (detailResponse.getRowNum() > 0) {		
			ActivityUtil.showDialog(this,"有未提交数据，您确定返回吗？");
		} else {
			this.finish();
		}
	}
	
	/**
	 * 挂单操作
	 * */
	private void doDraft() {//挂单操作，相当于暂存到APP本地	
		// Uses the same validation as submit; on failure it only dismisses the progress dialog,
		// and the toast has already been shown.
		ARRequest request = new ARRequest();
		boolean isPass = validOrderInfo(request);
		if(!isPass){
			ProgressDialogUtil.dismissProgressDialog();
		}else {
			// The sequence is saved here too, so a drafted order uses up its number.
			CacheManager.setValue("po_seq_no", seq_no + ""); //当前用户的序号
			if(detailResponse.getRowNum() > 0 ){		
				// The header and item responses are stored as strings together with the order id,
				// vendor, money and order name.
				InfoManager.insertOrderDraft(this,i_order_id,mainResponse.toString(),detailResponse.toString(),
						mainResponse.getValue(0, "i_vendor_id"),mainResponse.getValue(0, "i_money"),
						mainResponse.getValue(0, "i_order_name"));
				//清空从表
				detailResponse.step(-1);
				// Removes row 0 each pass until next() finds no more rows, asking the handler to
				// redraw the list after each removal.
				while(detailResponse.next()){
					detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
					mHandler.sendEmptyMessage(-1);
				}	
				doNewOrderAdd();	 //清除前台显示内容
			}
		}
	}
	
	/**
	 * 验证通过后在后台提交主表与从表
	 * */
	private void doSave() {	
		// Validation runs here on the main thread so its toasts show before any background work
		// starts; the task builds its own request.
		ARRequest request = new ARRequest();	//用于验证信息
		boolean isPass = validOrderInfo(request);
		if(isPass){			
			ProgressDialogUtil.showProgressDialog(IKPoOrderAdd.this, "",
					getString(R.string.loading), 0);
			new Task().execute(taskSwitch[2]);
		}
	}

	/**
	 * 提交前的有效验证，同时填充主表请求参数
	 * */
	private boolean validOrderInfo(ARRequest request) {
		// An order with no item rows is rejected before any field is checked.
		if(detailResponse.getRowNum() < 1){
			CJDialog.toast(this, "请至少选择一项销售商品。");
			return false;
		}
		
		for (Field field : mainTable.getFieldList()) {
			request.setFunctionNo(mainTableAddFunctionNo);
			String value = mainResponse.getValue(field.getFieldName());
			// Company ids always come from the cache, and user ids come from the cache when blank;
			// these fields are never checked as required.
			if(field.getFieldName().endsWith("_company_id")){
				value = CacheManager.getValue("i_company_id");					
			}else if(field.getFieldName().endsWith("_user_id")){
				if(value == null || value.trim().equals("")){
					value = CacheManager.getValue("i_user_id");
				}
			}else  if (!field.isNullable() && field.canShow() && (value == null || value.trim().equals("")) ) {
				CJDialog.toast(this, field.getLabel() + "不能为空");
				return false;
			}
			request.setParam(field.getFieldName(), value);
		}// end 主表必填验证
		return true;
	}
	
	//空白单新增
	private void doNewOrderAdd() {	
		updateDefaultStorageId();
		i_order_id = "";
		detailResponse = new ARResponse();	
		//重置主表数据		
		new Task().execute(taskSwitch[1]);
	}

	/**
	 * 将当前仓库id与供应商id保存为默认值，仓库id为空时返回false
	 * */
	private boolean updateDefaultStorageId() {
		String defalut_storage_id = mainResponse.getValue(0, "i_storage_id");
		String default_vendor_id = mainResponse.getValue(0, "i_vendor_id");
		CacheManager.setValue("i_storage_id", defalut_storage_id);
		CacheManager.setValue("i_vendor_id", default_vendor_id);
		// True only for a non-null, non-empty storage id; the vendor id is cached either way.
		return (defalut_storage_id != null && !defalut_storage_id.equals("") );
	}
	
	
	/** mHandler***************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// -1 redraws the list, 0 sets up its columns, 1 binds the header, and 2 reports the
			// submit result.
			switch (msg.what) {
			case -1:
				// The submit task posts a copy of the rows in msg.obj so the list draws a snapshot
				// rather than the response the task keeps changing; with no copy, the current rows
				// are drawn.
				orderqueryList.notifyDataSetChanged(msg.obj instanceof ARResponse ? (ARResponse) msg.obj : detailResponse);
				break;
			case 0:
				Paint paint = new Paint();
				paint.setTextSize(0);
				// The left part gets width 0 and empty column arrays, so only the right-hand
				// columns show.
				orderqueryList.setLeftPartWidth(0);
				orderqueryList.setData(IKPoOrderAdd.this, detailModTable, null,
						R.layout.ik_sharplist_solid_item, mleftfrom, mleftto,
						right_layout_item, mrightfrom, mrightto);
				orderqueryList
						.setRightListViewBinder(new ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data,
									int position, String from) {
								return false;
							}
						});
				// Posted so it runs after layout; the width is item_count times the right part
				// width divided by the shown column count capped at 4, so 6 columns with a width
				// of 600 give 900.
				orderqueryList.post(new Runnable() {
					@Override
					public void run() {				
						int i = mFrom.length > 3 ? 4 : mFrom.length;
						if (i > 0) {
							orderqueryList.setRightPartActualWidth(item_count
									* orderqueryList.getRightPartWidth() / i);
						}

					}
				});
				// Tapping a row stores its index in listParam and opens the edit screen with the
				// table and that row alone; the result returns with request code 9 as result 7
				// (edit) or 6 (delete).
				orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
							@Override
							public void onItemClick(View view, int paramInt) {
								Bundle boundle = new Bundle();
								boundle.putSerializable("table", detailModTable);
								listParam.setRowno(paramInt);
								boundle.putSerializable("listParam", listParam);
								boundle.putSerializable("response",
										ARResponseTool.getRecordResponse(detailResponse, paramInt).toString());
								ActivityUtil
										.startActivityForResult(
												IKPoOrderAdd.this,
												ConfigData.PACKAGENAME
														+ ".iking.InfoMod",
												false, boundle, 9);
							}
						});
				break;
			case 1:
				// next() moves to the blank record's first row before both widgets are bound and
				// refreshed; the money row uses a table derived from mainTable.
				if(mainResponse != null){
					if (mainResponse.next()) {
						cjRow.setData(IKPoOrderAdd.this, mainTable, null, R.layout.cj_personaldata_item, new int[] {
								R.id.personalItem, R.id.personalItem_detail });
						cjrow_money.setData(IKPoOrderAdd.this, BZFunction.getMoneyTable(mainTable),
								null,R.layout.cj_personaldata_item, new int[] {
								R.id.personalItem,R.id.personalItem_detail });
						cjrow_money.refresh(mainResponse);
						cjRow.refresh(mainResponse);
					}		
				}
				

				setListener();
				ProgressDialogUtil.showProgressDialog(IKPoOrderAdd.this, "",
						getString(R.string.loading), 0);
				// The item structure is loaded only after the header is bound, so each reset
				// through doNewOrderAdd reloads both.
				new Task().execute(taskSwitch[0]);
				break;	
			case 2:
				// On success the sequence is cached, the form is reset to a new blank order, and
				// the server's message is shown.
				if(msg.getData().getInt(IConfig.err_no) == 0 ){
					// 提交成功,保存单量
					CacheManager.setValue("po_seq_no", seq_no + "");// 单量	
					doNewOrderAdd();
					CJDialog.toast(IKPoOrderAdd.this, msg.getData().getString(IConfig.err_info));
				}else{
					// On failure, rows that were already posted are gone and i_order_id is kept,
					// so a later submit sends only the remaining rows under the same order.
					String tips = msg.getData().getString(IConfig.err_info)+ "请处理后再提交或暂存。";
					CJDialog.toast(IKPoOrderAdd.this, tips);
				}
				break;
			default:
				break;
			}
		}
	};

	private ButtonClick toolbarClickListener = new ButtonClick() {

		@Override
		public boolean onClick(int index) {
			if (index == 0) {// 提交
				ARRequest request = new ARRequest();
				boolean isPass = validOrderInfo(request);
				if(isPass){
					// If the received money covers the total, the order is marked paid and saved
					// at once.
					double recieve_money = StringUtil.decimalFormatFloat(StringUtil.parseDouble(mainResponse.getValue(0, "i_recieve_money")), IConfig.i_scale);
					if(recieve_money >= total_money){
						i_is_pay = 1;
						doSave();
					}else {
						// Otherwise a dialog with request code 3 asks about payment, and
						// onActivityResult saves the order as unpaid (100) or paid (101).
						if(recieve_money == 0){
							ActivityUtil.showDialog(IKPoOrderAdd.this, 3, "确认提示", "采购总金额：" + total_money +"是否已支付？", new String[]{"未  付","已  付"});
						}else {
							ActivityUtil.showDialog(IKPoOrderAdd.this, 3, "确认提示", "采购总金额：" + total_money +"部份款项："+recieve_money+"是否已支付？", new String[]{"未  付","已  付"});
						}
						
					}
				}
			} else if (index == 1) {// 挂单
				doDraft();
			} else {// 重置	
				// Reset empties the item rows from the front, then starts a new blank order.
				detailResponse.step(-1);	
				while(detailResponse.next()){
					detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
					mHandler.sendEmptyMessage(-1);
				}
				doNewOrderAdd();
				return true;
			}
			return true;
		}
	};
	/**
	 * Computed in doUpdatePoOrderMoney and compared with the received money on submit.
	 */
	double total_money = 0;
	double total_count = 0;
	
	private ButtonClick mdToolbarClickListener = new ButtonClick() {

		@Override
		public boolean onClick(int index) {
			if(index == 0){//调用模板
				Bundle bundle = new Bundle();
				bundle.putInt("typeId", 4);
				ActivityUtil
					.startActivityForResult(IKPoOrderAdd.this,
							ConfigData.PACKAGENAME
								+ ".iking.IKtemplateList",
							false, bundle, 2);
				
			}else {//存为模板
				if(detailResponse.getRowNum() >= 1){
					String vendorId = mainResponse.getValue(0, "i_vendor_id"); //用于判断是否是制定商家下的
					detailResponse.step(-1);//重头开始
					String i_ids = "",contents= "";
					while(detailResponse.next()){
						String i_id = detailResponse.getValue("i_item_id");
						String i_item_name = detailResponse.getValue("i_item_name");
						// Prefixing a comma makes the check match whole ids: with i_ids "12,5,",
						// id 5 matches ",5," and is skipped, while id 2 does not match inside
						// "12".
						if(! ("," + i_ids).contains("," + i_id + ",")){
							i_ids += i_id + ",";
							contents += i_item_name + ",";
						}
					}
					// The cursor is reset again so later loops over the rows start at the first
					// one.
					detailResponse.step(-1);

					// Drops the trailing comma; the list is non-empty here because at least one
					// row exists.
					i_ids = i_ids.substring(0,i_ids.length() -1);
					contents = contents.substring(0,contents.length() -1);
					InfoManager.insertPoOrderTemplate(IKPoOrderAdd.this, vendorId, i_ids, contents);
					CJDialog.toast(IKPoOrderAdd.this, "保存模板成功");
				}else {
					CJDialog.toast(IKPoOrderAdd.this, "请至少选择一项采购商品。");
				}
							
			}
			return true;
		}
	};

	/**
	 * Runs one job off the main thread, chosen by its single argument, and reports back through
	 * mHandler from onPostExecute.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {

		String taskFlag = "";
		private Bundle bundle = new Bundle();
		ARResponse backResponse = new ARResponse();

		@Override
		protected Void doInBackground(String... params) {
			// Kept so onPostExecute knows which job finished.
			taskFlag = params[0];

			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				detailModTable = BZFunction.fn100007getTable(IKPoOrderAdd.this, listParam.getModFunNo());
				String fromCols = "";// 用于动态数据绑定
				int show_col_count = 0;
				// Every shown field except i_id becomes a column, with id fields bound to their
				// "<name>_" display column; because the count is checked before each field, at
				// most 11 columns are taken.
				for (Field field : detailModTable.getFieldList()) {
					if (show_col_count > 10) { //超过10列就不显示
						break;
					}
					if (field.canShow() && !field.getFieldName().equals("i_id")) {
						if (field.getFieldName().endsWith("_id")) {// 取对应的显示名称
							fromCols += field.getFieldName() + "_,";
						} else {						
							fromCols += field.getFieldName()+ ",";
						}
						show_col_count++;
					}
				}
				//设置采购单中无须修改的字段。
				Field field = detailModTable.getField("i_money");
				if(field  != null){
					field.setEditable(false);
				}
				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				if (item_count > 0) {
					// Picks the layout by resource offset: 3 columns give
					// ik_sharplis_flexible_item_01 plus 2, and "i_item_id_,i_price,i_count," loses
					// its last comma and splits into three names.
					right_layout_item = R.layout.ik_sharplis_flexible_item_01
							+ item_count - 1;					
					fromCols = fromCols.substring(0, fromCols.length() - 1);
					mFrom = fromCols.split(",");
					mTo = new int[item_count];

					for (int i = 0; i < item_count; i++) {
						// This relies on col1 and the ids after it being consecutive,
						// in the same order as mFrom.
						mTo[i] = R.id.col1 + i;
					}
				}			
				mrightfrom = mFrom;
				mrightto = mTo;
				
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mainTable = BZFunction.fn100007getTable(IKPoOrderAdd.this, mainTableAddFunctionNo);
				
				// The i_company_id field is reshaped into a shown row with a new label, which
				// setListener fills with the select and scan buttons.
				Field field = mainTable.getField("i_company_id");
				if(field != null){
					field.setShowType(2);
					field.setInputType(0);		
					field.setInputStyle(0);
					field.setFunctionNo(0);
					field.setCanShow(true);
					field.setLabel("商品名称");
				}
				
				field = mainTable.getField("i_money");
				if(field != null){
					field.setEditable(false);
				}
				
				// A blank one-row record for the header, filled in below.
				mainResponse = BZFunction.getAddResponse(mainTable);
				
				// A cached value of -1 would give 0, which is bumped to 1, so the number used is
				// at least 1.
				seq_no = CacheManager.getIntValue("po_seq_no") + 1;				
				if(seq_no == 0){
					seq_no++;
				}
				// Adding 1000 to the last three digits and keeping characters 1 to 3 pads them to
				// three digits. For example, 7 gives "1007" and then "007", and 1234 gives "1234"
				// and then "234".
				String seqNo = (seq_no%1000+1000) +"";
				seqNo = seqNo.substring(1,4);
				// The order name is the formatted current date, then "01", then the three-digit
				// sequence.
				mainResponse.update(0, "i_order_name", StringUtil.formatSimpleDate(new Date())+"01" +seqNo);
				
				String default_storage_id = CacheManager.getValue("i_storage_id");
				String default_vendor_id = CacheManager.getValue("i_vendor_id");
				// The vendor and storage cached by the last order or choice prefill the new
				// header.
				mainResponse.update(0, "i_vendor_id", default_vendor_id);
				mainResponse.update(0, "i_storage_id", default_storage_id);
				
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {

				ARRequest request = new ARRequest();
				// Called only to fill the header request; its result is not checked here because
				// doSave validated first.
				validOrderInfo(request);// 用于组装主表请求参数
				request.setParam("i_is_pay",i_is_pay);// 是否已经 支付
				boolean mainSaved = i_order_id != null && !i_order_id.equals("");
				if (!mainSaved) {
					// The header is added only when no order id exists yet.
					backResponse = ARCorrespond.add(IKPoOrderAdd.this, request);	
				}
				if (mainSaved || backResponse.next()) {
					// The first column of the first returned row is taken as the new order id and
					// is written into every detail request below. An id kept from an earlier
					// partial submit is reused.
					if (!mainSaved) {
						i_order_id = backResponse.getValue(0);
					}
					// Fetched once, then reused for later submits.
					if (detailAddTable.getFieldList().size() == 0) {
						detailAddTable = BZFunction.fn100007getTable(IKPoOrderAdd.this,listParam.getAddFunNo());
					}					
					
					if (!mainSaved) {
						detailResponseClone.setResponse(detailResponse.toString());
					}
					detailResponse.step(-1); // 将指针移到最前
					// Each row becomes an add request built from the add structure: company and
					// user ids come from the cache, and the order id is the current i_order_id.
					while (detailResponse.next()) {
						ARRequest request1 = new ARRequest();
						
						for (Field field : detailAddTable.getFieldList()) {
							request1.setFunctionNo(listParam.getAddFunNo());

							String value = detailResponse.getValue(field.getFieldName());
							if(field.getFieldName().endsWith("_company_id")){
								value = CacheManager.getValue("i_company_id");					
							}else if(field.getFieldName().endsWith("_user_id")){
								if(value == null || value.endsWith("")){
									value = CacheManager.getValue("i_user_id");
								}								
							}else if(field.getFieldName().endsWith("i_order_id")){	
								value = i_order_id;
							}else  if (!field.isNullable() && field.canShow() && value != null) {
								value.trim().equals("");
							}
							request1.setParam(field.getFieldName(), value);
						}
						request1.flag = 1;
						backResponse = ARCorrespond.add(IKPoOrderAdd.this,request1);
						
						// After a successful add, row 0 is removed, so the loop always posts the
						// first remaining row; the cursor is reset and a copy of the rows is sent
						// to redraw the list.
						if (backResponse.next()) {
							if (backResponse.getErroNo() != 0) {
								bundle.putInt("err_no", -1);
								bundle.putString("err_info",backResponse.getErrorMsg());
								return null;
							} else {// 删除从表第1行												
								detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
								ARResponse shownResponse = new ARResponse();
								shownResponse.setResponse(detailResponse.toString());
								mHandler.obtainMessage(-1, shownResponse).sendToTarget();
								detailResponse.step(-1); // 将指针移到最前
							}
						} else {
							bundle.putInt("err_no", -1);
							bundle.putString("err_info", backResponse.getErrorMsg());
							return null;
						}
						// Success is recorded after each posted row, so it stands only when the
						// last row has also been posted.
						bundle.putInt("err_no", 0);
						ActivityUtil.putBundleInfo(bundle);
					}
				} else {
					// Reached when adding the header returns no row.
					bundle.putInt("err_no", -1);
					bundle.putString("err_info", backResponse.getErrorMsg());
				}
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
			// Every job shows a progress dialog when it starts, so it is dismissed here before its
			// message is sent.
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				if(bundle.getInt(IConfig.err_no) == 0 ){
					// When the cached print switch is 1, the printer screen receives both tables,
					// the header, the full item copy and the last reply.
					if(CacheManager.getIntValue("switch_po_order") == 1 ){
						Bundle b = new Bundle();
						b.putSerializable("mainTable", mainTable);
						b.putString("mainResponse", mainResponse.toString());
						b.putSerializable("detailTable", detailAddTable);
						b.putString("detailResponse", detailResponseClone.toString());
						b.putString("backResponse", backResponse.toString());
						b.putInt("buzType", 3);
						ProgressDialogUtil.dismissProgressDialog();
						ActivityUtil.startActivity( IKPoOrderAdd.this,ConfigData.PACKAGENAME + ".iking.IKPrinter", b, false);
					}
				}
				
				// Message 2 is sent for every submit, successful or not.
				ActivityUtil.sendMessage(mHandler, 2, bundle);
			}
		}
	}
}
