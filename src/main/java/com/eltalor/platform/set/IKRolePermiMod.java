/*
 * Lets the user tick or untick permissions for one role at a time and save the changes. Roles come
 * from BZFunction.getEnumeration and appear as tabs in the slide menu; each tab's permission rows
 * are fetched on first view through fn10208xGetRoleList and cached in responseMap by tab index.
 * Row clicks and checkbox clicks flip the row's column 0 between "0" and "1", mark the row through
 * i_flag and set hasChanged. The toolbar's save button sends each marked row of the current tab to
 * ARCorrespond.add, and the back key asks before leaving while hasChanged is set.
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
 * 设置角色/权限
 */

public class IKRolePermiMod extends CJActivity {
	
	private CJHead cjHead;
	private CJHorizontalScrollView cjSliderMenu;
	private CJList cjList;
	private CJToolBar cjToolBar;
	

	/**
	 * Binds the separator rows' category field to their title text.
	 */
	private String[] sFrom = new String[] { "category" }; // (组标题)
	private int[] sTo = new int[] { R.id.title_txt };
	/**
	 * Filled in onCreate: i_id drives the checkbox image and i_name the row title.
	 */
	private String[] mFrom;
	private int[] mTo;
	
	/**
	 * Permission rows per tab index, kept for the life of the activity so edits survive switching
	 * tabs; the binder, the row click and save all read the entry for curIndex.
	 */
	private HashMap<Integer, ARResponse> responseMap = new HashMap<Integer, ARResponse>();

	/**
	 * Name of the last chosen tab, used by onResume to find that tab again after the role list
	 * reloads.
	 */
	private String sliderCurName;
	boolean istoday = false;
	boolean isago = false;
	// 标题
	private String[] typeNames;
	/**
	 * Parallel to typeNames: typeIds[i] is the role id behind tab i and is sent as i_role_id on
	 * save.
	 */
	private int[] typeIds;
	//separator分隔feed之间的分隔标题
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
	
	/**
	 * Selected tab index; every read of responseMap goes through it.
	 */
	private int curIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题栏
		setContentView(R.layout.ik_role_user_mod);
		mTo = new int[] { R.id.iv_select, R.id.title_txt };
		mFrom = new String[] { "i_id", "i_name" };
		// findView must run first, because initData and setListener use the widgets it looks up.
		findView();
		initData();
		setListener();
	}
	/**
	 * 初始化组件
	 */
	private void findView() {
		cjHead = (CJHead) findViewById(R.id.cjinfotitles);
		cjHead.setTitle("设置角色权限");
		cjSliderMenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);
		cjList = (CJList) findViewById(R.id.cjinfoListView);
		cjToolBar = (CJToolBar) findViewById(R.id.cjtoolbar);
		cjToolBar.setBtnNames(new String[]{"保  存"});
		cjToolBar.setOnClickListener(toolbarClickListener);
	}
	/**
	 * 初始化标题数据
	 */
	public void initSliderMenuData() {
		// Column 1 of each enumeration row gives the tab name and column 0 the role id; both
		// arrays are sized from getRowNum, so an empty result leaves them empty.
		ARResponse enums = BZFunction.getEnumeration(this, 910011);
		typeNames = new String[enums.getRowNum()];
		typeIds = new int[enums.getRowNum()];
		if (typeNames.length > 0) {
			int i = 0;
			while (enums.next()) {
				typeNames[i] = enums.getValue(1);
				typeIds[i] = enums.getIntValue(0);
				i++;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		// The role list is fetched again on each resume, including right after onCreate. If
		// sliderCurName matches a reloaded name, curIndex moves to that tab; otherwise curIndex
		// keeps its value.
		initSliderMenuData();
		for(int i= 0;i<typeNames.length;i++) {
			if (this.sliderCurName != null && this.sliderCurName.equals(typeNames[i]))
				this.curIndex= i;
		}
		
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		super.onResume();
	};

	/**
	 * 初始化数据
	 */
	private void initData() {
		//加载标题
		initSliderMenuData();
		//初始化Tabbar
		cjSliderMenu.setData(typeNames);
		cjSliderMenu.setIndex(curIndex);
		//初始化默认Tab所在的Data
		ARResponse responseCategory = responseMap.get(0);
		// Only the first tab is loaded up front; with no roles nothing is fetched and the list
		// gets a null response.
		if(responseCategory == null && typeIds.length>0) {
			responseCategory = BZFunction.fn10208xGetRoleList(this,102082,typeIds[0], 0, 100);
			responseMap.put(0, responseCategory);
		}
		cjList.setData(this, responseCategory, null,R.layout.ik_set_role_list,mFrom, mTo, R.layout.cj_info_list_title_item, sFrom, sTo, mSeparatorsSet, true);
		cjList.setViewBinder(cjListbinder);
		cjList.setCJDeptItemClickListener(cjListClick);
	}
	/**
	 * 设置按钮监听事件
	 */
	private void setListener() {
		cjHead.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int rid) {
				finish();
				return false;
			}
		});
		// 分类标题监听
		cjSliderMenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener() {
			@Override
			public void onCheck(int index) {
				// A tab's rows are fetched only the first time it is checked; later visits reuse
				// the cached response, unsaved edits included.
				ARResponse tempResponse = responseMap.get(index);
				curIndex = index;
				if(tempResponse == null) {
					tempResponse = BZFunction.fn10208xGetRoleList(IKRolePermiMod.this,102082,typeIds[index], 0, 100);
					responseMap.put(index, tempResponse);
				}
				CJLog.d(index);
				sliderCurName = typeNames[index];
				cjList.refresh(tempResponse);
			}
		});
		//顶部按钮监听
		cjSliderMenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sliderCurName = typeNames[curIndex];
					String className = ConfigData.PACKAGENAME+".CJTopicOrder";
			}
		});
	}

	ViewBinder cjListbinder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, final int position, String from) {
			// Binding reads the current tab's cached response, so position refers to a row in it.
			final ARResponse response = responseMap.get(curIndex);
			if (from.equals("i_id")) {
				view.setTag(response.getValue("i_id"));
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Flips column 0 from the tagged value: 0 becomes "1" and anything else
						// "0"; the i_flag mark then queues the row for save.
						int i_id = StringUtil.parseInt(v.getTag().toString());
						if (i_id == 0) {
							response.update(position, 0, "1");
						}else{
							response.update(position, 0, "0");
						}
						hasChanged = true;
						response.update(position, "i_flag", "1");
						cjList.getCJBaseAdapter().notifyDataSetChanged();
						return;
					}
				});
				// Data "0" shows the unchecked box; any other value shows it checked.
				if("0".equals(data)) {
					view.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
				}else{
					view.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
				}
			}
			return false;
		}
	};
	private CJDeptItemClickListener cjListClick = new CJDeptItemClickListener() {
		@Override
		public void onClick(View v, int position) {
			ARResponse response = responseMap.get(curIndex);
			// Reads the row's current column 0 before flipping it, so repeated clicks keep
			// alternating.
			String i_id = response.getValue(position,0);
			if("0".equals(i_id))
				response.update(position,0,"1");
			else
				response.update(position,0,"0");
			hasChanged = true;
			response.update(position,"i_flag","1");
			cjList.getCJBaseAdapter().notifyDataSetChanged();
		}
	};
	
	/**
	 * Set by any toggle; gates the save toast and the back-key prompt.
	 */
	boolean hasChanged = false;
	ButtonClick toolbarClickListener = new ButtonClick() {
		@Override
		public boolean onClick(int rid) {
			// Button 0 is the single save button named in findView.
			if(rid == 0) {
				ARRequest request = new ARRequest();
				ARResponse response = responseMap.get(curIndex);
				// Moves the row cursor with step(-1) before the next() loop walks the rows.
				response.step(-1);
				ARResponse res=new ARResponse();
				// Sends one request per marked row, reusing the same request with its params
				// overwritten. res keeps the first failed call's result, or else the last call's,
				// and the toast reports that. If no row is marked, res stays a fresh ARResponse.
				boolean failed = false;
				while(response.next()){
					// Only rows whose column 3 mark is "1" are sent; column 2 carries the
					// permission id and column 0 the new checked value.
					if("1".equals(response.getValue(3))) {
						request.setParam("i_role_id", typeIds[curIndex]);
						request.setParam("i_permi_id", response.getValue(2));
						request.setParam("i_has_permi", response.getValue(0));
						request.setParam("i_company_id", CacheManager.getValue("i_company_id"));
						request.setParam("i_mod_user_id", CacheManager.getValue("i_user_id"));
						request.setFunctionNo(102083);
						ARResponse cur = ARCorrespond.add(IKRolePermiMod.this, request);
						if(!failed)
							res = cur;
						// Clears the mark once saved so a later save does not resend this row.
						if(cur.getErroNo()==0)
							response.update(response.row,3,"0");
						else
							failed = true;
					}
				}
				
				// No toast appears when nothing was toggled since the last fully successful save.
				// For example, with three marked rows where the second call fails, res holds that
				// failure, the toast reports it, and rows one and three lose their mark.
				if(hasChanged){
					if(res.getErroNo()==0)
						CJDialog.toast(IKRolePermiMod.this,"角色‘"+typeNames[curIndex]+"’保存成功。");
					else
						CJDialog.toast(IKRolePermiMod.this,"角色‘"+typeNames[curIndex]+"’保存失败："+res.getErrorMsg());
				}
				// Stays set after a failed call, so leaving still asks and a retry reports its result.
				hasChanged = failed;
			}
			return true;
		}
	};
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While edits are unsaved, back opens a prompt and is consumed instead of closing the
		// screen.
		if (keyCode == KeyEvent.KEYCODE_BACK && hasChanged) {
			ActivityUtil.showDialog(this,"角色‘"+typeNames[curIndex]+"’信息发生变化，你是否要出退。");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
		// Only this one request and result pair closes the screen; any other result is just
		// logged.
		if(requestCode == 999 &&resultCode == 101){
			finish();
		}
	}
}
