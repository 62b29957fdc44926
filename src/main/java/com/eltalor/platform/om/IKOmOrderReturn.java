/*
 * Android screen for building a sales return: a main record form (cjRow, cjrow_money) plus a list
 * of detail lines (orderqueryList) filled from item pickers, barcode scans and templates, then
 * submitted to the server. Startup is chained: getParam runs the background Task with "loadCJrow",
 * whose completion posts handler message 1; that binds the form and runs "loadingInitData", which
 * posts message 0 to build the list columns. The row set detailResponse is shared state: pickers
 * and results append or edit rows, doUpdatePoOrderMoney derives totals from it into mainResponse,
 * and the "doSave" task posts the main record (unless a sale id is already held) and then each
 * detail line. After a successful submit, message 2 stores the sequence number and doNewOrderAdd
 * reloads an empty form.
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
import android.view.inputmethod.EditorInfo;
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
import java.util.Iterator;

public class IKOmOrderReturn extends CJActivity implements View.OnClickListener{

	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private ImageView goBack;
	private ImageView goNavigaterFinder;
	private TextView titleTv;
	/**
	 * Sequence number used in the generated sale name; computed in the loadCJrow task from the
	 * cached "om_seq_no" and written back to the cache only after a successful submit (handler
	 * case 2).
	 */
	private int seq_no = 0;
	/**
	 * detailModTable is fetched with listParam's mod function number and drives the list columns
	 * and blank rows; detailAddTable stays empty until the first submit, which fetches it with the
	 * add function number and then reuses it.
	 */
	private Table detailModTable = new Table();//明细表结构
	private Table detailAddTable = new Table();//明细表结构
	/**
	 * detailResponse holds the detail lines not yet saved, and saved rows are deleted from it;
	 * detailResponseClone is a snapshot taken before the first detail post, so printing still sees
	 * every line after they are removed.
	 */
	private ARResponse detailResponse = new ARResponse();//明细结果集
	private ARResponse detailResponseClone = new ARResponse();//明细结果集
	private CJRow cjrow_money;
	TextView focus_label;
	private CJSharpList orderqueryList;
	private Table mainTable  = new Table();//表结构
	private ARResponse mainResponse = new ARResponse();//结果集
	/**
	 * Empty until the main record is saved; while non-empty, a later submit skips the main post
	 * and reuses this id. doNewOrderAdd clears it.
	 */
	private String i_sale_id = "";
	/**
	 * Set to 3 or 2 just before doSave, depending on the payment path taken, and sent with the
	 * main record.
	 */
	private int i_is_pay = 0;
	/**
	 * Function number used both to fetch the main table structure and as the function number of
	 * the main record request.
	 */
	int mainTableAddFunctionNo = 203016;
	ListParam listParam = new ListParam();
	private CJToolBar mdtoolbar;
	/**
	 * Column field names and cell ids built by the loadingInitData task; mrightfrom/mrightto alias
	 * them, while the left arrays stay empty because the list's left part width is set to 0.
	 */
	private String[] mFrom = new String[] {};
	private int[] mTo = new int[] {};
	String[] mleftfrom = new String[] {};
	int[] mleftto = new int[] {};
	String[] mrightfrom = new String[] {};
	int[] mrightto = new int[] {};
	int item_count = 0;
	/**
	 * Layout of one list row; replaced by a layout matching the number of shown columns once they
	 * are counted.
	 */
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置页面没有标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_order_add);
		// Starts the form load on a background task; its result is applied from onPostExecute on
		// the UI thread, which cannot run before onCreate returns, so initView has found the views
		// by then.
		getParam();
		
		initView();
		
	}

	/**
	 * Takes the ListParam passed in the extras, fills defaults when it is unusable, then shows a
	 * progress dialog and starts the loadCJrow task.
	 */
	private void getParam() {
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			Object obj = bundle.get("listParam");
			if(obj instanceof ListParam){
				listParam = (ListParam)obj;
			}
		}
		// A mod function number below zero is treated as no configuration and replaced by fixed
		// function numbers, flag and title.
		if(listParam==null||listParam.getModFunNo()<0){
			listParam.setAddFunNo(203019);
			listParam.setModFunNo(203019);
			listParam.setQryFunNo(203021);
			listParam.setFlag(-2);
			listParam.setTitle("退货单明细");
		}
		// Dismissed in Task.onPostExecute.
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		new Task().execute(taskSwitch[1]);
	}

	/**
	 * Finds the header, form rows, list and both toolbars and wires their click handlers; the
	 * finder button is hidden.
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(this);
		goNavigaterFinder.setVisibility(View.GONE);
		titleTv = (TextView) findViewById(R.id.NavigaterTitle);
		titleTv.setText("创建销售退货单");
		
		//CJRow布局操作 
		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjrow_money = (CJRow) findViewById(R.id.cjrow_money);
		

		// ToolBar部结构:
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		// Button index 0 submits and 1 resets (toolbarClickListener); on mdtoolbar, 0 loads a
		// template and 1 saves one (mdToolbarClickListener).
		cjToolBar.setBtnNames(new String[] { "提  交","重  置" });
		cjToolBar.setOnClickListener(toolbarClickListener);
		mdtoolbar = (CJToolBar) findViewById(R.id.mdtoolbar);
		mdtoolbar.setBtnNames(new String[] { "调用模板","存为模板"  });
		mdtoolbar.setBtnpics(new int[]{R.drawable.cj_all_btn14,R.drawable.cj_all_btn14});
		mdtoolbar.setOnClickListener(mdToolbarClickListener);
		focus_label = (TextView) findViewById(R.id.focus_label);
		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
		
	}

	/**
	 * Installs the row binder and listener on cjRow; called after the form is bound and again
	 * after every cjRow.refresh in doUpdatePoOrderMoney, so the binder is reapplied to rebuilt
	 * rows.
	 */
	private void setListener() {
		cjRow.setViewBinder(new ViewBinder() {
			public boolean setViewValue(View view, Object data,
					int location, String mfieldName) {
					// Only the i_company_id row is customised: it becomes a 50dp row whose detail
					// view is hidden and replaced by select and scan buttons; every other field
					// returns false.
					if(mfieldName.equals("i_company_id")){
						view.setLayoutParams(new AbsListView.LayoutParams(
								AbsListView.LayoutParams.FILL_PARENT, SystemUtil.dip2px(
										IKOmOrderReturn.this, 50)));
						View v = view.findViewById(R.id.personalItem_detail);
						v.setVisibility(View.GONE);
						View item_select = ActivityUtil.getRowLayout(
								IKOmOrderReturn.this, v,
								R.layout.ik_item_select);
						((RelativeLayout) view).addView(item_select);
						Button select_button = (Button) view
								.findViewById(R.id.select_button);
						Button scan_button = (Button) view
						.findViewById(R.id.scan_button);
						select_button.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								// updateDefaultStorageId caches the chosen client and storage and
								// reports whether both are set; the item picker opens only then,
								// and its result arrives in onActivityResult with request code 9.
								if (updateDefaultStorageId()) {
									ActivityUtil.startActivityForResult(
											IKOmOrderReturn.this, 
											ConfigData.PACKAGENAME + ".om.IKOmItemsInfo", 
											false,
											bundle, 9);
								} else {
									CJDialog.toast(IKOmOrderReturn.this, "请选择客户名称及仓库名称。");
								}
							}
						});
						scan_button.setOnClickListener(new View.OnClickListener() {
							
							public void onClick(View v) {
								if (updateDefaultStorageId()) {
									Bundle bundle = new Bundle();
									Field field = mainTable.getField("i_company_id");
									bundle.putString("value", "");
									bundle.putSerializable("field", field);
									// Request code 8 makes onActivityResult look the scanned value
									// up as a barcode.
									ActivityUtil.startActivityForResult(
											IKOmOrderReturn.this, 
											ConfigData.PACKAGENAME+".CaptureActivity",
											false, bundle, 8);
								} else {
									CJDialog.toast(IKOmOrderReturn.this, "请选择客户名称及仓库名称。");
								}
							}
						});
						return true;
					}
				return false;
			}
		});
		cjRow.setCJRowListener(new CJRowListener() {
			public boolean activityAction(Field field, Object data) {
				return false;
			}
			public boolean seedAction(int position, Field field, Object data) {
				return false;
			}
		});
		// The label takes focus and shows the shopping-car info text until doUpdatePoOrderMoney
		// replaces it with totals.
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();
		focus_label.setText(IConfig.g_shopping_car_info);      
		
	}
	/**
	 * Index 0 builds the list columns, 1 builds the main form, 2 submits; onPostExecute compares
	 * the same strings to post handler message 0, 1 or 2.
	 */
	private String[] taskSwitch =new String[]{"loadingInitData","loadCJrow","doSave"};
	// 加载数据CLASS
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		Bundle bundle = new Bundle();
		ARResponse backResponse = new ARResponse();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			//加载数据
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				detailModTable =  BZFunction.fn100007getTable(IKOmOrderReturn.this, listParam.getModFunNo());
				Field field;
				String fromCols = "";
				int show_col_count = 0;
				// The loop stops once show_col_count passes 10, so at most 11 columns are shown;
				// i_id and hidden fields are skipped.
				for (Iterator<Field> iterator = detailModTable.getFieldList()
						.iterator(); iterator.hasNext()&&show_col_count<=10;) {
					field = iterator.next();
					if (field.canShow()&&!field.getFieldName().equals("i_id")) {
						// Id fields read the "_"-suffixed column holding display text, e.g.
						// i_storage_id is shown from i_storage_id_, which doUpateNewRowData fills
						// with the storage name.
						if (field.getFieldName().endsWith("_id")) {
							fromCols+=field.getFieldName()+"_,";
							
						} else {
							fromCols+=field.getFieldName()+",";
						}
						show_col_count++;
					}
		        }
				// Line money is derived from count and sale price, so it is not editable.
				field = detailModTable.getField("i_money");
				if(field!=null){
					field.setEditable(false);
				}
				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				if(item_count>0){
					// Relies on the flexible item layouts being consecutive resource ids starting
					// at ik_sharplis_flexible_item_01. For example, 3 shown columns pick item_01 +
					// 2. The cell ids col1 + i rely on the same ordering.
					right_layout_item+=(item_count-1);
					// Trailing comma removed before splitting: fields i_item_id and i_count give
					// "i_item_id_,i_count," -> {"i_item_id_","i_count"}, with mTo {col1, col1+1}.
					fromCols = fromCols.substring(0,fromCols.length()-1);
					mFrom = fromCols.split(",");
					mTo = new int[item_count];
					for(int i = 0;i!=mTo.length;i++){
						mTo[i] = R.id.col1+i;
					}
				}
				mrightfrom = mFrom;
				mrightto = mTo;
			//加载界面数据
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mainTable = BZFunction.fn100007getTable(IKOmOrderReturn.this, mainTableAddFunctionNo);
				// The company field is shown as a read-only row with its keyboard input disabled,
				// its function number cleared and its label replaced; setListener later turns it
				// into the select/scan row.
				Field field = mainTable.getField("i_company_id");
				if(field!=null){
					field.setShowType(2);
					field.setInputType(EditorInfo.TYPE_NULL);//不可更改
					field.setInputStyle(0);
					field.setFunctionNo(0);
					field.setCanShow(true);
					field.setLabel("商品名称");
				}
				field = mainTable.getField("i_money");
				if(field!=null){
					field.setEditable(false);
				}
				// A blank one-row response for the main table; the sale name and storage are
				// filled into row 0 below.
				mainResponse = BZFunction.getAddResponse(mainTable);
				// One past the cached value; a result of 0 becomes 1. Only the last three digits
				// are used: cached 41 -> 42 -> 42%1000+1000 = 1042 -> "042", and 1000 -> "000";
				// the name is the formatted date, "04", then these digits.
				seq_no = CacheManager.getIntValue("om_seq_no")+1;
				if(seq_no==0){
					seq_no++;
				}
				String seqNo_str = String.valueOf(seq_no%1000+1000).substring(1,4);
				mainResponse.update(0,"i_sale_name",StringUtil.formatSimpleDate(new Date())+"04"+seqNo_str);
				// Default storage comes from the cache that updateDefaultStorageId writes.
				String defalut_storage_id = CacheManager.getValue("i_storage_id");
				mainResponse.update(0,"i_storage_id",defalut_storage_id);
			//提交数据	
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				ARRequest request = new ARRequest();
				boolean mainSaved = i_sale_id != null && !i_sale_id.equals("");
				if (!mainSaved) {
					// Refills the request with the main field values; doSave has already run the
					// same check before starting this task.
					validOrderInfo(request);
					request.setParam("i_is_pay", i_is_pay);
					backResponse = ARCorrespond.add(IKOmOrderReturn.this, request);
				}
				// The first value of the main-record reply is the new sale id, written into every
				// detail line below. A sale id kept from an earlier partial submit is reused.
				if (mainSaved || backResponse.next()) {
					if (!mainSaved) {
						i_sale_id = backResponse.getValue(0);
					}
					// Fetched only once, then reused by later submits.
					if(detailAddTable.getFieldList().size()==0){
						detailAddTable = BZFunction.fn100007getTable(IKOmOrderReturn.this,listParam.getAddFunNo());
					}
					if (!mainSaved) {
						// Snapshot taken only on the first attempt, so a retry after a partial
						// failure still prints the complete list.
						detailResponseClone.setResponse(detailResponse.toString());
					}
					// Rewinds the cursor before the first row, as every scan in this class does
					// before calling next().
					detailResponse.step(-1);
					while (detailResponse.next()) {
						request = new ARRequest();
						Field field;
						for (Iterator<Field> iterator = detailAddTable.getFieldList().iterator(); iterator
								.hasNext();) {
							field = iterator.next();
							request.setFunctionNo(listParam.getAddFunNo());
							String value = detailResponse.getValue(field.getFieldName());
							// Company always comes from the cache, user id from the cache only
							// when empty, and the sale id from the main record reply.
							if (field.getFieldName().endsWith("_company_id")) {
								value = CacheManager.getValue("i_company_id");
							}else if (field.getFieldName().endsWith("_user_id")) {
								if (value == null || value.equals("")) {
									value = CacheManager.getValue("i_user_id");
								}
							}else if (field.getFieldName().endsWith("i_sale_id")) {
								value = i_sale_id;
							} else if (!field.isNullable()
									&& field.canShow() && (value == null || value.trim().equals(""))) {
							}
							request.setParam(field.getFieldName(), value);
						}
						request.flag = 1;
						backResponse = ARCorrespond.add(IKOmOrderReturn.this,request);
						if (backResponse.next()) {
							if (backResponse.getErroNo() == 0) {
								// Each success deletes row 0 and rewinds, so the next next() again
								// reads row 0 and the loop always saves the head row; a copy of
								// the remaining rows goes to handler message -1 so the list is
								// refreshed on the UI thread.
								detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
								ARResponse shownResponse = new ARResponse();
								shownResponse.setResponse(detailResponse.toString());
								mHandler.obtainMessage(-1, shownResponse).sendToTarget();
								detailResponse.step(-1);
							} else {
								// On failure the task stops, leaving unsaved rows and i_sale_id in
								// place, so the next submit resumes with only the lines still
								// pending.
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
				} else {
					// The main record post returned no row, so no detail line is sent.
					bundle.putInt("err_no", -1);
					bundle.putString("err_info", backResponse.getErrorMsg());
				}
			}
			return null;
		}

		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Dismisses the loading dialog and routes the finished flag to the matching handler
		 * message.
		 */
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
			// Printing runs only after a successful submit and when the cached switch equals 1; it
			// uses the clone because detailResponse is empty by now.
			if(bundle.getInt(IConfig.err_no)==0&&CacheManager.getIntValue("switch_sale_order_return")==1){
				Bundle printBundle = new Bundle();
				printBundle.putSerializable("mainTable",mainTable);
				printBundle.putString("mainResponse",mainResponse.toString());
				printBundle.putSerializable("detailTable",detailAddTable);
				printBundle.putString("detailResponse",detailResponseClone.toString());
				printBundle.putString("backResponse",backResponse.toString());
				printBundle.putInt("buzType", 2);
				ProgressDialogUtil.dismissProgressDialog();
				ActivityUtil.startActivity(IKOmOrderReturn.this,ConfigData.PACKAGENAME+".iking.IKPrinter",printBundle, false);
			}
				// Message 2 is sent for every submit, successful or not.
				ActivityUtil.sendMessage(mHandler, 2, bundle);
			}
		}
	}
	/**
	 * Message -1 refreshes the list, 0 sets up the list columns, 1 binds the form and starts the
	 * column load, and 2 handles the submit result.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// Uses the snapshot sent from the background task, or the current detailResponse
				// when the message carries none.
				orderqueryList.notifyDataSetChanged(msg.obj instanceof ARResponse ? (ARResponse) msg.obj : detailResponse);
				break;
			case 0:
				Paint paint = new Paint();
				paint.setTextSize(0);
				// With zero left width and empty left arrays, only the right part of the list is
				// shown.
				orderqueryList.setLeftPartWidth(0);
				orderqueryList.setData(IKOmOrderReturn.this, detailModTable, null, R.layout.ik_sharplist_solid_item, mleftfrom, mleftto, right_layout_item, mrightfrom, mrightto);
				orderqueryList.setRightListViewBinder(new ViewBinder() {
					
					public boolean setViewValue(View view, Object data,int location,String from) {
						return false;
					}
				});
				// Deferred with post. Visible columns are capped at 4, so the right part grows to
				// item_count/4 of its width: 6 columns at width 400 gives 600 and scrolls; with 3
				// or fewer the width is unchanged.
				orderqueryList.post(new Runnable() {
					public void run() {
							int col_count = 0;
							if(mFrom.length>3){
								col_count = 4;
							}else{
								col_count = mFrom.length;
							}
							if(col_count>0){
								orderqueryList.setRightPartActualWidth(item_count * orderqueryList.getRightPartWidth() / col_count);
							}
					}
				});
				orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
					
					public void onItemClick(View view, int position) {
							Bundle bundle = new Bundle();
							bundle.putSerializable("table", detailModTable);
							// The tapped position is stored in listParam so the modify (7) or
							// delete (6) result updates that same row.
							listParam.setRowno(position);
							bundle.putSerializable("listParam", listParam);
							bundle.putSerializable("response",ARResponseTool.getRecordResponse(detailResponse,position).toString());
							ActivityUtil.startActivityForResult(IKOmOrderReturn.this,ConfigData.PACKAGENAME+".iking.InfoMod", false,bundle, 9);
					}
				});
				break;
			case 1:
				// next() moves mainResponse onto its single row before the rows are bound.
				if (mainResponse != null && mainResponse.next()) {
					cjRow.setData(IKOmOrderReturn.this,mainTable, null,
							R.layout.cj_personaldata_item,new int[] { R.id.personalItem,R.id.personalItem_detail});
					cjrow_money.setData(IKOmOrderReturn.this,BZFunction.getRTMoneyTable(mainTable), null,R.layout.cj_personaldata_item,new int[] { R.id.personalItem,R.id.personalItem_detail});
					cjrow_money.refresh(mainResponse);
					cjRow.refresh(mainResponse);
				}
				setListener();
				// Chains the column load; its dialog is dismissed in onPostExecute.
				ProgressDialogUtil.showProgressDialog(IKOmOrderReturn.this, "", getString(R.string.loading), 0);
				new Task().execute(taskSwitch[0]);

				break;
				/*提交*/
				case 2:
					int error_code = msg.getData().getInt(IConfig.err_no);
					// On success the sequence number is stored so the next sale name advances, and
					// the form is reset; the toast is shown in both cases.
					if(error_code==0){
						CacheManager.setValue("om_seq_no", seq_no+"");
						doNewOrderAdd();
						ProgressDialogUtil.dismissProgressDialog();
					}
					CJDialog.toast(IKOmOrderReturn.this, msg.getData().getString(IConfig.err_info));
					break;
			}
		}
	};
	/**
	 * Totals recomputed by doUpdatePoOrderMoney from the detail lines.
	 */
	double total_money = 0;
	double discount_money = 0;
	double total_count = 0;
	ButtonClick toolbarClickListener = new ButtonClick() {
		
		// Submit validates first, then compares the received amount with the total: when it is at
		// least the total the order saves as paid (3); otherwise a dialog with request code 3
		// asks, and onActivityResult maps result 101 to 3 and 100 to 2.
		public boolean onClick(int btnNo) {
			if(btnNo==0){
				ARRequest request = new ARRequest();
				if(validOrderInfo(request)){
					double recieve_money = StringUtil.decimalFormatFloat(StringUtil.parseDouble(mainResponse.getValue(0, "i_recieve_money")), IConfig.i_scale);
						// doUpdatePoOrderMoney sets the received amount equal to the total, so
						// this branch is taken unless the received amount is edited lower.
						if((recieve_money-total_money)>=0){
							i_is_pay = 3;
							doSave();
						}else{
							if(recieve_money==0){
								ActivityUtil.showDialog(IKOmOrderReturn.this, 
										3, "确认提示", "退货总金额：" + total_money + "" +
												"是否已退还？", new String[] { "未  退","已  退" });
							}else{
								ActivityUtil.showDialog(IKOmOrderReturn.this, 
										3, "确认提示", "退货总金额：" + total_money + "" +
												"部份款项："+recieve_money+"" +
												"是否已退还？", new String[] { "未  退","已  退" });
							}
							
						}
				}
			}else if (btnNo == 1) {
				// Reset deletes the lines one at a time with a list refresh after each, then
				// doNewOrderAdd replaces detailResponse and reloads the form.
				detailResponse.step(-1);
				while(detailResponse.next()){
					detailResponse = ARResponseTool.getDelResponse(detailResponse,0);
					mHandler.sendEmptyMessage(-1);
				}
				doNewOrderAdd();
				return true;
			}
			return true;
		}
	};
	ButtonClick mdToolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int btnNo) {
			if(btnNo==0){
				Bundle bundle = new Bundle();
				// The template list result returns with request code 2.
				bundle.putInt("typeId", 3);
				ActivityUtil.startActivityForResult(IKOmOrderReturn.this, 
						ConfigData.PACKAGENAME + ".iking.IKtemplateList", 
						false,
						bundle, 2);
			}else{
				// Saves the distinct item ids and names of the current lines as a template for the
				// chosen client.
				if(detailResponse.getRowNum()>=1){
					String client_id = mainResponse.getValue(0,"i_client_id");
					detailResponse.step(-1);
					String item_id = "";
					String item_name = "";
					while(detailResponse.next()){
						String id = detailResponse.getValue("i_item_id");
						String name = detailResponse.getValue("i_item_name");
						// Comma-wrapped matching keeps ids exact: with item_id "5,12," the check
						// for "1" looks for ",1," in ",5,12," and finds none, so it is added.
						if(!("," + item_id).contains("," + id + ",")){
							item_id += id+",";
							item_name += name+",";
						}
					}
					detailResponse.step(-1);
					// Removes the trailing comma; the row count check above guarantees the strings
					// are not empty.
					item_id = item_id.substring(0,item_id.length()-1);
					item_name = item_name.substring(0,item_name.length()-1);
					InfoManager.insertOmOrderTemplate(IKOmOrderReturn.this, client_id,item_id,item_name);

					CJDialog.toast(IKOmOrderReturn.this, "保存模板成功");
				}else{
					CJDialog.toast(IKOmOrderReturn.this, "请至少选择一项销售商品。");
				}
			}
			return true;
		}
	};
	/**
	 * The shopping-car case opens the add screen with request code 9; its result code 5 appends
	 * lines.
	 */
	public void onClick(View v) {
			switch (v.getId()) {
			case R.id.NavigaterBack:
				goBackEnsure();
				break;
			case R.id.NavigaterShoppingCar:
				// 当点击购物车时
				Bundle boundle = new Bundle();
				boundle.putSerializable("listParam", listParam);
				ActivityUtil.startActivityForResult(IKOmOrderReturn.this, 
						ConfigData.PACKAGENAME+".iking.InfoAdd", 
						false,boundle, 9);
				break;
			case R.id.NavigaterFinder:
				// 草稿
				ActivityUtil.startActivity(IKOmOrderReturn.this,
						ConfigData.PACKAGENAME+".om.IKOmDraftList", false);
				
				break;
			}
	}

	/**
	 * Routes by request code (2 template, 3 payment dialog) and otherwise by result code: 1 picked
	 * field value (request 9) or barcode (request 8), 5 new lines, 7 modified row, 6 deleted row.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String response_ = "";
		CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
		if (requestCode == 2 ) {
			String client_id = mainResponse.getValue(0,"i_client_id");
			if (data != null && data.getExtras() != null) {
				response_ = data.getExtras().getString("response");
				ARResponse response= new ARResponse();
				response.setResponse(response_);
				// The template's client is used only when none is chosen yet.
				if(client_id.equals("")){
					client_id = response.getValue(0,"infoid");
					mainResponse.update(0, "i_client_id", client_id);
				}
				String ids = response.getValue(0,"details");
				String storage_id = mainResponse.getValue(0,"i_storage_id");
				// Storage is cached before building lines because doUpateNewRowData reads the
				// storage id from the cache.
				CacheManager.setValue("i_storage_id",storage_id);
				response = ItemManager.getOmTemplate(this, ids, client_id, storage_id);
				this.doUpateNewRowData(response);
			}
		}else if(requestCode == 3 && resultCode == 101) {
			i_is_pay = 3;
			doSave();
		}else if(requestCode == 3 && resultCode == 100) {
			i_is_pay = 2;
			doSave();
		}else{
			if (resultCode == 101) {
				finish();
			}
			// Every branch below reads the returned extras.
			if(data==null){return;}
			if (resultCode == 1) {
				Field field = (Field)data.getExtras().getSerializable("field");
				String mainTableKey = field.getFieldName();
				response_ = data.getExtras().getString("response");
				ARResponse resultResponse = new ARResponse();
				resultResponse.setResponse(response_);
				String response_value = "";
				if(resultResponse.next()){
					response_value = resultResponse.getValue(mainTableKey);
				}
				if (requestCode == 9) {
					cjRow.setValue(mainTableKey, response_value);
				}else if(requestCode == 8){//商品条码扫描
					ARResponse response = BZFunction.getOmResponseByBarCode(this,response_value);
					if (response.getRowNum()>0) {
						this.doUpateNewRowData(response);
					}else{
						CJDialog.toast(IKOmOrderReturn.this,BZFunction.getCurrStorageName(IKOmOrderReturn.this)+"库存中没有找到对应的商品。");
					}
				}

			} else if (resultCode == 5) {//明细新增
				response_ = data.getExtras().getString("response");
				ARResponse response= new ARResponse();
					response.setResponse(response_);
					this.doUpateNewRowData(response);
			} else if(resultCode==7){//明细修改
				ARResponse responseStr = new ARResponse();
				Table newTable = new Table();
				response_ = data.getExtras().getString("response");
				responseStr.setResponse(response_);
				Serializable table = data.getExtras().getSerializable("table");
				if (table instanceof Table) {
					newTable = (Table) table;
				}
				if(responseStr.next()){
					String mainTableKey;
					String _mainTableKey;
					String response_value;
					Field field;
					for (Iterator<Field> iterator = newTable.getFieldList().iterator(); iterator
							.hasNext();) {
						field = iterator.next();
						mainTableKey = field.getFieldName();
						response_value = responseStr.getValue(mainTableKey);
						// Id fields also get their display text: the enumeration row whose column
						// 0 equals the id supplies column 1, and the text stays empty when none
						// matches.
						if(mainTableKey.endsWith("_id")){
							_mainTableKey = "";
							ARResponse responsed = BZFunction.getEnumeration(IKOmOrderReturn.this,
									field.getFunctionNo());
							while (responsed.next()) {
								if (responsed.getValue(0).equals(response_value)) {
									_mainTableKey = responsed.getValue(1);
									break;
								}
							}
							detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()+"_"), _mainTableKey);
						}
						detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex(field.getFieldName()), response_value);
					}
					double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(responseStr.getValue("i_sale_price")),IConfig.i_scale);
					double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(responseStr.getValue("i_price")),IConfig.i_scale);
					double i_count = StringUtil.decimalFormatFloat(StringUtil.parseDouble(responseStr.getValue("i_count")),IConfig.i_scale);
					// Count and sale price are forced positive. Money = count × sale price,
					// discount = (price − sale price) × count: count 2, price 10, sale 8 gives
					// money 16 and discount 4.
					if(i_count<0){
						i_count = -i_count;
					}
					if(i_sale_price<0){
						i_sale_price = -i_sale_price;
					}
					detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_sale_price"), i_sale_price+"");
					detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_count"), i_count+"");
					detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_money"), StringUtil.decimalFormatStr(i_count*i_sale_price,IConfig.i_scale));
					detailResponse.update(listParam.getRowno(),detailResponse.getFieldIndex("i_discount"), StringUtil.decimalFormatStr((i_price-i_sale_price)*i_count,IConfig.i_scale));
					doUpdatePoOrderMoney();
					orderqueryList.notifyDataSetChanged(detailResponse);
				}
			}else if(resultCode==6){//明细删除
				// Removes the row saved in listParam by the list click, then recomputes totals.
				detailResponse = ARResponseTool.getDelResponse(detailResponse, listParam.getRowno());
				doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);
			}
		}
	}
	
	/**
	 * Appends each incoming row as a new line with count 1; the first line is built from
	 * detailModTable so its columns match the list.
	 */
	private void doUpateNewRowData(ARResponse i_response){
		if (i_response.getRowNum() >= 1) {
			int rowno;
			while(i_response.next()){
				if(detailResponse.getRowNum()<1){
					detailResponse = ARResponseTool
							.getBlankRowResponse(detailModTable);
				}else{
					detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);
				}
				rowno = detailResponse.getRowNum()-1;
				double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(i_response.getValue("i_sale_price")),IConfig.i_scale);
				double i_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(i_response.getValue("i_price")),IConfig.i_scale);
				// The incoming i_id becomes the line's item id; with count 1, money equals the
				// sale price and discount is price − sale price.
				detailResponse.update(rowno,"i_item_id",i_response.getValue("i_id"));
				detailResponse.update(rowno,"i_item_id_",i_response.getValue("i_item_name"));
				detailResponse.update(rowno,"i_count",1);
				detailResponse.update(rowno,"i_sale_price",i_sale_price+"");
				detailResponse.update(rowno,"i_money",i_sale_price+"");
				detailResponse.update(rowno,"i_price",i_price+"");
				detailResponse.update(rowno,"i_discount",(i_price-i_sale_price)+"");
				detailResponse.update(rowno,"i_saler_id",CacheManager.getValue("i_user_id"));
				detailResponse.update(rowno,"i_saler_id_",CacheManager.getValue("i_user_name"));
				String storage_id = CacheManager.getValue("i_storage_id");
				detailResponse.update(rowno,"i_storage_id",storage_id);
				detailResponse.update(rowno,"i_storage_id_",BZFunction.getStorageName(IKOmOrderReturn.this,storage_id));
				doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);
			}
		}else{
			CJDialog.toast(IKOmOrderReturn.this,BZFunction.getCurrStorageName(IKOmOrderReturn.this)+"库存中没有找到对应的商品。");
		}
	}
	/**
	 * Sums money, discount and count over all lines, stamps i_sale_id on each, rounds to
	 * IConfig.i_scale, and copies the total into both i_money and i_recieve_money before
	 * refreshing the form.
	 */
	private void doUpdatePoOrderMoney() {
		detailResponse.step(-1);
		int row = 0;
		total_money = 0;
		discount_money = 0;
		total_count = 0;
		while (detailResponse.next()) {
			total_money += StringUtil.parseFloat(detailResponse.getValue("i_money"));
			discount_money += StringUtil.parseFloat(detailResponse.getValue("i_discount"));
			total_count += StringUtil.parseFloat(detailResponse.getValue("i_count"));
			detailResponse.update(row,"i_sale_id",i_sale_id);
			row++;
		}
		total_money = StringUtil.decimalFormatFloat(total_money,IConfig.i_scale);
		discount_money = StringUtil.decimalFormatFloat(discount_money,IConfig.i_scale);
		total_count = StringUtil.decimalFormatFloat(total_count,IConfig.i_scale);
		mainResponse.update(0,"i_money",total_money+"");
		mainResponse.update(0,"i_recieve_money",total_money+"");
		// Locks the client field as soon as any line exists.
		changeEditAble("i_client_id","i_storage_id");
		cjrow_money.refresh(mainResponse);
		cjRow.refresh(mainTable, mainResponse);
		setListener();
		if(detailResponse.getRowNum()>0){
			focus_label.setText("总计金额"+total_money+"" +"" +
			"  折扣："+discount_money+"" +
					"  数量："+total_count);
		}else{
			focus_label.setText(IConfig.g_shopping_car_info);
		}
	}
	/**
	 * Client stays editable only while there are no detail lines.
	 */
	private void changeEditAble(String default_client_id,String default_storage_id){
		boolean bool = detailResponse.getRowNum()==0;
		Field field = mainTable.getField(default_client_id);
		field.setEditable(bool);
	}
	/**
	 * Validates before showing the dialog and starting the submit task.
	 */
	private void doSave() {
		ARRequest request = new ARRequest();
		if(validOrderInfo(request)){
			ProgressDialogUtil.showProgressDialog(this, "",
							getString(R.string.loading), 0);
					new Task().execute(taskSwitch[2]);
		}
		
	}
	/**
	 * Fills the request with the main record fields and returns true; it returns false with a
	 * toast when there are no lines or a required shown field is empty, dismissing any progress
	 * dialog in the latter case.
	 */
	private boolean validOrderInfo(ARRequest request){
		boolean result = false;
		if (detailResponse.getRowNum() >= 1) {
			Field field;
			for (Iterator<Field> iterator = mainTable.getFieldList().iterator(); iterator
					.hasNext();) {
				field = iterator.next();
				request.setFunctionNo(mainTableAddFunctionNo);
				String value = null;
				value = mainResponse.getValue(field.getFieldName());
				// Company always comes from the cache; user id falls back to the cached user when
				// empty.
				if (field.getFieldName().endsWith("_company_id")) {
					value = CacheManager.getValue("i_company_id");
				}else if (field.getFieldName().endsWith("_user_id")) {
					if (value == null || value.equals("")) {
						value = CacheManager.getValue("i_user_id");
					}
				} else if (!field.isNullable()
						&& field.canShow() && (value == null || value.trim().equals(""))) {
					CJDialog.toast(this,field.getLabel() + "不能为空");
					ProgressDialogUtil.dismissProgressDialog();
					return result;
				}
				request.setParam(field.getFieldName(), value);
			}
			
			return true;
		}
			CJDialog.toast(IKOmOrderReturn.this,"请至少选择一项销售商品。");
		
		
		return result;
	}
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			goBackEnsure();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Asks for confirmation when unsaved lines exist, otherwise closes.
	 */
	private void goBackEnsure() {
		if(detailResponse.getRowNum()>0){
			ActivityUtil.showDialog(IKOmOrderReturn.this,
					"有未提交数据，您确定返回吗？");
		}else{
			finish();
		}
	}
	/**
	 * Caches storage and client first, so the reloaded form picks up the same storage; clearing
	 * i_sale_id makes the next submit post a new main record.
	 */
	private void doNewOrderAdd() {
		updateDefaultStorageId();
		i_sale_id = "";
		detailResponse = new ARResponse();
		new Task().execute(taskSwitch[1]);
	}
	/**
	 * Returns true only when both client and storage ids are non-null and non-empty; both are
	 * cached either way.
	 */
	private boolean updateDefaultStorageId(){
		String defalut_storage_id = mainResponse.getValue(0,"i_storage_id");
		String defalut_client_id = mainResponse.getValue(0,"i_client_id");
		CacheManager.setValue("i_storage_id",defalut_storage_id);
		CacheManager.setValue("i_client_id",defalut_client_id);
		return defalut_client_id != null && defalut_storage_id != null
				&& !defalut_storage_id.equals("")
				&& !defalut_client_id.equals("");
	}
}
