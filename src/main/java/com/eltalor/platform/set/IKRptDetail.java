/*
 * An Android screen that shows one report's detail rows in a paged list, with a keyword filter and
 * a search button. Startup runs a Task that does no background work, so its handler message builds
 * listeners and the list on the UI thread. Tasks then either append the next page, filter the
 * loaded rows locally, or replace them with a fresh server query. Each task's result goes back to
 * the screen as a handler message code. The rows live in the shared response field, and filtered
 * views of them live in filterResponse.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;

import java.util.HashMap;
import java.util.TreeSet;

/**IK订货选单界面(看报表式样)**/
public class IKRptDetail extends CJActivity {
	
	// list控件的左右滚动控件
	private CJHorizontalScrollView cjSliderMenu;
	private ListParam listParam;
	private ImageView navigator_back;
	private TextView navigator_title;
	private String sliderCurName;
	private RelativeLayout total_layout;
	//存储list控件对象
	private CJList cjList;
	
	//mTo与mFrom列表 维护用于显示的列
	private int[] mTo = new int[] { R.id.ik_title,R.id.ik_code_bar,R.id.ik_col4,R.id.ik_col3,R.id.ik_col2,R.id.ik_col1,R.id.ik_val4,R.id.ik_val3,R.id.ik_val2,R.id.ik_val1};
	private String[] mFrom = new String[] {"i_item_name","i_code_bar","c4","c3","c2","c1","v4","v3","v2","v1"};	
	// 表头from to列表
	private String[] sFrom = new String[] { "category" };
	private int[] sTo = new int[] { R.id.title_txt };
	
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	boolean istoday = false;
	boolean isago = false;
	// 分隔行位置
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/**
	 * Holds the paging loader created in initData so it stays reachable after it is handed to the
	 * list.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	
	//查询结果,筛选结果
	private ARResponse response;
	private ARResponse filterResponse;

	//来自控件的查询参数:关键字
	private String key = "";
	private String default_key = "";
	private String i_report_id = "";
	private String report_name = "";
	/**
	 * Function number passed to every detail query, for both the next page and a fresh search.
	 */
	private int detail_fun_no = 205004;
	private String i_type_id = "0";
	
	private CJFind cjFind;
	/**
	 * Task names. Task matches its single argument against these entries, case-insensitively, to
	 * pick its background work and its handler message.
	 */
	private String[] taskSwitch = new String[] { "refreshListData",
			"initSliderMenudata", "doFilter", "doFind", "getTotablData" };
	
	private int perPageNum = 0;
	
	public IKRptDetail(){
		// The page size serves both as the row limit for each server query and as the divisor that
		// detects page boundaries in the paging loader.
		this.perPageNum = CacheManager.getIntValue("list_per_page_num");
		response = new ARResponse();
		filterResponse = new ARResponse();
	}
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_report_set);
		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		total_layout = (RelativeLayout)findViewById(R.id.total_layout);
		//滚动列表控件
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjSliderMenu.setVisibility(View.GONE);
		//合计项
		total_layout.setVisibility(View.GONE);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		Bundle bundle = getIntent().getExtras();// 接受intent对象
		if (bundle != null) {
			default_key = bundle.getString("default_key");
			i_report_id = bundle.getString("i_report_id");
			i_type_id = bundle.getString("i_type_id");
			report_name = bundle.getString("report_name");
			
			// For report type "1" the title is prefixed with default_key; any other type shows
			// only the report name plus the detail suffix.
			if(i_type_id.equals("1")){
				navigator_title.setText(default_key + report_name +"明细");
			}else{
				navigator_title.setText(report_name +"明细");
			}
		}
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
	
		// The list is not built here; the startup task posts message 1, and the handler then calls
		// initData and refeshListView.
		new Task().execute(new String[] { taskSwitch[1] });
	}
	
	/***初始化数据***/
	private void initData() {
		// 加载数据列表
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		// The list calls back into loadData with its current row count, which decides when another
		// page is fetched.
		cjList.setPaging(perPageNum, loadData);

		// Cancel事件
		navigator_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入关键字");
		/**
		 * 关键字监听事件
		 */
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			public void onChange(String str) {
				key = str.trim();
				// Filtering runs over rows already loaded and makes no server request, so it only
				// narrows what the list shows.
				new Task().execute(new String[] { taskSwitch[2] });
			}
		});

		/**
		 * 查询按钮监听事件
		 */
		cjFind.setFindClick(new View.OnClickListener() {
			public void onClick(View arg0) {
				ProgressDialogUtil.showProgressDialog(IKRptDetail.this, "",
						getString(R.string.loading), 0);
				new Task().execute(new String[] { taskSwitch[3] });
			}
		});

	}
	
	private void refeshListView(){
		// An existing adapter means the list was built before, so only its data is swapped;
		// otherwise the adapter is created once with the item and header layouts.
		if (cjList.getCJBaseAdapter() != null) {
			//更新数据
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			//创建数据
			cjList.setData(IKRptDetail.this, response, null,
					R.layout.ik_item_select_rpt_list, mFrom, mTo,
					R.layout.cj_info_list_title_item, sFrom, sTo,
					mSeparatorsSet, true);
			//注册列表事件
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View v, int position) {
					 Intent it = new Intent();
					 Bundle b = new Bundle();
					 b.putSerializable("response", response.toString());
					 it.putExtras(b);
					 // Sets result code 5 with the whole response serialized as a string, without
					 // finishing the activity.
					 setResult(5,it);
				}
			});
		}
	}
	
	/**
	 * 获取列表中加载数据接口LoadData的对象
	 * 
	 * @return 列表加载数据接口LoadData的对象
	 */
	private LoadData getLoadListData() {
		return new LoadData() {
			public void load(int loadDataNumber) {
				// A page is fetched only when the row count is a positive multiple of the page
				// size. For example, with 20 per page, a count of 40 triggers a fetch and a count
				// of 35 does not, since the last page came back short.
				if ((loadDataNumber > 0) && (loadDataNumber % perPageNum == 0)) {
					ProgressDialogUtil.showProgressDialog(IKRptDetail.this, "",
							getString(R.string.loading), 0);
					new Task().execute(new String[] { taskSwitch[0] });
				}
			}
		};
	}
		

	/**
	 * 任务线程
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				// The offset is the number of rows already held, so the server returns the page
				// that follows them.
				ARResponse result = BZFunction.getReportDetailQuery(IKRptDetail.this,detail_fun_no,i_type_id,i_report_id,default_key,key, response.getRowNum(), perPageNum);
				
				// Empty results are dropped so the held response is left as it is.
				if(result.getRowNum()!=0)
				response = ARResponseTool.getAppendResponse(response, result);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[1])){
				// 初始化无需后台加载
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])){
				// 模糊过滤
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])){
				// 快速查询
				if (response == null) {
					response = new ARResponse();
				}
				// Offset 0 starts a new result set that replaces the held rows instead of
				// extending them.
				ARResponse res = BZFunction.getReportDetailQuery(IKRptDetail.this,detail_fun_no,i_type_id,i_report_id,default_key,key, 0, perPageNum);
				if(res.getErroNo()!=0){
					bundle.putInt(IConfig.err_no, res.getErroNo());
					bundle.putString(IConfig.err_info, res.getErrorMsg());
				}else{
					// When the query returns no rows, the previous response is kept and a "no new
					// data" message is queued for the handler to show.
					if(res.getRowNum()>0){
						response = res;
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info,"没有查询到新数据");
					}
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])){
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
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) { // 加载更多
				mHandler.sendEmptyMessage(0);
			} else if(taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) { //快速查询消息
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) { //显示合计
				mHandler.sendEmptyMessage(-2);
			}

			// Runs after every task, including filter tasks that never showed a dialog.
			ProgressDialogUtil.dismissProgressDialog();

		}

	}

	/**
	 * Created while the activity is constructed, so its messages are handled on the UI thread
	 * where list and view updates are made.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case -1:
					// Reapplies the current keyword to the fresh response, so a new search still
					// honours any text typed into the filter.
					filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
					cjList.refresh(filterResponse);
					cjFind.setFindResult(filterResponse);
					break;
				case 0: // 加载更多
					cjList.refresh(response);
					cjFind.setFindResult(response);
					//显示合计列
					new Task().execute(new String[] { taskSwitch[4] });
					break;
				case 1:
					initData(); // 初始化
					refeshListView(); // 刷新listview
					navigator_title.setFocusable(true);  
					navigator_title.setFocusableInTouchMode(true);  
					// Takes focus onto the title view, away from other focusable views such as the
					// keyword field.
					navigator_title.requestFocus();  
					break;
				case 2:
					cjList.refresh(filterResponse);
					cjFind.setFindResult(filterResponse);
					break;
				case 3:
					Bundle data = msg.getData();
					// Only a bundle carrying an error code, from a failed or empty query, produces
					// the toast; the list is refreshed either way.
					if (data != null && data.containsKey(IConfig.err_no)) {
						Toast.makeText(IKRptDetail.this, data.getString(IConfig.err_info), Toast.LENGTH_SHORT).show();
					}
					mHandler.sendEmptyMessage(-1);
					new Task().execute(new String[] { taskSwitch[4] });
					break;
			}
		}

	};
	
	/**
	 * 返回键关闭界面
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the screen and still passes the key on to the default handling.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}


}
