/*
 * Background service that stores device details in the cache, loads cached values from the
 * database, and keeps a push connection whose incoming messages are saved and announced. onCreate
 * records device id, phone number and OS version, registers a broadcast receiver, and runs
 * InsertTask with "loadCacheFromDb". Each start runs BandingTask, which installs a ClientServer
 * callback and, after a reboot of the connection, makes sure a stamp is cached before binding it.
 * Every error-free response handed to the callback starts another InsertTask with "insertMsgTask",
 * which shows a notification, saves the messages and broadcasts a tip. The task kind is passed
 * through the static ConfigData.TASKPAR, so it is shared with any other code that reads it.
 */
package com.eltalor.platform.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.eltalor.client.ClientServer;
import com.eltalor.platform.R;
import com.eltalor.platform.buz.CacheManager;
import com.eltalor.platform.buz.LoginManager;
import com.eltalor.platform.buz.MsgManager;
import com.eltalor.platform.conn.ARResponse;
import com.eltalor.platform.conn.CallBackImpl;
import com.eltalor.platform.iking.buz.SynchRequestLocal;
import com.eltalor.platform.log.CJLog;
import com.eltalor.platform.model.CJJump;
import com.eltalor.platform.util.ActivityUtil;
import com.eltalor.platform.util.ConfigData;
import com.eltalor.platform.util.MenuObject;
import com.eltalor.platform.util.NetStatusUtil;
import com.eltalor.platform.util.NotificationUtil;

import java.util.List;

public class PlatformService extends Service {
  public static int msgSelectIndex = 0;
  public static String currentUser = "";
  public static int messageTotalCount = 0;
  
  public static boolean isSynData = true;
  /**
   * Counts reconnect callbacks for logging only.
   */
  private int reconnCount = 0;
  
  private final IBinder mBinder = new LocalBinder();  
  private BroadcastReceiver stockBroadcastReceiver = new BroadcastReceiver(){    
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      String key = intent.getStringExtra("key");
      // Compares with the literal first, so a null action throws; a missing "key" extra also
      // throws here.
      if(action.equals("com.eltalor.platform.stocketBroadCast") && !key.equals("exit")){
        key.equals("start");
      }
    }    
  };
    
  @Override
  public void onCreate() { 
    // Device id and phone number come from TelephonyManager and are stored as temporary cache
    // values, not persisted.
    TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
    //deviceId
    CacheManager.setTempValue("g_device_id", tm.getDeviceId());
    //phoneNumber
    CacheManager.setTempValue("g_phone_number", tm.getLine1Number());
    //os version
    CacheManager.setTempValue("g_os_version", Build.VERSION.RELEASE);
    
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("com.eltalor.platform.stocketBroadCast");
    // Registered here and unregistered in onDestroy, so the two must stay paired.
    this.registerReceiver(stockBroadcastReceiver, intentFilter);
     
    // No response is needed for cache loading; only the "insertMsgTask" branch reads it.
    InsertTask insertTask = new InsertTask(null);
    insertTask.execute("loadCacheFromDb");

  }
  
  /**
   * Runs either message saving or cache loading off the main thread, chosen by the first string
   * passed to execute.
   */
  private class InsertTask extends AsyncTask<String, Integer, Void>{

    private ARResponse response = null;
    public InsertTask(ARResponse r){
      response = r;
    }
    
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
    @Override
    protected Void doInBackground(String... params) {
      
      // Written before branching so the value the branches read is this call's argument, but a
      // concurrent task can overwrite it.
      ConfigData.TASKPAR = params[0];
      try {
        if(ConfigData.TASKPAR.equals("insertMsgTask")){
          PlatformService.showNotice(PlatformService.this);
          
          MsgManager.insertNew(PlatformService.this, response);
           
          ActivityUtil.sendMessageBroadCast(PlatformService.this, 
              "com.eltalor.platform.messageTip.broadCast");
        }else if(ConfigData.TASKPAR.equals("loadCacheFromDb")){
          CJLog.d(" == platServerOnCreate: loading cache...");
          CacheManager.initHashFromTable(PlatformService.this);
        }
        
      } catch (Exception e) {
        // Any failure is only printed, so a failed message insert still leaves the task ending
        // normally.
        e.printStackTrace();
      }
      
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
    }
    
  }

  
  private class BandingTask extends AsyncTask<String, Integer, Void>{
    @Override
    protected void onPreExecute() {
      super.onPreExecute();
    }
    @Override
    protected Void doInBackground(String... params) {
      
      // Only "startConnection" does anything; any other argument returns without setting a
      // callback.
      if(params[0].equals("startConnection")){
        CJLog.d(" == platServer onStart: setCallBack ");
        ClientServer.setCallBack(new CallBackImpl() {
          @Override
          public int getUserId() {
            // The connection reads user id and stamp from the cache on demand, so later cache
            // updates take effect without reinstalling the callback.
            return CacheManager.getIntValue("i_user_id");
          }
          @Override
          public boolean isOnline() {              
            return NetStatusUtil.isOnline(PlatformService.this);
          }
          @Override
          public boolean isServer() {              
            return true;
          }
          @Override
          public int getStampId() {              
            return CacheManager.getIntValue("i_stamp");
          }
          @Override
          public void callBack(ARResponse response) {  
            // Responses with a nonzero error number are dropped without notification.
            if(response.getErroNo() == 0){
              InsertTask insertTask = new InsertTask(response);
              insertTask.execute("insertMsgTask");
            }         
          }

          @Override
          public String getMaxMsgId() {
            String userId = CacheManager.getValue("i_user_id");
            // The key includes the user id, so user "7" reads "i_message_id_7"; each user keeps
            // their own highest message id.
            String maxMsgId = CacheManager.getValue("i_message_id_"+userId);
            CJLog.d(" == repush msg : userId="+userId+" maxMsgId="+maxMsgId);
            return maxMsgId;
          }
          public void reconnected() {
            // Logged before incrementing, so the first reconnect logs 0.
            CJLog.e("重新连接了"+reconnCount+
                "次。。。。。。。。。。。。。。。。。。");
            reconnCount++;
          }
        });//end setCallBack
        
        // Only when rebootServer returns true is the stamp checked and bound.
        if(ClientServer.rebootServer()){
          // An empty cached stamp triggers a fetch from LoginManager; the new stamp is saved and
          // the cache is written back to its table, so the next start skips this step.
          if(CacheManager.getValue("i_stamp").equals("")){
            String stamp = LoginManager.getStamp(PlatformService.this);
            CacheManager.setValue("i_stamp", stamp);
            CacheManager.initHashToTable(PlatformService.this);
            CJLog.d(" == platServer onStart: getStamp -"+stamp);
          }
          ClientServer.bindStamp();
        }
        
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
    }
    
  }
  
  /**
   * Builds a notification whose target is the IKLogin class under ConfigData.PACKAGENAME, with the
   * service label and started text.
   */
  public static void showNotice(Context context){
    CJJump jumpUtil = new CJJump();
    jumpUtil.setClassName(ConfigData.PACKAGENAME+".iking.IKLogin");
    jumpUtil.setTipName(R.string.local_service_label);
    jumpUtil.setTipContext(R.string.local_service_started);
    NotificationUtil.showNotification(context, jumpUtil);
  }
  
  @Override  
  public void onStart(Intent intent, int startId) {  
    super.onStart(intent, startId);
    // Each start request creates a new BandingTask, so repeated starts reinstall the callback and
    // reboot the connection again.
    BandingTask bt = new BandingTask();
    bt.execute("startConnection");
  }

  @Override  
  public void onDestroy() {
    // stockBroadcastReceiver is set at construction, so this check always passes and the receiver
    // is unregistered on every destroy.
    if(stockBroadcastReceiver != null){
      this.unregisterReceiver(stockBroadcastReceiver);
    }
  }  
  
  @Override  
  public int onStartCommand(Intent intent, int flags, int startId) {  
    // START_STICKY is passed as the flags argument; the base implementation calls onStart, which
    // starts the connection task.
    return super.onStartCommand(intent, Service.START_STICKY, startId);  
  }

  /**
   * Lets clients bound in the same process reach the running service instance; getService has
   * package access only.
   */
  public class LocalBinder extends Binder{
    PlatformService getService(){
      return PlatformService.this;
    }
  }
  
  @Override
  public IBinder onBind(Intent intent) {
    return mBinder;
  }
  
  private class RequestAsyncTask extends AsyncTask<Void ,List<MenuObject>,List<MenuObject>>{
    @Override
    protected List<MenuObject> doInBackground(Void... arg0) {      
      // Posts the synchronization request only when the network is online; the result is always
      // null.
      if(NetStatusUtil.isOnline(PlatformService.this)){
        SynchRequestLocal.postRequeset(PlatformService.this);    
      }
      return null;       
    }
  }
  
}
