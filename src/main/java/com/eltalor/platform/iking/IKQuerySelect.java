/*
 * Lists records from a server query so the user can pick one, and returns that record's id and
 * name as the activity result with code 1. getParam sets the query and modify function numbers
 * from the incoming field, and initView builds the columns from the modify function's table, wires
 * paging, filtering and search, and loads the first page. All loaded rows are kept in response,
 * while filterResponse holds the keyword-filtered subset that is displayed and used for item
 * clicks. changeListAndRefresh rebuilds that subset, so it must follow every change to response.
 * onActivityResult patches response in place after add, modify or delete results from other
 * screens.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJFind;
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.ViewBinder;

public class IKQuerySelect extends CJActivity implements View.OnClickListener {

	private ARResponse response = new ARResponse();
	private ARResponse filterResponse = new ARResponse();

	private String key = "";
	/**
	 * 顶部导航栏
	 */
	private ImageView goBack;
	private ImageView goShoppingCar;

	private CJFind cjFind;
	private CJSharpList orderqueryList;
	private CJToolBar cjToolBar;

	/**
	 * The page size comes from the cache. It sets how many rows each query fetches, and it is also
	 * used to judge whether more pages may exist.
	 */
	private int perPageNum = CacheManager.getIntValue("list_per_page_num");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_info_list);

		getParam();
		initView();

	}

	String value;
	String lable;
	Field field;
	int[] functionNOa;

	/**
	 * Function numbers and title are set only when the field is i_client_id. For any other field,
	 * listParam keeps its defaults.
	 */
	private void getParam() {
		value = getIntent().getExtras().getString("value");
		lable = getIntent().getExtras().getString("lable");
		field = (Field) getIntent().getExtras().getSerializable("field");
		if (field.getFieldName().equalsIgnoreCase("i_client_id")) {
			listParam.setTitle(lable);
			listParam.setAddFunNo(203007);
			listParam.setModFunNo(203008);
			listParam.setQryFunNo(203009);
		}

		CJLog.d("###qry:" + listParam.getQryFunNo() + " mod:"
				+ listParam.getModFunNo() + " flg:" + listParam.getTitle());
	}

	private void initView() {

		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);

		goShoppingCar = (ImageView) findViewById(R.id.NavigaterShoppingCar);
		goShoppingCar.setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.NavigaterTitle);
		titleView.setText(lable);

		cjToolBar = (CJToolBar) findViewById(R.id.submitBtn);
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				// A loaded row count that is an exact multiple of the page size means the last
				// page was full and more rows may follow. With a page size of 10, for example, 20
				// rows fetches again from offset 20, while 15 rows only shows the "all shown"
				// toast.
				if (response.getRowNum() % perPageNum == 0) {
					ARResponse responseNext = BZFunction.fnCommonFilterQry(
							IKQuerySelect.this, listParam.getQryFunNo(), -1,
							response.getRowNum(), perPageNum, key);
					// The next page is appended to the rows already loaded, and the current
					// keyword filter is then reapplied.
					response = ARResponseTool.getAppendResponse(response,
							responseNext);
					changeListAndRefresh();
					if (ActivityUtil.showToolBar(cjToolBar, response,
							perPageNum)) {
						cjToolBar.setBtnNames(new String[] { "显示更多" });
					}
				} else {
					CJDialog.toast(IKQuerySelect.this, "已显示全部信息");
				}
				return true;
			}
		});

		cjFind = (CJFind) findViewById(R.id.cjfinds);
		cjFind.setFindResult(response);
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {

			@Override
			public void onChange(String keyWord) {
				// Typing filters only the rows already loaded, by the trimmed keyword over the
				// mFrom columns, and sends no new query.
				key = keyWord.trim();
				filterResponse = BZFunction.getFilterResponse(response, table,
						mFrom, key);
				cjFind.setFindResult(filterResponse);
				orderqueryList.notifyDataSetChanged(filterResponse);
			}
		});

		cjFind.setFindClick(new View.OnClickListener() {
			public void onClick(View v) {
				// The search button queries again from offset 0 with the current keyword and
				// replaces all loaded rows instead of appending.
				ARResponse responseNext = BZFunction.fnCommonFilterQry(
						IKQuerySelect.this, listParam.getQryFunNo(), -1, 0,
						perPageNum, key);
				response = responseNext;
				changeListAndRefresh();
			}
		});

		// The table returned for the modify function number defines which columns the list shows.
		table = BZFunction.fn100007getTable(this, listParam.getModFunNo());

		String fromCols = "";
		// 构建要显示的Item数据
		int item_count = 0;
		// Hidden fields and i_id are skipped. An _id field is shown through its field name plus
		// "_", the column that onActivityResult fills with the enumeration label. The check runs
		// before each add, so at most 11 columns are kept.
		for (Field f : table.getFieldList()) {
			if (item_count > 10)
				break;
			if (!f.canShow())
				continue;
			if (f.getFieldName().equals("i_id"))
				continue;
			if (f.getFieldName().endsWith("_id")) {
				fromCols += f.getFieldName() + "_,";
			} else {
				fromCols += f.getFieldName() + ",";
			}
			item_count++;
		}

		int right_layout_item = R.layout.ik_sharplis_flexible_item_01;

		if (item_count > 0) {
			// 按显示字段数选择相应的条目布局（布局资源号连续）
			right_layout_item = R.layout.ik_sharplis_flexible_item_01 + item_count - 1;
			// The trailing comma is dropped before splitting. For example, "name,type_id_,"
			// becomes the two keys name and type_id_.
			fromCols = fromCols.substring(0, fromCols.length() - 1);
			mFrom = fromCols.split(",");
			mTo = new int[item_count];
			for (int index = 0; index < mTo.length; index++) {
				// Assumes the view ids from col1 onward are consecutive.
				mTo[index] = R.id.col1 + index;
			}
		}

		String[] mleftfrom = new String[0];
		int[] mleftto = new int[0];
		String[] mrightfrom = mFrom;
		int[] mrightto = mTo;

		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);

		Paint paint = new Paint();
		paint.setTextSize(0);

		// The left part has width 0 and no columns, so every column goes in the right part.
		orderqueryList.setLeftPartWidth(0);
		orderqueryList.setData(this, table, null,
				R.layout.ik_sharplist_solid_item, mleftfrom, mleftto,
				right_layout_item, mrightfrom, mrightto);
		orderqueryList.setRightListViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, int position,
					String from) {
				return false;
			}
		});

		// 设置Right列宽
		final int item_count_final = item_count;
		// This is posted so that it runs after layout, when getRightPartWidth is measured. At most
		// four columns fit the visible width. With 6 columns and width W, for example, the actual
		// width is 6W/4, or 1.5W, and the rest scrolls.
		orderqueryList.post(new Runnable() {
			@Override
			public void run() {
				// 表实际要显示的字段数
				int field_count = mFrom.length > 3 ? 4 : mFrom.length;
				// rightPartActualWidth = 表的总宽度 * 要显示的条目数 / 实际要显示的字段数
				if (field_count > 0)
					orderqueryList.setRightPartActualWidth(item_count_final
							* orderqueryList.getRightPartWidth() / field_count);
			}
		});

		orderqueryList
				.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {

					@Override
					public void onItemClick(View view, int selectItem) {
						// The position is looked up in filterResponse because the list shows the
						// filtered rows. The result carries id and name taken from i_id and
						// i_client_name, along with the field that was passed in.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						ARResponse rowRes = ARResponseTool.getRecordResponse(
								filterResponse, selectItem);

						bundle.putString("response", ARResponseTool.toResponse(
								new String[] { "id", "name", },
								new String[] { rowRes.getValue(0, "i_id"),
										rowRes.getValue(0, "i_client_name") })
								.toString());

						bundle.putSerializable("field", field);
						intent.putExtras(bundle);
						setResult(1, intent);
						finish();
					}
				});

		// The first page is fetched at once, but the list is only refreshed after
		// IConfig.delay_time. The toolbar state is set from this first page.
		ARResponse responseNext = BZFunction.fnCommonFilterQry(this,
				listParam.getQryFunNo(), -1, response.getRowNum(), perPageNum,
				key);
		response = responseNext;
		orderqueryList.postDelayed(new Runnable() {
			@Override
			public void run() {
				changeListAndRefresh();
			}
		}, IConfig.delay_time);

		ActivityUtil.showToolBar(cjToolBar, response, perPageNum);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.NavigaterBack:
			finish();
			break;

		// Opens the add screen with the current listParam, using request code 9.
		case R.id.NavigaterShoppingCar:
			Bundle boun = new Bundle();
			boun.putSerializable("listParam", listParam);
			ActivityUtil.startActivityForResult(this, ConfigData.PACKAGENAME
					+ ".iking.InfoAdd", false, boun, 9);
			break;

		case R.id.NavigaterFinder:
			// 查找功能补充。
			CJDialog.toast(this, "搜索基金");
			break;
		}

	}

	ListParam listParam = new ListParam();
	private Table table;
	private String[] mFrom = new String[0];
	private int[] mTo = new int[0];

	/**
	 * Reapplies the current keyword to all loaded rows, then pushes the result to both the finder
	 * and the list.
	 */
	private void changeListAndRefresh() {
		filterResponse = BZFunction.getFilterResponse(response, table, mFrom,
				key);
		cjFind.setFindResult(filterResponse);
		orderqueryList.notifyDataSetChanged(filterResponse);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);

		if (resultCode == 9) {// 新增
			if (data != null) {
				((Field) data.getExtras().getSerializable("field"))
						.getFieldName();
				data.getExtras().getString("value");
			}
		} else if (resultCode == 8) {// 新增
			if (data != null) {
				// The previous row set is kept so that any exception discards the appended row and
				// restores the list.
				ARResponse previous = response;
				try {
					String responseStr = data.getExtras().getString("response");
					Table table = (Table) data.getExtras().getSerializable(
							"table");
					String i_id = data.getExtras().getString("i_id");
					ARResponse newResponse = new ARResponse();
					newResponse.setResponse(responseStr);
					int index = response.getRowNum();
					String[] values = new String[response.getFieldNum()];
					response = ARResponseTool.getInsertResponse(response,
							values, index);
					if (newResponse.next()) {
						for (Field f : table.getFieldList()) {
							String value = newResponse
									.getValue(f.getFieldName());
							if (f.getFieldName().endsWith("_id")) {
								String value_ = "";
								ARResponse responsed = BZFunction
										.getEnumeration(this, f.getFunctionNo());
								while (responsed.next()) {
									if (responsed.getValue(0).equals(value)) {
										value_ = responsed.getValue(1);
										break;
									}
								}
								response.update(index, response
										.getFieldIndex(f.getFieldName() + "_"),
										value_);
							}
							response.update(index,
									response.getFieldIndex(f.getFieldName()),
									value);
						}
						response.update(index, response.getFieldIndex("i_id"),
								i_id);
						changeListAndRefresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
					response = previous;
					changeListAndRefresh();
					CJDialog.toast(this, "新增失败");
				}
			}
		} else if (resultCode == 7) {// 修改
			if (data != null) {
				try {
					String responseStr = data.getExtras().getString("response");
					Table table = (Table) data.getExtras().getSerializable(
							"table");
					ARResponse newResponse = new ARResponse();
					newResponse.setResponse(responseStr);
					if (newResponse.next()) {
						for (Field f : table.getFieldList()) {
							String value = newResponse
									.getValue(f.getFieldName());
							if (f.getFieldName().endsWith("_id")) {
								String value_ = "";
								ARResponse responsed = BZFunction
										.getEnumeration(this, f.getFunctionNo());
								while (responsed.next()) {
									if (responsed.getValue(0).equals(value)) {
										value_ = responsed.getValue(1);
										break;
									}
								}
								response.update(listParam.getRowno(), response
										.getFieldIndex(f.getFieldName() + "_"),
										value_);
							}
							response.update(listParam.getRowno(),
									response.getFieldIndex(f.getFieldName()),
									value);
						}
						changeListAndRefresh();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == 5) {//删除
			String id = response.getValue(listParam.getRowno(), "i_id");
			ARResponse newResponse = BZFunction.fn101007doDelete(this,
					listParam.getModFunNo(), id);
			if(newResponse.getErroNo() == 0){
				response = ARResponseTool.getDelResponse(response, listParam.getRowno());
				changeListAndRefresh();
			}
			CJDialog.toast(this, newResponse.getErrorMsg());
		}
	}

	ViewBinder binder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, int textRepresentation,
				String functionNO) {
			return false;
		}
	};
}
