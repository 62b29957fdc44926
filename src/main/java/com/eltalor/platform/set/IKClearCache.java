/*
 * Screen that shows a progress dialog while it synchronizes with the server, then toasts that
 * cache clearing finished and closes itself. onCreate starts Task with "doClear"; in the
 * background, when no user id is cached, cache.db is first copied from ConfigData.DBPATH to
 * ConfigData.ENV_PATH, then SynchRequestLocal.sysch runs. Any touch, any key press, or a result
 * from another activity finishes the screen early, and the task still runs to its end.
 */
package com.eltalor.platform.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import com.eltalor.platform.activity.CJActivity;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.buz.DownloadUploadImage;
import com.eltalor.platform.util.ProgressDialogUtil;
import com.eltalor.platform.widget.CJDialog;

public class IKClearCache extends CJActivity{
  
  /*-------对应本Activity的任务列表---------*/
   private String[] taskSwitch = {"doClear"};
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    ProgressDialogUtil.showProgressDialog(IKClearCache.this, "", "正在和服务器数据同步，请等待。" , 0);
    Task task = new Task();
    // Passes "doClear", the only entry of taskSwitch, which doInBackground compares against
    // ignoring case.
    task.execute(taskSwitch[0]); 
  }
  
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    finish();
  }
  
  /**
   * Both branches finish the activity; only a move event is passed on to the base handler, and
   * every other touch returns false.
   */
  public boolean onTouchEvent(MotionEvent event) {
    int iAction = event.getAction();
    if(iAction == android.view.MotionEvent.ACTION_MOVE)
    {
      finish();
      return super.onTouchEvent(event);
    }
    else
    {
      finish();
      return false;
    }
  }
  
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Any key, back or not, finishes the activity before the base class also handles it.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finish();
    }else{
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }
  
  private class Task extends AsyncTask<String, Integer, Void>{   
    String taskFlag = "";
    private Bundle bundle = new Bundle();
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(String... params) {   
      // A cached user id of 0 is treated as no logged-in user, and only then is the database file
      // copied before syncing.
      if (CacheManager.getIntValue("i_user_id") == 0){
        DownloadUploadImage.copyFile(ConfigData.DBPATH+"cache.db", //原始文件
            ConfigData.ENV_PATH+"cache.db"); //目标地址
        CJLog.e("---------"+ConfigData.ENV_PATH+"cache.db");
      }
      taskFlag = params[0];
      // An argument other than "doClear" skips the sync but still reaches the dialog dismissal and
      // toast in onPostExecute.
      if(taskFlag.equalsIgnoreCase(taskSwitch[0])){
        SynchRequestLocal.sysch(IKClearCache.this);

      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      taskFlag.equalsIgnoreCase(taskSwitch[0]);
      // Runs on the main thread after doInBackground, so the dialog closes and the toast shows
      // even if finish was already called.
      ProgressDialogUtil.dismissProgressDialog();
      CJDialog.toast(IKClearCache.this, "缓存清除结束。");
      IKClearCache.this.finish();
    }                
  }

}
