/*
 * Shows menu records from the sys_menus table as a paged list split into category tabs, with a
 * keyword box that filters the rows. onCreate runs the Task with the slider-menu flag, which sizes
 * loadDatas to one slot per tab. Its onPostExecute then posts message 1, so initData wires the
 * tabs, paging loader and find box on the UI thread, and refeshListView binds the list. The other
 * Task flags fetch the next page into responseMap keyed by tab index, re-filter the current rows,
 * or rerun the query from row 0. The Task and mHandler hand results to each other through the
 * shared fields response, filterResponse, key and curIndex.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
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
import java.util.regex.Matcher;

/**
 * @describe 联机帮助
 */
public class HelpListReview extends CJActivity {
	private CJFind cjFind;
	private ImageView navigator_back;
	private TextView navigator_title;
	private CJList cjList;
	private CJHorizontalScrollView cjSliderMenu;
	/**
	 * Column i of mFrom is shown in view mTo[i], so the two arrays must keep the same length and
	 * order; mFrom is also passed with the keyword to BZFunction.getFilterResponse, and its names
	 * match the column aliases in getNextPage.
	 */
	private int[] mTo = {R.id.ik_icon,R.id.ik_title,R.id.ik_code_bar};
	private String[] mFrom = {"icon","i_title","i_content"};
	private String[] sFrom = {"category"};
	private int[] sTo = {R.id.title_txt}; 
	/**
	 * Rows fetched so far for each tab, keyed by slider position (curIndex), not by the type id.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	/**
	 * typeNames and typeIds are parallel by tab index; getNextPage treats the id -1 as no group
	 * filter, so the first tab queries every group.
	 */
	private String[] typeNames = new String[] { "所有","系统", "采购", "会话", "销售", "库存", "更多"};  
	private long[] typeIds = new long[]{-1,100,202,200,203,204,102};
	boolean istoday = false;
	boolean isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	/**
	 * Replaced by a typeIds.length array in the initSliderMenudata task before initData fills slot
	 * 0; a null slot marks a tab that has not been visited yet.
	 */
	public LoadData[] loadDatas =new LoadData[1];
	private int perPageNum = IConfig.getOnLinePerNum();
	/**
	 * Unfiltered rows of the current tab; filterResponse holds the keyword-filtered copy shown
	 * after a filter.
	 */
	private ARResponse response = new ARResponse();	
	private ARResponse filterResponse = new ARResponse();	//当前查询出的
	private String key = "";
	private String sliderCurName;  //滑块名字
	/**
	 * Built as an activity field, so it runs on the main thread: 1 finishes startup, 2 shows a
	 * background filter result, 3 checks a find result's error bundle, 4 re-filters response with
	 * key and redraws.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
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
				// On error or no rows, only a toast is shown and the list keeps its earlier data.
				if(msg.getData().getInt(IConfig.err_no) != 0){
					CJDialog.toast(HelpListReview.this, msg.getData().getString(IConfig.err_info));
					return;
				}
				
				// A successful find goes through message 4 so the new rows are filtered by the
				// current key before display.
				mHandler.sendEmptyMessage(4);
				break;
			case 4:
				filterResponse = BZFunction.getFilterResponse(response,
						mFrom, key);
				// 重新显示数据
				cjList.refresh(filterResponse);
				// 设置查询
				cjFind.setFindResult(filterResponse);
				 
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Task compares its flag with these entries by index, so their order must match the branches
	 * in doInBackground and onPostExecute.
	 */
	private String[] taskSwitch = {"refreshListData","initSliderMenudata","doFilter","doFind"};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_item_select_om);		
		navigator_back = (ImageView) findViewById(R.id.navigator_back);		
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		navigator_title.setText("联机帮助");		
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);		
		// The progress dialog is dismissed in Task.onPostExecute.
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		new Task().execute(new String[] { taskSwitch[1] });
	}
	private void initData() {	
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);	
		LoadData loadData =getLoadListData();
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum,loadData);
		navigator_back.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		// The first visit to a tab stores a new loader and fetches its first page; later visits
		// take the cached rows from responseMap and re-filter them through message 4, with no
		// query.
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
					@Override
					public void onCheck(int checkIndex) {
						curIndex = checkIndex;
						if (loadDatas[checkIndex] == null) {
							loadDatas[checkIndex] = getLoadListData();
							ProgressDialogUtil.showProgressDialog(
									HelpListReview.this, "",
									getString(R.string.loading), 0);
							new Task().execute(new String[] { taskSwitch[0] });
						} else {
							response = responseMap.get(curIndex);
							mHandler.sendEmptyMessage(4);
						}						
						
					}
				});

		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						sliderCurName = typeNames[curIndex];
						String targetactivityname = ConfigData.PACKAGENAME
								+ ".CJTopicOrder";		
					}
				});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入商品名称/代码");
		// Each key change trims the text into key and filters the current rows in the background,
		// with no progress dialog; message 2 then shows filterResponse.
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				key = keyWord.trim();
				new Task().execute(new String[] { taskSwitch[2] });
			}
		});
		// Unlike typing, the find button reruns the SQL query from row 0 with the keyword in the
		// WHERE clause.
		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ProgressDialogUtil.showProgressDialog(HelpListReview.this, "",
						getString(R.string.loading), 0);
				new Task().execute(new String[] { taskSwitch[3] });

			}
		});

	}

	/**
	 * The first call binds the adapter, item and separator layouts and column maps through
	 * setData; later calls only refresh with the current rows and find result.
	 */
	private void refeshListView() {
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(HelpListReview.this, response, null,
					R.layout.help_list_review_item, mFrom, mTo,
					R.layout.cj_info_list_title_item, sFrom, sTo,
					mSeparatorsSet, true);
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View v, int location) {
					// Rebuilds the filtered rows of the current tab with the current key, so
					// location indexes the rows as displayed; that single record is passed as text
					// under "response" with request code 9.
					ARResponse response = BZFunction.getFilterResponse(
							responseMap.get(curIndex), mFrom, key);
					response = ARResponseTool
							.getRecordResponse(response, location);
					Intent intent = new Intent();
					Bundle boundle = new Bundle();
					boundle.putSerializable("response", response.toString());
					ActivityUtil.startActivityForResult(HelpListReview.this,
							ConfigData.PACKAGENAME + ".iking.HelpInfo", false,
							boundle, 9);
				}
			});
		}
	}

	/**
	 * load fetches only when the row count is a positive multiple of perPageNum: with 20 per page,
	 * 40 rows fetch rows 41-60, while 35 rows (partial last page) or 0 rows fetch nothing.
	 */
	private LoadData getLoadListData()
	{
		return new LoadData() {	
			@Override
			public void load(int listDataCount) {
				if (listDataCount >0
						&& listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(
							HelpListReview.this, "",
							getString(R.string.loading), 0);
					new Task().execute(new String[] { taskSwitch[0] });
				}				
			}
		};		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		} 
		return super.onKeyDown(keyCode,event);
	}
	
	/**
	 * Pages by rownum, so rows cnum+1 to cnum+pnum come back: cnum 20 and pnum 20 give rn>20 and
	 * rn<=40, rows 21-40. The columns are aliased to the names in mFrom.
	 */
	private ARResponse getNextPage(Long type, int cnum, int pnum,String key) {
	    String sql = "select id i_id, name i_title,context i_content,icon from (select t.*,rownum rn from "
						+ "(select * from sys_menus where status>0 and :key and group_id=:group_id order by group_id,order_no) t)  " +
								"where rn>" + cnum	+ " and rn<=" + (cnum + pnum);	
	    // Type -1 drops the group condition; any other id is put into the SQL as a number.
	    if(type == -1)
	    {
	    	sql = sql.replaceAll("and group_id=:group_id", "");
	    }else
	    {
	    	sql = sql.replaceAll(":group_id", type+"");
	    }
	    
		if (key != null && !key.equals("")) {
			// 转义单引号，防止拼接的查询语句被篡改
			String safeKey = key.replace("'", "''");
			// Matcher.quoteReplacement keeps $ or \ in the key from being read as group references
			// by replaceAll; the key becomes a prefix LIKE on name||context, so it's becomes
			// it''s%.
			sql = sql.replaceAll("and :key", Matcher.quoteReplacement("and name||context like '"+ safeKey + "%'"));
		}else
			sql = sql.replaceAll("and :key", "");

		return BZFunction.dynsQry(HelpListReview.this, sql);
	}
	
	/**
	 * Each execution takes one flag from taskSwitch. doInBackground changes shared fields off the
	 * UI thread, and onPostExecute hands the result back on the UI thread.
	 */
	private class Task extends AsyncTask<String, Integer, Void> 
	{

		String taskFlag = "";
		private Bundle bundle = new Bundle();		
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			// Fetches the page after the rows already cached for this tab: with 20 cached and 20
			// per page, rows 21-40 are appended.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARResponse responseNextPage = getNextPage(typeIds[curIndex],
						response.getRowNum(), perPageNum,key);

				if (responseNextPage.getRowNum() != 0) {

					response = ARResponseTool.getAppendResponse(response,
							responseNextPage);
				}
				// The tab gets a map entry even when the page is empty, so later tab switches read
				// from the cache.
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				// Only resizes loadDatas to one null slot per tab; the UI setup runs afterwards
				// through message 1.
				loadDatas =new LoadData[typeIds.length];
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				filterResponse = BZFunction.getFilterResponse(response,
						mFrom, key);
			}else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				// Restarts at row 0 and replaces the cached rows only when the query returns rows;
				// on a query error or zero rows, the old rows stay and the bundle carries the
				// message for message 3.
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARResponse responseNew = getNextPage(typeIds[curIndex], 0,
						perPageNum,key);

				if (responseNew.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNew.getErroNo());
					bundle.putString(IConfig.err_info,
							responseNew.getErrorMsg());

				} else if (responseNew.getRowNum() > 0) {
					response = responseNew;

				} else {
					// -1 marks "no rows" as an error so message 3 toasts instead of redrawing.
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
	
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
				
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
				cjList.refresh(response);
				cjFind.setFindResult(response);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}
			// Runs for every flag, including doFilter, which opened no dialog.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
}
