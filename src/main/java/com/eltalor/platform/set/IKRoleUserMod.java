/*
 * Lets staff permissions be granted or revoked one category at a time. A horizontal slide menu
 * lists the categories loaded from enumeration 910011, and choosing one loads that category's rows
 * through function 102084 into the list. Each loaded result is cached in responseMap under its
 * menu index. curIndex selects which cached result the binder, the item click and the save button
 * all read and edit. Toggling a row flips its column 0 between "0" and "1" and marks it changed;
 * saving sends one function-102085 call per row whose column 3 is "1", and the back key warns
 * while such rows remain.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.HashMap;
import java.util.TreeSet;

/**
 * 员工授权
 *
 */

public class IKRoleUserMod extends CJActivity {
	private CJHead cjHead;
	private CJList cjList;
	private CJHorizontalScrollView cjSliderMenu;
	private CJToolBar cjToolBar;

	/**
	 * typeNames and typeIds are parallel arrays. Index i of both comes from the same enumeration
	 * row, and that index is also the slide-menu position and the responseMap key.
	 */
	private String[] typeNames; // 所有的可授权类别
	private int[] typeIds;
	private String[] sFrom = {"category",};
	private int[] sTo = {R.id.title_txt,};
	private String[] mFrom;
	private int[] mTo;
	/**
	 * A category is fetched once and later selections reuse its cached rows, so toggles made in
	 * one category survive switching away and back.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();; // 保存获取的所有数据

	boolean istoday = false;
	boolean isago = false;

	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>(); // 标识需要显示

	/**
	 * Set when a category is picked or the menu button is clicked; onResume uses it to find the
	 * same category again after reloading the list.
	 */
	private String sliderCurName; // 当前左菜单的名称
	private int curIndex = 0; // 显示当前menu的id
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ik_role_user_mod);

		mTo = new int[]{R.id.iv_select, R. id.title_txt};
		mFrom = new String[] { "i_id", "i_name"};

		// findView must run first, because initData and setListener use the views it looks up.
		findView();
		initData();
		setListener();
	};

	private void findView() {
		cjHead = (CJHead) findViewById(R.id.cjinfotitles);
		cjHead.setTitle("员工授权");
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(new String[] { "保  存" });
		cjToolBar.setOnClickListener(toolbarClickListener);
	}

	public void initSliderMenuData() {
		ARResponse response = BZFunction.getEnumeration(IKRoleUserMod.this,
				910011);
		// Both arrays are sized from the row count; with zero rows they stay empty and the loop is
		// skipped.
		typeNames = new String[response.getRowNum()];
		typeIds = new int[response.getRowNum()];

		if (typeNames.length > 0) {
			int i = 0;
			while (response.next()) {
				typeNames[i] = response.getValue(1);
				typeIds[i++] = response.getIntValue(0);
			}
		}
	}

	///这里下调不用finish本activity，所以在返回当前activity时,slidemenu也没有选中
	@Override
	protected void onResume() {
		// Categories are reloaded on every resume, and the saved name, not the old index, picks
		// the selection. For example, if that name now sits at index 2, curIndex becomes 2. If
		// nothing matches, or no name is saved yet, curIndex keeps its value.
		initSliderMenuData();
	//这里，解决slidemenu没有选中。
		for (int i = 0; i < typeNames.length; i++) {
			if (typeNames[i] != null && typeNames[i].equals(sliderCurName)) {
				curIndex = i;
			}
		}
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		super.onResume();
	};

	private void initData() {
		initSliderMenuData();
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		// Only index 0 is loaded here, since curIndex starts at 0. If the enumeration is empty, no
		// request is made and the list receives a null response.
		ARResponse response = responseMap.get(0);
		if(response == null&&typeIds.length>0){
			response = BZFunction.fn10208xGetRoleList(IKRoleUserMod.this,
					102084, typeIds[0], 0, 100);
			responseMap.put(0, response);
	}
		// 设置data的内容
		cjList.setData(IKRoleUserMod.this, response, null,
				R.layout.ik_set_role_list, mFrom, mTo,
				R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet,
				true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);

	}

	private void setListener() {
		cjHead.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				IKRoleUserMod.this.finish();
				return false;
			}
		});

		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			@Override
			public void onCheck(int checkIndex) {
				// curIndex is updated before the refresh so that the binder and click listener,
				// which both read responseMap.get(curIndex), edit the category now shown.
				ARResponse response = responseMap.get(checkIndex);
				curIndex = checkIndex;

				// 若responseMap中已经保存response的话，就不重新获取,直接显示
				// else，就要试图重新获取数据。
				if (response == null) {
					response = BZFunction.fn10208xGetRoleList(IKRoleUserMod.this,
							102084, typeIds[checkIndex], 0, 100);
					responseMap.put(checkIndex, response);
				}
				sliderCurName = typeNames[checkIndex];
				cjList.refresh(response);
			}

		});

		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeping the name lets onResume reselect this category on return.
				sliderCurName = typeNames[curIndex];
				String className = ConfigData.PACKAGENAME + ".CJTopicOrder";
			}
		});
	}

	/**
	 * 处理返回事件。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// While hasChanged is set, back shows a warning and is consumed instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasChanged) {
			ActivityUtil.showDialog(IKRoleUserMod.this, "角色‘" + typeNames[curIndex]
					+ "’信息发生变化，你是否要出退。");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only the pair 999/101 closes this screen; any other result is just logged.
		if (requestCode == 999 && resultCode == 101) {
			finish();
		}
	}

	ViewBinder cjListbinder = new ViewBinder() {

		public boolean setViewValue(View view, final Object data,
				final int position, final String from) {
			// The click handler edits the cached result of the shown category, the same object the
			// list displays.
			final ARResponse response = responseMap.get(curIndex);

			if (from.equals("i_id")) {
				view.setTag(response.getValue("i_id"));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag holds the i_id value read at bind time. Zero writes "1" to
						// column 0 and anything else writes "0"; then the row's i_flag is marked
						// and the list redrawn.
						int isChecked = StringUtil.parseInt(v.getTag().toString());
						if (isChecked == 0) {
							response.update(position, 0, "1");
						} else {
							response.update(position, 0, "0");
						}
						hasChanged = true;
						response.update(position, "i_flag", "1");
						cjList.getCJBaseAdapter().notifyDataSetChanged();
					}
				});

				// data is the bound i_id value, and only "0" shows the unchecked box.
				if ("0".equals(data)) {
					view.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
				} else {
					view.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
				}

				return false;
			}

			return false;
		}
	};

	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {
		
		@Override
		public void onClick(View v, int position) {
			
			final ARResponse response = responseMap.get(curIndex);
			
			// This is the same toggle as the checkbox, but it reads column 0 at the clicked
			// position rather than a tag.
			if ("0".equals(response.getValue(position, 0))) {
				response.update(position, 0, "1");
			} else {
				response.update(position, 0, "0");
			}
			hasChanged = true;
			response.update(position, "i_flag", "1");
			cjList.getCJBaseAdapter().notifyDataSetChanged();
		}
	};
	
	/**
	 * Set by any toggle and recomputed from all cached rows after each save.
	 */
	boolean hasChanged = false;

	/**
	 * Scans every cached category, not only the shown one, so marks left in another category keep
	 * hasChanged true; null entries are skipped.
	 */
	private boolean hasPendingRows() {
		for (ARResponse r : responseMap.values()) {
			if (r == null) {
				continue;
			}
			r.step(-1);
			while (r.next()) {
				if ("1".equals(r.getValue(3))) {
					return true;
				}
			}
		}
		return false;
	}

	ButtonClick toolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int index) {
			// Only button 0, the single name given to the toolbar, saves; other indices return
			// true without action.
			if (index == 0) {
				ARRequest request = new ARRequest();
				
				final ARResponse response = responseMap.get(curIndex);
				// Rewinds the cursor so the next() loop walks the shown category's rows.
				response.step(-1);
				ARResponse res = new ARResponse();
				ARResponse failed = null;
				boolean sent = false;
				// One call is sent per marked row. Each call carries the role id
				// typeIds[curIndex], the user id from column 2 and the permission value from
				// column 0.
				while(response.next()){
					if("1".equals(response.getValue(3))){
						request.setParam("i_role_id", typeIds[curIndex]);
						request.setParam("i_user_id", response.getValue(2));
						request.setParam("i_has_permi", response.getValue(0));
						request.setParam("i_company_id",
								CacheManager.getValue("i_company_id"));
						request.setParam("i_mod_user_id",
								CacheManager.getValue("i_user_id"));
						request.setFunctionNo(102085);
						res = ARCorrespond.add(
								IKRoleUserMod.this, request);
						sent = true;
						// Clearing the flag after a successful send keeps a second save from
						// resending the same row.
						if (res.getErroNo() == 0) {
							response.update(response.row, 3, "0");
						} else {
							failed = res;
						}
					}
				}

				// No toast appears when no row was marked. For example, with three marked rows
				// where the second fails, rows one and three are cleared, failed holds the second
				// result, and the toast shows its error message. hasChanged then stays true
				// because row two is still marked.
				if (sent) {

					// failed holds the last failed row's result, or null if every row succeeded.
					if (failed == null) {
						CJDialog.toast(IKRoleUserMod.this, "角色‘"
							+ typeNames[curIndex] + "’保存成功。");
					} else {
						CJDialog.toast(IKRoleUserMod.this, "角色‘"
							+ typeNames[curIndex] + "’保存失败："
							+ failed.getErrorMsg());
					}
				}
				// Stays set while any cached row is still flagged.
				hasChanged = hasPendingRows();

			} else {
				return true;
			}
			return true;
		}
	};

}
