/*
 * Shows one conversation's message list and lets the user send text, smileys, a location or a
 * photo, and delete messages. The category id comes from the "info" Msg extra.
 * MsgManager.getNewVersionDetail loads the rows into an ARResponse, which CJMessageDetailAdapter
 * displays. Sends and deletes run in sendMsgTask, which then posts what=3 to mainHander;
 * mainHander reloads the list through Reash. The flags isEdit, isMor and isBq record which bottom
 * bar or panel is showing. hasback turns leaving into a two-press action while a photo upload is
 * pending.
 */
package com.eltalor.platform;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.adapter.CJMessageDetailAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.LocationFetcher;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.NotificationUtil;
import com.eltalor.platform.util.SmileyParser;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.FaceLayout;
import com.eltalor.platform.widget.listener.OnFinishListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class MessageDetail extends Activity {
	private ListView guwen_listview;
	private EditText et_sendmessage;
	/**
	 * onCreate replaces this instance with the intent extra, which may be null, so every later use
	 * checks field for null.
	 */
	private Msg field = new Msg();
	private CJMessageDetailAdapter cjAdapter;
	private ImageView messageBack;
	private RelativeLayout reEditMessage;
	private RelativeLayout rtools;
	private ImageView eidtMessage;
	private ImageView sendingMsg;
	private InputMethodManager imm;
	private LocationFetcher lm;
	private ImageView photon;
	private ImageView photos;
	private ImageView position;
	private ImageView more;
	private ImageView iv_del;
	private ImageView iv_sel;
	private RelativeLayout reDel;
	private ImageView bq;
	private RelativeLayout rbq;
	/**
	 * True while the list is in delete-selection mode; it decides what back does and which mode
	 * Reash passes to the adapter.
	 */
	private boolean isEdit = false;
	/**
	 * Chooses the delete task once it is confirmed: true runs "delAll" (set by iv_del), false runs
	 * "delData" on the selected ids (set by iv_sel).
	 */
	private boolean isSelect = false;
	/**
	 * isMor and isBq track whether the tools panel (rtools) or the face panel (rbq) is open; the
	 * button handlers clear the other flag when they open one.
	 */
	private boolean isMor = false;
	private FaceLayout mFaceLayout;
	private SmileyParser mSmileyParser;
	private boolean isBq = false;
	TextView detailtag;
	private String TAG = "MessageDetail";

	/**
	 * Category id taken from the intent Msg; when it is null or empty, the media buttons and
	 * sendMsgTask post what=5 instead of sending.
	 */
	String id;
	/**
	 * Request codes that onActivityResult matches against.
	 */
	private static final int GET_LOCATION = 0x00;
	private static final int GET_PHOTO = 0x01;
	private static final int TAKE_PHOTO = 0x02;
	private final String IMAGE_TYPE = "image/*";
	/**
	 * Output path for the camera. It is saved in onSaveInstanceState so it survives the activity
	 * being recreated while the camera app is in front.
	 */
	private String fullFileName;
	String srouceId;
	ARResponse detailResponse;
	/**
	 * Set by the first back press while an upload is pending, so the second press leaves;
	 * hasUploadItem resets it.
	 */
	boolean hasback = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Restores the camera output path before anything else, because the activity may have been
		// destroyed while the photo was being taken.
		if (savedInstanceState != null) {
			fullFileName = savedInstanceState.getString("fullFileName");
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cj_message_detail);
		
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.eltalor.platform.messageTip.broadCast");
		// Registered here and unregistered in onDestroy. The activity's own exitState broadcasts
		// also reach this receiver.
		registerReceiver(mMessageTipBroad, intentFilter);

		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		field = (Msg) getIntent().getSerializableExtra("info");
		srouceId = CacheManager.getValue("i_user_id");

		if (field != null) {
			id = field.getCategoryId();
		}
		NotificationUtil.cancelNotification(this, R.string.local_service_started);
		// Must run after id and srouceId are set, because findView calls initMsgData, and
		// initMsgData queries with both of them.
		findView();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("fullFileName", fullFileName);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	 
	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and the background task
	 * can post here. Codes: 5 is the no-permission toast, 3 leaves edit mode and reloads, 2
	 * rebuilds the adapter, 4 updates the category's state, 6 is the upload-failure toast.
	 */
	private Handler mainHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 5:
				CJDialog.toast(MessageDetail.this, "该用户没有发送会话权限!");
				break;
			
			case 3:
				// isEdit is cleared before Reash so that the refreshed adapter comes back in
				// normal mode.
				isEdit = false;
				Reash();
				reDel.setVisibility(View.GONE);
				reEditMessage.setVisibility(View.VISIBLE);
				eidtMessage.setVisibility(View.VISIBLE);
				break;
				
			case 2:
				initMsgData(true);
				break;
				
			case 4:
				if (field != null) {
					MsgManager.updateStateBySrouce(MessageDetail.this, field.getCategoryId());
				}
				break;
				
			case 6:
				CJDialog.toast(MessageDetail.this, "上传图片失败");
				break;

			}
		}
	};
	
	
	/**
	 * Receives the delete confirmation popup's result. Message 1 starts the delete chosen by
	 * isSelect; message 2 just leaves edit mode through mainHander's code 3.
	 */
	private Handler chooseHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if(isSelect){
					new sendMsgTask().execute("delAll", "", "");
				}else{
					new sendMsgTask().execute("delData", "", "");
				}
				// The adapter leaves edit mode at once while the delete runs in the background;
				// the task's onPostExecute then posts 3 to reload.
				cjAdapter.setEdited(false);
				cjAdapter.notifyDataSetChanged();
				break;
			case 2:
				ActivityUtil.sendMessage(mainHander, 3);
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back in edit mode only leaves edit mode; otherwise exitState decides. Every key returns
		// false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isEdit) {
				ActivityUtil.sendMessage(mainHander,
						3);
			} else {
				exitState();
			}
		}
		return false;
	}
	
	/**
	 * Back closes the tools panel first, then the face panel, and only after that leaves. While an
	 * upload is pending, the first press only sets hasback and the next press finishes. Before
	 * finishing, it posts 4 to update state and sends the message-tip broadcast both before and
	 * after finish().
	 */
	private void exitState(){
		if(isMor){
			isMor=false;
			rtools.setVisibility(View.GONE);
		}else if(isBq){
			isBq=false;
			rbq.setVisibility(View.GONE);
		}else{
			if(hasUploadItemForBack()){
				if(hasback){
					ActivityUtil.sendMessage(mainHander, 4);
					ActivityUtil.sendMessageBroadCast(this, "com.eltalor.platform.messageTip.broadCast");
					finish();
					ActivityUtil.sendMessageBroadCast(this, "com.eltalor.platform.messageTip.broadCast");
				}else{
					hasback = true;
				}
			}else{
				ActivityUtil.sendMessage(mainHander, 4);
				ActivityUtil.sendMessageBroadCast(this, "com.eltalor.platform.messageTip.broadCast");
				finish();
				ActivityUtil.sendMessageBroadCast(this, "com.eltalor.platform.messageTip.broadCast");
			}
		}
	}

	/**
	 * initMsgData runs before setListener, so cjAdapter already exists when any handler that uses
	 * it can fire.
	 */
	private void findView() {
		guwen_listview = (ListView) findViewById(R.id.guwen_listview);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		messageBack = (ImageView) findViewById(R.id.messageBack);
		reEditMessage = (RelativeLayout) findViewById(R.id.rl_bottom);
		rtools = (RelativeLayout) findViewById(R.id.rtools);
		reDel = (RelativeLayout) findViewById(R.id.reDel);
		eidtMessage = (ImageView) findViewById(R.id.eidtMessage);
		sendingMsg = (ImageView) findViewById(R.id.iv_sending);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_sel = (ImageView) findViewById(R.id.iv_sel);
		detailtag = (TextView) findViewById(R.id.detailtag);
		if(field != null){
			detailtag.setText(field.getTypeName());
		}
		// 工具栏
		
		more = (ImageView) findViewById(R.id.more);
		bq = (ImageView) findViewById(R.id.bq);
		position = (ImageView) findViewById(R.id.position);
		photos = (ImageView) findViewById(R.id.photos);
		photon = (ImageView) findViewById(R.id.photon);
		rbq = (RelativeLayout) findViewById(R.id.rbq);
		// 表情
		mFaceLayout = (FaceLayout) findViewById(R.id.face_layout);
		// One SmileyParser is shared by the face panel and the adapter; the null check prevents
		// creating a second one.
		if (mSmileyParser == null) {
			mSmileyParser = new SmileyParser(this);
			mFaceLayout.setSmileyParser(mSmileyParser);
		}
		
		initMsgData(false);
		setListener();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageTipBroad);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Posting 4 on every pause updates the category's state whenever the screen leaves the
		// foreground.
		mainHander.sendEmptyMessage(4);
	}
	
	private BroadcastReceiver mMessageTipBroad = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.eltalor.platform.messageTip.broadCast")) {
				// The refresh is skipped in edit mode because Reash clears the adapter's selected
				// ids.
				if(!isEdit){
					ActivityUtil.sendMessage(mainHander, 3);
				}				
			}
		}
	};

	private void setListener() {
		et_sendmessage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				hideToolsAndBq();
			}
		});
		et_sendmessage.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus){
					hideToolsAndBq();
				}
			}
		});
		//表情增加监听事件
		mFaceLayout.setOnFaceClickListener(new FaceLayout.OnFaceClickListener() {

			@Override
			public void onFaceClick(int face) {
				// Inserts the smiley's image span at the cursor, not at the end of the text.
				CharSequence str = mSmileyParser.getImageSpan(face);
				int position = et_sendmessage.getSelectionStart();
				et_sendmessage.getText().insert(position, str);
			}
		});
		mFaceLayout.setDeleteListener(new FaceLayout.OnDeleteListener() {

			@Override
			public void onDelete() {
				// Removes the last unit before the cursor; getLastLength gives that unit's length,
				// so a whole smiley goes at once. Example: cursor at 5 and len 3 deletes
				// characters 2 to 5. Nothing is deleted at position 0.
				int position = et_sendmessage.getSelectionStart();
				CharSequence sequence = et_sendmessage.getText().subSequence(0, position);
				int len = mSmileyParser.getLastLength(sequence);
				CJLog.d(TAG, "onDelete position="+position);
				if(position>0){
					et_sendmessage.getText().delete(position-len, position);
				}
			}
		});
		photon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The media buttons need a non-empty category id, or they post 5. They also need
				// no pending upload; hasUploadItem shows its own toast when one is pending.
				if (id != null && !id.equals("")) {
					if(!hasUploadItem()){
						takePhoto();
					}					
				} else {
					ActivityUtil.sendMessage(mainHander,
							5);
				}
			}
		});
		photos.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (id != null && !id.equals("")) {
					if(!hasUploadItem()){
						getPhoto();
					}
				} else {
					ActivityUtil.sendMessage(mainHander,
							5);
				}
			}
		});
		position.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (id != null && !id.equals("")) {
					if(!hasUploadItem()){
						sendMyLocation();
					}
					
				} else {
					ActivityUtil.sendMessage(mainHander,
							5);
				}
			}
		});
		bq.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opening the face panel hides the keyboard and the tools panel. Closing it
				// toggles the soft keyboard back and hides both panels.
				if(!hasUploadItem()){
				if(!isBq){
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					rbq.setVisibility(View.VISIBLE);
					rtools.setVisibility(View.GONE);
					isBq=true;
					isMor=false;
					
				}else{
					imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
					rbq.setVisibility(View.GONE);
					rtools.setVisibility(View.GONE);
					isBq = false;
				}
				}
			}
		});
		more.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The keyboard is hidden even when a pending upload blocks the toggle.
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(!hasUploadItem()){
					if(!isMor){
						rtools.setVisibility(View.VISIBLE);
						rbq.setVisibility(View.GONE);
						isMor=true;
						isBq=false;
					}else{
						rtools.setVisibility(View.GONE);
						rbq.setVisibility(View.GONE);
						isMor=false;
					}
				}
			}
		});
		messageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isEdit) {
					ActivityUtil.sendMessage(mainHander,
							3);
				} else {
					exitState();
				}
			}
		});

		sendingMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if(!hasUploadItem()){
					sendMsg();
				}
			}
		});

		// Entering edit mode hides the panels and shows the delete bar and the adapter's edit
		// state. Leaving clears the selected ids. In both cases Reash reloads with the new isEdit
		// value.
		eidtMessage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				if(!hasUploadItem()){
					if (!isEdit) {
						hideToolsAndBq();
						eidtMessage.setVisibility(View.GONE);
						cjAdapter.setEdited(true);
						reEditMessage.setVisibility(View.GONE);
						reDel.setVisibility(View.VISIBLE);
						isEdit = true;
					} else {
						isEdit = false;
						cjAdapter.idds.clear();
						cjAdapter.setEdited(false);
						reDel.setVisibility(View.GONE);
						reEditMessage.setVisibility(View.VISIBLE);
					}
					Reash();
				}
			}
		});

		iv_del.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Steps through every row of the last query, adds each row's "id" to the adapter's
				// selection, and sets isSelect so that confirming runs "delAll".
				if (detailResponse.getRowNum() != 0) {
					for (int i = 0; i < detailResponse.getRowNum(); i++) {
						detailResponse.step(i);
						int id = StringUtil.parseInt(detailResponse
								.getValue("id").toString());
						cjAdapter.idds.add(id);
					}
					isSelect = true;
					CJDialog
							.showPopupWindowFreamUpdate(
									MessageDetail.this, iv_del, getString(R.string.cj_message_notice),
									getString(R.string.cj_message_delete_clear),
									chooseHander,
									2);
					cjAdapter.notifyDataSetChanged();
				} else {
					// With no rows there is nothing to delete, so the edit button is shown again
					// and a toast explains why.
					eidtMessage.setVisibility(View.VISIBLE);
					CJDialog.toast(MessageDetail.this, "没有可删除的消息");
				}
			}
		});
		iv_sel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Deletes only the ids ticked in the adapter; with none selected, a toast asks the
				// user to choose.
				isSelect = false;
				if (cjAdapter.idds.size() > 0) {
					CJDialog
							.showPopupWindowFreamUpdate(
									MessageDetail.this, iv_del, getString(R.string.cj_message_notice),
									getString(R.string.cj_message_delete),
									chooseHander,
									2);
				} else {
					CJDialog.toast(MessageDetail.this, getString(R.string.cj_message_chooseindex));
				}
			}
		});
	}
	
	private void hideToolsAndBq(){
		rtools.setVisibility(View.GONE);
		isMor=false;
		rbq.setVisibility(View.GONE);
		isBq=false;
	}

	private void deleteByIndex(int index) {
		MsgManager.deleteByIndex(this, index);
	}

	/**
	 * The parameter shadows the field. When next() finds a first row, the adapter is always built
	 * in normal mode. With no rows, the parameter picks the mode: code 2 passes true and findView
	 * passes false. It also updates the static PlatformService.currentUser from the cache.
	 */
	private void initMsgData(boolean isEdit) {
		detailResponse = MsgManager.getNewVersionDetail(this, id, srouceId);
		PlatformService.currentUser= CacheManager.getValue("i_user_id");
		if (detailResponse.next()) {
			cjAdapter = new CJMessageDetailAdapter(this, detailResponse,
					PlatformService.currentUser, false, mSmileyParser);
			guwen_listview.setAdapter(cjAdapter);
			cjAdapter.notifyDataSetChanged();
		} else {
			if (!isEdit) {
				cjAdapter = new CJMessageDetailAdapter(this, detailResponse,
						PlatformService.currentUser, false, mSmileyParser);
			} else {
				cjAdapter = new CJMessageDetailAdapter(this, detailResponse,
						PlatformService.currentUser, true, mSmileyParser);
			}
			guwen_listview.setAdapter(cjAdapter);
		}
	}

	/**
	 * Reloads the rows, applies the current isEdit, clears the selection and refreshes the
	 * adapter. The scroll to the last item is posted to mainHander so that it runs after the
	 * refresh has been handled.
	 */
	private void Reash() {
		detailResponse = MsgManager.getNewVersionDetail(this, id, srouceId);
		cjAdapter.setEdited(isEdit);
		cjAdapter.idds.clear();
		cjAdapter.refresh(detailResponse);
		mainHander.post(new Runnable() {

			@Override
			public void run() {
				guwen_listview.setSelection(cjAdapter.getCount());
			}
		});
	}
	
	/**
	 * Non-empty text goes out as message type "1"; empty input only shows a toast.
	 */
	private void sendMsg() {
		try {
			String contStr = et_sendmessage.getText().toString();
			if (contStr.length() > 0) {
				setContent(contStr, "1");
			} else {
				CJDialog.toast(this, "消息不能为空");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unused")
	private void setContent(String contStr,String messageType) {
		
		// Sends only when the device is online; otherwise a network toast is shown and nothing is
		// queued.
		if(NetStatusUtil.isOnline(this)){
		sendMsgTask msgTask = new sendMsgTask(contStr,messageType);
		if (msgTask.getStatus() == AsyncTask.Status.RUNNING) {
			msgTask.cancel(true); // 如果Task还在运行，则先取消它
		}
		msgTask.execute("sendMsg");
		}else{
			CJDialog.toast(this, getResources().getString(R.string.check_network));
		}
	}
	
	/**
	 * One AsyncTask covers three jobs chosen by params[0]: "sendMsg", "delData" or "delAll". The
	 * no-argument constructor serves the delete jobs, which do not use contStr. taskPar keeps the
	 * job name so onPostExecute knows what finished.
	 */
	class sendMsgTask extends AsyncTask<String, String, String> {
		
		private String contStr;
		private String messageType;
		private String taskPar;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		sendMsgTask(String contStr,String messageType){
			this.contStr = contStr;
			this.messageType = messageType;
			
		}
		
		public sendMsgTask(){
			
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				/**
				 * 判断线程类型
				 */
				taskPar = params[0];
				// Records the running job in the shared ConfigData.TASKPAR.
				ConfigData.TASKPAR = taskPar;
				if (taskPar.equals("sendMsg")) {
					if (id != null && !id.equals("")) {
						// proId is always "2". messageType comes from the caller: "1" for text,
						// "2" for a location, and "3" for photos through mOnFinishListener.
						Map<String, String> maps = returnPar(contStr, "2",messageType);
						ARResponse arResponse = null;
						try {
							// If toResponse throws a JSONException, arResponse stays null and is
							// passed to MsgManager.sendMsg unchanged.
							arResponse = ARResponseTool.toResponse(maps);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						MsgManager.sendMsg(MessageDetail.this, arResponse);
					} else {
						ActivityUtil.sendMessage(mainHander,
								5);
					}
				} else if (taskPar.equals("delData")) { //批量删除
					// Deletes each selected id in turn on the background thread; the size is read
					// once before the loop starts.
					int sizes = cjAdapter.idds.size();
					for (int i = 0; i < sizes; i++) {
						int tag = cjAdapter.idds.get(i);
						deleteByIndex(tag);
					}
				}else if(taskPar.equals("delAll")){  //删除全部
					if (field !=null) {
						// Re-reads the category id from field before clearing the whole
						// conversation for the cached user.
						id = field.getCategoryId();
					}
					MsgManager.cleanData(MessageDetail.this, id,
							CacheManager.getValue("i_user_id"), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Always returns null; onPostExecute tells the jobs apart only by taskPar.
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Runs on the UI thread. Each job posts 3 to reload, and a successful "sendMsg" also
			// clears the input box.
			if ("sendMsg".equals(taskPar)) {
				ActivityUtil.sendMessage(mainHander,
						3);
				et_sendmessage.setText("");
			} else if ("delData".equals(taskPar)
					|| "delAll".equals(taskPar)) {
				ActivityUtil.sendMessage(mainHander,
						3);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code first, then on the request code. A cancelled result is only
		// logged. Any other non-OK result shows a toast only for GET_LOCATION.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case GET_LOCATION:
				String locationStr = data.getStringExtra("location");
				// The map screen returns its text in the "location" extra, and it is sent as
				// message type "2".
				setContent(locationStr, "2");
				break;

			case GET_PHOTO:
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// Turns the gallery URI into a file path by reading the MediaStore DATA column
				// from the first row.
				Cursor cursor = getContentResolver().query(selectedImage,
						filePathColumn, null, null, null);
				cursor.moveToFirst();

				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();

				// A photo is not sent straight away: it becomes an upload item in the adapter, and
				// the message follows from mOnFinishListener once the upload ends.
				cjAdapter.addUploadItem(picturePath, mOnFinishListener);
				guwen_listview.setSelection(cjAdapter.getCount());
				break;

			case TAKE_PHOTO:
				cjAdapter.addUploadItem(fullFileName, mOnFinishListener);
				guwen_listview.setSelection(cjAdapter.getCount());
				break;
			}
			break;
		case RESULT_CANCELED:
			CJLog.d(TAG, "resultCode canceled");
			break;
		default:
			switch (requestCode) {
			case GET_LOCATION:
				CJDialog.toast(this, getResources().getString(R.string.location_error));
				break;
	
			default:
				break;
			}
			break;
		}	
	}

	protected void sendMyLocation() {
			/*百度地图自定义页面*/
		try{
			// Starts the in-app map screen with a custom action; its result comes back under
			// GET_LOCATION.
			Intent intent = new Intent(MessageDetail.this,MyMapActivity.class);
	    	intent.setAction("com.eltalor.platform.getlocation");
	    	MessageDetail.this.startActivityForResult(intent,GET_LOCATION);
		}catch(Exception e){
			CJDialog.toast(this, "可能您的OS不支持百度地图定位。");
		}

	}

	private void getPhoto() {
		try{
			Intent getAlbum = new Intent(Intent.ACTION_GET_CONTENT);
			getAlbum.setType(IMAGE_TYPE);
			startActivityForResult(getAlbum, GET_PHOTO);
		}catch(Exception e){
			CJDialog.toast(this, "此版本暂不支持上传图片。");
		}		
	}
	
	private void takePhoto() {
		try{
			Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
			// The temp path is stored before the camera starts; the camera writes to it through
			// EXTRA_OUTPUT, and TAKE_PHOTO reads it back.
			fullFileName = FileUtil.getTempFileName();
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(fullFileName)));
			startActivityForResult(intent, TAKE_PHOTO);
		}catch(Exception e){
			CJDialog.toast(this, "ANDROID2.2以上版本才支持拍照片。");
		}
	}
	/**
	 * On success, the adapter's upload passes a flag that becomes the message content, sent as
	 * type "3" and followed by a reload; nothing is sent once the activity is finishing. On error,
	 * it posts 6.
	 */
	private OnFinishListener mOnFinishListener = new OnFinishListener() {

		@Override
		public void onFinish(String flag) {
			if (!isFinishing()) {
				CJLog.print("进来发送图片------------sssssssssss---------------->");
				Map<String, String> maps = returnPar(flag, "2", "3");
				try {
					ARResponse arResponse = ARResponseTool.toResponse(maps);
					MsgManager.sendMsg(MessageDetail.this, arResponse);		
					ActivityUtil.sendMessage(mainHander, 3);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		@Override
		public void onError(String flag) {
			ActivityUtil.sendMessage(mainHander, 6);
		}
	};
	
	/**
	 * Builds the request map for a send. Example: text "hi" gives i_abstract "hi", prodId "2",
	 * i_reserve3 "1", i_src set to the cached user id and i_client_id set to id. categoryId is
	 * added only when field has one.
	 */
	private Map<String, String> returnPar(String content, String proId,String type) {
		Map<String, String> maps = new HashMap<String, String>();
		String userId = CacheManager.getValue("i_user_id");
		maps.put("i_src", userId);
		maps.put("i_client_id", id);
		maps.put("title", "");
		maps.put("i_abstract", content);
		if (field != null) {
			if (field.getCategoryId() != null) {
				maps.put("categoryId", field.getCategoryId());
			}
		}
		maps.put("prodId", proId);
		maps.put("create_person", CacheManager.getValue("i_user_name"));
		maps.put("i_reserve3", type);
		return maps;
	}
	/**
	 * Returns true while the adapter holds a pending upload. In that case it shows an uploading
	 * toast and clears hasback, so a later back again needs two presses.
	 */
	private boolean hasUploadItem(){
		boolean flag = false;
		if(cjAdapter != null){
			flag = cjAdapter.hasUploadItem();
		}
		if(flag){
			hasback = false;
			CJDialog.toast(this, "正在上传图片请稍后...");
		}
		return flag;
	}
	private boolean hasUploadItemForBack(){
		boolean flag = true;
		// Once hasback is set it returns true without checking again, so exitState finishes on the
		// second press. Otherwise it asks the adapter and warns that going back cancels the photo
		// send.
		if(!hasback){
			flag = false;
			if(cjAdapter != null){
				flag = cjAdapter.hasUploadItem();
			}
			if(flag){
				CJDialog.toast(this, "返回会取消图片发送，如要返回请在按一次返回...");
			}
		}
		return flag;
	}
}
