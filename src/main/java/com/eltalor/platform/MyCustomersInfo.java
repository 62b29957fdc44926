/*
 * Shows one contact's details on a four-tab screen: contact info, account info, service log and
 * consumption record. onCreate reads the contact from the intent extras and caches its id.
 * findView then wires the widgets and either jumps to the last tab or starts loading the contact
 * info. Each tab switch or bottom-menu action starts a new MyTask: doInBackground fetches or logs
 * data by a string kind, and onPostExecute fills the matching views on the UI thread. Results pass
 * between the two phases through activity fields shared by all tasks, and myHandler chains
 * follow-up steps such as the service-log load, dismissing the dialog and the offline toast.
 */
package com.eltalor.platform;

import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.adapter.CJCustomersInfoAdapter;
import com.eltalor.platform.adapter.CJExpandListBaseAdapter;
import com.eltalor.platform.adapter.CJExpandListTransformAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MyCustomerManager;
import com.eltalor.platform.buz.dic.PersonalInformationTableStump;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ActivityTools;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJButtomMenu;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJExpandList;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow_;
import com.eltalor.platform.widget.CJSlider;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.CJViewWall;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.SliderChange;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 我的客户信息
 */
public class MyCustomersInfo extends CJActivity {

	private CJExpandList pullListView;
	private TextView mOne, mTwo,mFour,mFive,mXj,mZqsz,mThree;
	private CJViewWall customer_info_layout3;
	private CJButtomMenu btnMenu;
	private ListView jcxxList;// 候检查询

	private CJToolBar cjToolBar;
	private CJHead cjcustomersback;

	CJSlider cjSlider;
	private CJRow_ cjrowgroup; // 基本信息填充

	private CJRow_ rwCjRow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cj_customers_info);
		Bundle bu = this.getIntent().getExtras();
		// Set before any click, because the toolbar handler serializes this same listParam into
		// the vendor top-up screen.
		listParam.setAddFunNo(202015);
		if (bu != null) {
			dhhm = bu.getString("dhhm");
			zjzh = bu.getString("zjzh");
			state = bu.getString("state");
			parState = bu.getString("parState");
			name = bu.getString("name");
			flag = bu.getString("flag");

			// The string concatenation turns a missing "userId" extra into the text "null" rather
			// than a null reference, and trim() drops surrounding whitespace.
			categoryId = ""+ bu.getString("userId");
			categoryId = categoryId.trim();
			// flag must be present whenever extras exist, since equals is called on it directly.
			// "1" caches the id under i_client_id, "2" under i_vendor_id, and anything else under
			// default_user_id.
			if (flag.equals("1")) {
				CacheManager.setTempValue("i_client_id", categoryId);
			} else if (flag.equals("2")) {
				CacheManager.setTempValue("i_vendor_id", categoryId);
			} else {
				CacheManager.setTempValue("default_user_id", categoryId);
			}
			khbh = bu.getString("khbh");
			// The account number falls back to khbh when the "zjzh" extra is missing or empty.
			if (zjzh == null || zjzh.equals("")) {
				zjzh = khbh;
			}
		}
		CJLog.d("传过来的数据是--------dhhm>" + dhhm + "--------zjzj>"
				+ zjzh + "------state>" + state + "----parState>"
				+ parState + "--name->" + name + " ==flag>" + flag
				+ "=====khbh>" + khbh + "-----categoryId>" + categoryId);
		// findView must run first: it assigns cjSlider, btnMenu, pullListView and the views array,
		// which setListener dereferences.
		findView();
		setListener();
	}

	private String khbh;
	private String  dhhm="";
	private String zjzh="";
	private String state="";
	private String flag="";
	private String parState="";
	private String name="";
	private String categoryId="";
	/**
	 * Tab titles. The position of each title is the index passed to the slider's onChange and
	 * matches the order of the views array.
	 */
	private String[]sliderDatas={"联系资料","账户信息","服务流水","消费记录"};
	/**
	 * Parallel to cashType and indexed by the toolbar button index. For example, button 1 gives
	 * title "货款提现" and mod function 12.
	 */
	String  btName[]=new String[]{"预存货款","货款提现","赠送货款"};
	int  cashType[]=new int[]{11,12,13};
	/**
	 * A single instance reused across clicks: title, modFunNo and flag are overwritten on every
	 * toolbar press.
	 */
	private ListParam listParam=new ListParam();
	private void findView() {
		cjSlider = (CJSlider) findViewById(R.id.cjslider);
		cjSlider.setData(sliderDatas);
		if("3".equals(flag)){
			ActivityTools.setViewState(cjSlider, true);
		}
		// Filled in the same order as sliderDatas, and must be filled before setListener hands the
		// array to SliderChange.
		views[0] = findViewById(R.id.jbxx);
		views[1] = findViewById(R.id.ccxx);
		views[2] = findViewById(R.id.jcxx);
		views[3] = findViewById(R.id.mot);
		mOne=(TextView)this.findViewById(R.id.mOne);
		mTwo=(TextView)this.findViewById(R.id.mTwo);
		mFour=(TextView)this.findViewById(R.id.mFour);
		mFive=(TextView)this.findViewById(R.id.mFive);
		
		customer_info_layout3=(CJViewWall)findViewById(R.id.customer_info_layout3);
		mXj=(TextView)this.findViewById(R.id.mXj);
		mZqsz=(TextView)this.findViewById(R.id.mZqsz);
		mThree=(TextView)this.findViewById(R.id.mThree);

		cjToolBar = (CJToolBar) findViewById(R.id.submitBtn);
		cjToolBar.setOnClickListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				
				// Clients (flag "1") go to AddMoney with id and name. Anyone else gets the
				// button's title and cash type, e.g. index 2 gives "赠送货款" and 13, and
				// AddMoneyVendor is started for a result with request code 9.
				if("1".equals(flag)){
					Bundle bundle=new Bundle();
					bundle.putSerializable("i_client_id", categoryId);
					bundle.putSerializable("i_client_name", name);
					ActivityUtil.startActivity(MyCustomersInfo.this, ConfigData.PACKAGENAME+".om.AddMoney", bundle,false);
				}else{
					listParam.setTitle(btName[index]);
					listParam.setModFunNo(cashType[index]);
					listParam.setFlag(StringUtil.parseLong(categoryId));
					Bundle boundle=new Bundle();
					boundle.putSerializable("listParam", listParam);
					ActivityUtil.startActivityForResult(MyCustomersInfo.this, ConfigData.PACKAGENAME+".om.AddMoneyVendor", false,boundle,9);
				}
				return true;
			
		}});

		cjcustomersback = (CJHead) findViewById(R.id.cjcustomersback);
		cjcustomersback.setTitle(name);
		btnMenu = (CJButtomMenu) findViewById(R.id.btnMenu);
		cjrowgroup = (CJRow_) findViewById(R.id.cjrow);
		jcxxList = (ListView) findViewById(R.id.jcxxList);
		pullListView = (CJExpandList) findViewById(R.id.expandlist);

		// Layout and key mapping for the account-detail expandable list, used when a "ccxx" task
		// finishes. The five child ids pair with the five mChildFrom keys, and the four separator
		// keys pair with four column ids.
		mHeaderLayout = R.layout.cjexpandpersonalinfogroupheader;
		mGroupLayout = R.layout.cjexpandpersonalinfogroup;
		mGroupFrom = new String[] { "GROUP" };
		mGroupTo = new int[] { R.id.groupto };
		mChildLayout = R.layout.cjexpandpersonalinfoitem2;
		mChildTo = new int[] { R.id.col1, R.id.col2,R.id.col3, R.id.col4, R.id.col5 };
		mSeparatorLayout = R.layout.cjexpandpersonalinfo_separator;
		mSeparatorFrom = new String[] { "NAME", "ZF", "XJ" ,"RZD"};
		mSeparatorTo = new int[] { R.id.col1, R.id.col2, R.id.col3 ,R.id.col4};

		// With parState "1" and a network connection, the screen checks tab 3 and posts message 3,
		// which chains to 2 and then 4 to dismiss the dialog. Otherwise it loads the contact info.
		// When offline, either path posts 10 to show the network toast.
		if (parState.equals("1")) {
			if (NetStatusUtil.isOnline(this)) {
				cjSlider.checkItem(3);
				ActivityUtil.sendMessage(myHandler, 3);
			} else {
				ActivityUtil.sendMessage(myHandler, 10);
			}
		} else {
			if (NetStatusUtil.isOnline(this)) {
				MyTask mTask = new MyTask();
				if (mTask.getStatus() == Status.RUNNING) {
					mTask.cancel(true); // 如果 Task 还在运行，则先取消它
				} else {
					mTask.execute("jbxx");
				}
			} else {
				ActivityUtil.sendMessage(myHandler, 10);
			}

		}
		cjcustomersback.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				MyCustomersInfo.this.finish();
				return true;
			}
		});
	}

	@SuppressWarnings("unchecked")
	private void setAdapter(ARResponse response) {
		adapter = new CJCustomersInfoAdapter(this, response);
		jcxxList.setAdapter(adapter);
	}

	/**
	 * Written by the "jbxx" background step and read by its onPostExecute to lay out the contact
	 * rows.
	 */
	private Table table = null;

	/**
	 * Starts empty, so tab 0 only refetches while getRowNum() is not positive.
	 */
	private ARResponse arResponseJbxx = new ARResponse();
	private String khxm = "";

	private String[] mGroupFrom;
	private int[] mGroupTo;
	private String[] mChildFrom={"add_date","add_time","i_money","i_present_money","i_add_user"};
	private int[] mChildTo;
	private String[] mSeparatorFrom;
	private int[] mSeparatorTo;
	/**
	 * mSeparatorsSet, mGroupData and mChildData are filled together by
	 * CJExpandListTransformAdapter and cleared together before each account reload.
	 */
	private Map<Integer, TreeSet<Integer>> mSeparatorsSet = new HashMap<Integer, TreeSet<Integer>>();
	private List<Map<String, String>> mGroupData = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> mChildData = new ArrayList<List<Map<String, String>>>();
	private int mGroupLayout;
	private int mChildLayout;
	private int mHeaderLayout;
	private int mSeparatorLayout;

	private void setListener() {
		pullListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition, long id) {
						// Returning false leaves the click unconsumed, so ExpandableListView keeps
						// its default handling.
						return false;
					}
				});

		cjSlider.setSliderChange(new SliderChange(views) {

			@Override
			public void onChange(int index) {
				// Tab 0 fetches contact info only once it is missing. Tab 1 refetches the account
				// every time. Tab 2 shows the last service log at once and then posts 1 to fetch a
				// fresh one. Tab 3 starts a "jihua" task without a network check.
				if (index == 0) {
					if (NetStatusUtil.isOnline(MyCustomersInfo.this)) {
						if (arResponseJbxx.getRowNum() <= 0) {
							MyTask mTask = new MyTask();
							if (mTask.getStatus() == Status.RUNNING) {
								mTask.cancel(true); // 如果 Task 还在运行，则先取消它
							} else {
								mTask.execute("jbxx");
							}
						}
					} else {
						ActivityUtil.sendMessage(myHandler, 10);
					}
				} else if (index == 1) {
					if (NetStatusUtil.isOnline(MyCustomersInfo.this)) {
						MyTask mTask = new MyTask();
						if (mTask.getStatus() == Status.RUNNING) {
							mTask.cancel(true); // 如果 Task 还在运行，则先取消它
						} else {
							mTask.execute("ccxx");
						}
					} else {
						ActivityUtil.sendMessage(myHandler, 10);
					}
				} else if (index == 2) {// jcxx候检查询
					if (arResponseJcxx != null) {
						setAdapter(arResponseJcxx);
					}
					ActivityUtil.sendMessage(myHandler, 1);
				} else if (index == 3) {
					clCount = 0;
					MyTask mTask = new MyTask();
					if (mTask.getStatus() == Status.RUNNING) {
						mTask.cancel(true); // 如果 Task 还在运行，则先取消它
					} else {
						mTask.execute("jihua");
					}
				}
			}
		});
		btnMenu.setOnBackListener(new ButtonClick() {

			@Override
			public boolean onClick(int index) {
				// Each menu action also starts a task that writes an entry for the action to the
				// service log.
				if (index == 0) {// 电话
					ActivityUtil.callPhone(MyCustomersInfo.this, dhhm);
					MyTask mTask = new MyTask();
					mTask.execute("phone");
				} else if (index == 1) {// 会话
					Bundle bundle = new Bundle();
					Msg msg = new Msg();
					msg.setCategoryId(categoryId);
					bundle.putSerializable("info", msg);
					msg.setTypeName(name);
					ActivityUtil.startActivity(MyCustomersInfo.this,
							ConfigData.PACKAGENAME + ".MessageDetail", bundle,
							false);
					MyTask mTask = new MyTask();
					mTask.execute("hh");
					// The reminder toast about recipients lacking the app appears for every flag
					// except "3".
					if (!flag.equals("3")) {
						CJDialog.toast(MyCustomersInfo.this,
								"本平台正在推广中，您的客户和供应商，可能因为没有安装本软件，所以收不到消息。");
					}

				} else if (index == 2) {// 短信
					ActivityUtil.sendMsg(MyCustomersInfo.this, dhhm, "");
					MyTask mTask = new MyTask();
					mTask.execute("message");
				}
				return false;
			}
		});
	}

	/**
	 * Account detail rows, written by the "ccxx" background step and read in onPostExecute to
	 * build the expandable list.
	 */
	private ARResponse responseCCXXBottmOne;
	CJCustomersInfoAdapter adapter = null;
	/**
	 * Replaced by each "jcxx" task. Because it starts empty, tab 2 binds an empty adapter until
	 * the first fetch finishes.
	 */
	ARResponse arResponseJcxx = new ARResponse();

	/**
	 * 存放视图的数组
	 */
	private View[] views = new View[4];

	/**
	 * 异步任务--获得后台数据，并刷新界面
	 */
	class MyTask extends AsyncTask<String, String, String> {
		/**
		 * Per-task account summary. Only its first row is read in onPostExecute.
		 */
		ARResponse responsesCCXX = new ARResponse();
		/**
		 * Captured when the task is constructed, not when it runs. It becomes the timestamp of any
		 * logged phone, chat or SMS action.
		 */
		String currentTime = DateUtil.getCurrentTime("yyyy-MM-dd HH:mm");
		String phone;
		String taskPar;

		public MyTask() {
		}

		public MyTask(String phoneNum) {
			phone = phoneNum;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressDialogUtil.showProgressDialog(MyCustomersInfo.this, "",
					getString(R.string.cj_processed), 0);
		}

		@Override
		protected String doInBackground(String... params) {
			// The task kind is kept in the per-task field taskPar and also copied to the shared
			// static ConfigData.TASKPAR. onPostExecute branches on this task's own taskPar.
			taskPar = params[0];
			ConfigData.TASKPAR = taskPar;
			try {
				// Fetches the service log for the logged-in user (cached i_user_id) and this
				// contact.
				if (ConfigData.TASKPAR.equals("jcxx")) {
					arResponseJcxx = MyCustomerManager.getJCXX(
							MyCustomersInfo.this,
							CacheManager.getValue("i_user_id"),
							categoryId);
 
				} else if (ConfigData.TASKPAR.equals("ccxx")) {
					ARRequest request3 = new ARRequest();
					request3.setParam("v_khbh", khbh);
					// Two posts with the same filter arguments: function 203003 with the count
					// from IConfig.getOnLinePerNum() gives the summary, and function 203006 with
					// count 100 gives the detail rows.
					ARRequest request2 = RequestUtil.getFilterPageRequest(
							203003,
							StringUtil.parseInt(categoryId), 0,
							IConfig.getOnLinePerNum(), flag);
					responsesCCXX = BZFunction.realPost(
							MyCustomersInfo.this, request2);
					request2=RequestUtil.getFilterPageRequest(203006, StringUtil.parseInt(categoryId), 0, 100, flag);
					responseCCXXBottmOne = BZFunction.realPost(
							MyCustomersInfo.this, request2);
				} else if (ConfigData.TASKPAR.equals("jbxx")) {
					// Six display slots default to "暂无数据". The first contact in the list whose
					// userId equals categoryId fills slots 0, 1, 2, 4 and 5, and slot 3 always
					// keeps the default. With no match, all six stay default.
					Table emptyTable  = new Table();
						table = PersonalInformationTableStump
								.otherTableOneYg(emptyTable);
						String[] valueList1 = new String[] { "暂无数据", "暂无数据",
								"暂无数据", "暂无数据", "暂无数据", "暂无数据" };

						// The contact list type is taken from flag parsed as an int.
						ARResponse responseBean=BZFunction.getLxrList(MyCustomersInfo.this,
								StringUtil.parseInt(flag));
						while(responseBean.next()){
							if(categoryId.equals(responseBean.getValue("userId"))){
								valueList1[0] =responseBean.getValue("name");
								valueList1[1] =responseBean.getValue("phone");
								valueList1[2] =responseBean.getValue("homePhone");
								valueList1[4] = responseBean.getValue("email");
								valueList1[5] = responseBean.getValue("location");
								break;
							}
						}
						// Replaces the shared response. Its cursor starts before the first row,
						// which onPostExecute relies on.
						arResponseJbxx = MyCustomerManager.getOtherResponseYg(valueList1);

						return null;
					
				} else if (ConfigData.TASKPAR.equals("phone")) {
					// mtime,isys_content_id,iuser_id,iclient_id
					MyCustomerManager.insertJCXX(MyCustomersInfo.this,
							new String[] { currentTime, "打电话",
									CacheManager.getValue("i_user_id"),
									categoryId });

				} else if (ConfigData.TASKPAR.equals("hh")) {
					MyCustomerManager.insertJCXX(MyCustomersInfo.this,
							new String[] { currentTime, "发起会话",
									CacheManager.getValue("i_user_id"),
									categoryId });

				} else if (ConfigData.TASKPAR.equals("message")) {
					MyCustomerManager.insertJCXX(MyCustomersInfo.this,
							new String[] { currentTime, "发短信",
									CacheManager.getValue("i_user_id"),
									categoryId });
				} else if (ConfigData.TASKPAR.equals("jihua")) {
					
				}
			} catch (Exception e) {
				// Any failure is only printed, so onPostExecute still runs with whatever the
				// shared fields hold.
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {

				// Branches on this task's own kind, not the static copy, which a later task may
				// already have overwritten.
				if (taskPar.equals("jcxx")) {
					setAdapter(arResponseJcxx);
				} else if (taskPar.equals("ccxx")) {
					String i_client_id_ = "";//账户名称
					String i_money = "";//账户余额
					String i_present_money = "";//赠送金额
					String i_score = "";//消费金额
					
					// If the summary has no rows, the four labels show their prefixes with empty
					// values.
					if(responsesCCXX.next()){
						i_client_id_ = responsesCCXX.getValue("i_client_id_");
						responsesCCXX.getValue("i_mod_time");
						i_money = responsesCCXX.getValue("i_money");
						i_present_money = responsesCCXX.getValue("i_present_money");
						i_score = responsesCCXX.getValue("i_score");
					}
					
					mOne.setText("账户名称："+i_client_id_);
					mTwo.setText("账户余额:￥"+i_money);
					mFour.setText("赠送金额:￥"+i_present_money);
					mFive.setText("消费总额:￥"+i_score);
					
					// Cleared before the refill so repeated visits to tab 1 do not append
					// duplicate groups.
					mSeparatorsSet.clear();
					mChildData.clear();
					mGroupData.clear();
					// Column headers for top-ups. Vendors (flag "2") get the operation-based
					// headers instead.
					String gupiao[] = { "充值时间", "充值金额", "赠送金额","操作员工" };
					if("2".equals(flag)){
						gupiao = new String[] { "操作时间", "操作金额", "操作方式","操作员工" };
					}
					new CJExpandListTransformAdapter().getCJExpandDataByARResponse(
							responseCCXXBottmOne, "GROUP",
							-1,
							mGroupData, mGroupFrom, mChildData, mChildFrom,
							mSeparatorsSet, mSeparatorFrom,gupiao);

					// 修改数据之后，重新加载数据
					CJExpandListBaseAdapter adapter = new CJExpandListBaseAdapter(
							MyCustomersInfo.this, pullListView, mGroupData,
							mHeaderLayout, mGroupLayout, mGroupFrom, mGroupTo,
							mChildData, mChildLayout,mChildLayout, mChildFrom,
							mChildTo);
					adapter.setSeparators(mSeparatorLayout, mSeparatorFrom,
							mSeparatorTo, mSeparatorsSet);
					// Clients get a single "客户充值" button, whose index 0 leads to the AddMoney
					// path. Everyone else gets the three btName buttons matching cashType.
					if("1".equals(flag)){
						cjToolBar.setBtnNames(new String[]{"客户充值"});//只针对客户  flag  为1
					}else{
						cjToolBar.setBtnNames(btName);	
					}
					pullListView.setAdapter(adapter);
					// Expands every group so all detail rows are visible without tapping.
					pullListView.setListExpandAll();
					
				} else if (taskPar.equals("jbxx")) {
					// Rows are bound only when the response has at least one row, and next() moves
					// to that first row.
					if (arResponseJbxx != null) {
						if (arResponseJbxx.next()) {
							cjrowgroup.setData(MyCustomersInfo.this, table,
									arResponseJbxx,
									R.layout.cjrowpersonalinformationitem,
									new int[] { R.id.personalItem,
											R.id.personalItem_detail });
							cjrowgroup.setFocusable(false);
							cjrowgroup.setFocusableInTouchMode(false);
						}
					}
					cjrowgroup.setViewBinder(new ViewBinder() {
						@Override
						public boolean setViewValue(View view, Object data,
								int position, String from) {
							// The "name" row's detail text gets a pixel size from the fontSize
							// dimension, and the "address" row's detail may wrap over several
							// lines.
							if (from.equals("name")) {
								TextView name = (TextView) view
										.findViewById(R.id.personalItem_detail);
								name.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
										.getDimensionPixelSize(R.dimen.fontSize));
								return true;
							} else if (from.equals("address")) {
								TextView name = (TextView) view
										.findViewById(R.id.personalItem_detail);
								name.setSingleLine(false);
								return true;
							}

							return false;
						}
					});
				} else if (taskPar.equals("jihua")) {
				} 
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				ProgressDialogUtil.dismissProgressDialog();
			}
		}
	}

	/**
	 * Created during activity construction on the UI thread, so messages are handled on the main
	 * looper. Message 1 loads the service log, 3 posts 2, 2 has the executor post 4, 4 dismisses
	 * the progress dialog, and 10 shows the network toast.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 候检查询
				MyTask mTask = new MyTask();
				if (mTask.getStatus() == Status.RUNNING) {
					mTask.cancel(true); // 如果 Task 还在运行，则先取消它
				} else {
					mTask.execute("jcxx");
				}
				break;
			case 2:
				// After onDestroy the executor is shut down and would reject new work, so message
				// 2 is dropped instead of submitted.
				if (executorService.isShutdown()) {
					break;
				}
				executorService.submit(new Runnable() {
					public void run() {
						ActivityUtil.sendMessage(myHandler, 4);
					}
				});
				break;
			case 3:
				ActivityUtil.sendMessage(myHandler, 2);
				break;
			case 4:
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 10:
				CJDialog.toast(MyCustomersInfo.this,
						getString(R.string.check_network));
				break;
			default:
				break;
			}
		}
	};

	private int clCount = 0;

	/**
	 * A single worker thread, so submitted runnables run one at a time in submit order.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the worker. Message 2 checks isShutdown before submitting.
		executorService.shutdown();
	}
}
