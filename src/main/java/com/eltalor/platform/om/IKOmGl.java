/*
 * Shows a paged, searchable list of sales bills split across three slider tabs: receivable,
 * payable and settled. Each tab's index picks a pay-status value that is sent with function
 * 203030, and the background Task fetches pages into responseMap, cached per tab. The keyword is
 * matched on the device across the mFrom fields, and the matching rows go to CJList and CJFind.
 * Tapping a row opens a confirmation dialog. onActivityResult turns the answer into i_recieve_pay
 * and runs Task to post function 203029, then removes the confirmed row from the cached rows.
 */
package com.eltalor.platform.om;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJSlider;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;
import com.eltalor.platform.widget.listener.SliderChange;

import java.util.HashMap;
import java.util.TreeSet;

public class IKOmGl extends CJActivity {
	private static final String PREFERENCE_LISTSORT = "sort_list";

	private CJHead cjHead;
	private CJSlider cjSliderMenu;
	private CJList cjList;
	
	/**
	 * Parallel to mFrom: the field at each position of mFrom is bound to the view id at the same
	 * position here, so i_name goes to ik_title and i_customer to ik_val1.
	 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar, R.id.ik_val3,
			R.id.ik_val2, R.id.ik_val1 };;
	private String[] mFrom = {"i_name","i_order_no", "i_time","i_money","i_customer"};
	String key = "";
	private String[] sFrom={"category"};
	private int[] sTo={R.id.title_txt};
	private String[] today={"","今天","","","","","",""};
	private String[] ago={"","之前","","","","","",""};
	/**
	 * Per-tab cache keyed by slider index and filled by Task. Revisiting a tab that already has a
	 * LoadData reads from here instead of the network.
	 */
	private HashMap<Integer,ARResponse> responseMap = new HashMap<Integer,ARResponse>(); 
	public String [] items = new String[] {"应收账单","应付账单","结清账单"};
	/**
	 * One entry per tab. A null entry marks a tab never visited, which onChange uses to decide
	 * whether to fetch.
	 */
	public LoadData[] loadDatas = new LoadData[items.length];
	/**
	 * Parallel to items: tab 0 sends 1, tab 1 sends -1, tab 2 sends 0 as i_pay_status.
	 */
	public int[] i_pay_status = new int[] {1,-1,0};
	private CJFind cjFind;	
	/** 滑动菜单当前项名称 */
	String sliderCurName = "";
	/**选择的滑动项*/
	private String indexName;
	/**
	 * Holds every loaded row of the current tab. filterResponse is its keyword-matched subset, and
	 * listResponse is whatever the list shows, so row positions from taps are resolved against
	 * listResponse.
	 */
	private ARResponse response = new ARResponse();
	private ARResponse filterResponse = new ARResponse();
	/** 列表当前显示的数据 */
	private ARResponse listResponse = new ARResponse();
	private int perPageNum = IConfig.getOnLinePerNum();
	boolean istoday = false;
	boolean isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_head_slider_list);
		findView();
		initData();
	}

	private void findView() {
		cjHead = (CJHead) findViewById(R.id.cjhead);
		cjHead.setTitle("销售账单管理");
		cjHead.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				finish();
				return true;
			}
		});
		cjHead.getTitleTextView().setFocusable(true);
		cjHead.getTitleTextView().setFocusableInTouchMode(true);
		cjHead.getTitleTextView().requestFocus();

		cjSliderMenu = (CJSlider) findViewById(R.id.cjmenu02);

		cjList = (CJList) findViewById(R.id.cjinfoListView);
	}
	
	@Override
	protected void onResume() {
		// Compares by reference, so a tab matches only if it is the same String object as
		// indexName. The last match wins, and with no match curIndex keeps its value.
		for(int i=0;i<items.length;i++){
			if(items[i]==indexName){
				curIndex = i;
			}
		}
		cjSliderMenu.setData(items);
		cjSliderMenu.setIndex(curIndex);
		super.onResume();
	}
	
	/**
	 * Also runs from handler message 1, which registers the slider, find and paging listeners
	 * again.
	 */
	private void initData() {
		cjSliderMenu.setData(items);
		cjSliderMenu.setIndex(curIndex);
		
		LoadData  loadData = getLoadListData();
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum,loadData);	
		
		cjSliderMenu.setSliderChange(new SliderChange() {		
			@Override
			public void onChange(int checkIndex) {
				curIndex =  checkIndex;
				// On the first visit to a tab, a LoadData is created and the first page is
				// fetched. Later visits take the cached rows and refilter them with the current
				// key through message 4.
				if(loadDatas[checkIndex] == null){
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKOmGl.this,
							"", getString(R.string.loading), 0);
					new Task().execute(new String[] {taskSwitch[0]});
				}else{
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(4);
				}
			}
		});
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入订单号/客户名称");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				// Every keyword change filters the loaded rows in the background (doFilter), and
				// the result is applied through message 2. No server call is made.
				key = keyWord.trim();
				new Task().execute(new String[]{taskSwitch[2]});
			}
		});
		cjFind.setFindClick(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
//				请求网络数据
				ProgressDialogUtil.showProgressDialog(IKOmGl.this, "", getString(R.string.loading), 0);
				// Unlike typing, the find button queries the server (doFind) and replaces the
				// tab's cached rows.
				new Task().execute(new String[]{taskSwitch[3]});
			}
		});
	}
	
	private LoadData getLoadListData(){
		LoadData loadData = new LoadData() {
			@Override
			public void load(int listDataCount) {
				// Fetches only when the list holds a positive, full multiple of a page. With
				// perPageNum 20, a count of 40 fetches the next page, while 35 means the last page
				// was short, so nothing is fetched. A count of 0 never fetches here.
				if (listDataCount>0&&listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKOmGl.this,
							"", getString(R.string.loading), 0);
					new Task().execute(new String[] {taskSwitch[0]});
				}
			}
		};
		return loadData;
	}
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			// Message codes: 1 rebuilds the screen, 2 shows filterResponse, 3 reports a doFind
			// result from its bundle, and 4 refilters response with the current key and shows it.
			switch(msg.what){
			case 1:
				initData();
				refeshListView();
				break;
			case 2:
				listResponse = filterResponse;
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			case 3:
				Bundle bundle = msg.getData();
				int err_no = bundle.getInt(IConfig.err_no);
				// A bundle without err_no yields 0 from getInt, so a successful doFind goes on to
				// refilter through message 4.
				if(err_no!=0){
					CJDialog.toast(IKOmGl.this, bundle.getString(IConfig.err_info));
				}else{
					mHandler.sendEmptyMessage(4);
				}
				break;
			case 4:
				/** 过滤指定字段的数据 */
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
				listResponse = filterResponse;
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			}
		}
	};
	
	private void refeshListView(){
		// The first call builds the adapter and row-click listener. Later calls only refresh the
		// list and the find result.
		listResponse = response;
		// 初始化列表
		if (cjList.getCJBaseAdapter() == null) {
			cjList.setData(IKOmGl.this, 
					 response,
					null,
					R.layout.ik_item_select_om_gl,
					mFrom, mTo,
					R.layout.cj_info_list_title_item,
					sFrom, sTo,mSeparatorsSet,true);
			
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
			
			@Override
			public void onClick(View view,int location) {
				// Kept as a position in listResponse. refreshAfterDell later reads the row's id
				// from it.
				selectItemIndex = location;
				String[] buttonNames;
				String title = "账单确认";
				String info = "";
				String[] sArgs = new String[] { "", "" };
				if (curIndex == 0) { //应收账单
					buttonNames = new String[] { "返  回", "已  收" };
					info = "您是否已收到销售款：" + listResponse.getValue(location, "i_money");
					// Request codes 4, 5 and 6 identify the tab. onActivityResult uses them to
					// choose the value for i_recieve_pay.
					ActivityUtil.showDialog(IKOmGl.this, 4, title, info, buttonNames);
				} else if (curIndex == 1) { //应付账单
					buttonNames = new String[] { "返  回", "已  付" };
					info = "您是否已支付退货款：" + listResponse.getValue(location, "i_money");
					ActivityUtil.showDialog(IKOmGl.this, 5, title, info, buttonNames);
				} else if (curIndex == 2) { //结清账单
					buttonNames = new String[] { "返  回", "未结清" };
					info = "您确定该款项未结清：" + listResponse.getValue(location, "i_money");
					ActivityUtil.showDialog(IKOmGl.this, 6, title, info, buttonNames);
				}
			}
		});
	}else{
		cjList.refresh(response);
		cjFind.setFindResult(response);
	}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// Back finishes the activity, but the key is still reported as unhandled.
		return false;
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
		// Starts at -2, which means nothing to send. With resultCode 101, request 4 or 5 sets 0
		// and request 6 sets -1. Any other result leaves -2, so no task runs.
		i_recieve_pay = -2;
		if (requestCode == 4) {
			if (resultCode == 101) i_recieve_pay = 0;
		} else if (requestCode == 5) {
			if (resultCode == 101) i_recieve_pay = 0;
		} else if (requestCode == 6) {
			if (resultCode == 101) i_recieve_pay = -1;
		}
		if(i_recieve_pay>-2){
			ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
			new Task().execute(new String[]{taskSwitch[1]});
		}
	}
	
	
	/**
	 * Task names, compared case-insensitively in both doInBackground and onPostExecute, so their
	 * order must match the indexes used by callers.
	 */
	private String[] taskSwitch = new String[]{"findNextPage","refreshAfterDell","doFilter","doFind","sliderMenuChanged"};
	private int selectItemIndex = 0;
	int i_recieve_pay = -2;
	
	/**
	 * doInBackground runs off the UI thread and writes the shared response fields. onPostExecute
	 * then pushes them to the views on the UI thread and dismisses the progress dialog.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				/**查找下一页*/
				response = responseMap.get(curIndex);
				if(response==null){
					response = new ARResponse();
				}
				ARRequest arRequest = new ARRequest();
				arRequest.setParam("i_pay_status", i_pay_status[curIndex]);
				arRequest.setParam("i_key", key);
				ARResponse tempResponse = BZFunction.realPost(IKOmGl.this, 
						RequestUtil.getPageRequest(203030, -1, response.getRowNum(), perPageNum, arRequest));
				// An empty page leaves the cached rows unchanged, though they are still stored
				// back into responseMap.
				if(tempResponse.getRowNum()!=0){
					response = ARResponseTool.getAppendResponse(response, tempResponse);
				}
				responseMap.put(curIndex, response);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				/**确认收款或付款*/
				ARRequest arRequest = new ARRequest();
				arRequest.setFunctionNo(203029);
				arRequest.setParam("i_id", listResponse.getValue(selectItemIndex, "id"));
				arRequest.setParam("i_recieve_pay",i_recieve_pay);
				ARResponse res = BZFunction.realPost(IKOmGl.this, arRequest);
				if(res.getErroNo()==0){
					int delIndex = -1;
					// The tapped position refers to listResponse, which may be filtered, so the
					// row is located in the full response by matching id. If several rows match,
					// the last one wins.
					for (int i = 0; i < response.getRowNum(); i++) {
						if (String.valueOf(response.getValue(i, "id")).equals(String.valueOf(listResponse.getValue(selectItemIndex, "id")))) {
							delIndex = i;
						}
					}
					if (delIndex >= 0) {
						response = ARResponseTool.getDelResponse(response, delIndex);
					}
					responseMap.put(curIndex, response);
				}else{
					// Errors are only recorded here. onPostExecute shows them as a toast, and the
					// response is left unchanged.
					bundle.putInt(IConfig.err_no, res.getErroNo());
					bundle.putString(IConfig.err_info, res.getErrorMsg());
				}
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				/**客户名模糊*/
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				/**按关键字查询*/
				response = responseMap.get(curIndex);
				if(response==null){
					response = new ARResponse();
				}
				ARRequest arRequest = new ARRequest();
				arRequest.setParam("i_pay_status", i_pay_status[curIndex]);
				arRequest.setParam("key", key);
				ARResponse tempResponse = BZFunction.realPost(IKOmGl.this, 
						RequestUtil.getPageRequest(203030, -1, 0, perPageNum, arRequest));
				if(tempResponse.getErroNo()!=0){
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info, tempResponse.getErrorMsg());
				}else{
					if(tempResponse.getRowNum()>0){
						response = tempResponse;
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info,"没有查询到新数据");
					}
				}
				responseMap.put(curIndex, response);
				// Reassigns response from the entry just stored for this tab.
				response = responseMap.get(curIndex);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){
				/**切换菜单项*/
				ARRequest arRequest = new ARRequest();
				arRequest.setParam("i_pay_status", i_pay_status[curIndex]);
				arRequest.setParam("key", key);
				response = BZFunction.realPost(IKOmGl.this, 
						RequestUtil.getPageRequest(203030, -1, 0, perPageNum, arRequest));
				responseMap.put(curIndex, response);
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
			if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
				refeshListView();
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				// The bundle stays empty on success, so getInt returns 0 and no toast appears.
				// Either way the list shows the full, unfiltered response.
				if(bundle.getInt(IConfig.err_no)!=0){
					CJDialog.toast(IKOmGl.this, bundle.getString(IConfig.err_info));
				}
				listResponse = response;
				cjList.refresh(response);
				cjFind.setFindResult(response);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				mHandler.sendEmptyMessage(2);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				// Passes the doFind bundle to message 3, which either shows the error or refilters
				// the new rows.
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){
				listResponse = response;
				cjList.refresh(response);
				cjFind.setFindResult(response);
			}	
			// Runs for every task, including doFilter, which never showed a dialog.
			ProgressDialogUtil.dismissProgressDialog();
		}
		
		
	}
}
