/*
 * Shows the saved templates of one type and lets the user pick one or delete some. initData reads
 * typeId from the launch extras, loads rows with InfoManager.getInfosList and binds them into
 * cjList. The finder button toggles an edit mode that shows the delete toolbar and switches the
 * row layout. All handlers share the one response field: edit-mode taps set its per-row flag, the
 * toolbar reads those flags to build the delete list, and a normal tap returns the chosen row to
 * the caller with result code 2.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.InfoManager;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.TreeSet;

public class IKtemplateList extends AbsSubActivity {

	private CJList cjList;
	private CJToolBar cjToolBar;
	private ImageView goBack;
	private ImageView goNavigaterFinder;

	/**
	 * Header rows show the category column in title_txt.
	 */
	private String[] sFrom = { "category" };
	private int[] sTo = { R.id.title_txt };
	boolean istoday = false;
	boolean isago = false;
	private String[] mFrom;
	private int[] mTo;
	/**
	 * Passed to every setData call, but nothing here adds to it, so it stays empty.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/**
	 * Holds the current rows and is replaced on each load; its flag column records which rows are
	 * ticked in edit mode.
	 */
	private ARResponse response = new ARResponse();
	/**
	 * True while the delete toolbar is shown and taps tick rows instead of returning one.
	 */
	private boolean canEdite = false;
	/**
	 * Stays 3 when no extras arrive; it also picks the screen title and which list is loaded and
	 * deleted from.
	 */
	private int typeId = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_draft_list);
		// The row columns id, infoname and mains go with circle_img, title_txt and author_txt, in
		// that order.
		mTo = new int[] { R.id.circle_img, R.id.title_txt, R.id.author_txt };
		mFrom = new String[] { "id", "infoname", "mains" };
		findView();
		initData();
	}

	private void findView() {
		goBack = (ImageView) findViewById(R.id.NavigaterBack);
		goBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// 编辑
				if (canEdite) {
					if (response.getRowNum() > 0) {
						canEdite = false;
						findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
						cjList.setData(IKtemplateList.this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
								mSeparatorsSet, true);
						cjList.setViewBinder(cjListbinder);
						cjList.setCJDeptItemClickListener(cjListClick);
						cjList.refresh(response);
					} else {
						CJDialog.toast(IKtemplateList.this, "数据为空");
						finish();
					}
				} else {
					// Entering edit mode swaps in cj_info_listdata_item1 and shows the toolbar;
					// the binder and click listener are set again after each setData.
					canEdite = true;
					findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
					cjList.setData(IKtemplateList.this, response, null, R.layout.cj_info_listdata_item1, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
							mSeparatorsSet, true);
					cjList.setViewBinder(cjListbinder);
					cjList.setCJDeptItemClickListener(cjListClick);
					cjList.refresh(response);
				}

			}
		});

		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnpics(new int[] { R.drawable.cj_msg_btn_delete_cel, R.drawable.cj_msg_btn_deleteall_cel });
		cjToolBar.setOnClickListener(new ButtonClick() {

			@Override
			public boolean onClick(int position) {
				// Ids are joined as a comma list that always starts with -1, e.g. ticked ids 5 and
				// 7 give "-1,5,7"; with nothing ticked the string is just "-1".
				String id = "-1";
				switch (position) {
				case 0:
					// 删除
					// 找出选中记录的id
					response.step(-1);
					// The cursor is repositioned with step(-1) before this scan so it does not
					// continue from where an earlier read stopped; only rows whose flag is "1" are
					// collected.
					while (response.next()) {
						if ("1".equals(response.getValue("flag"))) {
							id += "," + response.getValue("id");
						}
					}
					InfoManager.delInfos(IKtemplateList.this, id, typeId);
					// Reloads the list after the delete; edit mode stays on.
					refreshDataList();
					break;
				default:
					// 全部删除
					response.step(-1);
					// Every row id is collected whatever its flag, and the screen closes
					// afterwards.
					while (response.next()) {
						id += "," + response.getValue("id");
					}
					InfoManager.delInfos(IKtemplateList.this, id, typeId);
					finish();
					break;
				}
				return true;
			}
		});

		cjList = (CJList) findViewById(R.id.cjinfoListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// ViewBinder
	ViewBinder cjListbinder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object obj, int position, String value) {
			return false;
		}
	};

	// 列表点击监听器
	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {
		@Override
		public void onClick(View view, int position) {
			// In edit mode a tap flips the row's flag and swaps the checkbox image; "0" becomes
			// "1", and any other flag becomes "0".
			if (canEdite) {
				ImageView iv = (ImageView) view.findViewById(R.id.circle_img);
				if (response.getValue(position, "flag").equals("0")) {
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
					response.update(position, "flag", "1");
				} else {
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
					response.update(position, "flag", "0");
				}
			} else {
				// Outside edit mode, a tap on a real row (id not "-1") copies that one record into
				// a new response and returns its string form under "response".
				if (response.getRowNum() != 0 && !response.getValue(position, "id").equals("-1")) {
					ARResponse newResponse = ARResponseTool.getRecordResponse(response, position);
					Intent intent = new Intent();
					Bundle boundle = new Bundle();
					boundle.putSerializable("response", newResponse.toString());
					intent.putExtras(boundle);
					setResult(2, intent);
					finish();
				}
			}
		}
	};

	private void initData() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// If the typeId key is missing, getInt gives 0, which is not 3, so the purchase title
			// is shown.
			typeId = bundle.getInt("typeId");
		}
		TextView titleTv = (TextView) findViewById(R.id.NavigaterTitle);
		if(typeId == 3){
			titleTv.setText("销售/退货模板");
		}else{
			titleTv.setText("采购/退购模板");
		}
		response = InfoManager.getInfosList(this,typeId);
		cjList.setData(this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.finish();
			break;
		}
		// Back calls finish before the default key handling runs.
		return super.onKeyDown(keyCode, event);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Any returning activity triggers a reload, whatever its codes.
		refreshDataList();
	}

	/**
	 * 刷新数据
	 */
	private void refreshDataList() {
		// Uses the edit layout cj_info_listdata_item1 because this runs after a delete or a
		// returning activity; canEdite is left unchanged.
		response = InfoManager.getInfosList(this,typeId);
		cjList.setData(this, response, null, R.layout.cj_info_listdata_item1, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);
	}

}
