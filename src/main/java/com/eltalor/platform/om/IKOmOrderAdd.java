/*
 * Builds a sales order on screen: a one-row header record plus a growing list of item rows, which
 * are then submitted to the server. Loading runs as a chain: getParam starts the Task for the
 * header table, handler message 1 binds the header rows and starts the Task for the detail table,
 * and message 0 binds the item list. Items arrive through onActivityResult from the item picker,
 * barcode scan, template list or row editor, and each path ends by adding or updating a row and
 * then recomputing totals in doUpdatePoOrderMoney. Submitting validates the header, settles the
 * paid flag (asking through request code 3 when needed), and runs the save Task; handler message 2
 * then starts a fresh order on success.
 */
package com.eltalor.platform.om;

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

/**出货订单*/
public class IKOmOrderAdd extends CJActivity implements View.OnClickListener {
	
	/**
	 * Header form bound to mainTable and mainResponse; its i_company_id row is turned into the
	 * add-item row with select and scan buttons.
	 */
	private CJRow cjRow;
	/**
	 * Shows the money fields taken from mainTable through BZFunction.getMoneyTable, refreshed from
	 * the same mainResponse.
	 */
	private CJRow cjrow_money;
	private CJToolBar cjToolBar;
	private ImageView goBack;
	private ImageView goNavigaterFinder;
	private TextView titleTv;
	private CJSharpList orderqueryList;
	/**
	 * Next order sequence number, read from the "om_seq_no" cache entry plus one, and written back
	 * only after a successful save or a draft save.
	 */
	private int seq_no = 0;
	/**
	 * Detail table used to lay out the item list and passed to the row editor; loaded in the
	 * "loadingInitData" task.
	 */
	private Table detailModTable = new Table();
	/**
	 * Detail table for the add requests; loaded on the first save only, while its field list is
	 * still empty.
	 */
	private Table detailAddTable = new Table();
	/**
	 * Item rows of the current order; replaced, not cleared, by the ARResponseTool helpers, so
	 * always read the field, never a saved reference.
	 */
	private ARResponse detailResponse = new ARResponse();
	private ARResponse detailResponseClone = new ARResponse();// 添加明细响应备份，用于打印使用。
	private Table mainTable = new Table();
	/**
	 * Header values; every read and write here uses row 0.
	 */
	private ARResponse mainResponse = new ARResponse();
	/**
	 * Stays empty until the header add succeeds, is stamped on each detail row, and is cleared by
	 * doNewOrderAdd.
	 */
	private String i_sale_id="";//添加销售单后返回的ID。
	private CJToolBar mdtoolbar;
	/**
	 * Sent as i_is_pay with the header: 1 when paid in full or confirmed paid, 0 when confirmed
	 * unpaid.
	 */
	private int i_is_pay=0;
	private String i_client_id;
	int mainTableAddFunctionNo = 203016;//销售主表，增加对应的功能。
	
	/**
	 * Carries the detail add, modify and query function numbers; getParam fills defaults when the
	 * caller sends none, and the row editor receives it with the clicked row number.
	 */
	ListParam listParam = new ListParam();
	/**
	 * Column names and view ids for the right part of the item list, filled in the detail-table
	 * task.
	 */
	private String[] mFrom = new String[0];
	private int[]    mTo = new int[0];
	/**
	 * Left part of the item list stays empty; handler message 0 also sets its width to 0.
	 */
	String[] mleftfrom = new String[0];
	int[] mleftto = new int[0];
	String[] mrightfrom = new String[0];
	int[] mrightto = new int[0];
	/**
	 * Number of detail columns shown, which also selects the row layout resource.
	 */
	int item_count = 0;
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature返回值，一个标志变量告知某个window特性是否已被开启
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_order_add);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			// Client chosen by the caller; the header task writes it into i_client_id when
			// present.
			this.i_client_id = bundle.getString("i_client_id");
		}
		getParam();
		initView();
	}
	
	private void getParam(){
		Bundle bundle = getIntent().getExtras();// 取出bundle
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				this.listParam = (ListParam) obj;
			}
		}
		// Defaults apply when the caller passed a listParam whose modify function number is
		// negative, for example a fresh ListParam.
		if (this.listParam == null || this.listParam.getModFunNo() < 0) {
			this.listParam.setAddFunNo(203019);
			this.listParam.setModFunNo(203019);
			this.listParam.setQryFunNo(203021);
			this.listParam.setFlag(-2L);
			this.listParam.setTitle("销售单明细");
		}
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		// Loading starts with the header table; the detail table follows from handler message 1.
		new Task().execute(this.taskSwitch[1]);
	}
	
	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goNavigaterFinder =(ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(this);
		
		titleTv = (TextView) findViewById(R.id.NavigaterTitle);
		titleTv.setText("创建商品销售单");
		
		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjrow_money = (CJRow) findViewById(R.id.cjrow_money);
		focus_label = (TextView) findViewById(R.id.focus_label);
		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
	}

	private void setListener() {
		cjRow.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object data, int index, String prex) {
				boolean return_ = false;
				//<<<接收主表
				if(prex.equals("i_company_id")){
					// The add-item row gets a fixed height of 50 dp, converted to pixels for this
					// device.
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(IKOmOrderAdd.this,50)));
					View v =  view.findViewById(R.id.personalItem_detail);
					// The normal value view is hidden and the select/scan button layout is added
					// in its place.
					v.setVisibility(View.GONE);
					
					((RelativeLayout)view).addView(ActivityUtil.getRowLayout(IKOmOrderAdd.this, v, R.layout.ik_item_select));
					Button select_button = (Button)view.findViewById(R.id.select_button);
					Button scan_button = (Button)view.findViewById(R.id.scan_button);
					
					//点击选择商品按钮。
					select_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							final Bundle bundle = new Bundle();
							// Both buttons first copy the header's storage and client into the
							// cache and only proceed when both are set, since the picker and the
							// row builders read the storage from the cache.
							if(updateDefaultStorageId()){
								ActivityUtil.startActivityForResult(IKOmOrderAdd.this,ConfigData.PACKAGENAME + ".om.IKOmItemsInfo",false, bundle, 9);
							}else{
								CJDialog.toast(IKOmOrderAdd.this, "请选择客户名称及仓库名称。");
							}
						}
					});
					
					//点击扫描按钮，并且调用扫描功能。
					scan_button.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(updateDefaultStorageId()){
								Bundle bundle = new Bundle();
								// The scanner receives the i_company_id field and hands it back,
								// so its field name is used as the result column in
								// onActivityResult.
								Field field = mainTable.getField("i_company_id");
								bundle.putString("value", "");
								bundle.putSerializable("field", field);
								ActivityUtil.startActivityForResult(IKOmOrderAdd.this, ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle, 8);
							}else{
								CJDialog.toast(IKOmOrderAdd.this, "请选择客户名称及仓库名称。");
							}
						}
					});
					
					// True tells the row that this binder drew the item row itself; other rows
					// fall back to the default binding.
					return_ = true;
				}
				//>>>
				return return_;
			}
		});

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
	    
	    cjToolBar = ((CJToolBar)findViewById(R.id.cjtoolbar));
		// Button indexes 0, 1 and 2 map to submit, draft and reset in toolbarClickListener.
		cjToolBar.setBtnNames(new String[]{"提  交","挂  单","重  置"});
		cjToolBar.setOnClickListener(toolbarClickListener);
		
		this.mdtoolbar = ((CJToolBar)findViewById(R.id.mdtoolbar));
		// Index 0 loads a template and any other index saves the current items as one.
		this.mdtoolbar.setBtnNames(new String[]{"调用模板","存为模板"});
		this.mdtoolbar.setBtnpics(new int[]{R.drawable.cj_all_btn14, R.drawable.cj_all_btn14});
		this.mdtoolbar.setOnClickListener(mdToolbarClickListener);
		
		// The label takes focus so no edit field in the form grabs it on display.
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();
		focus_label.setText(IConfig.g_shopping_car_info);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.NavigaterBack:
			goBackEnsure();
			break;
		case R.id.NavigaterShoppingCar:
			Bundle b = new Bundle();
			b.putSerializable("listParam", listParam);
			// Request code 9 matches the picker and row editor results handled in
			// onActivityResult.
			ActivityUtil.startActivityForResult(this, ConfigData.PACKAGENAME + ".iking.InfoAdd", false, b, 9);
			break;
		case R.id.NavigaterFinder:
			ActivityUtil.startActivity(this,ConfigData.PACKAGENAME + ".om.IKOmDraftList", false);
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String responseStr;// 服务器响应报文
		CJLog.d(new StringBuilder().append("requestCode:")
					.append(requestCode).append(" resultCode:").append(resultCode)
					.toString());

		if (requestCode == 2) {
			//调用模板返回，将模板中的商品加入明细。
			String clientId = this.mainResponse.getValue(0,"i_client_id");
			if(data!=null&&data.getExtras()!=null){
				responseStr = data.getExtras().getString("response");
				ARResponse addResponse = new ARResponse();
				addResponse.setResponse(responseStr);
				if (clientId.equals("")) {
					clientId = addResponse.getValue(0,"infoid");
					this.mainResponse.update(0, "i_client_id", clientId);
				}
				String ids = addResponse.getValue(0,"details");
				String storageId = this.mainResponse.getValue(0,"i_storage_id");
				// The storage goes into the cache because item rows built from the template read
				// it there.
				CacheManager.setValue("i_storage_id", storageId);
				addResponse = ItemManager.getOmTemplate(this, ids, clientId,
						storageId);
				doUpateNewRowData(addResponse);
			}
		} else if (requestCode == 3
				&& resultCode == 101) {
			// 已收款。
			i_is_pay = 1;
			doSave();
		} else if (requestCode == 3
				&& resultCode == 100) {
			i_is_pay = 0;
			// 未收款。
			doSave();
		} else {
			if (resultCode != 100
					&& resultCode == 101) { // 等于消息号时表示要退出该Activity
				finish();
			}
			if (data != null) {
				if (resultCode == 1) { // 查询结果。
					// Result code 1 is a lookup result: the returned field names the column, and
					// the first response row gives its value.
					String col = ((Field) data.getExtras().getSerializable(
							"field")).getFieldName();
					responseStr = data.getExtras().getString("response");
					ARResponse response = new ARResponse();
					response.setResponse(responseStr);
					String content = "";
					if (response.next()) {
						content = response.getValue(col);
					}
					if (requestCode == 9) {
						cjRow.setValue(col, content);
					}
					else if(requestCode==8){ //扫描
						// Request code 8 treats the looked-up value as a barcode and adds the
						// matching stock items.
						ARResponse addResponse = BZFunction.getOmResponseByBarCode(IKOmOrderAdd.this, content);
						if(addResponse.getRowNum()>0){
							doUpateNewRowData(addResponse);
						}else{
							CJDialog.toast(IKOmOrderAdd.this, BZFunction.getCurrStorageName(this)+"库存中没有找到对应的商品。");
						}
					}
				} else if (resultCode == 5) {// 返回新增的商品。
					responseStr = data.getExtras().getString("response");
					ARResponse addResponse = new ARResponse();
					addResponse.setResponse(responseStr);
					doUpateNewRowData(addResponse);
				} else if (resultCode == 7) {// 修改购物车
					ARResponse newResponse = new ARResponse();
					Table table = new Table();
					responseStr = data.getExtras().getString("response");
					Serializable obj = data.getExtras().getSerializable(
							"table");
					newResponse.setResponse(responseStr);
					if (obj instanceof Table) {
						table = (Table) obj;
					}
					if (newResponse.next()) {
						for (Field field : table.getFieldList()) {
							String value = newResponse.getValue(field.getFieldName());
							// An "_id" column also fills its display column, the name plus "_",
							// with the second value of the enumeration entry whose first value
							// matches; with no match the display column is set to "".
							if (field.getFieldName().endsWith("_id")) {
								String value_ = "";
								ARResponse responsed = BZFunction.getEnumeration(this, field.getFunctionNo());
								while (responsed.next()) {
									if (responsed.getValue(0).equals(value)) {
										value_ = responsed.getValue(1);
										break;
									}
								}
								detailResponse.update(this.listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()+ "_"), value_);
							}
							detailResponse.update(this.listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()), value);
						}
						double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_sale_price")), IConfig.i_scale);
						double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_price")), IConfig.i_scale);
						double i_count = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_count")), IConfig.i_scale);
						// Negative count or price is made positive before the row totals are
						// derived. Example: price 10, sale price -8, count 3 gives sale price 8,
						// money 24 and discount (10 - 8) * 3 = 6.
						i_count = i_count<0?-i_count:i_count;
						i_sale_price = i_sale_price<0?-i_sale_price:i_sale_price;
						detailResponse.update(this.listParam.getRowno(), detailResponse.getFieldIndex("i_sale_price"), i_sale_price+"");
						detailResponse.update(this.listParam.getRowno(), detailResponse.getFieldIndex("i_count"),i_count + "");
						detailResponse.update(this.listParam.getRowno(), detailResponse.getFieldIndex("i_money"),StringUtil.decimalFormatStr((i_count * i_sale_price), IConfig.i_scale));
						detailResponse.update(this.listParam.getRowno(), detailResponse.getFieldIndex("i_discount"),StringUtil.decimalFormatStr((i_price - i_sale_price) * i_count, IConfig.i_scale));
						this.doUpdatePoOrderMoney();
						orderqueryList.notifyDataSetChanged(detailResponse);
					}
				} else if (resultCode == 6) {// 删除购物车
					// Result code 6 removes the clicked row, then totals and list are redrawn.
					detailResponse = ARResponseTool.getDelResponse(detailResponse, this.listParam.getRowno());
					this.doUpdatePoOrderMoney();
					orderqueryList.notifyDataSetChanged(detailResponse);
				}
			}
		}
	}
	
	/**
	 * Appends one row per record in addResponse, taking the columns from detailModTable when the
	 * list is empty. Each new row starts with count 1, so money equals the sale price and discount
	 * is list price minus sale price: price 12.5 and sale price 10 give money 10 and discount 2.5.
	 * Seller comes from the cached user, and storage from the cached storage id. An empty
	 * addResponse only shows the not-in-stock toast.
	 */
	private void doUpateNewRowData(ARResponse addResponse) {
		if (addResponse.getRowNum() >= 1) {
			while (addResponse.next()) {
				if (detailResponse.getRowNum() < 1) {
					detailResponse = ARResponseTool.getBlankRowResponse(detailModTable);
				} else {
					detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);
				}
				int rowno = detailResponse.getRowNum() - 1;

				double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(addResponse.getValue("i_sale_price")), IConfig.i_scale);
				double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(addResponse.getValue("i_price")), IConfig.i_scale);

				detailResponse.update(rowno, "i_item_id", addResponse.getValue("i_id"));
				detailResponse.update(rowno, "i_item_id_", addResponse.getValue("i_item_name"));
				detailResponse.update(rowno, "i_count", "1.0");
				detailResponse.update(rowno, "i_sale_price", i_sale_price + "");
				detailResponse.update(rowno, "i_money", i_sale_price + "");
				detailResponse.update(rowno, "i_price", i_price + "");
				detailResponse.update(rowno, "i_discount",StringUtil.decimalFormatFloat(i_price - i_sale_price, IConfig.i_scale) + "");
				detailResponse.update(rowno, "i_saler_id", CacheManager.getValue("i_user_id"));
				detailResponse.update(rowno, "i_saler_id_", CacheManager.getValue("i_user_name"));
				
				String storage_id = CacheManager.getValue("i_storage_id");
				detailResponse.update(rowno, "i_storage_id", storage_id);
				detailResponse.update(rowno, "i_storage_id_", BZFunction.getStorageName(this, storage_id));
				
				this.doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);
			}
		} else {
			CJDialog.toast(IKOmOrderAdd.this, BZFunction.getCurrStorageName(this)+"库存中没有找到对应的商品。");
		}
	}
	
	double total_money = 0;
	double discount_money = 0;
	double total_count = 0;
	TextView focus_label;

	/**
	 * Sums money, count and discount over all item rows, rounds each to IConfig.i_scale, and sets
	 * both the header money and the received money to the total. Example: rows with money 24 and
	 * 10 give i_money and i_recieve_money of 34. It also stamps the current i_sale_id on each row,
	 * re-binds both header views and the item-row buttons, and shows the totals in the focus
	 * label.
	 */
	private void doUpdatePoOrderMoney() {
		// Rewinds the cursor so the next() loop covers every row rather than starting where an
		// earlier loop stopped.
		detailResponse.step(-1);
		int row = 0;
		total_money = 0;
		discount_money =0;
		total_count = 0;
		while (detailResponse.next()) {
			total_money = StringUtil.parseFloat(detailResponse.getValue("i_money")) + total_money;
			total_count = StringUtil.parseFloat(detailResponse.getValue("i_count"))+total_count;
			discount_money = StringUtil.parseFloat(detailResponse.getValue("i_discount"))+discount_money;
			detailResponse.update(row, "i_sale_id", i_sale_id);
			row++;
		}
		total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
		discount_money = StringUtil.decimalFormatFloat(discount_money, IConfig.i_scale);
		total_count = StringUtil.decimalFormatFloat(total_count, IConfig.i_scale);
		this.mainResponse.update(0, "i_money", total_money+"");
		this.mainResponse.update(0, "i_recieve_money", total_money+"");
		// Called with the header's client field, which stays editable only while the order has no
		// items.
		changeEditAble("i_client_id","i_storage_id");
		this.cjrow_money.refresh(this.mainResponse);
		this.cjRow.refresh(mainTable, mainResponse);
		setListener();
		if (detailResponse.getRowNum() > 0) {
			focus_label.setText("总计金额" + total_money + "  折扣："+ discount_money + "  数量：" + total_count);
		} else {
			focus_label.setText(IConfig.g_shopping_car_info);
		}
	}
	
	//单据应行依据存在明细的行情况做出变化。
	private void changeEditAble(String defaultVendorId, String defaultStorageId){
		final boolean editable =  detailResponse.getRowNum()==0;
		Field field = mainTable.getField(defaultVendorId);
		field.setEditable(editable);
	}
	
	/*```````````````````保存处理```````````START**********/
	
	private void doSave(){
		ARRequest request = new ARRequest();
		if (validOrderInfo(request)) {
			ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading),0);
			new Task().execute(this.taskSwitch[2]);
		}
	}

	/**
	 * Copies each header field into request, always taking the company id from the cache and
	 * falling back to the cached user id for an empty user field. Any other field that is required
	 * and shown but empty stops the check with a toast and returns false. An order with no item
	 * rows fails before any field is checked.
	 */
	private boolean validOrderInfo(ARRequest request) {
		boolean return_ = false;
		if (detailResponse.getRowNum() < 1) {
			CJDialog.toast(IKOmOrderAdd.this, "请至少选择一项销售商品。");
		} else {
			for (Field field : mainTable.getFieldList()) {
				request.setFunctionNo(mainTableAddFunctionNo);
				String value = mainResponse.getValue(field.getFieldName());
				if (field.getFieldName().endsWith("_company_id")) {
					value = CacheManager.getValue("i_company_id");
				} else if (field.getFieldName().endsWith("_user_id")) {
					if (value == null || value.equals("")) {
						value = CacheManager.getValue("i_user_id");
					}
				} else {// 如果不可以为NULL，且可以显示的话，不是EditText可填写的时候，则不能为空。
					if (!field.isNullable()
							&& field.canShow()
							&& (value == null || value.trim().equals(""))){
						CJDialog.toast(IKOmOrderAdd.this, field.getLabel()+ "不能为空");
						ProgressDialogUtil.dismissProgressDialog();
						return return_;
					}
				}
				request.setParam(field.getFieldName(), value);
			}
			return_ = true;
		}
		return return_;
	}
	/*```````````````````保存处理```````````END***********/

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		// Only back is reported as handled; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackEnsure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * With unsent items a confirmation dialog is shown instead of closing.
	 */
	private void goBackEnsure() {
		if (this.detailResponse.getRowNum() > 0) {
			ActivityUtil.showDialog(IKOmOrderAdd.this,"有未提交数据，您确定返回吗？");
		} else {
			finish();
		}
	}

	/*``````````````````前端加载执行事务````````定义**********/
	private String[] taskSwitch = new String[] { "loadingInitData", "loadCJrow",
			"doSave" };

	/**
	 * Runs the table loads and the save off the UI thread; onPostExecute dismisses the progress
	 * dialog and reports to mHandler with message 0, 1 or 2 according to the flag.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		ARResponse backResponse = new ARResponse();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {// 加载明细数据
				String fromCols = "";
				int show_col_count = 0;
				IKOmOrderAdd.this.detailModTable = BZFunction.fn100007getTable(IKOmOrderAdd.this, listParam.getModFunNo());
				for (Field field : IKOmOrderAdd.this.detailModTable.getFieldList()) {
					// At most 11 columns are kept, since the check runs before a column is
					// counted.
					if(show_col_count>10){
						break;
					}
					if(field.canShow()&&!field.getFieldName().equals("i_id")){
						// Id columns are listed by their "_" display column, so the list shows
						// names rather than ids.
						if (field.getFieldName().endsWith("_id")) {
							fromCols += field.getFieldName()+ "_," ;
						} else {
							fromCols += field.getFieldName()+ ",";
						}
						show_col_count++;
					}
				}
				Field field = IKOmOrderAdd.this.detailModTable.getField("i_money");
				if(field!=null){
					field.setEditable(false);
				}
				IKOmOrderAdd.this.right_layout_item=R.layout.ik_sharplis_flexible_item_01;
				IKOmOrderAdd.this.item_count = show_col_count;
				if(item_count>0){
					// 按列数选择对应的行布局资源。
					IKOmOrderAdd.this.right_layout_item = R.layout.ik_sharplis_flexible_item_01+IKOmOrderAdd.this.item_count-1;
					// Drops the trailing comma before splitting, which leaves one name per counted
					// column.
					fromCols = fromCols.substring(0, fromCols.length() - 1);
					IKOmOrderAdd.this.mFrom = fromCols.split(",");
					IKOmOrderAdd.this.mTo = new int[IKOmOrderAdd.this.item_count];
					for (int i = 0; i < IKOmOrderAdd.this.item_count; i++) {
						// 连续的列控件ID。
						IKOmOrderAdd.this.mTo[i] = R.id.col1 + i;
					}
				}
				IKOmOrderAdd.this.mrightfrom = IKOmOrderAdd.this.mFrom;
				IKOmOrderAdd.this.mrightto  = IKOmOrderAdd.this.mTo;
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {// 加载主界面数据
				mainTable = BZFunction.fn100007getTable(IKOmOrderAdd.this, mainTableAddFunctionNo);
				Field field = mainTable.getField("i_company_id");
				if(field!=null){
					// The company field becomes the visible "add item" row that setListener fills
					// with buttons.
					field.setShowType(2);
					field.setInputType(0);
					field.setInputStyle(0);
					field.setFunctionNo(0);
					field.setCanShow(true);
					field.setLabel("添加商品");
				}
				field = mainTable.getField("i_money");
				if(field!=null){
					field.setEditable(false);
				}
				// Starts the header as one blank row, then fills the order name, default storage
				// and client.
				mainResponse = BZFunction.getAddResponse(mainTable);
				// The cached counter is incremented and a cached value of -1 is pushed up to 1.
				// The name keeps the last three digits of seq_no: 7 gives "1007" and then "007", and
				// 1000 gives "1000" and then "000". It is appended after the date and "03".
				seq_no = CacheManager.getIntValue("om_seq_no")+1;
				if(seq_no==0){
					seq_no++;
				}
				String seqNo  = (seq_no%1000+1000)+"";
				seqNo = seqNo.substring(1,4);
				mainResponse.update(0, "i_sale_name", StringUtil.formatSimpleDate(new Date())+"03"+seqNo);
				String defalut_storage_id = CacheManager.getValue("i_storage_id");
				mainResponse.update(0, "i_storage_id",defalut_storage_id);
				if(i_client_id!=null){
					mainResponse.update(0, "i_client_id",i_client_id);
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {// 以下是保存数据的过程
				ARRequest request = new ARRequest();
				validOrderInfo(request);
				request.setParam("i_is_pay", i_is_pay);
				// A non-empty id means an earlier submit in this order already created the header.
				boolean mainSaved = i_sale_id != null && !i_sale_id.equals("");
				if (!mainSaved) {
					backResponse = ARCorrespond.add(IKOmOrderAdd.this, request);
				}
				// The main record is sent first unless an earlier submit already saved it, and its
				// first returned value becomes i_sale_id.
				// Each detail row is then sent as its own request carrying that id.
				if(mainSaved || backResponse.next()){// 数据上报成功。 
					if (!mainSaved) {
						i_sale_id = backResponse.getValue(0);
					}
					// 这里采用循环添加，所以事务进行过程中添加数据，不在显示进度条，度条只加载一次。
					if(detailAddTable.getFieldList().size()==0){
						detailAddTable = BZFunction.fn100007getTable(IKOmOrderAdd.this, listParam.getAddFunNo());
					}
					if (!mainSaved) {
						// The item rows are copied before sending, because each sent row is
						// removed and the copy is what the printer receives.
						detailResponseClone.setResponse(detailResponse.toString());
					}
					detailResponse.step(-1);
					while (detailResponse.next()) {
						ARRequest request1 = new ARRequest();
						for (Field field : detailAddTable.getFieldList()) {
							request1.setFunctionNo(listParam.getAddFunNo());
							String value = detailResponse.getValue(field.getFieldName());
							if (field.getFieldName().endsWith("_company_id")) {
								value = CacheManager.getValue("i_company_id");
							} else if (field.getFieldName().endsWith("_user_id")) {
								if (value == null || value.equals("")) {
									value = CacheManager.getValue("i_user_id");
								}
							} else if(field.getFieldName().endsWith("i_sale_id")){
								value = i_sale_id;
							}else {
								if (!field.isNullable()
										&& field.canShow()
										&& (value != null && value.trim().equals(""))) {
								}
							}
							request1.setParam(field.getFieldName(), value);
						}
						request1.flag = -1L;
						backResponse = ARCorrespond.add(IKOmOrderAdd.this, request1);
						if (backResponse.next()) // 数据上报成功。
						{
							if (backResponse.getErroNo() == 0) {
								// 处理成功后，就删除数据，以免重复提交
								detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
								// The handler gets its own copy, since this loop keeps replacing
								// detailResponse while the UI thread redraws.
								ARResponse shownResponse = new ARResponse();
								shownResponse.setResponse(detailResponse.toString());
								mHandler.obtainMessage(-1, shownResponse).sendToTarget();
								// Row 0 is removed after each success, so the rewind makes the
								// next pass read the new first row until none remain.
								detailResponse.step(-1);
							} else {
								// On failure the unsent rows stay in the list and i_sale_id stays
								// set, so submitting again sends only those rows.
								bundle.putInt("err_no", -1);
								bundle.putString("err_info", backResponse.getErrorMsg());
								return null;
							}
						} else {
							bundle.putInt("err_no", -1);
							bundle.putString("err_info", backResponse.getErrorMsg());
							return null;
						}
						bundle.putInt("err_no", 0);
						ActivityUtil.putBundleInfo(bundle);
					}
				}
				else{
					bundle.putInt("err_no", -1);
					bundle.putString("err_info", backResponse.getErrorMsg());
				}
			}
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {// 这里涉及到回调事务处理情况。
				if(bundle.getInt(IConfig.err_no)==0){// 数据上报成功。
					
					// Printing starts only when the cached "switch_sale_order" value is 1, with
					// the header, the copied rows and the last server response.
					if(CacheManager.getIntValue("switch_sale_order")==1){
						//打开新建打印功能。
						Bundle printBundle = new Bundle();
						printBundle.putSerializable("mainTable", mainTable);
						printBundle.putString("mainResponse", mainResponse.toString());
						printBundle.putSerializable("detailTable", detailAddTable);
						printBundle.putString("detailResponse", detailResponseClone.toString());
						printBundle.putString("backResponse", backResponse.toString());
						printBundle.putInt("buzType", 1);
						
						ProgressDialogUtil.dismissProgressDialog();
						ActivityUtil.startActivity(IKOmOrderAdd.this, ConfigData.PACKAGENAME+".iking.IKPrinter", printBundle, false);
					}
				}
				ActivityUtil.sendMessage(mHandler, 2,bundle);
			}
		}
	}
	
	/*============================
	* 使用handler，建立多线程之间通信的桥梁。
	*============================
	*/
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 加载明细列表
			case 0: {
				Paint pain =  new  Paint();
				pain.setTextSize(0);
				// The left part is empty in this list, so its width is zeroed.
				orderqueryList.setLeftPartWidth(0);
				
				orderqueryList.setData(IKOmOrderAdd.this,
						detailModTable,null,
						R.layout.ik_sharplist_solid_item, 
						mleftfrom,
						mleftto,
						IKOmOrderAdd.this.right_layout_item,
						mrightfrom, mrightto);
				orderqueryList.setRightListViewBinder(new ViewBinder() {
					@Override
					public boolean setViewValue(View view,
							Object data, int index, String prex) {
						//true 表示处理了 ,返回 false 会使用 setData myBinding处理
						boolean return_ = false;
						return return_;
					}
				});
				orderqueryList.post(new Runnable() {
					@Override
					public void run() {
						int last_col = 0;
						// The right part is scaled so about four columns fit in the visible width.
						// Example: 6 columns give last_col 4 and a width of 6 * W / 4 = 1.5 W; 2
						// columns give 2 * W / 2 = W.
						if(IKOmOrderAdd.this.mFrom.length>3){
							last_col = 4;
						}else{
							last_col = IKOmOrderAdd.this.mFrom.length;
						}
						if(last_col>0){
							//重置列表布局的宽度，适应费用列表项目自适应灵活新。
							orderqueryList.setRightPartActualWidth(IKOmOrderAdd.this.item_count*orderqueryList.getRightPartWidth()/last_col);
						}
					}
				});
				orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
					@Override
					public void onItemClick(View v, int rowno) {
						Bundle boundle = new Bundle();// 点击Item给修改购物车传相关参数。
						boundle.putSerializable("table", detailModTable);
						// The row number is kept in listParam so that result codes 7 and 6 act on
						// this row.
						listParam.setRowno(rowno);
						boundle.putSerializable("listParam", listParam);
						boundle.putSerializable("response",ARResponseTool.getRecordResponse(detailResponse,rowno).toString());
						ActivityUtil.startActivityForResult(IKOmOrderAdd.this,ConfigData.PACKAGENAME + ".iking.InfoMod", false,boundle, 9);
					}
				});
			}break;
			// 加载主界面数据
			case 1: {
				// Binding needs the header to have a current row.
				if (mainResponse != null && mainResponse.next()) {
					cjRow.setData(IKOmOrderAdd.this, mainTable, null,
							R.layout.cj_personaldata_item, 
							new int[] { R.id.personalItem, R.id.personalItem_detail });

					cjrow_money.setData(IKOmOrderAdd.this,
							BZFunction.getMoneyTable(mainTable), null,
							R.layout.cj_personaldata_item, 
							new int[] { R.id.personalItem, R.id.personalItem_detail });
					cjrow_money.refresh(mainResponse);
					cjRow.refresh(mainResponse);
				}
				// Rebinds the item-row buttons after the header views are rebuilt.
				setListener();
				ProgressDialogUtil.showProgressDialog(IKOmOrderAdd.this,"", getString(R.string.loading),0);// 显示加载中的LOADING。
				// The detail table loads only after the header, and again whenever a new order
				// starts.
				new Task().execute(taskSwitch[0]);// 加载primarylist数据。
			}break;
			// 添加、修改结束
			case 2: {// 保存事务处理返回。
				Bundle b = msg.getData();
				if (b.getInt(IConfig.err_no) == 0) {// 数据上报成功。
					//重置销售单号。
					CacheManager.setValue("om_seq_no", seq_no+"");
					doNewOrderAdd();
					CJDialog.toast(IKOmOrderAdd.this, msg.getData().getString(IConfig.err_info));// 显示服务端返回的信息。
				} else {
					CJDialog.toast(IKOmOrderAdd.this, msg.getData().getString(IConfig.err_info)+"请处理后再提交或暂存。");// 显示服务端返回的错误信息。
				}
			}
			break;
			case -1: {// 用于删除类操作
				// Redraws with the snapshot sent by the save loop, or with the current rows when
				// the message carries none.
				orderqueryList.notifyDataSetChanged(msg.obj instanceof ARResponse ? (ARResponse) msg.obj : detailResponse);
			}
			break;
			}
		}
	};
	
	/*````````````事件处理采纳组成生命期方法***************/
	ButtonClick mdToolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int index) {
			if (index == 0) {// 调用模板
				Bundle bundle = new Bundle();
				bundle.putInt("typeId", 3);
				ActivityUtil.startActivityForResult(IKOmOrderAdd.this, ConfigData.PACKAGENAME + ".iking.IKtemplateList",
						false, bundle, 2);
			} 
			else {//存为模板
				if(detailResponse.getRowNum()<1){
					CJDialog.toast(IKOmOrderAdd.this, "请至少选择一项销售商品。");
					return true;
				}
				String clientId = mainResponse.getValue(0,"i_client_id");
				detailResponse.step(-1);
				String ids = "";
				String names = "";
				while (detailResponse.next()) {
					String id = detailResponse.getValue("i_item_id");
					String name = detailResponse.getValue("i_item_name");
					// Ids are matched with commas on both sides, so the same item is kept once.
					// Example: ids "5,7," becomes ",5,7,", which contains ",7,", so a second 7 is
					// skipped.
					if (!("," + ids).contains("," + id + ",")) {
						ids += id+",";
						names += name+",";
					}
				}
				detailResponse.step(-1);
				ids = ids.substring(0, ids.length() - 1);
				names = names.substring(0, names.length() - 1);
				
				InfoManager.insertOmOrderTemplate(IKOmOrderAdd.this,clientId, ids,names);
				CJDialog.toast(IKOmOrderAdd.this, "保存模板成功");
			}
			return true;
		}
	};
	
	ButtonClick toolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int index) {
			if (index == 0) {// 提交
				ARRequest request = new ARRequest();
				if (validOrderInfo(request)) {
					// Received money equals the total after each recalculation, so a full payment
					// saves at once; zero or a part amount asks whether the total was received.
					double recieveMoney = StringUtil.decimalFormatFloat(StringUtil.parseDouble(mainResponse.getValue(0, "i_recieve_money")), IConfig.i_scale);
					if(recieveMoney>= total_money){
						i_is_pay = 1;
						doSave();
					}else if (recieveMoney==0){
						// The dialog uses request code 3, whose results 101 and 100 set the paid
						// flag in onActivityResult before saving.
						ActivityUtil.showDialog(IKOmOrderAdd.this, 3, "确认提示", "销售总金额："+total_money+"是否已接收？",new String[]{ "未  收","已  收"});
					}else{
						ActivityUtil.showDialog(IKOmOrderAdd.this, 3, "确认提示", "销售总金额："+ total_money + "部份款项：" + recieveMoney +"是否已接收？",new String[] {"未  收","已  收"});
					}
				}
			}
			else if(index == 1){//暂存。
				ARRequest request = new ARRequest();
				if (validOrderInfo(request)) {
					//重置销售单号。
					CacheManager.setValue("om_seq_no", seq_no+"");
					if (detailResponse.getRowNum() > 0) {
						// The draft keeps the header and items as response strings, with client,
						// money and order name for its listing.
						InfoManager.insertSaleDraft(IKOmOrderAdd.this, i_sale_id,mainResponse.toString(), detailResponse.toString(),
								mainResponse.getValue(0, "i_client_id"),
								mainResponse.getValue(0, "i_money"),
								mainResponse.getValue(0, "i_sale_name"));
						
						detailResponse.step(-1);
						while(detailResponse.next()){
							detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
							mHandler.sendEmptyMessage(-1);
						}
						
					}
					doNewOrderAdd();
				}
			}
			else {// 重置
				int i = 0;
				detailResponse.step(-1);
				while(detailResponse.next()){
					detailResponse = ARResponseTool.getDelResponse(detailResponse, i);
					mHandler.sendEmptyMessage(-1);
				}
				doNewOrderAdd();
			}
			return true;
		}
	};
	
	/*``````````````````生命期事务处理`````````````````START******************/
	//重置后创建下一个订单。
	private void doNewOrderAdd(){
		// Copies the current storage and client into the cache before the header is rebuilt.
		updateDefaultStorageId();
		i_sale_id = "";
		detailResponse = new ARResponse();
		new Task().execute(taskSwitch[1]);
	}
	
	//更新默认仓库参数。
	private boolean updateDefaultStorageId(){
		//获取
		String defalut_storage_id = this.mainResponse.getValue(0,"i_storage_id");
		String defalut_client_id = this.mainResponse.getValue(0,"i_client_id");
		
		CacheManager.setValue("i_storage_id",defalut_storage_id);
		CacheManager.setValue("i_client_id",defalut_client_id);
		
		return !(defalut_client_id==null||defalut_storage_id==null
				||defalut_storage_id.equals("")
				||defalut_client_id.equals(""));
	}
	/*``````````````````生命期事务处理`````````````````END******************/
}
