package com.eltalor.platform.sv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.buz.dic.InfoListTableStump;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHorizontalScrollView;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.CJMainHead;
import com.eltalor.platform.widget.CJSlideMenu;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.HomeTitleClick;
import com.eltalor.platform.widget.listener.LoadData;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.TreeSet;

public class IKSvHome extends AbsSubActivity {

	private CJMainHead infoHead;
	private CJList infoData;

	private ARResponse response;
	private String[] sFrom = { "category" };
	private int[] sTo = { R.id.title_txt };
	private String[] today = { "", "今天", "", "", "", "", "", "" };
	private String[] ago = { "", "之前", "", "", "", "", "", "" };

	boolean istoday = false;
	boolean isago = false;

	private CJHorizontalScrollView slidemenu;

	private int[] mTo;
	private String[] mFrom;
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	
	private String indexName;

	private SharedPreferences mPreferences;

	private static final String PREFERENCE_LISTSORT = "sort_list";

	private boolean isFrist;

	public static String[] items = new String[] { "视点", "要闻", "日历", "机构", "主力",
			"评级", "新股", "舆情", "行业", "公告", "新闻" };

	private int index = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置布局文件
		setContentView(R.layout.information);
		// 初始化变量
		findView();
		// 数据处理
		initData();
		// 设置监听，执行事件处理
		setListener();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConfigData.MESSAGETIPBROADCAST);
		registerReceiver(mMessageTipBroad, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageTipBroad);
	}

	private void findView() {
		// 初始化标题变量
		infoHead = (CJMainHead) findViewById(R.id.cjinfotitles);
		infoHead.setIcon();
		infoHead.setIconLocation(2 + 16);
		// 初始化热门选项卡变量
		slidemenu = (CJHorizontalScrollView) findViewById(R.id.slidemenu);

		infoData = (CJList) findViewById(R.id.cjinfoListView);
		// 初始化列表变量
		mTo = new int[] { R.id.circle_img, R.id.title_txt, R.id.date_txt,
				R.id.author_txt };
		mFrom = new String[] { "id", "title", "date", "coming" };
	}

	public void setListData() {
		mPreferences = getSharedPreferences(PREFERENCE_LISTSORT,
				Context.MODE_PRIVATE);

		isFrist = mPreferences.getBoolean("isFrist", true);

		if (!isFrist) {
			for (int i = 0; i < mPreferences.getAll().size() - 1; i++) {
				items[i] = mPreferences.getString("item" + i, "");
			}
		}

	}

	@Override
	protected void onResume() {

		setListData();
		for (int i = 0; i < items.length; i++) {
			if (indexName != null && indexName.equals(items[i])) {
				index = i;
			}
		}
		slidemenu.setData(items);
		slidemenu.setIndex(index);

		super.onResume();
		ActivityUtil.sendMessage(mHandler, 4);
	}

	private void initData() {

		setListData();
		slidemenu.setData(items);
		slidemenu.setIndex(index);
		infoData.setPaging(9, loadData);

	}

	LoadData loadData = new LoadData() {

		@Override
		public void load(int ItemCount) {
			ARResponse responseAddData = null;
			try {
				if (ItemCount == 9) {
					response = InfoListTableStump.getInfo(IKSvHome.this);

				} else if (ItemCount == 18) {
					responseAddData = InfoListTableStump.getInfo(IKSvHome.this);
				} else {
					responseAddData = InfoListTableStump.getInfo(IKSvHome.this);

				}

				response = ARResponseTool.getAppendResponse(response,
						responseAddData);

				for (int i = 0; i < response.getRowNum(); i++) {
					if (mSeparatorsSet.contains(i)) {
						continue;
					}
					response.step(i);
					// 判断当前数据属于于今天的
					if (StringUtil
							.StringToDate(response.getValue("date"), "yyyy-MM-dd")
							.compareTo(
									StringUtil.parseShortDate(DateUtil
											.returnCurrentDate())) > -1) {
						if (!istoday) {
							response = ARResponseTool.getInsertResponse(
									response, today, i);
							mSeparatorsSet.add(i);
							i += 1;
							istoday = true;
						}

					}

					response.step(i);
					// 判断当前数据属于于今天之前的
					if (StringUtil
							.StringToDate(response.getValue("date"), "yyyy-MM-dd")
							.before(
									StringUtil.parseShortDate(DateUtil
											.returnCurrentDate()))) {
						if (!isago) {
							response = ARResponseTool.getInsertResponse(
									response, ago, i);
							mSeparatorsSet.add(i);
							i += 1;
							isago = true;
							
						}
					}

				}

				if (infoData.getCJBaseAdapter() != null) {
					infoData.refresh(response);
				} else {
					infoData.setData(IKSvHome.this, response, null,
							R.layout.cj_info_listdata_item, mFrom, mTo,
							R.layout.cj_info_list_title_item, sFrom, sTo,
							mSeparatorsSet, true);

					infoData.setViewBinder(binder);
					infoData.setCJDeptItemClickListener(deptListener);
				}

			} catch (Exception e) {

			}
		}
	};

	ViewBinder binder = new ViewBinder() {

		@Override
		// 适配器绑定接口 data 传的是当前行的数据，view 是对应的控件, location 当前的行数
		public boolean setViewValue(View view, Object data, int location,
				String from) {
			boolean bln = false;

			if (from.equals("id")) {
				if (data.toString().equals("0")) {
					view.setVisibility(View.INVISIBLE);
					TextView tv = (TextView) ((View) view.getParent())
							.findViewById(R.id.title_txt);
					tv.setTextColor(getResources().getColor(R.color.huise));
				} else {
					view.setVisibility(View.VISIBLE);
					TextView tv = (TextView) ((View) view.getParent())
							.findViewById(R.id.title_txt);
					tv.setTextColor(getResources().getColor(R.color.white));

				}
				bln = true;
			}
			return bln;
		}
	};

	private CJDeptItemClickListener deptListener = new CJDeptItemClickListener() {

		@Override
		public void onClick(View v, int location) {
			response.step(location);
			response.update(location, 0, "0");
			infoData.getCJBaseAdapter().notifyDataSetChanged();
			ConfigData.ISONA = false;
			ConfigData.ONANINTERFACE = "com.eltalor.platform.CJMainActivityGroup";
			PlatformService.msgSelectIndex = location;
			String className = "com.eltalor.platform.CJInfoDetailActivity";
			Bundle bundle = new Bundle();
			bundle.putString("category", response.getValue("category"));
			bundle.putString("title", response.getValue("title"));
			bundle.putString("cotent", response.getValue("cotent"));
			bundle.putString("date", response.getValue("date"));
			bundle.putString("time", response.getValue("time"));
			ActivityUtil.startActivity(IKSvHome.this, className, bundle, false);
		}
	};

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 4:
				try {
					PlatformService.messageTotalCount = MsgManager
							.getMsgUnReadNumber(IKSvHome.this, CacheManager
									.getValue("i_user_id"));
					infoHead.setMessageCount(PlatformService.messageTotalCount);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}

	};

	/** 消息广播 */
	private BroadcastReceiver mMessageTipBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConfigData.MESSAGETIPBROADCAST)) {
				ActivityUtil.sendMessage(mHandler, 4);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	private void setListener() {
		// 头部事件监听
		infoHead.setOnClickListener(new HomeTitleClick() {
			public void publicClick(int index) {
				if (index == 0) {
				} else if (index == 1) {
					CJDialog.toast(IKSvHome.this, "进入设置");
				} else if (index == 2) {
					String className = ConfigData.PACKAGENAME
							+ ".MessageActivity";
					ConfigData.ONANINTERFACE = ConfigData.PACKAGENAME
							+ ".CJMainActivityGroup";
					ConfigData.ISONA = false;
					ActivityUtil.startActivity(IKSvHome.this, className, false);
				} else if (index == 3) {
					CJDialog.toast(IKSvHome.this, "进入搜索");
				}
			}
		});

		// 选项卡响应事件监听
		slidemenu.setOnItemCheckedListener(new CJSlideMenu.OnItemCheckedListener(){

			@Override
			public void onCheck(int checkIndex) {
				index = checkIndex;
				infoData.getCJBaseAdapter().notifyDataSetChanged();
			}});
		
		slidemenu.setButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				indexName = items[index];
				String className = ConfigData.PACKAGENAME
						+ ".CJTopicOrder";
				ActivityUtil.startActivity(IKSvHome.this, className,
						false);
			}
		});
	}
}
