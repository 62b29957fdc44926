/*
 * Lists inventory items for selection, split by item type in a sliding tab menu, with keyword
 * filtering, paged loading and a result handed back to the caller. All loading runs through Task,
 * which picks its job from the taskSwitch string it is given: load the type list, fetch a tab's
 * next page, filter locally, or re-query from the first row. Task writes the shared response,
 * filterResponse and responseMap off the main thread, and onPostExecute or mHandler then redraws
 * cjList and cjFind. Tapping a row returns it with result code 5 and closes the activity.
 */
package com.eltalor.platform.inv;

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

public class IKInvItemsInfo extends CJActivity {
	private CJFind cjFind;
	private CJList cjList;
	private CJHorizontalScrollView cjSliderMenu;
	
	private ImageView navigator_back,navigator_add;
	private TextView navigator_title;
	private String sliderCurName;
	
	private long[] typeIds;
	private String[] typeNames;

	/**
	 * Parallel to mFrom: each column named in mFrom is shown in the view at the same position, so
	 * both arrays must keep the same length and order.
	 */
	private int[] mTo = { R.id.ik_title, R.id.ik_code_bar,
			R.id.ik_val3, R.id.ik_val2, R.id.ik_val1 };
	/**
	 * These are also the columns the keyword filter searches.
	 */
	private String[] mFrom = { "i_item_name", "i_code_bar",
			"i_quantity", "i_bad_quantity", "i_vendor_id_" };
	private String[] sFrom = { "category" };
	private int[] sTo = { R.id.title_txt };
	/**
	 * Rows fetched so far for each slider tab index, so returning to a tab reuses its rows instead
	 * of fetching them again.
	 */
	private HashMap<Integer,ARResponse> responseMap = new HashMap<Integer,ARResponse>();
	
	boolean istoday = false;
	boolean isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private int curIndex = 0;
	/**
	 * One paging callback per slider tab; a null slot means that tab has not been loaded yet.
	 */
	public LoadData[] loadDatas = new LoadData[1];
	
	/**
	 * Page size for every fetch, read once when the activity is constructed.
	 */
	private int perPageNum = CacheManager.getIntValue("list_per_page_num");
	private ARResponse response = new ARResponse();
	private ARResponse filterResponse = new ARResponse();

	/**
	 * Trimmed keyword, sent with each fetch and used for local filtering.
	 */
	private String key = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_item_select_om);
		
		navigator_back = (ImageView)findViewById(R.id.navigator_back);
		navigator_add = (ImageView)findViewById(R.id.navigator_find);
		navigator_add.setVisibility(View.VISIBLE);
		navigator_title = (TextView)findViewById(R.id.navigator_title);
		String storageName=BZFunction.getCurrStorageName(this);
		navigator_title.setText(storageName+"商品选择");
		
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		
		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		// The type-list task runs first; its completion triggers initData through message 1, so
		// the listeners there exist only after the types arrive.
		new Task().execute(taskSwitch[1]);
	}
		
	/**
	 * Task compares its argument case-insensitively with these strings, so their order matters: 0
	 * fetches the next page, 1 loads types, 2 filters locally, and 3 re-queries from row 0.
	 */
	private String[] taskSwitch = {"refreshListData","initSliderMenudata","doFilter","doFind"};

	private void initData() {
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		LoadData loadData =  getLoadListData();
		
		// Tab 0 gets its paging callback here, so checking tab 0 later takes the cached branch in
		// onCheck.
		loadDatas[0]=loadData;
		cjList.setPaging(perPageNum, loadData);

		navigator_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				IKInvItemsInfo.this.finish();
			}
		});
		
		navigator_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ListParam listParam=new ListParam();
				listParam.setAddFunNo(204010);//新增
				listParam.setModFunNo(204011);//修改
				listParam.setQryFunNo(204012);
				listParam.setTitle("商品信息");
				Bundle boundle = new Bundle();
				boundle.putSerializable("listParam", listParam);
				// Opens the add screen with request code 9 and closes this list right away.
				ActivityUtil.startActivityForResult(IKInvItemsInfo.this,ConfigData.PACKAGENAME+".iking.InfoAdd",false,boundle,9);
				finish();
			}
		});
		
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			@Override
			public void onCheck(int checkIndex) {
				curIndex = checkIndex;
				// The first visit to a tab fetches its first page, because a new response has no
				// rows and so gives offset 0. Later visits reuse responseMap and only re-apply the
				// keyword through message 4.
				if (loadDatas[checkIndex] == null) {
					loadDatas[checkIndex] = getLoadListData();
					ProgressDialogUtil.showProgressDialog(IKInvItemsInfo.this,"",
							getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				} else {				
					response = responseMap.get(curIndex);
					mHandler.sendEmptyMessage(4);
				}
			}
		});
		
		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderCurName = typeNames[curIndex];
				String formname = ConfigData.PACKAGENAME + ".CJTopicOrder";
			}
		});
		
		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.getKeyWordEdit().setHint("输入商品名称/代码");
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				key = keyWord.trim();
				// Runs on every keyword change and filters only rows already loaded, without a
				// progress dialog.
				new Task().execute(taskSwitch[2]);
			}
		});
		
		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.alertMst(IKInvItemsInfo.this);
				ProgressDialogUtil.showProgressDialog(IKInvItemsInfo.this,"",
						getString(R.string.loading), 0);
				// Re-queries from row 0 with the keyword and replaces the tab's rows on success.
				new Task().execute(taskSwitch[3]);
			}
		});
		if(CacheManager.isOfflineModel()){
			cjFind.resetFindButton(R.drawable.cj_all_btn_search_refresh);
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			// Message 1 follows the type load, 2 follows a local filter, 3 follows a re-query and
			// carries its error bundle, and 4 re-filters the current tab's rows.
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
					Bundle bundles = msg.getData();
					// Bundle returns 0 for a missing err_no, so a successful query goes on to
					// message 4.
					if (bundles.getInt(IConfig.err_no) != 0) {
						CJDialog.toast(IKInvItemsInfo.this, msg.getData().getString(IConfig.err_info));
					} else {
						mHandler.sendEmptyMessage(4);
					}
					break;

				case 4:
					// Re-applies the current keyword to the tab's full rows before redrawing.
					filterResponse = BZFunction.getFilterResponse(response, mFrom, key);
					cjList.refresh(filterResponse);
					cjFind.setFindResult(filterResponse);
					break;
			}
		}
	};
	
	private void refeshListView() {
		// The first call creates the adapter with the row and separator layouts; later calls only
		// refresh it.
		if (cjList.getCJBaseAdapter() != null) {
			cjList.refresh(response);
			cjFind.setFindResult(response);
		} else {
			cjList.setData(this, response, null,R.layout.ik_item_select_inv_list, mFrom, mTo,R.layout.cj_info_list_title_item,sFrom, sTo, mSeparatorsSet, true);
			cjList.setCJDeptItemClickListener(new CJDeptItemClickListener() {
				@Override
				public void onClick(View v, int location) {
					// The tapped location is resolved in filterResponse, the rows the list is
					// redrawn from after filtering or paging.
					ARResponse responseRow = ARResponseTool.getRecordResponse(filterResponse,location);
					Intent intent = new Intent();
					Bundle boundle = new Bundle();
					boundle.putSerializable("response", responseRow.toString());
					intent.putExtras(boundle);
					IKInvItemsInfo.this.setResult(5, intent);
					IKInvItemsInfo.this.finish();
				}
			});
		}
	}

	private LoadData getLoadListData() {
		LoadData loadData = new LoadData() {
			@Override
			public void load(int listDataCount) {
				// Fetches more only after a full page, e.g. with perPageNum 20, 40 rows load from
				// offset 40. A count of 35 means the last page was short, so nothing is fetched,
				// and neither is anything at 0.
				if (listDataCount > 0&& listDataCount % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKInvItemsInfo.this,"",
							getString(R.string.loading), 0);
					new Task().execute(taskSwitch[0]);
				}
			}
		};
		return loadData;
	}

	private class Task extends AsyncTask<String, Integer, Void> {
		private Bundle bundle = new Bundle();
		String taskFlag = "";
		@Override
		protected Void doInBackground(String... params) {
			// Fields written here are read by the main thread only later, in onPostExecute or
			// mHandler, which also do all view updates.
			taskFlag = params[0];

			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				response = responseMap.get(curIndex);
				if(response==null){
					response = new ARResponse();
				}
				// The offset is the row count already held, e.g. with 20 rows held the next fetch
				// starts at row 20.
				ARResponse responseNextPage = BZFunction.fn204059(IKInvItemsInfo.this, -1L, typeIds[curIndex], key, response.getRowNum(), perPageNum);
				// An empty page leaves the held rows unchanged.
				if (responseNextPage.getRowNum() != 0) {
					response = ARResponseTool.getAppendResponse(response,responseNextPage);
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				// Paged rows are shown unfiltered, so filterResponse is reset to match them.
				filterResponse = response;
				sliderCurName = typeNames[curIndex];
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARResponse responseSlidTitles= BZFunction.fn204045getItemType(IKInvItemsInfo.this);
					
				// index 0 holds the "all types" entry, so both arrays need one extra slot
				typeNames = new String[responseSlidTitles.getRowNum()+1];
				typeIds = new long[responseSlidTitles.getRowNum()+1];
				int i = 1;
				while (responseSlidTitles.next()) {
					typeNames[i] = responseSlidTitles.getValue(1);
					typeIds[i] = responseSlidTitles.getLongValue(0);
					// A type id of 0 does not advance i, so the next row overwrites that slot,
					// e.g. ids 5, 0, 7 end as [-1, 5, 7] with i = 3.
					if(typeIds[i]!=0){
						i++;
					}
				}
				typeNames[0]="所有类型";
				typeIds[0]=-1;
				// Trims the unused tail left by skipped rows.
				typeNames = Arrays.copyOf(typeNames, i);
				typeIds = Arrays.copyOf(typeIds, i);
				// One paging slot per tab, all null until initData fills slot 0.
				loadDatas = new LoadData[i];
				
			}  else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {				
				filterResponse=BZFunction.getFilterResponse(response,mFrom,key);				
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				response = responseMap.get(curIndex);
				if(response==null){
					response = new ARResponse();
				}
				if(CacheManager.isOfflineModel()){
					// In offline mode the local store is refreshed before the query.
					SynchRequestLocal.forceRefresh(IKInvItemsInfo.this);
				}
				ARResponse responseNew = BZFunction.fn204059(IKInvItemsInfo.this, -1L, typeIds[curIndex], key, 0, perPageNum);
				if (responseNew.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, responseNew.getErroNo());
					bundle.putString(IConfig.err_info, responseNew.getErrorMsg());
				} else {
					// An empty result keeps the old rows and reports the no-data message as error
					// -1.
					if (responseNew.getRowNum() > 0) {
						response = responseNew;
					}else{
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}
				responseMap.put(curIndex, response);
				response = responseMap.get(curIndex);
				filterResponse = response;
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
			}  else if(taskFlag.equalsIgnoreCase(taskSwitch[2])){
				mHandler.sendEmptyMessage(2);
			}else if(taskFlag.equalsIgnoreCase(taskSwitch[3])){
				// Message 3 carries the error bundle, which stays empty on success.
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			}

			// Runs for every task kind, including filters that never showed a dialog.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes the activity, and the superclass still receives the key.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
