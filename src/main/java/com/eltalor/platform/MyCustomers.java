/*
 * Shows a grouped contact list of one of three kinds (customers, suppliers or staff), picked with
 * the header buttons. Each pick sets flag and state and posts message 4 to mHandler. That shows a
 * progress dialog and posts 55, which checks menu rights for flags "1" and "2" and then posts 1, 2
 * or 3. Those cases fetch data on the thread pool, store it in lxrClient, lxrVendor or lxrUser,
 * and post 21, 22 or 23 to bind it into expletlayout and dismiss the dialog. binder stores each
 * row's phone, zjzh, userId and name as view tags, which listener and itemClick read back.
 */
package com.eltalor.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MyCustomerManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJCustomersHead;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJExpandAndLetter;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJExpandChildClickListener;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyCustomers extends CJActivity
{
	
	/** 头部标题 */
	private CJCustomersHead	mainHead;
	
	/**
	 * Set to "1" only by the staff button and "0" by the others; it is passed on to
	 * MyCustomersInfo under the key "state".
	 */
	private String state = "0";
	
	/**
	 * Set in findView; onDestroy checks it for null because setup may have failed before it was
	 * assigned.
	 */
	private CJExpandAndLetter expletlayout;
	
	private int mHeaderLayout;
	private int mGroupLayout;
	private int mSeparatorLayout;
	
	private String[] mGroupFrom;
	private String[] mSeparatorFrom;
	private String[] mChildFrom;
	
	private int[] mGroupTo;
	private int[] mSeparatorTo;
	private int[] mChildTo;
	
	/**
	 * The three responses are written by pool threads and read by handler cases 21 to 23, one
	 * field per list kind.
	 */
	private ARResponse lxrClient = new ARResponse();
	
	private ARResponse lxrUser = new ARResponse();
	
	private ARResponse lxrVendor = new ARResponse();
	
	/**
	 * Which list is shown: "1" customers (the default), "2" suppliers, "3" staff; read by case 55,
	 * separatorClick, binder and listener.
	 */
	private String flag = "1";
	
	/**
	 * Up to six fetches can run at once when the user switches lists quickly; each posts its own
	 * display message, so the fetch that finishes last decides what is shown.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(6);
	
	protected void onCreate(Bundle savedInstanceState){
		try
		{
				super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.cj_mycustomers);
			// ygbh must be read before any fetch, because the fetch cases pass it as the user id.
			ygbh = CacheManager.getValue("ygbh");
			// findView must run before setListener, which registers listeners on the views it
			// finds.
			findView();
			setListener();
			// Starts the first load with the default flag "1", so customers are shown first; any
			// exception in setup ends the screen with a toast.
			ActivityUtil.sendMessage(mHandler, 4, 1000L);
		}
		catch(Exception e){
			CJDialog.toast(this, "你的手机版本太低，不支持此功能。");
			finish();
			e.printStackTrace();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
	}
	
	@Override
	public void onPause(){
		super.onPause();
	}
	
	private void findView()
	{
		mainHead = (CJCustomersHead)findViewById(R.id.cjcustomer);
		mainHead.hidemSearch();
		expletlayout = (CJExpandAndLetter)findViewById(R.id.reMessageAll);
		mHeaderLayout = R.layout.cjexpandpersonalinfogroupheader;
		mGroupLayout = R.layout.cjexpandpersonalinfogroup; 
		
		mGroupFrom = new String[] {"groups" };
		
		mGroupTo = new int[] { R.id.groupto };
		
		// Keys pair by index with mChildTo ids; "phone", "zjzh" and "userId" are handled by
		// binder, which only uses the given view to reach its parent row.
		mChildFrom = new String[]{"sex", "name","phone","zjzh","userId","name"};
		
		mChildTo = new int[] {R.id.cjlistexpandpic, R.id.cjlistexpandname,R.id.cjlistexpandname,R.id.cjlistexpandpic,R.id.cjlistexpandpic,R.id.cjlistexpandpic};
		mSeparatorLayout = R.layout.cjexpandandletteritem2;
		
		mSeparatorFrom = new String[] {"name" };
		
		mSeparatorTo = new int[] { R.id.inserttxt };
	}
	
	private void setListener() {
		// Button 0 is customers, 1 suppliers, 2 staff. For button 1 the message is posted before
		// flag changes, but the handler runs it only after this callback returns, so case 55 still
		// sees "2".
		mainHead.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int buttonIndex) {
				if(buttonIndex == 0){
					state = "0";
					flag = "1";
					ActivityUtil.sendMessage(mHandler, 4);
		   		} else if(buttonIndex == 1){
		   			state = "0";
		   			ActivityUtil.sendMessage(mHandler, 4);
		   			flag = "2";
		   		} else if(buttonIndex == 2){
		   			state = "1";
		   			flag = "3";
		   			ActivityUtil.sendMessage(mHandler, 4);
		   		}
				return false;
			}
		});
		
		
		expletlayout.setOnExpandListClickListener(new CJExpandChildClickListener()
		{
			
			/*
			 * 子组件点击事件 i:父节点索引 j:组件索引
			 */
			@Override
			public boolean itemClick(ExpandableListView parent, View v, int i, int j, long id)
			{
				// The tags are set by binder when the row is bound; a missing tag makes toString
				// throw here.
				View itemVis = v.findViewById(R.id.cjlistexpandtel);
				View nameVis = v.findViewById(R.id.cjlistexpandmessage);
				Bundle bundle = new Bundle();
				
				bundle.putString( "dhhm", itemVis.getTag(R.id.tag_first ).toString( ) );
				
				bundle.putString( "zjzh", itemVis.getTag(R.id.tag_second ).toString( ) );
				bundle.putString( "flag",flag );
				
				bundle.putString("state",state);
				String parState = "0";
				
				bundle.putString("parState",parState);
				
				bundle.putString("name", nameVis.getTag(R.id.tag_four ).toString( ) );
				
				// "khbh" reuses the zjzh tag, so it always equals the "zjzh" value.
				bundle.putString( "khbh", itemVis.getTag(R.id.tag_second ).toString( ) );
				
				bundle.putString("userId", nameVis.getTag(R.id.tag_third ).toString( ) );
				
				CJLog.print("发送给--->"+nameVis.getTag(R.id.tag_third ).toString( ));
				ActivityUtil.startActivity(MyCustomers.this, ConfigData.PACKAGENAME + ".MyCustomersInfo", bundle, false);
				
				return true;
			}
			
			@Override
			public boolean separatorClick(ExpandableListView parent, View v,
					int iIndex, int jIndex, long id) {
				// The function numbers and title depend on flag, and InfoAdd is started for a
				// result with request code 9. For example, flag "2" uses add 202010, modify
				// 202011, query 202012 and the title 供应商信息.
				Bundle boundle = new Bundle();
				ListParam listParam = new ListParam();
				boundle.putSerializable("listParam", listParam);
				if (flag.equals("1")) 
				{
					listParam.setAddFunNo(203007);
					listParam.setModFunNo(203008);
					listParam.setQryFunNo(203009);
					listParam.setTitle("客户信息");
				}
				else if (flag.equals("2"))
				{
					listParam.setAddFunNo(202010);
					listParam.setModFunNo(202011);
					listParam.setQryFunNo(202012);
					listParam.setTitle("供应商信息");
				}
				else 
				{
					listParam.setAddFunNo(102064);
					listParam.setModFunNo(102065);
					listParam.setQryFunNo(102066);
					listParam.setTitle("员工信息");
				}
				ActivityUtil.startActivityForResult(MyCustomers.this,ConfigData.PACKAGENAME + ".iking.InfoAdd" ,false, boundle, 9);
				
				return true;
			}
		});
	}
	
	/** 执行的线程 */
	Handler mHandler = new Handler(){
		// Codes 1-3 and 11-13 fetch on the pool, 21-23 bind results, 4 starts a load and 55 checks
		// rights; binding runs here because only this thread may touch the views.
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:// 获取我的流水客户数据
				executorService.submit(new Runnable()
				{

					@Override
					public void run() {
						// The type argument 1, 2 or 3 matches the flag value of the list being
						// loaded.
						lxrClient = BZFunction.getLxrList(MyCustomers.this , 1);
						ActivityUtil.sendMessage(mHandler, 21);
					}
					
				});
				break;
			case 2:// 获取我的流水供应商数据
				executorService.submit(new Runnable()
				{
					
					@Override
					public void run() {
						lxrVendor = BZFunction.getLxrList(MyCustomers.this , 2);
						ActivityUtil.sendMessage(mHandler, 22);
					}
				});
				break;
			case 3:// 获取我的员工信息数据
				executorService.submit(new Runnable()
				{
					
					@Override
					public void run() {
						lxrUser = BZFunction.getLxrList(MyCustomers.this , 3);
						ActivityUtil.sendMessage(mHandler, 23);
					}
					
				});
				break;
				
			case 21: //客户
				try {
					// Passes the list type, the data, "groups" and "name" as keys, the layouts and
					// from/to arrays, binder, and the label 新客户; any exception is only printed,
					// and finally still dismisses the dialog.
					expletlayout.setData(1, lxrClient,
							"groups", 
							"name", 
							0,
							mHeaderLayout,mGroupLayout,mGroupFrom, mGroupTo, 
							R.layout.cjexpandpersonalinfoitem, mChildFrom, mChildTo,
							binder, 
							mSeparatorLayout, mSeparatorFrom, mSeparatorTo,"新客户");
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				finally
				{
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
				
			case 22: //供应商
				try {
					expletlayout.setData(2, lxrVendor,
							"groups", 
							"name", 
							0,
							mHeaderLayout,mGroupLayout,mGroupFrom, mGroupTo, 
							R.layout.cjexpandpersonalinfoitem, mChildFrom, mChildTo,binder, 
							mSeparatorLayout, mSeparatorFrom, mSeparatorTo,"新供应商");
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
				
			case 23: //员工
				try {
					expletlayout.setData(3, lxrUser,
							"groups", 
							"name", 
							0,
							mHeaderLayout,mGroupLayout,mGroupFrom, mGroupTo, 
							R.layout.cjexpandpersonalinfoitem, mChildFrom, mChildTo, binder, 
							mSeparatorLayout, mSeparatorFrom, mSeparatorTo,"新员工");
				} 
				catch (Exception e) {
					e.printStackTrace();
				}
				finally
				{
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
			case 4:
				// The dialog opened here is closed by cases 21-23, or by case 55 when the right is
				// missing.
				ProgressDialogUtil.showProgressDialog(MyCustomers.this,"", getString(R.string.cj_processed), 0);
				ActivityUtil.sendMessage(mHandler, 55);
				break;
				
			case 11: // 客户
			{
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						// Merges the customer groups with a second query into one response before
						// display.
						ARResponse lxr = MyCustomerManager.getKHGroup(MyCustomers.this, ygbh);
						ARResponse getQzkhCxData = MyCustomerManager.qzkhcx(MyCustomers.this, ygbh);
						lxrClient = MyCustomerManager.geYgData(lxr , getQzkhCxData);
						ActivityUtil.sendMessage(mHandler, 21);
					}
				});
			}
				break;
			case 12: // 供应商
			{
				
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						// Both the operator and employee parameters are set to ygbh.
						ARRequest request = new ARRequest();
						request.setParam( "v_p_gybh", ygbh );
						request.setParam( "v_p_gnbh", "86242206" );
						request.setParam( "v_ygbh", ygbh );
						ARResponse lxr = MyCustomerManager.getKHGroupFindCy(MyCustomers.this, request );
						lxrVendor = MyCustomerManager.geKHZData(lxr);
						ActivityUtil.sendMessage(mHandler, 22);
					}
				});
			}
				break;
			case 13:  //员工
			{
				executorService.submit(new Runnable() {
					
					@Override
					public void run() {
						ARResponse lxr = MyCustomerManager.getTXL(MyCustomers.this, ygbh);
						CJLog.print("同事查询--->"+lxr.getRowNum());
						ARRequest request = new ARRequest();
						request.setParam("v_p_gybh", ygbh);
						// v_ygbh is "-1" with an empty name, so the head-office query is not
						// narrowed to one employee.
						request.setParam("v_ygbh","-1" );
						request.setParam("v_ygxm","" );
						ARResponse lszbResponse = MyCustomerManager.lsptygxx(MyCustomers.this, request );
						CJLog.print("零售总部联系人--->"+lszbResponse.getRowNum());
						// Combines the colleague list with the head-office contacts into the
						// single staff list.
						lxrUser = MyCustomerManager.getTsData(lxr,lszbResponse);
						ActivityUtil.sendMessage(mHandler, 23);
					}
				});
			}
				break;
			case 55:
				//请求数据
				if( flag.equals("1")  )
				{
					List<Menu> menuList = new ArrayList<Menu>();
					menuList = BZFunction.fn102072getMenuList(MyCustomers.this, 203);
					boolean hasRight = false;
					for (Menu menu : menuList)
					{
						if( menu.getMenuActivity().indexOf("IKOmOrderAdd") > 0 )
						{
							//存在商品销售模块 表示有订货权限 可以发送客户消息
							hasRight = true;
							break;
						}
					}
					if( hasRight )
					{
						ActivityUtil.sendMessage(mHandler, 1);
					}
					else
					{
						// No load follows a denial, so the dialog has to be closed here.
						ProgressDialogUtil.dismissProgressDialog();
						CJDialog.toast(MyCustomers.this, "您没有商品销售的权限，不允许此操作，请与商户管理员联系。");
					}
				}
				else if( flag.equals("2")  )
				{
					List<Menu> menuList = new ArrayList<Menu>();
					menuList = BZFunction.fn102072getMenuList(MyCustomers.this, 202);
					boolean hasRight = false;
					for (Menu menu : menuList)
					{
						if( menu.getMenuActivity().indexOf("IKPoOrderAdd") > 0 )
						{
							//存在采购模块 表示有订货权限 可以发送供应商消息
							hasRight = true;
							break;
						}
					}
					if( hasRight )
					{
						ActivityUtil.sendMessage(mHandler, 2);
					}
					else
					{
						ProgressDialogUtil.dismissProgressDialog();
						CJDialog.toast(MyCustomers.this, "您没有商品采购的权限，不允许此操作，请与商户管理员联系。");
					}
				}
				else if( flag.equals("3")  )
				{
					ActivityUtil.sendMessage(mHandler, 3);
				}
				break;
			}
		}
	};
	
	ViewBinder binder = new ViewBinder()
	{
		
		/*
		 * 绑定数据
		 */
		@Override
		public boolean setViewValue(View view, Object data, int flag2, String key)
		{
			// Returns true for phone, zjzh and userId, and false for name, which sets a tag only.
			boolean isAdd = false;
			if(key.equals("phone"))
			{
				// Tags go on sibling views found through the parent row, not on the bound view
				// itself.
				View item = (View)view.getParent();
				View itemVism = item.findViewById(R.id.cjlistexpandtel);
				itemVism.setTag(R.id.tag_first,data);
				itemVism.setOnClickListener(listener);
				isAdd = true;
			}
			else if(key.equals("zjzh") )
			{
				View item = (View)view.getParent();
				View itemVism = item.findViewById(R.id.cjlistexpandtel);
				itemVism.setTag(R.id.tag_second, data);
				isAdd = true;
			}
			else if(key.equals("userId") )
			{
				View item = (View)view.getParent();
				View itemVism = item.findViewById(R.id.cjlistexpandmessage);
				itemVism.setTag(R.id.tag_third, data);
				itemVism.setOnClickListener(listener);
				//增加下单按钮点击
				View order = item.findViewById(R.id.cjlistexpandbz);
				order.setTag(R.id.tag_third, data);
				order.setOnClickListener(listener);
				// The order button keeps its default look for customers, gets the purchase icon
				// for suppliers and is hidden for staff.
				if( !flag.equals("1") )
				{
					if( flag.equals("2") )
					{
						order.setBackgroundResource(R.drawable.cj_all_icon_po);
					}
					else
					{
						order.setVisibility(View.GONE);
					}
				}
				isAdd = true;
			}
			else if(key.equals("name") )
			{
				View item = (View)view.getParent();
				View itemVism = item.findViewById(R.id.cjlistexpandmessage);
				itemVism.setTag(R.id.tag_four, data);
			}
			return isAdd;
		}
	};
	
	View.OnClickListener listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Dispatches on the clicked view's id and reads the tags set by binder on that view.
			switch (v.getId())
			{
				//点击消息按钮
				case R.id.cjlistexpandmessage:
					Bundle bundle = new Bundle();
					CJLog.print("发送给--->"+v.getTag( R.id.tag_third ).toString( ) + "---自己--->"+ CacheManager.getValue( "i_user_id" )+"-------姓名------>"+v.getTag( R.id.tag_four  ).toString());
					bundle.putString( "id", v.getTag( R.id.tag_third  ).toString( ) );
					Msg msg = new Msg( );
					msg.setCategoryId( v.getTag( R.id.tag_third  ).toString( ) );
					msg.setTypeName( v.getTag( R.id.tag_four  ).toString( ) );
					bundle.putSerializable( "info", msg );
					ActivityUtil.startActivity(MyCustomers.this, ConfigData.PACKAGENAME + ".MessageDetail", bundle, false);
					
					// The install warning appears for customers and suppliers, because flag ends
					// in "3" only for staff.
					if( !flag.endsWith( "3" ) )
					{
						CJDialog.toast( MyCustomers.this, "本平台正在推广中，您的客户和供应商，可能因为没有安装本软件，所以收不到消息。" );
					}
					
					break;
				case R.id.cjlistexpandtel:
					ActivityUtil.callPhone(MyCustomers.this, v.getTag( R.id.tag_first ).toString( ) );
					break;
				// Customers pass the id in the bundle to IKOmOrderAdd, while suppliers store it in
				// CacheManager as i_vendor_id before opening IKPoOrderAdd. Staff do nothing here,
				// as the button is hidden for them.
				case R.id.cjlistexpandbz:
					CJLog.d(" userID="+v.getTag( R.id.tag_third ));
					
					if( flag.equals("1") )
					{
						Bundle bundle1 = new Bundle();
						bundle1.putString( "i_client_id", "" + v.getTag(R.id.tag_third ));
				    	ActivityUtil.startActivity(MyCustomers.this, ConfigData.PACKAGENAME + ".om.IKOmOrderAdd",bundle1, false);
					}
					else if( flag.equals("2") )
					{
						CacheManager.setValue( "i_vendor_id", "" + v.getTag(R.id.tag_third ));
				    	ActivityUtil.startActivity(MyCustomers.this, ConfigData.PACKAGENAME + ".po.IKPoOrderAdd", false);
					}
						break;
					}
		}
	};
	
	/**
	 * Employee number from CacheManager, set in onCreate and sent with each fetch.
	 */
	String ygbh = "";
	
	//广播
	private BroadcastReceiver mBroadCast
	=new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				// A matching action reloads whichever list flag currently selects.
				if (intent.getAction().equals("com.eltalor.personneal.refersh"))
				{
					ActivityUtil.sendMessage(mHandler, 4);
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		
	};
	
	@Override
	protected void onDestroy()
	{
		// Exceptions from the list widget's cleanup are ignored so that destroying the screen
		// cannot fail.
		super.onDestroy();
		try
		{
			if (expletlayout != null){
				expletlayout.onDestroy();
			}
		}
		catch (Exception e)
		{
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes the screen directly and returns false; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
