/*
 * Shows a paged, category-filtered list of goods items and returns the row the user taps to the
 * caller with result code 5. onCreate starts a Task that builds the category arrays; its
 * completion posts message 1, and the handler then runs initData to wire the slider, paging and
 * search box and builds the list. Each category's loaded rows are cached in responseMap by slider
 * index. Background tasks write the shared response and filterResponse fields, and the UI thread
 * reads them in onPostExecute or through handler messages.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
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

public class IKOmItemsInfo extends CJActivity {
	/**
	 * Paired by position with mFrom: each column name in mFrom fills the view id at the same
	 * index.
	 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar, R.id.ik_val3,
			R.id.ik_val2, R.id.ik_val1 };
	/**
	 * Also passed to BZFunction.getFilterResponse as the columns the keyword is matched against.
	 */
	private String[] mFrom = new String[] { "i_item_name", "i_code_bar",
			"i_quantity", "i_price", "i_sale_price" };
	private String[] sFrom = new String[] { "category" };
	private int[] sTo = new int[] { R.id.title_txt };
	private CJList cjList;
	/**
	 * Cache of accumulated rows per slider index; 0 is the "all types" entry.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();
	boolean istoday = false, isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	private String[] typeNames;
	private long[] typeIds;
	/**
	 * Replaced by the init task with one null slot per category; a null slot means that category
	 * has not been loaded yet.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	/**
	 * Page size for requests and the page boundary tested in load, so it must be positive because
	 * load divides by it.
	 */
	private int perPageNum = CacheManager.getIntValue("list_per_page_num");
	private ARResponse response = new ARResponse();
	/**
	 * Rows currently shown after keyword filtering; item clicks index into this response.
	 */
	private ARResponse filterResponse = new ARResponse();
	private String key = "";
	private CJFind cjFind;
	private ImageView navigator_back;
	private TextView navigator_title;
	private String sliderCurName;
	private CJHorizontalScrollView cjSliderMenu;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_item_select_om);
		navigator_back = (ImageView) findViewById(R.id.navigator_back);
		navigator_title = (TextView) findViewById(R.id.navigator_title);
		String storageName = BZFunction.getCurrStorageName(this);
		navigator_title.setText(new StringBuilder(String.valueOf(storageName)).append("商品选择")
				.toString());
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		// initData needs typeNames, so it runs only after this task finishes and posts message 1.
		new Task().execute(taskSwitch[1]);
	}

	private void initData() {
		/**
		 * 初始化sliderMenu数据
		 */
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		
		/**
		 * 数据查询监听器对象
		 */
		LoadData loadData = getLoadListData();
		loadDatas[0] = loadData;
		cjList.setPaging(perPageNum, loadData);
		
		/**
		 * 返回键监听，finish
		 */
		navigator_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		//sliderMenu选中监听
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {			
			@Override
			public void onCheck(int checkIndex) {
				curIndex = checkIndex;
				// On the first visit to a category, the next-page task starts from an empty
				// response, so its request offset is 0.
				if (loadDatas[checkIndex] == null) {
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(
							IKOmItemsInfo.this, "", getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				} else {
					// For a cached category, message 4 re-applies the current keyword before
					// showing it.
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(4);
				}
			}
		});
		/*
		 * 刷新按钮监听器
		 */
		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderCurName = typeNames[curIndex];
				new StringBuilder(String.valueOf(ConfigData.PACKAGENAME))
						.append(".CJTopicOrder").toString();
			}
		});
		/**
		 * 初始化搜索框（导航条）
		 */
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入商品名称/代码");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String text) {
				// Each text change filters the rows already in memory in a background task; it
				// does not query the server.
				key = text.trim();
				new Task().execute(taskSwitch[2]);
			}
		});
		
		/**
		 * 从服务器查询最新数据
		 */
		cjFind.setFindClick(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				ActivityUtil.alertMst(IKOmItemsInfo.this);
				ProgressDialogUtil.showProgressDialog(IKOmItemsInfo.this, "", getString(R.string.loading), 0);
				// Fetches the first page for the current category and keyword; the result goes
				// through message 3.
				new Task().execute(taskSwitch[3]);
			}
		});
		//根据在线离线来设置刷新那最右按钮的图标
		if(CacheManager.isOfflineModel()){
			cjFind.resetFindButton(R.drawable.cj_all_btn_search_refresh);
		}
	}

	/**
	 * 刷新列表
	 */
	private void refeshListView() {
		// The first call builds the adapter with section separators; later calls only swap in new
		// data.
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(this, response, null, R.layout.ik_item_select_om_list,
					mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
					mSeparatorsSet, true);
			/**
			 * 设置点击监听器
			 */
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {

				@Override
				public void onClick(View v, int location) {
					// The tapped row is serialized with toString under "response" and returned
					// with result code 5 before finishing.
					ARResponse responseRow = ARResponseTool
							.getRecordResponse(filterResponse, location);
					Intent intent = new Intent();
					Bundle boundle = new Bundle();
					boundle.putSerializable("response",
							responseRow.toString());
					intent.putExtras(boundle);
					IKOmItemsInfo.this.setResult(5, intent);
					IKOmItemsInfo.this.finish();
				}
			});
		}
	}

	/**
	 * 初始化load监听器
	 */
	private LoadData getLoadListData() {
		return new LoadData() {
			@Override
			public void load(int listDationIndex) {
				// 每满一页时加载下一页
				if (listDationIndex > 0
						&& listDationIndex % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKOmItemsInfo.this,
							"", IKOmItemsInfo.this.getString(R.string.loading),
							0);
					new Task().execute(taskSwitch[0]);
				}
			}
		};
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			// 1 means the categories are ready, 2 means a filter is done, 3 carries the find
			// result bundle, and 4 re-filters response with key.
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
				// err_no is also -1 when the server returned no rows, so that case shows a toast
				// too.
				if (msg.getData().getInt(IConfig.err_no) != 0) {					
					CJDialog.toast(IKOmItemsInfo.this, msg.getData()
							.getString(IConfig.err_info));
				} else {
					mHandler.sendEmptyMessage(4);
				}
				break;
			case 4:
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
				cjList.refresh(filterResponse);
				cjFind.setFindResult(filterResponse);
				break;

			}

		}

	};
	/**
	 * Task compares its flag against these entries by index, so their order matters.
	 */
	private String[] taskSwitch = { "refreshListData", "initSliderMenudata",
			"doFilter", "doFind" };

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				// Appends the next page: the offset is the cached row count. For example, with 20
				// rows cached and perPageNum 20 it requests rows from 20, and an empty page leaves
				// the cache unchanged.
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				ARResponse responseNextPage = BZFunction.fn204043(IKOmItemsInfo.this, -1L, typeIds[curIndex], key, response.getRowNum(), perPageNum);
				if (responseNextPage.getRowNum() != 0) {
					response = ARResponseTool.getAppendResponse(response, responseNextPage);
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				// filterResponse becomes the unfiltered rows, matching what onPostExecute shows.
				filterResponse = response;
				//刷新按钮文字
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARResponse response = BZFunction.fn204045getItemType(IKOmItemsInfo.this);
				// Slot 0 is reserved for "all types" with id -1. A row whose id is 0 does not
				// advance i, so the next row overwrites it. For ids 5, 0, 7 the arrays end up as
				// [all, 5, 7] after trimming to i = 3.
				typeNames = new String[response.getRowNum() + 1];
				typeIds = new long[response.getRowNum() + 1];
				int i = 1;				
				while(response.next()){
					typeNames[i] = response.getValue(1);
					typeIds[i] = response.getLongValue(0);
					if(typeIds[i] != 0){
						i++;
					}
				}
				typeNames[0] = "所有类型";
				typeIds[0] = -1;
				typeNames = Arrays.copyOf(typeNames, i);
				typeIds = Arrays.copyOf(typeIds, i);
				// One fresh null slot per category, so every category loads on its first
				// selection.
				loadDatas = new LoadData[i];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				response = responseMap.get(curIndex);
				if (response == null) {
					response = new ARResponse();
				}
				//同步数据到本地
				if(CacheManager.isOfflineModel()){
					SynchRequestLocal.forceRefresh(IKOmItemsInfo.this);
				}
				//查询到新数据
				ARResponse responseNew = BZFunction.fn204043(IKOmItemsInfo.this, -1L, typeIds[curIndex], key, 0, perPageNum);
				if (responseNew.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNew.getErroNo());
					bundle.putString(IConfig.err_info, responseNew.getErrorMsg());
				} else if (responseNew.getRowNum() > 0) {
					response = responseNew;
				} else {
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
				}
				responseMap.put(curIndex, response);
				filterResponse = response;
				response = responseMap.get(curIndex);
				//刷新按钮文字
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
				// The bundle is empty on success, so err_no reads 0 and the handler re-filters the
				// data.
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}
			// Runs for every task, including filtering, where no progress dialog was shown.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity, and the event is still passed on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
