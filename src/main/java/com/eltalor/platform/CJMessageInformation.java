/*
 * Shows the stored messages of the category carried by the "info" extra as a list, loaded through
 * MsgManager into an ARResponse with an extra "editState" column and with "今天" and "之前" separator
 * rows inserted. The header's second button toggles edit mode and the delete bar, and checkbox
 * taps collect ids in idds. The two delete buttons open a confirmation popup whose answer reaches
 * chooseHander, which starts updateDataTask. In normal mode a row tap marks the message read in
 * the background and opens the detail screen. A broadcast received after onResume posts to
 * mainHander, which resets the separator state and refreshes the list.
 */
package com.eltalor.platform;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Msg;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DateUtil;
import com.eltalor.platform.util.NotificationUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJList;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJDeptItemClickListener;
import com.eltalor.platform.widget.listener.LoadData;
import com.eltalor.platform.widget.listener.ViewBinder;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONException;

/**
 * 类描述：自讯管理的消息列表
 * 类名称：CJMessageInformation
 */
public class CJMessageInformation extends Activity {
	CJHead detailback;
	private CJList infoData;					// 信息列表
	private String[] sFrom = new String[] { "sendTime" };
	private int[] sTo = new int[] { R.id.title_txt };
	/**
	 * Row inserted by load before the first of today's messages; its only non-empty entry is the
	 * label at index 14.
	 */
	private String[] today = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "今天", "", "" };
	private String[] ago = new String[] { "", "", "", "", "", "", "", "", "", "", "", "", "", "", "之前", "", "" };
	private int[] mTo;										// 列表控件ID
	private String[] mFrom;									// 信息列表字段名
	private ARResponse response = new ARResponse();
	/**
	 * Both flags and mSeparatorsSet must be reset together before any reload, as mainHander and
	 * the selDel path do, or the new pass would insert no separators.
	 */
	boolean istoday = false;								// 判断是否是今天的，用来做分割条用
	boolean isago = false;									// 判断是否是今天之前，用来做分割条用
	/**
	 * Positions in response of the inserted separator rows, handed to setData so the list can tell
	 * them apart from message rows.
	 */
	private TreeSet<Integer> mSeparatorsSet = new TreeSet<Integer>();
	private String className = ConfigData.PACKAGENAME + ".MessageActivity";
	private String msgId = "";								// 该条消息ID
	ARResponse responseAddData = null;						// 动态添加数据源
	private Msg field = new Msg();

	private ImageView iv_del;						// 全部删除按钮
	private ImageView iv_sel;						// 删除所选按钮
	private RelativeLayout reDel;					// 删除条

	private boolean isShowEdit = false;
	/**
	 * Holds the "id" values ticked by checkboxes, or every row position 0..n-1 after the
	 * delete-all button; updateDataTask copies it before running.
	 */
	public List<Integer> idds = new ArrayList<Integer>();
	/**
	 * Set only by the delete-all button; chooseHander reads it on confirmation to choose "delAll"
	 * over "selDel".
	 */
	private boolean delState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cj_messageinformation);
		// Replaces the default Msg; its category id drives both the query in getData and the
		// delete-all call.
		field = (Msg)getIntent().getSerializableExtra("info");

		findView();
		// 停止系统顶部通知栏信息
		NotificationUtil.cancelNotification(this, R.string.local_service_started);
		initData();
		setListener();
	}

	/**
	 * 方法描述：查找布局组件
	 */
	private void findView() {
		infoData = (CJList) findViewById(R.id.cjinfoListView);
		mTo = new int[] { R.id.iv_select, R.id.circle_img, R.id.title_txt, R.id.date_txt, R.id.author_txt };
		mFrom = new String[] { "editState", "state", "context", "sendTime", "title" };

		detailback = (CJHead) findViewById(R.id.detailback);
		detailback.setTitle("e销存公告");
		detailback.setIconShow(2);

		reDel = (RelativeLayout) findViewById(R.id.reDel);
		iv_del = (ImageView) findViewById(R.id.iv_del);
		iv_sel = (ImageView) findViewById(R.id.iv_sel);
	}

	/**
	 * 方法描述：初始化数据
	 */
	private void initData() {
		try {
			// The load listener ignores the item count it is given, so this huge page size just
			// means one query fetches everything.
			infoData.setPaging(Integer.MAX_VALUE, loadData);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * 方法描述：设置事件监听
	 */
	private void setListener() {
		detailback.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				// Index 0 leaves edit mode if it is on, otherwise closes the screen; index 1
				// toggles edit mode and the delete bar.
				if (index == 0) {
					if (isShowEdit) {
						returnPage();
					} else {
						finish();
					}
				} else if (index == 1) {
					if (!isShowEdit) {
						reDel.setVisibility(View.VISIBLE);
						isShowEdit = true;
					} else {
						reDel.setVisibility(View.GONE);
						isShowEdit = false;
					}
				}
				return true;
			}
		});

		iv_sel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delState = false;
				if (idds.size() > 0) {
					// chooseHander treats what 1 as a confirmation and what 2 as a cancel.
					CJDialog.showPopupWindowFreamUpdate(CJMessageInformation.this, iv_del, getString(R.string.cj_message_notice), getString(R.string.cj_message_delete), chooseHander, 2);
				} else {
					CJDialog.toast(CJMessageInformation.this, getString(R.string.cj_message_chooseindex));
				}
			}
		});

		iv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Ticks every row and sets delState, so a confirmation deletes the whole category
				// instead of the listed ids.
				if (response.getRowNum() > 0) {
					for (int i=0; i<response.getRowNum(); i++) {
						idds.add(i);
						response.update(i, response.getFieldIndex("editState"), "1");
					}
					infoData.getCJBaseAdapter().notifyDataSetChanged();
					delState = true;
					CJDialog.showPopupWindowFreamUpdate(CJMessageInformation.this, iv_del, getString(R.string.cj_message_notice), getString(R.string.cj_message_delete_clear), chooseHander, 2);
				} else {
					CJDialog.toast(CJMessageInformation.this, "没有可删除的数据!");
				}
			}
		});
	}

	/**
	 * 类描述：加载数据
	 */
	LoadData loadData = new LoadData() {
		@Override
		public void load(int ItemCount) {
			try {
				// 方法查询获取数据
				getData();
				//添加时间分割
				for (int i=0; i<response.getRowNum(); i++) {
					response.step(i);
					String sysTime = DateUtil.returnSystemTime();
					// Only the date part, the text before the first space, is compared.
					String ds = sysTime.split(" ")[0];
					String sendTime = response.getValue("sendTime");
					String ss = sendTime.split(" ")[0];
					if (ds.equals(ss) && !istoday) {
						response = ARResponseTool.getInsertResponse(response, today,i);
						mSeparatorsSet.add(i);
						istoday = true;
						CJLog.print("---load-->" + i);
						// Steps past the new separator so the second check below examines the same
						// message again.
						i++;
					}
					// The response was replaced and shifted, so the cursor must be re-placed
					// before its values are read again.
					response.step(i);
					if (!ds.equals(ss) && !isago) {
						response = ARResponseTool.getInsertResponse(response, ago,i);
						mSeparatorsSet.add(i);
						isago = true;
						i++;
					}
				}
				// The first load builds the adapter with layouts, binder and click listener; later
				// loads only swap in the new response.
				if (infoData.getCJBaseAdapter() != null) {
					infoData.refresh(response);
				} else {
					infoData.setData(CJMessageInformation.this, response, null,
							R.layout.cj_messageinfo_data_item, mFrom, mTo,
							R.layout.cj_list_separators_messageinfo, sFrom, sTo, 
							mSeparatorsSet, true);
					infoData.setViewBinder(binder);
					infoData.setCJDeptItemClickListener(deptListener);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	ViewBinder binder = new ViewBinder() {
		@Override
		public boolean setViewValue(View view, Object data, int position, String from) {
			boolean ret = false;
			if (from.equals("title")) {
				// The "title" field hides the sibling author text instead of filling it, and
				// returns true to claim the binding.
				TextView tv = (TextView) ((View) view.getParent()).findViewById(R.id.author_txt);
				tv.setVisibility(View.GONE);
				ret = true;
			} else if (from.equals("state")) {
				// Outside edit mode a state of "0" hides the circle image; in edit mode the image
				// is always hidden.
				if (!isShowEdit) {
					if (data.toString().equals("0")) {
						view.setVisibility(View.INVISIBLE);
					} else {
						view.setVisibility(View.VISIBLE);
					}
				} else {
					view.setVisibility(View.INVISIBLE);
				}
				ret = true;
			} else if (from.equals("editState")) {
				if (isShowEdit) {
					view.setVisibility(View.VISIBLE);
					// The tag carries the "id" read from the response's current row; the click
					// handler parses it back to match entries in idds.
					view.setTag(response.getValue("id"));
					view.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							int n = StringUtil.parseInt(view.getTag().toString());
							CJLog.print("位置------->" + n);
							if (isShowEdit) {
								boolean isSelect = false;
								int selectId = 0;
								// Toggles n in idds and mirrors the result into this row's
								// editState, "1" for ticked and "0" for cleared.
								if (idds.size() > 0) {
									for (int i=0; i<idds.size(); i++) {
										if (idds.get(i)==n) {
											selectId = i;
											isSelect = true;
										}
									}
									if (isSelect) {
										// remove(int) removes by index, which is why the loop
										// records the index i rather than n.
										idds.remove(selectId);
										response.update(position, response.getFieldIndex("editState"), "0");
									} else {
										idds.add(n);
										response.update(position, response.getFieldIndex("editState"), "1");
									}
								} else {
									idds.add(n);
									response.update(position, response.getFieldIndex("editState"), "1");
								}
							}
							// Redraws the rows so each checkbox picks its drawable from the
							// updated editState.
							infoData.getCJBaseAdapter().notifyDataSetChanged();
						}
					});
					if (data.toString().equals("0")) {
						view.setBackgroundResource(R.drawable.cj_all_checkbox_unchecked);
					} else {
						view.setBackgroundResource(R.drawable.cj_all_checkbox_checked);
					}
				} else {
					view.setVisibility(View.INVISIBLE);
				}
			}
			return ret;
		}
	};

	private Handler chooseHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					if (delState) {
						updateDataTask dataTask = new updateDataTask();
						dataTask.execute("delAll");
					} else {
						updateDataTask dataTask = new updateDataTask();
						dataTask.execute("selDel");
					}
				}
					break;
				case 2:{
					CJLog.print("取消");
					// A cancel unticks every row and empties idds but leaves edit mode and the
					// delete bar on.
					for (int i=0; i<response.getRowNum(); i++) {
						response.update(i, response.getFieldIndex("editState"), "0");
					}
					infoData.getCJBaseAdapter().notifyDataSetChanged();
					idds.clear();
				}
					break;
			}
		}
	};

	/**
	 * 类描述：信息条条目点击事件监听
	 */
	private CJDeptItemClickListener deptListener = new CJDeptItemClickListener() {
		@Override
		public void onClick(View view, int location) {
			try {
				// 进入消息详情页
				if (!isShowEdit) {
					// location counts separator rows too, since they are rows of response.
					response.step(location);
					msgId = response.getValue("msgId");
					// 异步更新信息状态值
					updateDataTask dataTask = new updateDataTask();
					dataTask.execute("excuteUpdate");
					ConfigData.ISONA = false;
					// 当前选中的角标
					PlatformService.msgSelectIndex = location;
					String className = "com.eltalor.platform.CJMessageInformationDetail";
					Bundle bundle = new Bundle();
					bundle.putString("msgid", response.getValue("msgId"));
					bundle.putString("title", response.getValue("title"));
					bundle.putString("cotent", response.getValue("context"));
					bundle.putString("date", response.getValue("sendTime"));
					bundle.putString("fromId", response.getValue("fromId"));
					bundle.putSerializable("info", field);
					ActivityUtil.startActivity(CJMessageInformation.this, className, bundle, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};

	/**
	 * @Description: 异步数据处理
	 */
	private class updateDataTask extends AsyncTask<String, Integer, Void> {
		private String taskPar;
		/**
		 * Snapshot of idds taken on the UI thread, so the background loop does not read a list the
		 * UI may still change.
		 */
		private List<Integer> selIds;

		@Override
		protected Void doInBackground(String... param) {
			// Also kept in this task's own field, which onPostExecute reads to pick its refresh.
			ConfigData.TASKPAR = param[0];
			taskPar = param[0];
			try {
				if (taskPar.equals("excuteUpdate")) {
					// 更新阅读状态
					MsgManager.updateInfoSate(CJMessageInformation.this, msgId);
				} else if (taskPar.equals("selDel")) {
					for (int i=0; i<selIds.size(); i++) {
						// Each selected id is deleted with its own call.
						MsgManager.delete(CJMessageInformation.this, StringUtil.parseInt(selIds.get(i).toString()));
					}
				} else if (taskPar.equals("delAll")) {
					// Deletes by category id and does not use the selected ids.
					MsgManager.delAll(CJMessageInformation.this, field.getCategoryId());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			selIds = new ArrayList<Integer>(idds);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// idds is emptied after every task, including a plain read-state update.
			idds.clear();
			if (taskPar.equals("excuteUpdate")) {
				infoData.getCJBaseAdapter().notifyDataSetChanged();
			} else if (taskPar.equals("selDel")) {
				// The separator state is reset so the next load pass inserts the separators
				// afresh.
				istoday = false;
				isago = false;
				mSeparatorsSet.clear();
				infoData.refresh();
			} else if (taskPar.equals("delAll")) {
				// Leaves edit mode first, then shows an empty response in place of the deleted
				// rows.
				returnPage();
				response = new ARResponse();
				infoData.refresh(response);
			}
		}
	}

	/**
	 * 方法描述：数据查询
	 */
	private void getData() {
		String userId = CacheManager.getValue("i_user_id");
		response = MsgManager.getZiXuMessage(this, userId, field.getCategoryId());
		// 添加附加数据
		response = ARResponseTool.getAppendResponse(response, responseAddData);
		try {
			// Adds the "editState" column with "0", the value the checkbox binding and the delete
			// buttons read and write.
			response = ARResponseTool.getInsertFieldResponse(response, "editState", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction("com.eltalor.platform.messageTip.broadCast"); 
		// The receiver is registered in onResume and unregistered in onDestroy.
		registerReceiver(mMessageTipBroad, intentFilter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageTipBroad);
	}

	private Handler mainHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					istoday = false;
					isago = false;
					mSeparatorsSet.clear();
					infoData.refresh();
				}
					break;
				default:
					break;
			}
		}
	};

	private BroadcastReceiver mMessageTipBroad = new BroadcastReceiver() {
		@Override
		public void onReceive(Context content, Intent intent) {
			if (intent.getAction().equals("com.eltalor.platform.messageTip.broadCast")) {
				// Hands the refresh to mainHander, where what 1 resets the separators and reloads
				// the list.
				ActivityUtil.sendMessage(mainHander, 1);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// In edit mode Back only leaves edit mode; otherwise it closes the screen. The method
		// always returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowEdit) {
				returnPage();
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Clears the selection ids and resets every row's editState in response to "0".
	 */
	private void returnPage() {
		// Also hides the delete bar; the adapter check covers the case where no load has reached
		// setData yet.
		reDel.setVisibility(View.GONE);
		isShowEdit = false;
		idds.clear();
		for (int i=0; i<response.getRowNum(); i++) {
			response.update(i, response.getFieldIndex("editState"), "0");
		}
		if (infoData.getCJBaseAdapter() != null) {
			infoData.getCJBaseAdapter().notifyDataSetChanged();
		}
	}
}
