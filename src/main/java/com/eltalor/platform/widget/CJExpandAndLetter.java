/*
 * Shows contacts as an expandable grouped list with a search header and an alphabet side bar for
 * the expanded group. setData stores the response and the layout mappings. initView sorts the
 * response into group and child lists and builds a CJExpandListBaseAdapter. It then picks
 * single-expand mode with the letter bar, or, while a keyword filter is active, expand-all mode
 * without it. Expanding a group rebuilds the letter index from its children's PINYIN field, and
 * touching a letter scrolls to the first child with that initial and flashes it in a window
 * overlay. The find button reloads data in a background Task, and keyword changes filter the
 * stored response.
 */
package com.eltalor.platform.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.adapter.CJExpandListBaseAdapter;
import com.eltalor.platform.adapter.CJExpandListTransformAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.LxrManager;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.SystemUtil;
import com.eltalor.platform.widget.listener.CJExpandChildClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class CJExpandAndLetter extends RelativeLayout {
	/**
	 * Hides the overlay; posted on handler with a delay after each letter touch.
	 */
	private OverlayThread overlayThread = new OverlayThread();
	private Handler handler = new Handler();
	private TextView overlay; // 对话框首字母textview
	/**
	 * Full, unfiltered data. Every filter starts from this, and Task replaces it on refresh.
	 */
	private ARResponse response;
	private CJExpandList pullListView;
	private LetterListView llv;
	private List<Map<String, String>> mGroupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();
	private Map<Integer, TreeSet<Integer>> mSeparatorsSet = new HashMap<Integer, TreeSet<Integer>>();	// 存储每个组中的分隔项
	/**
	 * Distinct initials of the expanded group, in order of first appearance; fed to the letter
	 * bar.
	 */
	private List<String> letterStrs = new ArrayList<String>();
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	/**
	 * True while a non-empty keyword filter is shown. It sends initView down the path without
	 * separators, into expand-all mode with a hidden letter bar, and disables the letter and
	 * separator handling in the listeners.
	 */
	private boolean isfind = false;
	/**
	 * True from construction and after setData, so the next keyword change, expected from
	 * cjFind.clean(), does not rebuild the list.
	 */
	private boolean isload = true;
	private String key = "name";//默认查询字段
	private String groupField;/*-查询字段-*/
	private String nameField;/*-展示字段-*/
	private String SeparatorStr;
	private int order;
	/**
	 * Chooses the request and the reload in Task: 1 and 2 pick two lookups and any other value
	 * picks the third. Only the separator overload of setData changes it.
	 */
	private int lxtType = 1;
	private int mHeaderLayout;
	private int mGroupLayout;
	private int[] mGroupTo;
	private String[] mGroupFrom;
	private int mChildLayout;
	private String[] mChildFrom;
	private int[] mChildTo;
	private int mSeparatorLayout;	// 分隔符布局资源
	private String[] mSeparatorFrom;
	private int[] mSeparatorTo;
	private LayoutInflater mInflater;
	private CJFind cjFind;
	private Context context;
	private ViewBinder binder;
	private CJExpandChildClickListener listener;
	/**
	 * Turned on by the separator overload of setData and never turned off, so later calls to the
	 * short setData keep separators.
	 */
	private boolean hasSeparator;
	private String[] taskSwitch = { "doRefresh" };

	public CJExpandAndLetter(Context context,AttributeSet attrs){
		super(context, attrs);
		this.context = context;
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mInflater.inflate(R.layout.cjexpandandletter, this);
		// The overlay is added to the window here, so onDestroy must be called to remove it.
		initOverlay();
		findViews();
		setListener();
	}
	
	void findViews(){
		pullListView = (CJExpandList) findViewById(R.id.expandlist);
		llv = (LetterListView) findViewById(R.id.llv);
		cjFind = new CJFind(context);
		// The search view is the list's first header, so it scrolls with the list.
		pullListView.addHeaderView(cjFind);
	}
	

	private void setListener() {

		pullListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Rebuilds the letter index for the group just opened. getExpandGroupIndex returns
				// -1 when no group is open, and the bar is then hidden.
				if(!isfind) {
					ShowContentsReady();
					String[] ss = new String[letterStrs.size()];
					for (int i = 0; i < letterStrs.size(); i++) {
						ss[i] = letterStrs.get(i);
					}
					llv.setData(ss);
					if (pullListView.getExpandGroupIndex() == -1) {
						llv.setVisibility(View.INVISIBLE);
					} else {
						llv.setVisibility(View.VISIBLE);
						llv.invalidate();
					}
				}
			}

		});
		pullListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			@Override
			public void onGroupCollapse(int groupPosition) {
				if(!isfind) {
					if (pullListView.getExpandGroupIndex() == -1) {
						llv.setVisibility(View.INVISIBLE);
					} else {
						llv.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		// 点击listview item触发事件
		pullListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				if(!isfind) {
					// Only the lowest separator position of each group (first() of its TreeSet)
					// goes to separatorClick. Every other child, and every child while filtering,
					// goes to itemClick. The listener must be set before any click.
					Iterator iter = mSeparatorsSet.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry entry = (Map.Entry) iter.next();
						int key = (Integer) entry.getKey();   
						int val = (Integer)((TreeSet)entry.getValue()).first();
						if (groupPosition==key && childPosition==val) {
							return listener.separatorClick(parent, v, groupPosition, childPosition, id);
						}
					}
				}
				return listener.itemClick(parent, v, groupPosition, childPosition, id);
			}
		});

		/**
		 * 首字母view监听
		 */
		llv.setOnTouchingLetterChangedListener(new LetterListViewListener());
		
		/**
		 * 查询按钮view监听
		 */
		cjFind.resetFindButton(R.drawable.cj_all_btn_search_refresh);
		cjFind.setFindClick(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Warns when the cache reports unsent task rows, but the reload still runs.
				int unSyn = CacheManager.getIntTempValue(IConfig.g_unsycn_task_num);
				if(unSyn > 0){
					CJDialog.toast(context,"您的任务车有"+unSyn+"条数据未提交数据，建议提交后，再从服务器刷新数据。");
				}
				ProgressDialogUtil.showProgressDialog(context, "", "数据加载中，请稍后...", ProgressDialog.STYLE_SPINNER);
				// The progress dialog opened above is dismissed in Task.onPostExecute.
				new Task().execute(taskSwitch[0]);
			}
		});

		/**
		 * 查询视图更改后设置查询的response
		 */
		cjFind.setKeyWordChangedListener(new CJFind.OnChangeListener() {
			@Override
			public void onChange(String keyWord) {
				// The first change after setData only clears isload. An empty keyword restores the
				// full response. Any other keyword filters the stored full response on the name,
				// zjzh and phone fields, so each keystroke filters from scratch rather than
				// narrowing the last result.
				if(isload) {
					isload = false;
				} else {
					if(keyWord.equals("")){
						isfind = false;
						initView(response);
						// initView replaces the adapter, so focus is put back on the search
						// header.
						cjFind.requestFocus();
					} else {
						isload = false;
						isfind = true;
						ARResponse respon = new ARResponse();
						
						String[] parmS = {"name","zjzh","phone"};
						respon = BZFunction.getFilterResponse(response, parmS, keyWord);
						initView(respon);
						cjFind.requestFocus(); 
					}
				}
			}
		});
	}
	
	/**
	 * Order matters: initView installs the adapter that ShowContentsReady reads, so the letter bar
	 * then receives the initials of whichever group initView expanded.
	 */
	public void setData(ARResponse response,
			String groupField,
			String nameField,
			int order,
			int expandedGroupLayout,
			int collapsedGroupLayout,
			String[] groupFrom,
			int[] groupTo,
			int childLayout, 
			String[] childFrom,
			int[] childTo,
			ViewBinder binder) {
		
		this.response = response;
		this.groupField = groupField;
		this.nameField = nameField;
		this.order = order;
		this.mHeaderLayout = expandedGroupLayout;
		this.mGroupLayout = collapsedGroupLayout;
		this.mGroupFrom = groupFrom;
		this.mGroupTo = groupTo;
		this.mChildLayout = childLayout;
		this.mChildFrom = childFrom;
		this.mChildTo = childTo;
		this.binder = binder;
		
		// Resetting the flags sends initView down the full separator path and makes the next
		// keyword change a no-op.
		isload = true;
		isfind = false;
		initView(this.response);
		cjFind.clean();
		this.ShowContentsReady();
		String[] ss = new String[letterStrs.size()];
		for (int i = 0; i < letterStrs.size(); i++) {
			ss[i] = letterStrs.get(i);
		}
		llv.setData(ss);
		llv.invalidate();	
	}

	// 带分隔项
	public void setData(int lxrType, ARResponse response, String groupField, String nameField, int order, 
			int expandedGroupLayout, int collapsedGroupLayout, String[] groupFrom, int[] groupTo, 
			int childLayout, String[] childFrom, int[] childTo, ViewBinder binder, int mSeparatorLayout,
			String[] mSeparatorFrom, int[] mSeparatorTo, String SeparatorStr) {
		// Separator fields are stored before delegating, because initView, called by the other
		// overload, reads hasSeparator and SeparatorStr.
		this.lxtType = lxrType;
		this.mSeparatorLayout = mSeparatorLayout;
		this.mSeparatorFrom = mSeparatorFrom;
		this.mSeparatorTo = mSeparatorTo;
		this.hasSeparator = true;
		this.SeparatorStr = SeparatorStr;
		this.setData(response, groupField, nameField, order, expandedGroupLayout, 
				collapsedGroupLayout, groupFrom, groupTo, childLayout, childFrom, childTo, binder);
	}
	
	/**
	 * Clears the three shared collections and refills them in place through the transform adapter,
	 * so the new adapter and mSeparatorsSet read the same lists.
	 */
	private void initView(ARResponse response){
		mGroupData.clear();
		mChildData.clear();
		mSeparatorsSet.clear();
		
		if(isfind){
			new CJExpandListTransformAdapter().getCJExpandDataAndSortByARResponse(
						context, 
						response,
						groupField,
						nameField,
						order,
						mGroupData,
						mGroupFrom,
						mChildData,
						mChildFrom);
		} else {
			new CJExpandListTransformAdapter().getCJExpandDataAndSortWithSeparatorsByARResponse(
					context, 
					response,
					groupField,
					nameField,
					order,
					mGroupData,
					mGroupFrom,
					mChildData,
					mChildFrom,
					mSeparatorsSet,
					SeparatorStr);
		}
		
		CJExpandListBaseAdapter adapter = new CJExpandListBaseAdapter(
				context, 
				pullListView,
				mGroupData, 
				mHeaderLayout,
				mGroupLayout,
				mGroupFrom,
				mGroupTo,
				mChildData,
				mChildLayout,
				mChildLayout,
				mChildFrom,
				mChildTo);
		adapter.setViewBinder(binder);
		
		// Separators are skipped while filtering, since that path leaves mSeparatorsSet empty.
		if (hasSeparator && !isfind) {
			adapter.setSeparators(mSeparatorLayout, mSeparatorFrom, 
				mSeparatorTo, mSeparatorsSet);
		}
		
		pullListView.setAdapter(adapter);
		// The header shows the row count of the response being displayed, whether filtered or
		// full.
		cjFind.setFindResult(response);
		
		if(isfind){
			pullListView.setSingleView(false);
			pullListView.setListExpandAll();
			llv.setVisibility(INVISIBLE);
		} else {
			pullListView.setSingleView(true);
			pullListView.setListExpand();
			llv.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnExpandListClickListener(CJExpandChildClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Assumes the list adapter is a CJExpandListBaseAdapter. Example with child PINYIN values an,
	 * ba, bo: letterStrs becomes A, B; alphaIndexer maps A to 0 and B to 1; sections is A, B,
	 * null, because only the first index of each run is filled. A later run of a letter already
	 * seen replaces its index. Children with null PINYIN are skipped.
	 */
	private void ShowContentsReady() {
		letterStrs.clear();
		int index = pullListView.getExpandGroupIndex();
		List<Map<String, String>> childlist = ((CJExpandListBaseAdapter) pullListView
				.getExpandableListAdapter()).getChildList(index);
		if (childlist == null) {
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[0];
		} else {
			alphaIndexer = new HashMap<String, Integer>();
			sections = new String[childlist.size()];
			for (int i = 0; i < childlist.size(); i++) {
				// 获取汉语拼音首字母
				String sort = childlist.get(i).get("PINYIN");
				if (sort != null) {
					String currentStr = getAlpha(sort);
					if (!letterStrs.contains(currentStr)) {
						letterStrs.add(currentStr);
					}
					// The first child is compared with a space, which getAlpha never returns for
					// non-null text, so the first child always starts a section. A child after one
					// with null PINYIN does too.
					String previewStr = (i - 1) >= 0 ? getAlpha(childlist.get(i - 1).get("PINYIN")) : " ";
					if (!previewStr.equals(currentStr)) {
						alphaIndexer.put(currentStr, i);
						sections[i] = currentStr;
					}
				}
			}
		}
	}

	// 初始化汉语拼音首字母弹出提示框
	private void initOverlay() {
		// Text size comes from a dimension resource in pixels, and the view starts hidden.
		overlay = new TextView(context);
		overlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.key_height));
		overlay.setTextColor(Color.parseColor("#3399ff"));

		overlay.setMinWidth(SystemUtil.dip2px(context, 90) );
		overlay.setGravity(android.view.Gravity.CENTER);
		overlay.setVisibility(INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// A failed addView is ignored, and the overlay then never appears.
		try {
			windowManager.addView(overlay, lp);
		} catch (Exception e) {
		}

	}

	// 获取汉语拼音首字母
	private String getAlpha(String text) {
		String s = "";
		if (text == null) {
			s = " ";
		} else if (text.trim().length() == 0) {
			s = "#";
		} else {
			text = text.trim();
			char c = text.substring(0, 1).charAt(0);
			// 正则表达式判断首字母是否是英文字母
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			if (pattern.matcher(c + "").matches()) {
				s = (c + "").toUpperCase();
			} else {
				s = "#";
			}
		}
		return s;
	}

	/**
	 * Removes the overlay added in initOverlay; call once when the host is torn down.
	 */
	public void onDestroy() {
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.removeView(overlay);
	}

	/**
	 * 主要用来显示滚动条中间悬浮字符
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(GONE);
		}
	}

	/**
	 * Runs the refresh off the UI thread and reassigns response there. onPostExecute only
	 * dismisses the progress dialog.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();
		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			// lxtType decides which of three page requests is posted and which cached list
			// replaces response.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				if (lxtType == 1){
					ARRequest request = RequestUtil.getFilterPageRequest(203009, -1L, 0, IConfig.getOffLinePerNum(), "");
					BZFunction.refreshPost(context, request);
					response = LxrManager.getClient(context);					
				} else if (lxtType == 2){
					ARRequest request = RequestUtil.getFilterPageRequest(202012, -1L, 0, IConfig.getOffLinePerNum(), "");
					BZFunction.refreshPost(context, request);
					response = LxrManager.getVendor(context);
				} else {
					ARRequest request = RequestUtil.getFilterPageRequest(102066, -1L, 0, IConfig.getOffLinePerNum(),"");
					BZFunction.refreshPost(context, request);
					response = LxrManager.getUser(context);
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
				
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {

			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * 名称：LetterListViewListener.java 描述：字母点击监听
	 */
	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener {

		@Override
		public void onTouchingLetterChanged(final String s) {
			// Does nothing when no group is expanded or the letter is not in the index. Otherwise
			// the expanded group scrolls to that child, and the letter shown comes from sections
			// at the same index.
			if (pullListView.getExpandGroupIndex() < 0) {
			} else if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				pullListView.setSelectionFromHead(pullListView.getExpandGroupIndex(), position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Cancelling the pending hide first restarts the timer when letters change
				// quickly.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}
}
