/*
 * Drives a home screen that runs its start-up as a chain of handler messages: it unpacks bundled
 * data, builds the paged menu grid, loads cached notices, checks for an update, and later repushes
 * to the client server and loads a page in the web view. Background work runs in AsyncTask
 * subclasses that share the activity's fields (menu, mPosition, responseUpdate, clientVersion) and
 * pass results back through onPostExecute or the two handlers. mHandler handles start-up and badge
 * refreshes. mainHanders handles the update download: two worker threads share sMessage, bool and
 * netInfo, and report percent progress back as message 3, which installs the file at 100 if its
 * signature matches. A broadcast receiver registered in onCreate and removed in onDestroy turns
 * three action strings into badge and name refreshes.
 */
package com.eltalor.platform.om;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.eltalor.client.ClientServer;
import com.eltalor.client.util.SecurityUril;
import com.eltalor.platform.R;
import com.eltalor.platform.activity.AbsSubActivity;
import com.eltalor.platform.adapter.CJFindAdapter;
import com.eltalor.platform.adapter.GridAdapter;
import com.eltalor.platform.adapter.ViewPagerAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.HomeManager;
import com.eltalor.platform.buz.LoginManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.MessageManager;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.Menu;
import com.eltalor.platform.model.Menus;
import com.eltalor.platform.service.PlatformService;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.DownloadAndUploadFile;
import com.eltalor.platform.util.FileUtil;
import com.eltalor.platform.util.InstallUtil;
import com.eltalor.platform.util.MenuObject;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.NetWorkSpeedInfo;
import com.eltalor.platform.util.NotificationUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.util.SystemPar;
import com.eltalor.platform.widget.CJBlackBoard;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJMainHead;
import com.eltalor.platform.widget.IKWebView;
import com.eltalor.platform.widget.listener.HomeTitleClick;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Extends AbsSubActivity, so the lifecycle methods below call through to it before doing their own
 * work.
 */
public class IKOmHome extends AbsSubActivity {
	/**
	 * Menu items shown on each grid page; the page count and the click-to-menu index both divide
	 * or multiply by this.
	 */
	int							aGridItemCount	= 6; 
	/**
	 * Recomputed in MenuAsyncTask.onPostExecute as the number of grid pages, not counting the two
	 * blank bookend pages.
	 */
	int							gridViewCount	= 1;										// 只是初始值
	/**
	 * Set to the current ViewPager position while scrolling; page 1 is the first grid page.
	 */
	int							gridViewIndex	= 1;
	private CJFindAdapter		adapter;
	private GridView[]			mGridView;
	private Menus				menu			= new Menus();
	private CJBlackBoard		cjblackboard;
	/**
	 * Shared between the download thread and the progress thread: null means the download is still
	 * running, and any non-null text means it has ended. volatile makes a write on one thread
	 * visible to the other's polling loop.
	 */
	private volatile String		sMessage		= "";
	private NetWorkSpeedInfo	netInfo;
	private PopupWindow			pw;
	/**
	 * Result of the download call, set by the download thread and read by the progress thread once
	 * sMessage is no longer null.
	 */
	private boolean				bool			= false;
	/**
	 * Index into menu.getMenuList() for the grid item last clicked, read later by SaveCacheTask in
	 * both its background and post-execute steps.
	 */
	private int					mPosition		= 0;								// 点击项的位置
	private ViewPager			mViewPager;
	private CJMainHead			mainHead;
	private String				clientVersion	= "";
	private String				serverVerion	= "";
	private ARResponse			oldresponse		= new ARResponse();
	/**
	 * Lets the update prompt show at most once per activity instance even if the update check runs
	 * again.
	 */
	private boolean				isUpdate		= true;
	IKWebView		mWebView		= null;
	private ImageView			cursor;
	/**
	 * Start-up sequence: onCreate sends 2, which leads to 3, which may send 6 after 2000 ms; init
	 * posts mRunnable, which sends 8, then 11 after 10000 ms, then 12 after 1500 ms. Message 7
	 * comes from the broadcast receiver and 13 from the shopping broadcast.
	 */
	Handler			mHandler		= new Handler() {
										public void handleMessage(android.os.Message msg) {
											switch (msg.what) {
											case 2:
												try {
													if(ConfigData.isShowProccess){
														
													}else{
														// Whichever branch runs, isShowProccess ends up
														// true.
														ConfigData.isShowProccess=true;
													}
													SystemPar.setScreenWidthAndHeight(IKOmHome.this);
													SystemPar.setResolutionWidthAndHeight(IKOmHome.this);
													
													// 3 检查是用传输过来的安装包,还是本地的程序包
													boolean isExists = FileUtil.exited(ConfigData.STORAGE_PATH);
													String outFileName = ConfigData.STORAGE_PATH + FileUtil.ASSETS_NAME;
													File file = new File(outFileName);
													// Copies and unzips when the storage directory is
													// missing or a leftover package file is still
													// present. Because the package is deleted
													// afterwards, a later start with the directory in
													// place skips this block.
													if (!isExists || file.exists()) {
														FileUtil.makeDir(ConfigData.STORAGE_PATH);
														// 3.1 第一次拷贝数据
														FileUtil.copyBigDataBase(IKOmHome.this);
														DownloadAndUploadFile.Unzip(ConfigData.STORAGE_PATH + FileUtil.ASSETS_NAME, ConfigData.STORAGE_PATH);
														// 3.2 删除安装包
														file.delete();
													}
												} catch (IOException e) {
													e.printStackTrace();
												}
												// Sent after the try block, so init still runs when
												// copying or unzipping throws an IOException.
												ActivityUtil.sendMessage(mHandler, 3);
												break;
											case 3:
												// 5 初始化
												init();
												// 6.1 小报内容存入缓存.
												SaveCacheTask messageTask = new SaveCacheTask();
												messageTask.execute(new String[] { "messageLoad" });
												// 6 在此检测更新 (需要判断网络状态)
												if (!NetStatusUtil.isOnline(IKOmHome.this) && CacheManager.isOnlineModel()) {
												} else {
													ActivityUtil.sendMessage(mHandler, 6, 2000);
												}
												break;
											case 6:
												// 7 是否需要网络自动更新判断
												if (!ConfigData.ISCHECKUPDATE) {
													SaveCacheTask task = new SaveCacheTask();
													task.execute(new String[] { "exeUpdate" });
												}
												break;
											case 7:
												// 未接收的信息通知

												getReaderCount();
												break;
											case 8:
												MenuAsyncTask menuAsyncTask = new MenuAsyncTask();
												menuAsyncTask.execute();
												// MenuAsyncTask runs at once; the repush in message
												// 11 is scheduled 10 seconds later, independent of
												// when the menu task finishes.
												ActivityUtil.sendMessage(mHandler, 11, 10000);
												break;

											case 11:
												ClientServer.rePush(null);
												ActivityUtil.sendMessage(mHandler, 12, 1500);
												break;

											case 12:

												// Loads an external user-agent page into the web
												// view unless the cached g_has_ua flag is already
												// "y".
												if (!"y".equals(CacheManager.getValue(IConfig.g_has_ua))) {
													mWebView.loadUrl("http://whatsmyua.com");
												}

												break;
											case 13:
												// Reads the pending task count from the temporary
												// cache, kept up to date by whoever sends the
												// shopping broadcast.
												mainHead.setShoppingCount(CacheManager.getIntTempValue(IConfig.g_unsycn_task_num));
												break;
											default:
												break;
											}
										};
									};

	private ARResponse				responseUpdate	= new ARResponse();

	/**
	 * Update handler: 1 starts the download, 3 receives progress, 2 closes the dialog, 4 shows a
	 * network toast, 5 repeats the version lookup on Wi-Fi, and 6 shows the update prompt, passing
	 * this handler and 2 to CJDialog.
	 */
	private Handler					mainHanders		= new Handler() {
														public void handleMessage(android.os.Message msg) {
															switch (msg.what) {
															case 1:
																boolean isExists = FileUtil.exited(ConfigData.SDCARD_PATH);
																if (!isExists) {
																	FileUtil.makeDir(ConfigData.SDCARD_PATH);
																}
																// Creates the popup and assigns mySeekBar before
																// either worker thread can send a progress message
																// 3.
																showPopupProcess(IKOmHome.this, cjblackboard, "正在升级中,请稍后...", "");

																if (netInfo == null) {
																	netInfo = new NetWorkSpeedInfo();
																}
																netInfo.initData();
																// Resetting to null marks the download as in
																// progress for both threads started below.
																sMessage = null;
																new Thread(new Runnable() {
																	public void run() {
																		try {
																			// The base URL comes from the eltalor.http system
																			// property, with a default host when it is unset;
																			// the file is saved as esale.apk under SDCARD_PATH.
																			bool = DownloadAndUploadFile.downloadFileFromUrl(IKOmHome.this,
																					System.getProperty("eltalor.http", "http://download.example") + "/esale.apk", ConfigData.SDCARD_PATH, netInfo, "esale.apk");

																			if (bool) {
																				sMessage = getString(R.string.down_success);
																			}
																			else {
																				// Uses the reason left in netInfo.message when there
																				// is one, otherwise a generic unknown-error text;
																				// either way sMessage becomes non-null, which ends
																				// the progress thread's wait.
																				if (netInfo.message.equals("")) {
																					sMessage = getString(R.string.unknown_error) + getString(R.string.down_failed);
																				}
																				else {
																					sMessage = netInfo.message + "\n\n" + getString(R.string.down_failed);
																				}
																			}
																		} catch (Exception e) {
																			sMessage = getString(R.string.unknown_error) + getString(R.string.down_failed);
																			e.printStackTrace();
																		}

																	}
																}).start();

																new Thread() {
																	public void run() {
																		try {
																			// Reports progress once a second while the download
																			// runs. For example, 512 of 2048 bytes gives (512 /
																			// 2048.0) * 100 = 25.
																			while (sMessage == null && netInfo.hadFinishedBytes < netInfo.totalBytes) {
																				netInfo.downloadPercent = (int) (((double) netInfo.hadFinishedBytes / netInfo.totalBytes) * 100);
																				passData(sMessage, netInfo.downloadPercent);
																				try {
																					Thread.sleep(1000);
																				} catch (InterruptedException e) {
																					e.printStackTrace();
																				}
																			}
																			// Recomputed after the loop so the final value
																			// reflects the last byte count; a completed download
																			// gives hadFinishedBytes equal to totalBytes, so
																			// 100.
																			netInfo.downloadPercent = (int) (((double) netInfo.hadFinishedBytes / netInfo.totalBytes) * 100);
																			// The byte count can reach the total before the
																			// download thread sets sMessage, so this waits for
																			// the final outcome.
																			while (sMessage == null) {
																				try {
																					Thread.sleep(1000);
																				} catch (InterruptedException e) {
																					e.printStackTrace();
																				}
																			}
																			if (bool) {
																				// On success the last percent goes to case 3, which
																				// closes the popup and installs the file when the
																				// value is 100.
																				passData(sMessage, netInfo.downloadPercent);
																			} else {
																				final String failMsg = sMessage;
																				// Posted to the handler so that dismissing the
																				// popups and showing the toast happen on the main
																				// thread, not on this worker thread.
																				mainHanders.post(new Runnable() {
																					public void run() {
																						CJDialog.closePopupWindow();
																						pw.dismiss();
																						CJDialog.toast(IKOmHome.this, failMsg);
																					}
																				});
																			}
																		} catch (Exception e) {
																			CJDialog.closePopupWindow();
																			e.printStackTrace();
																		}

																	}

																}.start();

																// Closes CJDialog's own popup, if one is open, once
																// the download has started.
																if (CJDialog.pw != null)
																	CJDialog.pw.dismiss();

																break;
															case 2:
																CJDialog.closePopupWindow();
																break;
															case 3:
																// passData stores an Integer in msg.obj, so toString
																// and parseInt recover the percent.
																int iProess = Integer.parseInt(msg.obj.toString());
																mySeekBar.setProgress(iProess);
																if (iProess == 100) {
																	CJDialog.closePopupWindow();
																	pw.dismiss();

																	String apkPath = ConfigData.SDCARD_PATH + "esale.apk";
																	// The downloaded file is installed only when its
																	// signing certificates match this app's; otherwise
																	// it is deleted and a failure toast is shown.
																	if (hasOwnSignature(apkPath)) {
																		InstallUtil.InstallAPK(IKOmHome.this, apkPath);
																	} else {
																		new File(apkPath).delete();
																		CJDialog.toast(IKOmHome.this, getString(R.string.down_failed));
																	}
																}
																break;
															case 4:
																CJDialog.toast(IKOmHome.this, getString(R.string.check_network));
																break;
															case 5:
																if (NetStatusUtil.isWifi(IKOmHome.this)) {
																	clientVersion = InstallUtil.getVersionName(IKOmHome.this);
																	responseUpdate = LoginManager.onlineUpdate(IKOmHome.this);
																}else{
																	
																}
																	
																break;
															case 6:
																CJDialog.showPopupWindowFreamUpdate(IKOmHome.this, cjblackboard, "更新提示", "当前有新的程序版本请更新!", mainHanders, 2);

																break;
															default:
																break;
															}
														};
													};
													/* 修改显示的菜单 */
	private Runnable				mRunnable		= new Runnable() {
														@Override
														public void run() {
															// Posted from init with a 1 ms delay, so menu
															// loading starts on a later pass of the message
															// loop, after init returns.
															ActivityUtil.sendMessage(mHandler, 8); // 修改显示的菜单
														}
													};
													/* gridview 点击事件 */
	private AdapterView.OnItemClickListener	gridView_listener	= new AdapterView.OnItemClickListener() {
																	@Override
																	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
																		// Turns a page-relative position into a menu index:
																		// grid page 2 (gridViewIndex 2), item 3 gives (2 -
																		// 1) * 6 + 3 = 9.
																		mPosition = (gridViewIndex - 1) * aGridItemCount + position;

																		if (!NetStatusUtil.isOnline(IKOmHome.this) && CacheManager.isOnlineModel()) {
																			CJDialog.toast(IKOmHome.this, getString(R.string.check_network));
																		}
																		else {
																			try {
																				// Access is granted only when the cached dllx value
																				// exists and is not "yg"; a missing value or "yg"
																				// leads to the no-permission toast.
																				if (CacheManager.getValue("dllx") != null && !CacheManager.getValue("dllx").equals("yg")) {

																					// Set before the task runs so the activity opened by
																					// itemOnclick sees the changed interface settings.
																					ConfigData.ISONA = false;
																					ConfigData.ONANINTERFACE = "com.eltalor.platform.CJMainActivityGroup";
																					SaveCacheTask cacheTask = new SaveCacheTask();
																					cacheTask.execute(new String[] { "itemOnClick" });
																				} else {

																					CJDialog.toast(IKOmHome.this, "帐号无权限使用该功能模块!");
																					ProgressDialogUtil.dismissProgressDialog();
																				}
																			} catch (Exception e) {
																				e.printStackTrace();
																			}
																		}
																	}
																};

										private BroadcastReceiver		mMessageTipBroad	= new BroadcastReceiver() {
																								@Override
																								public void onReceive(Context context, Intent intent) {
																									String action = intent.getAction();

																									intent.getStringExtra("getName");
																									// Each of the three registered actions maps to one
																									// path: unread-message badge (7), a name refresh
																									// task, or the shopping badge (13).
																									if (action.equals("com.eltalor.platform.messageTip.broadCast")) {
																										ActivityUtil.sendMessage(mHandler, 7);
																									} else if (action.equals("com.eltalor.platform.getName.broadCast")) {
																										SaveCacheTask executeGetName = new SaveCacheTask();
																										executeGetName.execute(new String[] { "executeGetName" });
																									} else if (action.equals("com.eltalor.platform.shoppingMessageTip.broadCast")) {
																										ActivityUtil.sendMessage(mHandler, 13);
																									}
																								}
																							};

										@Override
										protected void onCreate(Bundle savedInstanceState) {
											try {
												// Everything below, including the parent's onCreate,
												// runs inside the try, so an exception is only
												// printed and the activity stays on screen.
												super.onCreate(savedInstanceState);

												// 1 显示Activity

												requestWindowFeature(Window.FEATURE_NO_TITLE);
												setContentView(R.layout.home);
												cjblackboard = (CJBlackBoard) findViewById(R.id.cjblackboard);
												// 关掉通知
												NotificationUtil.cancelNotification(IKOmHome.this, R.string.local_service_started);
												// Set true here; the grid click and the message
												// button set it false before opening other screens.
												ConfigData.ISONA = true;
												IntentFilter intentFilter = new IntentFilter();
												intentFilter.addAction("com.eltalor.platform.messageTip.broadCast");
												intentFilter.addAction("com.eltalor.platform.getName.broadCast");

												intentFilter.addAction("com.eltalor.platform.shoppingMessageTip.broadCast");

												// Registered here and unregistered in onDestroy; the
												// two calls must stay paired.
												registerReceiver(mMessageTipBroad, intentFilter);
												// Without a temporary login status of "1", the login
												// screen is opened and the start-up chain in
												// mHandler is never started.
												if (!"1".equals(CacheManager.getTempValue("g_login_status"))) {
													String className = "com.eltalor.platform.iking.IKLogin";
													ActivityUtil.startActivity(IKOmHome.this, className, true);
												} else {
													ActivityUtil.sendMessage(mHandler, 2);
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										/**
										 * Chooses a day count of 25 when the cached company id is
										 * 1 and 15 otherwise, then asks StringUtil.getDateBefore
										 * for a date from i_valid_date and that count. If that
										 * date is before now, it sends the user a system expiry
										 * reminder through MessageManager. It is run by
										 * SaveCacheTask with the sendAlertMsg parameter.
										 */
										private void warmAlertMsg(){
											
											java.util.Date validDate = StringUtil.parseSampleDate(CacheManager.getValue("i_valid_date"));
											int date=15;
											if (CacheManager.getIntValue("i_company_id")==1)
											{date=25;
												
												
											}
												boolean guoqi = StringUtil.getDateBefore(validDate,date).before(new java.util.Date());
												if (guoqi){
													String s_mid = CacheManager.getValue("i_user_id");
													MessageManager.sendMsg(IKOmHome.this, "0",
															s_mid, "系统消息", "温馨提醒，您的账号使用权限即将到期，到期日："
																	+StringUtil.formatCNDate1(validDate)+"，请及早充值续费。---------------e销存客服中心",
															"e销存客服");}
												

											
											
											
										}

										@Override
										protected void onResume() {
											super.onResume();
											// Runs on every resume, so returning from another
											// screen re-checks login status and refreshes the
											// welcome text and badges.
											SaveCacheTask executeGetName = new SaveCacheTask();
											executeGetName.execute(new String[] { "executeGetName" });
										}

										@Override
										protected void onDestroy() {
											super.onDestroy();
											// Matches the registerReceiver call in onCreate.
											unregisterReceiver(mMessageTipBroad);

										}

										/**
										 * 初始化
										 */
										private void init() {

											// init runs from handler message 3, only after the
											// login check in onCreate has passed.
											cjblackboard.setBitmapList(new int[] { R.drawable.cj_fin_ad_pic1, R.drawable.cj_fin_ad_pic2, R.drawable.cj_fin_ad_pic3 });
											cjblackboard.setText("欢迎“" + CacheManager.getValue("i_user_name") + "”来到“" + CacheManager.getValue("i_company_name") + "”主站");

											mViewPager = (ViewPager) findViewById(R.id.myviewpager);
											cursor = (ImageView) findViewById(R.id.cursor);
											mainHead = (CJMainHead) findViewById(R.id.cjhometitles);
											mainHead.setLogName("e销存");

											mWebView = (IKWebView) findViewById(R.id.webView);

											// Companies with a level above 0 get a hidden web
											// view; the rest get a click handler on the board
											// instead.
											if (CacheManager.getIntValue("i_company_level") > 0) {
												mWebView.setVisibility(View.GONE);
											} else {

												cjblackboard.setClickListener(new View.OnClickListener() {

													@Override
													public void onClick(View v) {
														// Opens a fixed search URL in the device browser,
														// then runs Task with taskSwitch[1] to post function
														// 101008 in the background.
														String url = "http://m.baidu.com/s?from=YOUR_FROM_ID";

														Uri uri = Uri.parse(url);
														// The encoded string returned here is not stored, so
														// it does not change the URI built above.
														Uri.encode("utf-8");
														Intent intent = new Intent(Intent.ACTION_VIEW, uri);
														IKOmHome.this.startActivity(intent);
														Task task = new Task();
														task.execute(new String[] { taskSwitch[1] });

													}
												});

											}
											// Head buttons by index: 0 saves the cache and returns
											// to login, 1 reports pending task-cart data, 2 opens
											// messages, 3 opens help.
											mainHead.setOnClickListener(new HomeTitleClick() {

												@Override
												public void publicClick(int index) {
													if (index == 0) {
														// Runs the execution task, which saves the cache
														// hash to a table, before the login screen is
														// opened.
														SaveCacheTask cacheTask = new SaveCacheTask();
														cacheTask.execute(new String[] { "execution" });
														String className = "com.eltalor.platform.iking.IKLogin";
														ActivityUtil.startActivity(IKOmHome.this, className, true);
													} else if (index == 1) { // 购物车

														if (mainHead.getShoppingCount() > 0) {
															ActivityUtil.showDialog(IKOmHome.this, "你任务车中有:" + mainHead.getShoppingCount() + "条缓存数据未提交，您现在是否向服务器提交数据。");
														} else {
															CJDialog.toast(IKOmHome.this, "您的任务车中缓存数据已全部提交到服务器。");
														}

													} else if (index == 2) {
														String className = ConfigData.PACKAGENAME + ".MessageActivity"; // 消息url
														ConfigData.ONANINTERFACE = ConfigData.PACKAGENAME + ".CJMainActivityGroup";
														ConfigData.ISONA = false;
														ActivityUtil.startActivity(IKOmHome.this, className, false);
													} else if (index == 3) {
														ActivityUtil.startActivity(IKOmHome.this, ConfigData.PACKAGENAME + ".iking.HelpListReview", false);

													}

												}
											});
											// Message 8 loads the menu and builds the grid pages.
											mHandler.postDelayed(mRunnable, 1);
										}

										/**
										 * Called from handler message 7 and after the name
										 * refresh; it does nothing to the head before init has
										 * assigned mainHead.
										 */
										private void getReaderCount() {
											try {
												// Stores the unread count in a static field of
												// PlatformService as well as showing it on the head.
												PlatformService.messageTotalCount = MsgManager.getMsgUnReadNumber(IKOmHome.this, CacheManager.getValue("i_user_id"));
												;
												if (mainHead != null) {
													mainHead.setMessageCount(PlatformService.messageTotalCount);
													mainHead.setShoppingCount(CacheManager.getTempResponseCount(IKOmHome.this));

												}

											} catch (Exception e) {
												e.printStackTrace();
											}
										}

										@Override
										public boolean onKeyDown(int keyCode, KeyEvent event) {
											// Returns false for every key, so this method itself
											// consumes none of them.
											return false;
										}

										/**
										 * 传递数据
										 */
										public void passData(String sMeg, int iProess) {
											// Only the percent goes into the message; the text
											// argument is not put into it. Handler case 3 on
											// mainHanders reads msg.obj.
											Message message = new Message();
											message.what = 3;
											message.obj = iProess;
											mainHanders.sendMessage(message);
										}

										/**
										 * 修改gridadapter
										 */
										public void updateGridAdapter() {

											// Splits the flat menu list into pages of
											// aGridItemCount items. With 14 items, page 0 takes
											// indexes 0 to 5, page 1 takes 6 to 11, and page 2
											// takes 12 and 13.
											for (int i = 0; i < gridViewCount; i++) {
												// 取出不同menu
												Menus gridMenu = new Menus();
												for (int j = 0; j < aGridItemCount; j++) {
													gridMenu.getMenuList().add(menu.getMenuList().get(i * aGridItemCount + j));
													// Stops at the last menu item so the final, partly
													// filled page does not read past the end of the
													// list.
													if ((i * aGridItemCount + j + 1) == menu.getMenuList().size()) {
														break;
													}
												}

												// 相应gridview
												GridAdapter mGridAdapter = new GridAdapter(this, gridMenu, 0);
												// Grid views sit at indexes 1 to gridViewCount,
												// because ViewPager position 0 is a blank bookend
												// page.
												if (mGridView[i + 1] != null) {

													mGridView[i + 1].setAdapter(new GridAdapter(this, gridMenu, 0));
												}

												mGridAdapter.notifyDataSetChanged();
											}

										}

										/**
										 * 显示下载进度框
										 */
										private void showPopupProcess(Context context, View parent, String title, String tip) {
											LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
											View vPopupWindow = inflater.inflate(R.layout.cj_showdialog_proccesst, null, false);
											// Size scales from a 480 by 800 design: on a 720 by
											// 1280 screen the popup is 720 * 450 / 480 = 675 wide
											// and 1280 * 200 / 800 - 40 = 280 high.
											pw = new PopupWindow(vPopupWindow, ConfigData.WINDOW_WIDTH * 450 / 480, ConfigData.WINDOW_HEIGHT * 200 / 800 - 40, true);
											pw.setContentView(vPopupWindow);
											pw.setAnimationStyle(R.style.AnimationPreview);
											pw.setFocusable(true);
											pw.showAtLocation(parent, Gravity.CENTER, 0, 0);

											TextView titles = (TextView) vPopupWindow.findViewById(R.id.title); // 标题
											titles.setText(title);
											// Assigned here for mainHanders case 3, which sets its
											// progress; 100 matches the percent range sent by
											// passData.
											mySeekBar = (SeekBar) vPopupWindow.findViewById(R.id.mySeekBar);
											mySeekBar.setMax(100);

											RelativeLayout relativedownload = (RelativeLayout) vPopupWindow.findViewById(R.id.canrelative);

											// A background and focus on the content layout let it
											// receive key events through the listener below while
											// the popup is shown.
											relativedownload.setBackgroundDrawable(new BitmapDrawable());
											relativedownload.setFocusable(true);
											relativedownload.setFocusableInTouchMode(true);
											relativedownload.setOnKeyListener(new View.OnKeyListener() {
												@Override
												public boolean onKey(View v, int keyCode, KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK) {
														CJDialog.closePopupWindow();
														pw.dismiss();
													}
													// Returns true for every key, so all keys are
													// consumed while the popup has focus, and only Back
													// closes it.
													return true;
												}

											});

										}

										private SeekBar	mySeekBar;

										/**
										 * 安装包签名须与当前程序一致
										 */
										private boolean hasOwnSignature(String apkPath) {
											try {
												PackageManager pm = getPackageManager();
												PackageInfo archive = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
												// Returns false when the archive cannot be parsed or
												// carries no signatures.
												if (archive == null || archive.signatures == null || archive.signatures.length == 0) {
													return false;
												}
												PackageInfo own = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
												// Arrays.equals compares the two certificate arrays
												// element by element in order, so both the count and
												// the order must match.
												return own.signatures != null && Arrays.equals(own.signatures, archive.signatures);
											} catch (Exception e) {
												e.printStackTrace();
												// Any failure, such as a missing package or
												// unreadable file, counts as no match, so the file
												// is not installed.
												return false;
											}
										}

										/**
										 * 启动异步执行
										 */

										private class MenuAsyncTask extends AsyncTask<Void, List<MenuObject>, List<MenuObject>> {

											@Override
											protected List<MenuObject> doInBackground(Void... params) {
												List<MenuObject> uList = new ArrayList<MenuObject>();

												// The fixed entry for .MyCustomers is inserted at
												// index 0, so every fetched menu item moves up one
												// index.
												List<Menu> menuList = BZFunction.fn102072getMenuList(IKOmHome.this, 203);
												menuList.add(0, BZFunction.getMenu("联系人中心", "om_1.png", ".MyCustomers"));
												// Replaces the shared menu from this background
												// thread; onPostExecute and the click handlers then
												// read the new list.
												menu.setMenuList(menuList);

												// The result is always null; onPostExecute works
												// from the shared menu field instead.
												return null;
											}

											@Override
											protected void onPostExecute(List<MenuObject> result) {
												super.onPostExecute(result);

												LayoutInflater mInflater = getLayoutInflater();
												ArrayList<View> listViews = new ArrayList<View>();

												// Rounds up: 12 items give 2 pages, and 14 items
												// give 14 / 6 + 1 = 3.
												gridViewCount = menu.getMenuList().size() % aGridItemCount == 0 ? menu.getMenuList().size() / aGridItemCount
														: menu.getMenuList().size() / aGridItemCount + 1;

												// Two extra slots line the array up with ViewPager
												// positions, where 0 and gridViewCount + 1 are blank
												// pages.
												mGridView = new GridView[gridViewCount + 2];
												listViews.add(mInflater.inflate(R.layout.home_page_00, null));

												for (int i = 1; i <= gridViewCount; i++) {
													listViews.add(mInflater.inflate(R.layout.home_page_01, null));
													mGridView[i] = (GridView) listViews.get(i).findViewById(R.id.gridView_shouye);
													mGridView[i].setOnItemClickListener(gridView_listener);
												}
												listViews.add(mInflater.inflate(R.layout.home_page_00, null));

												mViewPager.setAdapter(new ViewPagerAdapter(listViews));
												// Opens on the first grid page rather than on the
												// blank page at position 0.
												mViewPager.setCurrentItem(1);
												mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

												updateGridAdapter();
											}

										}

										/* viewpage滑动事件 */
										private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

											@Override
											public void onPageScrollStateChanged(int state) {

											}

											@Override
											public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
												// The click handler's index calculation relies on
												// this value matching the visible grid page.
												gridViewIndex = position;

												// Scrolling onto either blank bookend page snaps
												// back to the nearest grid page.
												if (position < 1) { // 已经看不到首页
													mViewPager.setCurrentItem(1);
												} else if (position > gridViewCount) { // 已经看不到尾页
													mViewPager.setCurrentItem(gridViewCount);
												}

											}

											@Override
											public void onPageSelected(int position) {
												// Only the first four grid pages change the cursor
												// image; on later pages it keeps its last image.
												switch (position - 1) {
												case 0:
													cursor.setBackgroundResource(R.drawable.cursor_1);
													break;
												case 1:
													cursor.setBackgroundResource(R.drawable.cursor_2);
													break;
												case 2:
													cursor.setBackgroundResource(R.drawable.cursor_3);
													break;
												case 3:
													cursor.setBackgroundResource(R.drawable.cursor_4);
													break;
												}
											}

										}

										/*
										 * 启动提交数据
										 */
										private class RequestAsyncTaskbak extends AsyncTask<Void, List<MenuObject>, List<MenuObject>> {
											@Override
											protected List<MenuObject> doInBackground(Void... params) {

												// Does nothing when offline, so cached requests stay
												// queued.
												if (NetStatusUtil.isOnline(IKOmHome.this)) {

													ARResponse response = CacheManager.requestResponse(IKOmHome.this);
													HashMap<Integer, ARRequest> requestMap = new HashMap<Integer, ARRequest>();
													int index = 0;
													while (response.next()) {
														String requestStr = response.getValue(1);
														// Column 1 of each cached row holds the encrypted
														// request text, which is decrypted before being
														// sent.
														requestStr = SecurityUril.decrypt(requestStr);
														ARRequest request = new ARRequest();
														request.setRequest(requestStr);
														// A flag of 1 is replaced by the row's record id as
														// a number; any other flag value is kept as it is.
														int flag = response.getIntValue("flag");
														String recordid = response.getValue("recordid");
														if (flag == 1) {
															request.flag = StringUtil.parseLong(recordid);
														} else {
															request.flag = flag;
														}
														requestMap.put(index, request);
														index++;
													}
													index = 0;
													// index counts the requests as they are sent, and
													// response.getValue(index, 0) reads the same row's
													// key for removal, so both must advance together.
													for (ARRequest request : requestMap.values()) {
														ARResponse callResponse = BZFunction.realPost(IKOmHome.this, request);
														String result = callResponse.getValue(0, 0);
														if (request.flag > 0) {
															// An error number below -1 ends the whole task,
															// leaving that request and all later ones in the
															// cache.
															if (callResponse.getErroNo() < -1) {
																return null;
															} else {
																CJLog.d(CacheManager.requestRemove(IKOmHome.this, response.getValue(index, 0)));
															}
														} else if (request.flag == 0) {
															if (callResponse.getErroNo() < -1) {
																return null;
															} else {
																CJLog.d(CacheManager.requestRemove(IKOmHome.this, response.getValue(index, 0)));
															}
														} else if (request.flag == -1) {
															// Requests with flag -1 are removed whatever the
															// server returned.
															CJLog.d(CacheManager.requestRemove(IKOmHome.this, response.getValue(index, 0)));
														}
														index++;
													}
												}
												return null;
											}
										}

										/**
										 * Index 0 runs the local request sync, 1 posts function
										 * 101008, and 2 is not used by Task.
										 */
										private String[]	taskSwitch		= { "doClear", "post_baidu_click", "saveUa" };

										/* 启动异步执行 */

										private class SaveCacheTask extends AsyncTask<String, Integer, Void> {
											ARResponse	arResponseHbgj	= new ARResponse();
											Bundle		bundle			= new Bundle();
											boolean		isLogin			= false;
											boolean		isJyLogin		= false;
											String		taskPar			= "";

											@Override
											protected Void doInBackground(String... params) {

												// TASKPAR is one static field shared by every task.
												// onPostExecute branches on this task's own
												// parameter, kept in taskPar.
												ConfigData.TASKPAR = params[0];
												taskPar = params[0];
												try {
													if (ConfigData.TASKPAR.equals("execution")) {
														CacheManager.initHashToTable(IKOmHome.this); // 存缓存
													} else if (ConfigData.TASKPAR.equals("itemOnClick")) {
														// Reads mPosition set by the click handler; the menu
														// must already be loaded for this index to be valid.
														ActivityUtil.itemOnclick(IKOmHome.this, menu.getMenuList().get(mPosition));

													} else if (ConfigData.TASKPAR.equals("exeUpdate")) {
														if (NetStatusUtil.isWifi(IKOmHome.this)) {
															clientVersion = InstallUtil.getVersionName(IKOmHome.this);
															// The version lookup runs only on Wi-Fi; otherwise
															// responseUpdate keeps its last value for
															// onPostExecute.
															responseUpdate = LoginManager.onlineUpdate(IKOmHome.this);
														}
													} else if (ConfigData.TASKPAR.equals("messageLoad")) {
														String userId = CacheManager.getValue("i_user_id");
														// mainHanders is passed in so HomeManager can report
														// through it.
														HomeManager.getCategory(IKOmHome.this, userId, mainHanders);
													} else if (ConfigData.TASKPAR.equals("executeGetName")) {
													}else if (ConfigData.TASKPAR.equals("sendAlertMsg")){
														warmAlertMsg();
														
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
												try {
													super.onPostExecute(result);
													if (taskPar.equals("exeUpdate")) {
														// Nothing happens when the response has no row, and
														// ISCHECKUPDATE then stays false.
														if (responseUpdate.next()) {
															serverVerion = responseUpdate.getValue("version");

															int resultUpdate = InstallUtil.compareVersion(String.valueOf(clientVersion), serverVerion);
															// A compare result of 1 together with isUpdate sends
															// message 6 to show the update prompt, then blocks a
															// second prompt.
															if (resultUpdate == 1 && isUpdate) {
																mainHanders.sendEmptyMessage(6);
																isUpdate = false;
															}
															ConfigData.ISCHECKUPDATE = true;
														}
													} else if (taskPar.equals("itemOnClick")) {
														if (menu.getMenuList().get(mPosition).getMenuActivity().trim().equals("com.eltalor.platform.CJContract")) {


															if (isLogin && isJyLogin) {		
																if (arResponseHbgj.next()) {
																	String fundStatus=arResponseHbgj.getValue("ofcashacct_status"); //是否有效
																	
																	bundle.putString("jjgs", arResponseHbgj.getValue("fund_company"));
																	bundle.putString("jjdm", arResponseHbgj.getValue("fund_code"));
																	bundle.putSerializable("cfje", arResponseHbgj.getValue("ofcash_balance"));
																	
																}else{CJDialog.toast(IKOmHome.this, arResponseHbgj.getErrorMsg());}
															}

														}
												

													} else if (taskPar.equals("executeGetName")) {
														// Sends the user to login and returns early, which
														// also skips the progress-dialog dismissal below.
														if (!"1".equals(CacheManager.getTempValue("g_login_status"))) {
															String className = "com.eltalor.platform.iking.IKLogin";
															ActivityUtil.startActivity(IKOmHome.this, className, true);
															return;
														}
														String userName = CacheManager.getValue("i_user_name");
														cjblackboard.setText("欢迎“" + userName + "”来到“" + CacheManager.getValue("i_company_name") + "”主站");
														if (userName != null && !userName.equals("")) {
															if (userName.length() >= 10) {
																userName = userName.substring(0, 8) + "...";
															}
														}
														getReaderCount();

													}

													// Closes any progress dialog after every task type,
													// including itemOnClick, which may have opened one.
													ProgressDialogUtil.dismissProgressDialog();

												} catch (Exception e) {
													e.printStackTrace();
												}

											}
										}

										private class Task extends AsyncTask<String, Integer, Void> {
											String			taskFlag	= "";
											private Bundle	bundle		= new Bundle();
											ARResponse		response	= new ARResponse();

											@Override
											protected Void doInBackground(String... params) {
												taskFlag = params[0];

												// The task name is compared with taskSwitch without
												// regard to case.
												if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
													SynchRequestLocal.postRequeset(IKOmHome.this);
												} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
													ARRequest request = new ARRequest();
													request.setFunctionNo(101008);
													// The cached company id is sent in the i_mobile
													// parameter.
													request.setParam("i_mobile", CacheManager.getValue("i_company_id"));
													request.setParam("i_password", "-1");
													response = BZFunction.realPost(IKOmHome.this, request);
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
												ProgressDialogUtil.dismissProgressDialog();
												if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {

												}
												if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
													// A toast appears only for a non-zero error number
													// from the 101008 post; doClear shows nothing beyond
													// closing the dialog.
													if (response != null && response.getErroNo() != 0) {
														CJDialog.toast(IKOmHome.this, response.getErrorMsg());
													}
												}

											}
										}

										@Override
										public void onActivityResult(int requestCode, int resultCode, Intent data) {
											super.onActivityResult(requestCode, resultCode, data);
											CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
											// Result code 101 from a child activity starts a local
											// request sync, with a blocking progress dialog until
											// Task finishes.
											if (resultCode == 101) {
												ProgressDialogUtil.showProgressDialog(IKOmHome.this, "", "正在和服务器数据同步，请等待。", 0);
												Task task = new Task();
												task.execute(new String[] { taskSwitch[0] });
											}
										}

										/**
										 * Builds a new four-column response holding only the rows
										 * whose moneyName contains inputInfo. With inputInfo "A",
										 * a row named "BA" is kept and one named "C" is dropped;
										 * an empty inputInfo keeps every row.
										 */
										public ARResponse getNewData(ARResponse response, String inputInfo) throws Exception {
											String[] fieldList = new String[] { "moneyNo", "moneyName", "moneyNet", "moneyDate" };
											String[] valueList;
											ArrayList<String[]> valueList2 = new ArrayList<String[]>();
											for (int i = 0; i < response.getRowNum(); i++) {
												// Moves the cursor to row i so the getValue calls
												// below read that row.
												response.step(i);
												if (response.getValue("moneyName").contains(inputInfo)) {
													valueList = getValueList(response, "moneyNo", "moneyName", "moneyNet", "moneyDate");
													valueList2.add(valueList);
												}
											}
											// The column names here must stay in the same order as
											// the values from getValueList.
											return ARResponseTool.toResponse(fieldList, valueList2);
										}

										/**
										 * Reads the four named columns from the response's current
										 * row, in the order given.
										 */
										private String[] getValueList(ARResponse response, String value, String value2, String value3, String value4) {
											return new String[] { response.getValue(value), response.getValue(value2), response.getValue(value3), response.getValue(value4) };
										};
									}
