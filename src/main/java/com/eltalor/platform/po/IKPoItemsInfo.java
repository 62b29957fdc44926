/*
 * Lets the user pick a product for the current vendor, or the current storage when no vendor is
 * set, and returns it to the calling activity. Startup runs a background Task that loads the
 * product categories, then the handler builds the category slider, search box and paged list. Each
 * Task run is selected by a string from taskSwitch; its background step fills the shared response,
 * filterResponse, responseMap and category arrays, and its onPostExecute hands the result to
 * mHandler or the list on the UI thread. Pages of each category build up in responseMap, keyed by
 * slider index, so switching back to a category reuses its rows.
 */
package com.eltalor.platform.po;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
import com.eltalor.platform.iking.model.ListParam;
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

import java.util.Arrays;
import java.util.HashMap;
import java.util.TreeSet;

public class IKPoItemsInfo extends CJActivity {
	
	private TextView navigator_title;
	private ImageView navigator_back, navigator_add;
	private CJHorizontalScrollView cjSliderMenu;
	private CJList cjList;
	private CJFind cjFind;

	/**
	 * Paired by position with mFrom: each record column in mFrom is shown in the view id at the
	 * same index of mTo.
	 */
	private int[] mTo = new int[] { R.id.ik_title, R.id.ik_code_bar, R.id.ik_val3, R.id.ik_val2, R.id.ik_val1 };
	private String[] mFrom = new String[] { "i_item_name", "i_code_bar", "i_quantity", "i_price", "i_sale_price" };
	private String[] sFrom = new String[] { "category" };
	private int[] sTo = new int[] { R.id.title_txt };
	/**
	 * Rows loaded so far for each category, keyed by slider index (curIndex); later pages are
	 * appended to the entry.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();

	private String sliderCurName;
	boolean istoday = false;
	boolean isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/**
	 * typeNames and typeIds run in parallel; slot 0 is the "all types" entry with id -1, and the
	 * rest come from the server.
	 */
	private String[] typeNames;
	private long[] typeIds;
	private int curIndex = 0;
	/**
	 * Holds one slot until the categories load, then gets one slot per category; a non-null slot
	 * means that category's first load has been started.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	private int perPageNum = CacheManager.getIntValue("list_per_page_num");
	/**
	 * response holds the unfiltered rows of the current category; filterResponse holds what the
	 * list shows, and item clicks look up positions in it.
	 */
	private ARResponse response = new ARResponse(), filterResponse = new ARResponse();
	/**
	 * Search keyword, trimmed; used both for server queries and for local filtering.
	 */
	private String key = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ik_item_select_om);
		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_add = (ImageView) findViewById(R.id.navigator_find);
		navigator_add.setVisibility(View.VISIBLE);
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		String vendorName = BZFunction.getCurrVendorName(this);
		// The "-1" result is how the vendor lookup reports that no vendor is set, so the title
		// falls back to the storage name.
		if (vendorName.equals("-1")) {
			vendorName = BZFunction.getCurrStorageName(this);
		}
		navigator_title.setText(vendorName + "商品选择");

		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		// Only the categories load here; all the list and button wiring waits until handler
		// message 1 arrives after this task.
		new Task().execute(taskSwitch[1]);
	}

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dispatches on the flag saved by doInBackground. The progress dialog is dismissed in
			// every case, including the filter run, which never showed one.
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
			ProgressDialogUtil.dismissProgressDialog();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The flag is kept in a field so onPostExecute can choose the matching UI step.
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse(); // 获取分页
				}
				// Asks for the next page, starting at the number of rows already cached. Example:
				// with 40 rows cached and perPageNum 20, it asks for rows from offset 40, 20 at
				// most.
				ARResponse listResponse = BZFunction.fn204044(IKPoItemsInfo.this,-1,typeIds[curIndex], key, response.getRowNum(), perPageNum);
				// An empty page leaves the cached rows as they are, so reaching the end does not
				// change the list.
				if (listResponse.getRowNum() != 0) {
					response = ARResponseTool.getAppendResponse(response, listResponse);
				}
				responseMap.put(curIndex, response); // 获得分页后的结果。
				response = responseMap.get(curIndex);
				// The list shows the unfiltered rows here, so filterResponse must point to the
				// same object for item clicks to match positions.
				filterResponse = response;
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) { // 初始化商品类型
				ARResponse typeListRes = BZFunction.fn204045getItemType(IKPoItemsInfo.this);
				// One extra slot is reserved at index 0 for "all types".
				typeNames = new String[typeListRes.getRowNum() + 1];
				typeIds = new long[typeListRes.getRowNum() + 1];
				int index = 1;
				while (typeListRes.next()) {
					typeNames[index] = typeListRes.getValue(1);
					typeIds[index] = typeListRes.getLongValue(0);
					// A row with id 0 does not advance index, so the next row overwrites it.
					// Example: ids 5, 0, 7 land as 5 at slot 1 and 7 at slot 2, giving index 3.
					if (typeIds[index] == 0) {

					} else {
						index++;
					}
				}
				// Cuts the arrays to the slots actually filled, which drops the spare slots left
				// by skipped id-0 rows.
				typeNames = Arrays.copyOf(typeNames, index);
				typeIds = Arrays.copyOf(typeIds, index);
				typeNames[0] = "所有类型";
				typeIds[0] = -1l;
				loadDatas = new LoadData[index];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				filterResponse = BZFunction.getFilterResponse(response, mFrom,
						key);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				// In offline mode, local data is refreshed before the query so that the search
				// sees current rows.
				if (CacheManager.isOfflineModel())
					SynchRequestLocal.forceRefresh(IKPoItemsInfo.this);
				// A search always restarts from offset 0 and replaces the cached pages for this
				// category instead of appending to them.
				ARResponse listResponse = BZFunction.fn204044(IKPoItemsInfo.this,-1,typeIds[curIndex], key, 0, perPageNum);

				// The error is reported through the bundle; message 3 shows it as a toast. A
				// result with no rows also counts as an error (-1), and the previous rows are
				// kept.
				if (listResponse.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, listResponse.getErroNo());
					bundle.putString(IConfig.err_info,listResponse.getErrorMsg());
				} else {
					if (listResponse.getRowNum() > 0) {
						response = listResponse;
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}
				responseMap.put(curIndex, response); // 获得分页后的结果。
				filterResponse = response;
				response = responseMap.get(curIndex);
				sliderCurName = typeNames[curIndex];
			}
			return null;
		}

	}

	/**
	 * Indexes 0 to 3 are page load, category init, local filter and server search; doInBackground
	 * and onPostExecute compare flags against these entries.
	 */
	private String[] taskSwitch = new String[] { "refreshListData",
			"initSliderMenudata", "doFilter", "doFind" };

	private void initData() {
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData = getLoadListData();
		// Slot 0 gets the loader that paging uses. The loader reads curIndex when it fires, so it
		// serves whichever category is selected.
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum, loadData);
		OnClickListener mOnClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		navigator_back.setOnClickListener(mOnClickListener);
		navigator_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ListParam listParam = new ListParam();
				listParam.setAddFunNo(204010);
				listParam.setModFunNo(204011);
				listParam.setQryFunNo(204012);
				listParam.setTitle("商品信息");
				Bundle boundle = new Bundle();
				boundle.putSerializable("listParam", listParam);
				ActivityUtil.startActivityForResult(IKPoItemsInfo.this,
						ConfigData.PACKAGENAME
								+ ".iking.InfoAdd", false, boundle, 9);
				// The add screen is started and this picker closes right away, so it will not
				// receive that screen's result.
				finish();
			}
		});
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			@Override
			public void onCheck(int index) {
				curIndex = index;
				// First visit to a category fetches its first page. Later visits reuse the cached
				// rows and only re-apply the current keyword through message 4.
				if (loadDatas[index] == null) {
					LoadData loadData = getLoadListData();
					loadDatas[index] = loadData;
					ProgressDialogUtil.showProgressDialog(IKPoItemsInfo.this,
							"", getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				} else {
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(4);
				}
			}
		});
		cjSliderMenu.setButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderCurName = typeNames[curIndex];
				String actName = ConfigData.PACKAGENAME + ".CJTopicOrder";
			}
		});
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入商品名称/代码");

		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				// Each keyword change filters the loaded rows locally; the server is not queried.
				key = keyWord.trim();
				new Task().execute(taskSwitch[2]);
			}

		});
		cjFind.setFindClick(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.alertMst(IKPoItemsInfo.this);
				ProgressDialogUtil.showProgressDialog(IKPoItemsInfo.this, "",
						getString(R.string.loading), 0);
				new Task().execute(taskSwitch[3]);
			}
		});
		// Offline, the search button gets a refresh icon because a search first refreshes local
		// data.
		if (CacheManager.isOfflineModel()) {
			cjFind.resetFindButton(R.drawable.cj_all_btn_search_refresh);
		}

	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 1 follows category loading, 2 follows a local filter, 3 follows a server
			// search (carrying error info) and 4 re-filters response by key and shows it.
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
				Bundle bundle = msg.getData();
				// A missing err_no reads as 0, so a successful search goes on to message 4.
				int errorNo = bundle.getInt(IConfig.err_no);
				if (errorNo != 0) {
					CJDialog.toast(IKPoItemsInfo.this,bundle.getString(IConfig.err_info));
				} else {
					mHandler.sendEmptyMessage(4);
				}
				break;
			case 4:
				filterResponse = BZFunction.getFilterResponse(response, mFrom,key);
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The first call creates the adapter with the row and section-title layouts; later calls only
	 * refresh the data.
	 */
	private void refeshListView() {
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(IKPoItemsInfo.this, response, null,
					R.layout.ik_item_select_om_list, mFrom, mTo,
					R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet,true);
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View view, int pos) {
					// pos is looked up in filterResponse, so the click returns the record shown at
					// that position even when a keyword filter is active.
					ARResponse ar = ARResponseTool.getRecordResponse(filterResponse,pos);
					Intent intent = new Intent();
					Bundle boundle = new Bundle();
					boundle.putSerializable("response", ar.toString());
					intent.putExtras(boundle);
					// Result code 5 carries the chosen record as its string form under "response".
					IKPoItemsInfo.this.setResult(5, intent);
					finish();
				}
			});
		}
	}

	private LoadData getLoadListData() {
		LoadData loadData = new LoadData() {
			@Override
			public void load(int dataCount) {
				// Loads another page only when the rows so far fill whole pages. Example: with
				// perPageNum 20, a count of 40 fetches more, but 35 means the last page was short
				// and nothing is requested.
				if (dataCount > 0 && dataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKPoItemsInfo.this,
							"", getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				}
			}
		};
		return loadData;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		// The activity is already finishing, but the key is still passed on to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}

	

}
