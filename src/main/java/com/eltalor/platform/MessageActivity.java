/*
 * Message center that lists the current user's messages and opens each one by type. mainHander
 * message 3 loads the messages through MsgManager on the main thread and rebuilds the adapter.
 * That reload is triggered by MessageTask "messageLoad" after onCreate and whenever a child
 * activity returns, and also by the new-message broadcast. MessageTask runs background work for
 * "updateState" on a tapped type-2 message and for "updateData" on back. Tapping shows the login
 * page when no user id is cached.
 */
package com.eltalor.platform;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.adapter.CJMessageListAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.NotificationUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;

import java.util.List;

/**
 * 消息中心
 */
public class MessageActivity extends AbsSubActivity{
	
	private ListView mListViewNews;
	private CJHead cjback;
	private ARResponse response;
	/**
	 * Null until the first message 3 load; item clicks and the "updateState" task read it by
	 * position.
	 */
	List<Msg> lsField;
	/**
	 * Set to the tapped message's sender id on each click; handler message 1 deletes by it.
	 */
	private String srouceId = "";	
	/**
	 * Assigned in the click before the "updateState" task starts, because that task reads lsField
	 * at this index.
	 */
	private int positionIndex = 0;
	
	LinearLayout loadingLayout,loadingLayoutLast;
	
	CJMessageListAdapter cJMessageListAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		try {
		// The whole setup sits in the try, so any exception is only printed and the screen may be
		// left partly initialised.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.cj_message);
	    //取消通知通知栏
	  	NotificationUtil.cancelNotification(this, R.string.local_service_started);
		//加载界面方法
		findView();
		// Notifies the activity group via broadcast that this screen was created.
		ActivityUtil.sendMessageBroadCast(this, "com.eltalor.platform.activitygroup");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.eltalor.platform.messageTip.broadCast");
		// Registered on every resume and unregistered only in onDestroy.
		registerReceiver(mMessageTipBroad, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageTipBroad);
	}
	
	private void findView(){
		mListViewNews = (ListView)findViewById(R.id.cjListView);
		cjback = (CJHead)findViewById(R.id.cjback);
		cjback.setIconShow(3);
		cjback.setTitle("我的消息");
		cjback.setOnBackListener(new ButtonClick(){
			@Override
			public boolean onClick(int index) {
				// Leaves for the main interface, then runs "updateData" in the background.
				ActivityUtil.startActivity(MessageActivity.this, ConfigData.ONANINTERFACE, true);
				MessageTask messageTask = new MessageTask();
				messageTask.execute(new String[] { "updateData" });
				return true;
			}
		});
		setListener();
		// Dismissed by MessageTask.onPostExecute, which dismisses it after every task, whatever
		// its token.
		ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
		MessageTask messageTask = new MessageTask();
		messageTask.execute(new String[] { "messageLoad" });
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			MessageTask messageTask = new MessageTask();
			messageTask.execute(new String[] { "updateData" });
		}
		// super is not called, so Activity's own back handling is skipped here, and false reports
		// the key as unhandled.
		return false;
	}
	
    /**
     * 设置监听
     */
    private void setListener() {
    	mListViewNews.setOnItemClickListener(new itemOnClick());
    	mListViewNews.setOnItemLongClickListener(new itemLongClick());
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list reloads for any request or result code, so it reflects changes made in either
        // detail page.
        super.onActivityResult(requestCode, resultCode, data);
        CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
        MessageTask messageTask = new MessageTask();
		messageTask.execute(new String[] { "messageLoad" });
    }
	    
	//长点击
	private  class itemLongClick implements AdapterView.OnItemLongClickListener{
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {
			// Returning true consumes the long press, so it does nothing and no click follows.
			return true;
		}
	}
	
	//点击进入详情
	private class itemOnClick implements AdapterView.OnItemClickListener{
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			try {
				positionIndex = position;
				String userId = CacheManager.getValue("i_user_id");
				if(userId != null && !userId.equals("")){
					srouceId = lsField.get(position).getFromId();
					PlatformService.msgSelectIndex = position;
					Bundle bundle = new Bundle();
					bundle.putString("id", srouceId);
					bundle.putSerializable("info", lsField.get(position));
					//按消息类型打开对应页面
					if(lsField.get(position).getProId().equals("1")){
						String className = ConfigData.PACKAGENAME + ".CJMessageInformation";
						ActivityUtil.startActivityForResult(MessageActivity.this, className, false, bundle, 1);
					}else if (lsField.get(position).getProId().equals("2")) {
						MessageTask messageTask = new MessageTask();
						messageTask.execute(new String[] { "updateState" });
						String className = ConfigData.PACKAGENAME + ".MessageDetail";
						ActivityUtil.startActivityForResult(MessageActivity.this, className, false, bundle, 2);
					}
				}else{
					CJDialog.toast(MessageActivity.this,"请登录后在查看信息");
					String className = "com.eltalor.platform.iking.IKLogin";
					ActivityUtil.startActivity(MessageActivity.this, className, false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
    
    private Handler mainHander = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					// Deletes by the last tapped sender id, then queues message 3 so the list
					// reloads.
					MsgManager.deleteBySourceId(MessageActivity.this,srouceId);
					ActivityUtil.sendMessage(mainHander, 3);
					break;
				case 3:
					//得到全部用户填的消息数据
					String userId = CacheManager.getValue("i_user_id");
					String userName=CacheManager.getValue("i_user_name");
					response = MsgManager.getCategoryInfo(MessageActivity.this, userId,userName);
					// Builds a new adapter each time rather than updating the old one, so the list
					// returns to its top.
					lsField = MsgManager.getFields(response);
					cJMessageListAdapter = new CJMessageListAdapter(MessageActivity.this,lsField);
					mListViewNews.setAdapter(cJMessageListAdapter);
					break;
				case 4:
					CJDialog.toast(MessageActivity.this, getString(R.string.check_network));
					break;
			}
		}
	};
	
	private BroadcastReceiver mMessageTipBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A new-message broadcast reloads the list through message 3 on the main thread.
			if(intent.getAction().equals("com.eltalor.platform.messageTip.broadCast")){
				//消息中心有新消息提醒
				ActivityUtil.sendMessage(mainHander, 3);
			}
		}
	};
    
	private class MessageTask extends AsyncTask<String, Integer, Void> {
		private String taskPar;
		@Override
		protected Void doInBackground(String... params) {
			taskPar = params[0];
			ConfigData.TASKPAR = params[0];
			try {
				// Passes the tapped message's category id to MsgManager.updateStateBySrouce;
				// "updateData" calls CacheManager.initHashToTable instead.
				if(taskPar.equals("updateState")){
					MsgManager.updateStateBySrouce(MessageActivity.this, lsField.get(positionIndex).getCategoryId());
				}else if(taskPar.equals("updateData")){
					CacheManager.initHashToTable(MessageActivity.this);
				}
			} catch (Exception e) {
				e.printStackTrace();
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
			// Only "messageLoad" reloads the list; the other tokens finish without touching it.
			if("messageLoad".equals(taskPar)){
				ActivityUtil.sendMessage(mainHander, 3);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
}
