/*
 * Shows purchase bills in three categories (receivable, payable, settled), chosen from a slider
 * menu, as a paged list that can be narrowed by keyword. Each category maps to a pay-status
 * parameter, and its loaded rows are cached in responseMap by slider index. Background work runs
 * in Task, which picks its action from a taskSwitch string: fetch the next page, update a bill's
 * status, filter locally, re-query, or reload. Results reach the list through onPostExecute or
 * mHandler. Tapping a row opens a confirmation dialog, and onActivityResult turns the dialog's
 * result into a status-update request.
 */
package com.eltalor.platform.po;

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

public class IKPoGl extends CJActivity {
	private CJHead cjHead;
	private CJSlider cjSliderMenu;
	private CJList cjList;
	private CJFind cjFind;
	private String indexName;
	/**
	 * Paired by position with mFrom: field i_name fills ik_title, i_order_no fills ik_code_bar,
	 * and so on to i_customer in ik_val1.
	 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar, R.id.ik_val3,
			R.id.ik_val2, R.id.ik_val1 };
	/**
	 * Also passed as the set of columns that BZFunction.getFilterResponse matches the keyword
	 * against.
	 */
	private String[] mFrom = { "i_name", "i_order_no", "i_time", "i_money",
			"i_customer" };
	String key="";
	private String[] sFrom = new String[] { "category" };
	private int[] sTo = new int[] { R.id.title_txt };
	private String[] today = new String[] { "", "今天", "", "", "", "", "", "" };
	private String[] ago = new String[] { "", "之前", "", "", "", "", "", "" };
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	private static final String PREFERENCE_LISTSORT = "sort_list";
	public String[] items = new String[] { "应收账单", "应付账单", "结清账单" };
	/**
	 * A non-null slot marks a category whose first load has been started, so switching back to it
	 * uses the cache instead of fetching again.
	 */
	public LoadData[] loadDatas = new LoadData[items.length];
	// 各账单分类对应的收款状态请求参数
	public int[] i_pay_status=new  int[]{1,-1,0};
	String sliderCurName="";
	private ARResponse response = new ARResponse();
	private ARResponse filterResponse = new ARResponse();
	/**
	 * Whatever the list currently displays, either the full response or a filtered copy;
	 * toResponseIndex reads row ids from it.
	 */
	private ARResponse shownResponse;
	private int perPageNum = IConfig.getOnLinePerNum();
	boolean istoday = false, isago = false;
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
		cjHead.setTitle("采购账单管理");
		cjHead.setOnBackListener(new ButtonClick(){

			public boolean onClick(int index) {
				IKPoGl.this.finish();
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
		for (int i = 0; i < items.length; i++) {
			if (items[i] == indexName) {
				curIndex = i;
			}
		}
		cjSliderMenu.setData(items);
		cjSliderMenu.setIndex(curIndex);
		super.onResume();
	}

	/*
	 * 初始化数据
	 */
	private void initData() {
		cjSliderMenu.setData(items);
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		// Only the first category gets a paging callback here; the others get theirs lazily in the
		// slider listener.
		cjList.setPaging(perPageNum, loadData);
		cjSliderMenu.setSliderChange(new SliderChange() {
			public void onChange(int checkIndex) {
				curIndex = checkIndex;
				// First visit to a category fetches its first page, since response.getRowNum() of
				// a new response gives the page offset.
				if (loadDatas[checkIndex] == null) {
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKPoGl.this, "",
							getString(R.string.loading), 0);
					(new Task()).execute(new String[] { taskSwitch[0] });
				} else {
					// Cached category: restore its rows, and message 4 re-applies the current
					// keyword before showing them.
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(4);
				}

			}
		});
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入订单号/客户名称");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			public void onChange(String keyWord) {
				// Each keyword change filters the rows already loaded in the background, and
				// message 2 then shows the result; no server call is made.
				key = keyWord.trim();
				(new Task()).execute(new String[] { taskSwitch[2] });
			}
		});
		cjFind.setFindClick(new View.OnClickListener() {
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(IKPoGl.this, "",
						getString(R.string.loading), 0);
				(new Task()).execute(new String[] { taskSwitch[3] });
			}
		});
	}

	private LoadData getLoadListData() {
		return new LoadData() {
			public void load(int listDataCount) {
				// Fetches only when the list holds a whole number of pages. With perPageNum 20, a
				// count of 40 triggers a fetch, while 35 means the last page came back short and
				// nothing more is requested.
				if (listDataCount > 0 && listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKPoGl.this, "",
							getString(R.string.loading), 0);
					(new Task()).execute(new String[] { taskSwitch[0] });
				}
			}
		};
	}

	private void refeshListView() {
		shownResponse = response;
		// The first call builds the adapter and registers the row listener; later calls only swap
		// the data, so the listener is attached once.
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(this, response, null,
					R.layout.ik_item_select_om_gl, mFrom, mTo,
					R.layout.cj_info_list_title_item, sFrom, sTo,
					mSeparatorsSet, true);
		cjList.setCJDeptItemClickListener(new CJDeptItemClickListener(){
			public void onClick(View v, int location) {
				// The tapped position is in the displayed list, which may be filtered, so it is
				// mapped back to the row in the full response. That row index is kept for the
				// status update made after the dialog returns.
				selectItemIndex = toResponseIndex(location);
				String[] ss=new String[2];			
				String info="";	
				// The dialog request code (4, 5 or 6) encodes the category, and onActivityResult
				// decodes it again.
				if(curIndex==0)
				{
					ss[0]="返  回";			
					ss[1]="已  收";	
					info="您是否已收到退货款："+response.getValue(selectItemIndex, "i_money");
					ActivityUtil.showDialog(IKPoGl.this, 4, "账单确认", info, ss);
				}else if(curIndex==1)
				{
					ss[0]="返  回";			
					ss[1]="已  付";	
					info="您是否已支付采购款："+response.getValue(selectItemIndex, "i_money");
					ActivityUtil.showDialog(IKPoGl.this, 5, "账单确认", info, ss);
				}else if(curIndex==2)
				{
					ss[0]="返  回";			
					ss[1]="未结清";	
					info="您确定该款项未结清："+response.getValue(selectItemIndex, "i_money");
					ActivityUtil.showDialog(IKPoGl.this, 6, "账单确认", info, ss);
				}
			}
		});
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				initData();
				refeshListView();
				cjHead.getTitleTextView().setFocusable(true);
				cjHead.getTitleTextView().setFocusableInTouchMode(true);
				cjHead.getTitleTextView().requestFocus();
				break;
			case 2:
				shownResponse = filterResponse;
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			case 3:
				// Bundle.getInt returns 0 for a missing key, so a find that put no error is
				// treated as success.
				if (msg.getData().getInt(IConfig.err_no) == 0) {
					mHandler.sendEmptyMessage(4);
				} else {
					CJDialog.toast(IKPoGl.this,
							msg.getData().getString(IConfig.err_info));
				}
				break;
			case 4:				
				// Runs on the UI thread, unlike the doFilter task.
				filterResponse = BZFunction
						.getFilterResponse(response, mFrom, key);
				shownResponse = filterResponse;
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
			}
		}
	};
	private String[] taskSwitch = new String[] { "findNextPage",
			"refreshAfterDell", "doFilter", "doFind", "sliderMenuChanged" };

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... params) {
			// Exactly one branch runs per execution; each passes its outcome to onPostExecute
			// through the shared fields and this task's own bundle.
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARRequest request = new ARRequest();
				request.setParam("i_pay_status", i_pay_status[curIndex]);
				request.setParam("i_key",key);
				
				ARResponse responseNextPage=BZFunction
				.realPost(IKPoGl.this,RequestUtil.getPageRequest(203031, -1, response.getRowNum(),
						perPageNum, request));
				// An empty page leaves the cache unchanged, but it is still stored back into the
				// map.
				if(responseNextPage.getRowNum()!=0){
				response = ARResponseTool.getAppendResponse(response,responseNextPage);}
				responseMap.put(curIndex, response);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARRequest request = new ARRequest();
				request.setFunctionNo(203028);
				request.setParam("i_id",response.getValue(
							selectItemIndex, "id"));
				request.setParam("i_recieve_pay",i_recieve_pay);
				ARResponse delResponse = BZFunction.realPost(IKPoGl.this, request);
				// On success the row is dropped locally instead of reloading, so the list shrinks
				// by one without a round trip.
				if(delResponse.getErroNo()==0){
					response = ARResponseTool
					.getDelResponse(response, selectItemIndex);
					responseMap.put(curIndex,response);
				}else{
					bundle.putInt(IConfig.err_no, delResponse.getErroNo());
					bundle.putString(IConfig.err_info, delResponse.getErrorMsg());
				}
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				filterResponse = BZFunction
						.getFilterResponse(response, mFrom, key);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARRequest request = new ARRequest();
				request.setParam("i_pay_status", i_pay_status[curIndex]);
				request.setParam("key",key);				
				ARResponse responseNew=BZFunction
						.realPost(IKPoGl.this, RequestUtil.getPageRequest(203031, -1, 0, perPageNum, request));
				// Three outcomes: a server error keeps the cached rows, new rows replace them, and
				// zero rows is reported as error -1 with a "no new data" message.
				if(responseNew.getErroNo()!=0){
					bundle.putInt(IConfig.err_no,responseNew.getErroNo());
					bundle.putString(IConfig.err_info,
							responseNew.getErrorMsg());
				}else if(responseNew.getRowNum()>0){
					response=responseNew;
				}else{
					bundle.putInt(IConfig.err_no,
							-1);
					bundle.putString(IConfig.err_info,
					"没有查询到新数据");
				}
				responseMap.put(curIndex,response);
				response = responseMap.get(curIndex);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])) {				
				ARRequest request = new ARRequest();
				request.setParam("i_pay_status",i_pay_status[curIndex]);
				request.setParam("key",key);	
				response=BZFunction
						.realPost(IKPoGl.this, RequestUtil.getPageRequest(203031, -1, 0, perPageNum, request));
				responseMap.put(curIndex,response);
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
			// This test is separate from the else-if chain below, which findNextPage never
			// matches.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				refeshListView();
			}if(taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				if (bundle.getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKPoGl.this, bundle.getString(IConfig.err_info));
				}
				shownResponse = response;
				cjList.refresh(response);
				cjFind.setFindResult(response);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])){
				mHandler.sendEmptyMessage(2);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])){
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[4])){
				shownResponse = response;
				cjList.refresh(response);
				cjFind.setFindResult(response);
			}

			ProgressDialogUtil.dismissProgressDialog();
		}

	}

	private int toResponseIndex(int location) {
		// Finds the displayed row's id in the full response. For example, if the filter shows
		// response rows 3 and 7, location 1 resolves to 7. If the id is null or not found, the
		// position is returned unchanged.
		Object id = shownResponse.getValue(location, "id");
		for (int i = 0; i < response.getRowNum(); i++) {
			if (id != null && id.equals(response.getValue(i, "id"))) {
				return i;
			}
		}
		return location;
	}

	private int selectItemIndex = 0;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Key code 4 is the Android back key; every key still returns false, so none is reported
		// as consumed.
		case 4:
			this.finish();
		}
		return false;
	}
	/**
	 * -2 means no action; any larger value is sent as i_recieve_pay by the refreshAfterDell task.
	 */
	int i_recieve_pay=-2;
	protected void onActivityResult (int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);		
		// Reset on every result, so a dialog dismissed without result code 101 starts no request.
		i_recieve_pay=-2;
		if (requestCode == 4) {			
			if(resultCode==101)
			{
				i_recieve_pay=0;
			}
	    }
	    else if (requestCode == 5) 
	    {
	    	if(resultCode==101)
			{
				i_recieve_pay=0;
			}
	    }else if (requestCode == 6) 
	    {
	    	if(resultCode==101)
			{
				// The settled category sends -1, while the other two send 0.
				i_recieve_pay=-1;
			}
	    }
		if(i_recieve_pay>-2){
		ProgressDialogUtil.showProgressDialog(IKPoGl.this, "", getString(R.string.loading), 0);
	    (new Task()).execute(new String[] { taskSwitch[1] });
	    }
	  
	}

}
