/*
 * Lists draft records of type 2 from InfoManager in a CJList, which switches between a browse mode
 * and a select-and-delete mode. In browse mode, tapping a row opens it in IKOmOrderDraft with
 * request code 9, and the list reloads when that screen returns. In edit mode, taps flip each
 * row's "flag" column, and the toolbar deletes either the flagged rows or all rows. The shared
 * response and canEdite fields drive every rebind, and each rebind repeats setData, setViewBinder,
 * setCJDeptItemClickListener and refresh in that order.
 */
package com.eltalor.platform.om;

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

public class IKOmDraftList extends AbsSubActivity {

	private ImageView goBack, goNavigaterFinder;
	private CJToolBar cjToolBar;

	private CJList cjList;

	/**
	 * mFrom/mTo are filled in onCreate and map the row columns "id", "infoname" and "demo" to the
	 * image, title and author views. sFrom/sTo map "category" into separator title rows.
	 */
	private String[] mFrom, sFrom = { "category" };

	private int[] mTo, sTo = { R.id.title_txt };
	boolean istoday = false;
	boolean isago = false;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>(); // 分隔符


	/**
	 * Holds the rows on screen; it is replaced on each reload, and taps in edit mode rewrite its
	 * "flag" column in place.
	 */
	private ARResponse response = new ARResponse();


	/**
	 * 是否可编辑
	 */
	private boolean canEdite = false;

	/**
	 * 界面初始化
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_po_draft_list);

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
				IKOmDraftList.this.finish();
			}
		});
		((TextView) findViewById(R.id.NavigaterTitle)).setText("销售挂单列表");

		goNavigaterFinder = (ImageView) findViewById(R.id.NavigaterFinder);
		goNavigaterFinder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaving edit mode rebinds with the plain row layout only when rows exist; with
				// no rows, it shows a toast and closes the screen.
				if(canEdite){
					if(response.getRowNum()>0){
					canEdite = false;
					findViewById(R.id.ll_toolbar).setVisibility(View.GONE);
					cjList.setData(IKOmDraftList.this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
					mSeparatorsSet, true);
					cjList.setViewBinder(cjListbinder);
					cjList.setCJDeptItemClickListener(cjListClick);
					cjList.refresh(response);
					}else{
						CJDialog.toast(IKOmDraftList.this, "数据为空");
						finish();
					}

				}else{
					// Entering edit mode shows the delete toolbar and rebinds with the item1 row
					// layout.
					canEdite = true;
					findViewById(R.id.ll_toolbar).setVisibility(View.VISIBLE);
					cjList.setData(IKOmDraftList.this, response, null, R.layout.cj_info_listdata_item1, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo,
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

			// 删除动作
			@Override
			public boolean onClick(int position) {

				// The id list starts with "-1", so it is never empty; for example, flagged ids 5
				// and 7 give "-1,5,7".
				String ides = "-1";
				if (position == 0) {
					// step(-1) comes before the next() loop so the loop walks the rows from the
					// start of the response.
					response.step(-1);
					while(response.next()){
						if("1".equals(response.getValue("flag"))){
							ides += "," + response.getValue("id");
						}
					}
					InfoManager.delInfos(IKOmDraftList.this,ides,2);
					refreshDataList();
				}else{
					response.step(-1);
					while(response.next()){
						ides += "," + response.getValue("id");
					}
					InfoManager.delInfos(IKOmDraftList.this,ides,2);
					finish();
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

	/**
	 * 获取数据
	 */
	private void initData() {
		// The type argument 2 matches the one passed to delInfos.
		response = InfoManager.getInfosList(IKOmDraftList.this,2);

		cjList.setData(this, response, null, R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);


	}

	ViewBinder cjListbinder = new ViewBinder() {

		@Override
		public boolean setViewValue(View view, Object data, int id, String from) {
			return false;

		}
	};

	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {

		@Override
		public void onClick(View v, int position) {
			if(canEdite){
				ImageView iv = (ImageView)v.findViewById(R.id.circle_img);
				// A flag of "0" becomes "1" with the checked icon; any other value becomes "0"
				// with the unchecked icon.
				if(response.getValue(position,"flag").equals("0")){
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
					response.update(position, "flag", "1");
				}else{
					iv.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
					response.update(position, "flag", "0");
				}

			}else{
				// The "-1" test reads the id at the response's current cursor row, not at the
				// tapped position.
				if(response.getRowNum()==0||response.getValue("id").equals("-1")){
					return;
				}
				// The tapped row is copied into its own response, which travels as a string under
				// "response" in the bundle.
				ARResponse newResponse = ARResponseTool.getRecordResponse(response, position);
				Intent intent = new Intent();
				Bundle boundle = new Bundle();
				boundle.putSerializable("response", newResponse.toString());
				intent.putExtras(boundle);

				ActivityUtil.startActivityForResult(IKOmDraftList.this,ConfigData.PACKAGENAME + ".om.IKOmOrderDraft", false, boundle, 9);
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 返回要刷新界面
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Reloads whatever the request or result code is.
		refreshDataList();

	}

	private void refreshDataList() {

		response = InfoManager.getInfosList(IKOmDraftList.this,2);
		// The layout follows canEdite, so a reload keeps the current mode.
		cjList.setData(this, response, null, canEdite ? R.layout.cj_info_listdata_item1 : R.layout.cj_info_listdata_item, mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
		cjList.refresh(response);
	}

}
