/*
 * Shows and submits a purchase-order draft: a header row (mainTable/mainResponse) plus a list of
 * detail lines (detailModTable/detailResponse) passed in through the launching intent. Loading
 * runs in two chained background steps: getParam starts the header-table load, handler message 1
 * fills the header rows and starts the detail-table load, and message 0 builds the detail list.
 * Lines are added by picker, barcode scan or row edit through onActivityResult, and each change
 * re-runs doUpdatePoOrderMoney so the header totals follow the lines. Submitting saves the header
 * first if needed, then each line, and handler message 2 closes the screen on success.
 */
package com.eltalor.platform.po;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.InfoManager;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJSharpList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.io.Serializable;

public class IKPoOrderDraft extends CJActivity implements View.OnClickListener {
	private CJRow cjRow;
	private CJToolBar cjToolBar;
	private CJRow cjrow_money;
	TextView focus_label;
	private ImageView goBack, goNavigaterFinder;
	private CJSharpList orderqueryList;
	/**
	 * Not read anywhere in this class.
	 */
	private int seq_no = 0;
	/**
	 * Column definitions used both to draw the detail list and to shape the blank rows that new
	 * lines are built on.
	 */
	private Table detailModTable = new Table();
	/**
	 * Column set for sending detail lines on submit; it stays empty until the first save fetches
	 * it.
	 */
	private Table detailAddTable = new Table();
	private ARResponse detailResponse = new ARResponse();
	/**
	 * Copy of the lines taken just before saving, because saving removes rows from detailResponse;
	 * the printer screen gets this copy.
	 */
	private ARResponse detailResponseClone = new ARResponse();
	private Table mainTable = new Table();
	/**
	 * Header values; every read and write here uses row 0.
	 */
	private ARResponse mainResponse = new ARResponse();
	/**
	 * Server id of the order header, set from the "infoid" extra or from the header save, and
	 * written into every detail line.
	 */
	private String i_order_id = "";
	/**
	 * Paid flag sent with the save: 1 for paid, 0 for unpaid.
	 */
	private int i_is_pay = 0;
	/**
	 * Local draft id, used to delete the stored draft once it is saved or discarded.
	 */
	private String id = "";
	/**
	 * True once a header exists on the server. Item selection, scanning and row edits are then
	 * refused, and saving skips the header add.
	 */
	private boolean isDelaySubmitOrder = true;
	/**
	 * Function number of the header table, used both to load mainTable and to address the header
	 * save request.
	 */
	int mainTableAddFunctionNo = 202004;
	ListParam listParam = new ListParam();
	/**
	 * Detail column names and the matching view ids of the right-hand list part, filled by the
	 * loadingInitData task.
	 */
	private String[] mFrom = new String[0];
	private int[] mTo = new int[0];
	/**
	 * The left list part gets these empty arrays and a zero width, so only the right part is
	 * shown.
	 */
	String[] mleftfrom = new String[0];
	int[] mleftto = new int[0];
	String[] mrightfrom = new String[0];
	int[] mrightto = new int[0];
	/**
	 * Number of detail columns shown; it is used in the list width calculation.
	 */
	int item_count = 0;
	int right_layout_item = R.layout.ik_sharplis_flexible_item_01;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_order_add);
		getParam();
		initView();
	}

	/**
	 * Reads the launching extras. "response" is a serialized record whose "mains" and "details"
	 * values are themselves serialized responses for the header and the lines. The method then
	 * starts the header-table load, which leads to the rest of the setup.
	 */
	private void getParam() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			Object obj = bundle.get("listParam");
			if (obj instanceof ListParam) {
				listParam = (ListParam) obj;
			}
			Object obj1 = bundle.get("response");
			ARResponse res = new ARResponse();
			// Whatever the extra holds is turned into text with "" + obj1, so a missing extra
			// becomes the text "null" rather than a null reference.
			res.setResponse("" + obj1);
			if (res.next()) {
				mainResponse.setResponse(res.getValue("mains"));
				i_order_id = res.getValue("infoid") + "";
				id = res.getValue("id") + "";
				// an order that already has an id can only be submitted, not edited
				isDelaySubmitOrder = i_order_id.length() > 5 ? true : false;
				detailResponse.setResponse(res.getValue("details"));
			}
		}
		// A negative modify-function number is treated as having no usable list settings, so fixed
		// function numbers and a title are filled in.
		if (listParam == null || listParam.getModFunNo() < 0) {
			listParam.setAddFunNo(202007);
			listParam.setModFunNo(202007);
			listParam.setQryFunNo(202009);
			listParam.setTitle("采购单明细");
		}
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		// Starts loadCJrow (index 1). Its completion sends message 1, which then starts
		// loadingInitData (index 0).
		new Task().execute(taskSwitch[1]);
	}

	private void initView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(this);
		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setVisibility(View.GONE);
		TextView goNavigaterTitle = (TextView) findViewById(R.id.NavigaterTitle);
		goNavigaterTitle.setText("创建商品采购单");
		cjRow = (CJRow) findViewById(R.id.cjrow);
		cjrow_money = (CJRow) findViewById(R.id.cjrow_money);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		// Button index 0 is submit and index 1 is delete, matching the indexes checked in
		// toolbarClickListener.
		cjToolBar.setBtnNames(new String[] { "提  交", "删  除" });
		cjToolBar.setOnClickListener(toolbarClickListener);
		focus_label = (TextView) findViewById(R.id.focus_label);
		orderqueryList = (CJSharpList) findViewById(R.id.orderqueryList);
	}

	/**
	 * Binds the header row and the focus label. It runs again after each total recompute, so the
	 * bindings stay attached after the rows refresh.
	 */
	private void setListener() {
		cjRow.setViewBinder(new ViewBinder() {

			@Override
			public boolean setViewValue(View view, Object data, int position, String from) {
				boolean b = false;
				// Only the i_company_id row gets custom content: its detail view is hidden and
				// replaced by a layout with select and scan buttons. Returning true tells the row
				// that this view is already handled.
				if (from.equals("i_company_id")) {
					view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
							SystemUtil.dip2px(IKPoOrderDraft.this, 50)));
					View v1 = view.findViewById(R.id.personalItem_detail);
					v1.setVisibility(View.GONE);
					((RelativeLayout) view).addView(ActivityUtil.getRowLayout(IKPoOrderDraft.this, v1,
							R.layout.ik_item_select));
					Button select_button = (Button) view.findViewById(R.id.select_button);
					Button scan_button = (Button) view.findViewById(R.id.scan_button);
					select_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isDelaySubmitOrder) {
								CJDialog.toast(IKPoOrderDraft.this, "此采购单不能修改，请直接提交。");
								return;
							}
							Bundle bundle = new Bundle();
							// Request code 9 is shared with the row-edit screen; onActivityResult
							// tells the two apart by result code.
							ActivityUtil
									.startActivityForResult(IKPoOrderDraft.this, ConfigData.PACKAGENAME
											+ ".po.IKPoItemsInfo", false, bundle, 9);
						}
					});
					scan_button.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (isDelaySubmitOrder) {
								CJDialog.toast(IKPoOrderDraft.this, "此采购单不能修改，请直接提交。");
								return;
							}
							Bundle bundle = new Bundle();
							// The scanner gets the i_company_id field and returns it under
							// "field". onActivityResult reads the scanned text from the returned
							// response under that field's name.
							Field field = mainTable.getField("i_company_id");
							bundle.putString("value", "");
							bundle.putSerializable("field", field);
							ActivityUtil.startActivityForResult(IKPoOrderDraft.this,
									ConfigData.PACKAGENAME + ".CaptureActivity", false, bundle, 8);
						}
					});
					b = true;
				}
				return b;
			}
		});
		cjRow.setCJRowListener(new CJRowListener() {

			@Override
			public boolean seedAction(int location, Field field, Object value) {
				boolean b = false;
				return b;
			}

			@Override
			public boolean activityAction(Field field, Object obj) {
				boolean b = false;
				return b;
			}
		});
		// The label takes focus, and before any line exists it shows the standard cart prompt.
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		focus_label.requestFocus();
		focus_label.setText(IConfig.g_shopping_car_info);
	}

	/**
	 * Task flags. Index 0 loads the detail columns, 1 loads the header table, 2 saves;
	 * onPostExecute maps 0 and 1 to handler messages 0 and 1, and 2 to message 2.
	 */
	private String[] taskSwitch = new String[] { "loadingInitData", "loadCJrow", "doSave" };

	/**
	 * Runs on the main thread and applies the results of the background task. Message -1 redraws
	 * the list after a line is saved, 0 builds the detail list, 1 builds the header rows, and 2
	 * reports the save result.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case -1:
				// The save loop sends its own copy of the remaining lines, so the list draws that
				// copy rather than the response the loop is still changing.
				orderqueryList.notifyDataSetChanged(msg.obj instanceof ARResponse ? (ARResponse) msg.obj : detailResponse);
				break;
			case 0:
				Paint paint = new Paint();
				paint.setTextSize(0);
				orderqueryList.setLeftPartWidth(0);

				// The list can only be set up after loadingInitData has filled detailModTable and
				// the right-hand column arrays.
				orderqueryList.setData(IKPoOrderDraft.this, detailModTable, null,
						R.layout.ik_sharplist_solid_item, mleftfrom, mleftto, right_layout_item, mrightfrom,
						mrightto);
				orderqueryList.setRightListViewBinder(new ViewBinder() {
					@Override
					public boolean setViewValue(View view, Object data, int position, String from) {
						boolean b = false;
						return b;
					}
				});

				orderqueryList.post(new Runnable() {

					@Override
					public void run() {
						// at most four columns are visible at once
						int item_num = 0;
						if (mFrom.length > 3) {
							item_num = 4;
						} else {
							item_num = mFrom.length;
						}
						if (item_num > 0) {
							// Right part width is scaled by columns shown over columns visible.
							// For example, 6 columns in a 400-px right part give 6*400/4 = 600 px,
							// so it scrolls; with 2 columns, 2*400/2 keeps 400.
							orderqueryList.setRightPartActualWidth(item_count
									* orderqueryList.getRightPartWidth() / item_num);
						}
					}
				});

				orderqueryList.setOnTableItemClickListener(new CJSharpList.OnTableItemClickListener() {

					@Override
					public void onItemClick(View view, int pos) {
						if (isDelaySubmitOrder) {
							CJDialog.toast(IKPoOrderDraft.this, "此采购单不能修改，请直接提交。");
							return;
						}
						// The chosen row number is stored in listParam, so a later result with
						// code 7 or 6 updates or removes that same row.
						Bundle boundle = new Bundle();
						boundle.putSerializable("table", detailModTable);
						listParam.setRowno(pos);
						boundle.putSerializable("listParam", listParam);
						boundle.putSerializable("response",
								ARResponseTool.getRecordResponse(detailResponse, pos).toString());
						ActivityUtil.startActivityForResult(IKPoOrderDraft.this, ConfigData.PACKAGENAME
								+ ".iking.InfoMod", false, boundle, 9);
					}
				});
				// Totals are computed only after the delay, once the list has its data; the lines
				// passed in from the draft are then summed and drawn.
				orderqueryList.postDelayed(new Runnable() {

					@Override
					public void run() {
						doUpdatePoOrderMoney();

						orderqueryList.notifyDataSetChanged(detailResponse);
					}
				}, IConfig.delay_time);
				break;
			case 1:
				// next() moves to the header row; without a row the header views are left
				// unfilled, but the listeners and the detail load still go ahead.
				if (mainResponse != null && mainResponse.next()) {
					cjRow.setData(IKPoOrderDraft.this, mainTable, null, R.layout.cj_personaldata_item,
							new int[] { R.id.personalItem, R.id.personalItem_detail });
					cjrow_money.setData(IKPoOrderDraft.this, BZFunction.getMoneyTable(mainTable), null,
							R.layout.cj_personaldata_item, new int[] { R.id.personalItem,
									R.id.personalItem_detail });

					cjrow_money.refresh(mainResponse);
					cjRow.refresh(mainResponse);
				}
				setListener();
				ProgressDialogUtil.showProgressDialog(IKPoOrderDraft.this, "",
						getString(R.string.loading), 0);
				// The detail-column load starts only now, so the list setup in message 0 always
				// comes after the header table exists.
				new Task().execute(taskSwitch[0]);
				break;
			case 2:
				// On success the local draft is deleted and the screen closes; the server message
				// is shown as a toast in both cases.
				if (msg.getData().getInt(IConfig.err_no) == 0) {
					InfoManager.delInfos(IKPoOrderDraft.this, id, 1);
					finish();
				}
				CJDialog.toast(IKPoOrderDraft.this, msg.getData().getString(IConfig.err_info));
				break;
			default:
				break;
			}
		};
	};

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

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		if (requestCode == 3 && resultCode == 101) {
			i_is_pay = 1;
			doSave();
		} else if (requestCode == 3 && resultCode == 100) {
			i_is_pay = 0;
			doSave();
		} else {
			if (data == null) {
				return;
			}

			switch (resultCode) {
			case 1:
				// The returned field name picks the value out of the returned response. Request 9
				// writes that value into the header row, and request 8 treats it as a barcode.
				String name = ((Field) (data.getExtras().getSerializable("field"))).getFieldName();
				String responseStr = data.getExtras().getString("response");
				ARResponse response = new ARResponse();
				response.setResponse(responseStr);
				String content = "";
				if (response.next()) {
					content = response.getValue(name);
				}

				if (requestCode == 9) {
					cjRow.setValue(name, content);
				} else if (requestCode == 8) {
					// The barcode is looked up against the current storage and vendor; each
					// matching item becomes a new line, and no match shows a toast naming both.
					ARResponse addResponse = BZFunction.getPoResponseByBarCode(this, content);
					if (addResponse.getRowNum() > 0) {
						doUpateNewRowData(addResponse);
					} else {
						CJDialog.toast(
								IKPoOrderDraft.this,
								(BZFunction.getCurrStorageName(this) + "库存中没有找到"
										+ BZFunction.getCurrVendorName(this) + "的对应的商品。"));
					}
				}
				break;
			case 5:
				// Result 5 returns one or more picked items, each added as a new line.
				responseStr = data.getExtras().getString("response");
				ARResponse addResponse = new ARResponse();
				addResponse.setResponse(responseStr);
				doUpateNewRowData(addResponse);
				break;
			case 7:
				// Result 7 returns the edited row from the row-edit screen; its values are copied
				// into the row chosen earlier in listParam.
				ARResponse newResponse = new ARResponse();
				Table table = new Table();

				responseStr = data.getExtras().getString("response");
				newResponse.setResponse(responseStr);
				Serializable obj = data.getExtras().getSerializable("table");
				if (obj instanceof Table) {
					table = (Table) obj;
				}
				if (newResponse.next()) {
					for (Field field : table.getFieldList()) {
						String value = newResponse.getValue(field.getFieldName());
						// An "_id" column only stores a key; the display column is the same name
						// plus "_", and its text is found by matching column 0 of the enumeration,
						// taking column 1. With no match the display text becomes empty.
						if (field.getFieldName().endsWith("_id")) {
							// look up the display text for the id column
							String value_ = "";
							ARResponse responsed = BZFunction.getEnumeration(IKPoOrderDraft.this,
									field.getFunctionNo());
							while (responsed.next()) {
								if (responsed.getValue(0).equals(value)) {
									value_ = responsed.getValue(1);
									break;
								}
							}
							detailResponse.update(listParam.getRowno(),
									detailResponse.getFieldIndex(field.getFieldName() + "_"), value_);
						}
						detailResponse.update(listParam.getRowno(),
								detailResponse.getFieldIndex(field.getFieldName()), value);
					}
					double i_price = StringUtil.parseDouble(newResponse.getValue("i_price"));
					double i_count = StringUtil.parseDouble(newResponse.getValue("i_count"));
					i_price = StringUtil.decimalFormatFloat(i_price, IConfig.i_scale);
					i_count = StringUtil.decimalFormatFloat(i_count, IConfig.i_scale);
					// Price and count are rounded and made non-negative before the money is
					// recomputed. For example, price 2.5 and count -3 store count 3 and money 7.5.
					if (i_price < 0) {
						i_price = -i_price;
					}
					if (i_count < 0) {
						i_count = -i_count;
					}
					detailResponse.update(listParam.getRowno(),
							detailResponse.getFieldIndex("i_price"), i_price + "");
					detailResponse.update(listParam.getRowno(),
							detailResponse.getFieldIndex("i_count"), i_count + "");
					detailResponse.update(listParam.getRowno(),
							detailResponse.getFieldIndex("i_money"),
							StringUtil.decimalFormatStr(i_count * i_price, IConfig.i_scale));
					doUpdatePoOrderMoney();

					orderqueryList.notifyDataSetChanged(detailResponse);
				}
				break;
			case 6:
				// Result 6 deletes the chosen row, then totals and list are refreshed.
				detailResponse = ARResponseTool.getDelResponse(detailResponse, listParam.getRowno());
				doUpdatePoOrderMoney();
				orderqueryList.notifyDataSetChanged(detailResponse);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Appends one line per row of addResponse. The first line is built from detailModTable's
	 * columns; later lines are added to the existing response. Each line gets count 1 and money
	 * equal to its price. For example, price "12.5" gives i_price 12.5, i_count 1, i_money 12.5.
	 * Storage comes from the cached storage id.
	 */
	private void doUpateNewRowData(ARResponse addResponse) {
		while (addResponse.next()) {
			if (detailResponse.getRowNum() < 1) {
				detailResponse = ARResponseTool.getBlankRowResponse(detailModTable);
			} else {
				detailResponse = ARResponseTool.appendBlankRowResponse(detailResponse);
			}
			int rowno = detailResponse.getRowNum() - 1;
			detailResponse.update(rowno, "i_item_id_", addResponse.getValue("i_item_name"));
			detailResponse.update(rowno, "i_item_id", addResponse.getValue("i_id"));
			float price = StringUtil.parseFloat(addResponse.getValue("i_price"));
			detailResponse.update(rowno, "i_price", price + "");
			detailResponse.update(rowno, "i_count", 1);
			detailResponse.update(rowno, "i_money", price + "");

			String storage_id = CacheManager.getValue("i_storage_id");
			detailResponse.update(rowno, "i_storage_id", storage_id);
			detailResponse.update(rowno, "i_storage_id_", BZFunction.getStorageName(this, storage_id));

			doUpdatePoOrderMoney();
			orderqueryList.notifyDataSetChanged(detailResponse);
		}
	}

	/**
	 * Rewinds and sums money and count over all lines, writing i_order_id into each line on the
	 * way. For example, lines of money 10 and 5.5 with counts 1 and 2 give 15.5 and 3. Both the
	 * header i_money and i_recieve_money are set to the money total.
	 */
	private void doUpdatePoOrderMoney() {
		// step(-1) rewinds the cursor so next() starts from the first line; without it the sum
		// would begin wherever the last read stopped.
		detailResponse.step(-1);
		total_money = 0;
		total_count = 0;
		for (int row = 0; detailResponse.next(); row++) {
			total_money += StringUtil.parseFloat(detailResponse.getValue("i_money"));
			total_count += StringUtil.parseFloat(detailResponse.getValue("i_count"));
			detailResponse.update(row, "i_order_id", i_order_id);
		}
		total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
		total_count = StringUtil.decimalFormatFloat(total_count, IConfig.i_scale);
		mainResponse.update(0, "i_money", total_money + "");
		mainResponse.update(0, "i_recieve_money", total_money + "");
		// Recomputes the vendor field's editable flag from the current line count before the
		// header row is redrawn.
		changeEditAble("i_vendor_id", "i_storage_id");
		cjrow_money.refresh(mainResponse);
		cjRow.refresh(mainTable, mainResponse);
		setListener();
		if (detailResponse.getRowNum() > 0) {
			focus_label.setText("总计金额" + total_money + "    总计数量：" + total_count);
		} else {
			focus_label.setText(IConfig.g_shopping_car_info);
		}
	}

	/**
	 * The vendor stays editable only while the order has no lines, so the vendor cannot change
	 * once items are added.
	 */
	private void changeEditAble(String defaultVendorId, String defaultStorageId) {
		boolean editable = detailResponse.getRowNum() == 0;
		mainTable.getField(defaultVendorId).setEditable(editable);
	}

	/**
	 * Index 0 submits and any other index discards the local draft and closes. Result code 3 is
	 * set on every press, so the calling screen sees the same code either way.
	 */
	ButtonClick toolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int index) {
			if (index == 0) {
				ARRequest request = new ARRequest();
				if (validOrderInfo(request)) {
					double i_recieve_money = StringUtil.parseDouble(mainResponse.getValue(0,
							"i_recieve_money"));
					i_recieve_money = StringUtil.decimalFormatFloat(i_recieve_money, IConfig.i_scale);
					total_money = StringUtil.decimalFormatFloat(total_money, IConfig.i_scale);
					// When the received amount covers the total, the order is saved as paid
					// straight away; otherwise a dialog with request code 3 asks whether it was
					// paid. For example, received 80 against total 80 saves at once, and received
					// 0 asks.
					if (i_recieve_money >= total_money) {
						i_is_pay = 1;
						doSave();
					} else if (i_recieve_money == 0) {
						ActivityUtil.showDialog(IKPoOrderDraft.this, 3, "确认提示", "采购总金额：" + total_money
								+ "是否已支付？", new String[] { "未  付", "已  付" });
					} else {
						ActivityUtil.showDialog(IKPoOrderDraft.this, 3, "确认提示", "采购总金额：" + total_money
								+ "部份款项：" + i_recieve_money + "是否已支付？", new String[] { "未  付", "已  付" });
					}
				}
			} else {
				InfoManager.delInfos(IKPoOrderDraft.this, id, 1);
				ProgressDialogUtil.dismissProgressDialog();
				finish();
			}
			if (index != 0) {
				ProgressDialogUtil.dismissProgressDialog();
			}
			Intent mIntent = new Intent();
			Bundle mBundle = new Bundle();
			mIntent.putExtras(mBundle);
			setResult(3, mIntent);
			return true;
		}
	};
	double total_money = 0;
	double total_count = 0;

	/**
	 * Checks the header again, then runs the save task (index 2) in the background.
	 */
	private void doSave() {
		ARRequest request = new ARRequest();
		if (validOrderInfo(request)) {
			ProgressDialogUtil.showProgressDialog(IKPoOrderDraft.this, "", getString(R.string.loading), 0);
			new Task().execute(taskSwitch[2]);
		}
	}

	/**
	 * Copies header values into a request addressed to the header add function. Company and user
	 * ids come from the cache. A shown, non-nullable field that is empty shows a toast and returns
	 * false, which stops the save. Fields are checked in mainTable's order, so only the first
	 * empty one is reported.
	 */
	private boolean validOrderInfo(ARRequest request) {
		for (Field field : mainTable.getFieldList()) {
			request.setFunctionNo(mainTableAddFunctionNo);
			String value = mainResponse.getValue(field.getFieldName());
			if (field.getFieldName().endsWith("_company_id")) {
				value = CacheManager.getValue("i_company_id");
			} else if (field.getFieldName().endsWith("_user_id")) {
				if (value == null || value.endsWith("")) {
					value = CacheManager.getValue("i_user_id");
				}
			} else if (!field.isNullable()) {
				if (field.canShow() && (value == null || value.trim().equals(""))) {
					CJDialog.toast(IKPoOrderDraft.this, field.getLabel() + "不能为空");
					return false;
				}
			}
			request.setParam(field.getFieldName(), value);
		}
		return true;
	}

	/**
	 * One background job per run, chosen by a flag from taskSwitch. onPostExecute turns the flag
	 * into the matching handler message on the main thread.
	 */
	@SuppressWarnings("rawtypes")
	private class Task extends AsyncTask<String, Integer, Void> {

		String taskFlag = "";
		Bundle bundle = new Bundle();
		ARResponse backResponse = new ARResponse();

		@Override
		protected Void doInBackground(String... flag) {
			taskFlag = flag[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				detailModTable = BZFunction.fn100007getTable(IKPoOrderDraft.this,
						listParam.getModFunNo());
				String fromCols = "";
				int show_col_count = 0;
				// Builds the comma list of shown columns, skipping i_id and showing the "_"
				// display column for each "_id" field. The check comes before the count goes up,
				// so at most 11 columns are taken.
				for (Field field : detailModTable.getFieldList()) {
					if (show_col_count > 10) {
						break;
					}
					if (field.canShow() && !field.getFieldName().equals("i_id")) {
						if (field.getFieldName().endsWith("_id")) {
							fromCols += field.getFieldName() + "_,";
						} else {
							fromCols += field.getFieldName() + ",";
						}
						show_col_count++;
					}
				}
				Field field = detailModTable.getField("i_money");
				if (field != null) {
					field.setEditable(false);
				}

				right_layout_item = R.layout.ik_sharplis_flexible_item_01;
				item_count = show_col_count;
				if (item_count > 0) {
					// row layout matching the number of shown columns
					right_layout_item = R.layout.ik_sharplis_flexible_item_01 + item_count - 1;
					// The trailing comma is cut before splitting. For example,
					// "i_item_id_,i_count,i_price," becomes three names, mapped to view ids col1,
					// col1+1 and col1+2.
					fromCols = fromCols.substring(0, fromCols.length() - 1);
					mFrom = fromCols.split(",");
					mTo = new int[item_count];
					for (int i = 0; i < item_count; i++) {
						mTo[i] = R.id.col1 + i;
					}
				}

				mrightfrom = mFrom;
				mrightto = mTo;
				return null;
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				// The i_company_id header field is set to show the item label and no input of its
				// own; setListener later puts the select and scan buttons on that row.
				mainTable = BZFunction.fn100007getTable(IKPoOrderDraft.this, mainTableAddFunctionNo);
				Field field = mainTable.getField("i_company_id");
				if (field != null) {
					field.setShowType(2);
					field.setInputType(0);
					field.setInputStyle(0);
					field.setFunctionNo(0);
					field.setCanShow(true);
					field.setLabel("商品名称");
				}
				field = mainTable.getField("i_money");
				if (field != null) {
					field.setEditable(false);
				}
				field = mainTable.getField("i_vendor_id");
				if (field != null) {
					field.setEditable(false);
				}

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				ARRequest request = new ARRequest();
				validOrderInfo(request);
				request.setParam("i_is_pay", i_is_pay);
				// The header is added only once; its returned id becomes i_order_id and the flag
				// is set, so a later retry sends only the remaining lines.
				if (!isDelaySubmitOrder) {
					backResponse = ARCorrespond.add(IKPoOrderDraft.this, request);
					if (backResponse.next()) {
						i_order_id = backResponse.getValue(0);
						isDelaySubmitOrder = true;
					} else {
						bundle.putInt(IConfig.err_no, -1);
						bundle.putString(IConfig.err_info, backResponse.getErrorMsg());
						return null;
					}
				}
				if (detailAddTable.getFieldList().size() == 0) {
					detailAddTable = BZFunction.fn100007getTable(IKPoOrderDraft.this,
							listParam.getAddFunNo());
				}
				// The snapshot is taken before any line is sent, so the printer gets every line
				// even though saved ones are removed below.
				detailResponseClone.setResponse(detailResponse.toString());
				detailResponse.step(-1);
				// submit each detail row; saved rows are removed from the list
				while (detailResponse.next()) {
					ARRequest request2 = new ARRequest();
					// Builds each line request from detailAddTable's columns and reads the values
					// from the current row of detailResponse. Company and user ids come from the
					// cache, and the order id is the one just saved.
					for (Field field : detailAddTable.getFieldList()) {
						request2.setFunctionNo(listParam.getAddFunNo());
						String value = detailResponse.getValue(field.getFieldName());
						if (field.getFieldName().endsWith("_company_id")) {
							value = CacheManager.getValue("i_company_id");
						} else if (field.getFieldName().endsWith("_user_id")) {
							if (value == null || value.endsWith("")) {
								value = CacheManager.getValue("i_user_id");
							}
						} else if (field.getFieldName().endsWith("i_order_id")) {
							value = i_order_id;
						} else if (!field.isNullable()) {
							if (field.canShow() && value != null && value.trim().equals("")) {
							}
						}
						request2.setParam(field.getFieldName(), value);
					}
					request2.flag = 1;
					backResponse = ARCorrespond.add(IKPoOrderDraft.this, request2);
					if (backResponse.next()) {
						if (backResponse.getErroNo() != 0) {
							bundle.putInt("err_no", -1);
							bundle.putString("err_info", backResponse.getErrorMsg());
							return null;
						} else {
							// A saved line is removed as row 0 and the cursor is rewound, so the
							// next next() reads the new first line. The UI receives a copy of what
							// remains, and a failure stops with only the unsaved lines left for a
							// retry.
							detailResponse = ARResponseTool.getDelResponse(detailResponse, 0);
							ARResponse shownResponse = new ARResponse();
							shownResponse.setResponse(detailResponse.toString());
							mHandler.obtainMessage(-1, shownResponse).sendToTarget();
							detailResponse.step(-1);
						}
					} else {
						bundle.putInt("err_no", -1);
						bundle.putString("err_info", backResponse.getErrorMsg());
						return null;
					}
					bundle.putInt("err_no", 0);
					ActivityUtil.putBundleInfo(bundle);
				}
			} else {
				bundle.putInt("err_no", -1);
				bundle.putString("err_info", detailResponse.getErrorMsg());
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
			ProgressDialogUtil.dismissProgressDialog();
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				mHandler.sendEmptyMessage(0);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
				mHandler.sendEmptyMessage(1);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				// Printing is opened only when the save succeeded and the cached switch_po_order
				// setting is 1; the result message is sent to the handler in every case.
				if (bundle.getInt(IConfig.err_no) == 0 && CacheManager.getIntValue("switch_po_order") == 1) {
					Bundle printBundle = new Bundle();
					printBundle.putSerializable("mainTable", mainTable);
					printBundle.putString("mainResponse", mainResponse.toString());
					printBundle.putSerializable("detailTable", detailAddTable);
					printBundle.putString("detailResponse", detailResponseClone.toString());
					printBundle.putString("backResponse", backResponse.toString());
					printBundle.putInt("buzType", 3);
					ProgressDialogUtil.dismissProgressDialog();
					ActivityUtil.startActivity(IKPoOrderDraft.this, ConfigData.PACKAGENAME
							+ ".iking.IKPrinter", printBundle, true);
				}
				ActivityUtil.sendMessage(mHandler, 2, bundle);
			}
		}
	}

}
