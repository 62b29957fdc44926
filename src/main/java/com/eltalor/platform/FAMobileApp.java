/*
 * Application subclass that, once at process start, records the application context and the
 * default display's pixel size and density in static fields for the rest of the app to read. Each
 * getter returns zero or null until onCreate has run. It also owns a single Baidu map BMapManager,
 * which initEngineManager creates lazily and onTerminate destroys.
 */
package com.eltalor.platform;

import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.mapapi.BMapManager;
import com.eltalor.platform.log.CJLog;

/**
 * app中一些全局变量以及变换
 *
 */
public class FAMobileApp extends Application {
    /**
     * Shared engine: created on the first initEngineManager call and released and cleared in
     * onTerminate.
     */
    static BMapManager mBMapManager = null;
    private static float density;
    private static String key = "YOUR_BAIDU_MAP_KEY";
    private static Context mContext;
    private static int deviceWidth;
    private static int deviceHeight;
    private static DisplayMetrics metrics;
    
    private static final String TAG = FAMobileApp.class.getSimpleName();
    
@Override
public void onCreate() {
    super.onCreate();
    mContext = getApplicationContext();
    Log.e(TAG, "Restart FAMobileApp");
    WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
    Display dis = windowManager.getDefaultDisplay();
    Point p = new Point();
    // Fills p with the default display's size in pixels; width and height are stored from it.
    dis.getSize(p);
    deviceWidth = p.x;
    deviceHeight = p.y;
    metrics = new DisplayMetrics();
    dis.getMetrics(metrics);
    CJLog.d(TAG,"DisplayMetrics:" + metrics);
    density = metrics.density;
}

@Override
public void onTerminate() {
    if (mBMapManager != null) {
        mBMapManager.destroy();
        mBMapManager = null;
    }
    
    super.onTerminate();
}
    
    /**
     * The first call creates the manager with the given context; later calls reuse it and call
     * init again with the key. Returns init's result and logs only when it is false.
     */
    public static boolean initEngineManager(Context context) {
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        
        boolean ret = mBMapManager.init(key, null);
        
        if (!ret) {
            CJLog.d("mBMapManager", "BMapManager  初始化错误!");
        }
        
        return ret;
    }
    
public static float getDensity() {
	    return density;
	}
public static Context getContext() {
    return mContext;
}
/**
 * getContext, getResourceContext and getDbContext all return the same application context.
 */
public static Context getResourceContext() {
    return mContext;
}
public static Context getDbContext() {
    return mContext;
}
public static int getDeviceWidth() {
    return deviceWidth;
}
public static int getDeviceHeight() {
    return deviceHeight;
}
}
