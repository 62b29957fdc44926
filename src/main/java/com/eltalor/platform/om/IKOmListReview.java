/*
 * Shows a paged, searchable list of records for the function numbers carried in the intent's
 * ListParam, either a sales order list or one order's detail lines. Each user action starts a Task
 * that does the network work in the background, writes the activity's shared fields (table, column
 * mapping, response) and then sends the Handler a message whose number equals the task's index in
 * taskSwitch. The Handler, on the main thread, rebuilds the visible rows. Those rows are
 * filterResponse, the loaded response narrowed by the current key. The init task must finish
 * first, since every later step relies on table and mFrom.
 */
package com.eltalor.platform.om;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.ViewBinder;

/**
 * 订单查看
 * 203020
 */
public class IKOmListReview extends CJActivity implements View.OnClickListener {

	private ImageView goBack;
	private ImageView goShoppingCar;
	private CJToolBar cjToolBar;
	private CJFind cjFind;
	private CJSharpList orderqueryList;
	TextView titleView;

	/**
	 * Field definitions loaded by the init task for the modify function number; they drive the
	 * columns and the local filter, and are passed to any screen opened from a row.
	 */
	private Table table;
	/**
	 * Every row loaded so far; the next page starts at its row count.
	 */
	private ARResponse response = new ARResponse();
	/**
	 * The part of response that matches key, in display order; row click positions index into it.
	 */
	private ARResponse filterResponse = new ARResponse();

	private String key = "";
	
	/**
	 * Page size; a row count that is a whole multiple of it is taken to mean more pages may exist.
	 */
	private int perPageNum = IConfig.getOnLinePerNum();
	
	/**
	 * Sent as i_sale_id in 203021 queries; when opened as an order's detail it is replaced by that
	 * order's i_id.
	 */
	private String i_sale_id = "320";

	
	/**
	 * 当前界面中所需要显示的字段及对应的布局文件中的id
	 */
	private String[] mFrom = new String[] {};
	/**
	 * Layout ids matching mFrom one to one, built as col1, col1+1, and so on.
	 */
	private int[] mTo = new int[] {};

	/**
	 * Left column arrays stay empty and the left part is given width 0, so only the right columns
	 * show.
	 */
	String[] mleftfrom = new String[] {};
	int[] mleftto = new int[] {};
	
	String[] mrightfrom = new String[] {};
	int[] mrightto = new int[] {};

	
	/**
	 * Number of shown columns (0 to 11), used for both the row layout choice and the width
	 * scaling.
	 */
	int item_count = 0;
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;

	ListParam listParam = new ListParam();

	ViewBinder binder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, int position, String title) {
			return false;
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_info_list);

		// getParam must run first because initView reads listParam for the title and the first
		// query.
		getParam();
		initView();
	}

	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object param = bundle.get("listParam");
			if (param instanceof ListParam) {
				listParam = (ListParam) param;
				// A row click in the order list reopens this screen with mod 203020 and that
				// single record as "response", so its first row's i_id names the order whose lines
				// to load.
				if(listParam.getModFunNo() == 203020 ){
					ARResponse tempResponse = new ARResponse();
					tempResponse.setResponse(bundle.getString("response"));
					if(tempResponse.getRowNum() > 0 ){
						i_sale_id = tempResponse.getValue(0,"i_id");
					}
				}
			}
		}

		CJLog.d("###qry:" + listParam.getQryFunNo() + " mod:"+listParam.getModFunNo()+" flg:"+listParam.getTitle() );
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);

		goShoppingCar = (ImageView) findViewById(R.id.NavigaterShoppingCar);
		goShoppingCar.setVisibility(View.GONE);// 不显示购物车
		goShoppingCar.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.NavigaterTitle);
		titleView.setText("查看" + listParam.getTitle());

		cjToolBar = (CJToolBar) this.findViewById(R.id.submitBtn);
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				boolean flag = false;
				// Example with perPageNum 20: 40 rows gives 40 % 20 == 0, so the next page is
				// requested; 35 rows means the last page was short, so only a toast shows and true
				// is returned.
				if (response.getRowNum() % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(IKOmListReview.this, "", getString(R.string.loading), 0);
					new Task().execute(taskSwitch[1]);
				} else {
					CJDialog.toast(IKOmListReview.this, "已显示全部信息");
					flag = true;
				}
				return flag;
			}
		});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		// Bound to the still empty response until the init task delivers rows.
		cjFind.setFindResult(response);

		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			public void onChange(String keyWord) {
				// Each keyword change re-queries the first page and then filters it locally
				// (Handler case 2).
				key = keyWord;
				new Task().execute(taskSwitch[2]);
			}
		});

		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(IKOmListReview.this, "", getString(R.string.loading), 0);
				// Replaces response with the first page for the keyword, but only if that page has
				// rows.
				new Task().execute(taskSwitch[3]);
			}
		});

		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);

		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		// Index 0 is the initial load; its result arrives as Handler message 0.
		new Task().execute(taskSwitch[0]);
	} 

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NavigaterBack:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/**
	 * A task's index here is also the Handler message number sent from onPostExecute, so the two
	 * must be changed together.
	 */
	private String[] taskSwitch = { "initdate", "toNextPage", "doFilter", "doFind", "doDelele", };

	/**
	 * Created in a field initializer, so it binds to the main thread's looper and every case may
	 * touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// 初始化 后显示列表
				
				Paint paint = new Paint();
				paint.setTextSize(0);
				
				orderqueryList.setLeftPartWidth(0);
				
				
				// Builds the list from table and the right column mapping that the init task set
				// just before this message.
				orderqueryList.setData(IKOmListReview.this, table, null, R.layout.ik_sharplist_solid_item,mleftfrom,mleftto,right_layout_item, mrightfrom,mrightto);
				orderqueryList.setRightListViewBinder(new ViewBinder() {
					
					@Override
					public boolean setViewValue(View view, Object data, int position, String title) {
						return false;
					}
				});
				
				orderqueryList.post(new Runnable() {
					@Override
					public void run() {
						int showCount = 0;
						// At most four columns fit in the visible width. Example: 8 columns and a
						// right part width of 400 gives 8 * 400 / 4 = 800, so the rest scroll; 3
						// columns give 3 * 400 / 3 = 400. With no columns the division is skipped.
						if( mFrom.length > 3 ){
							
							showCount = 4;
						}else{
							showCount = mFrom.length;
						}
						if( showCount > 0 ){
							orderqueryList.setRightPartActualWidth( (item_count * orderqueryList.getRightPartWidth() ) / showCount );
						}
					}
				});
				
				orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {
					@Override
					public void onItemClick(View parent, int position) {
						Bundle boundle = new Bundle();
						boundle.putSerializable("table",table);
						// When the list already shows an order's lines (203021), a click opens the
						// generic record review; otherwise it reopens this activity set up for
						// that order's lines. Both use request code 9, and onActivityResult only
						// logs it.
						if( listParam.getQryFunNo() == 203021 ) {
							boundle.putSerializable("listParam",listParam);
							// Taken from filterResponse, not response, so the record matches the
							// row as displayed after filtering.
							boundle.putSerializable("response", ARResponseTool.getRecordResponse(filterResponse,position).toString());
							ActivityUtil.startActivityForResult(IKOmListReview.this, ConfigData.PACKAGENAME + ".iking.InfoReview", false, boundle, 9);
						}else{
							ListParam listParam = new ListParam();
							listParam.setAddFunNo(203019);
							listParam.setModFunNo(203020);
							listParam.setQryFunNo(203021);
							listParam.setTitle("销售订单明细");
							
							boundle.putSerializable("listParam",listParam);
							boundle.putSerializable("response", ARResponseTool.getRecordResponse(filterResponse,position).toString());
							ActivityUtil.startActivityForResult(IKOmListReview.this, ConfigData.PACKAGENAME + ".om.IKOmListReview", false, boundle, 9);
						}
					}
				});

				// 延迟刷新列表
				orderqueryList.postDelayed(new Runnable() {
					@Override
					public void run() {
						changeListAndRefresh();
					}
				}, IConfig.delay_time);
				
				// On failure a toast shows and the toolbar is refreshed; on success a "显示更多"
				// button is offered when showToolBar accepts the response against the page size.
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKOmListReview.this, msg.getData().getString(IConfig.err_info));
					cjToolBar.Refresh();
				} else {
					orderqueryList.postDelayed(new Runnable() {
						@Override
						public void run() {
							changeListAndRefresh();
						}
					}, IConfig.delay_time);
					if (ActivityUtil.showToolBar(cjToolBar, response, perPageNum)) {
						cjToolBar.setBtnNames(new String[] { "显示更多" });
					}
				}
				
				// 让标题获取焦点
				titleView.setFocusable(true);
				titleView.setFocusableInTouchMode(true);
				titleView.requestFocus();
				
				break;
			case 1:
				// 显示更多
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKOmListReview.this, msg.getData().getString(IConfig.err_info));
				} else {
					changeListAndRefresh();
					if (ActivityUtil.showToolBar(cjToolBar, response, perPageNum)) {
						cjToolBar.setBtnNames(new String[] { "显示更多" });
					}
				}
				cjToolBar.Refresh();
				break;
			case 2:
				// 筛选
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKOmListReview.this, msg.getData().getString(IConfig.err_info));
				}
				cjFind.setFindResult(filterResponse);
				orderqueryList.notifyDataSetChanged(filterResponse);
				break;
			case 3:
				// find
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKOmListReview.this, msg.getData().getString(IConfig.err_info));
				} else {
					changeListAndRefresh();
				}
				break;
			case 4:
				// 删除
				if (msg.getData().getInt(IConfig.err_no) == 0) {
					changeListAndRefresh();
				}
				CJDialog.toast(IKOmListReview.this, msg.getData().getString(IConfig.err_info));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Each instance runs one job chosen by params[0] and reports through its own bundle.
	 * doInBackground writes the activity's table, mFrom, mTo and response, which the Handler reads
	 * only after onPostExecute has posted the message.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {

		private Bundle bundle = new Bundle();

		String taskFlag = "";

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				
				table = BZFunction.fn100007getTable(IKOmListReview.this, listParam.getModFunNo());
				// No field definitions means the definition call failed; the error is recorded but
				// the query below still runs.
				if(table.getFieldList().size() ==0)	{	
					bundle.putInt("err_no", -1);
					bundle.putString("err_Info", "网络异常，稍后重试。");
				}
				
				String sFrom = "";
				int show_col_count = 0;
				for (Field field : table.getFieldList()) {
					if( show_col_count > 10){// 最多只显示11个字段
						break;
					}
					// i_id is never shown. Names ending in "_id" get "_" appended; for example
					// shown fields a and b_id give sFrom "a,b_id_,".
					if (field.canShow() && !field.getFieldName().equals("i_id")) {
						if (field.getFieldName().endsWith("_id")) {
							sFrom += field.getFieldName() + "_,";
						} else {
							sFrom += field.getFieldName() + ",";
						}

						show_col_count++; // 可显示的字段数
					}
				}
				
				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				
				if( item_count > 0 ){
					// Picks the row layout by adding to a resource id, so the flexible item
					// layouts, and the col ids below, must be consecutive ids. Five fields
					// give ik_sharplis_flexible_item_01 + 4; up to 11 fields can occur.
					right_layout_item = R.layout.ik_sharplis_flexible_item_01 + ( item_count - 1 );
					// Drops the trailing comma before splitting. With no shown fields mFrom and
					// mTo keep their earlier values.
					sFrom = sFrom.substring(0, sFrom.length() - 1);
					mFrom = sFrom.split(",");
					
					mTo = new int[item_count];
					for(int i = 0 ;i < item_count ;i++)
						mTo[i] = R.id.col1 + i;
				}

				mrightfrom = mFrom;
				mrightto = mTo;
				
				ARResponse tempResponse = new ARResponse();
				// For order lines the start row is response's current count (0 on first load);
				// other lists always start at row 0.
				if ( listParam.getQryFunNo() == 203021 ){
					ARRequest request = new ARRequest();
					request.setParam("i_sale_id", i_sale_id);
					request.setParam("i_key", key);
					tempResponse = BZFunction.realPost(IKOmListReview.this, RequestUtil.getPageRequest(listParam.getQryFunNo(), -1, response.getRowNum(), perPageNum, request));
				}else{
					tempResponse = BZFunction.realPost(IKOmListReview.this, RequestUtil.getFilterPageRequest(listParam.getQryFunNo(), -1, 0, perPageNum, key));
				}
				// On error response is left unchanged, and Handler case 0 still builds the list
				// from it.
				if (tempResponse.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info, tempResponse.getErrorMsg());
					return null;
				}
				response = tempResponse;
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {

				// Fetches the page after the rows already held and appends it; an empty page is
				// reported as the error "没有查询到新数据".
				ARResponse tempResponse = postPage(response.getRowNum());
				if (tempResponse.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info, tempResponse.getErrorMsg());
				} else {
					if (tempResponse.getRowNum() > 0) {
						response = ARResponseTool.getAppendResponse(response, tempResponse);
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {

				ARResponse tempResponse = postPage(0);
				if (tempResponse.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info, tempResponse.getErrorMsg());
					return null;
				}
				response = tempResponse;
				
				// Filters locally over the mFrom columns, so it relies on the init task having set
				// table and mFrom.
				filterResponse = BZFunction.getFilterResponse(response, table, mFrom, key);
				
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {

				ARResponse tempResponse = postPage(0);
				if (tempResponse.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, tempResponse.getErroNo());
					bundle.putString(IConfig.err_info, tempResponse.getErrorMsg());
				} else {
					if (tempResponse.getRowNum() > 0) {
						// An empty result keeps the previous rows rather than clearing the list.
						response = tempResponse;
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, "没有查询到新数据");
					}
				}

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {

				// listParam's row number indexes response; on success that row is also removed
				// locally, so no reload is needed.
				String MainIds = response.getValue(listParam.getRowno(), "i_id");
				ARResponse deleteData = BZFunction.fn101007doDelete(IKOmListReview.this, listParam.getModFunNo() ,MainIds);
				if (deleteData.getErroNo() == 0) {

					response = ARResponseTool.getDelResponse(response,listParam.getRowno());

					bundle.putInt(IConfig.err_no, 0);
					bundle.putString(IConfig.err_info, "删除成功");

				} else {
					bundle.putInt(IConfig.err_no, deleteData.getErroNo());
					bundle.putString(IConfig.err_info, deleteData.getErrorMsg());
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
				// Every branch maps its taskSwitch index to the same message number.
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ActivityUtil.sendMessage(mHandler, 1, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				ActivityUtil.sendMessage(mHandler, 2, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				ActivityUtil.sendMessage(mHandler, 4, bundle);
			}

			// 默认关闭
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * Rebuilds the visible rows from the full response and the current key, then pushes them to
	 * both the find box and the list. It must run on the main thread.
	 */
	// Posts the page that starts at row start: an order's lines (203021) by its sale id, any
	// other list as a filtered page; both carry the keyword as "key".
	private ARResponse postPage(int start) {
		if ( listParam.getQryFunNo() == 203021 ){
			ARRequest request = new ARRequest();
			request.setParam("i_sale_id", i_sale_id);
			request.setParam("key", key);
			return BZFunction.realPost(IKOmListReview.this, RequestUtil.getPageRequest(listParam.getQryFunNo(), -1, start, perPageNum, request));
		}
		return BZFunction.realPost(IKOmListReview.this, RequestUtil.getFilterPageRequest(listParam.getQryFunNo(), -1, start, perPageNum, key));
	}

	/**
	 * Called after any task that changes response, so the find box and the list always show the
	 * same filtered rows.
	 */
	private void changeListAndRefresh() {
		filterResponse = BZFunction.getFilterResponse(response, table, mFrom, key);
		cjFind.setFindResult(filterResponse);
		orderqueryList.notifyDataSetChanged(filterResponse);
	}
}
