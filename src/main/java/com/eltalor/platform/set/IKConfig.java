/*
 * Settings screen that loads, shows and saves one company record as a form. onCreate builds the
 * head, toolbar and row views, then runs Task with "loaddata", which fetches the field table for
 * function 102012 and, if the launching intent has no "response" extra, queries the current
 * company by its cached id. When loading ends, message 1 on mHandler fills cjRow from the response
 * and installs the row listener. The save button runs Task with "savedata", which checks required
 * visible fields, sends function 102011 through ARCorrespond.mod, and reports the result as
 * message 0 for a toast. taskSwitch index 0 means save and 1 means load; the instance field
 * initializers run before onCreate, so its late declaration is still set in time.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.widget.TextView;

import com.eltalor.platform.R;
import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.dic.impl.Field;
import com.eltalor.platform.buz.dic.impl.Table;
import com.eltalor.platform.conn.ARCorrespond;
import com.eltalor.platform.conn.ARRequest;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.iking.buz.BZFunction;
import com.eltalor.platform.iking.buz.RequestUtil;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;
import com.eltalor.platform.widget.CJHead;
import com.eltalor.platform.widget.CJRow;
import com.eltalor.platform.widget.CJToolBar;
import com.eltalor.platform.widget.listener.ButtonClick;
import com.eltalor.platform.widget.listener.CJRowListener;

public class IKConfig extends CJActivity implements ButtonClick{

  private CJHead cjHead;//头部栏
  private CJRow cjRow;//数据
  private CJToolBar cjToolBar;//工具栏
  TextView focus_label;
  /**
   * With one title, the single-button picture branch below is taken.
   */
  private String[] btnstra = {"保存"};//button title	 

  private ARResponse response = new ARResponse();
  private Table table = null;
  @Override  
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.cjrow);
    cjHead = (CJHead)findViewById(R.id.cjhead);
    cjToolBar = (CJToolBar)findViewById(R.id.cjtoolbar);
    cjToolBar.setBtnNames(btnstra);//设置button title
    //初始化按钮
    if(btnstra.length == 1){
      cjToolBar.setBtnpics(new int[]{R.drawable.cj_all_btn2});
    }else if(btnstra.length == 2){
      cjToolBar.setBtnpics(new int[]{R.drawable.cj_all_btn1,R.drawable.cj_all_btn1});
    }
    cjRow = (CJRow)findViewById(R.id.cjrow);
    
    //添加监听 按钮监听 和 选择操作监听
    cjHead.setOnBackListener(this);
    // Toolbar clicks go to doToolbarAction, while the head's back button goes to this activity's
    // onClick.
    cjToolBar.setOnClickListener(doToolbarAction());

    focus_label = (TextView)findViewById(R.id.focus_label);

    cjHead.setTitle("基本设置");
    ProgressDialogUtil.showProgressDialog(IKConfig.this, "", getString(R.string.loading), 0);
    Task task = new Task();
    // Loads the table definition and data; the form is built only when this task reports back
    // through mHandler.
    task.execute(taskSwitch[1]); 
    
  }

  /**
   * Back in the head closes the screen.
   */
  @Override
  public boolean onClick(int index) {
    finish();      
    return true;
  }
  
  private void setListener(){           
    //监听器
    cjRow.setCJRowListener(new CJRowListener()
    {      
      @Override
      public boolean seedAction(int location,Field field,Object value) {                        
        return false;     
      }     

      @Override
      public boolean activityAction(Field field,Object value)
      {        
        return false;        
      } 
    });       
    
    //取消第一个button的背景选中状态
    focus_label.setFocusable(true);
    focus_label.setFocusableInTouchMode(true);
    focus_label.requestFocus();
   
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    CJLog.d("requestCode:"+requestCode+" resultCode:"+resultCode);
    
    //单选框
    if(requestCode == 9){
      if(data == null){
        return;
      }
      // The chosen value is read from the first row of the returned response under the field's
      // name; if there are no rows, the field is set to an empty string.
      Field field = (Field)data.getExtras().getSerializable("field");
      String fieldName = field.getFieldName();
      String response = data.getExtras().getString("response");
      ARResponse re = new ARResponse();
      re.setResponse(response);
      String value = "";
      if(re.next()){
        value = re.getValue(fieldName);
      }
      
      cjRow.setValue(fieldName, value);
    }
  }
  private ButtonClick doToolbarAction() {
    return new ButtonClick() {
      //点击工具栏，根据title的index来判断点击的是哪个按钮
      @Override  
      public boolean onClick(int checkIndex) {
        boolean flag = true;//判断是否退出Activity
        switch (checkIndex) {
        case 0:
          doSave();
          // Keeps the activity open, because saving runs in the background and reports back
          // through mHandler.
          flag = false;
          break; 
        default:
          break;
        }

        return flag;
      }

      //保存
      private boolean doSave(){
        ProgressDialogUtil.showProgressDialog(IKConfig.this, "", getString(R.string.loading), 0);
        Task task = new Task();
        task.execute(taskSwitch[0]);
        return false;
      }
    };
  }

  /**
   * Runs save or load off the main thread and reports to mHandler in onPostExecute, so views are
   * touched only on the main thread.
   */
  private class Task extends AsyncTask<String, Integer, Void>{   
    String taskFlag = "";
    private Bundle bundle = new Bundle();


    @Override
    protected Void doInBackground(String... params) {            
      taskFlag = params[0];
      if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
        ARRequest request = new ARRequest();
        request.setFunctionNo(102011);
        // Uses table and response set by the load task, so saving before loading has finished
        // would find table null.
        for(Field field : table.getFieldList()){
          String value = response.getValue(field.getFieldName());
          //检查必输项
          if(!field.isNullable() && field.canShow() && (value == null || value.trim().equals(""))){
            // The first empty required field stops the loop and no request is sent; for example, a
            // shown, non-nullable field holding "  " trims to empty and gives err_no -1 with the
            // label plus "不能为空".
            bundle.putInt("err_no", -1);
            bundle.putString("err_info", field.getLabel() + "不能为空");
            return null;
          }
          request.setParam(field.getFieldName(), value);
        }
        ARResponse modResponse = ARCorrespond.mod(IKConfig.this, request);
        bundle.putInt("err_no", modResponse.getErroNo());
        // On success the toast text is the value at row 0, column 1 of the reply; otherwise it is
        // the reply's error message.
        bundle.putString("err_info", modResponse.getErroNo() == 0 ? modResponse.getValue(0, 1) : modResponse.getErrorMsg());
      }
      else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){
        // The table is always fetched; the company query below runs only when the intent supplies
        // no response string.
        table = BZFunction.fn100007getTable(IKConfig.this, 102012);
        //未传入商户资料时，查询当前商户
        if(getIntent().getExtras().getString("response") == null){
          // getExtras is called again here, so an intent without extras throws a
          // NullPointerException.
          response = BZFunction.autoPost(IKConfig.this, RequestUtil.getPageRequest(102012,
              CacheManager.getIntValue("i_company_id"), 0, 1));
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
      // Save results travel with their bundle as message 0; a load only sends empty message 1,
      // because its data stays in the table and response fields.
      if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
        ActivityUtil.sendMessage(mHandler, 0, bundle);//发送事件
      }else if(taskFlag.equalsIgnoreCase(taskSwitch[1])){        
        mHandler.sendEmptyMessage(1);
      }
      // Dismissed after the message is queued, so the dialog closes before handleMessage runs.
      ProgressDialogUtil.dismissProgressDialog();
    }                
  }

  private Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) 
      {
      case 0:
        int err_no = msg.getData().getInt("err_no");
        String err_info = msg.getData().getString("err_info");
        // Success only shows the reply text; on failure the toast shows the error and the toolbar
        // is refreshed.
        if(err_no == 0)
        {//修改或者添加成功
          CJDialog.toast(IKConfig.this, err_info);
          break;
        }
        CJDialog.toast(IKConfig.this, err_info);
        cjToolBar.Refresh();
        break;
      case 1:
        // The launching intent must carry extras. With no "response" the merchant loaded above is shown; add mode
        // only when none was found.
        String str = getIntent().getExtras().getString("response");        
        // A non-empty "response" extra replaces the loaded data with the caller's record.
        if(str != null && !str.equals("")){
          response.setResponse(str);
        }else if(response.getRowNum() == 0){
          //如果是新增时response为空，根据table取得一个空的response          
          response = BZFunction.getAddResponse(table);
          // Add mode resets the toolbar to its single save button.
          cjToolBar.setBtnNames(new String[]{"保存"});
        }
        // The form is filled only when the response has a row; next moves to that first row before
        // refresh reads it.
        if(response != null && response.next()){
          cjRow.setData(IKConfig.this, table, null, R.layout.cj_personaldata_item, new int[]{R.id.personalItem,R.id.personalItem_detail});
          cjRow.refresh(response);//刷新数据
        }
        
        // The listener and focus change are applied whether or not any data was shown.
        IKConfig.this.setListener();                
        break;
      }
    }
  };

  private String[] taskSwitch = {"savedata", "loaddata"};

}
