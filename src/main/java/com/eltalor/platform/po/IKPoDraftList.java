/*
 * Shows a list of draft purchase records loaded through InfoManager with category 1, and lets the
 * user open, select or delete them. The list can switch between a browse mode and an edit mode.
 * The two modes share the current response and the canEdite flag, so row taps, toolbar buttons and
 * reloads all read the same rows. Opening a record starts a detail activity, and any result from
 * it reloads the list.
 */
package com.eltalor.platform.po;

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
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.TreeSet;

public class IKPoDraftList extends AbsSubActivity {
	private CJList cjList;
	private CJToolBar cjToolBar;
	private ImageView goBack, goNavigaterFinder;
	private String[] mFrom;
	private int[] mTo;

	/**
	 * Bind the "category" column of separator title rows to their title text view.
	 */
	private String sFrom[] = { "category" };
	private int sTo[] = { R.id.title_txt };

	boolean istoday = false;
	boolean isago = false;

	/**
	 * Passed unchanged to every setData call as the separator set.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	/**
	 * Reassigned on each load, so listeners must read the field at event time rather than keep a
	 * copy.
	 */
	private ARResponse response = new ARResponse();
	
	private boolean canEdite = false;		//是否允许进入编辑状态

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_draft_list);

		// Paired by index with mFrom: id goes to circle_img, infoname to title_txt and demo to
		// author_txt.
		mTo = new int[] { R.id.circle_img, R.id.title_txt, R.id.author_txt };
		mFrom = new String[] { "id", "infoname", "demo" };

		// findView must run first because initData uses cjList, which findView assigns.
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

		((TextView) findViewById(R.id.NavigaterTitle)).setText("采购挂单列表");

		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (canEdite) {
					// Leaving edit mode with no rows shows a toast and closes the screen instead
					// of redrawing an empty list.
					if (response.getRowNum() > 0) {
						canEdite = false;	
						// 退出编辑界面
						findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
						cjList.setData(IKPoDraftList.this, response, null, R.layout.cj_info_listdata_item,
								mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
						cjList.setViewBinder(cjListbinder);
						cjList.setCJDeptItemClickListener(cjListClick);
						cjList.refresh(response);
					} else {
						CJDialog.toast(IKPoDraftList.this, "数据为空");
						IKPoDraftList.this.finish();
					}
				}else{
					canEdite = true;
					// 显示编辑界面
					findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
					// Edit mode redraws with the item1 row layout; the listeners are set again
					// after each setData.
					cjList.setData(IKPoDraftList.this, response, null, R.layout.cj_info_listdata_item1,
							mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
					cjList.setViewBinder(cjListbinder);
					cjList.setCJDeptItemClickListener(cjListClick);
					cjList.refresh(response);
				}
			}
		});

		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnpics(new int[] { R.drawable.cj_msg_btn_delete_cel,
				R.drawable.cj_msg_btn_deleteall_cel });
		cjToolBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int btnSign) {
				// 0 删除 1删除全部
				String ids = "-1";
				if (btnSign == 0) {
					response.step(-1); // 从0开始获取。
					while (response.next()) {
						// Only rows toggled to flag "1" in edit mode are collected.
						if ("1".equals(response.getValue("flag"))) {
							ids += "," + response.getValue("id");
						}
					}
					InfoManager.delInfos(IKPoDraftList.this, ids, 1);
					// Reloads in the current mode, so selections are cleared along with the
					// deleted rows.
					refreshDataList();
				} else {
					response.step(-1); // 从0开始获取。
					while (response.next()) {
						ids += "," + response.getValue("id");
					}
					// Delete-all closes the screen instead of reloading.
					InfoManager.delInfos(IKPoDraftList.this, ids, 1);
					IKPoDraftList.this.finish();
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

	private void initData() {
		response = InfoManager.getInfosList(this, 1);
		cjList.setData(this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo,
				R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);
	}

	ViewBinder cjListbinder = new ViewBinder() {
		public boolean setViewValue(View view, Object data, int position, String colname) {
			return false;
		}
	};

	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			// 编辑状态下切换选中标记，否则打开挂单详情

			if (canEdite) {
				ImageView iv = (ImageView) v.findViewById(R.id.circle_img);
				// A flag of "0" becomes "1" and any other value becomes "0", and the row
				// background changes to match.
				if (response.getValue(position, "flag").equals("0")) {
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
					response.update(position, "flag", "1");
				} else {
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
					response.update(position, "flag", "0");
				}
			}else{
				// Rows whose id is "-1" are not opened, and neither is anything in an empty
				// response.
				if (response.getRowNum() != 0 && !"-1".equals(response.getValue(position, "id"))
						) {
					// Copies the tapped row into its own response, which is sent to the detail
					// screen as a string under the key "response".
					ARResponse responseMsg = ARResponseTool.getRecordResponse(
							response, position);
					// 进入子活动显示具体信息
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putSerializable("response", responseMsg.toString());
					intent.putExtras(bundle);
					// Request code 9 is logged in onActivityResult but is not checked there.
					ActivityUtil.startActivityForResult(IKPoDraftList.this, ConfigData.PACKAGENAME
							+ ".po.IKPoOrderDraft", false, bundle, 9);
				}
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Finishes the screen and still passes the key on to the superclass.
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);

		// Reloads for every request and result code, so changes made in the detail screen appear
		// here.
		refreshDataList();
	}
	
	private void refreshDataList (){
		response = InfoManager.getInfosList(this, 1);
		// Keeps the row layout of the current mode, so a reload during editing stays in edit mode.
		cjList.setData(this, response, null,
				canEdite ? R.layout.cj_info_listdata_item1 : R.layout.cj_info_listdata_item,
				mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
				mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);
	}
}
