/*
 * Shows a paged, searchable table of records for the query and modify function numbers carried in
 * ListParam, and can also act as a picker that returns one row to its caller. onCreate reads the
 * extras and builds the views, then starts a Task with the first taskSwitch flag. Each Task does
 * its query, filter or delete off the UI thread, writes the shared fields (response,
 * filterResponse, table, mFrom and the others), and onPostExecute posts the matching code 0 to 4
 * to mHandler, which binds or refreshes the list. Add, edit and delete screens are started for a
 * result, and onActivityResult patches response in place by result code before filtering again.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.ItemManager;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.ViewBinder;

/**
 * 通用列表显示。
 */
public class InfoList extends CJActivity implements  View.OnClickListener {

	/**
	 * Turns true only when the extras carry a non-empty "lable"; row clicks then return the chosen
	 * row to the caller instead of opening the edit screen.
	 */
	private boolean isSelectActivity = false;
	/**
	 * Every row loaded so far. Paging offsets, edits and deletes use its row indexes.
	 */
	private ARResponse response = new ARResponse(); //原始数据
	/**
	 * Rows of response whose mFrom columns match key. The list and the search box show this, so a
	 * clicked row number indexes this, not response.
	 */
	private ARResponse filterResponse = new ARResponse(); //过滤后的结果
	
	/**
	 * Trimmed search keyword, sent to every server query and used by the local filter.
	 */
	private String key = "";
	/**
	 * Page size. It is the divisor in the "show more" check, so it must not be zero.
	 */
	private int perPageNum = CacheManager.getIntValue("list_per_page_num"); 
	private Table table = new Table();
	/**
	 * Column names shown in the list and their target view ids. Both are built by the first load
	 * task.
	 */
	private String[] mFrom = new String[] {};
    private int[] mTo = new int[] {};
    /**
     * The left-part arrays stay empty. The right-part arrays are pointed at mFrom and mTo once the
     * table has been loaded.
     */
    String[] mleftfrom = new String[] {};
    int[] mleftto = new int[] {};
    String[] mrightfrom = new String[] {};
    int[] mrightto = new int[] {};
    /**
     * Number of shown columns, which also picks the row layout.
     */
    int item_count = 0;
    int right_layout_item = R.layout.ik_sharplis_flexible_item_01;
	/**
	 * Replaced by the "listParam" extra when one is present. Its rowno carries the response row
	 * being edited or deleted.
	 */
	ListParam listParam = new ListParam();
	private CJToolBar cjToolBar;//按钮工具条
	private CJSharpList orderqueryList;
	/**
	 * Picker-mode field from the extras, sent back unchanged with the selected row.
	 */
	private Field field;
	private CJFind cjFind;
	TextView titleView;
	private ImageView goBack,goShoppingCar;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_info_list);
		getParam();
		initView();
	}
	
	/**
	 * 初始化入参。
	 */
	private void getParam(){
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// The instanceof check keeps the default ListParam when the extra is missing or has
			// another type.
			Object obj = bundle.get("listParam");
			if(obj instanceof ListParam) { listParam = (ListParam) obj; }
			String fieldLable = bundle.getString("lable"); 
			// A non-empty label is what switches the screen into picker mode.
			if(fieldLable != null &&!fieldLable.equals("")){  //选择时才有值
				isSelectActivity = true;
				field = (Field) bundle.getSerializable("field");
			}
		}
		
		CJLog.d("###qry:" +listParam.getQryFunNo() + 
				" mod:" + listParam.getModFunNo() +
				" flg:" + listParam.getTitle());
	}
	
	/**
	 * 初始化视图。
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);		//返回
		goBack.setOnClickListener(this);
		goShoppingCar= (ImageView) findViewById(R.id.NavigaterShoppingCar);		//添加
		goShoppingCar.setOnClickListener(this);
		
		titleView = (TextView) findViewById(R.id.NavigaterTitle);
		// Picker mode shows the bare title. Otherwise "管理" is appended to it.
		if(isSelectActivity){
			titleView.setText(listParam.getTitle());
		}else{
			titleView.setText(listParam.getTitle() + "管理");
		}
		
		cjToolBar = (CJToolBar) findViewById(R.id.submitBtn);	
		cjToolBar.setOnClickListener(new ButtonClick() {
			public boolean onClick(int index) {
				boolean lastPage = false;
				// A row count that is a whole multiple of the page size means the last page may
				// have been full, so another page is fetched. For example, with 20 per page, 40
				// rows fetch more and 45 rows report that everything is shown and return true.
				// Zero rows also fetch.
				if(response.getRowNum() % perPageNum == 0){
					ProgressDialogUtil.showProgressDialog(InfoList.this, "",getString(R.string.loading), 0);
					new Task().execute(new String[]{taskSwitch[1]});
				}else{
					CJDialog.toast(InfoList.this, "已显示全部信息");
					lastPage = true;
				}
				return lastPage;
			}
		});
		
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.setFindResult(response);
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				// Each keyword change runs only the local filter task, with no progress dialog and
				// no server call.
				key = keyWord.trim();
				new Task().execute(new String[]{taskSwitch[2]});  //过滤
			}
		});
		
		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.alertMst(InfoList.this);
				ProgressDialogUtil.showProgressDialog(InfoList.this, "",getString(R.string.loading), 0);
				// Forced refresh reloads the first page and replaces everything loaded so far.
				new Task().execute(new String[]{taskSwitch[3]});  //强制刷新
			}
		});
		
		if (CacheManager.isOfflineModel()) {
			cjFind.resetFindButton(R.drawable.cj_all_btn_search_refresh);
		}

		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
		// First load: fetches the table definition and the first page.
		ProgressDialogUtil.showProgressDialog (InfoList.this, "",getString(R.string.loading), 0);
		new Task().execute(new String[]{taskSwitch[0]});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.NavigaterBack:
				finish();
				break;
		case R.id.NavigaterShoppingCar:
			Bundle boundle = new Bundle();
			boundle.putSerializable("listParam", listParam);
			// Request code 9 is passed, but onActivityResult branches on the result code the add
			// screen returns.
			ActivityUtil.startActivityForResult(this, ConfigData.PACKAGENAME + ".iking.InfoAdd", false, boundle, 9);
			break;
		case R.id.NavigaterFinder:
			CJDialog.toast(InfoList.this,"搜索基金");
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		if(resultCode == 9){  //选择返回
			if (data != null) {
				Field field = (Field) data.getExtras().getSerializable("field");
				field.getFieldName();
				String value = data.getExtras().getString("value");
			}
		}else if(resultCode == 8){  //添加返回
			try {  
				if (data != null) {
					String responseStr = data.getExtras().getString("response");
					Table table = (Table) data.getExtras().getSerializable("table");
					String i_id = data.getExtras().getString("i_id");
					
					ARResponse newResponse = new ARResponse();
					newResponse.setResponse(responseStr);
					
					// If the list is empty, the returned response replaces it whole, columns
					// included.
					if(response.getRowNum() == 0){ //无数据
						response = newResponse;
					}else{  //添加记录
						// The new row goes at the end. For example, 20 rows give index 20, filled
						// in after a blank row of the same field count is inserted.
						int index = response.getRowNum();
						
						String[] values = new String[response.getFieldNum()];
						response = ARResponseTool.getInsertResponse(response, values , index);
						
						if(newResponse.next()){
							for(Field field : table.getFieldList()){
								String value = newResponse.getValue(field.getFieldName());
								// Fields ending in "_id" also fill a display column named with a
								// trailing "_". The field's enumeration maps the code in column 0
								// to the label in column 1. With no match the label stays "".
								if(field.getFieldName().endsWith("_id")){
									String value_ = "";  //枚举字段的内容
									ARResponse responsed = BZFunction.getEnumeration(this,field.getFunctionNo());
									while(responsed.next()){
										if(responsed.getValue(0).equals(value)){
											value_ = responsed.getValue(1); 
											break;
										}
									}
									response.update(index, response.getFieldIndex(field.getFieldName() + "_"), value_);
								}
								response.update(index, response.getFieldIndex(field.getFieldName()), value);
							}
							
							// i_id is written last, from the separate extra.
							response.update(index, response.getFieldIndex("i_id"), i_id);
						}
					}
	
					// The list is filtered again, so the new row shows only if it matches the
					// current keyword.
					changeListAndRefresh();
					// When not online the whole response is saved locally. For add function number
					// 204010 the last row is also inserted through ItemManager.
					if(!CacheManager.isOnlineModel()){  //离线状态，保存数据
						BZFunction.saveAddResponse(this, response, listParam);
						if(listParam.getAddFunNo() == 204010){
							ARResponse aResponse = ARResponseTool.getRecordResponse(response, response.getRowNum()-1);
							ItemManager.insert(this, aResponse);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(resultCode == 7){  //编辑返回
			try {  
				if (data != null) {
					String responseStr = data.getExtras().getString("response");
					Table table = (Table) data.getExtras().getSerializable("table");
					
					ARResponse newResponse = new ARResponse();
					newResponse.setResponse(responseStr);
					
					if(newResponse.next()){
						for(Field field : table.getFieldList()){
							String value = newResponse.getValue(field.getFieldName());
							if(field.getFieldName().endsWith("_id")){
								String value_ = "";  //枚举字段的内容
								ARResponse responsed = BZFunction.getEnumeration(this,field.getFunctionNo());
								
								while(responsed.next()){
									if(responsed.getValue(0).equals(value)){
										value_ = responsed.getValue(1); 
										break;
									}
								}
								response.update(listParam.getRowno(), response.getFieldIndex(field.getFieldName() + "_"), value_);
							}
							response.update(listParam.getRowno(), response.getFieldIndex(field.getFieldName()), value);
						}
						
						changeListAndRefresh();
						if(!CacheManager.isOnlineModel()){  //离线状态，保存数据
							BZFunction.saveModResponse(this, response, listParam); 
							if(listParam.getAddFunNo() == 204010){
								ARResponse aResponse = ARResponseTool.getRecordResponse(response, listParam.getRowno());
								ItemManager.update(this, aResponse);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else if(resultCode == 5){  //删除返回
			ProgressDialogUtil.showProgressDialog(InfoList.this, "",getString(R.string.loading), 0);
			new Task().execute(new String[]{taskSwitch[4]});  //删除
		}
	}
	
	/**
	 * Rebuilds filterResponse from the full response with the current key and columns, then pushes
	 * it to the search box and the list. It touches views, so it runs on the UI thread.
	 */
	private void changeListAndRefresh(){
		filterResponse = BZFunction.getFilterResponse(response,table,mFrom,key);  //过滤一下
		cjFind.setFindResult(filterResponse);
		orderqueryList.notifyDataSetChanged(filterResponse);
	}

	/**
	 * 后台任务标识。
	 */
	private String[] taskSwitch = {"initdate", "toNextPage", "doFilter","doFind","doDelele"};
	
	/**
	 * Each run handles one flag. The bundle carries err_no and err_info to the handler.
	 */
	private class Task extends AsyncTask<String, Integer, Void>{
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
				// An empty field list records an error but the load goes on.
				table = BZFunction.fn100007getTable(InfoList.this, listParam.getModFunNo());
				if (table.getFieldList().size() == 0) {
					bundle.putInt("err_no", -1);
					bundle.putString("err_Info", "网络异常，稍后重试。");
				}
				
				String fromCols = "";
				int show_col_count = 0; //显示列个数
				for(Field field : table.getFieldList()){
					// The check comes before counting, so at most 11 columns are kept.
					if(show_col_count > 10){  //最多显示列数目
						break;
					}
					
					// i_id is never shown. Fields ending in "_id" show their label column, named
					// with a trailing "_".
					if(field.canShow() && !field.getFieldName().equals("i_id")){
						if(field.getFieldName().endsWith("_id")){
							fromCols += field.getFieldName()+"_" + ",";	
						}else{
							fromCols += field.getFieldName() + ",";	
						}
						
						show_col_count++;
					}
				}
				
				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				
				if(item_count > 0){
					// The row layout is an offset from the one-column layout, so those layout ids
					// must be consecutive. For example, 3 columns give item_01 + 2.
					right_layout_item = R.layout.ik_sharplis_flexible_item_01 + item_count - 1;  //按列数选择布局
					// The trailing comma is dropped before splitting. For example,
					// "name,type_id_,price," becomes three names.
					fromCols = fromCols.substring(0, fromCols.length()-1);
					mFrom = fromCols.split(",");
					mTo = new int[item_count];
					for(int i=0; i < item_count; i++){
						// Target views are col1, col1+1, and so on, so those ids must be
						// consecutive.
						mTo[i] = R.id.col1 + i;
					}
				}
				
				mrightfrom = mFrom;
				mrightto = mTo;
				
				ARResponse responseNext = new ARResponse();
				
				//分类：普通情况，股吧定制
				//离线状态下，股吧加载定制信息
				if (listParam.getAddFunNo() == 204010
						&& !CacheManager.isOnlineModel()) { //目前是股吧，需要加载定制
					responseNext = SynchRequestLocal.getItemOutoLocal(InfoList.this);
				} else {
					responseNext = BZFunction.fnCommonFilterQry(InfoList.this,
							listParam.getQryFunNo(), -1, response.getRowNum(),
							perPageNum, key);
				}

				// On error it returns early and keeps the old response.
				if (responseNext.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNext.getErroNo());
					bundle.putString(IConfig.err_info, responseNext.getErrorMsg());
					return null;
				} else {
					response = responseNext;
				}
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				// The next page starts at the current row count and is appended.
				ARResponse responseNext = BZFunction.fnCommonFilterQry(InfoList.this,
						listParam.getQryFunNo(), -1, response.getRowNum(), perPageNum, key);
				
				if (responseNext.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNext.getErroNo());
					bundle.putString(IConfig.err_info, responseNext.getErrorMsg());
				} else {
					// An empty page is reported as error -1 with a "no new data" message.
					if(responseNext.getRowNum() > 0){
						response = ARResponseTool.getAppendResponse(response,responseNext);
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				filterResponse = BZFunction.getFilterResponse(response, table,
						mFrom, key);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {  //强制刷新
				ARResponse responseNext = new ARResponse();
				
				// Offline with function number 204010, rows reload only when forceRefresh returns
				// true. Otherwise responseNext stays a fresh ARResponse. Other offline lists post
				// a first-page request through refreshPost.
				if (CacheManager.isOfflineModel()) {
					if (listParam.getAddFunNo() == 204010) {  //股吧刷新
						if (SynchRequestLocal.forceRefresh(InfoList.this)) {  //需要刷新
							responseNext = SynchRequestLocal
									.getItemOutoLocal(InfoList.this);
						} 
					} else {  //普通离线刷新
						
						ARRequest request = RequestUtil.getFilterPageRequest(listParam.getQryFunNo(), -1L,
								0, perPageNum, key);
						
						responseNext = BZFunction
								.refreshPost(InfoList.this, request);
					}
				} else {
					// Online, the first page is requested at offset 0.
					responseNext = BZFunction.fnCommonFilterQry(InfoList.this,
							listParam.getQryFunNo(), -1, 0, perPageNum, key);
				}

				if (responseNext.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNext.getErroNo());
					bundle.putString(IConfig.err_info, responseNext.getErrorMsg());
				} else {
					// The first page replaces response rather than appending to it, so paging
					// starts over.
					if(responseNext.getRowNum() > 0){
						response = responseNext;
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){ //删除操作
				// The i_id of the selected response row identifies the record for the delete call.
				String id = response.getValue(listParam.getRowno(),"i_id");
				
				ARResponse newResponse = BZFunction.fn101007doDelete(InfoList.this, listParam.getModFunNo(), id);
				if(newResponse.getErroNo() == 0){
					// On success the row is removed locally and err_no is set to 0. When not
					// online the deletion is also saved locally.
					response = ARResponseTool.getDelResponse(response,listParam.getRowno());
					bundle.putInt(IConfig.err_no, 0);
					ActivityUtil.putBundleInfo(bundle);
					
					if(!CacheManager.isOnlineModel()){  //离线状态，保存数据
						BZFunction.saveDelResponse(InfoList.this, response, listParam,id);
					}
				}else{
					bundle.putInt(IConfig.err_no, newResponse.getErroNo());
					bundle.putString(IConfig.err_info, newResponse.getErrorMsg());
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
			
			// Each flag maps to the handler code of the same index. The progress dialog is
			// dismissed even for the filter task, which never shows one.
			if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
				ActivityUtil.sendMessage(mHandler, 0 , bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				ActivityUtil.sendMessage(mHandler, 1 , bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				mHandler.sendEmptyMessage(2);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				ActivityUtil.sendMessage(mHandler, 3 , bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){
				ActivityUtil.sendMessage(mHandler, 4 , bundle);
			}
			
			ProgressDialogUtil.dismissProgressDialog();
		}
	};
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// Code 0: bind the freshly loaded table and rows to the list.
				case 0:
					Paint paint = new Paint();
					paint.setTextSize(0);
					// The left part gets zero width, so only the right columns are shown.
					orderqueryList.setLeftPartWidth(0);
					
					orderqueryList.setData(InfoList.this, table, 
							null, R.layout.ik_sharplist_solid_item, 
							mleftfrom, mleftto, right_layout_item, mrightfrom, mrightto);
					
					orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener(){
						@Override
						public void onItemClick(View view, int rowno) {
							// Picker mode returns the clicked filtered row's first two columns as
							// "id" and "name", with result code 1, then closes.
							if(isSelectActivity){
								Intent intent = new Intent();
								Bundle bundle = new Bundle();
								ARResponse rowRes = ARResponseTool.getRecordResponse(filterResponse, rowno);
								bundle.putString("response", ARResponseTool.toResponse(
										new String[]{"id","name"}, 
										new String[]{rowRes.getValue(0,0),rowRes.getValue(0,1)}).toString());
								bundle.putSerializable("field", field);
								intent.putExtras(bundle);
								setResult(1, intent);
								finish();
							}else{
								Bundle boundle = new Bundle();
								boundle.putSerializable("table", table);
								
								// The filtered row is mapped back to its response index, by i_id
								// when that column exists, otherwise by comparing the whole row
								// string. The first match wins, and with no match rowno keeps its
								// previous value.
								ARResponse rowResponse = ARResponseTool.getRecordResponse(filterResponse, rowno);
								
								if(response.isFind("i_id")){  //包含真实ID
									int index = response.getFieldIndex("i_id");
									String id = rowResponse.getValue(0, index);
									for(int i=0; i < response.getRowNum(); i++){
										if(response.getValue(i, index).equals(id)){
											listParam.setRowno(i);
											break;
										}
									}
								}else{
									String row = rowResponse.toString();
									for(int i=0; i < response.getRowNum(); i++){
										if(ARResponseTool.getRecordResponse(response, i).toString().equals(row)){
											listParam.setRowno(i);
											break;
										}
									}
								}
								
								boundle.putSerializable("listParam", listParam);
								boundle.putSerializable("response", rowResponse.toString());
								ActivityUtil.startActivityForResult(InfoList.this, ConfigData.PACKAGENAME+".iking.InfoMod", false, boundle, 9);
							}
						}
					});
					orderqueryList.setRightListViewBinder(new ViewBinder(){
						@Override
						public boolean setViewValue(View view, Object data, int position, String columnName) {
							return false;
						}
					});
					
					// This runs after layout so the measured width is known. Visible slots are
					// capped at 4: 6 columns at 400 wide give 6*400/4 = 600, which scrolls, and 2
					// columns give 2*400/2 = 400.
					orderqueryList.post(new Runnable() {
						@Override
						public void run() {
							int i=0;
							if(mFrom.length > 3){
								i = 4;
							}else{
								i = mFrom.length;
							}
							if(i > 0){
								orderqueryList.setRightPartActualWidth((item_count)*orderqueryList.getRightPartWidth()/i);
							}
						}
					});
					
					// A load error is shown and the toolbar buttons are redrawn.
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoList.this, msg.getData().getString(IConfig.err_info));
						cjToolBar.Refresh();  //刷新下方按钮
					} else {
						//延迟刷新列表
						orderqueryList.postDelayed(new Runnable() {
							@Override
							public void run() {
								changeListAndRefresh();
							}}, IConfig.delay_time);

						// The "显示更多" label is set only when showToolBar returns true.
						if(ActivityUtil.showToolBar(cjToolBar,response,perPageNum)){
							cjToolBar.setBtnNames(new String[]{"显示更多"});
						} 
					}
					// Focus is moved to the title view.
					titleView.setFocusable(true);
					titleView.setFocusableInTouchMode(true);
					titleView.requestFocus();
					break;
				// Code 1: an appended page is filtered and shown. The toolbar is redrawn either
				// way.
				case 1:
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoList.this, msg.getData().getString(IConfig.err_info));
					} else {
						changeListAndRefresh();
						ActivityUtil.showToolBar(cjToolBar,response,perPageNum);
					}
					cjToolBar.Refresh();  //刷新下方按钮
					break;
				// Code 2: only the filtered rows computed in the background are shown.
				case 2:
					cjFind.setFindResult(filterResponse);
					orderqueryList.notifyDataSetChanged(filterResponse);
					break;
				// Code 3: a forced refresh is shown, or its error message.
				case 3:
					if (msg.getData().getInt(IConfig.err_no) != 0) {
						CJDialog.toast(InfoList.this, msg.getData().getString(IConfig.err_info));
					} else {
						changeListAndRefresh();
					}
					break;
				// Code 4: the list refreshes only on success, but the message is shown on success
				// and failure alike.
				case 4:
					if (msg.getData().getInt(IConfig.err_no) == 0) {
						changeListAndRefresh();
					} 
					
					CJDialog.toast(InfoList.this, msg.getData().getString(IConfig.err_info));
					break;
			}
		}

	};
}
