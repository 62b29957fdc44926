/*
 * Shows a sales statistics screen where a horizontal slider lists report types, a paged list shows
 * each type's rows, and a totals panel sits above the list. onCreate starts a background Task that
 * loads the report types. Its result reaches the Handler as message 1, which wires up the slider,
 * list and search box. Later Tasks fetch pages, re-query, filter or fetch totals, and each one
 * posts a Handler code that redraws the UI. The Task, Handler and listeners share the response,
 * filterResponse, groupResponse, curIndex and key fields, plus per-tab caches keyed by slider
 * index. Tapping a row opens the IKRptDetail screen with the chosen item and report parameters.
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

/**
 * 商品-《统计报表》-[选择商品]
 */
public class IKRptByItem  extends CJActivity {
	private TextView navigator_title;
	private ImageView navigator_back;
	private RelativeLayout total_layout;
	private CJHorizontalScrollView cjSliderMenu;
	private CJFind cjFind;
	private CJList cjList;
	
	private TextView col1;
	private TextView col2;
	private TextView col3;
	private TextView val1;
	private TextView val2;
	private TextView val3;
	
	/**
	 * Parallel arrays filled from the report type query, in row order, so position i of each
	 * matches slider position i and curIndex.
	 */
	private int[] typeIds;
	private String[] typeNames;
	private String sliderCurName;
	

	/**
	 * Paired by position with mFrom, so "c4" fills ik_col4, "v1" fills ik_val1 and "i_item_name"
	 * fills ik_title; both arrays must keep ten entries in the same order.
	 */
	private int[] mTo = new int[]{
			R.id.ik_title,
			R.id.ik_code_bar,
			
			R.id.ik_col4,
			R.id.ik_col3,
			R.id.ik_col2,
			R.id.ik_col1,
			
			R.id.ik_val4,
			R.id.ik_val3,
			R.id.ik_val2,
			R.id.ik_val1				
		};
	private String[] mFrom = new String[]{
			"i_item_name", 
			"i_code_bar", 
			
			"c4", 
			"c3", 
			"c2", 
			"c1", 
			
			"v4", 
			"v3", 
			"v2", 
			"v1"
		};
	/**
	 * Field and view used for section title rows, whose list positions are held in mSeparatorsSet.
	 */
	private String[] sFrom = new String[]{
			"category"		
		};
	private int[] sTo = new int []{ 
			R.id.title_txt
		};
	/**
	 * Per-tab caches keyed by slider index: responseMap holds every detail row fetched so far, and
	 * groupResponseMap holds the last successful totals, so switching back to a tab needs no
	 * server call.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	private HashMap<Integer, ARResponse> groupResponseMap = new HashMap<Integer, ARResponse>();
	boolean istoday = false ; boolean isago = false ;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	/**
	 * Starts with one slot for the first tab and is replaced by an array sized to the number of
	 * report types; a null slot marks a tab whose rows have never been requested.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	/**
	 * Page size for server queries and divisor in the paging check, so it must be positive.
	 */
	private int perPageNum = CacheManager.getIntValue("list_per_page_num");
	/**
	 * response holds the current tab's unfiltered rows, filterResponse is the key-filtered view
	 * the list shows, and groupResponse holds the totals row.
	 */
	private ARResponse response = new ARResponse();
	private ARResponse groupResponse = new ARResponse();
	private ARResponse filterResponse = new ARResponse();
	/**
	 * Trimmed search keyword, sent to server queries and also applied locally as a filter over
	 * mFrom fields.
	 */
	private String key = "";
	/**
	 * Filled from the totals row title and passed on to the detail screen.
	 */
	private String report_name = "";
	private String i_type_id = "1";
	private int detail_fun_no = 205001;
	/**
	 * Function number sent to the totals query in getGroup.
	 */
	private int total_fun_no = 205002; //合计功能号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_report_set);
		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		total_layout = (RelativeLayout) findViewById(R.id.total_layout);
		navigator_title.setText("统计报表");
		
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		initLabel();
		ProgressDialogUtil.showProgressDialog(this, "",getString(R.string.loading), 0);
		// Loads report types first; list, slider and listeners are only set up once this task
		// reports back through message 1.
		new Task().execute(new String[]{taskSwitch[1]});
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
	 * Runs once, after the report types are loaded; the slider needs its names before setIndex,
	 * and tab 0 gets its page loader here.
	 */
	private void initData() {
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum, loadData);
					
		navigator_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {

			@Override
			public void onCheck(int checkIndex) {
				curIndex = checkIndex;
				// On the first visit to a tab, a loader is created and the first page is fetched,
				// since the cached response is empty and the offset is 0; otherwise the cached
				// rows are re-filtered by the current key (-1) and the cached totals are redrawn
				// (-2).
				if(loadDatas[checkIndex] == null){
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKRptByItem.this, "",getString(R.string.loading), 0);
					new Task().execute(new String[]{taskSwitch[0]});
				}else{
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(-1);
					
					groupResponse = groupResponseMap.get(curIndex);
					mHandler.sendEmptyMessage(-2);
				}
			}
		});
		
		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderCurName = typeNames[curIndex];
				StringBuilder sb = new StringBuilder();
				sb.append(ConfigData.PACKAGENAME)
					.append(".CJTopicOrder");
			}
		});
		
		cjFind = (CJFind)findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入报表名称");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				// Filters the rows already fetched, with no server call and no progress dialog.
				key = keyWord.trim();
				new Task().execute(new String[]{taskSwitch[2]});
			}
		});
		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-queries page one from the server with the current key, replacing this tab's
				// cached rows.
				ProgressDialogUtil.showProgressDialog(IKRptByItem.this, "",getString(R.string.loading), 0);
				new Task().execute(new String[]{taskSwitch[3]});
			}
		});
	}
	
	private void refeshListView() {
		// The first call builds the adapter and click listener; later calls only refresh the data.
		if(cjList.getCJBaseAdapter() != null){
			cjList.refresh(response);
			cjFind.setFindResult(response);
		}else{
			cjList.setData(IKRptByItem.this, response, null, R.layout.ik_item_select_rpt_list, mFrom, mTo, 
					R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
			
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View v, int location) {
					// location indexes the filtered list, so the same filter is rebuilt from the
					// cached rows before the record is picked.
					ARResponse response = BZFunction.getFilterResponse(responseMap.get(curIndex), mFrom, key);
					response = ARResponseTool.getRecordResponse(response, location);
					
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					int i_report_id = typeIds[curIndex];
					// Ten trailing spaces make the substrings below stay within length: "AB"
					// becomes "AB" plus 10 spaces (12 characters), and substring(0,8) gives "AB"
					// plus six spaces. Report ids 1 to 6 keep 8, 6, 6, 5, 5 or 4 characters; any
					// other id keeps the whole padded name.
					String default_key = response.getValue(0, "i_item_name") + "          ";
					if (i_report_id == 1){
						default_key = default_key.substring(0,8);
					} else if (i_report_id == 2) {
						default_key = default_key.substring(0,6);
					} else if (i_report_id == 3){
						default_key = default_key.substring(0,6);
					} else if (i_report_id == 4){
						default_key = default_key.substring(0,5);
					} else if (i_report_id == 5){
						default_key = default_key.substring(0,5);
					} else if (i_report_id == 6){
						default_key = default_key.substring(0,4); 
					}
					bundle.putSerializable("i_report_id", i_report_id+""); 
					bundle.putSerializable("default_key", default_key); 
					bundle.putSerializable("report_name", report_name); 
					bundle.putSerializable("i_type_id", i_type_id);
					intent.putExtras(bundle);
					setResult(5, intent);	
					StringBuilder sb = new StringBuilder();
					sb.append(ConfigData.PACKAGENAME).append(".set.IKRptDetail");	
					ActivityUtil.startActivity(IKRptByItem.this, sb.toString(), bundle, false);
				}
			});
		}
	}
	
	private LoadData getLoadListData(){
		return new LoadData() {
			@Override
			public void load(int listDataCount) {
				// Fetches the next page only when the row count is a positive multiple of the page
				// size; with perPageNum 20, counts 20 and 40 trigger a fetch, while 35 means the
				// last page came back short.
				if (listDataCount > 0 && listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKRptByItem.this, "",getString(R.string.loading), 0);
					new Task().execute(new String[]{taskSwitch[0]});
				}
			}
		};
	}
	
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// 0 follows a page fetch, 1 the type load, 2 a filter, 3 a find, -1 re-filters the
			// cached rows, and -2 redraws the totals.
			switch (msg.what) {
				// Shows the unfiltered rows, then queries totals for the same tab and key.
				case 0:{
					cjList.refresh(response);
					cjFind.setFindResult(response);
					new Task().execute(new String[]{taskSwitch[4]});
					break;
				}
				case 1:{
					initData();
					refeshListView();
					// 激活results前一个View
		            navigator_title.setFocusable(true);
		            navigator_title.setFocusableInTouchMode(true);
					navigator_title.requestFocus();
					break;
				}
				case 2:{
					cjList.refresh(filterResponse);
					cjFind.setFindResult(filterResponse);
					break;
				}
				case 3:{
					// err_no is set by the find task, either from a server error or as -1 when no
					// rows came back.
					if(msg.getData().getInt(IConfig.err_no) != 0){
						CJDialog.toast(IKRptByItem.this, msg.getData().getString(IConfig.err_info));
					}else{
						mHandler.sendEmptyMessage(-1);
						new Task().execute(new String[]{taskSwitch[4]});
					}
					break;
				}
				case -1:{
					// Reapplies the current key to response so the list matches the search box.
					filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
					cjList.refresh(filterResponse);
					cjFind.setFindResult(filterResponse);
					break;
				}
				case -2:{
					// The totals panel appears only for a totals row without error; otherwise it
					// is hidden.
					if(groupResponse != null && groupResponse.getErroNo() == 0){
						total_layout.setVisibility(View.VISIBLE);
						report_name = groupResponse.getValue(0,"title").trim();
						navigator_title.setText("销售" + report_name);
						col1.setText(groupResponse.getValue(0,"c1"));
						col2.setText(groupResponse.getValue(0,"c2"));
						col3.setText(groupResponse.getValue(0,"c3"));
						val1.setText(groupResponse.getValue(0,"v1"));
						val2.setText(groupResponse.getValue(0,"v2"));
						val3.setText(groupResponse.getValue(0,"v3"));					
					} else {
						total_layout.setVisibility(View.GONE);
					}
					break;
				}
			}
		}
	};

	/**
	 * Indexes 0 to 4 select the Task branch; flags are compared case-insensitively in both
	 * doInBackground and onPostExecute.
	 */
	private String[] taskSwitch = new String[]{
			"refreshListData",
			"initSliderMenudata",
			"doFilter",
			"doFind",
			"getTotablData"
	};
	
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread; each branch only stores results in fields, and onPostExecute
			// then posts the Handler code that draws them.
			taskFlag = params[0];
			if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
					response = responseMap.get(curIndex);
					if(response == null){
						response = new ARResponse();
					}
					// 查询下一页数据
					ARResponse responseNextPage = BZFunction.getReportQuery(IKRptByItem.this, detail_fun_no, 
							typeIds[curIndex],key, response.getRowNum(), perPageNum);
					if(responseNextPage.getRowNum() != 0){
						response = ARResponseTool.getAppendResponse(response, responseNextPage);
					}
					responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);		
				sliderCurName = typeNames[curIndex];
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				ARResponse response = BZFunction.fn204061getReportType(IKRptByItem.this, i_type_id);
				// Both arrays are sized by the row count and filled as the cursor advances;
				// loadDatas is then resized to give one slot per type.
				typeNames = new String[response.getRowNum()];
				typeIds = new int[response.getRowNum()];
				int i = 0;
				while(response.next()){
					typeNames[i] = response.getValue(1);
					typeIds[i] = response.getIntValue(0);			
					i++;
				}
				loadDatas = new LoadData[i];
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				// 关键字过滤
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				//查询服务器上最新数据
				response = responseMap.get(curIndex);
				if(response == null){
					response = new ARResponse();
				}
				ARResponse responseNew = BZFunction.getReportQuery(IKRptByItem.this, detail_fun_no, typeIds[curIndex], key,
						0, perPageNum);
				// On a server error or an empty result, the cached rows stay in place and the
				// bundle carries the message that message 3 shows as a toast.
				if(responseNew.getErroNo() != 0){
					bundle.putInt(IConfig.err_no, responseNew.getErroNo());
					bundle.putString(IConfig.err_info, responseNew.getErrorMsg());
				}else{
					if(responseNew.getRowNum() >0){
						response = responseNew;	
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没" + "有" + "查" + "询" + "到" + "新" + "数" + "据");
					}
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){
				// 查询合计数据
				groupResponse = null;
				if(groupResponse == null){
					groupResponse = new ARResponse();
					ARResponse GResponse = BZFunction.getGroup(IKRptByItem.this, total_fun_no, typeIds[curIndex],key);
					if(GResponse.getErroNo() == 0){
						groupResponseMap.put(curIndex, GResponse);
						groupResponse = GResponse;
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
			// Runs on the UI thread and turns the task flag into its Handler code; the progress
			// dialog is dismissed for every flag, including doFilter, which never shows one.
			if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
				mHandler.sendEmptyMessage(0);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
				mHandler.sendEmptyMessage(1);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				mHandler.sendEmptyMessage(2);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[4])){
				mHandler.sendEmptyMessage(-2);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event is still passed to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	
}
