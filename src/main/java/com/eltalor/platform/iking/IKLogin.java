/*
 * Runs the login screen. On creation it shows a progress dialog and runs MyTask, which initialises
 * login data in the background and loads the base settings into response; findViews then binds the
 * views and restores the saved user name, password, remember-password and online/offline choices.
 * A login click (direct, from the toolbar's second button, or from auto-login) checks the input
 * and the network, then runs Task "logging", which calls BZLogin.login, records the account in
 * history, manages the temp cache, starts the client service and loads menus. Task posts message 5
 * to mainHander, which either opens the main activity group through message 4 or restores the form
 * with the error. The back key runs the "logout" task, which saves the temp cache and finishes.
 */
package com.eltalor.platform.iking;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.client.ClientServer;
import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.adapter.CJLogAdapter;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.LoginManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.BZLogin;
import com.eltalor.platform.iking.uitl.IConfig;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.set.IKSet;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.SystemPar;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;

/**
 * Acts as its own click listener: onClick switches on the view id for the login button, the
 * remember-password box, the online/offline toggle, the experience-login toggle and the history
 * arrow.
 */
public class IKLogin extends CJActivity implements View.OnClickListener {

	private CJHead cjback;
	private RelativeLayout rRenumber;
	private ImageView rightImg;
	private ListView reNumberList;
	private EditText mEditTextUserName, mEditTextPassword;
	private ImageView mButtonLogin;
	private ImageView mLoginSel, mLoginmod;
	private ImageView mLoginType;
	private TextView mLoginInfo;
	private TextView passworderror;

	private CJToolBar tooBar;
	/**
	 * Only a start value; findViews overwrites it from b_save_password.
	 */
	private boolean remeber = true;// 初始化记住密码为记住
	/**
	 * True while the experience-login toggle has replaced the user's inputs; it picks the toolbar
	 * label and stops the password from being saved.
	 */
	private boolean isTestLogin = false;
	private boolean isShow = false;// 历史账号列表是否显示
	/**
	 * Only a start value; findViews sets it true only when b_offline reads "0".
	 */
	private boolean isOnline = true;// 登录方式联网和 离线 默认联网

	// 初始化的时候拿到cache配置
	private ARResponse response = new ARResponse();
	/**
	 * Written by Task on the background thread and read in message 5, which is posted only from
	 * onPostExecute after the write.
	 */
	public ARResponse responseLogin;
	/**
	 * History accounts from LoginManager.getUserAll; a list click steps to the chosen row and
	 * reads column 1 as the user name.
	 */
	private ARResponse aRResponseReNubmer;
	private CJLogAdapter cJLogAdapter;
	private InputMethodManager imm;

	// 主线程Handler,登录以及其回调方法需要的配置信息
	private Handler mainHander = new Handler() {
		// 把Handler的消息处理程序方法修改为自己的实现
		public void handleMessage(Message msg) {
			// Message 3 comes from CJLogAdapter to delete a history account, 4 completes a
			// successful login, and 5 carries the login result from Task.
			switch (msg.what) {
			case 3:
				// msg.obj holds the account name; getReNumberUser passes this handler to the
				// adapter so it can send it.
				String name = msg.obj.toString();
				LoginManager.deleteUserByName(IKLogin.this, name);
				getReNumberUser();
				break;
			case 4:
				// The password cache is left untouched only when the company id is "1" and the
				// user is "admin". Company "1" with user "admin" skips both clearing and saving;
				// any other pair clears or saves.
				if (!"1".equals(CacheManager.getValue("i_company_id"))
						|| !"admin".equals(mEditTextUserName.getText()
								.toString().trim())) {
					if (!remeber) {
						CacheManager.setValue("i_pwd", "");
					} else {
						// 记住密码的话，而且不能给admin用户的密码做前置
						if (!isTestLogin) {
							CacheManager.setValue("i_pwd",
									mEditTextPassword.getText().toString());// 密码直接存入cache
						}

					}

				}
				String classPath = "com.eltalor.platform.CJMainActivityGroup";// 继续调转到主页面
				ActivityUtil.startActivity(IKLogin.this, classPath, true);
				ProgressDialogUtil.dismissProgressDialog();
				break;
			case 5:
				// 登录回调
				if (responseLogin.getErroNo() == 0) {
					// 登录成功 跳转登录
					mainHander.sendEmptyMessage(4);
				} else {
					// 登录失败 关闭加载框 恢复初始化界面
					if (isTestLogin) {
						tooBar.setBtnNames(new String[] { "免费注册", "体验登录" });
					} else {
						tooBar.setBtnNames(new String[] { "免费注册", "登录" });
					}
					// -2 gets a fixed network message; other codes show the server's message.
					if (responseLogin.getErroNo() == -2) {
						passworderror.setText("网络连接异常，请恢复后再次登录");
					} else {
						passworderror.setText(responseLogin.getErrorMsg());
					}
					// Padding depends on the server message length even when the fixed -2 text is
					// shown; a 30-character message gets left padding 20, a 10-character one top
					// padding 5.
					if (responseLogin.getErrorMsg().length() > 22) {
						passworderror.setPadding(20, 0, 0, 0);
					} else {
						passworderror.setPadding(0, 5, 0, 0);
					}
					passworderror.setVisibility(View.VISIBLE);
					// Re-enables the button that onClick disabled to block repeated taps.
					mButtonLogin.setEnabled(true);
					mButtonLogin
							.setBackgroundResource(R.drawable.cj_login_btn_login);
					ProgressDialogUtil.dismissProgressDialog();
				}
				break;
			}
		}
	};
	/**
	 * Index 0 is login, 1 is load data (empty in both task phases), 2 is logout; Task compares
	 * these ignoring case.
	 */
	private String[] taskSwitch = { "logging", "loaddata", "logout" };
	/**
	 * Hold the user's typed name and password while the experience login fills the fields, and
	 * give them back when it is switched off.
	 */
	private String inputUserName = "";
	private String inputPassword = "";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_login);

		// 采用当前的显示方式 先获取当前的宽高
		SystemPar.setScreenWidthAndHeight(this);

		// 用于目前的适应方案
		SystemPar.setResolutionWidthAndHeight(this);

		// MyTask.onPostExecute dismisses this dialog.
		ProgressDialogUtil.showProgressDialog(this, "", "正在登录请稍后...",
				0);

		// 异步开启任务
		MyTask myTask = new MyTask();
		// 开启任务的时候需要执行的操作
		myTask.execute("init");
	}

	/**
	 * 初始化控件 以及相关配置
	 */
	public void findViews() {
		passworderror = (TextView) findViewById(R.id.passworderror);

		cjback = (CJHead) findViewById(R.id.cjback);
		cjback.setIconShow(3);
		cjback.setTitle("登录");
		cjback.setOnBackListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				IKLogin.this.finish();
				return true;// true：带有逻辑的跳转 false：直接点击
			}
		});

		rRenumber = (RelativeLayout) findViewById(R.id.rRenumber);
		rightImg = (ImageView) findViewById(R.id.rightImg);
		reNumberList = (ListView) findViewById(R.id.reNumberList);
		mEditTextUserName = (EditText) findViewById(R.id.edit_username);
		mEditTextPassword = (EditText) findViewById(R.id.edit_passwords);
		mButtonLogin = (ImageView) findViewById(R.id.btn_login);
		mLoginSel = (ImageView) findViewById(R.id.loginSels);
		mLoginType = (ImageView) findViewById(R.id.loginType);
		mLoginInfo = (TextView) findViewById(R.id.loginInfo);
		tooBar = (CJToolBar) findViewById(R.id.loginBar);
		mLoginmod = (ImageView) findViewById(R.id.loginmod);

		tooBar.setBtnNames(new String[] { "免费注册", "登录" });
		tooBar.setTips(new String[] { "注册中...", "登录中..." });
		tooBar.setTextColor(new int[] { getResources().getColor(R.color.danlanse),
				getResources().getColor(R.color.white) });
		tooBar.setBtnpics(new int[] { R.drawable.cj_all_btn_regist,
				R.drawable.cj_all_btn_login });
		// Index 0 opens registration for a result; index 1 forwards to the login button so both
		// entry points take one path.
		tooBar.setOnClickListener(new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				// 新注册
				if (index == 0) {
					ActivityUtil.startActivityForResult(IKLogin.this,
							"com.eltalor.platform.set.IKStepRegister", true, new Bundle(),
							0);
				}
				if (index == 1) {
					mButtonLogin.performClick();
				}
				return false;// true：带有逻辑的跳转 false：直接点击
			}
		});
		// The text watcher is attached here, before the fields are filled. Setting the user name
		// below fires it and clears the password, so the remembered password has to be set after
		// the name.
		setListeners();// 注册事件监听
		// 获取登录配置信息
		isOnline = ("0".equals(response.getValue(0, "b_offline") + "")) ? true
				: false;
		remeber = ("1".equals(response.getValue(0, "b_save_password") + "")) ? true
				: false;
		mEditTextUserName.setText(CacheManager.getValue("i_login"));// 设置默认用户上次登录的用户名
		if (remeber) {
			// 点击记住密码 直接设置密码
			mLoginSel
					.setBackgroundResource(R.drawable.cj_login_checkbox_checked);
			mEditTextPassword.setText(CacheManager.getValue("i_pwd"));// 从cache优先的获取密码
		} else {
			mLoginSel
					.setBackgroundResource(R.drawable.cj_login_checkbox_unchecked);
			// 直接清空密码
			mEditTextPassword.setText("");
		}

		if (isOnline) {
			mLoginmod.setBackgroundResource(R.drawable.cj_all_online);
		} else {
			mLoginmod.setBackgroundResource(R.drawable.cj_all_offline);
		}
		// With b_auto_login "1", login starts as soon as the views are ready.
		if ("1".equals(IKSet.getBaseSetResponse().getValue(0, "b_auto_login"))) {
			mButtonLogin.performClick();
		}

	}

	public boolean onKeyDown(int keyCode,
			android.view.KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The logout task finishes the activity in its onPostExecute; the key event is still
			// passed to super.
			new Task().execute(taskSwitch[2]);// 退出
		}
		return super.onKeyDown(keyCode, event);
	}

	public void setListeners() {
		mButtonLogin.setOnClickListener(this);
		mLoginSel.setOnClickListener(this);
		mLoginmod.setOnClickListener(this);
		mLoginType.setOnClickListener(this);
		rightImg.setOnClickListener(this);
		// 选择历史账号
		reNumberList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Moves the response cursor to the clicked row before the name is read from column
				// 1.
				aRResponseReNubmer.step(position);
				isShow = false;
				rRenumber.setVisibility(View.GONE);
				// Setting the name fires the watcher, so the password field is cleared.
				mEditTextUserName.setText(aRResponseReNubmer.getValue(1)
						.toString());
			}
		});

		// 输入了用户名 不要密码
		mEditTextUserName.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
				// 每次输入用户名的时候都把密码清空,思路是重新登录另外一个用户！
				mEditTextPassword.setText("");
			}
		});

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rightImg:
			// Opening the list reloads the history, which also clears the password.
			if (!isShow) {
				isShow = true;
				rRenumber.setVisibility(View.VISIBLE);
				getReNumberUser();
			} else {
				isShow = false;
				rRenumber.setVisibility(View.GONE);
			}
			break;
		case R.id.loginSels:
			// Each toggle persists b_save_password so the next start restores the same choice.
			if (!remeber) {
				remeber = true;
				// 改变配置信息
				response.update(0, "b_save_password", "1");
				IKSet.changeResponse(response);
				mLoginSel
						.setBackgroundResource(R.drawable.cj_login_checkbox_checked);
			} else {
				remeber = false;
				// 改变配置信息
				response.update(0, "b_save_password", "0");
				IKSet.changeResponse(response);
				mLoginSel
						.setBackgroundResource(R.drawable.cj_login_checkbox_unchecked);
			}
			break;
		case R.id.btn_login:
			// isDataEmpty checks the fields only when a registered company id exists.
			if (isDataEmpty()) {
				CJDialog.toast(IKLogin.this, getString(R.string.data_empty));
				if (isTestLogin) {
					tooBar.setBtnNames(new String[] { "免费注册", "体验登录" });
				} else {
					tooBar.setBtnNames(new String[] { "免费注册", "登录" });
				}
			} else {// 要校验 不管任何时刻都不能够用体验的账号做登陆
				String regist_company_id = CacheManager
						.getValue("regist_company_id");
				// With no registered company id and no experience login, this switches on the
				// experience login and clicks again. The second click has isTestLogin true, so it
				// takes the network branch and logs in.
				if (true && isTestLogin == false
						&& regist_company_id.trim().equals("")) {
					mLoginType.performClick();// 自动的把密码和用户名赋值
					mButtonLogin.performClick();// 防止上面的提示内容没有
					CJDialog.toast(IKLogin.this,
							"您是注册状态,通过体验登录登录到公共环境，现在可以体验操作了。");
					if (isTestLogin) {
						tooBar.setBtnNames(new String[] { "免费注册", "体验登录" });
					} else {
						tooBar.setBtnNames(new String[] { "免费注册", "登录" });
					}
				} else {
					// Login is refused only when the device has no network and the cache is in
					// online mode; offline mode may log in without a network.
					if (!NetStatusUtil.isOnline(IKLogin.this)
							&& CacheManager.isOnlineModel()) {// 未联网时候可以离线 如果网络发现为离线
																// 控制不让登陆
						if (isTestLogin) {
							tooBar.setBtnNames(new String[] { "免费注册", "体验登录" });
						} else {
							tooBar.setBtnNames(new String[] { "免费注册", "登录" });
						}
						mButtonLogin
								.setBackgroundResource(R.drawable.cj_login_btn_login);
						ProgressDialogUtil.dismissProgressDialog();
						CJDialog.toast(this, getString(R.string.check_network));
					} else {
						// The button is disabled and the dialog shown before the task starts;
						// message 5 re-enables the button only on failure.
						mButtonLogin
								.setBackgroundResource(R.drawable.cj_login_btn_login_disable);
						ProgressDialogUtil.showProgressDialog(this, "",
								"正在登录请稍后...", 0);
						passworderror.setVisibility(View.VISIBLE);
						// 防止快速点击 加载页面延迟
						mButtonLogin.setEnabled(false);
						new Task().execute(taskSwitch[0]);
					}

				}
			}
			break;
		case R.id.loginType:
			// Switching off restores the saved inputs and sets the company id back to
			// regist_company_id. Switching on saves the inputs, fills fixed experience credentials
			// and sets company id "1", the pair that message 4 leaves out of password caching.
			if (isTestLogin) {
				mLoginType
						.setBackgroundResource(R.drawable.cj_login_checkbox_checked);
				isTestLogin = false;
				tooBar.setBtnNames(new String[] { "免费注册", "登录" });
				CacheManager.setValue("i_company_id",
						CacheManager.getValue("regist_company_id"));
				mEditTextUserName.setText(inputUserName);
				mEditTextPassword.setText(inputPassword);
			} else {
				mLoginType
						.setBackgroundResource(R.drawable.cj_login_checkbox_unchecked);
				tooBar.setBtnNames(new String[] { "免费注册", "体验登录" });
				// + "" turns the Editable into a String snapshot.
				inputPassword = mEditTextPassword.getText() + "";
				inputUserName = mEditTextUserName.getText() + "";
				mEditTextUserName.setText("admin");
				mEditTextPassword.setText("123456");
				CacheManager.setValue("i_company_id",
						"1");
				isTestLogin = true;
			}

			break;
		case R.id.loginmod:
			// Each switch persists b_offline and sets list_per_page_num to IConfig's offline or
			// online page size.
			if (isOnline) {
				isOnline = false;
				// 改变配置信息
				response.update(0, "b_offline", "1");
				IKSet.changeResponse(response);
				mLoginmod.setBackgroundResource(R.drawable.cj_all_offline);
				CacheManager.setValue("list_per_page_num", IConfig
						.getOffLinePerNum() + "");
			} else {
				isOnline = true;
				// 改变配置信息
				response.update(0, "b_offline", "0");
				IKSet.changeResponse(response);
				mLoginmod.setBackgroundResource(R.drawable.cj_all_online);
				CacheManager.setValue("list_per_page_num", IConfig
						.getOnLinePerNum() + "");
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Rebuilds the adapter from fresh history each time, handing it mainHander so deletions come
	 * back as message 3.
	 */
	private void getReNumberUser() {
		aRResponseReNubmer = LoginManager.getUserAll(this);
		cJLogAdapter = new CJLogAdapter(IKLogin.this, aRResponseReNubmer,
				mainHander);
		reNumberList.setAdapter(cJLogAdapter);
		mEditTextPassword.setText("");
	};

	// 数据的校验
	public boolean isDataEmpty() {
		String regist_company_id = CacheManager
				.getValue("regist_company_id");
		// 主登陆页面的数据校验
		if (!regist_company_id.trim().equals("")) {
			if (mEditTextUserName.getText().toString().trim().equals("")
					|| mEditTextPassword.getText().toString().trim().equals(""))
				return true;
			else
				return false;
		}
		return false;
	}

	// 清空数据
	public void clearData() {
		mEditTextUserName.setText("");// 用户名显示
		mEditTextPassword.setText("");// 密码项清空
	}

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";

		@Override
		protected Void doInBackground(String... params) {
			// Kept in a field so onPostExecute can tell which branch ran.
			taskFlag = params[0];

			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				// 登录
				String oldUserId = CacheManager.getValue("i_user_id");

				responseLogin = BZLogin
						.login(IKLogin.this, mEditTextUserName.getText()
								.toString().trim(), mEditTextPassword.getText()
								.toString());
				if (responseLogin.getErroNo() == 0) {
					// 登录成功
					String userId = CacheManager.getValue("i_user_id");

					CacheManager.setValue("i_user_id", userId);
					CacheManager.setValue("ygbh", userId);
					CacheManager.setValue("zjzh", userId);
					// 记入历史账号（rightImg 下拉列表）
					String login = CacheManager.getValue("i_login");
					// Adds the account to history only when getMsgById returns 0 for it.
					if (LoginManager.getMsgById(IKLogin.this, login) == 0) {
						LoginManager.insertUser(IKLogin.this, login);
					}

					String stamp = CacheManager.getValue("i_stamp");
					// The temp cache is cleared for the experience login, on Wi-Fi, or when the
					// user changed; the same user on a non-Wi-Fi network keeps it.
					if (isTestLogin) {// 体验
						// 清除缓存
						CacheManager.clearTemp();
					} else {
						if (NetStatusUtil.isWifi(IKLogin.this)) {
							CacheManager.clearTemp();
						} else if (!oldUserId.equals(userId)) {
							CacheManager.clearTemp();
						}
					}

					// Set after any clearTemp so the login status is not wiped.
					CacheManager.setTempValue("g_login_status",
							"1");

					// 启动通信服务
					if (stamp.equals("")) {
						// 获取stamp
						LoginManager.getStamp(IKLogin.this);
						// 开启服务
						ClientServer.binder();
					} else {
						if (oldUserId.equals(userId)) {
							// 开启服务
							ClientServer.binder();
						} else {
							// 开启服务
							ClientServer.binder();
						}

					}

					// 初始化菜单
					BZFunction.fn102072getMenuList(IKLogin.this,
							204);

					CJLog.d(" == login      success:" + " stamp="
							+ CacheManager.getValue("i_stamp")
							+ " userId="
							+ CacheManager.getValue("i_user_id")
							+ " companyId="
							+ CacheManager.getValue("i_company_id"));
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				// 把temp中的stamp数据覆盖至table中
				CacheManager.initHashToTable(IKLogin.this);
				// 清除缓存
				CacheManager.clearTemp();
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
				// The result is handled on the main thread through message 5; Task does not check
				// the result itself.
				mainHander.sendEmptyMessage(5);
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) {

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) {
				finish();
			}

			// Runs for every flag; after a login, message 5 may dismiss the dialog again or
			// message 4 does so after navigation.
			ProgressDialogUtil.dismissProgressDialog();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// After returning from registration, the toolbar goes back to the normal labels whatever
		// the result.
		tooBar.setBtnNames(new String[] { "免费注册", "登录" });
	}

	/**
	 * 异步获取登录数据
	 */
	class MyTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			// Only "init" is handled; any other argument does nothing.
			if (params[0].equals("init")) {
				BZLogin.init(IKLogin.this);
				// response is replaced on the background thread, and findViews reads it only in
				// onPostExecute.
				response = IKSet.getBaseSetResponse();
			}

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			ProgressDialogUtil.dismissProgressDialog();
			findViews();
		}

	}
}
