/*
 * Shows a paged, searchable two-part table of records whose columns come from a table definition
 * fetched for the screen's modify function number, using the query function number to load rows
 * from the server. Each load, page, filter, search or delete runs in the Task on a background
 * thread, which writes shared fields (table, column arrays, response), then posts to mHandler with
 * a message code equal to the task's index in taskSwitch. The handler binds or refreshes the list
 * on the UI thread. The full loaded rows stay in response, while filterResponse holds the rows
 * matching the current keyword, and that subset is what the list and item clicks use. onCreate
 * must run getParam before initView, because the title and the first load read listParam.
 */
package com.eltalor.platform.po;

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
 * Clicking a row either opens a record view or opens another instance of this same activity, set
 * up with the detail function numbers, for the chosen row.
 */
public class IKPoListReview extends CJActivity implements View.OnClickListener {

	private ImageView goBack;
	private ImageView goShoppingCar;
	TextView titleView;
	private CJToolBar cjToolBar;
	private CJFind cjFind;

	/**
	 * All rows loaded so far, across pages. Its row count is also the offset for the next page
	 * request.
	 */
	private ARResponse response = new ARResponse();
	/**
	 * Subset of response that matches key. It is rebuilt from response on every refresh, so it
	 * never holds rows that response lacks.
	 */
	private ARResponse filterResponse = new ARResponse();
	private String key = "";

	private Table table;
	private int perPageNum = IConfig.getOnLinePerNum();

	private CJSharpList orderqueryList;
	/**
	 * Sent as i_order_id when the query function is 202009. getParam replaces it with the passed
	 * row's i_id when the modify function is 202008.
	 */
	private String i_order_id = "320";
	private Field field;

	/**
	 * mFrom/mTo map row field names to view ids in each item. The left-side arrays stay empty
	 * because the left part is given zero width.
	 */
	private String[] mFrom = new String[] {};
	private int[] mTo = new int[] {};
	String[] mleftfrom = new String[] {};
	int[] mleftto = new int[] {};
	String[] mrightfrom = new String[] {};
	int[] mrightto = new int[] {};
	int item_count = 0;
	/**
	 * Item layout for the right part. It is reset in the load task according to the number of
	 * shown columns.
	 */
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;

	/**
	 * Default parameters when no ListParam arrives in the intent extras.
	 */
	ListParam listParam = new ListParam();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_info_list);
		getParam();
		initView();
	}

	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object o = bundle.get("listParam");
			if (o instanceof ListParam) {
				listParam = (ListParam) o;
				// The passed "response" is a single-record string built by the row click below.
				// Only its first row's i_id is used, and an empty record keeps the default order
				// id.
				if (listParam.getModFunNo() == 202008) {
					ARResponse r = new ARResponse();
					r.setResponse(bundle.getString("response"));
					if (r.getRowNum() > 0)
						i_order_id = r.getValue(0, "i_id");
				}
			}
		}
		CJLog.d("###qry:" + listParam.getQryFunNo() + " mod:"
				+ listParam.getModFunNo() + " flg:" + listParam.getTitle());
	}

	/**
	 * 初始化数据
	 */
	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goShoppingCar = (ImageView) findViewById(R.id.NavigaterShoppingCar);
		goShoppingCar.setVisibility(View.GONE);
		goShoppingCar.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.NavigaterTitle);

		titleView.setText("查看" + listParam.getTitle());
		cjToolBar = (CJToolBar) findViewById(R.id.submitBtn);
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				boolean bReslut = false;
				// A full last page suggests more rows may exist. For example, with 20 per page, 40
				// rows requests another page, while 45 rows means everything is shown. Zero rows
				// also passes this test.
				if (response.getRowNum() % perPageNum == 0) {
					ProgressDialogUtil.showProgressDialog(
							IKPoListReview.this, "",
							getString(R.string.loading), 0);
					new Task().execute(taskSwitch[1]);
				} else {
					CJDialog.toast(IKPoListReview.this, "已显示全部信息");
					bReslut = true;
				}
				return bReslut;
			}
		});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.setFindResult(response);
		// Typing only filters rows already loaded (doFilter), with no progress dialog. The find
		// button instead re-queries the server from offset 0 (doFind).
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				key = keyWord;
				new Task().execute(taskSwitch[2]);

			}
		});
		cjFind.setFindClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ProgressDialogUtil.showProgressDialog(IKPoListReview.this, "",
						getString(R.string.loading), 0);
				new Task().execute(taskSwitch[3]);
			}
		});

		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);

		ProgressDialogUtil.showProgressDialog(this, "",
				getString(R.string.loading), 0);
		new Task().execute(taskSwitch[0]);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.NavigaterBack:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Task names. The Task compares them ignoring case, and the handler's message codes 0–4 follow
	 * this order.
	 */
	private String[] taskSwitch = { "initdate", "doQuery", "doFilter", "doFind",
			"doDelele" };

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		/**
		 * Collects err_no/err_info for the handler. A missing err_no reads back as 0 through
		 * Bundle.getInt, so untouched bundles count as success.
		 */
		private Bundle bundle = new Bundle();

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			// Initial load: fetch the column definitions, build the column-to-view mapping, then
			// fetch the first page.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				table = BZFunction.fn100007getTable(IKPoListReview.this,
						listParam.getModFunNo());
				if (table.getFieldList().size() == 0) {
					bundle.putInt("err_no", -1);
					bundle.putString("err_Info", "网络异常，稍后重试。");
				}

				// 判定布局
				int show_col_count = 0;
				String cols = "";
				// Collects showable fields other than i_id, up to 11 of them. Names ending in _id
				// get a trailing underscore, so "name" and "supplier_id" give
				// "name,supplier_id_,".
				for (Field field : table.getFieldList()) {
					if (show_col_count > 10) {
						break;
					}

					if (field.canShow() && !field.getFieldName().equals("i_id")) {
						if (field.getFieldName().endsWith("_id")) {
							cols += field.getFieldName() + "_,";
						} else {
							cols += field.getFieldName() + ",";
						}

						show_col_count++;
					}
				}

				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				// The layout is picked by adding the column count to the first flexible item id,
				// so those layout ids must be consecutive in R. With 3 columns, it is the first id
				// plus 2.
				if (item_count > 0) {
					right_layout_item = R.layout.ik_sharplis_flexible_item_01
							+ item_count - 1;
					// Drops the trailing comma before splitting, so "name,supplier_id_," yields
					// the two names with no empty entry.
					cols = cols.substring(0, cols.length() - 1);
					mFrom = cols.split(",");
					mTo = new int[item_count];
					for (int i = 0; i < item_count; i++) {
						// Same rule for view ids: col1 onward must be consecutive, one
						// per shown column.
						mTo[i] = R.id.col1 + i;
					}
				}
				mrightfrom = mFrom;
				mrightto = mTo;

				ARResponse r = new ARResponse();
				if (listParam.getQryFunNo() == 202009) {
					ARRequest req = new ARRequest();
					req.setParam("i_order_id", i_order_id);
					req.setParam("i_key", key);
					r = BZFunction
							.realPost(
									IKPoListReview.this,
									RequestUtil
											.getPageRequest(
													listParam.getQryFunNo(),
													-1L,
													response.getRowNum(),
													perPageNum, req));
				} else {
					r = BZFunction.realPost(IKPoListReview.this, RequestUtil
							.getFilterPageRequest(listParam.getQryFunNo(), -1L,
									0, perPageNum, key));
				}
				// On error, response keeps its previous rows and only the error is passed on.
				if (r.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, r.getErroNo());
					bundle.putString(IConfig.err_info, r.getErrorMsg());
				} else {
					response = r;
				}

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ARResponse r = new ARResponse();
				if (listParam.getQryFunNo() == 202009) {
					ARRequest req = new ARRequest();
					req.setParam("i_order_id", i_order_id);
					req.setParam("key", key);
					r = BZFunction
							.realPost(
									IKPoListReview.this,
									RequestUtil
											.getPageRequest(
													listParam.getQryFunNo(),
													-1L,
													response.getRowNum(),
													perPageNum, req));
				} else {
					r = BZFunction.realPost(IKPoListReview.this, RequestUtil
							.getFilterPageRequest(listParam.getQryFunNo(), -1L,
									response.getRowNum(), perPageNum, key));
				}
				if (r.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, r.getErroNo());
					bundle.putString(IConfig.err_info, r.getErrorMsg());
				} else if (r.getRowNum() > 0) {
					response = ARResponseTool.getAppendResponse(response, r);
				} else {
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {

				// Local filtering only. It reads response and mFrom as the load task left them and
				// does not touch the server.
				filterResponse = BZFunction.getFilterResponse(response, table,
						mFrom, key);

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {

				ARResponse r;
				if (listParam.getQryFunNo() == 202009) {
					ARRequest req = new ARRequest();
					req.setParam("i_order_id", i_order_id);
					req.setParam("i_key", key);
					r = BZFunction.realPost(IKPoListReview.this,
							RequestUtil.getPageRequest(listParam.getQryFunNo(),
									-1L, 0, perPageNum, req));
				} else {
					r = BZFunction.realPost(IKPoListReview.this,
							RequestUtil.getFilterPageRequest(
									listParam.getQryFunNo(), -1L, 0, perPageNum,
									key));
				}
				if (r.getErroNo() != 0) {
					bundle.putInt(IConfig.err_no, r.getErroNo());
					bundle.putString(IConfig.err_info, r.getErrorMsg());
				} else if (r.getRowNum() > 0) {
					response = r;
				} else {
					bundle.putInt(IConfig.err_no, -1);
					bundle.putString(IConfig.err_info, "没有查询到新数据");
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				// Deletes the row at listParam's row number in response, then removes that same
				// index locally, so the index must refer to response and not to the filtered list.
				String id = response.getValue(listParam.getRowno(), "i_id");
				ARResponse r = BZFunction.fn101007doDelete(
						IKPoListReview.this, listParam.getModFunNo(), id);
				if (r.getErroNo() == 0) {
					response = ARResponseTool.getDelResponse(response,
							listParam.getRowno());
					bundle.putInt(IConfig.err_no, 0);
					bundle.putString(IConfig.err_info, "删除成功");
				} else {
					bundle.putInt(IConfig.err_no, r.getErroNo());
					bundle.putString(IConfig.err_info, r.getErrorMsg());
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {

				ActivityUtil.sendMessage(mHandler, 0, bundle);

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				ActivityUtil.sendMessage(mHandler, 1, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				mHandler.sendEmptyMessage(2);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[3])) {
				ActivityUtil.sendMessage(mHandler, 3, bundle);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[4])) {
				ActivityUtil.sendMessage(mHandler, 4, bundle);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
	}

	/**
	 * Re-applies the current keyword to all loaded rows and pushes the result to both the finder
	 * and the list. Row positions in clicks therefore index filterResponse.
	 */
	private void changeListAndRefresh() {
		filterResponse = BZFunction.getFilterResponse(response, table, mFrom,
				key);
		cjFind.setFindResult(filterResponse);
		orderqueryList.notifyDataSetChanged(filterResponse);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				Paint pFont = new Paint();
				pFont.setTextSize(0);

				// The left part is hidden, so only the right, flexible part shows the columns.
				orderqueryList.setLeftPartWidth(0);

				orderqueryList.setData(IKPoListReview.this, table, null,
						R.layout.ik_sharplist_solid_item,

						mleftfrom, mleftto, right_layout_item,

						mrightfrom, mrightto);

				orderqueryList
						.setRightListViewBinder(new ViewBinder() {
							@Override
							public boolean setViewValue(View view, Object data,
									int position, String from) {
								return false;
							}
						});

				// Posted so it runs later on the UI thread, after setData. The visible column
				// count is capped at 4 and the width scales from it: with 6 columns and width W,
				// the actual width is 6*W/4 = 1.5W; with 2 columns, it is 2*W/2 = W.
				orderqueryList.post(new Runnable() {
					@Override
					public void run() {
						int columnCount = 4;
						if (mFrom.length > 3) {
							columnCount = 4;
						} else {
							columnCount = mFrom.length;
						}
						if (columnCount > 0) {
							orderqueryList
									.setRightPartActualWidth(item_count
											* orderqueryList
													.getRightPartWidth()
											/ columnCount);
						}
					}
				});

				orderqueryList
						.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {

							@Override
							public void onItemClick(View view, final int row) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("table", table);

								// A query function of 202009 means this screen is already a detail
								// list, so the row opens in InfoReview. Otherwise a new instance
								// of this activity is opened with function numbers
								// 202007/202008/202009, and its getParam then reads i_id from the
								// passed record.
								if (listParam.getQryFunNo() == 202009 ) {
									bundle.putSerializable("listParam",
											listParam);
									bundle.putSerializable(
											"response",
											ARResponseTool.getRecordResponse(
													filterResponse, row)
													.toString());
									ActivityUtil
											.startActivityForResult(
													IKPoListReview.this,
													ConfigData.PACKAGENAME+".iking.InfoReview",
													false, bundle, 9);
								} else {
									ListParam param = new ListParam();
									param.setAddFunNo(202007);
									param.setModFunNo(202008);
									param.setQryFunNo(202009);
									param.setTitle("采购订单明细");
									bundle.putSerializable("listParam",
											param);
									bundle.putSerializable(
											"response",
											ARResponseTool.getRecordResponse(
													filterResponse, row)
													.toString());
									ActivityUtil
											.startActivityForResult(
													IKPoListReview.this,
													ConfigData.PACKAGENAME+".po.IKPoListReview",
													false, bundle, 9);
								}
							}
						});

				orderqueryList.postDelayed(new Runnable() {

					@Override
					public void run() {
						changeListAndRefresh();

					}
				}, IConfig.delay_time);

				// On a load error, the toolbar is refreshed without the "more" button being set.
				// On success, showToolBar decides from the row count and page size whether to
				// offer "显示更多".
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKPoListReview.this, msg.getData().getString(
							IConfig.err_info));
					cjToolBar.Refresh();
				} else {

					orderqueryList.postDelayed(new Runnable() {

						@Override
						public void run() {
							changeListAndRefresh();
						}
					}, IConfig.delay_time);

					if (ActivityUtil.showToolBar(cjToolBar, response,
							perPageNum)) {
						cjToolBar.setBtnNames(new String[] { "显示更多" });
					}
				}
				// Moves focus onto the title, so no other view keeps it after loading.
				titleView.setFocusable(true);
				titleView.setFocusableInTouchMode(true);
				titleView.requestFocus();
				break;
			case 1:
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKPoListReview.this, msg.getData().getString(
							IConfig.err_info));
				} else {
					changeListAndRefresh();
					if (ActivityUtil.showToolBar(cjToolBar, response,
							perPageNum)) {
						cjToolBar.setBtnNames(new String[] { "显示更多" });
					}
				}
				// Refreshes the toolbar whether paging succeeded or failed, so the button leaves
				// its pressed or loading state.
				cjToolBar.Refresh();
				break;
			case 2:
				cjFind.setFindResult(filterResponse);
				orderqueryList.notifyDataSetChanged(filterResponse);

				break;
			case 3:
				if (msg.getData().getInt(IConfig.err_no) != 0) {
					CJDialog.toast(IKPoListReview.this, msg.getData().getString(
							IConfig.err_info));
				} else {
					changeListAndRefresh();
				}
				break;
			case 4:
				// The toast appears in both cases, because the delete task always puts a message
				// in the bundle: "删除成功" or the server's error.
				if (msg.getData().getInt(IConfig.err_no) == 0) {
					changeListAndRefresh();
				}
				CJDialog.toast(IKPoListReview.this, msg.getData().getString(
						IConfig.err_info));
				break;
			default:
				break;
			}

		}
	};

}
