/*
 * Shows a list of reports, split into categories picked from a horizontal slider menu, with a
 * keyword search, a paged list and a totals strip for the current category. onCreate starts a
 * background Task that loads the categories, and its result reaches the Handler, which then wires
 * the controls and binds the list. Later actions (slider change, scroll to bottom, search, find)
 * each run a Task named by a taskSwitch entry; onPostExecute maps the entry to a Handler message
 * that updates the views. The fields response, groupResponse, filterResponse, curIndex and key are
 * shared between background Tasks and the UI thread. Tapping a row opens the detail screen with a
 * key cut from the row's name.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;

import java.util.HashMap;
import java.util.TreeSet;

public class IKRptByCustom extends CJActivity {

	// 返回
	private ImageView navigator_back;
	// 标题
	private TextView navigator_title;
	
	// 组件
	private CJHorizontalScrollView cjSliderMenu;

	/**
	 * Search box; it is looked up in initData, not onCreate, so it stays null until the category
	 * list has loaded.
	 */
	private CJFind cjFind;

	private CJList cjList;

	/** 列表绑定 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar, R.id.ik_col4, 
			R.id.ik_col3, R.id.ik_col2, R.id.ik_col1,
			R.id.ik_val4, R.id.ik_val3, R.id.ik_val2, R.id.ik_val1};

	/**
	 * Row keys bound to mTo by position, and also the columns that the keyword filter searches.
	 */
	private String[] mFrom = { "i_item_name", "i_code_bar", 
			"c4", "c3", "c2", "c1", "v4", "v3", "v2", "v1"};

	/**
	 * Category text for separator rows, bound to sTo.
	 */
	private String[] sFrom = { "category" };

	private int[] sTo = { R.id.title_txt };
	/** 各分类的列表数据 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	// 各分类的分组统计
	private HashMap<Integer, ARResponse> groupResponseMap = new HashMap<Integer, ARResponse>();
	// 日
	boolean istoday = false;
	// 昨日
	boolean isago = false;
	// 分隔类别
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
	/**
	 * Index into typeNames, typeIds and loadDatas of the selected category; it is also the key of
	 * responseMap and groupResponseMap.
	 */
	private int curIndex = 0;
	
	/**
	 * One pager per category, created the first time that category is opened; a null slot tells
	 * onCheck the category has not been fetched yet.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	
	
	/**
	 * Page size, used both as the query limit and to decide whether another page may exist.
	 */
	private int perPageNum =  CacheManager.getIntValue("list_per_page_num");

	

	/**
	 * Rows of the current category; background Tasks replace it and the Handler reads it, so it is
	 * only consistent once the Task's message has arrived.
	 */
	private ARResponse response = new ARResponse();
	private ARResponse groupResponse = new ARResponse();
	private ARResponse filterResponse = new ARResponse();
	
	private String sliderCurName;
	
	/**
	 * Current search keyword, trimmed; an empty string means no filter.
	 */
	private String key = "";
	

	private TextView col1;
	private TextView col2;
	private TextView col3;


	private TextView val1;
	private TextView val2;
	private TextView val3;
	
	private RelativeLayout total_layout;
	
	
	/**
	 * Taken from the totals response and passed to the detail screen.
	 */
	private String report_name = "";
	
	/** 报表分类 */
	private String i_type_id = "1";
	/**
	 * Filled in the same order from the report-type query, so typeNames[n] and typeIds[n] describe
	 * the same category.
	 */
	private String[] typeNames;
	private int[] typeIds;
	/**
	 * Function numbers for the paged detail query and the totals query.
	 */
	private int detail_fun_no=205001;
	private int total_fun_no=205002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must come before setContentView, or requesting the window feature fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_report_set);

		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_title = (TextView) findViewById(R.id.navigator_title);

		total_layout = (RelativeLayout) findViewById(R.id.total_layout);	
		
		navigator_title.setText("统计报表");

		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);

		cjList = (CJList) findViewById(R.id.cjinfoListView);

		initLabel();
		
		ProgressDialogUtil.showProgressDialog(IKRptByCustom.this, "",getString(R.string.loading), 0);
		// Only the category load runs here; menu and list setup wait for handler message 1,
		// because they need typeNames and loadDatas.
		new Task().execute(taskSwitch[1]);
	}

	private void initLabel() {
		col1 = (TextView) findViewById(R.id.ik_col1);
		col2 = (TextView) findViewById(R.id.ik_col2);
		col3 = (TextView) findViewById(R.id.ik_col3);
		val1 = (TextView) findViewById(R.id.ik_val1);
		val2 = (TextView) findViewById(R.id.ik_val2);
		val3 = (TextView) findViewById(R.id.ik_val3);
	}
	
	/**
	 * 初始化分类菜单、分页及各控件事件
	 */
	private void initData() {
		cjSliderMenu.setData(typeNames);
		// curIndex is still 0 at first load, so the first category is selected.
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		// Paging uses the first category's pager; pagers for other categories are created in
		// onCheck.
		cjList.setPaging(perPageNum, loadData);
		navigator_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			
			public void onCheck(int checkIndex) {
				curIndex = checkIndex;
				// First visit to a category fetches its first page; a later visit reuses the
				// cached rows and totals without a network call.
				if (loadDatas[checkIndex] == null) {
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKRptByCustom.this, "",getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				}
				else{
					// Message -1 reapplies the current keyword to the cached rows, and message -2
					// redraws the totals.
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(-1);
					
					groupResponse = groupResponseMap.get(curIndex);
					mHandler.sendEmptyMessage(-2);
				}
				
			}
		});

		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {// 顶部按钮点击
			public void onClick(View arg0) {
				sliderCurName = typeNames[curIndex];
				String className = ConfigData.PACKAGENAME+".CJTopicOrder";
			}
		});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入报表名称");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {

			@Override
			public void onChange(String keyWord) {
				
				key = keyWord.trim();
				// Runs without a progress dialog and only filters rows already held in response;
				// no query is sent.
				new Task().execute(taskSwitch[2]);
			}
		});
		cjFind.setFindClick(new View.OnClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onClick(View arg0) {
				ProgressDialogUtil.showProgressDialog(IKRptByCustom.this, "",getString(R.string.loading), 0);
				// Find queries the server again with the keyword, starting at row 0.
				new Task().execute(taskSwitch[3]);
			}  
		});
	}

	/**
	 * 刷新列表
	 */
	@SuppressWarnings("unchecked")
	private void refeshListView() {		
		// The adapter exists after the first bind, so later calls only swap in the new data.
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(this, response, null, R.layout.ik_item_select_rpt_list, mFrom, mTo, 
					R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
			
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {

				@Override
				public void onClick(View view, int location) {
					
					// The row is looked up in the cached list for the current category, filtered
					// by the keyword when one is entered.
					ARResponse response = responseMap.get(curIndex);
					if (!key.equals("")) {
						response = BZFunction.getFilterResponse(response, mFrom, key);
					}
					response = ARResponseTool.getRecordResponse(response,
							location);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();

					int i_report_id = typeIds[curIndex];
					// Ten spaces are appended so every substring below stays in range even for
					// short names; for report id 4 and name "ABC" the key becomes "ABC  ".
					String default_key = response.getValue(0,"i_item_name") + "          ";
					// Each report id keeps a fixed-length prefix of the name; ids outside 1 to 6
					// keep the padded name whole.
					if(i_report_id == 1){
						default_key = default_key.substring(0, 8);
					}
					else if (i_report_id == 2){
						default_key = default_key.substring(0, 6);
					}
					else if (i_report_id == 3){
						default_key = default_key.substring(0, 6);
					}
					else if (i_report_id == 4){
						default_key = default_key.substring(0, 5);
					}
					else if (i_report_id == 5){
						default_key = default_key.substring(0, 5);
					}
					else if (i_report_id == 6){
						default_key = default_key.substring(0, 4);
					}
					// An empty or blank name leaves only spaces, so the row's id is used instead.
					if (default_key.trim().equals("")) {
						default_key = response.getValue(0,"id");
					}
					bundle.putSerializable("i_report_id", (i_report_id) + "");
					
					bundle.putSerializable("default_key", default_key);
					bundle.putSerializable("report_name", report_name);
					bundle.putSerializable("i_type_id", i_type_id);
					
					intent.putExtras(bundle);
					// Result code 5 carries the same bundle that is passed to the detail screen.
					setResult(5, intent);
					ActivityUtil.startActivity(IKRptByCustom.this,
							ConfigData.PACKAGENAME + ".set.IKRptDetail", bundle,
							false);
				}
			});
		}
	}
	
	@SuppressWarnings("unchecked")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			// A new page was appended; the list is redrawn and the totals are fetched again.
			case 0:
				cjList.refresh(response);
				cjFind.setFindResult(response);
				
				new Task().execute(taskSwitch[4]);
				break;
			case 1:
				// Categories are loaded, so the controls can be wired and the list bound for the
				// first time.
				initData();
				refeshListView();
				// 得到焦点
				navigator_title.setFocusable(true);
				navigator_title.setFocusableInTouchMode(true);
				navigator_title.requestFocus();
				break;
			case 2:
	
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;

			case -1:
				// Filtering runs on the UI thread from the full response, so filterResponse always
				// matches the current keyword.
				filterResponse = BZFunction.getFilterResponse(response, mFrom,key);
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			case -2://加载分组统计
				// The totals strip is shown only when a totals response exists without an error
				// code; otherwise it is hidden.
				if (groupResponse != null && groupResponse.getErroNo()==0) {
					total_layout.setVisibility(View.VISIBLE);
					report_name = groupResponse.getValue(0, "title").trim(); 
					// The text "销售" is put in front of the report title.
					navigator_title.setText("销售" + report_name);
										
					col1.setText(groupResponse.getValue(0, "c1"));
					col2.setText(groupResponse.getValue(0, "c2"));
					col3.setText(groupResponse.getValue(0, "c3"));
					
					val1.setText(groupResponse.getValue(0, "v1"));
					val2.setText(groupResponse.getValue(0, "v2"));
					val3.setText(groupResponse.getValue(0, "v3"));
	
				} else {
					total_layout.setVisibility(View.GONE);
				}
				break;
			case 3:
				Bundle data = msg.getData();
				// A non-zero err_no shows the message as a toast, including -1 when a find returns
				// no rows.
				if(data.getInt(IConfig.err_no) != 0){					
					CJDialog.toast(IKRptByCustom.this, data.getString(IConfig.err_info));
				}
				else{
					mHandler.sendEmptyMessage(-1);
					new Task().execute(taskSwitch[4]);
				}
				break;
			default:
				break;
			}
			
		}
	};
	

	/**
	 * 列表滚动到底部时加载下一页
	 */
	private LoadData getLoadListData() {

		return new LoadData() {
			public void load(int listDataCount) {
				// 没有数据或不足整页时不再加载
				if (listDataCount <= 0
						|| listDataCount % perPageNum != 0) {
					return;
				}
				ProgressDialogUtil.showProgressDialog(IKRptByCustom.this, "",getString(R.string.loading), 0);
				new Task().execute(taskSwitch[0]);
			}
		};
	}

	/**
	 * The order matters: code picks entries by index, so 0 pages, 1 loads categories, 2 filters, 3
	 * finds and 4 loads totals.
	 */
	private String[] taskSwitch = { "refreshListData", "initSliderMenudata",
			"doFilter", "doFind", "getTotablData"};
	
	@SuppressWarnings("unchecked")
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		/**
		 * Collects the find step's error code and message for handler message 3.
		 */
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... params) {
		
			taskFlag = params[0];
			
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				
				response = responseMap.get(curIndex); 
				if (response == null)
					response = new ARResponse();

				// The current row count is the offset, so each call asks for the next perPageNum
				// rows after those already cached.
				ARResponse tempResponse = BZFunction.getReportQuery(IKRptByCustom.this,
						detail_fun_no,
						typeIds[curIndex],
						key, response.getRowNum(), perPageNum);

				// An empty page leaves the cached rows unchanged, but they are still stored back
				// under curIndex.
				if (tempResponse.getRowNum() != 0) {
					response = ARResponseTool.getAppendResponse(response,tempResponse);
				}
				
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARResponse typeDatas = BZFunction.fn204061getReportType(IKRptByCustom.this,i_type_id);
					// The arrays get one slot per returned row, as many as loadDatas below.
					typeNames = new String[typeDatas.getRowNum()];
					typeIds = new int[typeDatas.getRowNum()];
				
				int i = 0;
				while (typeDatas.next()) {
					// Column 1 holds the category name and column 0 its numeric id.
					typeNames[i] = typeDatas.getValue(1);
					typeIds[i] = typeDatas.getIntValue(0);
					i++;
				}
				loadDatas = new LoadData[i];
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				filterResponse = BZFunction.getFilterResponse(response,mFrom,key);
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				response = responseMap.get(curIndex); 
				if (response == null)
					response = new ARResponse();

				ARResponse tempResponse = BZFunction.getReportQuery(IKRptByCustom.this,
						detail_fun_no,
						typeIds[curIndex],
						key, 0, perPageNum);

				if(tempResponse.getErroNo() != 0){
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info,tempResponse.getErrorMsg());
				}
				else if (tempResponse.getRowNum() > 0) {
						// A successful find replaces the cached rows instead of appending, so
						// paging restarts from this result.
						response = tempResponse;
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info,"没有查询到新数据");
					}
				
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
				
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				// The totals are always fetched again; the map is updated only when the query has
				// no error code.
				groupResponse = null;
				if (groupResponse == null){							
					groupResponse = new ARResponse();
					ARResponse tempResponse = BZFunction.getGroup(IKRptByCustom.this, 
							total_fun_no,
							typeIds[curIndex],
							key);

					if (tempResponse.getErroNo() == 0) {
						groupResponseMap.put(curIndex, tempResponse);
						groupResponse = tempResponse;
					}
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

			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}
			else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				mHandler.sendEmptyMessage(-2);
			}
			
			// The progress dialog is closed after every step, including steps that started without
			// one.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}
	
}
