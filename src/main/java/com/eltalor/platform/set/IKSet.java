/*
 * Builds a settings screen with five slider pages: base settings, print settings, recharge notes,
 * merchant info and an about page. Base and print settings come from one cached response, which
 * gets defaults for any missing base fields and is written back under "i_print_set" whenever the
 * screen closes. Four print switches each read and write their own cache key. Merchant info is
 * loaded and saved through an AsyncTask whose background thread fills the shared `table` and
 * `response`; the result goes back to the UI thread through a bundle and the handler. Once a load
 * finishes, the handler saves the base settings and runs the listener wiring again.
 */
package com.eltalor.platform.set;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.ARResponseTool;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.iking.model.ListParam;
import com.eltalor.platform.iking.uitl.PrintUtil;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJSlider;
import com.eltalor.platform.widget.CJSwitchView;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;
import com.eltalor.platform.widget.listener.SliderChange;

public class IKSet extends CJActivity {
	CJHead cjHead;
	CJSlider cjSlider;
	RelativeLayout relativeZero;
	RelativeLayout relativeOne;
	RelativeLayout relativeTwo;
	RelativeLayout relativeThree;
	RelativeLayout relativeFour;
	private CJRow cjRow;
	private CJRow cjBaseRow;
	
	CJRow cjPrintRow;
	CJToolBar towToobar;
    CJToolBar threeToolbar;
    CJToolBar fourToolbar;
	EditText companyInfo;
	
	TextView cybViewTitle;
	TextView sjwtViewTitle;
	TextView bjhbViewTitle;
	TextView cybViewContent;
	TextView sjwtViewContent;
	TextView bjhbViewContent;
	
	
	/**
	 * Built when the activity is constructed, from the cached print response with base defaults
	 * added. `setListener` reassigns it, and `saveBaseSet` and `onKeyDown` persist its string
	 * form.
	 */
	ARResponse baseResponse = getBaseSetResponse();
	/**
	 * Holds the merchant-info query result. The load task replaces it, the save task reads field
	 * values from it, and page 3 starts a load only while its error number is nonzero.
	 */
	private ARResponse response = new ARResponse();
	private TextView focus_label;
	/**
	 * Stays null until the load task assigns the merchant-info table. The save task iterates over
	 * it, so saving works only after a load.
	 */
	private Table table = null;
	/**
	 * Carries the query and modify function numbers set in `initData`. The save task posts to the
	 * modify number, and the load task builds its table from it.
	 */
	private ListParam listParam = new ListParam();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ik_set);
		// `findView` must run first because `setListener` and `initData` dereference the views it
		// assigns.
		findView();
		setListener();
		initData();
	}
	private void findView() {
		 cjHead =(CJHead)findViewById(R.id.competenceback);
		 cjHead.setTitle("设置");
		 cjSlider = (CJSlider)findViewById(R.id.competenceSlider);
		 relativeZero = (RelativeLayout) findViewById(R.id.relativeZero);
		 relativeOne = (RelativeLayout) findViewById(R.id.relativeOne);
		 relativeTwo = (RelativeLayout) findViewById(R.id.relativeTwo);
		 relativeThree = (RelativeLayout) findViewById(R.id.relativeThree);
		 relativeFour = (RelativeLayout) findViewById(R.id.relativeFour);
		 cjRow = (CJRow)findViewById(R.id.cjrow);
		 cjBaseRow = (CJRow)findViewById(R.id.base_set_row);
		 cjPrintRow = (CJRow)findViewById(R.id.cjprintrow);
		 towToobar = (CJToolBar)findViewById(R.id.cybBtn);
		 towToobar.setBtnNames(new String[] { "关闭" });
		 threeToolbar = (CJToolBar)findViewById(R.id.sjwtBtn);
		 threeToolbar.setBtnNames(new String[] { "保存" });
		 fourToolbar = (CJToolBar)findViewById(R.id.bjhbBtn);
		 fourToolbar.setBtnNames(new String[] { "关闭" });
		 companyInfo = (EditText) findViewById(R.id.company_info);
		 
		 cybViewTitle = (TextView) findViewById(R.id.cybViewtitle);
	 	 sjwtViewTitle = (TextView) findViewById(R.id.sjwtViewtitle);
	 	 bjhbViewTitle = (TextView) findViewById(R.id.bjhbViewtitle);
	 	 cybViewContent = (TextView) findViewById(R.id.cybViewcontent);
	 	 sjwtViewContent = (TextView) findViewById(R.id.sjwtViewcontent);
	 	 bjhbViewContent = (TextView) findViewById(R.id.bjhbViewcontent);
	}
	private void initData() {/*初始化数据*/
		listParam.setQryFunNo(102012);/*页面查询的功能*/
		listParam.setModFunNo(102011);/*页面修改和添加的功能*/
		listParam.setTitle("商户信息");
		// These five labels line up by index with the five layouts passed to `SliderChange`, so
		// page 2 is recharge, 3 is merchant info and 4 is about.
		cjSlider.setData(new String[]{ "基本设置","打印设置","充值说明","商户信息","关于"});
	}

	private void setListener() {
		cjHead.setOnBackListener(new ButtonClick(){

			@Override
			public boolean onClick(int priflag) {
				// Leaving through the header persists the base settings before finishing, like the
				// close buttons do.
				saveBaseSet();
				finish();
				return false;
			}
		});
		cjSlider.setSliderChange(new SliderChange(new View[] {relativeZero,relativeOne,relativeTwo,relativeThree,relativeFour}){

			@Override
			public void onChange(int viewpagecount) {
				if(viewpagecount == 2){
					setWebViewData(cybViewTitle,cybViewContent);
				}else if( viewpagecount == 3){
					// A successful load leaves the error number at 0, so revisiting page 3 does
					// not query again. A failed load is retried on the next visit.
					if(response.getErroNo()!= 0){
						ProgressDialogUtil.showProgressDialog(IKSet.this, "", getString(R.string.loading),
								ProgressDialog.STYLE_SPINNER);
						new Task().execute(taskSwitch[1]);
					}
					
				}else if( viewpagecount == 4){
					setAbaoutUsWebViewData(bjhbViewTitle,bjhbViewContent);
				}
			}
			
		});
		//po打印开关
		CJSwitchView poPrinterSwitch = (CJSwitchView) findViewById(R.id.po_order_print_switchview);
		// The switch is on only when the cached int equals 1; any other value shows it off. Each
		// change writes "1" or "0" back under the same key, and the three switches below follow
		// the same pattern with their own keys.
		poPrinterSwitch.setChecked(CacheManager.getIntValue("switch_po_order") == 1 );
		poPrinterSwitch.setOnChangedListener(new CJSwitchView.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					//开关开启事件
					CacheManager.setValue("switch_po_order", "1");
				} else {
					//开关关闭事件
					CacheManager.setValue("switch_po_order", "0");
				}
			}
		});
		CJSwitchView poReturnPrinterSwitch = (CJSwitchView) findViewById(R.id.po_return_print_switchview);
		poReturnPrinterSwitch.setChecked(CacheManager.getIntValue("switch_po_order_return") == 1);
		poReturnPrinterSwitch.setOnChangedListener(new CJSwitchView.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					//开关开启事件
					CacheManager.setValue("switch_po_order_return", "1");
				} else {
					//开关关闭事件
					CacheManager.setValue("switch_po_order_return", "0");
				}
			}
		});		
		
		CJSwitchView omReturnPrinterSwitch = (CJSwitchView) findViewById(R.id.sale_return_print_swichview);
		omReturnPrinterSwitch.setChecked(CacheManager.getIntValue("switch_sale_order_return") == 1);
		omReturnPrinterSwitch.setOnChangedListener(new CJSwitchView.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					//开关开启事件
					CacheManager.setValue("switch_sale_order_return", "1");
				} else {
					//开关关闭事件
					CacheManager.setValue("switch_sale_order_return", "0");
				}
			}
		});	
		
		CJSwitchView omPrintSwitch = (CJSwitchView) findViewById(R.id.sale_print_switchview);
		omPrintSwitch.setChecked(CacheManager.getIntValue("switch_sale_order") == 1 ? true : false);
		omPrintSwitch.setOnChangedListener(new CJSwitchView.OnChangedListener() {

			@Override
			public void OnChanged(boolean CheckState) {
				if (CheckState) {
					//开关开启事件
					CacheManager.setValue("switch_sale_order", "1");
				} else {
					//开关关闭事件
					CacheManager.setValue("switch_sale_order", "0");
				}
			}
		});			
		// Closing saves the base settings first, so edits to company info and the rows are kept.
		towToobar.setOnClickListener(new ButtonClick(){
			@Override
			public boolean onClick(int priflag) {
				saveBaseSet();
				finish();
				return true;
			}
		});
		threeToolbar.setOnClickListener(new ButtonClick(){
			@Override
			public boolean onClick(int priflag) {
				//加载框正在显示...
				ProgressDialogUtil.showProgressDialog(IKSet.this, "", getString(R.string.loading),
						ProgressDialog.STYLE_SPINNER);
				// The save task reads `table` and `response` as filled by the load task.
				new Task().execute(taskSwitch[0]);
				return true;
			}
		});
		fourToolbar.setOnClickListener(new ButtonClick(){
			@Override
			public boolean onClick(int priflag) {
				saveBaseSet();
				finish();
				return true;
			}
		});
		
		// Runs again every time the load handler calls `setListener`, so both rows rebind to a
		// freshly read cached response.
		baseResponse = getBaseSetResponse();
		
		//打印设置
		cjPrintRow.setData(this, PrintUtil.getSetTable(),null, R.layout.cj_personaldata_item,new int[] {R.id.personalItem, R.id.personalItem_detail});
		cjPrintRow.refresh(baseResponse);
		// Both callbacks return false and take no action for the print rows.
		cjPrintRow.setCJRowListener(new CJRowListener(){
			@Override
			public boolean seedAction(int act, Field field, Object object) {
				return false;
			}
			@Override
			public boolean activityAction(Field field, Object o) {
				return false;
			}});
		
		
		//基本设置
		cjBaseRow.setData(this, getBaseSetTable(), null, R.layout.cj_personaldata_item, new int[] {R.id.personalItem, R.id.personalItem_detail});
		cjBaseRow.refresh(baseResponse);
		// Pre-filled from "i_print_info". `saveBaseSet` writes the edited text back only when it
		// differs.
		companyInfo.setText(CacheManager.getValue("i_print_info"));
		focus_label = (TextView) findViewById(R.id.focus_label);
		focus_label.setFocusable(true);
		focus_label.setFocusableInTouchMode(true);
		// Moves initial focus to this label instead of the first focusable view in the layout.
		focus_label.requestFocus();

	}
    /**
     * 充值说明
     */
	private void setWebViewData(TextView web,TextView context) {
    	String htmlTitle = "充值说明";
    	String htmlContent = "<p class='p17' style='margin-left:21pt;'>套餐标准：<br>1、半年付：150元/用户<br>2、年付:300元/用户<br><br></p>"
    				       +"<p class='p17' style='margin-left:21pt;'>银行转帐的方式支付，欢迎您选用：</p>"
    				       +"<p class='p17'>1、对公帐号<br>账&nbsp;&nbsp;&nbsp;&nbsp;号：  0000 0000 00000 0000 00<br>开户行：  工商银行武汉青山支行<br>户&nbsp;&nbsp;&nbsp;&nbsp;名：  示例有限公司<br></p>"
    				       +"<p class='p17'>2、对私账号<br>账&nbsp;&nbsp;&nbsp;&nbsp;号：  0000 0000 0000 0000 000<br>开户行：    交通银行武汉江汉支行<br>户&nbsp;&nbsp;&nbsp;&nbsp;名：  李明<br><br>"
    				       +"账&nbsp;&nbsp;&nbsp;&nbsp;号：  0000 0000 0000 0000<br>开户行：  招商银行武汉徐东支行<br>户&nbsp;&nbsp;&nbsp;&nbsp;名：  李明<br><br><br></p>"
    				       +"<p class='p17'>说明： 请自付转帐费用银行转帐后,通过以下方式开通套餐：<br>1、登录eSale平台，直接与e销存客服进行即时消息，联系开通套餐<br>2、通过官方QQ群000000000联系工作人员开通套餐；<br>3、致电客服 (027) 00000000或 +86 100 0000 0000联系开通套餐；"
    				       + "<br><br></p>";
    	web.setText(Html.fromHtml(htmlTitle));
    	// `Html.fromHtml` turns the markup into styled text so the plain TextView can show
    	// paragraphs and line breaks.
    	context.setText(Html.fromHtml(htmlContent));
    }
	/**
	 * 关于我们
	 */
	private void setAbaoutUsWebViewData(TextView web,TextView context) {
    	String htmlTitle = "e销存云平台";
    	String htmlContent = "<br><br><br>"
    				       +"<p class='p17' style='margin-left:21pt;'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;公司致力于为中小商户提供便捷，易用的进销存管理平台。公司凝聚了强大技术团队，造就了e销存云平台优秀技术架构，将为使用本平台的商户提供优质的服务。</p>"
    				       +"<p class='p17'><br><br>&nbsp;&nbsp;&nbsp;&nbsp;客服电话：  027-00000000<br><br>&nbsp;&nbsp;&nbsp;&nbsp;e销存客服：  e销存消息中心<br><br>&nbsp;&nbsp;&nbsp;&nbsp;QQ客服群：  000000000<br></p>"
				       + "<br><br><br>"
				       + "<p class='p17' align='center'>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;示例有限公司<br>"
				       + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; ©2008-2013 版权所有</p>" ;
    	web.setText(Html.fromHtml(htmlTitle));
    	context.setText(Html.fromHtml(htmlContent));
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 4 is `KeyEvent.KEYCODE_BACK`. The activity finishes on back, but the persistence below
		// runs for every key press before the event goes to the superclass.
		if (keyCode == 4)
		{
			finish();
		}
		/*基本保存*/
		if(!CacheManager.getValue("i_print_info").equals(companyInfo.getText().toString())){
			CacheManager.setValue("i_print_info", companyInfo.getText().toString());
		}
		// Always rewritten, unlike the company info, which is written only when changed.
		CacheManager.setValue("i_print_set", baseResponse.toString());
		
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Shared persistence step, called from the header back button, both close buttons and the
	 * handler after a load.
	 */
	private void saveBaseSet() {
		if(!CacheManager.getValue("i_print_info").equals(companyInfo.getText().toString())){
			CacheManager.setValue("i_print_info", companyInfo.getText().toString());
		}
		CacheManager.setValue("i_print_set", baseResponse.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		CJLog.d("requestCode:" + requestCode + " resultCode:" + resultCode);
		// Only results with request code 9 and non-null data are handled, with extras "field" (a
		// Field) and "response" (a response string).
		if (requestCode == 9 && data != null) {
			String name = ((Field) data.getExtras().getSerializable("field")).getFieldName();
			String responseStr  = data.getExtras().getString("response");
			ARResponse response = new ARResponse();
			response.setResponse(responseStr);
			String content = "";
			// Takes the first row's value for the field. With no rows, `content` stays "" and the
			// field is cleared in both rows.
			if (response.next()) {
				content = response.getValue(name);
			}
			cjRow.setValue(name, content);
			cjPrintRow.setValue(name,content);
		} 
	}




	/***************************************************************************
	 * 商户个性化信息
	 ***************************************************************************/
	public static Table getBaseSetTable() {
		// Declares five base fields. All five names start with "b_", so the loop gives each the
		// same function, show, input-style, field and input settings. The two page-count fields
		// are then reset to function 0, field type 0 and input type 0, keeping input style 1.
		Table table = new Table();
		table.addField(new Field("b_online_page_num", "在线页数", 1, 0, true, false));
		table.addField(new Field("b_offline_page_num", "离线页数", 1, 0, true, false));
		table.addField(new Field("b_auto_login", "自动登录", 2, 0, true, false));
		table.addField(new Field("b_offline", "离线登录", 3, 0, true, false));
		table.addField(new Field("b_save_password", "保存密码", 3, 0, true, false));
		for(Field f : table.getFieldList()){
			if(f.getFieldName().startsWith("b_")){
				f.setFunctionNo(900013);
				f.setShowType(0);
				f.setInputStyle(1);
				f.setFieldType(1);
				f.setInputType(13);
			}
		}
		//参数
		Field f = table.getField("b_online_page_num");
		f.setFunctionNo(0);
		f.setInputStyle(1);
		f.setFieldType(0);
		f.setInputType(0);
		f = table.getField("b_offline_page_num");
		f.setFunctionNo(0);
		f.setInputStyle(1);
		f.setFieldType(0);
		f.setInputType(0);
		return table;
	}

	/**
	 * Writes under the same key `saveBaseSet` uses, so a later save or screen close overwrites it
	 * with `baseResponse`.
	 */
	public static void changeResponse(ARResponse response){
		CacheManager.setValue("i_print_set", response.toString());
	}

	public static ARResponse getBaseSetResponse(){
		// Fills defaults only for columns missing from the cached response. For example, if only
		// "b_auto_login" is missing, one column with value "0" is appended and the rest stay as
		// cached.
		ARResponse baseResponse = PrintUtil.getPrintResponse();
		String[] fieldList = new String[] { "b_online_page_num", "b_offline_page_num", "b_auto_login", "b_offline", "b_save_password"};
		String[] valueList = new String[] { "7", "1000", "0", "0", "1"};
		for (int i = 0; i < fieldList.length; i++) {
			String f = fieldList[i];
			String v = valueList[i];
			if(!baseResponse.isFind(f)){
				baseResponse = ARResponseTool.getExtendResponseCol(baseResponse, f, v);
				// The cache is rewritten after each appended column. With two missing fields there
				// are two writes, and the second holds both new columns.
				CacheManager.setValue("i_print_set", baseResponse.toString());
			}
		}
		return baseResponse;
	}
	/**********************************************************************
	 * 操作数据的异步连接方法 
	 ***********************************************************************/
	private String[] taskSwitch = { "savedata", "loaddata" };//保存商户信息,加载商户信息；

	/**
	 * Created with the activity, so `handleMessage` runs on the thread that constructed the
	 * activity, where touching views is allowed.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			/*新增信息*/
			case 0:/*说明：保存商户信息的结果*/
				int err_no = msg.getData().getInt("err_no");
				String err_info = msg.getData().getString("err_info");

				if (err_no == 0) {
					// Both outcomes show `err_info` as a toast: the success text or the error
					// message from the task.
					CJDialog.toast(IKSet.this, err_info);
				} else {
					CJDialog.toast(IKSet.this, err_info);
				}
				break;
			case 1:
				/*异步交易，加载商户信息*/
				int qry_err_no = msg.getData().getInt("err_no");
				String qry_err_info = msg.getData().getString("err_info");
				if (qry_err_no == 0) {
					// On success, `cjRow` is rebound to the freshly loaded table and response.
					cjRow.setData(IKSet.this, table, null, R.layout.cj_personaldata_item,new int[] {R.id.personalItem, R.id.personalItem_detail});
					cjRow.refresh(response);
				} else {
					CJDialog.toast(IKSet.this, qry_err_info);
				}
				// Runs whether or not the load succeeded: base settings are persisted and all
				// listeners and rows are wired again.
				saveBaseSet();
				setListener();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * `doInBackground` runs off the main thread and fills `bundle` with "err_no" and "err_info".
	 * `onPostExecute` runs on the main thread and forwards that bundle to `mHandler`. `taskFlag`
	 * is taken from the first `execute` argument.
	 */
	private class Task extends AsyncTask<String, Integer, Void> {
		String taskFlag = "";
		private Bundle bundle = new Bundle();

		@Override
		protected Void doInBackground(String... arg0) {
			taskFlag = arg0[0];
			// 新增修改信息
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				String tmpValue = null;
				ARRequest request = new ARRequest();
				for (Field field : table.getFieldList()) {
					request.setFunctionNo(listParam.getModFunNo());
					tmpValue = response.getValue(field.getFieldName());
					// Only non-nullable, visible fields are checked. A null, empty or whitespace
					// value stops the save with err_no -1 and the field label followed by "不能为空",
					// and no request is sent.
					if (!field.isNullable() && field.canShow()) {
						// 检查必输项
						if (tmpValue == null || tmpValue.trim().equals("")) {
							bundle.putInt("err_no", -1);
							bundle.putString("err_info", field.getLabel() + "不能为空");
							return null;
						}
					}
					
					//向交易中直接插入一些字段的值
					if (field.getFieldName().endsWith("_company_id")) {
						tmpValue = CacheManager.getValue("i_company_id");
					} else if (field.getFieldName().endsWith("mod_user_id")) {
						tmpValue = CacheManager.getValue("i_user_id");
					}
					
					// 功能号为102080时，用户id取登录用户id
					if (listParam.getModFunNo() == 102080 
							&& field.getFieldName().endsWith("i_user_id")) {
						tmpValue = CacheManager.getValue("i_user_id");
					}
					// 插入值
					request.setParam(field.getFieldName(), tmpValue);
				}
				// 提交和异常处理
				ARResponse addResponse = ARCorrespond.add(IKSet.this, request);
				bundle.putInt("err_no", addResponse.getErroNo());
				if (addResponse.getErroNo() == 0) {
					// On success, the message shown is cell (0, 1) of the reply; otherwise it is
					// the reply's error text.
					bundle.putString("err_info", addResponse.getValue(0, 1));
				} else {
					bundle.putString("err_info", addResponse.getErrorMsg());
				}
			}  else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){/*加载商户信息*/
				table = BZFunction.fn100007getTable(IKSet.this, listParam.getModFunNo());
				// Logins that do not start with "admin" get a read-only copy of the table.
				if (!CacheManager.getValue("i_login").startsWith("admin")) {
					table = BZFunction.getReadOnlyTable(table);
				}
				// Queries function 102012 for the cached company id and replaces the shared
				// `response`, which page 3 and the save task both read.
				response = BZFunction.autoPost(IKSet.this, RequestUtil.getPageRequest(102012,
						CacheManager.getIntValue("i_company_id"), 0, 1));
				
				bundle.putInt("err_no", response.getErroNo());
				if (response.getErroNo() == 0) {
					bundle.putString("err_info", response.getValue(0, 1));
				} else {
					bundle.putString("err_info", response.getErrorMsg());
				}
				return null;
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
			// The message type follows the flag. The progress dialog is dismissed on every path,
			// including an early validation return, since `onPostExecute` still runs.
			if (taskFlag.equalsIgnoreCase(taskSwitch[0])) {
				ActivityUtil.sendMessage(mHandler, 0, bundle);
			} else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){/*加载商户信息完成*/
				ActivityUtil.sendMessage(mHandler, 1, bundle);
			}
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
}
