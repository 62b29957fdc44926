/*
 * Runs a three-step merchant registration wizard: agreement, account (phone, verification code,
 * password), then merchant details. page(index) switches the step indicator, visible groups and
 * toolbar buttons, installs a ToolBarClick bound to that step, and starts an OpenAccountTask that
 * loads form data in the background and binds it to cjRow afterwards. Toolbar clicks validate the
 * form and post function 101008 or 102010 through BZFunction.realPost. An account result of 0, or
 * request code 999 returning, starts Task, which puts the company id in CacheManager, logs in as
 * admin with the entered password and opens the main activity group. The two table/response pairs
 * are shared by the tasks and click handlers, and are loaded only while their error number is
 * still -2, so revisiting a step keeps what was typed.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.eltalor.client.ClientServer;
import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.LoginManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.BZLogin;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.util.RegexUtil;
import com.eltalor.platform.util.StringUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJStep;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class IKStepRegister extends CJActivity {
	CJHead cjHead;
	CJRow cjRow;
	CJStep cjStep;
	CJToolBar toolbar;
	WebView permisionCheck;
	/**
	 * Account form: row 0 of response holds the phone in column 0, the verification code in column
	 * 1 and the password in column 2, which later code reads by position.
	 */
	Table table = new Table();
	ARResponse response = new ARResponse();
	/**
	 * Merchant-details form for step 2, built from the field list of function 102010.
	 */
	Table companyTable = new Table();
	ARResponse companyResponse = new ARResponse();
	RelativeLayout register_group0;
	LinearLayout register_group1;
	ImageView agree_check;
	private boolean isAgree = true;
	/**
	 * Holds the last code generated in seedAction; while it is empty, checkResponse rejects every
	 * entered code.
	 */
	String code = "";
	private Handler mainHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	private String companyId = "";// 这条记录存储商户id
	/**
	 * Flags for Task; only index 0 (login) does any work.
	 */
	private String[] taskSwitch = { "logging", "loaddata", "logout" };
	/**
	 * Written by Task in the background and read in its onPostExecute to choose between opening
	 * the main screen and showing the error.
	 */
	public ARResponse responseLogin = new ARResponse();
	String taskPar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.ik_register);
		this.findView();
		this.setListener();
		OpenAccountTask accountTask = new OpenAccountTask();
		// The background part of this flag does nothing; onPostExecute loads the agreement page
		// into the WebView.
		accountTask.execute("loadPermisionToCheck");
	}

	/** 初始化显示控件 **/
	private void findView() {
		cjHead = (CJHead) this.findViewById(R.id.register_title);
		cjHead.setTitle("注册商户账号");
		cjRow = (CJRow) this.findViewById(R.id.ik_row);
		register_group0 = (RelativeLayout) findViewById(R.id.register_group0);
		register_group1 = (LinearLayout) findViewById(R.id.register_group1);

		agree_check = (ImageView) this.findViewById(R.id.agree_check);
		// isAgree starts true, so a tap takes the else branch and disables the image view; the
		// other branch sets the checked image.
		agree_check.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isAgree) {
					isAgree = true;
					agree_check.setBackgroundResource(R.drawable.cj_login_checkbox_checked);
				} else {
					agree_check.setEnabled(false);
				}

			}
		});

		toolbar = (CJToolBar) this.findViewById(R.id.ik_toolbar);
		toolbar.setBtnNames(new String[] { "下一步" });
		cjStep = (CJStep) this.findViewById(R.id.ik_step);
		cjStep.setData(new String[] { "使用协议", "商户账号", "商户资料" });
		permisionCheck = (WebView) this.findViewById(R.id.permision_check);
	}

	/**
	 * Each branch installs a new ToolBarClick so toolbar indices map to that step's actions; the
	 * progress dialog shown here is dismissed in OpenAccountTask.onPostExecute.
	 */
	private void page(int index) {

		if (index == 0) {// 协议书
			cjStep.step(0);
			register_group0.setVisibility(View.VISIBLE);
			register_group1.setVisibility(View.GONE);
			// 设置toolbar
			toolbar.setBtnNames(new String[] { "下一步" });
			toolbar.setBtnpics(null);
			toolbar.setOnClickListener(new ToolBarClick(0));
			ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
			OpenAccountTask accountTask = new OpenAccountTask();
			accountTask.execute("loadInfoToRegister");
		} else if (index == 1) {
			cjStep.step(1);
			register_group1.setVisibility(View.VISIBLE);
			register_group0.setVisibility(View.GONE);
			// 设置toolbar
			toolbar.setBtnNames(new String[] { "上一步", "下一步" });
			toolbar.setBtnpics(new int[] { R.drawable.cj_all_btn1, R.drawable.cj_all_btn1 });
			toolbar.setOnClickListener(new ToolBarClick(1));
			ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
			OpenAccountTask accountTask = new OpenAccountTask();
			accountTask.execute("loadInfoToRegister");
		} else if (index == 2) {
			// Group visibility is left as is here, so register_group1 stays visible and cjRow is
			// rebound to the merchant table when the task finishes.
			cjStep.step(2);
			// 设置toolbar
			toolbar.setBtnNames(new String[] { "上一步", "完成开通" });
			toolbar.setBtnpics(new int[] { R.drawable.cj_all_btn1, R.drawable.cj_all_btn1 });
			toolbar.setOnClickListener(new ToolBarClick(2));
			ProgressDialogUtil.showProgressDialog(this, "", getString(R.string.loading), 0);
			OpenAccountTask accountTask = new OpenAccountTask();
			accountTask.execute("success");
		}

	}

	/**
	 * Runs the generic table check, then the phone rules on field sjhm, then the code and password
	 * rules by column; the dialog is dismissed whatever the result.
	 */
	private boolean checkResponse() {
		boolean isOk = ARResponseTool.checkValid(this, table, response);
		String sjhm = response.getValue("sjhm");
		if (!RegexUtil.checkNotNull(sjhm)) {
			CJDialog.toast(this, "请输入手机号码!");
			isOk = false;
		} else if (!RegexUtil.checkTelephone(sjhm)) {
			CJDialog.toast(this, "手机号码输入不正确!");
			isOk = false;
		}
		// Example: code "4821" sent and "4821" entered, but password "abc12" has length 5, so the
		// password toast appears and the method returns false.
		if (isOk) {
			String pass1 = response.getValue(0, 2);
			if (code.length() == 0 || !code.equals(response.getValue(0, 1))) {
				CJDialog.toast(this, "验证码输入不正确!");
				isOk = false;
			} else if (pass1.length() < 6) {
				CJDialog.toast(this, "密码不能小于6位。");
				isOk = false;
			}
		}
		ProgressDialogUtil.dismissProgressDialog();
		return isOk;
	}

	private boolean checkCompanyResponse() {
		boolean isOk = ARResponseTool.checkValid(this, companyTable, companyResponse);
		ProgressDialogUtil.dismissProgressDialog();
		return isOk;
	}

	private void setListener() {
		cjHead.setOnBackListener((new ButtonClick() {
			@Override
			public boolean onClick(int index) {
				finish();
				return false;
			}
		}));
		toolbar.setOnClickListener(new ToolBarClick(0));
	}

	/**
	 * toolBarIndex is the wizard step this handler serves; the index passed to onClick is the
	 * toolbar button pressed, 0 for back and 1 for next or finish.
	 */
	private class ToolBarClick implements ButtonClick {
		private int toolBarIndex = 0;

		public ToolBarClick(int toolBarIndex) {
			this.toolBarIndex = toolBarIndex;
		}

		@Override
		public boolean onClick(int index) {
			switch (toolBarIndex) {
			case 0:// 下一步
				if (isAgree) {
					page(1);
					return false;
				} else {
					// Step 0 returns false only when moving on; when not agreed it shows the
					// dialog and falls through to return true.
					ActivityUtil.showDialog(IKStepRegister.this, 22, "您需要同意本协议才能开通");
				}
				break;
			case 1:
				if (index == 0) {
					page(0);
				} else if (index == 1) {
					// Once the table is made read-only (after result 2 below), the phone field is
					// no longer editable and next goes straight to step 2 without posting again.
					if (table.getField("sjhm").isEditable()) {
						if (checkResponse()) {
							ARRequest request = new ARRequest();
							request.setFunctionNo(101008);
							request.setParam("i_mobile", response.getValue(0, 0));
							request.setParam("i_password", response.getValue(0, 2));
							// Posted directly from the click handler; column 0 of the first result
							// row is a result code that picks the branch below.
							ARResponse rgResponse = BZFunction.realPost(IKStepRegister.this, request);
							if (rgResponse.next()) {
								int errorNo = rgResponse.getIntValue(0);
								// Code 2 opens the merchant step and locks the account fields so
								// they cannot be changed afterwards.
								if (errorNo == 2) {// 需要完善商户资料
									page(2);
									table = BZFunction.getReadOnlyTable(table);
								} else if (errorNo == 0) {// 手机商户密码正确，体验登陆
									// Code 0 means the phone and password match an existing
									// merchant; column 1 carries its company id, which Task writes
									// into the cache before logging in.
									companyId = rgResponse.getValue(1);
									CJDialog.toast(IKStepRegister.this, "商户注册完成，您现在可以登录并使用e销存。");
									ProgressDialogUtil.showProgressDialog(IKStepRegister.this, "", "正在登录请稍后...", 0);
									new Task().execute(taskSwitch[0]);
								} else if (errorNo == 1) {// 手机号密码不对
									CJDialog.toast(IKStepRegister.this, "该商户手机号对应的密码不对，输入正确的登录密码，可完成注册。");
								} else {
									CJDialog.toast(IKStepRegister.this, rgResponse.getErrorMsg());
								}
							}
						}
					} else {
						page(2);
					}
				}
				break;
			case 2:
				if (index == 0) {// 上一步
					page(1);
				} else if (index == 1) { // 完成开通
					if (checkCompanyResponse()) {
						// A null request means a required field was blank and a toast was already
						// shown, so nothing is posted.
						ARRequest request = IKStepRegister.this.validRequest(102010, companyTable, companyResponse);
						if (request != null) {
							ARResponse res = BZFunction.realPost(IKStepRegister.this, request);
							if (res.getErroNo() == 0) {
								companyId = res.getValue(0, 0);
								// The password shown is column 2 of the account form, the same
								// value Task later uses to log in as admin.
								ActivityUtil.showMsg(IKStepRegister.this, "商户开通成功，系统给您分配登录账号：admin，密码：" + response.getValue(0, 2) + "。点击“确定”进入系统。（重装e销存平台时，凭此手机号及密码，进行注册）");
							} else {
								CJDialog.toast(IKStepRegister.this, "注册失败," + res.getErrorMsg() + "请再次提交");
							}
						}
					}
				}
				break;
			default:
				break;
			}
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 0 is Activity.RESULT_CANCELED, so only non-cancelled results update a
		// field.
		if (resultCode != 0) {
			// Request 9 returns the edited Field and a serialized response; the value under that
			// field's name in its first row goes into cjRow, or an empty string when there are no
			// rows.
			if (requestCode == 9 && data != null) {
				Field field = (Field) data.getExtras().getSerializable("field");
				String name = field.getFieldName();
				String responseStr = data.getExtras().getString("response");
				ARResponse response = new ARResponse();
				response.setResponse(responseStr);
				String content = "";
				if (response.next()) {
					content = response.getValue(name);
				}
				cjRow.setValue(name, content);
			}
		}
		// Request 999 starts the admin login whatever the result code is.
		if (requestCode == 999) {
			ProgressDialogUtil.showProgressDialog(this, "", "正在登录请稍后...", 0);
			new Task().execute(taskSwitch[0]);
		}
	}

	/**
	 * 校验必填字段并组装提交的request，校验不通过时返回null
	 * 
	 * @param functionNo
	 * @param table
	 * @param response
	 * @return
	 */
	public ARRequest validRequest(int functionNo, Table table, ARResponse response) {
		// Walks the table's fields in order; the first required, visible field with a null or
		// blank value aborts with a toast and returns null.
		ARRequest request = new ARRequest();
		for (Field field : table.getFieldList()) {
			request.setFunctionNo(functionNo);
			String value = response.getValue(field.getFieldName());
			// 判断为null字段
			if (!field.isNullable() && field.canShow()) {
				if (value == null || value.trim().equals("")) {
					CJDialog.toast(this, field.getLabel() + "不能为空");
					request = null;
					break;
				}
			}
			// 商户id和添加人取自缓存
			if (field.getFieldName().endsWith("_company_id")) {
				value = CacheManager.getValue("i_company_id");
			} else if (field.getFieldName().endsWith("_add_user_id")) {
				value = CacheManager.getValue("i_user_id");
			}
			request.setParam(field.getFieldName(), value);
		}
		return request;
	}

	/**
	 * 把商户id写入缓存，并重新生成表结构。
	 * 
	 * @param companyId
	 */
	public void refreshCache(String companyId) {
		// The id is stored under two keys before the table structures are rebuilt, so Task calls
		// this before logging in.
		CacheManager.setValue("regist_company_id", companyId);
		CacheManager.setValue("i_company_id", companyId);
		CacheManager.initHashToTable(this);
	}

	private class OpenAccountTask extends AsyncTask<String, Integer, Void> {
		private String taskFlag = "";

		@Override
		protected Void doInBackground(String... params) {
			// taskFlag is set here and read again in onPostExecute; ConfigData.TASKPAR is a static
			// that is set to the same flag.
			taskFlag = params[0];
			ConfigData.TASKPAR = taskFlag;
			if (ConfigData.TASKPAR.equals("loadInfoToRegister")) {// 加载用户注册帐号
				if (response.getErroNo() == -2) {// 默认是-2
					table = BZFunction.getRegisterAcountTable();
					response = BZFunction.getRegisterAcountResponse();
				}
			} else if (ConfigData.TASKPAR.equals("loadPermisionToCheck")) {
			} else if (ConfigData.TASKPAR.equals("success")) {// 注册点下一步
				if (companyResponse.getErroNo() == -2) {
					// Loads the merchant form once; later runs skip this because the error number
					// is no longer -2, keeping entered details.
					companyTable = BZFunction.fn100007getTable(IKStepRegister.this, 102010);
					companyResponse = BZFunction.getAddResponse(companyTable);
					// 填手机号码,登陆密码
					companyResponse.update(0, "i_password", response.getValue(0, 2));
					companyResponse.update(0, "i_mobile", response.getValue(0, 0));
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
			if (taskFlag.equals("loadInfoToRegister")) {// 加载用户注册帐号
				// Binds only when the loaded response has rows; the dialog is dismissed in either
				// case.
				if (response.getRowNum() > 0) {
					cjRow.setData(IKStepRegister.this, table, response, R.layout.cj_personaldata_item, new int[] { R.id.personalItem, R.id.personalItem_detail });
					cjRow.setCJRowListener(new CJRowListener() {
						@Override
						public boolean seedAction(int location, Field field, Object object) {// 发验证码
							boolean result = false;
							// Only the sjyzm field triggers a code; it returns true only when a
							// code was generated after the phone passed both checks.
							if (field.getFieldName().equals("sjyzm")) {
								String sjhm = response.getValue("sjhm");
								if (!RegexUtil.checkNotNull(sjhm)) {
									CJDialog.toast(IKStepRegister.this, "请输入手机号码!");
								} else if (!RegexUtil.checkTelephone(sjhm)) {
									CJDialog.toast(IKStepRegister.this, "手机号码输入不正确!");
								} else {
									// Each request replaces code, so a previously sent code no
									// longer matches in checkResponse.
									code = StringUtil.getRandomCode() + "";
									// The phone number and a message containing the code are
									// passed to ActivityUtil.go.
									ActivityUtil.go(sjhm, "您的验证码为：" + code + "，此码将在120秒后失效,请尽快填写。");
									result = true;
								}
							}
							return result;
						}

						public boolean activityAction(Field field, Object object) {
							return false;
						}
					});
					cjRow.refresh();
				}
			} else if (taskFlag.equals("loadPermisionToCheck")) {// 权限检测页面
				// Loads xieyi.html from the ConfigData.ASSET_FILE location into the agreement
				// WebView.
				permisionCheck.loadUrl(ConfigData.ASSET_FILE + "xieyi.html");
			} else if (taskFlag.equals("success")) {
				if (companyResponse.getRowNum() > 0) {
					cjRow.setData(IKStepRegister.this, companyTable, companyResponse, R.layout.cj_personaldata_item, new int[] { R.id.personalItem, R.id.personalItem_detail });
					cjRow.setCJRowListener(new CJRowListener() {
						@Override
						public boolean seedAction(int location, Field field, Object object) {
							return false;
						}

						public boolean activityAction(Field field, Object object) {
							return false;
						}
					});
					cjRow.refresh();
				}
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... params) {
			taskFlag = params[0];
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) { // 登陆
				// Temporary cache values are cleared and the company id cached before logging in.
				CacheManager.clearTemp();
				refreshCache(companyId);
				// Logs in as "admin" with the password from column 2 of the account form.
				responseLogin = BZLogin.login(IKStepRegister.this, "admin", response.getValue(0, 2));
				if (responseLogin.getErroNo() == 0) {
					CacheManager.setValue("i_pwd", response.getValue(0, 2));
					String userId = CacheManager.getValue("i_user_id");
					CacheManager.setValue("i_user_id", userId);
					CacheManager.setValue("ygbh", userId);
					CacheManager.setValue("zjzh", userId);

					// With no cached i_stamp, one is fetched through LoginManager; otherwise
					// ClientServer.binder() is called.
					if (CacheManager.getValue("i_stamp").equals("")) {
						LoginManager.getStamp(IKStepRegister.this);
					} else {
						ClientServer.binder();
					}
					// Menu list is fetched with argument 204 before the login status is marked
					// "1".
					BZFunction.fn102072getMenuList(IKStepRegister.this, 204);
					CacheManager.setTempValue("g_login_status", "1");
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) { // 载入数据

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) { // 退出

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
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) { // 登陆
				// On success the main activity group is opened by class name; otherwise the login
				// error message is shown.
				if (responseLogin.getErroNo() == 0) {
					String classPath = "com.eltalor.platform.CJMainActivityGroup";
					ActivityUtil.startActivity(IKStepRegister.this, classPath, true);
				} else {
					CJDialog.toast(IKStepRegister.this, responseLogin.getErrorMsg());
				}
			} else if (taskFlag.equalsIgnoreCase(taskSwitch[1])) { // 载入数据

			} else if (taskFlag.equalsIgnoreCase(taskSwitch[2])) { // 退出

			}

			// Dismisses the dialog shown before the login task started.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
}
