/*
 * Builds a purchase-return order on one screen: a single-row main record edited through a CJRow,
 * and detail rows held in detailResponse and shown in a CJSharpList. At startup, Task "loadCJrow"
 * loads the main table and a blank record. Its handler message binds the rows and then starts
 * "loadingInitData", which works out the detail columns and binds the list. Child screens return
 * items, edits and deletions through onActivityResult, and each change re-runs
 * doUpdatePoOrderMoney for the totals. Submit validates the main record and may first ask whether
 * the money was returned. "doSave" then posts the main record once and each detail row in order,
 * and on success doNewOrderAdd restarts the load chain for a fresh order.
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
import android.view.View.OnClickListener;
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

public class IKPoOrderReturn  extends CJActivity implements OnClickListener {

	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private CJToolBar mdtoolbar;
	/**
	 * Used in the generated order name. It is read from the cache key "po_seq_no" plus one when
	 * the main record loads, and written back only after a successful save or a stored draft.
	 */
	private int seq_no = 0;
	
	private ImageView goBack,goNavigaterFinder;
	private TextView titleTv;
	private Table detailModTable = new Table();//客户端显示列子表格
	/**
	 * Fields sent for each detail row on save. It stays empty until the first save, which loads it
	 * from listParam's add function number.
	 */
	private Table detailAddTable = new Table();
	/**
	 * Working detail rows. doUpateNewRowData appends rows, onActivityResult edits or removes them,
	 * and during save each stored row is removed from the front.
	 */
	private ARResponse detailResponse = new ARResponse();
	/**
	 * Copy of all detail rows taken before the first save pass, because detailResponse empties as
	 * rows are stored; the print screen uses this copy.
	 */
	private ARResponse detailResponseClone = new ARResponse();
	
	private Table mainTable = new Table();
	/**
	 * Always a single row, addressed as row 0, holding vendor, storage, order name and money for
	 * the order.
	 */
	private ARResponse mainResponse = new ARResponse();
	private CJRow cjrow_money;
	/**
	 * Empty until the server returns the main record id. When non-empty, a later submit skips the
	 * main record and sends only the remaining rows. doNewOrderAdd clears it.
	 */
	private String i_order_id = "";
	/**
	 * Payment flag sent with the save: 3 when the received money covers the total or the dialog
	 * returns 101, and 2 when it returns 100.
	 */
	private int i_is_pay = 0;
	int mainTableAddFunctionNo = 202004;
	
	private CJSharpList orderqueryList;
	/**
	 * Replaced by the "listParam" extra when one is passed. Its row number carries the clicked row
	 * to the edit screen and back.
	 */
	ListParam listParam = new ListParam();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ik_po_order_add);
		// getParam starts an AsyncTask before initView looks up the views. This works because
		// onPostExecute runs on the main thread only after onCreate returns, so the views already
		// exist when the handler binds data.
		getParam();
		initView();
	}
	
	private void getParam() {
		Bundle bundle = this.getIntent().getExtras();
		if (bundle!=null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
		}
		// When no usable ListParam came in the extras, or its mod function number is negative, the
		// detail add, mod and query function numbers, flag and title are set to the return-order
		// values.
		if(listParam == null || listParam.getModFunNo()<0){
			listParam.setAddFunNo(202007);
			listParam.setModFunNo(202007);///子表修改功能号 
			listParam.setQryFunNo(202009);///子表查询功能号
			listParam.setFlag(-2);
			listParam.setTitle("退购单明细");
		}
		// The spinner is dismissed in Task.onPostExecute.
		ProgressDialogUtil.showProgressDialog(this, "", this.getString(R.string.loading), 0);
		new Task().execute(taskSwitch[1]);
	}
	
	private void initView(){
		goBack = (ImageView)findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goNavigaterFinder = (ImageView)findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(this);
		goNavigaterFinder.setVisibility(View.GONE);
		
		titleTv = (TextView)findViewById(R.id.NavigaterTitle);
		titleTv.setText("创建商品退购单");
		
		cjRow = (CJRow)findViewById(R.id.cjrow);
		cjrow_money = (CJRow)findViewById(R.id.cjrow_money);
		
		cjToolBar = (CJToolBar)findViewById(R.id.cjtoolbar);
		// Index 0 submits and index 1 resets; toolbarClickListener handles both.
		cjToolBar.setBtnNames(new String[]{"提  交","重  置"});
		cjToolBar.setOnClickListener(toolbarClickListener);
		
		mdtoolbar = (CJToolBar)findViewById(R.id.mdtoolbar);
		// Index 0 opens the template list with request 2, and any other index saves the current
		// items as a template.
		mdtoolbar.setBtnNames(new String[]{"调用模板","存为模板"});
		mdtoolbar.setBtnpics(new int[]{R.drawable.cj_all_btn14,R.drawable.cj_all_btn14});
		mdtoolbar.setOnClickListener(mdToolbarClickListener);
	    
	    // Takes focus away from the input rows and later shows the running totals.
	    focus_label = (TextView) findViewById(R.id.focus_label);
	    orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
	}
	
	/**
	 * Re-installs the CJRow binder and listener and resets the label text. It is called after each
	 * CJRow refresh, from doUpdatePoOrderMoney and MSG_OK_MAINTABLEBIND.
	 */
	private void setListener(){
		cjRow.setViewBinder(new ViewBinder() {
			@Override
			public boolean setViewValue(View view, final Object data, final int position, final String from) {
				boolean match = false;
				// The i_company_id row, relabelled in loadCJrow, is turned into a 50dp row with
				// select and scan buttons in place of its detail view. Both buttons first copy
				// storage and vendor into the cache and go on only when a storage is chosen.
				if (from.equals("i_company_id")) {//加载商品下拉框
					match = true;
					view.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT,
							SystemUtil.dip2px(IKPoOrderReturn.this, 50)));
					View v = view.findViewById(R.id.personalItem_detail);
					v.setVisibility(View.GONE);
					((RelativeLayout) view).addView(ActivityUtil.getRowLayout(IKPoOrderReturn.this, v, R.layout.ik_item_select));
					Button select_button = (Button) view.findViewById(R.id.select_button);
					Button scan_button= (Button) view.findViewById(R.id.scan_button);

					select_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(updateDefaultStorageId()){
								Bundle bundle = new Bundle();
								// The item picker returns with request 9, and a result of 1 writes
								// the picked value into the main row.
								ActivityUtil.startActivityForResult(IKPoOrderReturn.this, ConfigData.PACKAGENAME + ".po.IKPoItemsInfo", false, bundle, 9);
							}else{
								CJDialog.toast(IKPoOrderReturn.this, "请选择仓库名称。");
							}
						}
					});
					scan_button.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if(updateDefaultStorageId()){
								Bundle bundle = new Bundle();
								Field field = mainTable.getField("i_company_id");
								bundle.putString("value", "");
								// The field goes to the scanner so the result can name the column.
								// Request 8 then treats the value as a barcode.
								bundle.putSerializable("field", field);
								ActivityUtil.startActivityForResult(IKPoOrderReturn.this, ConfigData.PACKAGENAME+ ".CaptureActivity", false, bundle, 8);
							}else{
								CJDialog.toast(IKPoOrderReturn.this, "请选择仓库名称。");
							}
						}
					});
				}
				return match;
			}
		});
		// Both callbacks return false, so the row keeps its default handling.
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
			// Opens the item add screen with request 9; its result 5 appends the returned rows.
			case R.id.NavigaterShoppingCar:
				Bundle bundle = new Bundle();
				bundle.putSerializable("listParam", listParam);
				ActivityUtil.startActivityForResult(this, ConfigData.PACKAGENAME + ".iking.InfoAdd", false, bundle, 9);
				break;
			case R.id.NavigaterFinder:
				ActivityUtil.startActivity(this, ConfigData.PACKAGENAME + ".po.IKPoDraftList", false);
				break;	
		}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
		if(requestCode==2){
			// Read before the null check. An empty vendor means none is chosen yet, so the
			// template's infoid becomes the order's vendor.
			String vendorId = mainResponse.getValue(0,"i_vendor_id");///用于判断是否是首次使用该功能选择基础信息
			
			if(data==null)return;
			if(data.getExtras()!=null){
				String responseStr = data.getExtras().getString("response");
				ARResponse addResponse = new ARResponse();
				addResponse.setResponse(responseStr);
				
	            if(vendorId.equals("")) {
					vendorId = addResponse.getValue(0,"infoid");
					mainResponse.update(0, "i_vendor_id",vendorId);
				}
	            String ids = addResponse.getValue(0,"details");///模板ID
	            String storageId = mainResponse.getValue(0, "i_storage_id");//仓库
                CacheManager.setValue("i_vendor_id",vendorId);
                CacheManager.setValue("i_storage_id",storageId);
	            // Resolves the template's item ids into item rows for the vendor and storage and
	            // appends them.
	            addResponse = ItemManager.getPoTemplate(this, ids, vendorId, storageId);
	            doUpateNewRowData(addResponse);
			}
		}else if(requestCode==3 &&resultCode == 101){
			i_is_pay = 3;
			doSave();
		}else if(requestCode==3 &&resultCode == 100){
			i_is_pay = 2;
			doSave();
		}else{
			 // For every other request, result 101 closes the screen and result 100 does nothing,
			 // before the extras are examined.
			 if(resultCode == 100){//save & back
				
			}else if(resultCode == 101){// only back
				finish();
			}
			if(data==null)return;
			 
			if(resultCode == 1){
				String name = ((Field) data.getExtras().getSerializable("field")).getFieldName();
				String responseStr = data.getExtras().getString("response");
				ARResponse response = new ARResponse();
				response.setResponse(responseStr);
				String content = "";
				// Takes the named column from the first reply row, or keeps it empty when there is
				// none.
				if(response.next()){
					content = response.getValue(name);
				}
				if(requestCode==9){
					 cjRow.setValue(name, content);
				}else if(requestCode==8){
					// The scanned code is looked up among the current storage and vendor items,
					// and the matches are appended as new rows.
					ARResponse addResponse = BZFunction.getPoResponseByBarCode(this,content);
					if(addResponse.getRowNum() > 0){
						doUpateNewRowData(addResponse);
					}else{
						CJDialog.toast(this, BZFunction.getCurrStorageName(this)+"库存中没有找到"+BZFunction.getCurrVendorName(this)+"的对应的商品。");
					}
				}
			}else if(resultCode == 5 ){//item add
				String responseStr = data.getExtras().getString("response");
			    ARResponse addResponse = new ARResponse();
			    addResponse.setResponse(responseStr);
			    
		        doUpateNewRowData(addResponse);
			}else if(resultCode == 7 ){//item mod
				ARResponse newResponse = new ARResponse();
				Table table = new Table();
				String responseStr = data.getExtras().getString("response");
				newResponse.setResponse(responseStr);
				Object obj = data.getExtras().getSerializable("table");
				if(obj instanceof Table){
					table = (Table)obj;
				}
				if(newResponse.next()){
					for(Field field:table.getFieldList()){
						String value = newResponse.getValue(field.getFieldName());
						if(field.getFieldName().endsWith("_id")){
							String value_ = "";
							ARResponse responsed = BZFunction.getEnumeration(this, field.getFunctionNo());
							while(responsed.next()){
								if(responsed.getValue(0).equals(value)){
									value_ = responsed.getValue(1);
									break;
								}
							}
							detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex(field.getFieldName()+"_"),value_);
						}
						detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex(field.getFieldName()),value);
					}
					// Price and count are rounded to IConfig.i_scale, made non-negative, and the
					// money is recomputed. Example: price -2.5 and count 4 give 2.5, 4 and money
					// 10.
					double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_price")),IConfig.i_scale);
					double i_count = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_count")),IConfig.i_scale);
					if(i_price<0)i_price = -i_price;
					if(i_count<0)i_count = -i_count;
					detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_price"),i_price+"");
					detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_count"),i_count+"");
					detailResponse.update(listParam.getRowno(), detailResponse.getFieldIndex("i_money"),StringUtil.decimalFormatStr(i_price*i_count,IConfig.i_scale));
					doUpdatePoOrderMoney();
					orderqueryList.notifyDataSetChanged(detailResponse);
				}	
			}else if(resultCode == 6){//删除行
				// Removes the row recorded on item click, then recomputes totals.
				detailResponse = ARResponseTool.getDelResponse(detailResponse, listParam.getRowno());
				doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);	
			}
		}
	}
	
	/**
	 * For each incoming row, appends a blank detail row. The first one is built from
	 * detailModTable's columns. The row gets the item name and id, the price, count 1, money equal
	 * to the price, and the cached storage id and name. Example: incoming prices 3 and 5 add two
	 * rows, and the total becomes 8.
	 */
	private void doUpateNewRowData(ARResponse addResponse){
		if(addResponse.getRowNum()>=1){
			while(addResponse.next()){
				if(detailResponse.getRowNum()<1)
					detailResponse = ARResponseTool.getBlankRowResponse(detailModTable);
				else
				    detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);
				int rowno = detailResponse.getRowNum()-1;
		        detailResponse.update(rowno, "i_item_id_",addResponse.getValue("i_item_name"));
		        detailResponse.update(rowno, "i_item_id",addResponse.getValue("i_id"));
		        float price = StringUtil.parseFloat(addResponse.getValue("i_price"));
		        detailResponse.update(rowno, "i_price",price+"");
		        detailResponse.update(rowno, "i_count",1);
		        detailResponse.update(rowno, "i_money",price+"");
		        String storage_id = CacheManager.getValue("i_storage_id");
		        detailResponse.update(rowno, "i_storage_id",storage_id);
		        
		        ///更新当前行仓库信息
		        detailResponse.update(rowno, "i_storage_id_",BZFunction.getStorageName(this,storage_id));
		        // Totals and the list refresh once per appended row.
		        doUpdatePoOrderMoney();
		        orderqueryList.notifyDataSetChanged(detailResponse);	
			}
		}else{
			CJDialog.toast(this, BZFunction.getCurrStorageName(this)+"库存中没有找到供应商："+ BZFunction.getCurrVendorName(this) + "对应的商品。");
		}
	}

	private void doUpdatePoOrderMoney() {
		// Moves the cursor before the first row, as the other loops here do, so every row is
		// summed.
		detailResponse.step(-1);
		total_money = 0;
		total_count = 0;
		// update takes an explicit index, so row tracks the cursor. The loop also stamps the
		// current order id into each row.
		int row = 0;
		while (detailResponse.next()) {
			total_money = total_money+StringUtil.parseFloat(detailResponse.getValue("i_money"));
			total_count = total_count + StringUtil.parseFloat(detailResponse.getValue("i_count"));
			detailResponse.update(row, "i_order_id",i_order_id);
			row++;
		}

		// Example: row money 3.5 and 2 with counts 1 and 2 give total_money 5.5 and total_count 3.
		total_money = StringUtil.decimalFormatFloat(total_money,IConfig.i_scale);
		total_count = StringUtil.decimalFormatFloat(total_count,IConfig.i_scale);
		
		mainResponse.update(0, "i_money",total_money + "");
		// The received amount is reset to the full total, so submit saves directly unless it is
		// edited lower.
		mainResponse.update(0, "i_recieve_money",total_money + "");
		changeEditAble("i_vendor_id","i_storage_id");
		
		cjrow_money.refresh(mainResponse);
		cjRow.refresh(mainTable, mainResponse);
		setListener();
			
		// This comes after setListener, which resets the label, so the totals text is what stays
		// shown.
		if (detailResponse.getRowNum() > 0) {
			focus_label.setText("总计金额" + total_money + "    总计数量：" + total_count);
		} else {
			focus_label.setText(IConfig.g_shopping_car_info);
		}
	}	
	
	/**
	 * Only the vendor field is toggled. It is editable while there are no detail rows and locked
	 * once items are chosen.
	 */
	private void changeEditAble(String defaultVendorId,String defaultStorageId){
		boolean empt = (detailResponse.getRowNum()==0);
    	Field field = mainTable.getField(defaultVendorId);
    	field.setEditable(empt);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back asks for confirmation. Other keys get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			goBackEnsure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	TextView focus_label;
	
	/**
	 * With detail rows present, a confirmation dialog opens instead of closing the screen.
	 */
	private void goBackEnsure(){
		if(detailResponse.getRowNum()>0){
			ActivityUtil.showDialog(this, "有未提交数据，您确定返回吗？");
		}else{
			finish();
		}
	}
	
	/**
	 * Detail column names and their view ids, computed in loadingInitData. The right-part arrays
	 * reuse them, and the empty left arrays go with a left part of width 0.
	 */
	private String [] mFrom=new String[0];
	private int [] mTo= new int[0];
	String[] mleftfrom = new String[0];
	int[]    mleftto= new int[0];
	String[] mrightfrom = new String[0];
	int[]    mrightto = new int[0];
	
	/**
	 * Handler codes: MSG_OK refreshes the list, MSG_OK_INITBIND binds it, MSG_OK_MAINTABLEBIND
	 * binds the main rows and starts the detail load, and MSG_ACTION_RETURN reports a save.
	 */
	private static final int MSG_OK = -1;
	private static final int MSG_OK_INITBIND = 0;
	private static final int MSG_OK_MAINTABLEBIND = 1;
	private static final int MSG_ACTION_RETURN = 2;
	/**
	 * Number of shown detail columns, at most 11 because the counting loop breaks once it passes
	 * 10.
	 */
	int item_count = 0;
	
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case MSG_OK:	
					orderqueryList.notifyDataSetChanged(detailResponse);	
					break;
				case MSG_OK_INITBIND:	
					//设置表格列宽
					Paint p1=new Paint();
					p1.setTextSize(0);////设置字体大小 默认0
					// With the left part at zero width, all detail columns appear in the right
					// part.
					orderqueryList.setLeftPartWidth(0);
				    orderqueryList.setData(IKPoOrderReturn.this, detailModTable, null, R.layout.ik_sharplist_solid_item, mleftfrom, mleftto,
											   right_layout_item, mrightfrom, mrightto);
				    
				    orderqueryList.setRightListViewBinder(new ViewBinder() {
						@Override
				    	public boolean setViewValue(View view, Object data, int position, String from) {
							boolean setValueed = false;
				    		
				    		
							return setValueed;
						}	
				    	});
				    // Posted so that the right part has a measured width. The width is scaled so
				    // that at most four columns fill the visible area and the rest scroll.
				    // Example: 6 columns and width 600 give 6*600/4 = 900.
				    orderqueryList.post(new Runnable() {
				            @Override
				            public void run() {
				            		int week_count = mFrom.length>3?4:mFrom.length;
				    				if(week_count>0)
				    					orderqueryList.setRightPartActualWidth(item_count*orderqueryList.getRightPartWidth()/week_count);
				            }
					});
				    
				    // Stores the clicked index in listParam, which results 7 and 6 read back, and
				    // opens the edit screen with the table and that single row under request 9.
				    orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
				        
				        @Override
				        public void onItemClick(View view, int paramInt) {
				        	Bundle boundle = new Bundle();
				        	boundle.putSerializable("table", detailModTable);
				        	listParam.setRowno(paramInt);
				        	boundle.putSerializable("listParam", listParam);
				            boundle.putSerializable("response", ARResponseTool.getRecordResponse(detailResponse, paramInt).toString());
				            ActivityUtil.startActivityForResult(IKPoOrderReturn.this, ConfigData.PACKAGENAME+".iking.InfoMod", false, boundle, 9);
				        }
				    });
					break;
				case MSG_OK_MAINTABLEBIND:	
					// Binds the main row and the money row only when the record has a row. It then
					// re-installs listeners and starts the detail-column task, so each main reload
					// also reloads the columns.
					if(mainResponse!=null && mainResponse.next()){
						cjRow.setData(IKPoOrderReturn.this, mainTable, null, R.layout.cj_personaldata_item, new int [] {R.id.personalItem, R.id.personalItem_detail});
						cjrow_money.setData(IKPoOrderReturn.this, BZFunction.getMoneyTable(mainTable), null, R.layout.cj_personaldata_item, new int [] {R.id.personalItem, R.id.personalItem_detail});
						cjrow_money.refresh(mainResponse);
						cjRow.refresh(mainResponse);
					}
					setListener();
					ProgressDialogUtil.showProgressDialog(IKPoOrderReturn.this, "", IKPoOrderReturn.this.getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
					break;
				case MSG_ACTION_RETURN:	
					// On success, the sequence number is stored and a new order starts. The
					// server's message is toasted in both cases, and on failure the spinner was
					// already closed in onPostExecute.
					if(msg.getData().getInt(IConfig.err_no) == 0){
						CacheManager.setValue("po_seq_no", seq_no+"");
						doNewOrderAdd();
						ProgressDialogUtil.dismissProgressDialog();
					}
					CJDialog.toast(IKPoOrderReturn.this, msg.getData().getString(IConfig.err_info));
					break;
			}
		}
	};
	
	double total_money = 0;;
	double total_count = 0;
	
	ButtonClick toolbarClickListener = new ButtonClick() {
		
		@Override
		public boolean onClick(int index) {
			if(index == 0){
				ARRequest request = new ARRequest();
				if(validOrderInfo(request)){
					// Example: total 10 with received 10 saves directly with flag 3. Received 4
					// opens the dialog with the partial amount, and received 0 opens it without.
					// The dialog answers through request 3.
					double recieve_money = StringUtil.decimalFormatFloat(StringUtil.parseDouble(mainResponse.getValue(0,"i_recieve_money")),IConfig.i_scale);
			        if(recieve_money >= total_money)
			        	{i_is_pay = 3;doSave();}
			        else{
			        	if(recieve_money==0)
			        		ActivityUtil.showDialog(IKPoOrderReturn.this, 3 ,"确认提示","退购总金额：" + total_money + "是否已退还？",new String[] {"未  退", "已  退"});
			        	else
			        		ActivityUtil.showDialog(IKPoOrderReturn.this, 3 ,"确认提示","退购总金额：" + total_money + "部份款项：" + recieve_money + "是否已退还？",new String[] {"未  退", "已  退"});
			        }	
				}
			}else if(index == 1){///清空
				detailResponse.step(-1);
				while(detailResponse.next()){
					detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
					mHandler.sendEmptyMessage(MSG_OK);
				}
				doNewOrderAdd();
				return true;
			}else{
				detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
				orderqueryList.notifyDataSetChanged(detailResponse);	
				detailResponse.step(-1);
			}
			return true;
		}
	};
	
	ButtonClick mdToolbarClickListener = new ButtonClick() {
		
		@Override
		public boolean onClick(int index) {
			if(index == 0){
				Bundle bundle = new Bundle();
				bundle.putInt("typeId", 4);
				ActivityUtil.startActivityForResult(IKPoOrderReturn.this, ConfigData.PACKAGENAME + ".iking.IKtemplateList", false, bundle, 2);
			}else{
				if(detailResponse.getRowNum()<1){
					CJDialog.toast(IKPoOrderReturn.this, "请至少选择一项采购商品。");
				}else{
				    String vendorId =  mainResponse.getValue(0, "i_vendor_id");//供应商                
	                detailResponse.step(-1);
	                // Builds comma-separated unique item ids and names. Wrapping both sides in
	                // commas keeps id 2 from matching inside 12. Example: ids 5,12,5 give "5,12,"
	                // and then "5,12" after the trailing comma is trimmed.
	                String ids= "";
	                String i_template_id = "";
	                while(detailResponse.next()){
                    	String temp = detailResponse.getValue("i_item_id");
                    	String temp_ = detailResponse.getValue("i_item_name");
                    	if(("," + ids).contains("," + temp + ",")){
                    		///跳过
                    	}else{
                    		ids = ids + temp+",";
                    		i_template_id = i_template_id + temp_+",";
                    	}
	                }
	                detailResponse.step(-1);
					ids = ids.substring(0,ids.length()-1);
					i_template_id = i_template_id.substring(0,i_template_id.length()-1);
					InfoManager.insertPoOrderTemplate(IKPoOrderReturn.this, vendorId, ids,i_template_id);
					CJDialog.toast(IKPoOrderReturn.this, "保存模板成功");
				} 
			}
			return true;
		}
	};
	
	/**
	 * Runs one job chosen by the taskSwitch string. taskFlag, bundle and backResponse carry its
	 * outcome to onPostExecute.
	 */
	private class Task extends AsyncTask<String, Integer, Void>{

		String taskFlag = "";
		Bundle bundle = new Bundle();
		ARResponse backResponse = new ARResponse();
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				detailModTable = BZFunction.fn100007getTable(IKPoOrderReturn.this, listParam.getModFunNo());
				String fromCols = "";
				int show_col_count = 0;
				// Skips hidden fields and i_id. An _id field is shown through its name column with
				// a trailing underscore. Example: i_item_id and i_price give "i_item_id_,i_price".
				for(Field field:detailModTable.getFieldList()){
					if(show_col_count>10)
						break;
					if(!field.canShow() || field.getFieldName().equals("i_id"))
						continue;
					if(field.getFieldName().endsWith("_id")){
						fromCols = fromCols + field.getFieldName() + "_,";
					}else
					    fromCols = fromCols + field.getFieldName() + ",";
					show_col_count++;
				}
				////金额不能修改
				Field field = detailModTable.getField("i_money");
				if(field!=null)field.setEditable(false);
				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				if(item_count > 0){
					//按列数选择行布局
					right_layout_item = R.layout.ik_sharplis_flexible_item_01 + item_count-1;
				    fromCols = fromCols.substring(0,fromCols.length()-1);
				    mFrom = fromCols.split(",");
					mTo=new int[item_count];
					for(int i=0;i<item_count;i++)
						mTo[i] = R.id.col1 + i;
				
				}
				mrightfrom = mFrom;
				mrightto = mTo;
				
				return null;
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mainTable = BZFunction.fn100007getTable(IKPoOrderReturn.this, mainTableAddFunctionNo);
				
				// This field becomes the item-picker row bound in setListener, shown with the
				// label "商品名称".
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
				
				mainResponse = BZFunction.getAddResponse(mainTable);
				
				// A result of 0 is raised to 1.
				seq_no = CacheManager.getIntValue("po_seq_no") + 1;
				if(seq_no == 0 ) seq_no++;
				// Adding 1000 to the last three digits and keeping characters 1 to 3 zero-pads to
				// three digits: seq_no 7 gives "1007", then "007", and 9123 gives "1123", then
				// "123".
				String temp_order = seq_no%1000+1000+"";
				temp_order = temp_order.substring(1, 4);
				// The order name is the formatted current date, then "02", then the three-digit
				// sequence.
				mainResponse.update(0, "i_order_name", StringUtil.formatSimpleDate(new Date())+"02"+temp_order);
				
				
				// The storage and vendor cached by the last order or selection are pre-filled.
				String default_storage_id = CacheManager.getValue("i_storage_id");
                String default_vendor_id = CacheManager.getValue("i_vendor_id");
                
			    mainResponse.update(0, "i_vendor_id", default_vendor_id);
            	mainResponse.update(0, "i_storage_id", default_storage_id);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				ARRequest request = new ARRequest();
				// Rebuilds the main request. It was already validated in doSave, so the result is
				// not checked here.
				validOrderInfo(request);
				request.setParam("i_is_pay", i_is_pay);
				
				// A non-empty order id means an earlier run already added the main record, so it
				// is not sent again.
				boolean mainSaved = i_order_id != null && !i_order_id.equals("");
				if (!mainSaved) {
					backResponse = ARCorrespond.add(IKPoOrderReturn.this, request);
				}
				if(mainSaved || backResponse.next()){
					// The first column of the main-record reply is taken as the new order id and
					// stamped into every detail row. An id kept from an earlier partial submit is
					// reused.
					if (!mainSaved) {
						i_order_id = backResponse.getValue(0);
					}
					if(detailAddTable.getFieldList().size()==0)
						detailAddTable = BZFunction.fn100007getTable(IKPoOrderReturn.this, listParam.getAddFunNo());
					// Copied only on the first pass, so that a retry still prints every row.
					if (!mainSaved) {
						detailResponseClone.setResponse(detailResponse.toString());//保存主子表提交信息
					}
					ARResponse pending = new ARResponse();
					pending.setResponse(detailResponse.toString());
					pending.step(-1);
					// Rows are submitted in order from a private copy; each saved row is removed
					// from the front of detailResponse on the main thread. On a failed row it
					// returns early, and that row and later ones stay in detailResponse.
					while(pending.next()){
						 request = new ARRequest();
						for(Field field:detailAddTable.getFieldList()){
							request.setFunctionNo(listParam.getAddFunNo());
							String value = pending.getValue(field.getFieldName());
							// Company comes from the cache, user from the cache when blank, and
							// the order id from the main record reply.
							if (field.getFieldName().endsWith("_company_id")) {
								value = CacheManager.getValue("i_company_id");
							}else if (field.getFieldName().endsWith("_user_id")) {
								if(value == null || value.equals("")){
								    value = CacheManager.getValue("i_user_id");
							    }
							}else if(field.getFieldName().endsWith("i_order_id")){
							    value = i_order_id;
							}else if(!field.isNullable() && field.canShow() && value != null){
								value.trim().equals("");
							}
						    request.setParam(field.getFieldName(), value);	
						}
						request.flag = -1;
						backResponse = ARCorrespond.add(IKPoOrderReturn.this, request);
						if(backResponse.next()){
							if(backResponse.getErroNo() != 0){
								bundle.putInt("err_no", -1);
								bundle.putString("err_info", backResponse.getErrorMsg());
								return null;
							}
							// The removal is posted to the main thread, which also reads
							// detailResponse. MSG_OK goes to the same handler queue afterwards, so
							// the refresh sees the row already gone.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
									detailResponse.step(-1);
								}
							});
							mHandler.sendEmptyMessage(MSG_OK);
						}else{
							bundle.putInt("err_no", -1);
							bundle.putString("err_info", backResponse.getErrorMsg());
							return null;
						}
					    
						// Success is recorded after each stored row, so err_no stays 0 only when
						// every row was stored.
						bundle.putInt("err_no", 0);
						ActivityUtil.putBundleInfo(bundle);
					}
				}else{
					// The main record add returned no row, so no detail rows are sent.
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
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(MSG_OK_INITBIND);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(MSG_OK_MAINTABLEBIND);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				
				// After a successful save, and when the cached "switch_po_order_return" is 1, the
				// print screen opens with the row copy and the last reply.
				if(bundle.getInt(IConfig.err_no)==0 && CacheManager.getIntValue("switch_po_order_return")==1){
					Bundle printBundle = new Bundle();
					printBundle.putSerializable("mainTable",mainTable);
					printBundle.putString("mainResponse",mainResponse.toString());
					printBundle.putSerializable("detailTable",detailAddTable);
					printBundle.putString("detailResponse",detailResponseClone.toString());
					printBundle.putString("backResponse",backResponse.toString());
					printBundle.putInt("buzType",4);
					ProgressDialogUtil.dismissProgressDialog();
					ActivityUtil.startActivity(IKPoOrderReturn.this, ConfigData.PACKAGENAME + ".iking.IKPrinter",printBundle, false);
				}
				ActivityUtil.sendMessage(mHandler, MSG_ACTION_RETURN,bundle);
			}
		}
	}
	
	/**
	 * Index 0 loads detail columns, 1 loads the main record, and 2 saves; the comparisons ignore
	 * case.
	 */
	private String[] taskSwitch = new String[]{"loadingInitData","loadCJrow","doSave"};
	
	/**
	 * Stores the order as a draft only when it validates and has detail rows, then starts a new
	 * order.
	 */
	private void doDraft(){
		ARRequest request = new ARRequest();
		if(!validOrderInfo(request)){
			ProgressDialogUtil.dismissProgressDialog();
		}else{
			CacheManager.setValue("po_seq_no", seq_no+"");
			if(detailResponse.getRowNum()>0){
				InfoManager.insertOrderDraft(IKPoOrderReturn.this, i_order_id,mainResponse.toString(), detailResponse.toString(),mainResponse.getValue(0,"i_vendor_id"), mainResponse.getValue(0,"i_money"),mainResponse.getValue(0,"i_order_name"));		
				doNewOrderAdd();
			}	
		}
	}
	
	private void doSave(){
		ARRequest request = new ARRequest();
		if(validOrderInfo(request)){
			ProgressDialogUtil.showProgressDialog(this, "", this.getString(R.string.loading), 0);
			new Task().execute(taskSwitch[2]);
		}
	}
	
	/**
	 * Copies every main field into the request. Company comes from the cache and user from the
	 * cache when blank. It stops at the first required, visible field that is empty: an empty
	 * money field asks for at least one item, and any other shows its label. The request is then
	 * only partly filled.
	 */
	private boolean validOrderInfo(ARRequest request){
		for(Field field:mainTable.getFieldList()){
			request.setFunctionNo(mainTableAddFunctionNo);
			String value = mainResponse.getValue(field.getFieldName());
			if (field.getFieldName().endsWith("_company_id")) {
				value = CacheManager.getValue("i_company_id");
			}else if (field.getFieldName().endsWith("_user_id")) {
				if(value == null || value.equals("")){
				    value = CacheManager.getValue("i_user_id");
			    }
			}else if(!field.isNullable() && field.canShow()){
				if(value == null || value.trim().equals("")){
					if(field.getFieldName().endsWith("money")){
						CJDialog.toast(this, "请至少选择一项采购商品。");
					}else{
			            CJDialog.toast(this, field.getLabel()+"不能为空");
					}
			        return false;
				 }
			}
			request.setParam(field.getFieldName(), value);	 
		}
        return true;
	}
	
	/**
	 * Caches the current storage and vendor so the next main record is pre-filled with them. It
	 * then clears the order id and rows and reloads, and MSG_OK_MAINTABLEBIND chains the column
	 * reload.
	 */
	private void doNewOrderAdd(){
		updateDefaultStorageId();
		i_order_id = "";
		detailResponse = new ARResponse();
		new Task().execute(taskSwitch[1]);
	}
	
	private boolean updateDefaultStorageId(){
		String defalut_storage_id = mainResponse.getValue(0, "i_storage_id");
        String default_vendor_id = mainResponse.getValue(0, "i_vendor_id");
		CacheManager.setValue("i_storage_id",defalut_storage_id);
        CacheManager.setValue("i_vendor_id",default_vendor_id);
        
        // True only when a storage id is present and non-empty; the vendor is cached but not
        // checked.
        return (defalut_storage_id!=null &&  defalut_storage_id.equals("")!= true);
	}
}
