/*
 * Shows a locally stored draft sales order, lets the user edit its header and item rows, and
 * submits it to the server as one main record followed by one detail record per item row. Startup
 * is a chain: getParam parses the passed draft and runs the loadCJrow task. That task's completion
 * sends handler message 1, which binds the header rows and starts loadingInitData; its completion
 * sends message 0, which binds the item list. Item rows live in detailResponse, and each change
 * made through onActivityResult or doUpateNewRowData ends in doUpdatePoOrderMoney, which
 * recomputes the totals into mainResponse. Submitting goes through validOrderInfo and the doSave
 * task, which removes each detail row once the server accepts it and, on full success, deletes the
 * stored draft and finishes.
 */
package com.eltalor.platform.om;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

/**
 * The activity is also its own click listener, used only for the navigation back button.
 */
public class IKOmOrderDraft extends CJActivity implements View.OnClickListener {
	
	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private CJRow cjrow_money;
	TextView focus_label;
	private ImageView goBack;
	private ImageView goNavigaterFinder;
	private CJSharpList orderqueryList; 
	
	private int seq_no = 0;
	/**
	 * Column layout for the item list and for editing a row, loaded by loadingInitData from the
	 * list's modify function number; detailAddTable is loaded on the first submit from the add
	 * function number and reused on retries.
	 */
	private Table detailModTable = new Table();
	private Table detailAddTable = new Table();
	/**
	 * Holds the item rows and has a cursor, so code that walks it rewinds with step(-1) before
	 * looping on next().
	 */
	private ARResponse detailResponse = new ARResponse();
	/**
	 * Snapshot taken when a submit starts, before accepted rows are removed, so the print screen
	 * still receives every row.
	 */
	private ARResponse detailResponseClone = new ARResponse();
	private Table mainTable = new Table();
	private ARResponse mainResponse = new ARResponse();
	/**
	 * Server id of the main order; it stays empty until the main record is added and is then
	 * stamped onto every detail row.
	 */
	private String i_sale_id = "";
	
	/**
	 * Sent as i_is_pay with the main order: 1 when the money counts as received, 0 otherwise.
	 */
	private int i_is_pay = 0;
	
	/**
	 * Key of the local draft record, removed with InfoManager.delInfos type 2 after a successful
	 * submit or on the delete button.
	 */
	private String id = "";
	
	/**
	 * True means the main order already exists on the server: row and product edits are blocked
	 * and the save task skips adding the main record. getParam recalculates it only when the
	 * passed draft has a row.
	 */
	private boolean isDelaySubmitOrder = true;
	
	/**
	 * Used both to load the header table and as the function number of the main add request.
	 */
	int mainTableAddFunctionNo = 203016;
	ListParam listParam = new ListParam();
	
	/**
	 * Column field names and cell view ids for the list, left empty until loadingInitData fills
	 * them.
	 */
	private String[] mFrom = new String[0];
	private int[] mTo = new int[0];
	
	/**
	 * The left-part arrays are never filled, so the list has no fixed left columns.
	 */
	String[] mleftfrom = new String[0];
	int[] mleftto =  new int[0];
	String[] mrightfrom = new String[0];
	int[] mrightto = new int[0];
	/**
	 * Number of shown columns, at most 11 because the loading loop stops once its counter passes
	 * 10.
	 */
	int item_count = 0;
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;
	/**
	 * Created while the activity is constructed, so it runs on the main thread. Message 0 binds
	 * the item list, 1 binds the header, 2 carries the submit result, and -1 redraws the list from
	 * the response in obj.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case 0:
				Paint localPaint = new Paint();
				localPaint.setTextSize(0);
				orderqueryList.setLeftPartWidth(0);
			    orderqueryList.setData(IKOmOrderDraft.this,detailModTable,
			    		null,
			    		R.layout.ik_sharplist_solid_item,
			    		mleftfrom,
			    		mleftto,
			    		right_layout_item,
			    		mrightfrom,
			    		mrightto);

                orderqueryList.setRightListViewBinder(new ViewBinder(){
		    			@Override
		    			public boolean setViewValue(View view, Object data,
		    					int position, String from) {
		    					return false;
		    				}
		    				
		    			});
			    // Posted so the width is set after setData has been applied to the view.
			    orderqueryList.post(new Runnable() {
					@Override
					public void run() {
						// At most four columns share the visible width; for example 6 columns with
						// a right part 600 wide give num 4 and an actual width of 6*600/4 = 900,
						// so the rest scroll.
						int num = mFrom.length>3?4:mFrom.length;
						if (num >0)
						{
							orderqueryList.setRightPartActualWidth(item_count * orderqueryList.getRightPartWidth()/num);
						}
					
					}
				});
			    orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						// Rows cannot be edited once the main order exists.
						if (isDelaySubmitOrder)
						{
							CJDialog.toast(IKOmOrderDraft.this, "此销售单不能修改，请直接提交。");
							return;
						}
						Bundle boundle = new Bundle();
					 	boundle.putSerializable("table", detailModTable);
					 	// The clicked row number travels in listParam, so result codes 7 and 6 in
					 	// onActivityResult can find the row again.
					 	listParam.setRowno(position);
					 	boundle.putSerializable("listParam", listParam);
					 	// Only the clicked record is passed, as text.
					 	boundle.putSerializable("response", ARResponseTool.getRecordResponse(detailResponse, position).toString());
					 	ActivityUtil.startActivityForResult(IKOmOrderDraft.this,ConfigData.PACKAGENAME+".iking.InfoMod",false,boundle,9); 
					}
				});
				// After the delay, totals are recomputed, which also stamps the sale id onto each
				// row, and the list is redrawn.
				orderqueryList.postDelayed(new Runnable() {
					@Override
					public void run() {
						doUpdatePoOrderMoney();
						orderqueryList.notifyDataSetChanged(detailResponse);						
					}
				}, IConfig.delay_time);
				break;
			case 1:
				// next() moves the cursor onto the first header row; an empty header skips
				// binding, but the listener and the item-list load still run.
				if (mainResponse != null && mainResponse.next())
				{
				cjRow.setData(IKOmOrderDraft.this, mainTable, null, R.layout.cj_personaldata_item, new int[]{R.id.personalItem,R.id.personalItem_detail});
				// The money row shows the table that BZFunction.getMoneyTable derives from the
				// header table.
				cjrow_money.setData(IKOmOrderDraft.this, BZFunction.getMoneyTable(mainTable), null, R.layout.cj_personaldata_item, new int[]{R.id.personalItem,R.id.personalItem_detail});
				cjrow_money.refresh(mainResponse);
				cjRow.refresh(mainResponse);
				}
				// Registered after binding; this also sets up the focus label.
				setListener();
				ProgressDialogUtil.showProgressDialog(IKOmOrderDraft.this, "", getString(R.string.loading),0);
				// Starts the second load stage, the item-list columns.
				new Task().execute(taskSwitch[0]);
				break;
			case 2:
				// Success deletes the draft and closes the screen; the toast with the returned
				// message is shown either way.
				if (msg.getData().getInt(IConfig.err_no) == 0)
				{
				InfoManager.delInfos(IKOmOrderDraft.this, id, 2);
		        finish();
				}
				CJDialog.toast(IKOmOrderDraft.this, msg.getData().getString(IConfig.err_info));
				break;
			case -1:
				// Sent from the save task's background thread with a copy of the remaining rows;
				// if obj is not a response, the current rows are shown.
				orderqueryList.notifyDataSetChanged(msg.obj instanceof ARResponse ? (ARResponse) msg.obj : detailResponse);
				break;
			}
			
		}};
			
	/**
	 * Totals written by doUpdatePoOrderMoney; total_money first comes from the header i_money in
	 * getParam.
	 */
	double total_money = 0.00D;
	double discount_money = 0.00D;
	double total_count = 0.00D;
	
		
	/**
	 * Button 0 submits; any other index deletes the draft.
	 */
	ButtonClick toolbarClickListener = new ButtonClick(){
        @Override
        public boolean onClick(int index) {
        	if (index == 0)
        	{
				ARRequest arRequest  = new ARRequest(); 
				if (validOrderInfo(arRequest))
				{
				// Both amounts are rounded to i_scale before comparing, so float noise does not
				// trigger the prompt.
				double recieve_money = StringUtil.decimalFormatFloat(StringUtil.parseDouble(mainResponse.getValue(0, "i_recieve_money")), IConfig.i_scale);
				total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
				// Full receipt marks the order paid and saves at once; otherwise a dialog opens
				// under request code 3 and its answer is handled in onActivityResult.
				if (recieve_money >= total_money)
				{
					i_is_pay = 1;
					doSave();
				}else if( recieve_money == 0.00D)
				{
					ActivityUtil.showDialog(IKOmOrderDraft.this, 3, "确认提示", "销售总金额："+total_money+"是否已接收？", new String[]{"未  收","已  收"});
				}else
				{
					ActivityUtil.showDialog(IKOmOrderDraft.this, 3, "确认提示", "销售总金额："+total_money+"部份款项："+recieve_money+"是否已接收？", new String[]{"未  收","已  收"});
				}
				}
        	} else{
        		// Delete discards the local draft without calling the server.
        		InfoManager.delInfos(IKOmOrderDraft.this, id, 2);
      	        finish();
        	}
        	 // Result code 3 is set on every toolbar click.
        	 Intent intent = new Intent();
	        Bundle bundle = new Bundle();
	        intent.putExtras(bundle);
	        setResult(3, intent);
	        return true;
        }
     };
     /**
      * Flags for Task: index 1 runs first at startup, index 0 second, and index 2 on save.
      */
     private String[] taskSwitch = {"loadingInitData","loadCJrow","doSave"};
     
     @Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
         requestWindowFeature(Window.FEATURE_NO_TITLE);
    	 setContentView(R.layout.ik_po_order_add);
         // getParam can run before initView because the task it starts reports through
         // onPostExecute on the main thread, which only happens after onCreate returns.
         getParam();
         initView();             
     }
     @SuppressWarnings("deprecation")
     private void getParam(){
     	Bundle bundle=getIntent().getExtras();
     	if(bundle!=null){  	
    		Object listParamObj=bundle.get("listParam");
        	if (listParamObj instanceof ListParam){
        		listParam=(ListParam)listParamObj;
        	}
        	Object f = bundle.get("response");
        	ARResponse res = new ARResponse();
        	res.setResponse(f+"");
        	// The header and item rows are only taken from the passed draft when it holds a row.
        	if (res.next())
        	{
        		mainResponse.setResponse(res.getValue("mains"));
        		i_sale_id = res.getValue("infoid")+"";
        		id = res.getValue("id")+"";
        		// A sale id longer than five characters counts as an existing main order.
        		isDelaySubmitOrder = i_sale_id.length()>5?true:false;
        		detailResponse.setResponse(res.getValue("details"));
        		total_money = StringUtil.parseFloat(mainResponse.getValue(0, "i_money"));
        	}
        	
    	}
    	// Default function numbers apply when no list parameters were passed or the modify
    	// function is negative.
    	if(listParam==null || listParam.getModFunNo() < 0){
    		listParam.setAddFunNo(203019);
    		listParam.setModFunNo(203019);
    		listParam.setQryFunNo(203021);
    		listParam.setTitle("销售单明细");
    	}
    	ProgressDialogUtil.showProgressDialog(IKOmOrderDraft.this, "", getString(R.string.loading),0);
		new Task().execute(taskSwitch[1]);
     }
     
	private void initView(){
    	goBack=(ImageView)findViewById(R.id.NavigaterBack);
    	goBack.setOnClickListener(this);
    	goNavigaterFinder = (ImageView)findViewById(R.id.NavigaterFinder);
    	goNavigaterFinder.setVisibility(View.GONE);
    	
    	TextView naviTitle = (TextView)findViewById(R.id.NavigaterTitle);
    	naviTitle.setText("待提交商品销售单");
    	
    	cjRow = (CJRow) findViewById(R.id.cjrow);
    	cjrow_money = (CJRow) findViewById(R.id.cjrow_money);
    	cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
    	// Button order matches the index checked in toolbarClickListener.
    	cjToolBar.setBtnNames(new String[]{"提  交","删  除"});
    	cjToolBar.setOnClickListener(toolbarClickListener);
    	
    	focus_label = (TextView)findViewById(R.id.focus_label);
    	orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
    }
    	
    	private void setListener(){
    		// Only the i_company_id row, relabelled as the product name in loadCJrow, is
    		// custom-built: its detail view is hidden and replaced by select and scan buttons.
    		cjRow.setViewBinder(new ViewBinder(){
    			@Override
    			public boolean setViewValue(View view, Object data,
    					int position, String from) {
    				
    				if (from.equals("i_company_id"))
    				{
    					// Fixed row height of 50dp for the button row.
    					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, SystemUtil.dip2px(IKOmOrderDraft.this,50)));
    					View v  = view.findViewById(R.id.personalItem_detail);
    					v.setVisibility(View.GONE);
    					((RelativeLayout)view).addView(ActivityUtil.getRowLayout(IKOmOrderDraft.this,v,R.layout.ik_item_select));
    					Button select_button=(Button)view.findViewById(R.id.select_button);
						Button scan_button=(Button)view.findViewById(R.id.scan_button);
						select_button.setOnClickListener(new View.OnClickListener(){
	    			            @Override
	    			            public void onClick(View v) {
	    			            	// Both buttons are blocked once the main order exists.
	    			            	if (isDelaySubmitOrder)
	    							{
	    								CJDialog.toast(IKOmOrderDraft.this, "此销售订单不能修改，请直接提交。");
	    								return;
	    							}
	    			            	Bundle bundle =new Bundle();
		    				          // Uses request code 9; rows returned with result code 5 are
		    				          // appended by onActivityResult.
		    				          ActivityUtil.startActivityForResult(IKOmOrderDraft.this, 
		    				        		  ConfigData.PACKAGENAME+".om.IKOmItemsInfo", false, bundle, 9);
	    			            }
	    			        });
						scan_button.setOnClickListener(new View.OnClickListener(){
				            @Override
				            public void onClick(View v) {
				            	if (isDelaySubmitOrder)
								{
									CJDialog.toast(IKOmOrderDraft.this, "此销售订单不能修改，请直接提交。");
									return;
								}
				            	Bundle bundle =new Bundle();
				            	// The scanner gets the i_company_id field; a result code 1 under
				            	// request code 8 is treated as a barcode and looked up.
				            	Field field = mainTable.getField("i_company_id");
				            	bundle.putString("value", "");
				            	bundle.putSerializable("field", field);
	    				        ActivityUtil.startActivityForResult(IKOmOrderDraft.this,
	    				        		ConfigData.PACKAGENAME+".CaptureActivity", false, bundle, 8);
				            }
				        });
						return true;
    				}
    				return false;
    			}
    		});
    	    	cjRow.setCJRowListener(new CJRowListener(){

    			@Override
    			public boolean activityAction(Field field, Object value) {
    				return false;
    			}

    			@Override
    			public boolean seedAction(int dateFrom, Field field, Object value) {
    				return false;
    			}
    	    		
    	    	});
    	    	
    	    	
         	// Taking focus on the label keeps it off the header's input fields.
         	focus_label.setFocusable(true);
         	focus_label.setFocusableInTouchMode(true);
         	focus_label.requestFocus();
         	focus_label.setText(IConfig.g_shopping_car_info);
    	}
    	
    	@Override
    	public void onClick(View v) {
    		switch(v.getId()){
    		case R.id.NavigaterBack:
    			finish();
    			break;
    		
    		}
    	}
    	@Override
    	public void onActivityResult(int requestCode, int resultCode, Intent data) {
    		super.onActivityResult(requestCode, resultCode, data);
    		CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
    		// Request code 3 is the payment prompt: 101 marks the order paid, 100 unpaid, and both
    		// save at once. These are checked before the data null check.
    		if (requestCode == 3 && resultCode == 101)
    		{
    			i_is_pay = 1;
    			doSave();
    			return;
    		}else if (requestCode == 3 && resultCode == 100)
    		{
    			i_is_pay = 0;
    			doSave();
    			return;
    		}
    		// All the other results read their extras from data.
    		if (data != null)
    		{
    		// Result 1 returns a single picked value: the field name comes from the returned
    		// field, and the value from the first row of the returned response.
    		if (resultCode == 1) {
    			String KeyName= ((Field)data.getExtras().getSerializable("field")).getFieldName();
    			String code=data.getExtras().getString("response");
    			ARResponse response = new ARResponse();
    	    	response.setResponse(code);
    		    String value="";
    		    if(response.next()){
                    value = response.getValue(KeyName);
    		    }
    		    // Request 9 writes the value into the header row; request 8 treats it as a barcode
    		    // and looks it up in the current storage.
    		    if (requestCode == 9)
    		    {
    		    	   cjRow.setValue(KeyName,value);
		    	}else if (requestCode == 8)
        		{
        			ARResponse addResponse = BZFunction.getOmResponseByBarCode(this,value);
        			if (addResponse.getRowNum() > 0)
        			{
        				doUpateNewRowData(addResponse);
        			}
        			else
        			{
        				CJDialog.toast(this,BZFunction.getCurrStorageName(this)+"库存中没有找到对应的商品。");
        			}
        		}
    		} else if(resultCode == 5) {
    			ARResponse addResponse = new ARResponse();
    			addResponse.setResponse(data.getExtras().getString("response"));
        		doUpateNewRowData(addResponse);
    		} else if(resultCode == 7) {
    			ARResponse newResponse = new ARResponse();
    			Table table = new Table();
    			newResponse.setResponse(data.getExtras().getString("response"));
    	        Serializable tableObj = data.getExtras().getSerializable("table");
    	        if (tableObj instanceof Table){
    			table=(Table)tableObj;
    	        }
    	        String value = "";
				if (newResponse.next()){
					for(Field field :table.getFieldList()){
						value = newResponse.getValue(field.getFieldName());
						// For fields ending in _id, the display name is found by matching column 0
						// of the enumeration and is stored, from column 1, in the companion field
						// with a trailing underscore; it stays empty if nothing matches.
						if (field.getFieldName().endsWith("_id")){
							String value_ = "";
							ARResponse responsed = BZFunction.getEnumeration(this,field.getFunctionNo());
							while(responsed.next()){
								if (responsed.getValue(0).equals(value)){
									value_ = responsed.getValue(1);
									break;
								}
							}
							detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()+"_"), value_);
						}
						detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()), value);
					}
						
						
							double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_sale_price")),IConfig.i_scale);
							double i_price =  StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_price")),IConfig.i_scale);
						
							double i_count = StringUtil.decimalFormatFloat(StringUtil.parseDouble(newResponse.getValue("i_count")),IConfig.i_scale);
	    			// Count and sale price are made non-negative before money and discount are
	    			// derived.
	    			if (i_count < 0)
	    			{
	    				i_count = -i_count;
	    			}
	    			if (i_sale_price < 0)
	    			{
	    				i_sale_price = -i_sale_price;
	    			}
	    			detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_sale_price"), i_sale_price+"");
	    			detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_count"), i_count+"");
	    			// Money is count times sale price and discount is (list price minus sale
	    			// price) times count; for example, price 10, sale price 8 and count 3 give
	    			// money 24 and discount 6.
	    			detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_money"), StringUtil.decimalFormatStr(i_count * i_sale_price,IConfig.i_scale));
	    			detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_discount"), StringUtil.decimalFormatStr((i_price - i_sale_price) * i_count,IConfig.i_scale));
	    			doUpdatePoOrderMoney();
					orderqueryList.notifyDataSetChanged(detailResponse);
					return;
				}
    		} else if(resultCode == 6) {
    				// Result 6 removes the row.
    				detailResponse = ARResponseTool.getDelResponse(detailResponse, listParam.getRowno());
    				doUpdatePoOrderMoney();
    				orderqueryList.notifyDataSetChanged(detailResponse);
    			return;
    		}
    		}
    	}
    	/**
    	 * Each returned product becomes a new row with count 1; totals and the list are refreshed
    	 * after each one.
    	 */
    	private void doUpateNewRowData(ARResponse addResponse){
    					while(addResponse.next())
    					{
    						// The first row is built from detailModTable, so its columns match the
    						// list layout.
    						if (detailResponse.getRowNum() < 1)
    						{
    							detailResponse = ARResponseTool.getBlankRowResponse(detailModTable);
    						}else
    						{
    						  detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);	
    						}
    							// The new row is always the last one.
    							int rowno = detailResponse.getRowNum()-1;
    									
    							double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(addResponse.getValue("i_sale_price")),IConfig.i_scale);
    							double i_price =  StringUtil.decimalFormatFloat(StringUtil.parseDouble(addResponse.getValue("i_price")),IConfig.i_scale);
    										
    							detailResponse.update(rowno, "i_item_id", addResponse.getValue("i_id"));
    							detailResponse.update(rowno, "i_item_id_", addResponse.getValue("i_item_name"));
    							detailResponse.update(rowno, "i_count", 1);
    							detailResponse.update(rowno, "i_sale_price", i_sale_price+"");
    							// Money equals the sale price because the count is 1.
    							detailResponse.update(rowno, "i_money", i_sale_price+"");
    							detailResponse.update(rowno,"i_price", i_price+"");
    							// Per-unit discount; for example, price 12 and sale price 10 give
    							// 2.
    							detailResponse.update(rowno,"i_discount", StringUtil.decimalFormatFloat(i_price - i_sale_price, IConfig.i_scale)+"");
    							
    							// Salesperson and storage come from the cached values of the
    							// logged-in user, and the storage name is resolved for display.
    							detailResponse.update(rowno, "i_saler_id", CacheManager.getValue("i_user_id"));
    							detailResponse.update(rowno, "i_saler_id_", CacheManager.getValue("i_user_name"));
    							String storage_id = CacheManager.getValue("i_storage_id");
    										
    							detailResponse.update(rowno, "i_storage_id",storage_id);
    							detailResponse.update(rowno, "i_storage_id_",BZFunction.getStorageName(this, storage_id));
    							doUpdatePoOrderMoney();
    							orderqueryList.notifyDataSetChanged(detailResponse);
    					}
    						return;
    				}
    	
    	
    	private void doUpdatePoOrderMoney(){
    		// Rewinds the cursor so next() starts at row 0; otherwise the loop would resume
    		// wherever the cursor last stopped.
    		detailResponse.step(-1);
			int row  = 0;
			total_money = 0.00D;
			discount_money = 0.00D;
			total_count = 0.00D;
			while (detailResponse.next()){
				total_money += StringUtil.parseFloat(detailResponse.getValue("i_money"));
				discount_money += StringUtil.parseFloat(detailResponse.getValue("i_discount"));
				total_count += StringUtil.parseFloat(detailResponse.getValue("i_count"));
				// update takes an explicit index, so row counts along with the cursor.
				detailResponse.update(row, "i_sale_id", i_sale_id);
				row++;
			}
			// Each total is rounded once after summing.
			total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
			discount_money = StringUtil.decimalFormatFloat(discount_money, IConfig.i_scale);
			total_count = StringUtil.decimalFormatFloat(total_count, IConfig.i_scale);
			
			mainResponse.update(0, "i_money", total_money+"");
			// After every recompute the received amount equals the total, so the submit check
			// marks the order paid unless the header value is changed afterwards.
			mainResponse.update(0, "i_recieve_money", total_money+"");
			changeEditAble("i_client_id","i_storage_id");
			
			cjrow_money.refresh(mainResponse);
			cjRow.refresh(mainTable,mainResponse);
			// Registered again after the refresh; this also resets the focus label, which the
			// lines below then overwrite.
			setListener();
			
			// A summary is shown when there are rows; otherwise the default cart text is shown.
			if (detailResponse.getRowNum() > 0)
			{
				focus_label.setText("总计金额"+total_money +"  折扣："+discount_money+"  数量："+total_count);
			}else 
			{
				focus_label.setText(IConfig.g_shopping_car_info);
			}
		}	
    	/**
    	 * The customer field is editable only while the item list is empty.
    	 */
    	private void changeEditAble(String defaultVendorId,String defaultStorageId){
    		if (detailResponse.getRowNum() == 0)
    		{
    			mainTable.getField(defaultVendorId).setEditable(true);
    		}else
    		{
    			mainTable.getField(defaultVendorId).setEditable(false);
    		}
    	}
    	
    	/**
    	 * Validates on the main thread before starting the save task, which validates again in the
    	 * background to build its own request.
    	 */
    	private void doSave(){
    		ARRequest arRequest = new ARRequest();
    		if (validOrderInfo(arRequest))
    		{
    			ProgressDialogUtil.showProgressDialog(IKOmOrderDraft.this, "", getString(R.string.loading),0);
				new Task().execute(taskSwitch[2]);
    		}
    	}
    	
    	/**
    	 * Fills the request from the header and fails on an empty item list or at the first empty
    	 * required field. The company id always comes from the cache.
    	 */
    	private boolean validOrderInfo(ARRequest arRequest){
    		if (detailResponse.getRowNum() < 1)
			{
				CJDialog.toast(this, "请至少选择一项销售商品。");
				return false;
			}
    		for(Field field :mainTable.getFieldList()){
    			arRequest.setFunctionNo(mainTableAddFunctionNo);
    			String value = mainResponse.getValue(field.getFieldName());
    			if (field.getFieldName().endsWith("_company_id")){
    				value = CacheManager.getValue("i_company_id");
    			}else if (field.getFieldName().endsWith("_user_id"))
    			{
    				if (value == null || value.endsWith(""))
    				{
    					value = CacheManager.getValue("i_user_id");
    				}
    			}else{
    					// Only fields that are both non-nullable and shown are required.
    					if (!field.isNullable() && field.canShow() && (value == null || value.trim().equals(""))){
    						CJDialog.toast(this,field.getLabel()+"不能为空");
    						return false;
    					}
    			}
    			arRequest.setParam(field.getFieldName(), value);
    		}
    		return true;
    	}
    	
    	/**
    	 * One instance per stage: taskFlag picks the branch, and bundle carries the error number
    	 * and text to onPostExecute.
    	 */
    	private class Task extends AsyncTask<String, Integer, Void>{
    		String taskFlag = "";
    		Bundle bundle = new Bundle();
    		ARResponse backResponse = new ARResponse();
    		@Override
    		protected Void doInBackground(String... params) {
    			taskFlag = params[0];
    			ARRequest request;
    			if (taskFlag.equalsIgnoreCase(taskSwitch[0]))
    			{
    				// The item columns come from the modify function number.
    				detailModTable = BZFunction.fn100007getTable(IKOmOrderDraft.this,listParam.getModFunNo());
    				
    				int show_col_count = 0;
    				String item_froms = "";
    				for (Field field : detailModTable.getFieldList())
    				{
    					if (show_col_count > 10)
    					{
    						break;
    					}
    					// i_id is skipped; fields ending in _id are shown through their name
    					// companion with an underscore suffix, and names are joined with commas.
    					if (field.canShow() && !field.getFieldName().equals("i_id")){
    						item_froms += field.getFieldName().endsWith("_id")?field.getFieldName()+"_,":field.getFieldName()+",";
    						show_col_count++;
    					}
    				}
    				// Money is derived from count and price, so it is not editable.
    				Field field = detailModTable.getField("i_money");
					if (field != null)
					{
						field.setEditable(false);
					}
    				
    				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
    				item_count = show_col_count;
    				
        			if (item_count > 0)
        			{
        				// row layouts and column ids for 1..n columns are consecutive resources
        				right_layout_item += item_count - 1;
        				// Drops the trailing comma before splitting.
        				item_froms = item_froms.substring(0,item_froms.length()-1);
        				mFrom = item_froms.split(",");
        				mTo =  new int[item_count];
        				for(int i = 0; i < item_count; i ++)
        				{
        					// Cell view ids for the columns are taken as consecutive values
        					// starting at col1.
        					mTo[i] = R.id.col1+i;
        				}
        			}
        			
        			// The right part uses the same columns.
        			mrightfrom = mFrom;
    				mrightto =mTo;
    			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1]))
    			{
    				// Header table; i_company_id is turned into a shown row labelled as the
    				// product name, with its show type, input settings and function number set, so
    				// setListener can attach buttons to it.
    				mainTable = BZFunction.fn100007getTable(IKOmOrderDraft.this,mainTableAddFunctionNo);
    				Field field = mainTable.getField("i_company_id");
    				if (field != null)
					{
						field.setShowType(2);
						field.setInputType(0);
						field.setInputStyle(0);
						field.setFunctionNo(0);
						field.setCanShow(true);
						field.setLabel("商品名称");
					}
    				field = mainTable.getField("i_money");
					if (field != null)
					{
						field.setEditable(false);
					}
					// The customer starts read-only; changeEditAble changes this whenever totals
					// are recomputed.
					field = mainTable.getField("i_client_id");
					if (field != null)
					{
						field.setEditable(false);
					}
    			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2]))
    			{
    				request = new ARRequest();
        			// Builds the main request in the background; the validation result is not
        			// checked here.
        			validOrderInfo(request);
        			request.setParam("i_is_pay", i_is_pay);
    				ARResponse response = new ARResponse();
    				// The main record is added at most once: success stores the id and sets the
    				// flag, so a retry after a detail failure only resends the remaining rows.
    				if (!isDelaySubmitOrder)
    				{
	    				response = ARCorrespond.add(IKOmOrderDraft.this, request);
	    				if (response.next())
	        			{
	        				// The first column of the first returned row is the new sale id.
	        				i_sale_id =  response.getValue(0);
	        				isDelaySubmitOrder = true;
	        			}else{
	        				bundle.putInt(IConfig.err_no, -1);
	    		        	bundle.putString(IConfig.err_info, response.getErrorMsg());
	    		        	return null;
	        			}
    				}
    				if (detailAddTable.getFieldList().size() ==0)
    				{
	    				detailAddTable = BZFunction.fn100007getTable(IKOmOrderDraft.this,
	    		    			listParam.getAddFunNo());
    				}
    				// Cloned before rows start to be removed.
    				detailResponseClone.setResponse(detailResponse.toString());
    				detailResponse.step(-1);
    				while(detailResponse.next())
    				{
    			    	// One request per item row, with fields from detailAddTable and the sale
    			    	// id from the main record.
    			    	request = new ARRequest();
    			    	for(Field field :detailAddTable.getFieldList()){
    			    		request.setFunctionNo(listParam.getAddFunNo());
    			    		String value = detailResponse.getValue(field.getFieldName());
    						if (field.getFieldName().endsWith("_company_id")){
    							value = CacheManager.getValue("i_company_id");
    						}else if (field.getFieldName().endsWith("_user_id")){
    							if (value == null || value.endsWith(""))
    							{
    								value = CacheManager.getValue("i_user_id");
    							}
    						}else if (field.getFieldName().endsWith("i_sale_id")){
    							value = i_sale_id;
    						}else
    						{
    									if(!field.isNullable() && field.canShow() &&( value == null || value.trim().equals("") ))
    									{
    									}
    						}
    						request.setParam(field.getFieldName(), value);
    					}
    			    	request.flag = -1;
    			    	response = ARCorrespond.add(IKOmOrderDraft.this,request);
    			    	if (response.next())
    			    	{
    			    		if (response.getErroNo()  == 0)
    			    		{
    			    			// Removes row 0, the row just sent, because the cursor is rewound
    			    			// after each success. A copy is posted to the main thread for
    			    			// display, then the rewind lets next() take the new first row.
    			    			detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
    			    			ARResponse shownResponse = new ARResponse();
    			    			shownResponse.setResponse(detailResponse.toString());
    							mHandler.obtainMessage(-1, shownResponse).sendToTarget();
    							detailResponse.step(-1);
    			    		}else
    			    		{
    			    			// On failure the loop stops and the rows not yet sent stay in
    			    			// detailResponse for a retry.
    			    			bundle.putInt("err_no", -1);
    			    			bundle.putString("err_info", response.getErrorMsg());
    			    			return null;
    			    		}
    			    	}else
    			    	{
    			    		bundle.putInt("err_no", -1);
    			    		bundle.putString("err_info", response.getErrorMsg());
    			    		return null;
    			    	}
    			    	// The success flag is set after each accepted row, so a full pass ends
    			    	// with it set.
    			    	bundle.putInt("err_no", 0);
    					ActivityUtil.putBundleInfo(bundle);
    				}
    			}else{
    				// An unknown flag reports an error from detailResponse.
    				bundle.putInt("err_no", -1);
			    	bundle.putString("err_info", detailResponse.getErrorMsg());
    			}
    			return null;
    		}
    		
    		@Override
    	    protected void onPreExecute() {
    	        super.onPreExecute();
    		}
    		
    		@SuppressWarnings("deprecation")
    		@Override
    	    protected void onPostExecute(Void result) {
    	        super.onPostExecute(result);
    	        // The progress dialog is closed before dispatching; the next stage opens its own.
    	        ProgressDialogUtil.dismissProgressDialog();
    			if (taskFlag.equalsIgnoreCase(taskSwitch[0]))
    			{
    				mHandler.sendEmptyMessage(0);
    			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1]))
    			{
    				mHandler.sendEmptyMessage(1);
    			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2]))
    			{
    				if (bundle.getInt(IConfig.err_no) == 0)
    				{
    					// Printing runs only when the cached switch_sale_order is 1, and it uses
    					// the clone that still holds every row.
    					if (CacheManager.getIntValue("switch_sale_order") == 1)
    					{
	    					Bundle printBundle =new Bundle();
	    					printBundle.putSerializable("mainTable", mainTable);
	    					printBundle.putString("mainResponse", mainResponse.toString());
	    					printBundle.putSerializable("detailTable", detailAddTable);
	    					printBundle.putString("detailResponse", detailResponseClone.toString());
	    					printBundle.putString("backResponse", backResponse.toString());
	    					printBundle.putInt("buzType", 1);
	    					ProgressDialogUtil.dismissProgressDialog();
	    					ActivityUtil.startActivity(IKOmOrderDraft.this, ConfigData.PACKAGENAME+".iking.IKPrinter", printBundle,true);
    					}
    				}
    				// The result reaches message 2 whether or not printing started.
    				ActivityUtil.sendMessage(mHandler, 2, bundle);
    			}
    		}
     }
}
