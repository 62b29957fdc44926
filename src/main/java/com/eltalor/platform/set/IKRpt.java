/*
 * Shows a paged, searchable list of report entries, grouped by report types picked from a
 * horizontal slide menu, plus a totals panel above the list. Each network or filter step runs in a
 * background Task whose onPostExecute posts a numbered message to mHandler, and the handler
 * refreshes the list, the find widget or the totals panel. Loaded rows and totals are cached per
 * menu index in responseMap and groupResponseMap. The fields response, groupResponse and
 * filterResponse hold what is currently shown; background tasks write them and the handler reads
 * them. Tapping a row opens IKRptDetail with the report id and a key taken from that row.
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
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

public class IKRpt extends CJActivity {

	/**
	 * mTo and mFrom are paired by position, so the value under each mFrom key fills the view at
	 * the same index, e.g. "v1" fills R.id.ik_val1; both arrays must keep the same length and
	 * order. mFrom is also the field list that keyword filtering searches.
	 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar,R.id.ik_col4, R.id.ik_col3,R.id.ik_col2,R.id.ik_col1, R.id.ik_val4, R.id.ik_val3,R.id.ik_val2,R.id.ik_val1};
	
	private String[] mFrom = { "i_item_name", "i_code_bar","c4", "c3","c2","c1", "v4","v3","v2","v1" };
	
	/**
	 * Binds the "category" value of separator rows to the header title view; these arrays are
	 * passed to cjList.setData with the separator layout.
	 */
	private String sFrom[] = { "category" };
	
	private int sTo[] = { R.id.title_txt };
	
	/**
	 * Holds the detail rows loaded so far for each slide-menu index, so switching back to a tab
	 * shows its cached rows without a query.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	
	private HashMap<Integer, ARResponse> groupResponseMap = new HashMap<Integer, ARResponse>();

	private CJHorizontalScrollView cjSliderMenu;
	private ImageView navigator_back;
	private TextView navigator_title, col1, col2, col3, val1, val2, val3;
	private RelativeLayout total_layout;
	boolean istoday = false;
	boolean isago = false;
	private CJList cjList;
	private CJFind cjFind;
	private String sliderCurName;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	private String[] typeNames;
	private int[] typeIds;
	/**
	 * Gets one slot per menu type once the types load; a null slot marks a tab whose data has not
	 * been requested yet.
	 */
	public LoadData[] loadDatas = new LoadData[1];

	/**
	 * Page size, used both as the query limit and to decide when the list has reached the end of a
	 * full page.
	 */
	private int perPageNum = IConfig.getOnLinePerNum();
	private ARResponse response = new ARResponse();
	private ARResponse groupResponse = new ARResponse();
	private ARResponse filterResponse = new ARResponse();

	private String key = "";
	private String report_name = "";
	private String i_type_id = "1";

	/**
	 * Defaults that onCreate replaces when a ListParam extra is present.
	 */
	private int detail_fun_no = 205001;
	private int total_fun_no = 205002;
	private ListParam listParam = new ListParam();
	/**
	 * Message codes: -2 shows totals, -1 re-filters the current rows on the UI thread, 0 shows a
	 * newly loaded page, 1 builds the UI after types load, 2 shows a finished background filter, 3
	 * handles the result of a server search.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -2:
				if (groupResponse != null && groupResponse.getErroNo() == 0) {
					total_layout.setVisibility(View.VISIBLE);
					// The trimmed title is kept because the row click passes it on as report_name
					// when i_type_id is "1".
					report_name = groupResponse.getValue(0, "title").trim();
					col1.setText(groupResponse.getValue(0, "c1"));
					col2.setText(groupResponse.getValue(0, "c2"));
					col3.setText(groupResponse.getValue(0, "c3"));
					val1.setText(getScalString(groupResponse
							.getValue(0, "v1")));
					val2.setText(getScalString(groupResponse
							.getValue(0, "v2")));
					val3.setText(getScalString(groupResponse
							.getValue(0, "v3")));
				} else {
					total_layout.setVisibility(View.GONE);
				}
				break;
			case -1:
				filterResponse = BZFunction.getFilterResponse(response,mFrom, key);
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			case 0:// 下面的从后台获取的异步数据返回更新ui
				cjList.refresh(response);
				cjFind.setFindResult(response);
				// After a page arrives, the totals are fetched again with the same key so the
				// panel matches the list.
				new Task().execute(new String[] { taskSwitch[4] });
				break;
			case 1:// 初始化ui
				// initData must run first, because it assigns cjFind and sets up paging, both of
				// which the list refresh relies on.
				initData();
				refeshListView();
				navigator_title.setFocusable(true);
				navigator_title.setFocusableInTouchMode(true);
				navigator_title.requestFocus();
				break;
			case 2:
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			case 3:
				// Errors from a search, including the "no new data" case that Task sets itself,
				// only show a toast and leave the list unchanged.
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKRpt.this, msg.getData().getString(
							IConfig.err_info));
				} else {
					mHandler.sendEmptyMessage(-1);
					new Task().execute(new String[] { taskSwitch[4] });
				}
				break;
			}
		}
	};

	/**
	 * Task dispatch keys by index: 0 loads the next page, 1 loads menu types, 2 filters locally, 3
	 * queries the server with the keyword, 4 loads totals. They are compared case-insensitively.
	 */
	private String[] taskSwitch = { "refreshListData", "initSliderMenudata",
			"doFilter", "doFind", "getTotablData" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_report_set);

		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		total_layout = (RelativeLayout) findViewById(R.id.total_layout);
		total_layout.setVisibility(View.GONE);
		navigator_title.setText("统计报表");
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);

		cjList = (CJList) findViewById(R.id.cjinfoListView);
		// 获取启动该activity时携带过来的参数
		Bundle bundle = getIntent().getExtras();
		// Without a ListParam extra, the defaults stay in place (detail 205001, totals 205002,
		// type "1"). The mod function number is reused as i_type_id.
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
				detail_fun_no = listParam.getQryFunNo();
				total_fun_no = listParam.getAddFunNo();
				i_type_id = listParam.getModFunNo() + "";
				navigator_title.setText(listParam.getTitle());
			}
		}
		initLabel();
		ProgressDialogUtil.showProgressDialog(IKRpt.this, "",
				getString(R.string.loading), 0);
		// Loads the menu types first; the progress dialog shown here is dismissed in
		// onPostExecute.
		new Task().execute(new String[] { taskSwitch[1] });
	}

	/**
	 * 文本标签
	 */
	private void initLabel() {
		col1 = (TextView) findViewById(R.id.ik_col1);
		col2 = (TextView) findViewById(R.id.ik_col2);
		col3 = (TextView) findViewById(R.id.ik_col3);
		val1 = (TextView) findViewById(R.id.ik_val1);
		val2 = (TextView) findViewById(R.id.ik_val2);
		val3 = (TextView) findViewById(R.id.ik_val3);
	}

	private void initData() {
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum, loadData);
		navigator_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			@Override
			public void onCheck(int checkIndex) {
				curIndex = checkIndex;

				// For a tab not yet loaded, a page query runs with an empty cache, so its offset
				// is 0. Otherwise the cached rows are re-filtered with the current key (-1) and
				// the cached totals are shown (-2).
				if (loadDatas[checkIndex] == null) {
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKRpt.this, "",
							getString(R.string.loading), 0);
					new Task().execute(new String[] { taskSwitch[0] });
				} else {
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
				String className = ConfigData.PACKAGENAME + ".CJTopicOrder";
			}
		});
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入报表名称");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {

			@Override
			public void onChange(String keyWord) {
				// Each keyword change filters only the rows already loaded, in the background,
				// without a server call; the find button below queries the server instead.
				key = keyWord.trim();
				new Task().execute(new String[] { taskSwitch[2] });
			}
		});
		cjFind.setFindClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(IKRpt.this, "",
						getString(R.string.loading), 0);
				new Task().execute(new String[] { taskSwitch[3] });
			}
		});
	}

	private void refeshListView() {
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(this, response, null,
					R.layout.ik_item_select_rpt_list, mFrom, mTo,
					R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet,
					true);
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View v, int location) {
					// The clicked position refers to the filtered list, so the same filter is
					// applied again to the tab's cached rows before the record at that position is
					// taken.
					ARResponse response = BZFunction.getFilterResponse(responseMap.get(curIndex), mFrom, key);
					response = ARResponseTool.getRecordResponse(response,
							location);
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					int i_report_id = typeIds[curIndex];
					// The ten padding spaces keep the substring calls below from running past the
					// end of short names, e.g. "ABC" becomes "ABC" plus ten spaces, and for report
					// id 4 substring(0,5) gives "ABC  ". Report ids outside 1 to 6 keep the whole
					// padded name.
					String default_key = response.getValue(0, "i_item_name")
							+ "          ";
					if (i_report_id == 1) {
						default_key = default_key.substring(0, 8);
					} else if (i_report_id == 2) {
						default_key = default_key.substring(0, 6);
					} else if (i_report_id == 3) {
						default_key = default_key.substring(0, 6);
					} else if (i_report_id == 4) {
						default_key = default_key.substring(0, 5);
					} else if (i_report_id == 5) {
						default_key = default_key.substring(0, 5);
					} else if (i_report_id == 6) {
						default_key = default_key.substring(0, 4);
					}
					// Type "1" sends the cut name and the totals title; any other type sends the
					// row's i_id as the key and the row's item name as report_name.
					if (i_type_id.equals("1")) {
						bundle.putSerializable("i_report_id", "" + i_report_id);
						bundle.putSerializable("default_key", default_key);
						bundle.putSerializable("report_name", report_name);
						bundle.putSerializable("i_type_id", i_type_id);						
					} else {
						default_key = response.getValue(0, "i_id");
						bundle.putSerializable("i_report_id", "" + i_report_id);
						bundle.putSerializable("default_key", default_key);
						bundle.putSerializable("report_name", response.getValue(0, "i_item_name"));
						bundle.putSerializable("i_type_id", i_type_id);
					}					
					intent.putExtras(bundle);
					setResult(5, intent);
					String className = ConfigData.PACKAGENAME
							+ ".set.IKRptDetail";
					ActivityUtil.startActivity(IKRpt.this, className, bundle,
							false);
				}
			});
		}
	}

	private LoadData getLoadListData() {
		return new LoadData() {
			@Override
			public void load(int listDataCount) {
				// Loads more only when the row count is a positive multiple of the page size. With
				// perPageNum 20, 40 rows trigger a load, but 37 rows do not, because the last page
				// came back short.
				if (listDataCount > 0 && listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKRpt.this, "",
							getString(R.string.loading), 0);
					new Task().execute(new String[] { taskSwitch[0] });
				}
			}
		};
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity but still passes the event on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * doInBackground runs the query or filter and writes the shared fields; onPostExecute then
	 * turns taskFlag into a handler message on the UI thread. Each instance runs once.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		/**
		 * Filled only by the search branch, and sent to the handler as message 3.
		 */
		private Bundle bundle = new Bundle();
		
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {// 从后台获取更多数据并进行缓存
				
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				// The offset is the number of rows already cached, so the next page starts after
				// them. An empty page leaves the cached rows unchanged.
				ARResponse responseNextPage = BZFunction.getReportQuery(IKRpt.this, 
						detail_fun_no, typeIds[curIndex], key,
						response.getRowNum(), perPageNum);
				if (responseNextPage.getRowNum() != 0) {
					response = ARResponseTool.getAppendResponse(response,
							responseNextPage);
				}
				
				// The response is stored even when no rows were added, so a tab's first empty load
				// still creates its cache entry.
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {// 获取菜单类型
				ARResponse response = BZFunction.fn204061getReportType(IKRpt.this, i_type_id);
				// The arrays get one more slot than there are rows, and typeNames is then trimmed
				// to match loadDatas. loadDatas gets exactly one slot per row, but at least one,
				// so initData can always store index 0 even when no types come back.
				typeNames = new String[response.getRowNum() + 1];
				typeIds = new int[response.getRowNum() + 1];
				int i = 0;
				while (response.next()) {
					typeNames[i] = response.getValue(1);
					typeIds[i] = response.getIntValue(0);
					i++;
				}
				if (i == 0) {
					i++;
				}
				// Example: 3 rows give arrays of size 4 and i of 3, so typeNames is cut to 3 and
				// loadDatas gets 3 slots; typeIds keeps its unused last slot.
				typeNames = Arrays.copyOf(typeNames, i);
				loadDatas = new LoadData[i];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {// 进行过滤工作
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {// 按关键字从后台重新查询第一页数据并缓存
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARResponse responseNew = BZFunction.getReportQuery(IKRpt.this, detail_fun_no,
						typeIds[curIndex], key, 0, perPageNum);
				// On a server error or an empty result the cached rows are kept and only the error
				// details are set; in every case the cache is written back.
				if (responseNew.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNew.getErroNo());
					bundle.putString(IConfig.err_info,
							responseNew.getErrorMsg());
				} else {
					if (responseNew.getRowNum() > 0) {
						response = responseNew;
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {// 从后台获取汇总数据并缓存
				// Totals are always fetched again. On error, groupResponse stays a new empty
				// response and the map keeps this tab's earlier totals.
				groupResponse = null;
				if (groupResponse == null) {
					groupResponse = new ARResponse();
					ARResponse GResponse = BZFunction.getGroup(IKRpt.this, 
							total_fun_no, typeIds[curIndex], key);
					if (GResponse.getErroNo() == 0) {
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
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				mHandler.sendEmptyMessage(-2);
			}
			// Runs after every task, including local filtering, which never shows a dialog.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	/**
	 * Rounds the parsed value to IConfig.i_scale decimals. When the rounded value is 0, the
	 * original text is returned unchanged, so "0" is shown as "0" and not as "0.0".
	 */
	private String getScalString(String value) {
		double i_sale_price = StringUtil.decimalFormatFloat(StringUtil.parseDouble(value),IConfig.i_scale);
		if (i_sale_price != 0){
			return i_sale_price + "";
		}else{
			return value;
		}
	}
}
