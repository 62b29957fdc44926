/*
 * Starts the platform service once the device has booted and then keeps restarting it whenever it
 * is not running. Each broadcast posts myTask, which checks once a second until external storage
 * is mounted, then starts the service by action name and schedules task. On boot-completed,
 * onReceive also builds an explicit service intent and schedules task after one second. task
 * reposts itself every ten seconds and starts myIntent again whenever isRunning does not find the
 * service class. The Runnables share mContext, myIntent and bool through one Handler, so whichever
 * Runnable sets myIntent last decides what task starts.
 */
package com.eltalor.platform.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;

import java.util.ArrayList;

public class PlatformBootReceiver extends BroadcastReceiver {
  /**
   * Stays true until storage is first seen mounted; after that, myTask does nothing.
   */
  private boolean bool =true;
  private Handler myHandler=new Handler();
  private Intent myIntent;
  private boolean bStartService = false;
  private static final String SERVICE_NAME = "com.eltalor.PlatformService";
  private Context mContext;
  @Override
  public void onReceive(Context context, Intent intent) {
    mContext=context;
    // Posted for every broadcast, not only boot-completed, so any matching intent begins the
    // storage polling.
    myHandler.post(myTask);
    if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
      try {
        myIntent = new Intent(context,PlatformService.class);
        // myTask was posted first, so once storage is mounted it replaces this explicit intent
        // with the action-based one.
        myHandler.postDelayed(task,1000);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }		
  }
  private Runnable myTask=new Runnable(){
    @Override
    public void run() {
      if(bool){
        if(Environment.getExternalStorageState().equals(
            android.os.Environment.MEDIA_MOUNTED)){
          // 有存储的SDCard
          bool=false;
          // Schedules the watchdog loop before the first start below, so it starts checking one
          // second later.
          myHandler.postDelayed(task, 1000);  
          //开启服务 
          myIntent = new Intent();
          myIntent.setAction(SERVICE_NAME);
          mContext.startService(myIntent); 
        }else{
          // Storage not mounted yet: retry in one second, with no limit on retries.
          myHandler.postDelayed(myTask, 1000);
        }
      }

    }    
  };
  
  private Runnable task = new Runnable() {
    public void run() {
      try {
        // Reposted before the check, so an exception in isRunning or startService does not end the
        // loop.
        myHandler.postDelayed(task, 10000);
        //使用定时器不停的判断服务是否在运行     
        bStartService = isRunning(mContext, "com.eltalor.platform.service.PlatformService");
        if (!bStartService){ //如果没有启动，则启动
          mContext.startService(myIntent);
        }       
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  };
  
  //判断服务是否在运行
  public static boolean isRunning(Context c, String serviceName) {
    // Scans at most 50 running services and compares each full class name; for example, a running
    // "com.eltalor.platform.service.PlatformService" returns true at the first match, and a match
    // past the 50th is never seen.
    boolean isRunning = false;
    ActivityManager am = (ActivityManager) c
        .getSystemService(Context.ACTIVITY_SERVICE);
    ArrayList<ActivityManager.RunningServiceInfo> infos = (ArrayList<ActivityManager.RunningServiceInfo>) am
        .getRunningServices(50);
    for (int i = 0; i < infos.size(); i++) {
      if (infos.get(i).service.getClassName()
          .toString().equals(serviceName)) {        
        isRunning = true;
        return isRunning;
      }
    }
    isRunning = false; 
    return isRunning;
  }  
}
