/*
 * Shows one notice passed in through the intent, lets the user post a comment on it, and shows how
 * many comments it has. onCreate copies the intent extras into the text views. onResume starts
 * LoadDetailDataTask, and so does each successful send; the task fetches the comments for msgid
 * off the UI thread and sets the count badge in onPostExecute. A send goes through mHandler
 * message 1, which builds a parameter map, passes it to MsgManager.sendMsg, clears the input and
 * reloads the count. Back, from the header button or the key, starts CJMessageInformation with a
 * bundle holding the same Msg.
 */
package com.eltalor.platform;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.listener.ButtonClick;

import java.util.HashMap;
import java.util.Map;

public class CJMessageInformationDetail extends CJActivity {
	private CJHead cjHead;
	
	/**
	 * Activity opened by both back paths, the header button and the back key.
	 */
	private String className = ConfigData.PACKAGENAME + ".CJMessageInformation";
	
	private TextView datetime,title,content,pingCount;			//时间、标题、内容、评论数
	
	private ImageView iv_sending;			//发送
	
	private String titleStr,contentStr,dateStr,msgid,fromId;

	private EditText et_sendmessage;		//评论信息
	
	RelativeLayout pinglunRelative;
	
	/**
	 * The instance created here is replaced in onCreate by the "info" extra, which may be null if
	 * the caller did not pass one.
	 */
	private Msg field = new Msg();
	/**
	 * Filled once in onCreate with the Msg under "info"; both back paths hand it to
	 * CJMessageInformation.
	 */
	Bundle bundle = new Bundle();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cj_messagedetail_info);
		//从上一个页面获取数据
		titleStr = getIntent().getStringExtra("title");
		// The extra key is "cotent" as spelled here; the sending activity must use the same key or
		// contentStr stays null.
		contentStr = getIntent().getStringExtra("cotent");
		dateStr = getIntent().getStringExtra("date");
		msgid = getIntent().getStringExtra("msgid");
		fromId = getIntent().getStringExtra("fromId");
		field = (Msg) getIntent().getSerializableExtra("info");
		bundle.putSerializable("info", field);
		CJLog.print("详情里面------------>"+msgid);
		//初始化控件
		findView();
		//设置数据
		setData();
		//设置监听
		setListener();
	}
	
	private void findView() {
		cjHead = (CJHead) findViewById(R.id.info_detailback);
		title = (TextView) findViewById(R.id.info_title);
		datetime = (TextView) findViewById(R.id.info_datetime);
		content = (TextView) findViewById(R.id.info_content);
		iv_sending = (ImageView) findViewById(R.id.iv_sending);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		pinglunRelative = (RelativeLayout) findViewById(R.id.pinglunRelative);
		// Forced visible so the comment-count entry, which opens the comment list, is always shown
		// on this page.
		pinglunRelative.setVisibility(View.VISIBLE);
		pingCount = (TextView) findViewById(R.id.pingCount);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LoadDetailDataTask dataTask = new LoadDetailDataTask();
		// Runs on every resume, so the count also refreshes after returning from the comment list.
		dataTask.execute(new String[] { "excute" });
	}
	
	/**
	 * 监听
	 */
	private void setListener() {
		iv_sending.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				CJLog.print("消息----------->"+content);
				String str = et_sendmessage.getText().toString().trim();
				// Input that is empty after trimming only shows a toast; anything else is sent
				// through mHandler on the main thread.
				if(str.equals("") || str.equals(" ")){
					CJDialog.toast(CJMessageInformationDetail.this, "评论消息不能为空!");
				}else{
					mHandler.sendEmptyMessage(1);
				}
			}
		});
		
		pinglunRelative.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Local name shadowing the field; the comment list gets only msgid, not the Msg
				// bundle.
				String className = ConfigData.PACKAGENAME + ".CJMessageComment";
				Bundle bundle = new Bundle();
				bundle.putString("msgid", msgid);
				ActivityUtil.startActivity(CJMessageInformationDetail.this, className, bundle, false);
			}
		});
	}
	
	/**
	 *设置数据
	 */
	private void setData() {
		cjHead.setTitle("通知公告");
		cjHead.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				ActivityUtil.startActivity(CJMessageInformationDetail.this, className, bundle, true);
				return true;
			}
		});
		CJMessageInformationDetail.this.title.setText(titleStr);
		CJMessageInformationDetail.this.datetime.setText(dateStr+" ");
		// Five leading spaces act as a first-line indent for the body text.
		CJMessageInformationDetail.this.content.setText("     "+contentStr);
	}
	
	/**
	 * 发送评论
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// When offline the typed comment stays in the input and only a toast is shown.
				if(NetStatusUtil.isOnline(CJMessageInformationDetail.this)){
					try {
						// Plain string map turned into an ARResponse by ARResponseTool before
						// MsgManager sends it.
						Map<String, String> maps = new HashMap<String, String>();
						String userId = CacheManager.getValue("i_user_id");
						maps.put("i_src",userId);
						maps.put("i_client_id",fromId);
						maps.put("i_abstract",et_sendmessage.getText().toString());
						maps.put("prodId", "100");
						maps.put("title",titleStr);
						maps.put("i_reserve1",msgid);
						maps.put("categoryId","0");
						// HashMap keeps the last put, so i_client_id is sent as "0" and the fromId
						// value put above is replaced.
						maps.put("i_client_id","0");
						maps.put("create_person", CacheManager.getValue("i_user_name"));
						maps.put("clientid", "");
						ARResponse arResponse = ARResponseTool.toResponse(maps);
						MsgManager.sendMsg(CJMessageInformationDetail.this, arResponse);
						// Reached only if sendMsg returns without throwing; on an exception the
						// catch just prints it, so there is no toast and the input is kept.
						CJDialog.toast(CJMessageInformationDetail.this, "评论成功");
						et_sendmessage.setText("");
						LoadDetailDataTask dataTask = new LoadDetailDataTask();
						// A fresh task each time, because an AsyncTask instance can execute only
						// once.
						dataTask.execute(new String[] { "excute" });
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					CJDialog.toast(CJMessageInformationDetail.this, getString(R.string.check_network));
				}
				break;

			default:
				break;
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(KeyEvent.KEYCODE_BACK == keyCode){
			// Starts CJMessageInformation, then still passes the key to super, so the default back
			// handling runs too.
			ActivityUtil.startActivity(CJMessageInformationDetail.this, className, bundle, true);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private class LoadDetailDataTask extends AsyncTask<String, Integer, Void> {
		/**
		 * Stays an empty response if getComment throws, and onPostExecute then reads its row
		 * count.
		 */
		private ARResponse responsePl = new ARResponse();
		private String taskPar;
		@Override
		protected Void doInBackground(String... params) {
			// The "excute" token is kept in taskPar and read back in onPostExecute.
			// Both checks must use the same spelling or nothing loads or shows.
			taskPar = params[0];
			// Also written to the shared static ConfigData.TASKPAR, which other tasks in the app
			// overwrite with their own token.
			ConfigData.TASKPAR = params[0];
			try {
			if (taskPar.equals("excute")) {
					ARRequest arRequest = new ARRequest();
					arRequest.setParam("i_suid", "-1");
					arRequest.setParam("i_msg_id", msgid);
					responsePl = MsgManager.getComment(CJMessageInformationDetail.this, arRequest);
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
			if ("excute".equals(taskPar)) {
				// Badge text and left padding depend on size: 7 gives "7" with padding 10, 42
				// gives "42" with padding 5, and 150 gives "99+" with padding 0.
				int count = responsePl.getRowNum();
				if(count <= 9){
					pingCount.setPadding(10, 0, 0, 0);
					pingCount.setText(count+"");
				}else if(count >= 10 && count < 100){
					pingCount.setText(count+"");
					pingCount.setPadding(5, 0, 0, 0);
				}else if(count >= 100){
					pingCount.setText("99+");
					pingCount.setPadding(0, 0, 0, 0);
				}
			}
		}
	}
	
}
